package pl.torvavik.os.android.threads;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.services.ouid.OuIdHandler;
import pl.torvavik.base.android.services.ouid.ServiceManager;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.logger.LogSender;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.threads.WorkerHandlerThread;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.os.android.handlers.ShutdownHookHandler;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.common.services.ExchangeService;
import pl.torvavik.projects.android.datezone.uncleaned.utils.Components;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Thread that gets heard of problems and will eventually catch exception fire
 * collecting logs and cleaning up shutting down.
 */
public class ShutdownThread extends WorkerHandlerThread {
    /**
     * shutdown status values
     */
    public @interface ShutdownStatus {
        /**
         * isStarted counts every status except INITIAL as started, including COMPLETE.
         */
        int COMPLETE = -1;

        int INITIAL = 0;

        int READY = 1;

        int PROCESSING = 2;

        int SENDING = 3;

        int SENT = 4;

        int ACKNOWLEDGED = 5;
    }

    public @interface UserChoice {
        int NOT_SET = -1;
        int NO_CHOICE = 0;
        int RESTART_APP = 1;
        int SEND_LOGS = 2;
        int SKIP_LOGS = 3;
        int DENY_LOGS = 4;
        int ACKNOWLEDGED = 5;
    }

    /**
     * returns root logger
     *
     * @return root logger
     */
    public Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private long timeoutMillis = 30 * 1000;

    private StreamTimer crashPinger = new StreamTimer();

    /**
     * ouid service instance
     */
    private ServiceManager ouidService;

    /**
     * final default thread name
     */
    private static final String THREAD_NAME = "ShutDownThread";

    /**
     * session manager session of exception handled
     */
    @Nullable
    private ISessionManager sessionManager;

    /**
     * stack trace string if any
     */
    @Nullable
    private String stackTrace;

    /**
     * user name if any
     */
    @Nullable
    private String userName;

    /**
     * app version if any
     */
    private String appVersion;

    /**
     * status of thread
     */
    private int shutDownStatus;

    /**
     * logs status
     */
    private int logsStatus;

    /**
     * flag set uncaught exception catcher
     */
    private boolean uncaught;

    /**
     * logs sender task
     */
    private LogSender logsTask;

    /**
     * flag set if kill signal sent
     */
    private boolean killSignalSent;

    /**
     * context the thread works with
     */
    @NonNull
    private final Context context;


    /**
     * ctor taking context and hook handler
     *
     * @param shutdownHookHandler hook handler
     */
    public ShutdownThread(Context context, ShutdownHookHandler shutdownHookHandler) {
        // The handler is given this thread before context is assigned. resumeAction runs last,
        // after context is set.
        super(THREAD_NAME, shutdownHookHandler);
        shutdownHookHandler.setShutDownThread(this);
        this.context = context;
        resumeAction();
    }

