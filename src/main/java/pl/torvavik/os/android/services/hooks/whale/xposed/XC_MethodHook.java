package pl.torvavik.os.android.services.hooks.whale.xposed;

import android.support.annotation.Keep;

import java.lang.reflect.Member;

/**
 * Callback run around a hooked method or constructor: beforeHookedMethod may set a result (or
 * throwable) to skip the original, afterHookedMethod sees and may replace the outcome.
 */
@Keep
public class XC_MethodHook {

    @Keep
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    @Keep
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * The hooked call's this object as the class, or null (static call or other class).
     */
    @Keep
    protected static <T> T getParamThisObjAs(MethodHookParam param, Class<T> asClass) {
        Object thisObject = param != null ? param.thisObject : null;
        return thisObject != null && asClass != null && asClass.isInstance(thisObject) ? asClass.cast(thisObject) : null;
    }

    /**
     * The hooked call's argument at index as the class, or null.
     */
    @Keep
    protected static <T> T getParamArgAs(MethodHookParam param, int index, Class<T> asClass) {
        Object[] args = param != null ? param.args : null;
        Object arg = args != null && index >= 0 && index < args.length ? args[index] : null;
        return arg != null && asClass != null && asClass.isInstance(arg) ? asClass.cast(arg) : null;
    }

    /**
     * One hooked call: the member, this object, arguments and the outcome so far.
     */
    @Keep
    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        private Throwable throwable;
        boolean returnEarly;

        public Object getResult() {
            return result;
        }

        /**
         * Set before the call, it skips the original method.
         */
        public void setResult(Object result) {
            this.result = result;
            this.throwable = null;
            this.returnEarly = true;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public boolean hasThrowable() {
            return throwable != null;
        }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
            this.result = null;
            this.returnEarly = true;
        }

        public Object getResultOrThrowable() throws Throwable {
            if (throwable != null) {
                throw throwable;
            }
            return result;
        }
    }

    /**
     * Removes this callback from the member it hooks.
     */
    @Keep
    public class Unhook {
        private final Member _hookedMethod;

        Unhook(Member hookedMethod) {
            _hookedMethod = hookedMethod;
        }

        public Member getHookedMethod() {
            return _hookedMethod;
        }

        public XC_MethodHook getCallback() {
            return XC_MethodHook.this;
        }

        public void unhook() {
            XposedBridge.unhookMethod(_hookedMethod, XC_MethodHook.this);
        }
    }
}
