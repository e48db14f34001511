/*
 * Applies the same session-guard dispatch to a PreferenceFragment: onCreate, onResume, onPause and
 * onViewCreated are final, call the superclass, register optional exemptions in onCreate, then
 * call a Success or Failed hook depending on SessionManager.guardExceptSession(this). It also
 * implements IActivityGuarded by forwarding to the host activity: context, window token,
 * registered code and finishing. These return null or do nothing while the fragment is detached.
 * Static helpers delegate preference lookup and string retrieval to UtilsPref, and instance
 * helpers fetch the ads and events interfaces for a given context.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class SessionActivityGuardedPreferenceFragment extends PreferenceFragment
        implements SessionManager.SessionGuard.IActivityGuarded{
    /**
     * Metoda pobiera logger
     */
    protected static Logger getLogger(){
        // Static, so static helpers and subclasses share the same root logger.
        return DLogger.get().getRootLogger();
    }


    /**
     * Metoda pobiera interfejs dla reklam
     */
    protected AdsInterfaces getAdsInterface(Context ctx){
        // A fresh lookup is made on every call; nothing is cached here.
        return AdFactories.getAdsInterface(ctx);
    }

    /**
     * Metoda pobiera interfejs dla zdarzen
     */
    protected EventsInterfaces getEventsInterface(Context ctx){
        return EventsFactories.getEventsInterface(ctx);
    }

    /**
     * Override to return false to have onCreate call SessionManager.setDontGuard(this); it is read
     * only in onCreate.
     */
    protected boolean isGuarded() {
        return true;
    }

    protected boolean isSessionGuarded() {
        return true;
    }



    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exemptions are registered before the first guardExceptSession call, mirroring
        // SessionActivityGuardedFragment.
        if(!isGuarded()){
            SessionManager.setDontGuard(this);
        }
        if(!isSessionGuarded()){
            SessionManager.setDontGuardSession(this);
        }
        // True selects the failure path.
        if(SessionManager.guardExceptSession(this)){
            onGuardCreateFailed(savedInstanceState);
        }else{
            onGuardCreateSuccess(savedInstanceState);
        }
    }

    protected void onGuardCreateFailed(Bundle savedInstanceState) {
        getLogger().warn("GUARD CREATE FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {

    }


    @Override
    public final void onResume() {
        super.onResume();
        if(SessionManager.guardExceptSession(this)){
            onGuardResumeFailed();
        }else {
            onGuardResumeSuccess();
        }
    }

    protected void onGuardResumeFailed() {
        getLogger().warn("GUARD RESUME FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardResumeSuccess() {

    }

    @Override
    public final void onPause() {
        super.onPause();
        if (SessionManager.guardExceptSession(this)) {
            onGuardPauseFailed();
        } else {
            onGuardPauseSuccess();
        }
    }

    protected void onGuardPauseSuccess() {
    }

    protected void onGuardPauseFailed() {
        getLogger().warn("GUARD PAUSE FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(SessionManager.guardExceptSession(this)){
            // On failure the private hook logs once and a second warning follows.
            onGuardViewCreatedFailed(view,savedInstanceState);
            getLogger().warn("GUARD ON VIEW CREATED FAILED {} ",
                    StackTraceInfo.getCurrentClassName());
        }else {
            onGuardViewCreatedSuccess(view,savedInstanceState);
        }
    }

    /**
     * Private, so subclasses cannot replace the view-created failure handling.
     */
    private void onGuardViewCreatedFailed(View view, Bundle savedInstanceState) {
        getLogger().warn("GUARD PAUSE FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }


    protected void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {

    }

    /**
     * Zwraca baseowe Preference
     *
     * @param typedPref - preferencja do przerzutowania
     * @param forClass  - typ klasy
     * @param <P>       - typ preferencji
     * @return - P rzutowane preference
     */
    public static <P extends Preference> P preferenceAs(Preference typedPref, Class<P> forClass) {
        // Pure delegation to UtilsPref, which decides what happens when the preference is not of
        // the requested class.
        return UtilsPref.preferenceAs(typedPref, forClass);
    }



    protected static <P extends Preference> P tryFindPreference(PreferenceGroup preferences, int resId, Class<P> forClass) {
        // Delegates to UtilsPref with a resource id rather than a key string.
        return UtilsPref.tryFindPreference(preferences, resId, forClass);
    }

    protected static String tryGetString(Context context, int resId) {
        return UtilsPref.tryGetString(context,resId);
    }



    @Override
    public Context asContext() {
        // getActivity() returns null while the fragment is detached, so callers can receive null.
        return getActivity();
    }

    @Override
    public android.os.IBinder getToken() {
        // The token of the host activity's window, null while detached.
        return getActivity() != null ? pl.torvavik.base.android.activities.BaseActivity.getToken(getActivity()) : null;
    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        // The asker is ignored; the host activity's class, or null while detached, is passed with
        // the activity itself.
        return FinishableActivity.requestToGetActivityRegisteredCode(
                getActivity() != null ? getActivity().getClass() : null, getActivity());
    }
    @Override
    public void finish()
    {
        Activity activity = getActivity();
        // Does nothing while detached instead of failing.
        if(activity!=null) {
            activity.finish();
        }
    }

    public void finishAffinity() {
        Activity activity = getActivity();
        if(activity!=null) {
            activity.finishAffinity();
        }
    }
    @Keep
    public static void finishAffinity(Context context) {
        // Resolves the activity from an arbitrary context through the utility; nothing happens
        // when no activity is found.
        Activity activity = UtilsActivitiesBase.getActivityOnContext(context);
        if(activity!=null) {
            activity.finishAffinity();
        }
    }
}
