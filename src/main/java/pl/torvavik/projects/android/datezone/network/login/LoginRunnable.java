/*
 * Adds the app-specific steps to the LoginRunnableBase login task. It installs a
 * DatezoneUserWebPartsDelegate on the user's web session when needed. It also maps a numeric login
 * mode to a login, a session check, a password reminder or a fixed failure message.
 * tryLoginForMode takes the reused HTTP client, settings and user from the base class, so every
 * mode works on the same client and user.
 */
package pl.torvavik.projects.android.datezone.network.login;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.message.Message2;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.common.network.login.LoginRunnableBase;
import pl.torvavik.projects.android.datezone.dao.usr.DatezoneUserWebPartsDelegate;
import pl.torvavik.projects.android.datezone.gui.login.LoginHost;

public class LoginRunnable extends LoginRunnableBase {


    public LoginRunnable(LoginHost<ISUser> callback, ISUser userToAuth, ISettings settings) throws InstantiationException {
        super(callback, userToAuth, settings);
    }

    /**
     * Returns true without installing anything when the user or its web part is null, or when a
     * delegate already exists and reuse is false. In the other cases, meaning no delegate exists
     * or reuse is true, it installs a new delegate and returns the result of setIWebParts.
     */
    @Override
    public boolean initializeWebPartsDelegate(ISUser user, boolean reuse) {
        WebAccountSession web = user != null ? user.getUserWebPart() : null;
        return web == null
                || (web.hasWebPartsDelegate() && !reuse)
                || web.setIWebParts(new DatezoneUserWebPartsDelegate());
    }


    @Override
    protected Message2 tryLoginForMode(int loginMode) throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
        HttpClient httpClient = getReusedClient();
        ISettings settings = getSettings();
        ISUser user = getUserToAuth();
        Message2 result = null;
        switch (loginMode) {
            // Logs out any existing session first, then runs the pre-login hook before the actual
            // login request.
            case 1: // try log in
                tryLogOut(httpClient,settings,user,6);
                onPreLogin(httpClient,user,settings,loginMode);
                result = login(httpClient, settings, user, loginMode);
                // falls through to the post-login handling
            case 7:
                if(result != null && result.equals(MessageManager.SYSTEM.LOGIN_OK)){
                    result = onPostLogin(result,httpClient,user,settings);
                }
                break;
            case 2:
                result = checkLogin(httpClient, settings, user, loginMode);
                break;
            case 3:
                result = remindPassword(httpClient, settings, user, loginMode);
                break;
            // Returns a fixed negative message without any network call.
            case 4:
                result = MessageManager.SYSTEM.createNewNegativeMessage("Nieprawidłowy login, adres e-mail lub hasło");
                break;
            // An unknown mode, for example 5, throws InstantiationException instead of returning a
            // message.
            default:
                throw new InstantiationException("Wybrany tryb autoryzacji nie pasuje do żadnego zdefiniowanego!");
        }


        return result;
    }




}
