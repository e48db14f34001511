/*
 * Themed settings whose initial theme is a PaletteTheme built from getContext(), applied while
 * TorThemedSettings is being constructed.
 */
package pl.torvavik.projects.android.common.settings;

import android.support.annotation.Keep;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes.PaletteTheme;

@Keep
public class SmsFreeSettings extends TorThemedSettings {
	public SmsFreeSettings(IBootThread thread) {
		super(thread);
	}

	@Override
	protected ITheme getInitialTheme() {
		return new PaletteTheme(getContext());
	}


}