    /**
     * sets session manager on the context hooked session where exception occurred
     *
     * @param sessionManager session manager to use in proceeding
     */
    public void setSessionManager(ISessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Nullable
    public ISessionManager getSessionManager() {
        return sessionManager;
    }

    public void setUserNameForReporting(String userNameForReporting) {
        this.userName = userNameForReporting;
    }

    public void setAppVersionForReporting(String appVersionForReporting) {
        this.appVersion = appVersionForReporting;
    }

    /**
     * sets shutdown status
     *
     * @param shutDownStatus the status indicating current status
     */
    public void setShutDownStatus(@ShutdownStatus int shutDownStatus) {
        this.shutDownStatus = shutDownStatus;
    }

    /**
     * gets logs status on ending
     *
     * @return logs status on ending
     */
    public int getLogsStatus() {
        return logsStatus;
    }


    public void setAllowFinishFromHandler() {
        this.shutDownStatus = ShutdownStatus.ACKNOWLEDGED;
    }

    /**
     * handles a child exception reported to this thread; restarts the app if already done.
     */
    public void informChildOccurred(Throwable e) {
        getLogger().error("ShutdownThread:informChildOccurred(Throwable) checking self state on exception {} ...", e.getMessage());
        if (isDone()) {
            getLogger().error("ShutdownThread:informChildOccurred(Throwable) can't proces further child exception occurred! as we finished!!! will try restart app!!!");
            restartApp(getContext());
        } else {
            getLogger().error("ShutdownThread:informChildOccurred(Throwable) processing child exception not implemented yet :) ...");
            // Clearing the flag lets the next fireHook send the kill signal again, provided the
            // OUID service is registered.
            killSignalSent = false;
        }
    }

    /**
     * Only a CatcherApp application context can be restarted. A null context or any other
     * application class only logs an error.
     */
    private void restartApp(Context context) {
        boolean willRestart = false;
        Context appContext = context != null ? context.getApplicationContext() : context;
        if (appContext != null && CatcherApp.class.isAssignableFrom(appContext.getClass())) {
            CatcherApp app = (CatcherApp) appContext;
            willRestart = ActivityManagerDefault.restartAppViaUInstrumentationNoLaunch(app);
        }
        if (willRestart) {
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
        } else {
            getLogger().error("Restart was not called in CatcherApp!");
        }
    }

    /**
     * sets user choice for application proceeding - depending on choice shutdown will be
     * changed and logs status will be updated
     *
     * @param userChoice user choice
     */
    public void setUserChoice(@UserChoice int userChoice) {
        // get synchronization lock
        synchronized (this) {
            // RESTART_APP and ACKNOWLEDGED move shutdown to READY. The log choices change only
            // logsStatus. NOT_SET, NO_CHOICE and unknown values change nothing.
            switch (userChoice) {
                case UserChoice.RESTART_APP:
                case UserChoice.ACKNOWLEDGED:
                    this.shutDownStatus = ShutdownStatus.READY;
                    break;
                case UserChoice.SEND_LOGS:
                    this.logsStatus = 1;
                    break;
                case UserChoice.SKIP_LOGS:
                    this.logsStatus = 1;
                    break;
                case UserChoice.DENY_LOGS:
                    this.logsStatus = -3;
                    break;
                case UserChoice.NO_CHOICE:
                case UserChoice.NOT_SET:
                default:
                    break;
            }
        }
    }


    /**
     * Only true has an effect. It goes through SKIP_LOGS, which sets logsStatus to 1.
     */
    public void setSendingCrashLogsAllowed(boolean v) {
        if (v) {
            setUserChoice(UserChoice.SKIP_LOGS);
        }
    }

    /**
     * returns status to present user at thread started flow
     *
     * @return READY if user should be asked else INITIAL
     */
    private int getStatusForDialogCreation() {
        // Example: with logsStatus 0 this gives READY (1). After any log status has been recorded
        // it gives INITIAL (0).
        return shouldAskToSendLogs() ? ShutdownStatus.READY : ShutdownStatus.INITIAL;
    }

    /**
     * main try to workout the hook
     *
     * @throws InterruptedException if error
     */
    @Override
    protected void doWork() throws InterruptedException {
        // handling shutdown only on uncaught exception happened
        if (isUncaught()) {
            // initiate user post notifications
            initialize();
            // fire hook session then app cleanup
            fireHook(getContext());
            // try send logs
            trySendLogs(getLogsStatus(), stackTrace, userName, appVersion);
            // if questionare done - clean up and finish
            if (isReady(true)) {
                // finish runs only once shutdown is READY and logsStatus is 7. Otherwise this pass
                // ends with the state left as it is.
                sendSignals();
                finish();
            }
        } else {
            // handled exception - clean up and finish
            fireHook(getContext());
            // A handled exception skips the dialog and the log sending entirely.
            finish();
        }
    }

    /**
     * Three separate sends with fixed codes. Their results are ignored.
     */
    private void sendSignals() {
        getWorkerTreadHandlerAs(OuIdHandler.class).sendInternalToOUID(11, null);
        getWorkerTreadHandlerAs(OuIdHandler.class).sendInternalToOUID(10, null);
        getWorkerTreadHandlerAs(OuIdHandler.class).sendInternalToOUID(8, null);
    }

    /**
     * implementing try informing to kill main activity
     *
     * @return true if sent false if not
     */
    private boolean sendKillSignalToMainActivity() {
        return getWorkerTreadHandlerAs(OuIdHandler.class).sendInternalToOUID(11, null);
    }

    /**
     * initialize if can do so
     */
    private void initialize() {
        // create ouid instance if needed
        if (ouidService == null) {
            // Runs only while ouidService is null, so the 1111 message and the service connection
            // are created once. The message target is null here; sending through the handler
            // assigns it.
            getWorkerThreadHandler().sendMessage(Message.obtain(
                    null, 1111, 0,
                    getStatusForDialogCreation(), OuIdHandler.CONTAIN_NO_OBJ));
            // initialize connection
            ouidService = new ServiceManager(getContext(),
                    ExchangeService.class,
                    getWorkerTreadHandlerAs(OuIdHandler.class));
        }
    }

    /**
     * firing all clean up procedures on the hooked session manager
     *
     * @param applicationContextObj the context of calling thread
     */
    private void fireHook(Context applicationContextObj) {
        // if not started
        if (!isStarted()) {
            // Cleanup runs only from INITIAL. The status is set to PROCESSING first, so later
            // calls skip this whole block.
            getLogger().info("... setting status - shutdown hook in progress...");
            // set state to processing
            this.shutDownStatus = ShutdownStatus.PROCESSING;
            setProcessing(applicationContextObj);
            SessionManager.SessionGuard.setAllowRestart(false);
            // try to firing sm clean up
            getLogger().info("... will try to clean up in Session Manager...");
            ISessionManager sm = getSessionManager();
            if (sm != null) {
                // Without a session manager, only the de-initialized state is requested, flagged
                // with debug mode from the application context.
                sm.cleanup(false);
            } else {
                getLogger().warn(
                        "... session manager instance could be retrieved so giving upon clean and will set only de-initialized flag ...");
                boolean debugApp = BaseInstrumentedApp.isInDebugMode(applicationContextObj != null ? applicationContextObj.getApplicationContext() : null);
                SM.requestDeInitializedState("SM-D", debugApp);
            }
            // disable & stop components
            getLogger().info("... disabling and stopping all components...");
            Components.stop(applicationContextObj);
        }
        // if not killed main activity and service is initialized and OUID is active
        if (!killSignalSent && ouidService != null && ouidService.isOuidRegistered()) {
            killSignalSent = sendKillSignalToMainActivity();
        }
    }

    /**
     * Like setProcessing, this only has an effect when the application context is a CatcherApp.
     * Otherwise it only logs an error.
     */
    private void setEndProcessingAndRequestRestart(Context context) {
        boolean wasSet = false;
        Context appContext = context != null ? context.getApplicationContext() : context;
        if (appContext != null && CatcherApp.class.isAssignableFrom(appContext.getClass())) {
            CatcherApp app = (CatcherApp) appContext;
            wasSet = app.setRestartOnHandledException(this);
        }
        if (wasSet) {
            getLogger().info("Restart flag was proper set in CatcherApp!");
        } else {
            getLogger().error("Restart flag was not set in CatcherApp!");
        }
    }

    /**
     * Marks the app as handling an exception, only when the application context is a CatcherApp.
     */
    private void setProcessing(Context context) {
        boolean wasSet = false;
        Context appContext = context != null ? context.getApplicationContext() : context;
        if (appContext != null && CatcherApp.class.isAssignableFrom(appContext.getClass())) {
            CatcherApp app = (CatcherApp) appContext;
            wasSet = app.setAppIsHandlingException(this);
        }
        if (wasSet) {
            getLogger().info("Processing exception flag was proper set in CatcherApp!");
        } else {
            getLogger().error("Processing exception flag  was not set in CatcherApp!");
        }
    }

    /**
     * checks if user should be asked about sending logs
     *
     * @return true if logs status was not set yet
     */
    private boolean shouldAskToSendLogs() {
        return logsStatus == 0;
    }


    /**
     * returns application context
     *
     * @return application context
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * finishes the hook, informs crash activity if uncaught and requests restart
     */
    @Override
    public void finish() {
        // super.finish runs before COMPLETE is set. The crash activity message is sent only for
        // uncaught exceptions, and the restart request is made in both cases.
        super.finish();
        getLogger().info("... setting status - shutdown hook finished...");
        this.shutDownStatus = ShutdownStatus.COMPLETE;
        if (isUncaught()) {
            // inform crash handler activity can finish
            getLogger().info("... ShutdownThread posting to finishing crash activity...");
            getWorkerThreadHandler().sendMessage(Message.obtain(null, 1111, 1, 0));
        }
        // mark end of processing and request restart in the app
        setEndProcessingAndRequestRestart(getContext());

        getLogger().error("... finishing shutdown thread hook! Bye Bye!");
    }

    /**
     * tries to send logs depending on last sending status
     *
     * @param currentStatus current sending log status
     */
    public void trySendLogs(int currentStatus, String stackString, String userName, String appVersion) {
        getLogger().trace("...going to send logs. Checking for permission...");
        // Statuses -4, -2, -1 and 4 inform the user and move to 7. Statuses 1 and 2 send logs.
        // Statuses -3, 0, 3, 5 and 7 do nothing. Any other value only logs a warning.
        int status = currentStatus;
        switch (status) {
            // statuses the user should be informed about
            case -4:
            case -2:
            case -1:
            case 4:
                tryInformUserOnLogsState(status);
                break;
            // nothing to do
            case -3:
            case 0:
            case 3:
            case 5:
            case 7:
                break;
            // sending allowed
            case 1:
            case 2:
                getLogger().info("... crash logs sending is allowed. Trying to send logs...");
                // Both allowed statuses send with type 2.
                trySendLogsInternal(2, stackString, userName, appVersion);
                break;
            default:
                getLogger().warn("Unhandled status {} called by {} ", status, getName());
                break;
        }
    }

    @CallerThread
    private void trySendLogsInternal(int type, String stackString, String userName, String appVersion) {
        getLogger().info("... setting logs status to sending logs...");
        // Set before the task runs. Until setLogsStatus reports a result, the status stays 3,
        // which trySendLogs leaves alone.
        this.logsStatus = 3;
        this.logsTask = new LogSender(this, stackString, userName, appVersion, type);
        // run logs sending on this thread
        getLogger().info(" ... execute SYNCHRONOUSLY - ON SHUTDOWN THREAD send logs task....");
        // Runs synchronously and blocks this thread until sending ends.
        logsTask.run();
    }

    private void requestPingCrashActivity() {
        synchronized (this.crashPinger) {
            if (crashPinger.hasDuration()) {
                getLogger().warn("Detected a need to ping back crash activity to check if it' still alive!");
                boolean sent = getWorkerThreadHandler().sendMessage(Message.obtain(
                        null, 1111, 2, 0));
                if (sent) {
                    crashPinger.start();
                }
            } else {
                long last = crashPinger.getDurationStoppingNoThrow();
                if (last > timeoutMillis) {
                    tryWokeUpCrashActivity();
                }
            }
        }
    }

    private void tryWokeUpCrashActivity() {
        getLogger().warn("Detected possibly a  crash activity not alive! need to woke up and inform user...");
        onPingFromCrashActivity();
    }

    public void onPingFromCrashActivity() {
        synchronized (this.crashPinger) {
            crashPinger.startResetting();
        }
    }

    /**
     * checks if shutdown is ready, optionally together with logs status
     *
     * @return true if ready
     */
    private boolean isReady(boolean includingLogsProceed) {
        getLogger().trace("... checking status ready...");
        // With the flag, both READY and logsStatus 7 are required. Without it, exactly one of the
        // two must hold.
        boolean ready = shutDownStatus == ShutdownStatus.READY;
        if (includingLogsProceed) {
            return ready && logsProceed();
        }
        return UtilsBoolean.exactlyOneOf(ready, logsProceed());
    }

    /**
     * checks if logs was send from hook thread side
     *
     * @return true if logs proceed
     */
    private boolean logsProceed() {
        getLogger().trace("... checking status logs proceed...");
        // 7 is set once the user has been, or is about to be, told the log status.
        return logsStatus == 7;
    }

    /**
     * returns finished state
     *
     * @return true if in {@link ShutdownStatus#COMPLETE} state
     */
    private boolean isFinished() {
        getLogger().trace("... checking status finished...");
        return shutDownStatus == ShutdownStatus.COMPLETE;
    }

    /**
     * informs if hook was executed
     *
     * @return true if status is not INITIAL
     */
    public boolean isStarted() {
        getLogger().trace("... checking status started...");
        return shutDownStatus != ShutdownStatus.INITIAL;
    }

    /**
     * inform the uncaught exception occurred so i.e. restart user quesionare must be triggered
     */
    public void setUncaught() {
        getLogger().trace("... setting uncaught flag...");
        this.uncaught = true;
    }

    /**
     * set stack trace string to have an option so send it in tech logs when
     */
    public void setStackTrace(String stackTrace) {
        getLogger().trace("... setting top level stack trace string...");
        this.stackTrace = stackTrace;
    }

    /**
     * Overwrites any earlier logs status, including 7.
     */
    public void setLogsStatus(@LogSender.SendStatus int status) {
        getLogger().debug("... setting logs status after try send to: {} ...", status);
        this.logsStatus = status;
    }

    @CallerThread
    private void tryInformUserOnLogsState(@LogSender.SendStatus int logsMsgType) {
        getLogger().debug("... sending to hook handler info on user logs status...");
        // tell crash handler user should be informed on sending logs status
        getWorkerThreadHandler().sendMessage(Message.obtain(
                null, 1111, 3, logsMsgType));
        getLogger().info("... setting getRootLogger status - pending to inform user about logs status...");
        // Set whether or not sendMessage succeeded, so isReady can pass without the message having
        // been delivered.
        this.logsStatus = 7;
    }

    public void setUserInformedOnLogsSendingStatus() {
        getLogger().debug("... setting getRootLogger status - user informed about logs status...");
        logsStatus = 7;
    }


    private boolean canInformUser() {
        return true;
    }

    public boolean isUncaught() {
        return uncaught;
    }
}
