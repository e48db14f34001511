/*
 * A service lifecycle skeleton that fixes the order of the Android callbacks and forwards them to
 * overridable hooks. onCreate runs onCreateService. onStartCommand checks the start key in the
 * intent, then calls onStartServiceReceived or, once a subclass has marked the service started
 * through setStarted, onNextStartServiceReceived, and it stops the service when the hook returns
 * true. onDestroy runs the stop path with the stop forced. Every start returns START_NOT_STICKY,
 * and a null intent stops the service.
 */
package pl.torvavik.base.android.services;

import android.content.Intent;
import android.support.annotation.Keep;

import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.threads.UtilsThread;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public abstract class BaseService extends CoreService {

    protected static BaseLogger getRootLogger() {
        return BaseLogger.get();
    }

    protected static boolean isStrictDebugEnabled() {
        return getRootLogger().isStrictDebugEnabled();
    }



    public BaseService() {
        super();
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:<init>{}",new Object[]{getServiceName(),getClass().getEnclosingConstructor()});
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onCreate()",getServiceName());
            UtilsThread.logProcess(getServiceName() + " O.CREATE");
        }
        onCreateService();
        if (isStrictDebugEnabled()) getRootLogger().debugTagArg0("{}:onCreate() done",getServiceName());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public final  int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_NOT_STICKY;
        boolean stop = false;
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}: received {} start id: {}" ,new Object[]{getServiceName(), UtilsIntentsBase.toShortString(intent),startId});
           UtilsThread.logProcess(getServiceName() + " O.STARTCMD");
        }
        // start without the start flag is only reported
        boolean startAllowed = checkIsAllowedStart(intent);
        if(!startAllowed) {
            getRootLogger().warnTagArg0("{}: received {} start id: {} but start not allowed by access manager!" ,new Object[]{getServiceName(), UtilsIntentsBase.toShortString(intent) ,startId});
        }
        //in case we haven't started service yet the this is the flow
        if(!isStarted()) {
            // Each hook's return value means "stop now": true clears the started flag and calls
            // stopSelf through doStop. startAllowed is only passed along, so each hook decides
            // what a disallowed start means.
            stop =onStartServiceReceived(intent, flags,startId,startAllowed);
        } else {
            // in case we are already running other requests may be passed
            stop = onNextStartServiceReceived(intent,flags,startId,startAllowed);
        }
        doStop(stop);

        // Called after the hook so that getStartMode can itself stop the service when the intent
        // is null.
        result = getStartMode(intent);
        return result;
    }

    private void doStop(boolean stop) {
        if(stop) {
            setStarted(false);
            stopSelf();
        }
    }

    @Override
    public final void onDestroy() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onDestroy()" ,getServiceName());
            UtilsThread.logProcess(getServiceName() + " O.DESTROY");
        }
        // isDestroyCall is true, so doStop always runs. The null intent makes checkIsAllowedStop
        // return false, so a started service receives stopAllowed false in onStopServiceReceived.
        stopServiceInter(null,0 ,false);
        super.onDestroy();
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onDestroy() done" ,getServiceName());
        }
    }

    @Override
    public final boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Always returns true. When the service is not started, isStop is the negation of stopAllowed;
     * a null intent, for example, gives stopAllowed false and so isStop true. isDestroyCall forces
     * the stop in every case.
     */
    private final boolean stopServiceInter(Intent name, int startId, boolean isDestroyCall) {
        final boolean isStop;
        if (isStrictDebugEnabled()) getRootLogger().debugTagArg0("{}:stopServiceInter() {}" ,new Object[]{getServiceName(), UtilsIntentsBase.toShortString(name)});
        boolean stopAllowed = checkIsAllowedStop(name);
        if(isStarted()) {
            isStop = onStopServiceReceived(name, startId, stopAllowed);
        } else {
                isStop = !stopAllowed;
        }
        doStop(isStop || isDestroyCall);
        return true;
    }

    @Override
    protected int getStartMode(Intent name) {
        // Logs on every call under strict debug, and always for a null intent; the restart warning
        // text is added only when the intent is null.
        if (isStrictDebugEnabled() ||(name==null)) {
            String warn = (UtilsObjects.isNull(name) ? (" - was stopped and automatically restarted with null intent by the system. Stopping now.") : AsciiStrings.STRING_EMPTY);
            getRootLogger().warnTagArg0("{}:getStartMode() {}{}",new Object[]{getServiceName(),UtilsIntentsBase.toShortString(name),warn});
        }
        if(name==null) {
            doStop(true);
        }
        return START_NOT_STICKY;
    }

    @Override
    protected void onCreateService() {

    }

    /**
     * Default: a first start never stops the service.
     */
    @Override
    protected boolean onStartServiceReceived(Intent name, int flags, int startId, boolean startAllowed) {
        return false;
    }

    @Override
    protected boolean onStopServiceReceived(Intent name, int startId,boolean stopAllowed) {
        // Default: a stop request on a started service always stops it.
        return true;
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent name, int flags, int startId, boolean startAllowed) {
        // Returns false, so repeated starts leave the service running, and it warns on every call
        // because a started subclass is expected to override it.
        getRootLogger().warn("{}:onNextStartServiceReceived() received but probably not overridden - check in case of problems!" ,getServiceName());
        return false;
    }
}
