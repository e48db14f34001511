package pl.torvavik.projects.android.common.settings;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Constructor;
import java.security.KeyManagementException;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import pl.torvavik.base.android.providers.conscrypt.SysButtonListener;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.boot.IAndroidBootThread;
import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.SettingsComponents;

/**
 * Base static wrapper over a ISettings interface implementation.
 */
public final class Settings {
	@Keep
	public interface ISettingsKeys {
		/**
		 * value for unknown destination
		 */
		String UNKNOWN = "unknown";

		/**
		 * SSL context key name
		 */
		String SSL_CONTEXT = "SSLContext";
	}

	/**
	 * settings instances
	 */
	private static volatile Map<String, ISettings> _sInstances;


	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	protected static boolean isStrictDebugEnabled() {
		return DLogger.get().isStrictDebugEnabled();
	}

	/**
	 * request deinitialization by removing the instance stored under the key
	 *
	 * @param key    the key of instance
	 * @param sender the sender class
	 */
	public synchronized static void requestDeinitializedState(@NonNull String key, @NonNull Object sender) {
		// sender is not used. Removal is by key only and does nothing if the key or the map is
		// absent.
		remove(key);
	}

	/**
	 * get if a specified component is enabled
	 * @param settings the default instance
	 * @param component the component code
	 * @param defState the default enabled code
	 * @return the if enabled for that component
	 */
	@Keep
	public static boolean isComponentEnabled(ISettings settings, @SettingsComponents.ResponseCodes int component, boolean defState) {
		return (UtilsObjects.nonNull(settings)) ? settings.isComponentEnabled(component) : defState;
	}

	/**
	 * Check if an implementation instance is initialized.
	 *
	 * @return true if initialized otherwise false
	 */
	public static boolean getState(@NonNull String instanceName) {
		ISettings i = peekInstance(instanceName);
		// A stored instance that is not initialized counts the same as a missing key.
		return i != null && i.isInitialized();
	}

	private static synchronized ISettings peekInstance(@NonNull String instanceName) {
		// Each class loader gets its own copy of the static map, so the loader is logged with the
		// caller stack.
		if (isStrictDebugEnabled() ) {
			String sstack = StackTraceInfo.getLogTrace(10);
			getLogger().error(sstack);
			ClassLoader cl = Settings.class.getClassLoader();
			getLogger().error("PEEK SE CL THIS {}", cl.toString());
		}
		// The map is created lazily by add, so null means nothing was registered yet.
		return (_sInstances != null ? _sInstances.get(instanceName) : null);
	}

	/**
	 * Removes an instance of class
	 */
	private static synchronized boolean remove(@NonNull String instanceName) {
		return _sInstances != null && _sInstances.remove(instanceName) != null;
	}

	/**
	 * Puts the instance for a key into the settings map
	 *
	 * @param key             the instance->class key
	 * @param settingsInstace the instance to set into settings map
	 */
	private static synchronized boolean add(@NonNull String key, @Nullable ISettings settingsInstace) {
		if (isStrictDebugEnabled() ) {
			String sstack = StackTraceInfo.getLogTrace(10);
			getLogger().error(sstack);
			ClassLoader cl = Settings.class.getClassLoader();
			getLogger().error("ADD SE CL THIS {}", cl.toString());
		}
		// add, remove and peekInstance are static synchronized and share the class lock, so lazy
		// creation cannot race.
		if (_sInstances == null) {
			_sInstances = new HashMap<>();
		}
		// Overwrites any earlier instance under the key. A null instance may be stored, and
		// getState then reports false.
		_sInstances.put(key, settingsInstace);
		return true;
	}

	/**
	 * Sets the implementation instance.
	 *
	 * @param <S>            the type parameter
	 * @param <B>            the type parameter
	 * @param settingsThread instance of a settings implemented extended from Object AND implementing the interface
	 * @return the boolean
	 */
	public synchronized static <S extends ISettings, B extends IBootThread>
	boolean initialize(@NonNull final B settingsThread) {
		return initialize(null, settingsThread);
	}

	/**
	 * Sets the implementation instance.
	 *
	 * @param <S>            the type parameter
	 * @param <B>            the type parameter
	 * @param impl           class of the settings implementation
	 * @param settingsThread instance of settings thread implemented extended from Object AND implementing the interface
	 * @return the boolean
	 */
	public synchronized static <S extends ISettings, B extends IBootThread>
	boolean initialize(@Nullable final Class<S> impl, @NonNull final B settingsThread) {
		return initialize(impl, null, settingsThread);
	}

