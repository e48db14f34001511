/*
 * Relaxes Android's hidden API checks for the current process from API 28 on. It does so through a
 * native library loaded when the class initializes. A check succeeds if a hidden ApplicationInfo
 * method can be called by reflection. The state is global and guarded by the class lock:
 * _allowUnseal gates the native call, _unsealed keeps the last test result, and _counter counts
 * native attempts. unsealIfNeed must run before any caller that relies on canSafeCallHiddenApi or
 * on the reflective helpers.
 */
package pl.torvavik.os.android.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public final class UnsealHiddenApi {

    /**
     * The last outcome is stored here. Zero or more means the reflective test passed, and negative
     * values are the ERROR_ codes. It starts at ERROR_UNKNOWN, so isSafeUnsealedHiddenApi reports
     * false until a test succeeds.
     */
    private static int _unsealed;

    private static final String METHOD_setHiddenApiEnforcementPolicy = "setHiddenApiEnforcementPolicy";
    static{
        if(hasHiddenApi()){ // has hidden api
            // The library is loaded only on API 28 and up, so the native method must never be
            // reached on older releases.
            System.loadLibrary("free-reflection");
        }
        _unsealed = UnsealHiddenApi.ERROR_UNKNOWN;
    }
    private static final int ERROR_UNKNOWN = -3 // unknown error
            ,ERROR_INVALID_CONTEXT = -1
            ,ERROR_UNSUPPORTED_API = -2
            ,ERROR_SET_APPLICATION_FAILED = -4
            , ERROR_NONE = 0
            ,ERROR_DISALLOWED = -10;
/**
 * This counts calls to unseal(int), including calls that are refused. It is volatile because
 * getUnsealCounter reads it without the lock.
 */
private static volatile long _counter = 0;
    /**
     * This gate stays false until unsealIfNeed sets it. Until then, unseal(int) returns
     * ERROR_DISALLOWED without calling into native code.
     */
    private static boolean _allowUnseal = false;

    @Keep
    @RequiresApi(28)
    protected static void setAllowUnseal(boolean allow) {
        synchronized (UnsealHiddenApi.class) {
            _allowUnseal = allow;
        }
    }


    @Keep
    public static int unsealIfNeed(Context context,boolean enforceUnseal) {
        synchronized (UnsealHiddenApi.class){
            if(hasHiddenApi()) {
                // An earlier success is reused unless enforceUnseal forces a new attempt. What
                // gets stored is the result of the reflective test, not the native return code.
                if (!isSafeUnsealedHiddenApi() || enforceUnseal) {
                    setAllowUnseal(true);
                    _unsealed = unsealChangingPolicy(context);
                }
            }else{
                // Below API 28 this stores ERROR_UNSUPPORTED_API (-2) and returns it.
                _unsealed = ERROR_UNSUPPORTED_API;
            }
            return _unsealed;
        }
    }

    /**
     * unseal via native library (libfree-reflection.so)
     * using the application's target sdk version
     * @param context application context
     * @return native result or ERROR_DISALLOWED when unseal is not allowed
     */
    @Keep
    @RequiresApi(28)
    protected static int unseal(Context context) {
        synchronized (UnsealHiddenApi.class) {
            int apiVer = UtilsContext.getAppInfoTargetSdkVersion(context);
            return unseal(apiVer);
        }
    }

    @Keep
    @RequiresApi(28)
    protected static int unseal(int apiVer) {
        synchronized (UnsealHiddenApi.class) {
            _counter++;
            // With the gate closed, the result is -10. It is logged as a failure, because any
            // negative result sets the failure flag.
            int res = _allowUnseal ? unsealNative(apiVer) : ERROR_DISALLOWED;
            final boolean failed = res < 0;
            BaseLogger.get().logTagArg0(failed
                    ,"{}:unseal() post state [{}/{}]"
                    ,TAG_UHA,res,_unsealed
            );
            return res;
        }
    }

    @Keep
    @RequiresApi(28)
    private static native int unsealNative(int apiVer) throws UnsatisfiedLinkError;

    @Keep
    @RequiresApi(28)
    protected static int unsealChangingPolicy(Context context) {
        synchronized (UnsealHiddenApi.class){
            // The native result is only logged; the reflective test that follows decides the state
            // returned.
            unseal(context);
            int state = testUnsealed(context);
            final boolean failed = state<0;
            BaseLogger.get().logTagArg0(failed
                    ,"{}:unsealChangingPolicy() state [{}/{}]"
                    ,TAG_UHA,state,_unsealed
            );
            return state;
        }
    }

    private static final String TAG_UHA = "U.UHA";


    @Keep
    @RequiresApi(28)
    @Requires(to = "call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    protected static int testUnsealed(Context context) {
        synchronized (UnsealHiddenApi.class) {
            int res = ERROR_INVALID_CONTEXT;
            ApplicationInfo application = UtilsContext.getAppInfo(context);
            if (UtilsObjects.nonNull(application)) {
                res = testUnsealed(application);
            }
            return res;
        }
    }

    @Keep
    @RequiresApi(28)
    @Requires(to = "call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    protected static int testUnsealed(ApplicationInfo application) {
        synchronized (UnsealHiddenApi.class) {
            int res = ERROR_NONE;
            try {
                UnsealHiddenApi.setEnforcementPolicy(application, 0);
            } catch (Throwable tw) {
                res = ERROR_SET_APPLICATION_FAILED;
                BaseLogger.get().error("U.UHA","{}:testUnsealed() {} failed [{}/{}] - {}"
                        ,TAG_UHA,_counter,res,_unsealed,tw.getMessage());
            }
            return res;
        }
    }


    @SuppressWarnings("JavaReflectionMemberAccess")
    @Keep
    @RequiresApi(28)
    @Requires(to = "call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    public static void setEnforcementPolicy(ApplicationInfo application,int policy) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        //noinspection JavaReflectionMemberAccess
        Method m = ApplicationInfo.class.getDeclaredMethod(METHOD_setHiddenApiEnforcementPolicy,int.class);
        m.invoke(application,policy);
    }


    @Keep
    @RequiresApi(28)
    public static boolean isSafeUnsealedHiddenApi() {
        synchronized (UnsealHiddenApi.class) {
            return _unsealed >= 0;
        }
    }

    @Keep
    public static boolean hasHiddenApi() {
        // Android P is API 28, the level from which the helpers in this class apply.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.P;
    }

    @Keep
    public static long getUnsealCounter() {
        return _counter;
    }

    @SuppressLint("NewApi")
    @Keep
    private static boolean canSafeCallHiddenApi() {
        // Below API 28 this returns true with no check, because there is nothing to unseal. From
        // API 28 on it depends on the stored state.
        final boolean needUnseal = !hasHiddenApi();
        return needUnseal?needUnseal:isSafeUnsealedHiddenApi();
    }

    @Keep
    public static boolean canSafeCallHiddenApiNoThrow(){
        return canSafeCallHiddenApi(false);
    }

    @Keep
    public static boolean canSafeCallHiddenApi(boolean throwExOnFailure) {
        boolean ok = canSafeCallHiddenApi();
        if(!ok){
            if(throwExOnFailure) {
                String inv = StackTraceInfo.getLogTrace(12, true);
                // This runs only when the check fails and the caller asked to throw. The message
                // carries 12 frames of the call trace so the call site can be found.
                LoggableException.rethrowException(new InstantiationException("canSafeCallHiddenApi check failed - unseal api first - trace:" + inv));
            }
        }
        return ok;
    }


}
