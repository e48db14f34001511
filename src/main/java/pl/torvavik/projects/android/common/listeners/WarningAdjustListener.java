/*
 * Gives a WarningListener a nullable ISettings slot. The DialogAdjuster setter fills it and
 * subclasses read it through getSettings. It stays null until setSettings is called.
 */
package pl.torvavik.projects.android.common.listeners;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.WarningListener;

public abstract class WarningAdjustListener extends WarningListener implements DialogAdjuster {
    private @Nullable
    ISettings _settings;

    @Nullable
    public ISettings getSettings() {
        return _settings;
    }
    @Override
    public void setSettings(@Nullable ISettings settings) {
        _settings = settings;
    }
}
