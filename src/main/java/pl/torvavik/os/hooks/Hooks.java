package pl.torvavik.os.hooks;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;

public class Hooks {
    protected static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * try to execute hook for method with args
     *
     * @param method name
     * @param caller caller
     * @param args   args
     */
    public static synchronized void exec(String method, Object caller, Object... args) {
        // Hooks run one at a time across all callers because the method is synchronized. A new
        // hook is created for every call and cleaned after it runs.
        IHook hook = createFor(caller, method);
        if (hook != null) {
            hook.setCaller(caller);
            hook.setCallingMethod(method);
            hook.execute(args);
            hook.clean();
        }
    }

    /**
     * create hook for caller and method
     *
     * @param caller caller
     * @param method method-name
     * @return new hook or null
     */
    public static IHook createFor(Object caller, String method) {
        IHook hook = null;
        try {
            // Example: method "onCreate" with a caller of class Foo loads
            // "pl.torvavik.os.hooks.all.oncreate.FooHook". A missing class or a null caller throws
            // here, and the catch below turns that into null.
            Class tmpClazz = Class.forName("pl.torvavik.os.hooks.all."
                    + method.toLowerCase() + "."
                    + caller.getClass().getSimpleName() + "Hook"
            );
            // a found class that is not a hook fails here and is logged as a failed creation
            hook = (IHook) (IHook.class.isAssignableFrom(tmpClazz) ? tmpClazz : null).newInstance();
        } catch (Exception tmr) {
            // A missing hook is logged as a warning, not thrown, so exec simply does nothing.
            getRootLogger().warn("Hook {} creation failed: {}", method.toLowerCase(), tmr.getMessage());
            hook = null;
        }
        return hook;
    }


}
