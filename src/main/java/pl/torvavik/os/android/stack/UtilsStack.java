package pl.torvavik.os.android.stack;

import android.support.annotation.Keep;

/**
 * Class loaders found through the current thread's stack.
 */
@Keep
public class UtilsStack {

    /**
     * The class loader of the class that called the method asking for it, i.e. two frames above
     * this call. With orClosest, when that class cannot be resolved, the thread's context class
     * loader, else this class's loader; without it, null.
     */
    @Keep
    public static ClassLoader getCallingClassLoaderOrNull(boolean orClosest) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // frames before this method belong to getStackTrace; after it come the asking method, then its caller
        int self = 0;
        while (self < stack.length && !stack[self].getClassName().equals(UtilsStack.class.getName())) {
            self++;
        }
        ClassLoader loader = null;
        for (int i = self + 2; i < stack.length && loader == null; i++) {
            String className = stack[i].getClassName();
            if (!className.equals(UtilsStack.class.getName())) {
                loader = getClassLoaderOrNull(className);
                break;
            }
        }
        if (loader == null && orClosest) {
            loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = UtilsStack.class.getClassLoader();
            }
        }
        return loader;
    }

    private static ClassLoader getClassLoaderOrNull(String className) {
        ClassLoader[] candidates = {Thread.currentThread().getContextClassLoader(), UtilsStack.class.getClassLoader()};
        for (ClassLoader candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            try {
                return Class.forName(className, false, candidate).getClassLoader();
            } catch (ClassNotFoundException | LinkageError ignored) {
                // try the next one
            }
        }
        return null;
    }
}
