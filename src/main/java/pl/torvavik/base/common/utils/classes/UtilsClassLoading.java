package pl.torvavik.base.common.utils.classes;

import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import pl.torvavik.base.common.arrays.ArraysManipulation;

/**
 * Class loaders of objects and classes, class resolution and proxies.
 */
@Keep
public class UtilsClassLoading {

    /**
     * Loader class name and identity, and its parent chain, e.g. "PathClassLoader@1a2b>BootClassLoader@3c4d".
     */
    @Keep
    public static String toString(ClassLoader classLoader) {
        if (classLoader == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (ClassLoader cl = classLoader; cl != null; cl = cl.getParent()) {
            if (cl != classLoader) {
                sb.append('>');
            }
            sb.append(cl.getClass().getSimpleName()).append('@').append(Integer.toHexString(System.identityHashCode(cl)));
        }
        return sb.toString();
    }

    @Keep
    public static ClassLoader getClassLoaderOrNull(Class<?> clazz) {
        return clazz != null ? clazz.getClassLoader() : null;
    }

    @Keep
    public static ClassLoader getClassLoaderOfObjectOrNull(Object object) {
        return object != null ? object.getClass().getClassLoader() : null;
    }

    /**
     * Each name loaded with the thread's context loader (or this class's loader); a name that
     * can't be loaded leaves null at its place. A null array gives null.
     */
    @Keep
    public static Class<?>[] resolveClasses(String[] classNames) {
        if (classNames == null) {
            return null;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = UtilsClassLoading.class.getClassLoader();
        }
        Class<?>[] classes = new Class<?>[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            try {
                classes[i] = Class.forName(classNames[i], false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                classes[i] = null;
            }
        }
        return classes;
    }

    /**
     * A proxy of the interfaces, with resultType added to them when missing, as resultType.
     */
    @Keep
    public static <T> T newProxyInstanceFor(ClassLoader classLoader, Class<?>[] interfaces,
                                            InvocationHandler handler, Class<T> resultType) {
        Class<?>[] all = ArraysManipulation.concatEnsureInput(interfaces, resultType);
        return resultType.cast(Proxy.newProxyInstance(classLoader, all, handler));
    }
}
