package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.projects.android.common.sound.Sounds;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

/**
 * Base class for application activity's with sound playing
 */
public abstract class SoundPlayerActivity extends SocialSignInUpActivity {

    /**
     * delay in ms of the check whether the sound controlling activity was left
     */
    private final long _checkDelay = 1000L;

    /**
     * the sounds pool to be played by this activity
     * @return array of res raw sound id's
     */
    abstract public int[] getRawPoolList();

    /**
     * get class containing sound controls playing/pause/stop.
     * @return Class<? extends Activity> class implementing sound controls
     */
    public Class<? extends Activity> getSoundPlayerControllingClass(){
        // Default is this abstract base class. Subclasses return the activity that owns the sound
        // controls.
        return SoundPlayerActivity.class;
    };


    /**
     * override to disable stopping sound
     */
    public boolean isStopActive(){
        return true;
    }

    /**
     * override to disable starting /playing sound
     * @return boolean for starting
     */
    public boolean isStartActive(){
        return true;
    }

    @Override
    protected void onItraResume() {
        super.onItraResume();
        // Runs on every resume, so playback is restarted or re-checked each time the activity
        // comes back.
        initializeSound(this);
    }

    @Override
    protected void onItraWindowFocusChanged(boolean hasFocus) {
        super.onItraWindowFocusChanged(hasFocus);
        // Focus changes, stop and destroy all schedule the same delayed pause check.
        checkOnSound(this);
    }

    @Override
    protected void onItraStop() {
        super.onItraStop();
        checkOnSound(this);
    }

    @Override
    protected void onItraDestroy() {
        super.onItraDestroy();
        checkOnSound(this);
    }

    /**
     * delayed check on need to stop sound
     * @param context
     */
    private void checkOnSound(Context context){
        Class<? extends Activity> cls = getSoundPlayerControllingClass();
        // The pause is posted with the controlling class and _checkDelay instead of running at
        // once. It pauses rather than stops.
        UtilsActivitiesBase.postDelayedCheckLeaving(context, cls, new Runnable() {
            @Override
            public void run() {
                    // stop or pause sounds
                    doStopSound(true);
            }
        }, _checkDelay);
    }



    /**
     * start/play the sounds using {@link #getRawPoolList()} to build sound pool list
     * @param context the base context
     */
    protected void initializeSound(Context context) {
        if(isStartActive()) {
            // Passed as is to Sounds.loadAndStart; a subclass decides what the pool holds.
            int[] rawIds = getRawPoolList();
            doStartSound(context, rawIds);
        }

    }

    /**
     * do actual start playing - or rather enter the logic to start contained media's
     * @param context the base context
     * @param rawIds list of the raw-ids to be used for playing
     */
    protected void doStartSound(Context context, int[] rawIds) {
        // check sound play
        boolean soundPlays = isSoundEnabled(context);
        // When sound is turned off in preferences, playback is stopped fully, not paused.
        if (soundPlays) {
            // play list of given raw in rawIds
            Sounds.loadAndStart(context, rawIds, false);
        } else {
            // stop and relax
            doStopSound(false);
        }
    }

    /**
     * is sound enabled base on preferences settings
     *
     * @param context the base context
     *
     * @return true if sound enabled in settings
     */
    protected boolean isSoundEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String soundPlayingKey = UtilsResources.getString(context,
                pl.torvavik.projects.android.common.R.string.lp_music_enabled_key);
        // Defaults to true, so sound plays when the preference has never been saved.
        return UtilsPref.getBoolean(prefs, soundPlayingKey, true);
    }

    /**
     * stop our player in - pause or complete stop
     * @param pause if true pause playing, else stop playing
     */
    protected void doStopSound(boolean pause) {
        // When isStopActive returns false, both pause and stop are skipped, including the stop
        // from doStartSound.
        if (isStopActive()) {
            if (pause) {
                Sounds.getSounds().pause();
            } else {
                Sounds.getSounds().stop();
            }
        }
    }
}
