/*
 * Holds the web-session state of an account on top of Container: an authorization flag, a login
 * mode, the current cookie set and a time-keyed map of replaced cookie sets. Cookie and language
 * strings are built here from the current IUserCookies according to a WebModeCodes mode. URL,
 * query, login-form, additional-field and script work is forwarded to a WebPartsDelegate, which
 * must be supplied through setIWebParts first; every forwarding method throws
 * UnsupportedOperationException while none is set. Cookie-dependent getters fall back to empty
 * strings or the NO_WEB_ID values when no cookies are set.
 */
package pl.torvavik.projects.android.common.dao.user;

import ch.qos.logback.classic.Logger;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;

/**
 * Define WEB User
 */

public abstract class UserWebPart<L extends ILock, C extends IContainer<C>> extends Container<L,C> implements WebAccountSession<C> {

    /**
     * Returned by getWebIdAsString when no cookies are set; in the same case getWebId returns
     * NO_WEB_ID, unboxed to -1.
     */
    public static final String NO_WEB_ID_STRING = "noWebIdSet";
    private static final Integer NO_WEB_ID = -1;

    /**
     * Package-private and null until the first setIWebParts call; each later call replaces it.
     */
    WebPartsDelegate _iWebPartsDelegate;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Changed only through authorize and independent of whether cookies are present.
     */
    private boolean _isAuthorized;
    private boolean _isCaptcha;
    /**
     * Stored for callers only; the cookie-string methods take their mode as an argument and do not
     * read this field.
     */
    private int _loginMode;
    private IUserCookies _userCookies;
    /**
     * Cookie sets displaced by setUserCookies, keyed by the replacement time in milliseconds and
     * created lazily on the first setUserCookies call.
     */
    private Map<Long,IUserCookies> _obsoleteCookies;


    private Map<Long,IUserCookies> getObsoleteCookies() {
        return _obsoleteCookies;
    }

    private boolean hasObsoleteCookies() {
        return getObsoleteCookies() != null;
    }

    /**
     * Accepts null as well, which makes hasWebPartsDelegate false again; the result is true
     * whatever is passed.
     */
    @Override
    public boolean setIWebParts(WebPartsDelegate iWebPartsDelegate) {
        _iWebPartsDelegate = iWebPartsDelegate;
        return true;
    }

    protected WebPartsDelegate getWebDelegate() {
        return _iWebPartsDelegate;
    }

    @Override
    public boolean hasWebPartsDelegate() {
        return _iWebPartsDelegate != null;
    }

    public UserWebPart(C container) {
        super(container);
    }

    @Override
    public void authorize(final boolean isAuthorized) {
        this._isAuthorized = isAuthorized;
    }

    @Override
    public boolean isAuthorized() {
        return this._isAuthorized;
    }

    @Override
    public boolean isCookiesSet() {
        return _userCookies != null;
    }

    @Override
    public void setUserCookies(final IUserCookies cookies) {
        // Locks on this instance so that reading the old set, archiving it and installing the new
        // one happen as one step; a null old set, as on the first call, is not archived, though
        // the map is still created.
        synchronized (this) {
            IUserCookies tmp = getUserCookies();
            addToObsoleteCookies(System.currentTimeMillis(), tmp);
            _userCookies = cookies;
        }
    }

    private void addToObsoleteCookies(long when ,IUserCookies userCookies) {
        if(!hasObsoleteCookies()) {
            _obsoleteCookies = new HashMap<>();
        }
        if(userCookies != null) {
            getObsoleteCookies().put(when,userCookies);
        }
    }

    @Override
    public IUserCookies getUserCookies() {
        return _userCookies;
    }

