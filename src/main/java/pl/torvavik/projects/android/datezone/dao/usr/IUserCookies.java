package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.network.cookies.CookieContainer;

/**
 * Cookies of a user logged in on the web: the session cookie PHPSESSID and the "data" cookie with
 * the JSON {login, id, hashcode}.
 */
public interface IUserCookies extends CookieContainer {

    /**
     * Login from the data cookie, or from a plain "login" cookie.
     */
    @NonNull
    String getLogin();

    /**
     * Web id from the data cookie, -99 when it has none.
     *
     * @throws NumberFormatException when the id is not a number
     */
    @NonNull
    Integer getWebId() throws NumberFormatException;

    @NonNull
    String getWebIdAsString();

    @NonNull
    String getPHPSESSID();
}
