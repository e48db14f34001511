package pl.torvavik.base.android.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Class SessionActivityGuardedActivity - activity checking guarded state on lifecycle calls
 *
 */
public abstract class SessionActivityGuardedActivity extends SessionActivity
        implements SessionManager.SessionGuard.IActivityGuarded {
    /**
     * flag if allow guarded working if not instrumentation
     */
    private boolean allowWithoutInstrumentationFlag = true;

    /**
     * class can override this; although this is final @see {@link #onCreate(Bundle)}
     * returning false disables guarding of this activity
     *
     * @return is guarded
     */
    protected boolean isGuarded() {
        return true;
    }

    /**
     * return true if in addition to activity guarded session is guarded
     * class can override this; although this is final @see {@link #onCreate(Bundle)}
     * @return if session is guarded
     */
    protected boolean isSessionGuarded() {
        return true;
    }

    /** class can override this
     *
     * @return allow without instrumentation protection
     */
    protected boolean allowWithoutInstrumentation() {
        return allowWithoutInstrumentationFlag;
    }

    protected void setAllowWithoutInstrumentation(boolean allowWithoutInstrumentationFlag) {
        this.allowWithoutInstrumentationFlag = allowWithoutInstrumentationFlag;
    }

    protected boolean isAllowingWithoutInstrumentation() {
        return !allowWithoutInstrumentation() && !isFromInstrumentation();
    }

    protected boolean isFromInstrumentation() {
        Application application = getApplication();
        // getApplication() may return null. The class check keeps the cast from throwing for
        // non-instrumented applications.
        return application != null
                && BaseInstrumentedApp.class.isAssignableFrom(application.getClass())
                && ((BaseInstrumentedApp) getApplication()).isIInstrumentation();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A true result from guardExceptSession() means the guard failed. The default
        // onGuardNewIntentFailed() also logs, so a failure is logged twice unless it is
        // overridden.
        if (SessionManager.guardExceptSession(this)) {
            onGuardNewIntentFailed(intent);
            getLogger().warn("GUARD NEW INTENT FAILED {} "
                    , StackTraceInfo.getCurrentClassName());
        } else {
            onGuardNewIntentSuccess(intent);
        }
    }

    /**
     * metoda wywołana w przypadku nie przejścia onNewIntenta przez awarę guarded
     */
    protected void onGuardNewIntentFailed(Intent intent) {
        getLogger().warn("GUARD NEW INTENT FAILED {} "
                , StackTraceInfo.getCurrentClassName());

    }

    /**
     * metoda wywołana w przypadku przejścia onNewIntenta
     */
    protected void onGuardNewIntentSuccess(Intent intent) {

    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // The opt-outs must be registered before the guard check below, or this first check would
        // still guard the activity or session. isGuarded() and isSessionGuarded() are read only
        // here, so changing their result after creation has no effect.
        super.onCreate(savedInstanceState);
        if (!isGuarded()) {
            SessionManager.setDontGuard(this);
        }
        if (!isSessionGuarded()) {
            SessionManager.setDontGuardSession(this);
        }

        // onCreate is final. Subclass setup belongs in onGuardCreateSuccess() or
        // onGuardCreateFailed().
        if (SessionManager.guardExceptSession(this)) {
            onGuardCreateFailed(savedInstanceState);
            getLogger().warn("GUARD CREATE FAILED {} "
                    , StackTraceInfo.getCurrentClassName());
        } else {
            onGuardCreateSuccess(savedInstanceState);
        }

    }

    /**
     * metoda jest wywołana gdy onCreate wywoła chroniona metode guarded
     */
    protected void onGuardCreateFailed(Bundle savedInstanceState) {
        getLogger().warn("GUARD CREATE FAILED {} "
                , StackTraceInfo.getCurrentClassName());
    }

    /**
     * metoda jest wywołana gdy onCreate nie wywoła chronionej metody guarded
     */
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void onResume() {
        // super.onResume() runs before the guard check, so the inform handler is re-initialised
        // even when the guard fails.
        super.onResume();
        if (SessionManager.guardExceptSession(this)) {
            getLogger().warn("GUARD RESUME FAILED {} "
                    , StackTraceInfo.getCurrentClassName());
            onGuardResumeFailed();
        } else {
            onGuardResumeSuccess();
        }
    }

    /**
     * metoda jest wywołana gdy onResume nie wywoła chronionej metody guarded
     */
    protected void onGuardResumeFailed() {
        getLogger().warn("GUARD RESUME FAILED {} "
                , StackTraceInfo.getCurrentClassName());
    }

    /**
     * metoda jest wywołana gdy onResume wywoła chronioną metode guarded
     */
    protected void onGuardResumeSuccess() {
    }

    @Override
    public final void onPause() {
        // super.onPause() runs first, so the inform handler is unblocked whether or not the guard
        // passes.
        super.onPause();
        if (SessionManager.guardExceptSession(this)) {
            onGuardPauseFailed();
            getLogger().warn("GUARD PAUSE FAILED {} "
                    , StackTraceInfo.getCurrentClassName());
        } else {
            onGuardPauseSuccess();
        }
    }

    /**
     * metoda jest wywołana gdy onPause nie wywoła chronionej metody guarded
     */
    protected void onGuardPauseSuccess() {
    }

    /**
     * metoda jest wywołana gdy onPause wywoła chronioną metode guarded
     */
    protected void onGuardPauseFailed() {
        getLogger().warn("GUARD PAUSE FAILED {} "
                , StackTraceInfo.getCurrentClassName());
    }

    @Override
    public final void onBackPressed() {
        // The two hooks have opposite meanings. On failure, super.onBackPressed() runs only if the
        // hook returns true; the default false swallows the back press. On success, it runs only
        // if the hook returns false.
        if (SessionManager.guardExceptSession(this)) {
            if (onGuardBackPressedFailed()) {
                super.onBackPressed();
            }
            getLogger().warn("GUARD BACK PRESSED FAILED {} "
                    , StackTraceInfo.getCurrentClassName());
        } else {
            if (!onGuardBackPressedSuccess()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * metoda jest wywołana gdy onBackPressed wywoła chronioną metodę guarded
     *
     * @return true blokuje metode onBackPressed
     */
    protected boolean onGuardBackPressedSuccess() {
        // Returning true here blocks the back press.
        return false;
    } // false = super.onBackPressed();

    /**
     * metoda jest wywołana gdy onBackPressed nie wywoła chronionej metody guarded
     *
     * @return true wywołuje super.onBackPressed()
     */
    protected boolean onGuardBackPressedFailed() {
        getLogger().warn("GUARD BACK PRESSED FAILED {} "
                , StackTraceInfo.getCurrentClassName());
        // Returning false keeps the back press blocked when the guard fails.
        return false;
    }
}
