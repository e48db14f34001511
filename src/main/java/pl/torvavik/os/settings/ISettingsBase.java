package pl.torvavik.os.settings;

import android.support.annotation.Keep;

import java.util.NoSuchElementException;

import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.os.settings.device.IDevice;

@Keep
public interface ISettingsBase {
    @Keep
    String getName();
    /**
     * Get value for safe access as Object
     * @param name key
     * @param clazz class of type to cast to
     * @param <V> type of typed object value
     * @return typed value for name of field
     * @throws NoSuchElementException if access fails
     * @throws SecurityException if or access does'nt match
     */
    @SuppressWarnings("unchecked")
    @Keep
    <V> V get(String name, Class<V> clazz) throws
            NoSuchElementException, SecurityException;
    /**
     * Counterpart of get. Every exception declared here and on get is unchecked, so callers are
     * not forced to catch them.
     */
    @SuppressWarnings("unchecked")
    @Keep
    <V> boolean set(String name, V object) throws
            UnsupportedOperationException, SecurityException;

    /**
     * BaseSettings creates the device on the first call. hasDevice reports whether one exists
     * without creating it.
     */
    @Keep
    IDevice getDeviceSafe();

    @Keep
    boolean hasDevice();

    /**
     * BaseSettings creates the application part on the first call. hasApplication reports whether
     * one exists without creating it.
     */
    @Keep
    IApp getApplicationSafe();

    @Keep
    boolean hasApplication();
}
