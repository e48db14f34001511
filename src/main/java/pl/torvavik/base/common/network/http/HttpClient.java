package pl.torvavik.base.common.network.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.crypto.ssl.factories.AdditionalKeyStoresSSLSocketFactory;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.base.common.network.errors.LoggingTimeoutDispatcher;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.IShortSettings;

public class HttpClient<S extends Socket> extends HttpBaseClient<S> {

    /**
     * tag logow
     */
    private final static String HTTP_CLIENT_TAG = "HTTP.CL";

    /**
     * przechowuje auth xdebug cookie
     */
    protected static String _debugCookie;

    /**
     * obiekt cache dla default ssl factory
     */
    protected static AdditionalKeyStoresSSLSocketFactory _defSSlFactory;

    /**
     * czy rozpoczecie klienta zawsze ma przelaczac cache na default factory
     */
    private static boolean _setReuseDefSSlFactory;

    /**
     * ustawia czy rozpoczecie klienta zawsze ma przelaczac cache na default factory
     *
     * @param reuse true gdy reuse default factory
     */
    public static void setReuseDefaultSSlFactory(boolean reuse) {
        _setReuseDefSSlFactory = reuse;
    }

    /**
     * ustawia tryb debugowania dla php
     *
     * @param set debugowanie wlaczone
     */
    public static void setPHPDebugCookie(boolean set) {
        _debugCookie = set
                ? "XDEBUG_SESSION=PHPSTORM;path=/;"
                : null;
    }

    /**
     * metoda pomocnicza zwracajaca socket client bez cookies
     *
     * @return obiekt HttpClient<Socket>
     */
    public static HttpClient<Socket> getSocketClient() {
        return getSocketClient(null, null);
    }

    /**
     * metoda pomocnicza zwracajaca socket client
     *
     * @return obiekt HttpClient<Socket>
     */
    public static HttpClient<Socket> getSocketClient(String cookieString, ISettings settings) {
        // Fixes the socket type to plain Socket, unlike getClient, where the caller's type
        // inference picks S.
        return new HttpClient<Socket>(cookieString, settings);
    }

    /**
     * metoda pomocnicza zwracajaca zwykly client
     *
     * @return obiekt HttpClient<S>
     */
    public static <S extends Socket> HttpClient<S> getClient(ISettings settings) {
        return getClient(null, settings);
    }

    /**
     * metoda pomocnicza zwracajaca zwykly client
     *
     * @return obiekt HttpClient<S>
     */
    public static <S extends Socket> HttpClient<S> getClient() {
        return getClient(null, null);
    }

    /**
     * metoda pomocnicza zwracajaca zwykly client
     *
     * @return obiekt HttpClient<S>
     */
    public static <S extends Socket> HttpClient<S> getClient(String cookieString, ISettings settings) {
        return new HttpClient<S>(cookieString, settings);
    }

    /**
     * metoda pomocnicza zwracajaca zestawiony client
     *
     * @return obiekt HttpClient<S> w trybie retry
     */
    public static <S extends Socket> HttpClient<S> getRetryTimeoutClient(int maxRetryCount) {
        return getRetryTimeoutClient(null, null, maxRetryCount);
    }

    /**
     * metoda pomocnicza zwracajaca zestawiony client
     *
     * @return obiekt HttpClient<S> w trybie retry
     */
    public static <S extends Socket> HttpClient<S> getRetryTimeoutClient(String cookieString, ISettings settings, int maxRetryCount) {
        HttpClient<S> httpClient = getClient(cookieString, settings);
        httpClient.setMaxRetryCount(maxRetryCount);
        // Timeout errors go to the logging dispatcher, which works alongside the retry limit set
        // just before.
        httpClient.setConnectionErrorDispatcher(new LoggingTimeoutDispatcher<S>());
        return httpClient;
    }

    public static <S extends Socket> HttpClient<S> getDefaultRetryTimeoutClient(String cookieString, ISettings settings) {
        return getRetryTimeoutClient(cookieString, settings, 3);
    }

    /**
     * zwraca client retry z cookies i ustawieniami biezacej sesji
     *
     * @param sessionManager manager sesji lub null
     * @return obiekt HttpClient<S> w trybie retry
     */
    public static <S extends Socket> HttpClient<S> getDefaultRetryTimeoutClient(ISessionManager sessionManager) {
        // A null session manager gives a client with no cookies and no settings. Null settings
        // pass a null language to the cookie lookup.
        ISettings settings = sessionManager != null ? sessionManager.getSettings() : null;
        String cookieString = sessionManager != null
                ? sessionManager.getCurrentUser().getUserWebPart().getCookieStringForLang(
                        settings != null ? settings.getUserContentLangOrDefaultSupported() : null)
                : null;
        // Uses the same default of 3 retries as the overload above.
        return getRetryTimeoutClient(cookieString, settings, 3);
    }

