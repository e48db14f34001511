/*
 * Android settings that mark themselves initialized in the constructor, then replace the default
 * theme with a LightBlueTheme2 built from getContext().
 */
package pl.torvavik.projects.android.common.settings;

import android.util.Log;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes.LightBlueTheme2;

public class WinterotatorSettings extends TorAndroidSettings {
	public WinterotatorSettings(IBootThread thread) {
		super(thread);
		Log.d("", "Settings: BT");
		this.setInitialized(true);
		overrideDefaultTheme(new LightBlueTheme2(getContext()));
	}
}
