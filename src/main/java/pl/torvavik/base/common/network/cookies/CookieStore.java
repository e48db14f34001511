/*
 * Keeps a mutable list of HttpCookie objects with name-based lookup, add, replace and removal, and
 * serializes the list into one cookie header string. The list is shared by reference: the
 * constructor's list is the one asList returns and the one every mutator changes. Lookups take the
 * first cookie with an exactly matching name, while removal drops every match. Static helpers
 * build stores from a delimited string or a raw HTTP response, and filter lists for "language"
 * cookies or for cookies whose value is "deleted".
 */
package pl.torvavik.base.common.network.cookies;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;

public class CookieStore implements CookieContainer {

    /**
     * When null, addCookie and purge do nothing, getCookies throws and getCookieString returns
     * null.
     */
    @Nullable
    private List<HttpCookie> _httpCookieList;

    public CookieStore(List<HttpCookie> httpCookieList) {
        _httpCookieList = httpCookieList;
    }


    @Override
    public void addCookie(String cookieName, String cookieValue) {
        if(_httpCookieList!=null) {
            _httpCookieList.add(new HttpCookie(cookieName, cookieValue));
        }
    }

    /**
     * With removeIfExist true, every cookie of that name is replaced by one new cookie; with
     * false, an existing cookie is kept and the new value is dropped. A cookie exists here only if
     * the first one with that name has a non-null value.
     */
    @Override
    public void appendIfNotExist(String cookieName, String cookieValue, boolean removeIfExist) {
        boolean exist = hasCookie(cookieName);
        if (exist && removeIfExist) {
            removeCookie(cookieName);
            exist = false;
        }
        if (!exist) {
            addCookie(cookieName, cookieValue);
        }
    }
    private int removeCookie(String cookieName) {
         // Matches are collected first and removed in a second pass, because removing from the
         // list inside the for-each loop would throw ConcurrentModificationException. The count
         // covers every match, so two cookies named "sid" give 2.
         List<HttpCookie> toRemove = new ArrayList();
         if(_httpCookieList!=null) {
             if(_httpCookieList!=null) {
                 for (HttpCookie httpCookie : _httpCookieList) {
                     if (httpCookie.getName().equals(cookieName)) {
                         toRemove.add(httpCookie);
                     }
                 }
                 // remove cookies
                 for (HttpCookie httpCookie : toRemove) {
                     _httpCookieList.remove(httpCookie);
                 }
             }
         }

        return toRemove.size();
    }

