/*
 * Boot screen activity that, once its guarded create succeeds and its intent passes the
 * instrumentation check, shows the boot layout, binds a ServiceManager to ExchangeService through
 * a MainActivityExchangeHandler and registers a listener with the BootThread for component
 * initialization. Later lifecycle callbacks send visible and invisible messages to the service
 * manager's client handler, so the handler follows the activity's state. The serviceManager and
 * componentListener fields are built once and reused across callbacks. On destroy the service
 * manager is unbound, and a detach from the window while finishing asks the default session
 * manager to deinitialize.
 */
package pl.torvavik.projects.android.common.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.components.DefaultComponentListener;
import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.android.services.ouid.ServiceManager;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.android.threads.PermissionsInfo;
import pl.torvavik.os.hooks.Hooks;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.services.ExchangeService;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.activities.handlers.MainActivityExchangeHandler;

public class BootActivity extends MainViewActivity {

    private DefaultComponentListener componentListener;
    private ServiceManager serviceManager;

    /**
     * Both guard checks return false here, overriding the base class answers for session and
     * general guarding of this activity.
     */
    @Override
    protected boolean isSessionGuarded() {
        return  false;
    }

    @Override
    protected boolean isGuarded() {
        return  false;
    }

    /**
     * When the guard rejects a new intent only the debug session check runs; there is no
     * instrumentation check and no finish on this path.
     */
    @Override
    protected void onGuardNewIntentFailed(Intent newIntent) {
        super.onGuardNewIntentFailed(newIntent);
        checkDebugSession();
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent newIntent) {
        super.onGuardNewIntentSuccess(newIntent);
        // A new intent that fails the check has already made checkIsInstrumentedOrFinish call
        // finish(), so only the warning is left to do.
        if(checkIsInstrumentedOrFinish()) {
            checkDebugSession();
        } else {
            getLogger().warn("BOOT ACTIVITY GUARD RESUME SUCCESS DROPPING AS INTENT NOT INSTRUMENTED");
        }
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // All setup below depends on this check; on failure the activity is already finishing and
        // neither the layout nor the service manager is created.
        if(checkIsInstrumentedOrFinish()) {
            checkDebugSession();
            this.setContentView(R.layout.boot_activity_layout);
            getBaseActivityReceiver().tryRegisterWithActivityContext(1112223333);
            // The null check keeps one ServiceManager across repeated create callbacks, and that
            // same instance is the one unbound later in onDestroy.
            if(serviceManager == null) {
                serviceManager = new ServiceManager(this, ExchangeService.class,
                        new MainActivityExchangeHandler(this));
            }
            // notify that main activity is created
            serviceManager.getClientHandler().handleMessage(MainActivityExchangeHandler.getMsgOnCreateCalled());
            // The listener is built once; onInvalidated re-adds this same field, so building a new
            // one each time would register different objects.
            if(componentListener == null) {
                componentListener = new DefaultComponentListener() {

                    @Override
                    public void sessionManagerInitialized(ISessionManager iSessionManager) {
                        super.sessionManagerInitialized(iSessionManager);
                        // The session manager and the settings may arrive null, and each callback
                        // then skips its own work.
                        if(iSessionManager != null) {
                            iSessionManager.setWeakBootActivityContext(BootActivity.this);
                        }
                    }

                    @Override
                    public void settingsInitialized(ISettings iSettings) {
                        super.settingsInitialized(iSettings);
                        if(iSettings != null) {
                            // Copies the stored proxy setting into the global Ion proxy switch so
                            // both agree once settings are loaded.
                            boolean enabled = iSettings.getProxyEnabled();
                            iSettings.setGlobalIonProxy(enabled);
                        }
                    }

                    @Override
                    public void permissionsInfoInitialized(PermissionsInfo iPermissionsInfo) {
                        super.permissionsInfoInitialized(iPermissionsInfo);
                        Hooks.exec(StackTraceInfo.getCurrentMethodName(),
                                BootActivity.this,
                                iPermissionsInfo,
                                4);
                    }

                    @Override
                    public void onInvalidated(Integer[] invalided, int invalidatedState) {
                        // Only the invalidated state -1 re-registers the watcher; any other state
                        // just runs the base handling.
                        super.onInvalidated(invalided, invalidatedState);
                        // re-register the watcher for this invalidated state
                        if (invalidatedState == -1) {
                            addComponentStateWatcher(componentListener);
                        }
                    }
                };
            }
            // add to boot components watchers
            addComponentStateWatcher(componentListener);
        } else {
            getLogger().warn("BOOT ACTIVITY GUARD CREATE SUCCESS  DROPPING AS INTENT NOT INSTRUMENTED");
        }
    }

