package pl.torvavik.projects.android.common.listeners;

import android.content.DialogInterface;

import pl.torvavik.os.settings.ISettings;

/**
 * A dialog click listener that also adjusts the dialog it is set on: WindowType hands it the
 * settings, then the built dialog.
 */
public interface DialogAdjuster {

	/**
	 * @param settings the settings the dialog was built with, may be null
	 */
	void setSettings(ISettings settings);

	/**
	 * @return the settings set through {@link #setSettings(ISettings)}, may be null
	 */
	ISettings getSettings();

	/**
	 * @param dialog the built dialog to adjust
	 */
	void adjust(DialogInterface dialog);
}
