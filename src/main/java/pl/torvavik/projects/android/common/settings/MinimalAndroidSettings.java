package pl.torvavik.projects.android.common.settings;

import android.content.Context;

import pl.torvavik.os.android.boot.IAndroidBootThread;
import pl.torvavik.os.boot.IBootThread;

/**
 * Settings built from a boot thread: the instance name is the thread's settings name ("S-D" when
 * it has none) and the context is the thread's app context, so the thread must be an
 * {@link IAndroidBootThread}.
 */
public class MinimalAndroidSettings extends SettingsImpl {

	public MinimalAndroidSettings(IBootThread thread) {
		super(getSettingsName(thread), getAppContext(thread));
	}

	/**
	 * The thread's settings name, or "S-D" (the default instance) without a thread or a name.
	 */
	static String getSettingsName(IBootThread thread) {
		String name = thread != null ? thread.getSettingsName() : null;
		return name != null ? name : "S-D";
	}

	/**
	 * The app context of an android boot thread, otherwise null (SettingsImpl then throws).
	 */
	static Context getAppContext(IBootThread thread) {
		return thread instanceof IAndroidBootThread ? ((IAndroidBootThread) thread).getAppContext() : null;
	}
}
