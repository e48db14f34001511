/*
 * Reads a user's login, web id, session id and hash code from a cookie list held by CookieStore.
 * Most of these values are fields of a JSON object stored in the cookie named "data".
 * getSubCookieValue fetches that cookie, and lookupSubCookie HTML-decodes it, parses it and reads
 * one field. A missing cookie, a missing field or unparsable JSON yields null. getCookies rejects
 * a null list or one with fewer than two cookies.
 */
package pl.torvavik.projects.android.datezone.network.login;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.http.SessionKeys;
import pl.torvavik.base.common.network.cookies.CookieStore;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.strings.DecodeHtml;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;

public class UserCookies extends CookieStore implements IUserCookies {

    public static final String DATA_KEY = "data";

    private static final int MIN_USER_COOKIE_SIZE = 2;

    /**
     * These are package-private instance fields, not static constants, naming the fields read from
     * the "data" JSON. LOGIN also names a top-level cookie.
     */
    String LOGIN = "login";
    String ID = "id";
    String HASHCODE = "hashcode";
    String DATA = DATA_KEY;

    /**
     * Instantiates a new Cookie store.
     *
     * @param cookies the cookies
     */
    public UserCookies(@Nullable List<HttpCookie> cookies) {
        super(cookies);
    }

    @NonNull
    @Override
    public String getLogin() {
        // When the "data" JSON has no login field, the method falls back to a separate top-level
        // "login" cookie.
        String login = getSubCookieValue(DATA, LOGIN);
        if(login == null){
            login = getCookieValue(LOGIN);
        }
        return login;
    }

    @NonNull
    @Override
    public Integer getWebId() throws NumberFormatException {
        String webIdString = getWebIdAsString();
        // A missing id gives -99. An id of "42" gives 42. A non-numeric id such as "abc" makes
        // parseInt throw NumberFormatException to the caller.
        return webIdString != null ? Integer.parseInt(webIdString)  :   -99;
    }

    @NonNull
    @Override
    public String getWebIdAsString() {
        return getSubCookieValue(DATA, ID);
    }

    @NonNull
    @Override
    public String getPHPSESSID() {
        return getCookieValue(SessionKeys.PHP_SESSION_ID);
    }

    @NonNull
    public String getUserHashCode() {
        return getSubCookieValue(DATA, HASHCODE);
    }

    private String getSubCookieValue(String forCookie, String subCookieName) {
        String jsonString = getCookieValue(forCookie);
        return jsonString != null ? lookupSubCookie(jsonString,subCookieName): null;
    }


    @NonNull
    @Override
    protected List<HttpCookie> getCookies() throws NoSuchElementException{
        List<HttpCookie> cookies = getCookiesNotThrow();
        // A single cookie, or none at all, counts as no user session and throws instead of
        // returning a partial list.
        if(cookies == null || (cookies.size() < MIN_USER_COOKIE_SIZE))
            throw new NoSuchElementException("Cookie list null or expected size < 2 - no such element!");
        return cookies;
    }

    private String lookupSubCookie(String jsonString, String subCookieName) {
        String result = null;
        // Decoding happens before the null check, because the decoded string is the value that
        // gets tested and parsed.
        jsonString = DecodeHtml.decode(jsonString);
        JSONObject data = null;
        if(jsonString != null){
            try {
                data = new JSONObject(jsonString);
                Map<String, String> mappedObject = JsonMap.getAsMap(data);
                result = mappedObject.get(subCookieName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
