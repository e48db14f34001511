/*
 * An abstract dialog listener that keeps the settings handed to it as a DialogAdjuster, so
 * subclasses can read them in adjust; the field stays null until setSettings is called.
 */
package pl.torvavik.projects.android.common.listeners;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissErrorListener;

public abstract class ErrorAdjustListener extends DismissErrorListener implements DialogAdjuster {

	@Nullable
	private ISettings settings;

	@Nullable
	public ISettings getSettings() {
		return settings;
	}

	@Override
	public void setSettings(@Nullable ISettings settings) {
		this.settings = settings;
	}
}
