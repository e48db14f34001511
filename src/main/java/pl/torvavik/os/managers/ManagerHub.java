/*
 * Bundles component attachment, session-state listening, session-manager injection and settings
 * access into one manager type, adding no members.
 */
package pl.torvavik.os.managers;

import pl.torvavik.os.managers.sessions.SessionManagerAware;
import pl.torvavik.os.managers.sessions.SessionStateListener;
import pl.torvavik.os.settings.SettingsProvider;

public interface ManagerHub extends ComponentAttachable, SessionStateListener, SessionManagerAware, SettingsProvider {
}
