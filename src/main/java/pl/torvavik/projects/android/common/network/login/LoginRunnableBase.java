/*
 * Runs one login attempt for one user. run() shows the host's splash screen, takes the user's
 * write lock, sets the user's content language and hands the web part's current login mode to the
 * subclass's tryLoginForMode. The helpers below build every request through getRequestForMode,
 * which reads URL, query and cookies for a mode from the user's WebAccountSession and sends a GET
 * or POST chosen by getResponseForMode. trySetNewCookies merges cookies from responses back into
 * the session. The outcome is a Message2: run queues it on MessageManager.SYSTEM, then calls the
 * host's onLoggedIn on the host's UI thread.
 */
package pl.torvavik.projects.android.common.network.login;

import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.errors.QuietTimeoutDispatcher;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.captcha.Captcha;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.message.Message2;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.common.dao.user.WebPartsDelegate;
import pl.torvavik.projects.android.common.parsers.IDocumentWrapper;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;
import pl.torvavik.projects.android.datezone.gui.login.LoginHost;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.login.UserCookies;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ActivityIdParser;

public abstract class LoginRunnableBase implements ILoginRunnable {
    /**
     * The logger is looked up from DLogger on every call rather than cached in a field.
     */
    protected static Logger getLogger() { return DLogger.get().getRootLogger(); };

    private final ISettings _settings;
    /**
     * The host is held weakly so a background login does not keep it reachable; get() returns null
     * once it has been collected.
     */
    private WeakReference<LoginHost<ISUser>> _postLoginCallbackRef;
    private final ISUser _userToAuthenticate;
    /**
     * Created once in the constructor from the settings; getReusedClient hands this same instance
     * to subclasses, so every request of this runnable goes through it.
     */
    private HttpClient _httpClient;

    @Override
    public ISettings getSettings() {
        return _settings;
    }

    @Override
    public LoginHost<ISUser> getPostLoginCallback()
    {
        // Null both when no reference was ever set and when the host has been collected, so
        // callers go through hasPostLoginCallback or check for null.
        return _postLoginCallbackRef!=null?_postLoginCallbackRef.get():null;
    }

    @Override
    public boolean hasPostLoginCallback() {
        return getPostLoginCallback()!=null;
    }

    @Override
    public void setPostLoginCallback(LoginHost<ISUser> postLoginCallback) {
        // Passing null stores a reference whose get() is null, which makes hasPostLoginCallback
        // report false.
        this._postLoginCallbackRef = new WeakReference<>(postLoginCallback);
    }

    @Override
    public ISUser getUserToAuth() {
        return _userToAuthenticate;
    }

    public HttpClient getReusedClient() {
        return _httpClient;
    }

    /**
     * Replaces the client's connection error dispatcher, so refused connections and unresolved
     * host names become negative messages queued on MessageManager.SYSTEM; all other callbacks
     * keep QuietTimeoutDispatcher's behavior.
     */
    public LoginRunnableBase(LoginHost<ISUser> postLoginCallback, ISUser userToAuthenticate, ISettings settings)
            throws InstantiationException {
        this._postLoginCallbackRef = new WeakReference<>(postLoginCallback);
        this._userToAuthenticate = userToAuthenticate;
        this._settings = settings;
        this._httpClient = HttpClient.getClient(settings);
        this.getReusedClient().setConnectionErrorDispatcher(new QuietTimeoutDispatcher(){

            @Override
            public void onConnectionRefused(Socket socket, String destinationString) {
                // The message is built on a fresh MessageManager but queued on the shared SYSTEM
                // instance, the same queue run uses.
                MessageManager.TextMessage message =
                        new MessageManager().createNewNegativeMessage(
                                "Problem z połączeniem "+
                                        " - serwer odmawia połączenia lub połączenie jest blokowane. Sprawdź ustawienia firewall!");
                MessageManager.SYSTEM.addNew(1,message);

            }

            @Override
            public void onUnknownHostException(Socket socket, String hostname) {
                MessageManager.TextMessage message =
                        new MessageManager().createNewNegativeMessage(
                                "Wystąpił problem z translacją\u00A0nazwy serwera na adres ip. Sprawdź poprawność połączenia lub ustawienia serwerów DNS");
                MessageManager.SYSTEM.addNew(1,message);
            }
        });
    }