    /**
     * Registers the listener with the BootThread. An IllegalStateException raised while getting
     * the thread or registering is logged and ends the activity, calling finish() only when it is
     * not already finishing, so finish is not requested twice.
     */
    private void addComponentStateWatcher(InitializationListener componentListener) {
        try {
            checkDebugSession();
            getLogger().info("trying to add to boot thread component state watcher  in {}", StackTraceInfo.getCurrentClassName());
            BootThread bootThread = BootThread.get();
            // BootThread.get() may return null, and then no watcher is registered and no error is
            // raised.
            if (bootThread != null) {
                bootThread.addOnBootComponentInitializedWeakListener(componentListener);
            }
        } catch (IllegalStateException ise) {
            getLogger().error(ise.getMessage());
            getLogger().info("checking if we are not already finishing in {}", StackTraceInfo.getCurrentClassName());
            if(!(isFinishing())) {
                getLogger().info("no so calling finish() in {}", StackTraceInfo.getCurrentClassName());
                finish();
            } else {
                getLogger().info("we are already finishing in {} so dropping to call finish() " ,StackTraceInfo.getCurrentClassName());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkDebugSession();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service manager from onGuardCreateSuccess; when that create path stopped at
        // a failed instrumentation check the field is null and unbind does nothing.
        super.onDestroy();
        checkDebugSession();
        unbind();
        Hooks.exec(StackTraceInfo.getCurrentMethodName(),this);
    }

    /**
     *  UNBIND OF BOOT ACTIVITY
     */
    private void unbind() {
        if(serviceManager != null) {
            getLogger().debug("BOOT-ACTIVITY-CALLING-UNBIND-SVM");
            serviceManager.unbind();
        }
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        // Resume sends the visible message and onGuardPauseSuccess sends the invisible one, so
        // each resume and pause reaches the handler in turn.
        if (checkIsInstrumentedOrFinish()) {
            checkDebugSession();
            getLogger().debug("BOOT-ACTIVITY-RESUME");
            // serviceManager is still null if create never got past the instrumentation check, so
            // no visible message is sent then.
            if (serviceManager != null) {
                serviceManager.getClientHandler().handleMessage(MainActivityExchangeHandler.getMsgVisible());
            }
        } else {
            getLogger().warn("BOOT ACTIVITY GUARD RESUME SUCCESS DROPPING AS INTENT NOT INSTRUMENTED");
        }
    }

    /**
     * Returns true when BaseAppInstrumentation accepts this activity's intent; otherwise logs,
     * calls finish() and returns false, so every caller must skip its own setup on false. Example:
     * an intent that fails the check during create leaves the layout unset and the service manager
     * null.
     */
    private boolean checkIsInstrumentedOrFinish() {
        boolean res = true;
        if (!BaseAppInstrumentation.isIntentInstrumented(this, getIntent(), true, true)) {
            getLogger().warn("INTENT NOT INSTRUMENTED FINISHING BOOT ACTIVITY AS BOOT WITH NO INSTRUMENTATION NOT ALLOWED !!!");
            finish();
            res = false;
        }
        return res;
    }

    @Override
    protected void onGuardPauseSuccess() {
        // Pause does not re-check instrumentation; it only notifies the handler when a service
        // manager exists.
        super.onGuardPauseSuccess();
        checkDebugSession();
        getLogger().debug("BOOT-ACTIVITY-PAUSE");
        /**
         * MAIN VIEW NOTIFY (via service manager)
         */
        if(serviceManager != null) {
            serviceManager.getClientHandler().handleMessage(MainActivityExchangeHandler.getMsgInVisible());
        }
    }

    /**
     * BOOT ACTIVITY DETACHED FROM WINDOW
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        checkDebugSession();
        // Deinitialization is requested only while finishing, so a detach for any other reason
        // leaves the default session manager as it is.
        if(isFinishing()) {
            getLogger().debug("BOOT-ACTIVITY-CALLING-DETACHED_DEINITIALIZE-SM");
            SM.requestDeInitializedState(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME, isFromInstrumentation());
        }
    }

    /**
     * returns the activity registered code to a {@link MainActivityExchangeHandler} asker
     * @param obj the object that may be a handler managing incoming messages on
     *            {@link ExchangeService}'s receiver
     * @return the registered code for {@link MainActivityExchangeHandler}, otherwise the super result
     */
    @Override
    public <A> int requestToGetActivityRegisteredCode(A obj) {
        // A MainActivityExchangeHandler or any subclass of it gets this activity's registered
        // code; null or any other object gets the superclass answer.
        return obj != null  && MainActivityExchangeHandler.class.isAssignableFrom(obj.getClass()) ? getActivityRegisteredCode() : super.requestToGetActivityRegisteredCode(obj);
    }
}