    /**
     * konstruktor klienta bez konkretnej sesji uzytkownika
     */
    public HttpClient(@Nullable String cookieString, @Nullable ISettings settings) {
        // Order matters: cookies first, then the shared SSL factory reuse from the static flag,
        // then per-session settings (which may set factory reuse again), and last the protected
        // debug cookie.
        super();
        if (cookieString != null) {
            setCookies(cookieString);
        }
        initializeDefaultsPre();
        if (settings != null) {
            initializeClient(settings);
        }
        // The debug cookie is read only here, so setPHPDebugCookie affects only clients built
        // afterwards.
        initializeDefaultsPost();
    }

    /**
     * zwraca stan debuggera php
     *
     * @param settings intf ustawień
     * @return true gdy wlaczone debugowanie
     */
    public static boolean getPHPDebugCookiePersistent(IShortSettings settings) {
        boolean enabledDebug = false;
        // The preference file name and the "PHPD" key must match setPHPDebugCookiePersistent, or
        // the saved choice is never read back.
        SharedPreferences preferences = UtilsContext.getSharedPreferencesPrivate(settings != null ? settings.getContext() : null, String.valueOf(10));
        // With no preferences available, debugging is reported as off.
        if (preferences != null) {
            enabledDebug = preferences.getBoolean("PHPD", false);
        }
        return enabledDebug;
    }

    /**
     * ustawia ustawienie debuggera php
     *
     * @param settings intf ustawień
     */
    public static void applyPHPDebugCookiePersistent(IShortSettings settings) {
        boolean enabledDebug = getPHPDebugCookiePersistent(settings);
        // Only the static cookie changes, so existing clients keep whatever state they were built
        // with.
        setPHPDebugCookie(enabledDebug);
    }

    /**
     * zapisuje wybor debugowania w ustawieniach
     *
     * @param settings   intf ustawień
     * @param newValue   nowa wartosc
     */
    public static void setPHPDebugCookiePersistent(IShortSettings settings, boolean newValue) {
        SharedPreferences preferences = UtilsContext.getSharedPreferencesPrivate(settings != null ? settings.getContext() : null, String.valueOf(10));
        // With no preferences available, the choice is silently not saved.
        if (preferences != null) {
            preferences.edit().putBoolean("PHPD", newValue).apply();
        }
    }

    /**
     * inicjalizuje defaulty dla klienta
     */
    private void initializeDefaultsPost() {
        // Added as a protected cookie so it is kept apart from the session cookies set in the
        // constructor.
        if (_debugCookie != null) {
            addProtectedCookies(_debugCookie);
        }
    }

    /**
     * metoda inicjalizuje pre post zmienne defaultowe
     * - wymaga object cache defSSlFactory
     */
    private void initializeDefaultsPre() {
        // Static switch that applies to every client constructed while it is on.
        if (_setReuseDefSSlFactory) {
            setDefaultReuseSocketFactory();
        }
    }

    /**
     * inicjalizuje klienta od ustawień danej sesji
     *
     * @param settings obiekt ISettings
     */
    private void initializeClient(@NonNull ISettings settings) {
        try {
            addLangBasedOnUserSettings(settings);
            setSocketReadTimeOut(settings.getSocketReadTimeOut());
            setUserAgent(settings.getUserAgent());
            //ustawienie proxy
            setProxyEnabled(settings.getProxyEnabled());
            // This can turn on factory reuse even when the static flag left it off. It never turns
            // it off.
            if (settings.reuseSocketFactory()) {
                setDefaultReuseSocketFactory();
            }
            if (isProxyEnabled()) {
                setProxyHostName(settings.getProxyAddress());
                try {
                    // A null or non-numeric port throws NumberFormatException. It is only logged,
                    // so the proxy stays enabled with the host set and the port unchanged.
                    setProxyPort(Integer.parseInt(
                            settings.getProxyPort()));
                } catch (NumberFormatException nex) {
                    getLogger().warn(nex.getMessage() + " while parsing proxy port!");
                }
            }
        } catch (IllegalStateException ise) {
            getLogger().error(ise.getMessage());
        }
    }