    @Override
    public void run() {
        // The splash is posted to the UI thread before any network work, so it is shown while the
        // login continues on this thread.
        showLoginProgress();
        this.getReusedClient()
                .setUserAgent(
                        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.78 Safari/537.36");
        Message2 err = null;
        ISUser user = this.getUserToAuth();
        // The write lock is held across the whole exchange, and the finally block always releases
        // it. Exceptions not caught below, such as the IllegalStateException for an unsupported
        // mode, still leave run after the release.
        user.getLock().lockForWrite();
        try {
            this.initializeWebPartsDelegate(user, false);
            String userContentLangOrDefaultSupported =
                    getSettings().getUserContentLangOrDefaultSupported();
            user.getBaseData().setUserLang(userContentLangOrDefaultSupported);
            WebAccountSession webPart = user.getUserWebPart();
            try {
                // Without a web part the subclass receives -1, which getResponseForMode rejects if
                // it is passed on to a request.
                int mode = webPart != null ? webPart.getLoginMode() :
                        -1;
                err = tryLoginForMode(mode);
            } catch (SocketTimeoutException sot) {
                String message = sot.getMessage();
                err = MessageManager.SYSTEM.createNewNegativeMessage(
                        "Problem z połączeniem "+
                                " - przekroczono czas połączenia - spróbuj ponownie / lub zwiększ TimeOut w opcjach"+
                                " / lub sprawdź połączenie.");
                getLogger().warn(message);
            } catch (IOException | NoSuchAlgorithmException | KeyManagementException | UnsupportedOperationException e) {
                getLogger().error(e.getMessage());
                err = MessageManager.SYSTEM.createNewNegativeMessage(
                        "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
                e.printStackTrace();
            } catch (InstantiationException e) {
                getLogger().warn(e.getMessage());
            }
        }
        finally {
            user.getLock().releaseWriteLock();
        }
        // err is null when tryLoginForMode returned null or an InstantiationException was caught;
        // in that case nothing is queued.
        if(err!=null) {
            getLogger().debug("Setting Web response message to {} ...",err.getMessageText());
            MessageManager.SYSTEM.addNew(1,err);
        }
        // onLoggedIn is called whether or not the login succeeded, so the host has to judge the
        // outcome from the user and the queued message.
        if (this.hasPostLoginCallback()) {
            // Copying the host into a local gives the posted Runnable a strong reference, so it
            // cannot turn null between this check and the UI-thread call.
            LoginHost<ISUser> postLoginCallback = getPostLoginCallback();
            postLoginCallback.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postLoginCallback.onLoggedIn(user, LoginRunnableBase.this._settings);
                }
            });
        }
    }

    private void showLoginProgress() {
        if (this.hasPostLoginCallback()) {
            LoginHost<ISUser> postLoginCallback = getPostLoginCallback();
            postLoginCallback.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postLoginCallback.showSplashScreen();
                }
            });
        }
    }

    /**
     * Subclasses build the actual flow from the helpers below. mode is the web part's stored login
     * mode, which auth sets to 7 after a successful login, or -1 without a web part.
     */
    protected abstract Message2 tryLoginForMode(@WebPartsDelegate.WebModeCodes
                                                        int mode)
            throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException;

    /**
     * Purges the session's cookies before the request for mode is built, then stores whatever
     * cookies the response sets. If the response carries delete cookies, those are removed from
     * the stored set. The raw response is returned for the caller to inspect.
     */
    protected IHttpRawResponse tryLogOut(HttpClient reusedClient, ISettings settings, ISUser user, int mode)
            throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        List<HttpCookie> httpCookies = null;
        WebAccountSession userWebPart = user.getUserWebPart();
        if(userWebPart!=null) {
            userWebPart.purgeCookies();
        }
        IHttpRawResponse requestForMode =
                getRequestForMode(reusedClient,settings,user,mode);
        IUserCookies iUserCookies = trySetNewCookies(requestForMode, user,null);
        if(iUserCookies!=null) {
            httpCookies = iUserCookies.asList();
        }
        if(UserCookies.hasDeleteCookie(httpCookies))
        {
            List<HttpCookie> deleteCookie = UserCookies.getDeleteCookie(httpCookies);
            iUserCookies.delete(deleteCookie);
            if (requestForMode.hasHeaderLocation()) {
                // log out successfull
            }
        }
        return requestForMode;
    }

    /**
     * Returns null and changes nothing when the response or the web part is null. With startsWith
     * set, only the filtered hasSetCookie check decides whether cookies are taken. If nothing
     * qualifies, the existing store is written back unchanged. When a store exists and the
     * response deletes nothing, missing cookies are appended. Otherwise the store is replaced by a
     * new UserCookies built only from this response.
     */
    protected IUserCookies trySetNewCookies(IHttpRawResponse responseWithCookies, ISUser user, String startsWith)
    {
        IUserCookies iUserCookies = null;
        if(responseWithCookies!=null)
        {
            WebAccountSession userWebPart = user.getUserWebPart();
            if(userWebPart!=null) {
                iUserCookies = userWebPart.getUserCookies();
                boolean canAppend = startsWith!=null ?
                        responseWithCookies.hasSetCookie(startsWith) :
                        responseWithCookies.hasSetCookie();
                if (canAppend)
                {
                    List<HttpCookie> cookies = responseWithCookies.getCookies();
                    if(iUserCookies != null && !UserCookies.hasDeleteCookie(cookies))
                    {
                        iUserCookies.appendIfNotExist(cookies, true);

                    } else {
                        iUserCookies = new UserCookies(cookies);
                    }
                }
                // The store is written back even when it is unchanged or null.
                userWebPart.setUserCookies(iUserCookies);
            }

        }
        return iUserCookies;
    }

    /**
     * Marks the web part unauthorized and creates credentials when no login name is set. It then
     * fetches the page for mode 5, which getResponseForMode sends as a GET, whatever mode is
     * passed. Returns true only when the web part fills its login fields from that page parsed as
     * UTF-8. Cookies set by the page are stored either way.
     */
    protected boolean onPreLogin(HttpClient reusedClient,
                              ISUser user,
                              ISettings settings, int mode)
            throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
        boolean setDefaultLogin = false;
        WebAccountSession webPart = user.getUserWebPart();
        if (webPart != null) {
            webPart.authorize(false);
            // no login set yet - we try to create credentials for first time use
            String login_name = webPart.getWebLogin();
            if(login_name == null || login_name.isEmpty()) {
                user.getBaseData().handleCreate(webPart);
            }
        }
        IHttpRawResponse iHttpRawResponse =
                this.getRequestForMode(reusedClient,settings,user,5);
        if(webPart!=null && webPart.trySetLoginFields(iHttpRawResponse.getAsIDocumentForUTF8())) {
            setDefaultLogin=true;
        }
        trySetNewCookies(iHttpRawResponse, user,null);
        return setDefaultLogin;

    }

    /**
     * Tries to reuse an earlier session. Without a web part or set cookies there is no PHPSESSID,
     * and a negative "previous session rejected" message is returned without any request.
     * Otherwise the session counts as valid only if the response to mode redirects to the mode 7
     * URL.
     */
    public Message2 checkLogin(HttpClient client, ISettings settings, ISUser user, int mode)
            throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        Message2 err;
        boolean isLoggedIn=false;
        getLogger().debug("... pre login ...");
        WebAccountSession webPart = user.getUserWebPart();
        if(webPart!=null) {
            // The web part is marked unauthorized up front, so every path that does not succeed
            // leaves it unauthorized.
            webPart.authorize(false);
        }
        String phpsessid = null;
        if(webPart!=null && webPart.isCookiesSet()) {
            phpsessid = webPart.getPHPSESSID();

        }
        getLogger().debug("... checking previous session exist...");
        if(phpsessid!=null) {
            getLogger().debug("... firing matching session request... ");
            IHttpRawResponse iHttpRawResponse = getRequestForMode(client, settings, user, mode);
            getLogger().debug("... checking credentials on match session request... ");
            if (iHttpRawResponse.hasHeaderLocation())
            {
                isLoggedIn = URLS.comparePathAndQueryExceptSchemeAndHost(
                        iHttpRawResponse.getHeaderLocation(),
                        webPart.getUrlForMode(7));
            }
            if (isLoggedIn)
            {
                getLogger().debug("... credentials hold on match session request... ");
                // Mode 9 is sent as a POST with the query on the URL; its response is not
                // inspected before the web part is authorized.
                iHttpRawResponse = getRequestForMode(client, settings, user, 9);
                webPart.authorize(true);
                err = MessageManager.SYSTEM.LOGGED_IN_MESSAGE;
            } else {
                getLogger().debug("... credentials don't hold!!! on match session request... ");
                err = MessageManager.SYSTEM.
                        createNewNegativeMessage(
                                "Podane dane uwierzytelniające zostały odrzucone.");
            }
        } else {
            err = MessageManager.SYSTEM
                    .createNewNegativeMessage(
                            "Nie można zalogować, gdyż dane poprzedniej sesji na urządzeniu są niepoprawne i "
                                    + "zostały odrzucone, sesja wygasła, lub zmieniono hasło w serwisie. "
                                    + "Zaloguj się\u00A0za pomocą aktualnego hasła");

        }
        return err;
    }

    /**
     * Sends the credentials for mode and branches on the HTTP status. A 302 to the mode 7 URL
     * counts as success: cookies are stored and a mode 9 request follows. A 302 anywhere else is
     * an unexpected redirect. 503 and 521 mean the server is offline. Any other status, 200
     * included, is parsed by getResponseMessage. The web part is not authorized here; that happens
     * in onPostLogin.
     */
    public Message2 login(HttpClient client,ISettings settings, ISUser user, int mode)
            throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        IHttpRawResponse iHttpRawResponse;
        Message2 err;
        boolean loginDataHoldsSomebody;
        iHttpRawResponse = getRequestForMode(client,settings,user,mode);
        final int responseCode = iHttpRawResponse.getStatusCode();
        switch (responseCode)
        {
            case 302:
                String location = iHttpRawResponse.getHeaderLocation();
                WebAccountSession webPart = user.getUserWebPart();
                String urlString = webPart.getUrlForMode(7);
                loginDataHoldsSomebody = (user.getUserWebPart()!=null &&
                        URLS.comparePathAndQueryExceptSchemeAndHost(location,urlString) );
                if(loginDataHoldsSomebody)
                {
                    getLogger().debug("Parsing cookies from header during login...");
                    // we set parsed cookies from login
                    trySetNewCookies(iHttpRawResponse,user,null);
                    iHttpRawResponse = getRequestForMode(client,settings,user,9);
                    err = MessageManager.SYSTEM.LOGGED_IN_MESSAGE;
                } else {
                    err = MessageManager.SYSTEM.
                            createNewNegativeMessage(
                                    "Wystąpił nieoczekiwany błąd! "
                                            + "Przekierowanie po zalogowaniu nie prowadzi do strony użytkownika!");
                }
                ;
                break;
            // Both statuses end the attempt with the offline message and no parsing of the body.
            case 503:
            case 521:
                // we can't do more
                err = MessageManager.SYSTEM.createNewNegativeMessage("Serwer DATEZONE OFFLINE - chwilowo " +
                        "niedostępny");
                    break;
                default:
                    err = getResponseMessage(client,iHttpRawResponse,user);
                    break;
        }
        return err;
    }

    /**
     * Besides authorizing, this stores login mode 7, which is what run passes to tryLoginForMode
     * on the next attempt, and hands the current cookies to handlePostLoggedIn.
     */
    private void auth(ISUser user, IHttpRawResponse iHttpRawResponse) {
        WebAccountSession webPart = user.getUserWebPart();
        if (webPart != null) {
            webPart.authorize(true);
            webPart.setLoginMode(7);
            user.getBaseData().handlePostLoggedIn(webPart.getUserCookies());
        }
    }

    /**
     * URL, query and the language-specific cookie string all come from the user's web part for the
     * same mode; the language is the user content language from settings. The web part must be
     * present, since it is dereferenced without a check.
     */
    private IHttpRawResponse getRequestForMode(HttpClient client, ISettings settings, ISUser user, int mode)
            throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
        WebAccountSession webPart = user.getUserWebPart();
        String url = webPart.getUrlForMode(mode);
        String query = webPart.getQueryForMode(mode,user.getBaseData(),true);
        String lang = settings.getUserContentLangOrDefaultSupported();
        String cookieString = webPart.getCookieStringForLang(mode,lang);
        return getResponseForMode(client, mode, url, query, cookieString);
    }

    /**
     * Modes 1, 3 and 10 POST the query as the body. Modes 2, 5 and 6 GET the URL and ignore the
     * query. Mode 9 POSTs an empty body to url, AsciiStrings.STRING_QUESTION_MARK and query joined
     * together. Every other mode, -1 included, throws IllegalStateException.
     */
    private IHttpRawResponse getResponseForMode(HttpClient client, int mode, String url, String query,
                                                String cookieString)
            throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        IHttpRawResponse iHttpRawResponse;
        switch (mode) {
            case 1:
            case 3:
            case 10:
                iHttpRawResponse = client.postWithCookies(url, query, cookieString);
                break;
            case 2:
            case 5:
                iHttpRawResponse = client.getWithCookies(url, cookieString);
                break;
            case 6:
            {
                iHttpRawResponse = client.getWithCookies(url, cookieString);
            }
            break;
            case 9:
            {
                // POST with the query appended to the url
                String data = url
                        + AsciiStrings.STRING_QUESTION_MARK
                        + query;

                iHttpRawResponse = client.postWithCookies(data,"",cookieString);
                break;
            }
            default:
                throw new IllegalStateException("Can't get response fo unsupported mode: "+mode);
        }
        return iHttpRawResponse;
    }

    /**
     * Puts the session cookies on the given client and calls setNoSocketCloseTimeOut on it before
     * fetching the page, so both settings are changed on the caller's client. Any exception is
     * logged and yields null, and a null result also logs a warning.
     */
    private String getActivityIdFromSmallCoarsoUrl(HttpClient client, ISUser user, ISettings settings) {
        String activityId=null;
        try {
            String lang = settings.getUserContentLangOrDefaultSupported();
            String cookieString = user.getUserWebPart().getCookieStringForLang(lang);
            client.setCookies(cookieString);
            client.setNoSocketCloseTimeOut();
            HttpRawResponse httpRawResponse = client.getGetAsHttpRaw(URLS.DatezoneUrls.DZ_COARSO_SMALL_PAGE);
            IDocument iDocument = httpRawResponse.getAsIDocumentForUTF8();
            activityId = ActivityIdParser.getCoarSoActivity(iDocument);
        } catch (Exception e) {
            getLogger().error("Can't get activityId from user panel: " + e.getMessage());
        }
        if(activityId ==null) {
            getLogger().warn("Parsing data in class: {} partial failed!. No 'activityID'" +
                    " on document script with listen function",getClass().getSimpleName());
        }
        return activityId;
    }

    /**
     * Authorizes the user's web part after login.
     * @param err message to pass on, may be null
     * @param client http client
     * @param user user being logged in
     * @param settings settings
     * @return the given message, or the logged-in message when none was given
     */
    public Message2 onPostLogin(Message2 err,HttpClient client, ISUser user, ISettings settings)
    {
        // auth runs whatever err holds, so the web part is marked authorized and switched to mode
        // 7 even when a negative message is returned.
        auth(user, null);
        return err == null ? MessageManager.SYSTEM.LOGGED_IN_MESSAGE : err;
    }

    /**
     * Used for non-redirect login responses. If the page lacks the expected form fields, a
     * form-field error with code -2 is returned; otherwise the page's own message is extracted. A
     * NoSuchElementException from either step triggers a maintenance-loader check, then captcha
     * detection. Any other failure becomes UNEXPECTED_ERROR_MESSAGE.
     */
    @NonNull
    private Message2 getResponseMessage(HttpClient httpClient, IHttpRawResponse iHttpRawResponse, ISUser user) {
        Document document;
        Message2 err;
        try {
            document = iHttpRawResponse.getAsDocument("UTF-8");
            try {
                boolean loginInfo = user.getUserWebPart().hasProperFormFields(new IDocumentWrapper(document));
                if(!loginInfo)
                {
                    err = MessageManager.SYSTEM.createFormFieldError(
                            _settings.getContext(),
                            -2,_settings.getUserContentLangOrDefaultSupported());
                } else {
                    err = MessageManager.SYSTEM.tryGetMessageOrThrow(document);
                }
            } catch (NoSuchElementException nse) {
                if (!checkForLoaderId(document)) {
                    try {
                        err = Captcha.detect(iHttpRawResponse);
                    } catch (NoSuchElementException e) {
                        // Rewrapping as a plain Exception sends it to the outer catch, so a page
                        // with neither loader nor captcha ends as UNEXPECTED_ERROR_MESSAGE.
                        throw new Exception("No cloud or loader detected: " + e);
                    }
                } else {
                    // modernization
                    String msg = _settings.getDeviceSafe()
                            .getDeviceLang().equals("pl") ?
                            "Trwa modernizacja serwisu datezone..." :
                            "Datezone server is in maintenance mode...";

                    err = MessageManager.SYSTEM.createNewNegativeMessage(msg);
                }
            }
        } catch (Exception e) {
            getLogger().error("Cant get Response from Login on STATUS OK : {}",e.getMessage());
            err = MessageManager.SYSTEM.UNEXPECTED_ERROR_MESSAGE;
        }
        return err;
    }

    /**
     * Any failure, parsing included, becomes a negative message carrying the exception text, which
     * can itself be null.
     */
    public Message2 remindPassword(HttpClient client, ISettings settings, ISUser user, int mode) {
        Message2 err;
        try
        {
            IHttpRawResponse iHttpRawResponse = getRequestForMode(client, settings, user, mode);
            Document document = iHttpRawResponse.getAsDocumentForUTF8();
            err = MessageManager.SYSTEM.tryGetMessage(document);
        } catch (Exception e) {
            e.printStackTrace();
            err = MessageManager.SYSTEM.createNewNegativeMessage(e.getMessage());
        }
        return err;

    }

    /**
     * Checks the given document for the software update notice or the loader image.
     *
     * @param document document to {@link Elements#select(String)} searching
     * @return true when the update notice or the loader was found
     */
    @NonNull
    private boolean checkForLoaderId(@NonNull Document document) {
        Elements idElement;
        String idValue;
        boolean correct =false;
        // Only the first "table td" cell is checked, and both sides are lowercased, so the
        // comparison ignores case. The img fallback runs only when no such cell exists: a page
        // whose first cell holds other text returns false even if it also shows the loader image.
        idElement = document.select("table td");
        if(idElement!=null && !idElement.isEmpty()) {
            idValue = idElement.get(0).text();
            idValue = idValue != null ? idValue.toLowerCase() : null;
            if (idValue != null && idValue.contains("Trwa aktualizacja oprogramowania".toLowerCase()))
                correct = true;
            else correct = false;
        } else {
            idElement = document.select("img");
            if (idElement != null && !idElement.isEmpty()) {
                // jsoup's Elements.attr returns the src of the first matched image that has one,
                // so only that image's path is checked.
                correct = idElement.attr("src").contains("img/icon/load.gif");
            }
        }
        if(!correct)
        {
            // Logged every time the result is false, including when the page simply is not a
            // maintenance page.
            getLogger().error("No loader detected on given document");
        }
        return correct;
    }

    /**
     * The field name comes from settings alone; nothing user-specific is involved.
     */
    public String getFieldNameFromSharedPref(ISettings settings)
    {
        return settings.getAddLoginFieldName();
    }

    /**
     * Joins the web login, the configured delimiter and the password: login "user1", delimiter ":"
     * and password "pw" give "user1:pw".
     */
    public String getFieldValueFromSharedPref(ISUser user, ISettings settings)
    {
        String loginFieldDelim = settings.getAddLoginFieldValueDelim();
        return user.getUserWebPart().getWebLogin()+loginFieldDelim+user.getBaseData().getPassword();
    }
}
