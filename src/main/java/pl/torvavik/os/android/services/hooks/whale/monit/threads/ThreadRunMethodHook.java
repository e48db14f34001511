/*
 * Hook callback that only logs: just before run() starts and just after it returns, it writes the
 * thread's id and the thread to the debug log.
 */
package pl.torvavik.os.android.services.hooks.whale.monit.threads;

import android.support.annotation.Keep;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.os.android.services.hooks.whale.xposed.XC_MethodHook;

@Keep
public class ThreadRunMethodHook extends XC_MethodHook {

    private final static String TAG = ThreadRunMethodHook.class.getSimpleName();

    @Override
    @Keep
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        super.beforeHookedMethod(param);
        Thread thread = getParamThisObjAs(param, Thread.class);
        // The this object is null-checked, so a missing one logs an id of -1 instead of throwing.
        long tid = null!=thread? thread.getId():-1;
        BaseLogger.get().debug(TAG, ":beforeHookedMethod() thread[{}] {} run()/start..", tid, thread);
    }

    @Override
    @Keep
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);
        Thread thread = getParamThisObjAs(param, Thread.class);
        long tid = null!=thread? thread.getId():-1;
        BaseLogger.get().debug(TAG, ":afterHookedMethod() thread[{}] {} run()/exit..", tid, thread);
    }

}