	/**
	 * Sets the implementation instance.
	 *
	 * @param <S>            the type parameter
	 * @param <B>            the type parameter
	 * @param impl           class of the settings implementation
	 * @param outer          outer instance
	 * @param settingsThread instance of settings thread implemented extended from Object AND implementing the interface
	 * @return the boolean
	 */
	public synchronized static <S extends ISettings, B extends IBootThread>
	boolean initialize(@Nullable final Class<S> impl, @Nullable final Object outer, @NonNull final B settingsThread) {
		if (isStrictDebugEnabled() ) {
			String sstack = StackTraceInfo.getLogTrace(10);
			getLogger().error(sstack);
			ClassLoader cl = Settings.class.getClassLoader();
			getLogger().error("INIT SE CL THIS {}", cl.toString());
			if (impl != null) {
				cl = impl.getClassLoader();
				getLogger().error("INIT SE CL FOR {}", cl.toString());
			}
		}
		// Without an explicit class, SettingsImpl is built.
		Class<? extends ISettings> cls = ((impl != null) ? impl : SettingsImpl.class);
		Context context = null;
		if (settingsThread != null && IAndroidBootThread.class.isAssignableFrom(settingsThread.getClass())) {
			context = ((IAndroidBootThread) settingsThread).getAppContext();
		}
		// Instances are keyed by the thread's settings name. "S-D" is the key the getDefault
		// methods read.
		final String nameKey = settingsThread != null ? settingsThread.getSettingsName() : "S-D";
		// Arguments are the outer instance first when given, then the boot thread for an explicit
		// class or the app Context for SettingsImpl. For example, impl and outer null give
		// {context}. context is null when the thread is not an IAndroidBootThread.
		Object[] params =
				(outer != null ?
						new Object[]{outer, (impl != null ? settingsThread : context)} :
						new Object[]{(impl != null ? settingsThread : context)});
		// When no constructor is found, null is stored under the key and the call returns false.
		Constructor<? extends ISettings> constructor =
				UtilsReflections.getConstructorAt(cls, params, 0);
		try {
			ISettings instance = (constructor != null ? constructor.newInstance(params) : null);
			// Only CommonSettings subclasses get the extra initialization with context, thread and
			// the thread's SSL context. Its result does not change the return value.
			if (instance != null && cls != null &&
					CommonSettings.class.isAssignableFrom(cls)) {
				SSLContext ctx = settingsThread != null ? settingsThread.getSSLContext() : null;
				if (((CommonSettings) instance).initializeForOldSettings(context, settingsThread, ctx)) {

				}
			}
			add(nameKey, instance);
		} catch (Exception e) {
			// Any constructor failure is logged and reported as false. add is skipped, so an
			// earlier entry under the key stays.
			getLogger().error(String.valueOf(e.getMessage()), e);
			return false;
		}
		// Reports the stored instance's isInitialized, not just whether construction succeeded.
		return getState(nameKey);
	}


	/**
	 * Gets an initialized implementation instance.
	 *
	 * @param key name key of instance
	 * @return the instance if initialized
	 * @throws IllegalStateException if the settings are not initialized
	 */
	public synchronized static ISettings getInstance(@NonNull String key)
			throws IllegalStateException {
		ISettings i = peekInstance(key);
		if (isStrictDebugEnabled() ) {
			getLogger().trace("Getting {} Settings instance...", key);
		}

		if (i != null && i.isInitialized()) {
			return i;
		}
		// Thrown both for a missing key and for an instance not yet initialized.
		throw new IllegalStateException(StackTraceInfo.getCurrentClassName() + " is not initialized, call initialize(..) method first.");
	}

	public synchronized static ISettings getDefault() throws IllegalStateException {
		return getInstance("S-D");
	}

	/**
	 * The state check makes the throw impossible. Both calls hold the class lock, so no removal
	 * can slip in between.
	 */
	public synchronized static ISettings getDefaultNoThrow() {
		return getDefaultState() ? getInstance("S-D") : null;
	}

	public synchronized static boolean getDefaultState() {
		return getState("S-D");
	}

	/**
	 * Not synchronized. Every call replaces the process-wide default socket factory of
	 * HttpsURLConnection.
	 */
	public static SSLContext initializeConscrypt() {
		if (isStrictDebugEnabled() ) {
			getLogger().trace("Initializing CONSCRYPT...");
		}

		// setup the provider to be used.
		Provider provider = SysButtonListener.getConscryptProvider();
		SSLContext sslContext = SysButtonListener.newContext(provider);

		// Null arguments select the default key managers, trust managers and randomness. On
		// failure the uninitialized context is still returned and the default factory is left
		// unchanged.
		try {
			// setup the ssl context
			sslContext.init(null, null, null);
			// get factory
			SSLSocketFactory factory = sslContext.getSocketFactory();
			// set default
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
		} catch (KeyManagementException e) {
			getLogger().error(e.getMessage());
			e.printStackTrace();
		}
		return sslContext;
	}
}
