package pl.torvavik.os.users.session;

import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.projects.android.common.dao.user.WebPartsDelegate;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;

/**
 *
 * Interface for session of a given IWebParts.
 *
 * @param <C> type used to request the service provider of session.
 */
public interface WebAccountSession<C> {

    /**
     * Get login form from index.
     * @return script used to login.
     */
    String getLoginFormScript();

    /**
     * Gets login form submit script.
     * @return script.
     */
    String getLoginFormSubmitScript();




    /**
     * Sets resolved IWebParts. Session will cache them to maintain.
     * @param wp {@link WebPartsDelegate } result of a service call.
     * @return true on success, false on failure - in effect session is not changed.
     */
    boolean setIWebParts(WebPartsDelegate wp);

    /**
     * Checks if contains login form.
     * @return true if session matches login form, false else.
     */
    boolean hasLoginForm(IDocument document);

    /**
     * Try to set user data to call service with.
     * @param user document to read login form fields from.
     * @return true if trusted form login, false else.
     */
    boolean trySetLoginFields(IDocument user);

    /**
     * Checks if has got {@link WebPartsDelegate } to maintain.
     * @return true, if is set, false else.
     */
    boolean hasWebPartsDelegate();

    /**
     * Try to set user data to call service with.
     * @param _user user.
     * @param _password password.
     * @param _pin pin.
     * @return true if trusted form login, false else.
     */
    boolean setLoginFields(String _user, String _password, String _pin);

    /**
     * Authorization is a flag the caller sets through authorize. It is a separate check from
     * isCookiesSet and hasPHPSESSID.
     */
    boolean isAuthorized();

    /**
     * Passing false withdraws authorization. Nothing in this interface ties it to purgeCookies.
     */
    void authorize(boolean authorized);

    /**
     * Checks if already have cookies.
     * @return true if cookies are set, false else.
     */
    boolean isCookiesSet();

    /**
     * Set user cookies if any incoming.
     * @param _cookies cookies to set.
     */
    void setUserCookies(final IUserCookies _cookies);

    /**
     * Purges user cookies.
     */
    void purgeCookies();

    /**
     * Get PHPSESSID.
     * @return PHPSESSID.
     */
    String getPHPSESSID();

    /**
     * Checks if has PHPSESSID.
     * @return true if has, false else.
     */
    boolean hasPHPSESSID();

    /**
     * Get web id to use.
     * @return web id.
     */
    int getWebId();

    /**
     * Use isCookiesSet to tell whether any cookies were set before reading them.
     */
    IUserCookies getUserCookies();

    /**
     * Checks if has already holding data and if it match to send.
     * @return true if success, false on no data loaded or  user/password donert match
     */
    boolean hasProperFormFields(IDocument doc);

    /**
     * Holds extra form fields beyond user, password and pin. The result reports whether the key
     * was added.
     */
    boolean addToAdditionalFields(String key, String value);

    /**
     * Checks for a key added through addToAdditionalFields.
     */
    boolean hasInAdditionalFields(String key);

    String getUrlForMode(int mode);

    /**
     * webMode is the same mode value used by getUrlForMode and the cookie getters.
     */
    String getQueryForMode(int webMode, IBaseData baseData, boolean forWap);

    /**
     * The overload without forWap omits that choice. The String-key overload takes no web mode.
     */
    String getCookieStringForLang(int webMode, String lang, boolean forWap);

    String getCookieStringForLang(int webMode, String lang);

    String getCookieStringForLang(String key);

    String getCookieStringNoLang(int webMode);

    String getCookieStringNoLang();

    /**
     * Paired with setLoginMode, which stores the value returned here.
     */
    int getLoginMode();

    String getWebIdAsString();

    void setLoginMode(int loginMode);

    String getWebLogin();
}
