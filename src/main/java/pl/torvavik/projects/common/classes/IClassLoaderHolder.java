package pl.torvavik.projects.common.classes;

import android.support.annotation.Keep;

/**
 * Holds the class loader the project classes are resolved through.
 */
@Keep
public interface IClassLoaderHolder {

    /**
     * @return the held class loader, or null when none is set
     * @throws SecurityException the security exception
     */
    @Keep
    ClassLoader getClassLoader() throws SecurityException;

    /**
     * @param forClass the loader class wanted
     * @return the held class loader when it is a forClass, otherwise null
     * @throws SecurityException the security exception
     */
    @Keep
    <T extends ClassLoader> T getClassLoader(Class<T> forClass) throws SecurityException;

    /**
     * @param cl the new class loader, may be null
     */
    @Keep
    void setClassLoader(ClassLoader cl);
}
