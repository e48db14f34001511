/*
 * Android settings that mark themselves initialized in the constructor, then replace the default
 * theme with a PurplePaletteTheme built from getContext().
 */
package pl.torvavik.projects.android.common.settings;

import android.util.Log;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes.PurplePaletteTheme;

public class ColorotatorSettings extends TorAndroidSettings {
	public ColorotatorSettings(IBootThread thread) {
		super(thread);
		Log.d("", "Settings: BT");
		this.setInitialized(true);
		overrideDefaultTheme(new PurplePaletteTheme(getContext()));
	}
}
