package pl.torvavik.base.common.network.cookies;

import java.net.HttpCookie;
import java.util.List;

/**
 * The cookies of a web session.
 */
public interface CookieContainer {

    void addCookie(String cookieName, String cookieValue);

    void appendIfNotExist(String cookieName, String cookieValue, boolean removeIfExist);

    void appendIfNotExist(List<HttpCookie> cookies, boolean removeIfExist);

    List<HttpCookie> asList();

    boolean delete(String cookieName);

    int delete(List<HttpCookie> cookies);

    void purge();

    /**
     * The cookies as a Cookie header value ("a=1; b=2"), or null.
     */
    String getCookieString();
}