    @Override
    public String getPHPSESSID() {
        // Empty string when no cookies are set, which makes hasPHPSESSID false.
        return isCookiesSet() ? getUserCookies().getPHPSESSID() : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public String getCookieStringNoLang() {
        // Same result as getCookieStringNoLang(MODE_FIRST).
        return isCookiesSet() ? getCookieStringForMode(WebPartsDelegate.WebModeCodes.MODE_FIRST) : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public String getCookieStringNoLang(int mode) {
        // The cookie check comes before the mode switch, so with no cookies even an unsupported
        // mode yields an empty string instead of the exception.
        return isCookiesSet() ? getCookieStringForMode(mode) : AsciiStrings.STRING_EMPTY;

    }

    /**
     * Callers must make sure cookies are set, because getUserCookies() is dereferenced for the
     * stored-cookie modes.
     */
    private String getCookieStringForMode(int mode) {
        String ret;
        switch (mode) {
            case WebPartsDelegate.WebModeCodes.MODE_EIGHTH:
            case WebPartsDelegate.WebModeCodes.MODE_FIRST:
            case WebPartsDelegate.WebModeCodes.MODE_SECOND:
            case WebPartsDelegate.WebModeCodes.MODE_SIXTH:
            // Modes 8, 1, 2, 6 and 9 send the stored cookie string as it is.
            case WebPartsDelegate.WebModeCodes.MODE_NINTH: {
                ret = getUserCookies().getCookieString();
            } break;
            // Mode 3 sends no cookies, so getCookieStringForLang returns only the language part
            // for it.
            case WebPartsDelegate.WebModeCodes.MODE_THIRD: {
                ret = AsciiStrings.STRING_EMPTY;
            } break;
            // Mode 5 ignores the stored cookies and sends a fixed session_start pair joined by
            // AsciiStrings.STRING_EQUAL.
            case WebPartsDelegate.WebModeCodes.MODE_FIFTH: {
                ret = "session_start" + AsciiStrings.STRING_EQUAL + "1";
            } break;
            // Modes 4, 7, 10 and MODE_NONE, and any other value, are rejected here.
            default: {
                throw new IllegalStateException("Get cookie string not supported for selected mode: " + mode);
            }
        }
        return ret;
    }

    @Override
    public String getCookieStringForLang(String lang) {
        return getCookieStringForLang(WebPartsDelegate.WebModeCodes.MODE_FIRST, lang);
    }

    @Override
    public String getCookieStringForLang(int loginMode, String lang) {
        return getCookieStringForLang(loginMode, lang,true);
    }

    /**
     * Joins the mode's cookie string X with the language part Y, which ends with the semicolon
     * constant. With langAsLast true the result is X with a semicolon added if it does not end in
     * ';', a space, then Y; with false it is Y, a space, then X under the same semicolon rule. If
     * X is empty, Y alone is returned, semicolon-terminated when the language goes first; if Y is
     * empty, X is returned unchanged. For example, mode 3 with lang "pl" and langAsLast true gives
     * Y alone.
     */
    @Override
    public String getCookieStringForLang(int loginMode, String lang, boolean langAsLast) {
        String cookieStrNoLang = getCookieStringNoLang(loginMode);
        boolean hasCookieStrNoLang = cookieStrNoLang != null && !cookieStrNoLang.isEmpty();
        String cookieStrOnlyLang = getLangIfNeeded(loginMode, lang);
        boolean hasCookieStrOnlyLang = cookieStrOnlyLang != null ? (!cookieStrOnlyLang.isEmpty()) : false;
        return hasCookieStrOnlyLang ? (langAsLast ?
                ( hasCookieStrNoLang ? (tryAppendSemicolon(cookieStrNoLang) + AsciiStrings.STRING_SPACE + (tryAppendSemicolon(cookieStrOnlyLang))) : cookieStrOnlyLang)
                :
                ( hasCookieStrNoLang ? (tryAppendSemicolon(cookieStrOnlyLang) + AsciiStrings.STRING_SPACE + (tryAppendSemicolon(cookieStrNoLang))) : (tryAppendSemicolon(cookieStrOnlyLang))))
                :  cookieStrNoLang;
    }

    /**
     * Gives the unencoded language pair from UtilsHttp.getPairUnEncoded plus a semicolon, or an
     * empty string for a null or empty lang or when isForceNoLang returns true.
     */
    private String getLangIfNeeded(int loginMode,String lang) {
        boolean forceNoLang = isForceNoLang(loginMode);
        return forceNoLang ? AsciiStrings.STRING_EMPTY : lang != null && !lang.isEmpty()
                ? (UtilsHttp.getPairUnEncoded("language",lang) + AsciiStrings.STRING_SEMICOLON)
                : AsciiStrings.STRING_EMPTY;
    }

    /**
     * Returns false for every mode, so the language pair is added whenever lang is non-empty.
     */
    private boolean isForceNoLang(int loginMode) {
        return false;
    }

    private String tryAppendSemicolon(String str) {
        // Null and empty strings pass through unchanged; otherwise a semicolon is added only when
        // the last character is not ';'.
        return (str != null) && (!str.isEmpty()) ? (str.charAt(str.length()-1) != ';' ? (str + AsciiStrings.STRING_SEMICOLON) : str) : str;
    }

    @Override
    public int getWebId() {
        return (_userCookies != null) ? getUserCookies().getWebId() : NO_WEB_ID;
    }

    @Override
    public String getWebIdAsString() {
        if(_userCookies != null) {
            return getUserCookies().getWebIdAsString();
        }
        return NO_WEB_ID_STRING;
    }

    @Override
    public String getWebLogin() {
        return _userCookies != null ? getUserCookies().getLogin() : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public int getLoginMode() {
        return _loginMode;
    }

    @Override
    public void setLoginMode(int loginMode) {
        _loginMode = loginMode;
    }

    /**
     * Forwards the encode flag into the delegate's third parameter, which the delegate names
     * addPhpSessId.
     */
    @Override
    public String getQueryForMode(int mode, IBaseData baseData, boolean encode) throws UnsupportedOperationException {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().getQueryForMode(mode,baseData,encode);
    }

    @Override
    public String getUrlForMode(int mode) {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().getUrlForMode(mode);
    }

    @Override
    public boolean hasLoginForm(IDocument document) {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().checkHasLoginForm(document);
    }

    @Override
    public boolean trySetLoginFields(IDocument document) {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().trySetLoginField(document);
    }

    @Override
    public boolean setLoginFields(String loginFieldName, String passwordFieldName, String addString) {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().setLoginField(loginFieldName, passwordFieldName, addString);
    }

    @Override
    public boolean hasProperFormFields(final IDocument document) {
        if (!hasWebPartsDelegate()) {
            throw new  UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().checkLoginFormPresents(document);
    }

    /**
     * Asks the delegate for the unencoded login string with empty login and password; unlike its
     * neighbours it is not a WebAccountSession override.
     */
    public String getEmptyLoginString() {
        if (!hasWebPartsDelegate()) {
            throw new  UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().getLoginNotEncodedString(AsciiStrings.STRING_EMPTY, AsciiStrings.STRING_EMPTY);
    }

    @Override
    public boolean addToAdditionalFields(String fieldName, String fieldValue) {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().addToAdditionalFields(fieldName, fieldValue);
    }

    @Override
    public boolean hasPHPSESSID() {
        String phpSessId = getPHPSESSID();
        return phpSessId != null && !phpSessId.isEmpty();
    }

    @Override
    public String getLoginFormScript() {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().getLoginFormScript();
    }

    @Override
    public String getLoginFormSubmitScript() {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().getLoginFormSubmitScript();
    }

    /**
     * Purges the current cookie set in place without replacing it, so isCookiesSet stays true and
     * the archived sets are left as they are.
     */
    @Override
    public void purgeCookies() {
        if(_userCookies != null) {
            _userCookies.purge();
        }
    }

    @Override
    public boolean hasInAdditionalFields(String fieldName) {
        if(!hasWebPartsDelegate()) {
            throw new UnsupportedOperationException("WebPartDelegate Null");
        }
        return getWebDelegate().hasInAdditionalFields(fieldName);
    }
}