    /**
     * ustawia default factory jako reuse dla klienta
     */
    private void setDefaultReuseSocketFactory() {
        // Every client using this callback shares one static factory. The first creation finds
        // null and builds one, later clients reuse the cached one, and each newly created factory
        // replaces it for all.
        setReuseSocketFactory(new IOnReuseSSLFactory() {
            @Override
            public AdditionalKeyStoresSSLSocketFactory beforeCreateFactory() {
                return _defSSlFactory;
            }

            @Override
            public void onFactoryCreated(AdditionalKeyStoresSSLSocketFactory socketFactory) {
                HttpClient._defSSlFactory = socketFactory;
            }
        });
    }

    /**
     * metoda ustawia odpowiedni headers language
     *
     * @param settings obiekt konfiguracyjny
     * @return obiekt Http client
     */
    public HttpBaseClient<S> addLangBasedOnUserSettings(ISettings settings) {
        // Null settings fall back to English.
        String lang = settings != null
                ? settings.getUserContentLangOrDefaultSupported()
                : "en";
        // A switch on a String throws NullPointerException for a null value, so settings must
        // return a non-null language. Any value other than "pl" falls through to English.
        switch (lang) {
            case "pl":
                addLangPL();
                break;
            default:
            case "en":
                addLangEN();
                break;
        }
        return this;
    }

    /**
     * wykonuje metode postGetAsHttpRaw(url,query,false)
     *
     * @param _url   url do wykoniania get
     * @param _query query do wywolania
     * @return obiekt HttpRawResponse
     * @throws IOException              błąd I/O zwracany przez socket
     * @throws NoSuchAlgorithmException brak odpowiedniego algorytmu
     * @throws InstantiationException
     * @throws IndexOutOfBoundsException
     */
    public HttpRawResponse postGetAsHttpRaw(String _url, String _query)
            throws IOException, NoSuchAlgorithmException,
            InstantiationException, KeyManagementException,
            SocketTimeoutException, IndexOutOfBoundsException {
        return postGetAsHttpRaw(_url, _query, false);
    }


    /**
     * metoda zwraca asRaw z wywolania post
     *
     * @param _url   url do wykonania post
     * @param _query wysylane parametry
     * @return obiekt HttpRawResponse
     * @throws IOException               błąd I/O zwracany przez socket
     * @throws NoSuchAlgorithmException  brak odpowiedniego algorytmu
     * @throws InstantiationException    nie utworzono obiektu HttpRawResponse
     * @throws KeyManagementException
     * @throws IndexOutOfBoundsException
     */
    public HttpRawResponse postGetAsHttpRaw(String _url, String _query, boolean reuseEnabled) throws IOException, NoSuchAlgorithmException,
            InstantiationException, KeyManagementException, SocketTimeoutException,
            IndexOutOfBoundsException {
        IHttpRawResponse hr = post(_url, _query, reuseEnabled);
        // Only an HttpRawResponse or a subclass is returned. A null response or any other
        // IHttpRawResponse type gives null, not an exception.
        hr = hr != null && HttpRawResponse.class.isAssignableFrom(hr.getClass())
                ? (HttpRawResponse) hr
                : null;
        return (HttpRawResponse) hr;
    }

    /**
     * wykonuje get z wykorzystaniem get(url)
     *
     * @param _url url do wywołania
     * @return obiekt HttpRawResponse
     * @throws IOException              błąd I/O zwracany przez socket
     * @throws NoSuchAlgorithmException brak odpowiedniego algorytmu
     * @throws InstantiationException
     * @throws IndexOutOfBoundsException
     */
    public HttpRawResponse getGetAsHttpRaw(String _url)
            throws IOException, NoSuchAlgorithmException, InstantiationException,
            KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException {
        return getGetAsHttpRaw(_url, false);
    }

    /**
     * zwraca HttpRawResponse dla get
     *
     * @param _url             adres url
     * @param reuseAddressIfOk ponowne uzycie adresu gdy ustawiony
     * @return obiekt HttpRawResponse
     * @throws IOException               błąd I/O zwracany przez socket
     * @throws NoSuchAlgorithmException  brak odpowiedniego algorytmu
     * @throws InstantiationException    nie utworzono obiektu HttpRawResponse
     * @throws KeyManagementException
     * @throws IndexOutOfBoundsException
     */
    public HttpRawResponse getGetAsHttpRaw(String _url, boolean reuseAddressIfOk) throws IOException, NoSuchAlgorithmException,
            InstantiationException, KeyManagementException, SocketTimeoutException,
            IndexOutOfBoundsException {
        IHttpRawResponse hr = get(_url, reuseAddressIfOk);
        // Same narrowing as the POST variant: null for a missing response or a response of another
        // type.
        hr = hr != null && HttpRawResponse.class.isAssignableFrom(hr.getClass())
                ? (HttpRawResponse) hr
                : null;
        return (HttpRawResponse) hr;
    }

