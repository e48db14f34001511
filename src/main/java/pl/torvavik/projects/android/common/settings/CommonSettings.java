package pl.torvavik.projects.android.common.settings;

import android.content.Context;

import javax.net.ssl.SSLContext;

import pl.torvavik.os.boot.IBootThread;

/**
 * Settings that need the second, old-style initialization step once constructed:
 * {@link Settings#initialize(Class, Object, IBootThread)} calls it with the app context, the boot
 * thread and the boot thread's SSL context.
 */
public interface CommonSettings {

	/**
	 * Initializes the instance after construction.
	 *
	 * @param context    the app context, may be null
	 * @param bootThread the boot thread, may be null
	 * @param sslContext the SSL context, may be null
	 * @return true when the instance is initialized
	 */
	boolean initializeForOldSettings(Context context, IBootThread bootThread, SSLContext sslContext);
}
