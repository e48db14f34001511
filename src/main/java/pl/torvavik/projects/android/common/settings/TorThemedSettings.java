/*
 * Base for Android settings whose theme the subclass picks: construction marks them initialized,
 * then installs getInitialTheme()'s result as the default theme.
 */
package pl.torvavik.projects.android.common.settings;

import android.util.Log;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.settings.ITheme;

public abstract class TorThemedSettings extends TorAndroidSettings {
	public TorThemedSettings(IBootThread thread) {
		super(thread);
		Log.d("", "Settings: BT");
		this.setInitialized(true);
		overrideDefaultTheme(getInitialTheme());
	}

	/**
	 * Called from the constructor before subclass fields are assigned, so implementations may use
	 * only inherited state.
	 */
	protected abstract ITheme getInitialTheme();
}
