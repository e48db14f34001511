package pl.torvavik.os.settings;

/**
 * A component that hands out the settings it was given.
 */
public interface SettingsProvider {
    ISettings getSettings();
}
