/*
 * Settings-only contract: store and read an ISettings and register one InitializationListener,
 * with no Handler involved.
 */
package pl.torvavik.base.android.base.binders;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.settings.ISettings;

public interface ISettingsBinder{
	void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener);
	boolean isComponentStateListenerAttached();
	void setSettings(ISettings settings);
	ISettings getSettings();
}
