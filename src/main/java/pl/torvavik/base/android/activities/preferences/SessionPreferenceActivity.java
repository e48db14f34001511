package pl.torvavik.base.android.activities.preferences;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.base.android.activities.BaseActivity;
import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.projects.android.common.fragments.settings.CallbackFragment;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;

/**
 * Preference activity working within the session of the default session manager.
 */
@Keep
public abstract class SessionPreferenceActivity extends ExtendedPreferenceActivity {

    /**
     * Returned by {@link #getValidHeaderResId(ISessionManager)} when no headers resource is
     * loaded.
     */
    public static final int NO_HEADERS_RES_ID = 0;

    private ISessionManager _sessionManager;

    /**
     * @return the settings of the default session manager, or null when none
     */
    protected static ISettings getDefaultSettings() {
        ISessionManager sm = SM.getDefaultNoThrow();
        return sm != null ? sm.getSettings() : null;
    }

    /**
     * @return the events interface reporting the screens of the context
     */
    protected EventsInterfaces getEventsInterface(Context context) {
        return EventsFactories.getEventsInterface(context);
    }

    /**
     * @return the screen name reported when the activity is shown; the class name by default
     */
    protected String getTrackingScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * The headers resource of the activity for the session manager.
     *
     * @param manager the session manager, may be null
     * @return the resource id, {@link #NO_HEADERS_RES_ID} for none
     */
    protected int getValidHeaderResId(ISessionManager manager) {
        return NO_HEADERS_RES_ID;
    }

    /**
     * Called with the headers loaded, to add the activity's own; adds none by default.
     */
    protected void onInjectHeaders(List<Header> headers) {
    }

    /**
     * @return true to apply the settings' background to the headers list as a colour, false as
     * the background drawable
     */
    protected boolean defaultApplyBackgroundAsColor() {
        return true;
    }

    /**
     * Applies the background of the settings' theme to the headers list.
     *
     * @param settings the settings, may be null (nothing is applied)
     * @param asColor  true to apply the background colour, false the drawable
     */
    protected void applyBackgroundToListFromSettings(ISettings settings, boolean asColor) {
        ListView listView;
        try {
            listView = getListView();
        } catch (RuntimeException e) {
            return;
        }
        if (settings == null || listView == null) {
            return;
        }
        if (asColor) {
            listView.setBackgroundColor(settings.getTheme() != null && settings.getTheme().getBackgroundExDrawable() != null
                    ? settings.getTheme().getBackgroundExDrawable().getColorOfDrawable()
                    : settings.getBackgroundTextColor());
        } else {
            Drawable background = settings.getBackgroundDrawable(true);
            if (background != null) {
                listView.setBackground(background);
            }
        }
    }

    /**
     * A callback fragment attached: an activity listening to its callbacks becomes its listener.
     */
    public void onCallbackFragmentAttached(CallbackFragment fragment) {
        if (fragment != null && this instanceof CallbackFragment.OnCallbackListener) {
            fragment.setOnCallback((CallbackFragment.OnCallbackListener) this);
        }
    }

    // region IBaseActivity

    public Activity getActivity() {
        return this;
    }

    public Context asContext() {
        return this;
    }

    public IBinder getToken() {
        return BaseActivity.getToken(this);
    }

    public <A> int requestToGetActivityRegisteredCode(A asker) {
        return FinishableActivity.requestToGetActivityRegisteredCode(getClass(), this);
    }

    // endregion

    /**
     * @return the default session manager
     * @throws IllegalStateException when none is initialized
     */
    public ISessionManager getSessionManager() throws IllegalStateException {
        if (_sessionManager == null) {
            _sessionManager = SM.getDefault();
        }
        return _sessionManager;
    }

    /**
     * @return the activity as a session preference activity, or null when it is none
     */
    public static SessionPreferenceActivity asSessionPreferenceActivity(Activity activity) {
        return as(activity, SessionPreferenceActivity.class);
    }

    /**
     * @return the session manager, or null when none is initialized
     */
    public ISessionManager peekSessionManager() {
        try {
            return getSessionManager();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * @return the settings of the session manager, or null
     */
    public ISettings peekSessionManagerSettings() {
        ISessionManager sm = peekSessionManager();
        return sm != null ? sm.getSettings() : null;
    }
}
