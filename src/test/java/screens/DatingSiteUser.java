package screens;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

import static org.junit.Assert.assertTrue;

/** The datezone's session manager as its BootThread makes it (no proxy: the dating-site user set). */
final class DatingSiteUser {

    private DatingSiteUser() {
    }

    static SessionManager sessionManager() {
        assertTrue(SM.initialize("SM-D", SessionManager.class, Settings.getDefault(), new PasswordStorage()));
        return (SessionManager) SM.getDefault();
    }
}
