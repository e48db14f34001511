package pl.torvavik.os.settings;

/**
 * The component codes of {@link SettingsCodes} under the name settings code reads them by
 * (SettingsComponents.ResponseCodes).
 */
public interface SettingsComponents extends SettingsCodes {
}
