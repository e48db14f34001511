/*
 * Android settings that mark themselves initialized in the constructor and install a
 * GoldBackgroundTheme as the default theme.
 */
package pl.torvavik.projects.android.common.settings;

import android.graphics.drawable.Drawable;
import android.util.Log;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes.GoldBackgroundTheme;

/**
 * Settings override
 */
public class CoinsFunSettings extends TorAndroidSettings {

	public CoinsFunSettings(IBootThread thread) {
		super(thread);
		Log.d("", "Settings: BT");
		this.setInitialized(true);
		overrideDefaultTheme(new GoldBackgroundTheme(getContext()));
	}

	/**
	 * Ignores asLoading: both states get getDrawableMutableCopy() of the current theme's extended
	 * background drawable.
	 */
	@Override
	public Drawable getBackgroundDrawable(boolean asLoading) {
		return getTheme().getBackgroundExDrawable().getDrawableMutableCopy();
	}
}
