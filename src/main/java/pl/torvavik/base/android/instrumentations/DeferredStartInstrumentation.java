package pl.torvavik.base.android.instrumentations;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.integers.UtilsIntegerFlags;

/**
 * Instrumentation that can store a service or activity start intent
 * and release it later.
 */
public class DeferredStartInstrumentation extends CycleInstrumentation {


    private static final String INST = "iInst.DS";
    /**
     * One slot is shared by service and activity intents. The DEFERRED_SERVICE or
     * DEFERRED_ACTIVITY bit records which kind it holds.
     */
    private Intent _deferredIntent;
    /**
     * Starts at 0, meaning no flags are set.
     */
    private int _deferredStartCode = DeferredCode.DEFERRED_NONE;

    /**
     * Each value is a distinct single bit, so several can be held at once in _deferredStartCode.
     * For example, START together with ACTIVITY gives 1 | 4 = 5.
     */
    @Keep
    public @interface DeferredCode {
        int DEFERRED_NONE = 0;
        int DEFERRED_SERVICE = 2;
        int DEFERRED_ACTIVITY = 4;
        int DEFERRED_START = 1;
        int DEFERRED_ACTIVITY_WARN = 8;
        int DEFERRED_ACTIVITY_PROGRESS = 16;
        int DEFERRED_READY = 32;
        int DEFERRED_END = 64;
        int DEFERRED_ERROR_DNS = 256;
        int DEFERRED_ERROR = 128;
    }

    /**
     * Checks whether the given deferred flag is set.
     *
     * @param flag a flag
     * @return boolean true yes false otherwise
     */
    @Keep
    public final boolean hasDeferredFeature(int flag) {
        return UtilsIntegerFlags.containsFlag(_deferredStartCode, flag);
    }

    @Keep
    private boolean setUnsetDeferredFeature(int flag, boolean toggle) {
        // toggle is the wanted state: true sets the flag bits and false goes through unsetFlag.
        _deferredStartCode = toggle ? (_deferredStartCode | flag) :
                UtilsIntegerFlags.unsetFlag(flag, _deferredStartCode);
        // Returns true when the flag ends in the wanted state.
        return UtilsIntegerFlags.isSet(flag, _deferredStartCode) == toggle;
    }

    /**
     * Set deferred feature, e.g. mark as deferred flag
     *
     * @param flag a flag
     * @return boolean true if set succeeded
     */
    @Keep
    protected final boolean setDeferredFeature(int flag) {
        return setUnsetDeferredFeature(flag, true);
    }

    /**
     * Unset deferred feature, e.g. clear a deferred flag
     *
     * @param flag     a flag
     * @return boolean true if unset succeeded
     */
    @Keep
    protected final boolean unsetDeferredFeature(int flag) {
        return setUnsetDeferredFeature(flag, false);
    }

    /**
     * clean the stored deferred intent, then try to start it
     *
     * @param context      additional start arguments
     * @param isService   a bool service flag
     * @param <T>          a class
     * @return boolean true if started
     */
    @Keep
    public final <T> boolean releaseDeferred(T context, boolean isService) {
        // The intent is read before clearing, because the clear below nulls the field. The local
        // copy is the one that gets started.
        Intent startIn = getDeferredIntent();
        boolean has = isService ? hasDeferredService() : hasDeferredActivity();
        // The stored intent is consumed even if the start fails. When the matching kind bit is not
        // set, nothing is cleared and false is returned.
        if (has) {
            if (isService) {
                setDeferredIntentService(null);
            } else {
                setDeferredIntentActivity(null);
            }
        }
        return UtilsObjects.nonNull(startIn) && has && startIntent(startIn, context, isService);
    }

    @Keep
    protected final Intent getDeferredIntent() {
        return _deferredIntent;
    }

    /**
     * set deferred intent
     *
     * @param flag      a target flag ( service / activity )
     * @param intentSet a deferred intent to set
     * @return boolean true if the flag state matches presence of the intent
     */
    @Keep
    protected final boolean setDeferredIntent(int flag, Intent intentSet) {
        // A null intent clears the slot and unsets the flag. A non-null intent sets the flag.
        _deferredIntent = intentSet;
        boolean setDeferredActivityFeature = UtilsObjects.nonNull(_deferredIntent);
        return setUnsetDeferredFeature(flag, setDeferredActivityFeature);
    }

    @Keep
    protected final boolean setDeferredIntentActivity(Intent intentSet) {
        return setDeferredIntent(DeferredCode.DEFERRED_ACTIVITY, intentSet);
    }

    @Keep
    protected final boolean setDeferredIntentService(Intent intentSet) {
        return setDeferredIntent(DeferredCode.DEFERRED_SERVICE, intentSet);
    }

    @Keep
    public final boolean setDeferredStart(boolean toggle) {
        return setUnsetDeferredFeature(DeferredCode.DEFERRED_START, toggle);
    }

    @Keep
    public final boolean setDeferredReady(boolean toggle) {
        return setUnsetDeferredFeature(DeferredCode.DEFERRED_READY, toggle);
    }

    @Keep
    public final boolean hasDeferredRady() {
        return hasDeferredFeature(DeferredCode.DEFERRED_READY);
    }

    /**
     * Has deferred start flag operation
     *
     * @return boolean true / false
     */
    @Keep
    public final boolean hasDeferredStart() {
        return hasDeferredFeature(DeferredCode.DEFERRED_START);
    }

    /**
     * Has deferred activity right now
     *
     * @return boolean true yes false otherwise
     */
    @Keep
    public final boolean hasDeferredActivity() {
        return hasDeferredFeature(DeferredCode.DEFERRED_ACTIVITY);
    }

    /**
     * Has deferred service right now
     *
     * @return boolean true yes false otherwise
     */
    @Keep
    public final boolean hasDeferredService() {
        return hasDeferredFeature(DeferredCode.DEFERRED_SERVICE);
    }

    @Keep
    protected final boolean checkDeferredStartIntent(Bundle bundle, boolean isService) {
        boolean res = false;
        logAndCheckWaitForDebugger(INST);
        id(INST, "checkDeferredStartIntent() checking on [" +
                (isService ? "service" : "activity") + "] start intent...");
        // Nothing is stored unless the bundle carries an intent and checkStartBundle reports the
        // deferred flag for this kind.
        Intent checkInt = getIntent(bundle);
        if (checkInt != null) {
            id(INST, "checkDeferredStartIntent() checking on [" +
                    ((isService) ? "service" : "activity") + "] start intent with deferred flag...");
            boolean fl = checkStartBundle(bundle, true, isService);
            if (fl) {
                res = true;
                if (isService) {
                    setDeferredIntentService(checkInt);
                } else {
                    setDeferredIntentActivity(checkInt);
                }
                id(INST, "checkDeferredStartIntent() detected deferred [" +
                        ((isService) ? "service" : "activity") + "] start on flag with intent - storing!");
            } else {
                id(INST, "checkDeferredStartIntent() has no deferred [" +
                        (isService ? "service" : "activity") + "] start flag with intent...");
            }
        } else {
            w(INST, "checkDeferredStartIntent() no [" +
                    (isService ? "service" : "activity") + "] intent - dropping!");
        }
        // Returns true only when an intent was stored.
        return res;
    }


    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);

        // Services are checked first. Activities are checked only when no deferred service was
        // found, so one call stores at most one intent.
        boolean wasDeferredFeature = checkDeferredStartIntent(bundle, true);

        if (!wasDeferredFeature) {
            checkDeferredStartIntent(bundle, false);
        }

    }

}
