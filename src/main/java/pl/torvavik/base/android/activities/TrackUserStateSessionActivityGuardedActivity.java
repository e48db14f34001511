/*
 * Reports user movement between screens to the session manager. When a guarded pause passes, it
 * checks whether the app went to the background. If so it sends notifyUserPaused and sets
 * wasInBackground; otherwise it sends notifyUserLeave with the top task's component. The next
 * onStart reads that flag, clears it and sends notifyUserResumed, or sends notifyUserEnter when it
 * was not set. A single flag, superOnBackPressAllowed, decides on both guard outcomes whether the
 * platform back handling runs.
 */
package pl.torvavik.base.android.activities;

import android.content.ComponentName;

import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsComponentName;

public abstract class TrackUserStateSessionActivityGuardedActivity extends SessionActivityGuardedActivity {

    /**
     * Kept per instance, so a newly created instance starts at false and its first onStart reports
     * an enter, not a resume.
     */
    private boolean wasInBackground = false;
    /**
     * Defaults to true, so back presses reach the platform unless a subclass clears it with
     * setSuperOnBackPressAllowed.
     */
    private boolean superOnBackPressAllowed = true;

    private boolean wasInBackGround() {
        return wasInBackground;
    }

    public void setWasInBackground(boolean wasInBackground) {
        this.wasInBackground = wasInBackground;
    }

    protected ComponentName getAsComponentName() {
        return UtilsComponentName.getContextComponentNameFullOrNull(this, getClass());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // check if we have been brought-to-background
        getLogger().debug("onStart() checking if brought to background flag was set in {}"
                , StackTraceInfo.getCurrentClassName());
        // Cleared before notifying, so a later onStart without a fresh background pause reports an
        // enter again.
        if (wasInBackGround()) {
            getLogger().info("onStart() we are back on previous brought to background as flag was set so unsetting it now in {}"
                    , StackTraceInfo.getCurrentClassName());
            setWasInBackground(false);
            getLogger().debug("onStart()  as back from brought to background will call onUserResumed(ComponentName) in {}"
                    , StackTraceInfo.getCurrentClassName());
            onUserResumed(getAsComponentName());

        } else {
            // not coming back from background
            getLogger().debug("onStart() we are not back on previous brought to background as flag was not set in {}"
                    , StackTraceInfo.getCurrentClassName());
            getLogger().debug("onStart() wa ae not brought back so will call onUserEnter(ComponentName) in {}"
                    , StackTraceInfo.getCurrentClassName());
            onUserEnter(getAsComponentName());
        }
    }

    private void onUserResumed(ComponentName fromComponentName) {
        // Any exception from getSessionManager or the notification is logged by its message only
        // and not rethrown, so onStart still completes.
        try {
            getSessionManager().notifyUserResumed(fromComponentName);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }

    }

    private void onUserEnter(ComponentName fromComponentName) {
        try {
            getSessionManager().notifyUserEnter(fromComponentName);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }

    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
    }

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        getLogger().debug("onGuardPauseSuccess() checking brought to background state by given criteria in {}"
                , StackTraceInfo.getCurrentClassName());
        // Taken before the background check and passed as the second argument to whichever
        // notification follows.
        ComponentName topTaskComponentName = getTopTaskComponentName(this);

        // Reached only after guardExceptSession passed in the parent's onPause, so a failed guard
        // neither notifies nor sets the flag.
        if (isApplicationBroughtToBackgroundC(this)) {
            getLogger().info("onGuardPauseSuccess() detected app was brought to background by given criteria in {}"
                    , StackTraceInfo.getCurrentClassName());
            getLogger().debug("onGuardPauseSuccess() brought to background will call onUserPaused(Component,Component) from {}"
                    , StackTraceInfo.getCurrentClassName());
            onUserPaused(getAsComponentName(), topTaskComponentName);

            // set in-background flag for this instance, checked in onStart()
            getLogger().info("onGuardPauseSuccess() setting brought to front flag in {}"
                    , StackTraceInfo.getCurrentClassName());
            // Set after the notification, so onStart of this same instance then takes the resume
            // branch.
            setWasInBackground(true);

        } else {
            getLogger().debug("onGuardPauseSuccess() not detected that app was brought to background by given criteria in {}"
                    , StackTraceInfo.getCurrentClassName());
            getLogger().debug("onGuardPauseSuccess() was not brought to background so calling onUserLeave(ComponentName,ComponentName)in {}"
                    , StackTraceInfo.getCurrentClassName());
            onUserLeave(getAsComponentName(), topTaskComponentName);


        }
    }
    
    protected void onUserPaused(ComponentName componentName, ComponentName byComponent) {
        try {
			getSessionManager().notifyUserPaused(componentName, byComponent);
		} catch (Exception e) {
			getLogger().error(e.getMessage());
		}
    }

    private void onUserLeave(ComponentName fromComponentName,ComponentName toComponentName) {
		try {
			getSessionManager().notifyUserLeave(fromComponentName, toComponentName);
		} catch (Exception e) {
			getLogger().error(e.getMessage());
		}
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    /**
     * check if super.onBackPressed() is allowed
     *
     * @return true if allowed
     */
    public boolean isSuperOnBackPressAllowed() {
        return superOnBackPressAllowed;
    }

    /**
     * set super.onBackPressed() allowed
     *
     * @param superOnBackPressAllowed allowed to call super.onBackPressed()
     */
    protected void setSuperOnBackPressAllowed(boolean superOnBackPressAllowed) {
        this.superOnBackPressAllowed = superOnBackPressAllowed;
    }

    @Override
    protected boolean onGuardBackPressedSuccess() {
        // On success the parent calls super.onBackPressed when this returns false. Inverting the
        // flag makes back handling run exactly when superOnBackPressAllowed is true, the same as
        // on the failure path.
        return !isSuperOnBackPressAllowed();
    }

    @Override
    protected boolean onGuardBackPressedFailed() {
        // After a failed guard the parent calls super.onBackPressed() only when this returns true.
        return isSuperOnBackPressAllowed();
    }

}