    /**
     * klasy testow i debug
     */
    public static final class HttpBaseClientTests<S extends Socket> {

        /**
         * plik testowy
         */
        @Nullable
        private static File _testFile;

        /**
         * zwraca testowy plik
         *
         * @return plik
         */
        public static File getTestFile() {
            return _testFile;
        }

        /**
         * metoda pobiera plik z zasobow
         *
         */
        @Nullable
        public static void setTestFile(Context context) {
            final String file = "test.txt";
            try {
                // On IOException the stack trace is printed and the previous test file, possibly
                // null, is kept.
                HttpBaseClientTests._testFile = UtilsFiles.getFileViaAssets(context, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * metoda wysyła testowy post przez socket
         *
         * @param url   adres
         * @param query query do wysłania
         * @return obiekt HttpBaseClient
         * @throws Exception
         */
        public HttpBaseClient<S> sendTestPostViaSocket(String url, String query) throws Exception {
            HttpBaseClient<S> client = HttpClient.getClient();
            client.post(url, query);
            return client;
        }

        /**
         * wysyła multipart via raw
         *
         * @param testMultipartAddress adres testowy
         * @return obiekt HttpRawResponse
         */
        public HttpRawResponse postMultipartRawTest(String testMultipartAddress)
                throws IOException,
                NoSuchAlgorithmException,
                KeyManagementException,
                InstantiationException,
                UnknownHostException,
                IndexOutOfBoundsException,
                UnsupportedOperationException,
                SSLHandshakeException {
            HttpBaseClient<S> client = HttpClient.getClient();
            client.setServerURLAddress(testMultipartAddress);
            S socket = client.prepareSocket();
            // The same boundary must appear in the Content-Type header and in every part
            // delimiter.
            String boundary = client.getBoundary(true);
            // Content-Length must count the encoded bytes, not the characters, so the body is
            // encoded before the header is built. For example, "ą" is 1 char but 2 bytes in UTF-8.
            byte[] bytesParts = getRawMultipartParts(boundary).getBytes("UTF-8");
            byte[] bytesHeader = getRawMultipartHeader(boundary, String.valueOf(bytesParts.length)).getBytes("UTF-8");
            // The header must be written before the body. Its trailing empty line marks where the
            // body starts.
            try {
                socket.getOutputStream().write(bytesHeader);
                socket.getOutputStream().write(bytesParts);
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            return client.readSocketResponse(socket, true);
        }

        /**
         * naglowek wysylanej paczki
         *
         * @return naglowek
         */
        private String getRawMultipartHeader(String boundary, String ct) {
            StringBuffer sb = new StringBuffer();
            sb
                    .append("POST /test_multipart.php HTTP/1.1\r\n")
                    .append("Host: multipart-test.example\r\n")
                    .append("Content-Length:")
                    .append(ct)
                    .append("\r\n")
                    .append("Content-Type: multipart/form-data; boundary=")
                    .append(boundary)
                    .append("\r\n")
                    .append("Connection: close\r\n")
                    .append("\r\n");
            return sb.toString();
        }

        /**
         * party wysylanej paczki
         *
         * @return parts szablonu wysylanej paczki
         */
        private String getRawMultipartParts(String boundary) {
            StringBuffer sb = new StringBuffer();
            sb
                    .append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"param1\"\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\n")
                    .append("\r\n")
                    .append("value1\r\n")
                    .append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"param2\"\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\n")
                    .append("\r\n")
                    .append("value2\r\n")
                    .append("--").append(boundary).append("--\r\n");
            return sb.toString();
        }

        /**
         * testuje wysylanie multiparts
         *
         * @param testMultipartAddress adres testowy
         * @return odpowiedz hhtp
         */
        public HttpRawResponse postMultipartTest(String testMultipartAddress) throws Exception, IndexOutOfBoundsException {
            HttpBaseClient<S> client = HttpClient.getClient();
            final MultipartPart p1 = new MultipartPart("param1", "value1", "text/plain", "UTF-8", false);
            final MultipartPart p2 = new MultipartPart("param2", "value2", "text/plain", "UTF-8", true);
            // getTestFile() is null until setTestFile has run, so the file part gets no file in
            // that case.
            final MultipartPart p3 = new MultipartPart("file", getTestFile(), true, true);
            return client.postMultipart(testMultipartAddress, new ArrayList<MultipartPart>() {{
                add(p1);
                add(p2);
                add(p3);
            }});
        }
    }
}