    /**
     * Applies the single-cookie rule above to each cookie in turn; null names and cookies named
     * "language" are skipped, and a null list does nothing.
     */
    @Override
    public void appendIfNotExist(List<HttpCookie> cookies, boolean removeIfExist) {
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                String cookieName = cookie.getName();
                if (cookieName != null) {
                    if (!cookieName.equals("language")) {
                        appendIfNotExist(cookieName, cookie.getValue(), removeIfExist);
                    }
                }
            }
        }
    }

    @Override
    public List<HttpCookie> asList() {
        return _httpCookieList;
    }

    @Override
    public boolean delete(String cookieName) {
        // The result is true even when no cookie matched.
        removeCookie(cookieName);
        return true;
    }

    @Override
    public int delete(List<HttpCookie> cookies) {
        // A name repeated in the input counts only once, since its first removal already took
        // every match.
        int count = 0;
        for (HttpCookie cookie :
                cookies) {
            String cookieName = cookie.getName();
            count += removeCookie(cookieName)   ;
         }
        return count;
    }

    @Override
    public void purge() {
        if(_httpCookieList!=null){
            // Clears the list in place, so every holder of this list sees it empty.
            synchronized (_httpCookieList){
                _httpCookieList.clear();
            }

        }
    }

    private boolean hasCookie(String cookieName) {
        String cookieValue = getCookieValue(cookieName);
        return cookieValue != null;
    }

    public HttpCookie getWholeCookieByName(String cookieName) {
        List<HttpCookie> cookieList = getCookiesNotThrow();
        return getCookieByName(cookieList, cookieName);
    }

    /**
     * HttpCookie's constructor makes version 1 cookies, whose toString quotes the value; stripping
     * the double-quote constant (read by replaceAll as a regular expression) leaves name=value.
     */
    public String getWholeCookieAsStringByName(String cookieName) {
        List<HttpCookie> cookieList = getCookiesNotThrow();
        HttpCookie out = getCookieByName(cookieList, cookieName);
        if (out != null) {
            String outS = out.toString();
            return outS.replaceAll(AsciiStrings.STRING_DOUBLE_QUOTES,AsciiStrings.STRING_EMPTY);
        }
        return null;
    }

    protected String getCookieValue(String cookieName) {
        List<HttpCookie> cookieList = getCookiesNotThrow();
        HttpCookie out = getCookieByName(cookieList, cookieName);
        if (out != null) {
            return out.getValue();
        }

        return null;
    }

    @Nullable
    public static HttpCookie getCookieByName(List<HttpCookie> cookieSList, String cookieName) {

        // Linear scan with case-sensitive equals; returns null when nothing matches.
        for (HttpCookie cookie : cookieSList) {
            String lCookieName = cookie.getName();
            if (lCookieName.equals(cookieName)) {
                return cookie;
            }
        }
        return null;
    }


    @NonNull
    protected List<HttpCookie> getCookies() throws NoSuchElementException{
        if (_httpCookieList != null) {
            return _httpCookieList;
        }else{
            throw new NoSuchElementException("Cookie list null no such element!");
        }
    }
    @Nullable
    public List<HttpCookie> getCookiesNotThrow() {
        return _httpCookieList;
    }

    @Override
    @Nullable
    public String getCookieString() {
        return getCookiesNotThrow()!=null ? join(getCookiesNotThrow()):null;
    }

    @NonNull
    protected  String  join(List<HttpCookie> cookies) {
        // Each cookie is written as name, the equal-sign constant, value and the semicolon
        // constant, with a space before it; the final trim removes only the first space, so
        // entries end up separated by single spaces.
        StringBuilder cookieStringBuilder = new StringBuilder();
        for (HttpCookie cookie :
                cookies) {
            String cookieString = cookie.getName() + AsciiStrings.STRING_EQUAL + cookie.getValue()
                    + AsciiStrings.STRING_SEMICOLON;
            cookieStringBuilder.append(' ').append(cookieString);
        }
        return cookieStringBuilder.toString().trim();
    }


    /**
     * getDeleteCookie never returns null, so this is true exactly when some cookie's value equals
     * "deleted".
     */
    public static boolean hasDeleteCookie(List<HttpCookie> cookies) {
        List<HttpCookie> cookieList = getDeleteCookie(cookies);
        return cookieList != null && cookieList.size() > 0;
    }

    public static boolean hasLanguageCookie(List<HttpCookie> cookies) {
        List<HttpCookie> cookieList = getLangCookie(cookies);
        return cookieList != null && cookieList.size() > 0;
    }


    public static List<HttpCookie> getLangCookie(List<HttpCookie> cookies) {
        List<HttpCookie> langCookies = new ArrayList<>();
        if (cookies != null) {
            for (HttpCookie cookie :
                    cookies) {
                if ("language".equals(cookie.getName())) {
                    langCookies.add(cookie);
                }
            }
        }
        return langCookies;
    }


    public static List<HttpCookie> getDeleteCookie(List<HttpCookie> cookies) {
        List<HttpCookie> deleteCookies = new ArrayList<>();
        if (cookies != null) {
            for (HttpCookie cookie :
                    cookies) {
                if (cookie.getValue().equals("deleted")) {
                    deleteCookies.add(cookie);
                }
            }
        }
        return deleteCookies;
    }

    /**
     * Splits on the semicolon constant; an IllegalArgumentException, such as HttpCookie rejecting
     * a name, discards the whole string and yields an empty store.
     */
    public static CookieContainer fromStringColonDelimiter(String cookieString) {
        CookieContainer cookieStore;
        try {
            List<HttpCookie> cookies = parseCookieString(cookieString, String.valueOf(AsciiStrings.STRING_SEMICOLON));
             cookieStore = new CookieStore(cookies);
        }catch (IllegalArgumentException iae){
            cookieStore = emptyNew();
        }
        return cookieStore;
    }

    private static CookieContainer emptyNew() {
        return new CookieStore(new ArrayList<HttpCookie>());
    }

    /**
     * Without a Set-Cookie header the store starts from a new empty list, so toCookieStr then
     * returns an empty string.
     */
    private static CookieContainer from(IHttpRawResponse response) {
        List<HttpCookie> cookies;
        if (response.hasSetCookie()) {
            cookies = response.getCookies();
        } else {
            cookies = new ArrayList<>();
        }
        return new CookieStore(cookies);
    }

    public static String toCookieStr(IHttpRawResponse httpRawResponse) {
        CookieContainer container = from(httpRawResponse);
        return container.getCookieString();
    }

    /**
     * The delimiter goes to String.split, so it is a regular expression. Each part is cut at its
     * first ';' before splitUsingIndex splits it at '='. With delimiter "," the part "a=1;Path=/"
     * becomes "a=1". Only results with at least two pieces become cookies, built from the first
     * two. A null or empty input gives an empty list.
     */
    public static List<HttpCookie> parseCookieString(@Nullable String cookieStr, String delimiter) throws IllegalArgumentException {
        String[] cookieTab, cookieSplit;
        int pos;
        List<HttpCookie> out = new ArrayList<>();
        try {
            cookieTab = null;
            if (cookieStr != null && cookieStr.length() > 0) {

                cookieTab = cookieStr.split(delimiter);
            }
            if (cookieTab != null) {
                for (String cookiePart : cookieTab) {
                    pos = -1;
                    if (cookiePart != null) {
                        pos = cookiePart.indexOf(';');
                    }
                    if (pos != -1) {
                        cookieSplit = UtilsManipulation.splitUsingIndex(cookiePart.substring(0, pos), '=');
                    } else {
                        cookieSplit = UtilsManipulation.splitUsingIndex(cookiePart, '=');
                    }
                    if (cookieSplit != null) {
                        if (cookieSplit.length > 1) {
                            String name = cookieSplit[0];
                            String value = cookieSplit[1];
                            HttpCookie httpCookie = new HttpCookie(name, value);
                            out.add(httpCookie);
                        }
                    }
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
            // ignore
        }
        // A NullPointerException or IndexOutOfBoundsException stops parsing but keeps the cookies
        // already read; HttpCookie's IllegalArgumentException still reaches the caller.
        return out;
    }

}
