/*
 * Settings built from a boot thread that keep MinimalAndroidSettings' behaviour and mark
 * themselves initialized as soon as construction runs.
 */
package pl.torvavik.projects.android.common.settings;

import android.util.Log;

import pl.torvavik.os.boot.IBootThread;

public class BareAndroidSettings extends MinimalAndroidSettings {
	public BareAndroidSettings(IBootThread thread) {
		super(thread);
		Log.d("", "Settings: BT");
		this.setInitialized(true);
	}
}
