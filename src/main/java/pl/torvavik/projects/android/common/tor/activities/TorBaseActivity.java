package pl.torvavik.projects.android.common.tor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.HOFSettingsFragment;
import pl.torvavik.projects.android.common.tor.consts.ConstBase;
import pl.torvavik.projects.android.common.tor.views.IRotatorView;

/**
 * core activity with tor
 */
@Keep
public abstract class TorBaseActivity extends SoundPlayerActivity {


    /**
     * Activity not paused.
     *
     * @return the boolean
     */
    @Override
    protected boolean isActive() {
        return !isPaused();
    }

    /**
     * Gets the rotatory view -- map acreen
     *
     * @return rotatory view
     */
    @Keep
    protected IRotatorView getRotatoryView() {
        // findViewById returns null when no view with this id is in the hierarchy. Callers in this
        // class check for null or pass it on.
        return (IRotatorView)findViewById(R.id.rotatorView);
    }

    /**
     * Gets the new rotator view new impactor setup core
     *
     * @param context the context
     * @return the new rotator view
     */
    protected abstract IRotatorView getNewRotatorView(TorBaseActivity context);

    /**
     * Gets the download url.
     *
     * @return url ou flash url
     */
    protected abstract String getDownloadUrl();

    /**
     * Instantiates a new Tor base activity.
     */
    public TorBaseActivity() {
    }

    /**
     * Gets the objectives res id.
     * <p/>
     * rotator will check intent extra passed to this activity to learn
     * what game to shot
     * @param intent the intent
     * @return the objectives res id
     */
    private int getObjectivesResId(Intent intent) {
        // Mode stays 1 when the intent is null or lacks "game_mode_key". Mode 1 and any unlisted
        // value map to free play.
        int defaultMode = ConstBase.GAME_MODE_FREE_PLAY;
        if (intent != null) {
            boolean hasExtra = intent.hasExtra(ConstBase.GAME_MODE_KEY);
            if (hasExtra) {
                Bundle bundle = intent.getExtras();
                // Bundle.getInt gives 0 if the stored value is not an int, which also ends up as
                // free play.
                defaultMode = bundle.getInt(ConstBase.GAME_MODE_KEY);
            }
        }

        return getObjectiveResIdInternal(defaultMode);

    }

    /**
     * Gets the objective res id internal.
     *
     * @param defaultMode the default mode
     * @return the objective res id internal
     */
    private int getObjectiveResIdInternal(int defaultMode) {
        int aResId;
        switch (defaultMode) {
            case ConstBase.GAME_MODE_DESTROY:
                aResId = R.string.mode_objectives_destroy_text;
                break;
            case ConstBase.GAME_MODE_BUILD:
                aResId = R.string.mode_objectives_build_text;
                break;
            default:
                aResId = R.string.mode_objectives_free_play_text;
                break;
        }
        return aResId;
    }

