/*
 * Themed settings whose initial theme is a TorPaletteTheme built from getContext().
 */
package pl.torvavik.projects.android.common.settings;

import android.support.annotation.Keep;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes.TorPaletteTheme;

@Keep
public class BonolotoSettings extends TorThemedSettings {
	public BonolotoSettings(IBootThread thread) {
		super(thread);
	}


	/**
	 * Runs inside the TorThemedSettings constructor, so only inherited state is available here.
	 */
	@Override
	protected ITheme getInitialTheme() {
		return new TorPaletteTheme(getContext());
	}
}