    @Override
    protected void onItraCreate(Bundle savedInstanceState) {
        super.onItraCreate(savedInstanceState);

        // new IRotatorView default
        final IRotatorView rotatorView = getNewRotatorView(this);
        RelativeLayout.LayoutParams pViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The ABOVE rule refers to a sibling with id mopub_wrapper in the same RelativeLayout.
        pViewParam.addRule(RelativeLayout.ABOVE, R.id.mopub_wrapper);
        rotatorView.setLayoutParams(pViewParam);

        // This id lets getRotatoryView find the view later, in onBackPressed and onItraRestart.
        rotatorView.setId(R.id.rotatorView);
        final RelativeLayout binderView = new RelativeLayout(this);

        rotatorView.setOnRotatory(new IRotatorView.OnRotatory() {

            @Override
            public void onCreated(IRotatorView.IRotator rotator) {
                // Objectives are read from the current intent when the rotator reports creation,
                // not when the activity is created.
                int resId = getObjectivesResId(getIntent());
                rotatorView.setMissionObjectives(resId);
                rotatorView.setLifeView(R.string.life_left_text);
            }

            @Override
            public void onDataChanged(IRotatorView.IRotator rotator) {

            }

            @Override
            public void onFinished(IRotatorView.IRotator rotator) {

                // A new exit button is created each time onFinished fires. With no layout rules it
                // sits at the top left, 25 px from the left edge.
                final Button btEnd = new Button(rotatorView.getContext());

                RelativeLayout.LayoutParams endButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                endButtonParam.leftMargin = 25;
                btEnd.setLayoutParams(endButtonParam);
                btEnd.setText(R.string.bt_exit_text);
                btEnd.setTextColor(Color.BLACK);
                btEnd.setBackgroundColor(Color.GREEN);
                btEnd.setPadding(30, 20, 30, 20);

                btEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled and greyed out on the first tap, so repeated taps cannot post
                        // the score more than once.
                        v.setEnabled(false);
                        v.setBackgroundColor(Color.GRAY);
                        // Only this exit path posts the score. The back-press path passes false.
                        doExitInternal(true, rotatorView, getDownloadUrl());
                    }
                });


                // Added after the rotator view, so RelativeLayout draws the button on top of it.
                binderView.addView(btEnd);
            }

        });

        binderView.addView((View) rotatorView);
        pViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // add banner b2
        addNewDefBanner(binderView, pViewParam, ConstBase.MOPUB_UNIT_B2);

        // addContentView adds this layout over any existing content instead of replacing it.
        getWindow().addContentView(binderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }




    @Override
    public void onBackPressed() {
        IRotatorView rotatorView = getRotatoryView();
        // A back press never posts the score. It exits directly or after confirmation, depending
        // on the warning setting.
        unSavedResults(this, getDownloadUrl(), rotatorView);
    }

    /**
     * Do exit internal.
     *
     * @param postResults  the post to server
     * @param rotatorView  the rotatory view obj
     * @param downloadName the download url or flash url for ads
     */
    private void doExitInternal(boolean postResults, IRotatorView rotatorView, String downloadName) {
        // A null rotator view skips posting, but the exit below still happens.
        if (postResults && rotatorView != null) {
            postGameResult(rotatorView.getContext(), rotatorView.getPointsCount(), downloadName);
        }
        doExitWithAds(ConstBase.MOPUB_UNIT_I2, false);
    }

    /**
     * Un saved results.
     *
     * @param context the context
     * @param url     the url
     * @param rotator the rotator
     */
    protected void unSavedResults(Context context, final String url, final IRotatorView rotator) {
        // ask before leaving with unsaved results unless the warning is turned off
        if (!HOFSettingsFragment.isSkipLosingResultWarningDisabled(context)) {
            // The dialog cannot be cancelled, so only "yes" (exit without posting) or "no"
            // (dismiss and stay) closes it.
            ExtendedDialog.createThemedDialog(context, getDefaultSettings())
                    .setMessage(R.string.unsaved_results_text)
                    .setCancelableAll(false)
                    .applyExDrawableColorToMessage()
                    .setButton(22, R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doExitInternal(false, rotator, url);
                        }
                    })
                    .setCancelButton(R.string.no)
                    .show();
        } else {
            // exit without showing dlg
            doExitInternal(false, rotator, url);
        }
    }

    /**
     * Post hof score.
     * <p/>
     * post to server game result as hof with a users name
     *
     * @param context the context
     * @param score   the score
     * @param url     the url
     */
    private void postGameResult(final Context context, final int score, final String url) {
        // Network access runs on its own thread and nothing waits for it. The exit in
        // doExitInternal proceeds at once, and failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // Publishing is opt-in and defaults to false. With no stored user name nothing is
                // sent even when publishing is enabled.
                boolean uploadScore = sharedPref.getBoolean(
                        context.getResources().getString(R.string.lp_hof_publish_score_key), false);
                if (uploadScore) {
                    String name = sharedPref.getString(
                            context.getResources().getString(R.string.lp_hof_username_key), null);
                    if (name != null) {
                        try {
                            // UTF-8 must be supported on every Java platform, so the fallback to
                            // the platform-default encoder is not expected to run.
                            name = URLEncoder.encode(name, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            name = URLEncoder.encode(name);
                        }

                        String queryString = "?" +
                                ConstBase.PARAM_ACTION + "=" + ConstBase.HOF_INSERT
                                + "&" +
                                ConstBase.PARAM_USERNAME + "=" + name
                                + "&" +
                                ConstBase.PARAM_SCORE + "=" + score;

                        // The query is appended with a leading "?", so url must not already carry
                        // a query string. Example: name "a b" and score 120 give
                        // "?<PARAM_ACTION>=<HOF_INSERT>&<PARAM_USERNAME>=a+b&<PARAM_SCORE>=120".
                        String finalUrl = url + queryString;

                        URLConnection conn;
                        try {
                            URL pageUrl = new URL(finalUrl);
                            conn = pageUrl.openConnection();
                            // Opening the input stream is what sends the request. The response
                            // body is never read.
                            InputStream stream = conn.getInputStream();
                            stream.close();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * class for noop impaction
     */
    public static class NoOpImpactor implements IRotatorView.OnImpactor {

        @Override
        public void onCreated(IRotatorView.IImpactor impactor) {

        }

        /**
         * Always returns false; every other callback does nothing.
         */
        @Override
        public boolean onFinished(IRotatorView.IImpactor impactor) {
            return false;
        }

        @Override
        public void onEnd(IRotatorView.IImpactor impactor) {

        }

        @Override
        public void onDataChanged(IRotatorView.IImpactor impactor) {

        }
    }

    /**
     * On post create instrumented.
     *
     * @param savedInstanceState
     * @param persistentState
     * @param instrumented
     */
    @Override
    protected void onPostCreateInstrumented(Bundle savedInstanceState, PersistableBundle persistentState, boolean instrumented) {
        super.onPostCreateInstrumented(savedInstanceState, persistentState, instrumented);
    }


    /**
     * On post resume instrumented.
     *
     * @param instrumented
     */
    @Override
    protected void onPostResumeInstrumented(boolean instrumented) {
        super.onPostResumeInstrumented(instrumented);
    }

    @Override
    protected void onItraResume() {
        super.onItraResume();
    }

    /**
     * On itra stop.
     */
    @Override
    protected void onItraStop() {
        super.onItraStop();
    }

    /**
     * On itra pause.
     *
     * @param finishing
     */
    @Override
    protected void onItraPause(boolean finishing) {
        super.onItraPause(finishing);
    }

    /**
     * On itra restart.
     */
    @Override
    protected void onItraRestart() {
        super.onItraRestart();

        IRotatorView rotatorView = getRotatoryView();
        if (rotatorView != null) {
            // State is restored only if the rotator view is still in the hierarchy.
            rotatorView.restoreState();
        }
    }

    /**
     * On itra start.
     */
    @Override
    protected void onItraStart() {
        super.onItraStart();
    }

    /**
     * On restore instance state.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On restore instance state.
     *
     * @param savedInstanceState
     * @param persistentState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    /**
     * On save instance state.
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    void setChildrenDrawingOrderEnabled(ViewGroup viewGroup, boolean enable) {
        try {
            // Looked up by reflection on ViewGroup. Any failure is logged and never thrown to the
            // caller.
            Method cdo = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", Boolean.TYPE);
            cdo.setAccessible(true);
            cdo.invoke(viewGroup, enable);
        } catch (NoSuchMethodException e) {
            Log.e("CDO", "Can't find setChildrenDrawingOrderEnabled", e);
        } catch (Exception e) {
            Log.e("CDO", "Error changing children drawing order", e);
        }
    }
}
