package pl.torvavik.base.common.network.http;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.http.MimeTypes;
import pl.torvavik.base.common.constrains.http.FormFields;
import pl.torvavik.base.common.constrains.http.SchemeUtils;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.HtmlTextCodes;
import pl.torvavik.base.common.constrains.codepage.HeaderTokens;
import pl.torvavik.base.common.crypto.keystore.KeyStoreTools;
import pl.torvavik.base.common.crypto.ssl.factories.AdditionalKeyStoresSSLSocketFactory;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.interfaces.network.http.IConnectionErrorDispatcher;
import pl.torvavik.base.common.logger.TraceDumper;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.R;
import pl.torvavik.base.common.network.cookies.CookieStore;
import pl.torvavik.base.common.network.dns.DnsOverride;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.base.common.bytes.MixedBytesReader;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.base.common.utils.streams.read.ReadInputStream;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.message.MessageManager;

/**
 * Base client implementation for request all types methods via java socket.
 * 
 * @param <S>
 *            Socket type to use in client
 */
public class HttpBaseClient<S extends Socket> implements MimeTypes, FormFields,
		SchemeUtils.ProtocolVersions, AsciiStrings, HtmlTextCodes, IHttpBaseClient<S> {
	private static final String TAG_HTTP_CL_BASEL = "HTTP.CL.BASE";

	/**
	 * Protocol level of tcp socket options
	 */
	private static final int SOL_TCP = 6;
	/**
	 * Option id of tcp keep alive probes count
	 */
	private static final int TCP_KEEPCNT = 6;
	/**
	 * Option id of tcp keep alive idle time
	 */
	private static final int TCP_KEEPIDLE = 4;
	/**
	 * Option id of tcp keep alive interval between subsequent keepalive probes
	 */
	private static final int TCP_KEEPINTVL = 5;
	/**
	 * Returns the root logger used by the client.
	 * 
	 * @return logger instance
	 */
	protected static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	/**
	 * Counter to distinguish sockets when next is returned from {@link #getSocket(boolean)}
	 */
	private final static AtomicInteger _counter = new AtomicInteger(0);
	/**
	 * Default timeouts values
	 */
	public interface SocketTimeOut {
		/**
		 * Default timeout for httpClient
		 */
		int R_DEFAULT = 30 * 1000;
		/**
		 * Close time out value meaning no linger time.
		 */
		int W_NONE = 0;
		/**
		 * Close timeouts are seconds, as they go to setSoLinger. QUARTER and HALF are negative, so
		 * they never clash with a real timeout. DOUBLE, FORTH and SIXTH do clash with 2, 4 and 6.
		 */
		int W_DEFAULT = 1;
		int QUARTER = -4;
		int HALF = -2;
		int DOUBLE = 2;
		int FORTH = 4;
		int SIXTH = 6;
	}
	private static final int SOCKET_TAG_CLIENT_BASE = -235802127;
	/**
	 * Char delimiter dividing Header from value
	 */
	protected static final char HEADER_SPLIT_DELIMITER = ':';
	/**
	 * Char delimiter string dividing fields in header value
	 */
	protected static final char HEADER_FIELD_SPLIT_DELIMITER = ';';
	/**
	 * Char delimiters dividing multiple headers with the same name.
	 */
	public static final char MULTIPLE_SAME_HEADERS_DELIMITER_V2 = '\n';
	public static final char MULTIPLE_SAME_HEADERS_DELIMITER_V1 = ',';

	/**
	 * keystore default password
	 */
	private static final String DEF_KEYSTORE_PASSWORD ="<keystore-password>";
	/**
	 * keystore default resource id
	 */
	private static final int DEF_KEY_STORE = R.raw.cert;
	/**
	 * multipart form boundary prefix default value
	 */
	private static final String DEF_BOUNDARY_PREFIX = "WebKitFormBoundary";
	/**
	 * default lowest supported protocol is TLSv1, newer TLS versions supported by socket are enabled too
	 */
	private static final String DEF_SSL_PROTOCOL = "TLSv1";
	/**
	 * default client user agent - compiled to Firefox 45 compatibility
	 */
	private static final String DEF_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64; rv:45.0) Gecko/20100101 Firefox/45.0";
	/**
	 * Requested socket receive buffer size in bytes
	 */
	private static final int DEF_SO_RECEIVE_BUFFER = 10240;
	/**
	 * Flag telling if proxy is used for plain sockets
	 */
	private boolean _isProxyEnabled = false;

	/**
	 * Timeout value for socket when reading response of request and basically when reading response any data timeout is set -
	 * after time out {@link java.net.SocketTimeoutException} will be thrown
	 */
	private int _socketReadTimeOut = SocketTimeOut.R_DEFAULT;
	/**
	 * Timeout time value of time waits for socket to close
	 */
	private int _socketWriteTimeOut = SocketTimeOut.W_DEFAULT;
	/**
	 * Interface of filter parser to use in processing http request result.
	 */
	private IHtmlParser _httpClientParser;
	/**
	 * Receiver of connection error events
	 */
	private IConnectionErrorDispatcher<S> _connectionErrorDispatcher;
	/**
	 * Optional. When it is null, every new SSL socket gets a freshly built factory.
	 */
	private IOnReuseSSLFactory _reuseSocketFactory;
	/**
	 * Interface of callback when request is about to be send
	 */
	private IOnRequestCallback _iOnRequestCallback;
	/**
	 * Trusted store for new SSL factories. It is null until initializeKeyStore has loaded one.
	 */
	private KeyStore _keyStore;
	private Proxy _proxy;

	/**
	 * Standard debugging method - does some low level debug infos
	 */
	private static boolean strictDebugEnabled = false;

	/**
	 * Static: this switches debug output for every client at once, even though
	 * isStrictDebugEnabled is an instance method.
	 */
	public static void setStrictDebugEnabled(boolean isEnabled) {
		HttpBaseClient.strictDebugEnabled = isEnabled;
	}

	/**
	 * Tells if additional verbosity was set to true
	 *
	 * @return true if verbosity is enabled, false otherwise
	 */
	public boolean isStrictDebugEnabled() {
		return strictDebugEnabled;
	}

	public HttpBaseClient<S>  setConnectionErrorDispatcher(IConnectionErrorDispatcher<S> connectionErrorDispatcher) {
		_connectionErrorDispatcher = connectionErrorDispatcher;
		return this;
	}

	/**
	 * Sets on call request  listener to get notified when request is about to be send
	 *
	 * @param onRequestCallback
	 */
	public void setOnRequestCallback(IOnRequestCallback onRequestCallback) {
		_iOnRequestCallback = onRequestCallback;
	}

	/**
	 * Sets optional custom implementation factory for socket
	 *
	 * @param iOnReuseSSLFactory event receiver for factory
	 */
	public void setReuseSocketFactory(IOnReuseSSLFactory iOnReuseSSLFactory) {
		_reuseSocketFactory = iOnReuseSSLFactory;
	}

	/**
	 * Exposed client parser instance - used only when reply to server is received from real server
	 *
	 * @return parser instance
	 */
	public IHtmlParser getHttpClientParser() {
		if(_httpClientParser==null) {
			_httpClientParser = tryGetDefaultParserImplementation();
		}
		return _httpClientParser;
	}

	private IHtmlParser tryGetDefaultParserImplementation() {
		IHtmlParser clParser;
		// The parser class is looked up by name at run time. Any failure gives null; the field
		// then stays null, and loading is tried again on the next call.
		try {
			Class<?> clParserClass = Class.forName("pl.torvavik.base.common.parsers.http.clientimpl.JSoupHttpParser");
			Method implementation = clParserClass.getDeclaredMethod("getImplementation");
			UtilsAccessible.setAccessible(implementation, true);
			clParser = (IHtmlParser)implementation.invoke(null);
		} catch (Exception e) {
			if (isStrictDebugEnabled()) {
				getLogger().warn("{}:"+"tryGetDefaultParserImplementation() failed: {}", TAG_HTTP_CL_BASEL,e.getMessage());
			}
			clParser = null;
		}
		return clParser;
	}

	/**
	 * Constructs coma separated string with quality param for create weight
	 * of given params  [param1, param2 ..{, paramN}. Params are iterated from first to last and
	 * weight is decreasing by factor of [1/num of params].
	 *
	 * @param valuesForWeight values to use in params
	 * @return string with params
	 */
	private String getHeaderValWithWeight(String ... valuesForWeight) {
		// Weights fall by 1/n from 1.0. The first value gets no quality parameter, and a comma
		// follows each value whose next weight is not zero. For four values the weights are 1.0,
		// 0.75, 0.5 and 0.25, all exact in float; for two they are 1.0 and 0.5. No arguments give
		// an empty string.
		StringBuilder sb = new StringBuilder();
		int l = valuesForWeight.length;
		float step = 1.0f / (float)l;
		float weight =  1.0f;
		for(String v:valuesForWeight) {
			sb.append(v);
			if(weight != 1.0f) {
				sb.append(STRING_SEMICOLON).append(HeaderTokens.QUALITY).append(weight);
			}
			weight -= step;
			if(weight !=0.0f) {
				sb.append(STRING_COMMA);
			}
		}
		return sb.toString();
	}

	private String getEncodingField(String ... encoding) {
		return UtilsManipulation.join(STRING_COMMA,encoding);
	}

	/**
	 * Method sends preflight options request and then makes GET request on same url
	 * using headers allowed by the options response.
	 *
	 * @param origin - string as http etc.
	 * @param referrer - url of referrer
	 * @param targetCorsUrl url of CORS service:
	 * @param eTag if module was downloaded before send eTag from it. if not send null value
	 * @return instance of raw request response for GET request
	 * @throws KeyManagementException see child methods for more info
	 * @throws NoSuchAlgorithmException  see child methods for more info
	 * @throws InstantiationException  see child methods for more info
	 * @throws IOException see child methods for more info
	 */
	public IHttpRawResponse getCorsRequest(String origin, String referrer, String targetCorsUrl, String eTag) throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
		return new CorsRequest(origin,referrer).getCors(targetCorsUrl,eTag);
	}

	public static String getCRLF() {
		return STRING_CRLF;
	}

	/**
	 * PR Basic access control request headers to enclose in CORS preflight request
	 */
	public static final String PR_BASIC_AC_REQUEST_HEADERS =
			"Accept,If-Modified-Since,If-None-Match".toLowerCase();

	/**
	 * Returns language header value for Polish with English fallback.
	 *
	 * @return weighted language list: pl-PL, pl, en-US, en
	 */
	public String getLanguagePLEN() {
		return getHeaderValWithWeight("pl-PL", "pl", "en-US", "en");
	}

	/**
	 * Returns language header value for EN language.
	 *
	 * @return weighted language list: en-US, en
	 */
	public String getLanguageEN() {
		return getHeaderValWithWeight("en-US", "en");
	}

	/**
	 * Server url address from which response will be taken
	 */
	private String _serverUrlAddress;
	private static final String EXCEPTION_REFUSED = "ECONNREFUSED";
	private static final String EXCEPTION_REFUSED_2 = "Connection refused";

	/**
	 * Protected client constructor.
	 * <p><b>NOTE:</b> - constructs instance <b> without default headers </b>,
	 * they are added on first header operation.
	 */
	protected HttpBaseClient() {
	}



	/**
	 * Last used cookie in string format for requests resent to same origin - in CORS or normal gets/posts
	 */
	private String _cookie;
	/**
	 * Last used cookie in string format for requests resent to same origin - in CORS or normal gets/posts - the protected one
	 * - eg. internal cookies when prefetching web pages cookies etc.
	 */
	private String _protectedCookie;
	/**
	 * Host whose response set the cookie string, which is sent to that host only; null for a cookie
	 * string given through setCookies, which goes to every host
	 */
	private String _cookieHost;
	/**
	 * Method concat cookie string param using separator
	 *
	 * @param cookieString string1 to concat
	 * @param cookieString2 string2 to concat
	 */
	protected String concatCookies(String cookieString,
			String cookieString2) {
		// Null parts are dropped. When both parts are present, the result is the first,
		// STRING_SEMICOLON, a space, then the second. When one is null the result is the other.
		// When both are null the result is null, which removes the Cookie header in
		// setCookiesInternal.
		return cookieString!=null && cookieString2!=null ? cookieString +STRING_SEMICOLON +" "+cookieString2 :
				(cookieString == null ? cookieString2 : cookieString);
	}

	/**
	 * Adds to private protected set internal - invisible to user extern cookie
	 *
	 * @param cookieString cookie string to set
	 * @return this instance
	 */
	protected HttpBaseClient<S> addProtectedCookies(String cookieString) {
		// The header picks up the new protected cookie only when setCookiesInternal runs next,
		// e.g. through setCookies or resetHeaders.
		_protectedCookie = cookieString;
		return this;
	}

	/**
	 * Sets cookie string in current client
	 *
	 * @param cookies cookie string to use in requests
	 */
	public HttpBaseClient<S> setCookies(@Nullable String cookies) {
		// A null string turns inclusion off. This removes the user cookie from the header but
		// keeps a protected one.
		_cookie = cookies;
		_cookieHost = null;
		setIncludeCookies(cookies!=null);
		return this;
	}

	/**
	 * Sets request should include cookies
	 *
	 * @param include include or not
	 */
	public HttpBaseClient setIncludeCookies(boolean include) {
		_includeCookies = include;
		setCookiesInternal();
		return this;
	}

	/**
	 * Flag telling if cookies are included in requests
	 */
	private boolean _includeCookies;
	/**
	 * Adds cookies to all requests
	 *
	 * @param cookieString to set in header request request
	 */
	public void addCookies(String cookieString) {
		// This appends to the Cookie header only, not to the stored cookie strings. The next
		// setCookies, setIncludeCookies, resetHeaders or multipart send, or a new address while
		// cookies a response set are held, rebuilds the header without these cookies.
		if(validateCookieString(cookieString)) {
			String oldCookies = _headerFields.get("Cookie");
			String newCookies = concatCookies(oldCookies,cookieString);
			setHeaderField("Cookie", newCookies);
		} else {
			getLogger().warn("{}:"+"addCookies() cookies not appended as cookie string is not valid. Pleas check cookie string!", TAG_HTTP_CL_BASEL);
		}
	}

	/**
	 * Returns if cookies was appended to http client request
	 *
	 * @return true if cookies was added to request
	 */
	private boolean getIncludeCookies() {
		return _includeCookies;
	}

	/**
	 * Method validates cookie string if is it valid and can be used in request
	 *
	 * @param cookieString string to validate
	 * @return true if cookies are valid in cookieString
	 */
	private boolean validateCookieString(String cookieString) {
		// accepts every cookie string
		return true;
	}


	/**
	 * Checks if default headers had been set for this client and sets them if not.
	 *
	 * @return true if default headers were already set before this call
	 */
	private boolean ensureDefaultHeaders() {
		// Defaults are added lazily by the first header change or send, because the constructor
		// adds none.
		boolean isSet = _defaultHeadersSet;//save state to return
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:"+"ensureDefaultHeaders() checking default headers are set for SOCKET",
					TAG_HTTP_CL_BASEL);
		}

		if (!_defaultHeadersSet) {// check if default headers were set
			addDefaultHeaders();// if not do set defaults
		}
		return isSet;
	}

	/**
	 * Used to reset client header fields for current client instance.
	 */
	public void resetHeaders() {
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:"+"resetHeaders() resetting headers for SOCKET",
					TAG_HTTP_CL_BASEL);
		}
		if (hasHeaderFields()) {
			_headerFields.clear();// clear header fields map
		}
		// Defaults are rebuilt at once, and the Cookie header is restored from the stored cookie
		// strings. A reset therefore drops added headers but not cookies.
		_defaultHeadersSet = false;// lets assume cleared headers needs to new default set headers
		ensureDefaultHeaders();// check to set all defaults
	}

	/**
	 * Gets current client header acceptLang field value.
	 *
	 * @return header value acceptLang value from client
	 */
	public String getHeaderAcceptLangValue() {
		return getHeaderValue("Accept-Language");
	}

	/**
	 * Get current client header acceptLang field and value.
	 *
	 * @return header field and value acceptLang as a field value
	 */
	public String getHeaderAcceptLang() {
		return getHeaderPair("Accept-Language");
	}


	/**
	 * Constructs pair of header with value in format name=value.
	 *
	 * @param headerFieldName name of header field to contruct pair from
	 * @return string with header field and its value
	 */
	public String getHeaderPair(String headerFieldName) {
		return headerFieldName != null ?
				headerFieldName	+ STRING_EQUAL +
				getHeaderValue(headerFieldName)
				: STRING_EMPTY;
	}

	/**
	 * Gets current client header field value.
	 *
	 * @param headerFieldName header field name
	 * @return header string with value from client or STRING_EMPTY when there are no header fields
	 */
	private String getHeaderValue(String headerFieldName) {
		// Returns STRING_EMPTY when the map is empty, but null when the map holds other headers
		// and lacks this one. getHeaderPair then gives the name, STRING_EQUAL and the text null.
		return hasHeaderFields() ? _headerFields.get(headerFieldName) : STRING_EMPTY ;
	}

	/**
	 * Check if header fields map instance is not null and has keys / properties
	 *
	 * @return true if has properties, false otherwise
	 */
    private boolean hasHeaderFields() {
        return _headerFields != null && _headerFields.size() > 0 ;
    }

	/**
	 * Method sets defaults used in http headers for instance header fields map
	 */
	private void addDefaultHeaders() {
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:"+"addDefaultHeaders() adding default headers for SOCKET",
					TAG_HTTP_CL_BASEL);
		}
		// The order of these calls fixes the order of the default headers on the wire: Cookie when
		// there is one, then Connection, then User-Agent.
		setCookiesInternal(); // do set by default cookies
		setKeepAliveInternal();//do set keep alive value
		setUserAgentInternal();// do set user agent
		_defaultHeadersSet = true;// aknowledge that we set defaults
	}

	private void setCookiesInternal() {
		if (_headerFields != null){
			// The protected cookie is always sent. The user cookie is sent only while inclusion is
			// on, and one that a response set only to the host that set it.
			String cookies = concatCookies(_protectedCookie,getIncludeCookies()
					&& (_cookieHost == null || _cookieHost.equalsIgnoreCase(getINetHost())) ? _cookie : null);
			if(cookies!=null) {
				_headerFields.put("Cookie", cookies);// add cookie to header
			} else {
				_headerFields.remove("Cookie");//remove cookie from header (if any exists)
			}
		}
	}

	private void setKeepAliveInternal() {
		if (_headerFields != null) {// if header not null
			// Always close: readSocketResponse reads the response to the end of the stream, which
			// only comes when the server closes the connection. Keep-alive stays TCP only.
			_headerFields.put("Connection", "close");//set property
		}
	}

	private void setUserAgentInternal() {
		if (_headerFields != null) {
			_headerFields.put("User-Agent", getUserAgent());
		}
	}

	/**
	 * Adds header field - method name field on client list of fields.
	 *
	 * @param headerName header name
	 * @param headerValue value for header
	 */
	public HttpBaseClient<S> addHeaderField(String headerName, String headerValue) {
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:"+"addHeaderField() adding header: {} to headers for SOCKET",
					TAG_HTTP_CL_BASEL,headerName);
		}
		return setHeaderField(headerName, headerValue);
	}

	/**
	 * Removes headers from list given as param. For every header field name
	 * {@link #removeHeaderField(String)} is called.
	 *
	 * @param headerFieldNames headers to remove
	 */
	public HttpBaseClient<S> removeHeaders(String ... headerFieldNames) {
		for(String header:headerFieldNames) {
			removeHeaderField(header);
		}
		return this;
	}

	/**
	 * Removes header field from all headers map if this field is contained in them
	 *
	 * @param headerName name of header to remove
	 */
	public HttpBaseClient<S> removeHeaderField(String headerName) {
		ensureDefaultHeaders();// first check if default client headers are set
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:"+"removeHeaderField() removing header: {} in headers for SOCKET",
					TAG_HTTP_CL_BASEL,headerName);
		}
		if (hasHeaderFields()) {
			_headerFields.remove(headerName);// remove if any
		}
		return this;
	}

	/**
	 * Sets header field header name with value headerValue
	 *
	 * @param headerName field header name
	 * @param headerValue value of header name
	 */
	private HttpBaseClient<S> setHeaderField(@NonNull String headerName, @Nullable String headerValue) {
		ensureDefaultHeaders();// first check if default client headers are set

		// For example, a null origin given to CorsRequest leaves no Origin header at all.
		if (headerValue!=null) {// null header value means removing header from headers map
			if (_headerFields != null) {
				_headerFields.put(headerName, headerValue);
			}
		}else {
			removeHeaderField(headerName);
		}
		return this;
	}

	/**
	 * Fill request buffer with all header fields in map
	 *
	 * @param request buffer to write to
	 */
	private void addHeaderFieldsToRequest(StringBuffer request) {
		Set<Map.Entry<String, String>> entries = _headerFields != null ? _headerFields.entrySet() : null;
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:"+"addHeaderFieldsToRequest() adding all {} header to request fo SOCKET",
					TAG_HTTP_CL_BASEL,entries!=null ? entries.size() : null);
		}
		Iterator<Map.Entry<String, String>> stringAnnotatedHeaderFieldIterator = entries != null ? entries.iterator()
				: null;

		while (stringAnnotatedHeaderFieldIterator != null
				&& stringAnnotatedHeaderFieldIterator.hasNext()) {
			Map.Entry<String, String> next = stringAnnotatedHeaderFieldIterator
					.next();
			String headerName = next.getKey();
			String headerValue = next.getValue();

			request.append(headerName).append(HEADER_SPLIT_DELIMITER)
					.append(' ').append(headerValue)
					.append('\r').append('\n');
		}
	}

	/**
	 * Method sets Accept properties header field to Json format. It does add to accept params
	 * text/javascript if addJavaScript param is set to true.
	 *
	 * @param addJavaScript add text/javascript value to Accept params
	 */
	public HttpBaseClient<S> setAddAcceptJson(boolean addJavaScript) {
		addHeaderField("Accept",
				addJavaScript ? "application/json,text/javascript" : "application/json" );
		return this;
	}

	/**
	 * Adds header field language accept-languages header to be Polish.
	 */
	public HttpBaseClient<S> addLangPL() {
		addHeaderField("Accept-Language",
				getLanguagePLEN() );
		return this;
	}

	/**
	 * Adds header field language accept-languages header to be English.
	 */
	public HttpBaseClient<S> addLangEN() {
		addHeaderField("Accept-Language",
				getLanguageEN() );
		return this;
	}

	/**
	 * Method sets header {@link HttpBaseClient}  field no-cache - telling explicitly not to
	 * cache given response. Useful when sending multiply same
	 * request to server and every next should never returned from cache.
	 */
	public HttpBaseClient<S> addHeaderCacheControlNoCache() {
		addHeaderField("Cache-Control","no-cache");
		return this;
	}

	/**
	 * Method sets header {@link HttpBaseClient} field no-cache (pragma) - telling explicitly not to
	 * cache given response. Useful when sending multiply same
	 * request to server and every next should never returned from cache.
	 */
	public HttpBaseClient<S> addHeaderPragmaNoCache() {
		addHeaderField("Pragma","no-cache");
		return this;
	}

	/**
	 * Method adds  header - user-agent to all requests
	 *
	 * @param userAgent string of user-agent eg. Dalvik/1.6.0 (Linux; U; Android 4.3; DEVICE Build/KOT49H) com.android.Test/1.0
	 */
	public HttpBaseClient<S>  setUserAgent(String userAgent) {
		// A null agent puts DEF_USER_AGENT into the header.
		_userAgent = userAgent;
		setUserAgentInternal();
		return this;
	}

	/**
	 * Method gets header {@link HttpBaseClient} -> User-Agent set by {@link #setUserAgent(String)}
	 * or default one when not set.
	 *
	 */
	public String getUserAgent() {
		return _userAgent != null ? _userAgent : DEF_USER_AGENT;
	}

	/**
	 * current user agent sting
	 */
	private String _userAgent;

	/**
	 * Method sets {@link HttpBaseClient} TCP keep alive (SO_KEEPALIVE) in instance var to set it
	 * on sockets opened afterwards for http requests. The Connection header stays close.
	 *
	 * @param keepAlive true to set socket keep-alive
	 */
	public HttpBaseClient setKeepAlive(boolean keepAlive) {
		// The flag sets only SO_KEEPALIVE on sockets created afterwards; the Connection header it
		// rewrites stays close.
		_keepAlive = keepAlive;
		setKeepAliveInternal();
		return this;
	}

	/**
	 * Add proxy port used in {@link HttpBaseClient}
	 *
	 * @param port parameter to set, valid port number
	 */
	protected void setProxyPort(int port) {
		_proxyPort = port;
	}

	/**
	 * Add proxy host name used in {@link HttpBaseClient}
	 *
	 * @param hostname parameter to set
	 */
	protected void setProxyHostName(String hostname) {
		_proxyHostname = hostname;
	}

	/**
	 * Enables proxy connection in {@link HttpBaseClient} on child set socket
	 *
	 * @param enabled enables proxy
	 */
	protected void setProxyEnabled(boolean enabled) {
		_isProxyEnabled = enabled;
	}

	/**
	 * Gets information about proxy connection state enabled / disabled
	 *
	 * @return info about proxy connection state enabled / disabled
	 */
	public boolean isProxyEnabled() {
		return _isProxyEnabled;
	}

	/**
	 * An instance of {@link Proxy} used when isProxyEnabled enabled in socket option
	 *
	 * @return proxyg instance to use when isProxyEnabled enabled in socket open option
	 */
	public Proxy getProxy() {
		// The proxy is built once and cached, so later changes to host or port do not take effect.
		// It is always of SOCKS type. InetSocketAddress tries to resolve the host name here and
		// throws IllegalArgumentException for a null name or a port outside 0 to 65535.
		if (_proxy == null) {
			InetSocketAddress proxyINetAddress = new InetSocketAddress(
					_proxyHostname, _proxyPort);
			this._proxy = new Proxy(Proxy.Type.SOCKS, proxyINetAddress);
		}
		return _proxy;
	}

	/**
	 * Sets read operation  socket timeout on opened socket, value
	 * should be given in milliseconds. Values of {@link SocketTimeOut} scale the current value.
	 *
	 *
	 * @param socketTimeOut value in milliseconds of socket read time out
	 */
	public HttpBaseClient<S> setSocketReadTimeOut(int socketTimeOut) {
		// The SocketTimeOut constants act as commands here, not as durations. QUARTER, HALF,
		// DOUBLE, FORTH and SIXTH scale the current value, and R_DEFAULT restores 30000. Any other
		// value is taken as milliseconds, so 2, 4 and 6 ms cannot be set directly. Example:
		// starting from 30000, HALF gives 15000 and a following SIXTH gives 90000.
		switch (socketTimeOut) {
		case SocketTimeOut.QUARTER:
			_socketReadTimeOut = _socketReadTimeOut / 4;
			break;
		case SocketTimeOut.HALF:
			_socketReadTimeOut = _socketReadTimeOut / 2;
			break;
		case SocketTimeOut.DOUBLE:
			_socketReadTimeOut = _socketReadTimeOut * 2;
			break;
		case SocketTimeOut.FORTH:
			_socketReadTimeOut = _socketReadTimeOut * 4;
			break;
		case SocketTimeOut.SIXTH:
			_socketReadTimeOut = _socketReadTimeOut * 6;
			break;
		case SocketTimeOut.R_DEFAULT:
			_socketReadTimeOut = SocketTimeOut.R_DEFAULT;
			break;
		default:
			_socketReadTimeOut = socketTimeOut;
		}
		return this;
	}

	/**
	 * Method sets no close time out for opened socket.
	 *
	 */
	public void setNoSocketCloseTimeOut() {
		setSocketCloseTimeOut(SocketTimeOut.W_NONE);
	}

	/**
	 * Sets the close (linger) time out of socket. Values of {@link SocketTimeOut} scale
	 * the current value, any other value resets it to default.
	 *
	 * @param socketTimeOut value of socket close timeout
	 */
	public void setSocketCloseTimeOut(int socketTimeOut) {
		// Only QUARTER, HALF, DOUBLE and FORTH scale the current value, and W_NONE sets 0. Every
		// other argument resets the value to W_DEFAULT of 1, including an explicit number of
		// seconds and SIXTH. Integer division makes QUARTER and HALF of 1 give 0. Example: from 1,
		// DOUBLE gives 2 and a following FORTH gives 8.
		switch (socketTimeOut) {
		case SocketTimeOut.QUARTER:
			_socketWriteTimeOut = _socketWriteTimeOut / 4;
			break;
		case SocketTimeOut.HALF:
			_socketWriteTimeOut = _socketWriteTimeOut / 2;
			break;
		case SocketTimeOut.W_NONE:
			_socketWriteTimeOut = SocketTimeOut.W_NONE;
			break;
		case SocketTimeOut.DOUBLE:
			_socketWriteTimeOut = _socketWriteTimeOut * 2;
			break;
		case SocketTimeOut.FORTH:
			_socketWriteTimeOut = _socketWriteTimeOut * 4;
			break;
		default:
			_socketWriteTimeOut = SocketTimeOut.W_DEFAULT;
		}
	}

	protected static final int DEFAULT_MAX_RE_TRY_COUNT = 3;

	private boolean maxTryReached() {
		// Checked before each retry. With a maximum of 3, retries happen while the counter is 0, 1
		// or 2, which makes four sends in all. With 0 only the first send is made, and a negative
		// maximum also allows no retry.
		return _tryCount >= _maxRetryCount;
	}

	/**
	 * Sets client max retry count by default this value is 3;
	 *
	 * @param maxRetryCount count of maximum trying for open socket and send form - if 0 will be set only one try will be done!
	 * @return current instance
	 */
	public HttpBaseClient setMaxRetryCount(int maxRetryCount) {
		_maxRetryCount = maxRetryCount;
		return this;
	}

	/**
	 * Disables automatic try to resend form - _maxRetryCount is set to zero then
	 */
	public void disableRetry() {
		setMaxRetryCount(0);
	}


	/**
	 * Gets {@link ByteArrayOutputStream} used in creating body request for POST method.
	 *
	 * @param reset set if is to reset buffer - so cleaning its content before use
	 * @return client byte array to use by some methods
	 */
	private ByteArrayOutputStream getBufferedByteOutputStream(boolean reset) {
		// One buffer per client holds the multipart body. It is cleared only at the start of
		// sendMultipartViaSocket, and addHeaderWithBody sends whatever it holds.
		if (_bufferedByteOutputStream == null) {
			_bufferedByteOutputStream = new ByteArrayOutputStream();
		}
		if (reset) {
			_bufferedByteOutputStream.reset();
		}
		return _bufferedByteOutputStream;
	}

	/**
	 * Method to check if socket in first run state is connected.
	 *
	 * @return true if socket is connected, false otherwise
	 */
	private boolean isSocketConnected() {
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:"+"isSocketConnected() checking if socked is connected",
					TAG_HTTP_CL_BASEL);
		}

		return _socket != null && _socket.isConnected();
	}

	/**
	 * Closes current socket if it is connected.
	 */
	private void closeSocketConnection() {
		if (isSocketConnected()) {
			try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method return flag if server is reachable on given url.
	 * If something goes wrong log error of exception message and return false.
	 *
	 * @param fullAddress full url of the server
	 * @param maxRetryCount maximum retry count of reconnection when timeout occurs - if 0 will be set only one try will be done!
	 * @return true if server is reachable, false otherwise
	 */
	@CallerThread
    public boolean isServerReachable(String fullAddress, int maxRetryCount) {
        // Every exception, a malformed URL included, ends as false with an error log.
        boolean isReachable = false;
        try {
            isReachable = isServerReachableThrow(fullAddress, maxRetryCount);
        } catch (Exception e) {
            getLogger().error("{}:"+"isServerReachable() failed: {}",
                    TAG_HTTP_CL_BASEL, e.getMessage());
        }
        return isReachable;
    }

	/**
	 * Method try to connect to server via socket and if something goes wrong
	 * exception is thrown.
	 *
	 * @param fullAddress full url of the server
     * @param maxRetryCount maximum retry count of reconnection when timeout occurs - if 0 will be set only one try will be done!
	 * @return true if server is reachable, false otherwise
	 * @throws IOException see child methods
	 * @throws NoSuchAlgorithmException see child methods
	 * @throws KeyManagementException see child methods
	 * @throws UnsupportedOperationException see child methods
	 */
	@CallerThread
    public boolean isServerReachableThrow(String fullAddress, int maxRetryCount) throws IOException,
			NoSuchAlgorithmException, KeyManagementException, UnsupportedOperationException {
		// The retry maximum is stored on the client and applies to later sendMethod calls, while
		// this check makes a single connect attempt. setUrlInternal also resets the try counter.
		setMaxRetryCount(maxRetryCount);// set how many times retry
        setUrlInternal(fullAddress);// sets new internal url address - eventually constructed internal object from string
        InetSocketAddress newINetSocketAddress = getNewINetSocketAddress();// creates addres new from internal usr value
        S socket = getSocket(true);// gets new socked instance
		// Failures are reported as false, except exceptions the dispatcher asks to rethrow.
		try {
			return tryConnectSocket(socket,newINetSocketAddress);//tries to directly call connect on socked if is it can be opened
		} finally {
			UtilsStreams.closeQuietly(socket);
		}
	}

	/**
	 * Method to write specified string to byte arrayOutputStream.
     *
	 * @param toWrite text data to write to output stream
	 * @param outputStream to get data
	 * @param charset REQUIRED - should be in proper format - as UTF-8
	 */
	private void writeToByteArray(String toWrite,
			ByteArrayOutputStream outputStream, String charset) throws IOException {
		// An unknown charset name throws UnsupportedEncodingException.
		byte[] toWriteBytes = toWrite.getBytes(charset);
		outputStream.write(toWriteBytes);
	}

	/**
	 * Method to write specified char to byte arrayOutputStream.
     *
	 * @param toWrite text data to write to output stream
	 * @param outputStream to get data
	 * @param charset REQUIRED - should be in proper format - as UTF-8
	 */
	private void writeToByteArray(char toWrite,
								  ByteArrayOutputStream outputStream, String charset) throws IOException {
		String valueOf = String.valueOf(toWrite);
		byte[] toWriteBytes = valueOf.getBytes(charset);
		outputStream.write(toWriteBytes);
	}

	/**
	 * Method to write raw bytes of specified file to byte arrayOutputStream.
	 *
	 * @param fileToWrite binary data from this file to write to byte array
	 * @param outputStream to get data
	 *
	 */
	private void writeToByteArrayAsBase64(File fileToWrite,
			ByteArrayOutputStream outputStream) throws IOException, NoSuchElementException {
		// When this check fails, the part header is already in the buffer and the exception ends
		// the multipart build. The next sendMultipartViaSocket clears the buffer.
		if(!fileToWrite.getCanonicalFile().exists()) {
			throw new NoSuchElementException("No file - file don't exist !!!");
		}
		// The file bytes are written exactly as read, with no encoding applied.
		byte[] bytesFromFile = UtilsStreams.getBytesFromFile(fileToWrite);
		outputStream.write(bytesFromFile);
	}

	private String _boundary;

	/**
	 * Method to generate proper BOUNDARY string valid for using in multipart form representation.
     * @param generateNew boolean if request new generation or use previous
     * @return returns boundary used in multipart string as form delimiter  - unique per building form
     */
	protected String getBoundary(boolean generateNew) {
		if(_boundary==null || generateNew) {
			// The boundary is the prefix plus the current time in hex. At 1700000000000 ms it is
			// WebKitFormBoundary18bcfe56800. Two builds in the same millisecond share it, and it
			// is not checked against the body content.
			_boundary = DEF_BOUNDARY_PREFIX + Long.toHexString(System.currentTimeMillis());
		}
		return _boundary;
	}

	/**
	 * Method writes POST header and previously built body to a socket.
	 * <p>
	 * The body has to be built before in the buffered byte output stream
	 * by adding file and form field parts and the end boundary.
	 */
	private HttpBaseClient addHeaderWithBody(Socket socket, String boundary, boolean keepAlive) throws IOException {
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"addHeaderWithBody() handling ADD HEADER for POST",
					TAG_HTTP_CL_BASEL);
		}
		ByteArrayOutputStream bufferedByteOutputStream = getBufferedByteOutputStream(false);
		byte[] bodyBytes = bufferedByteOutputStream.toByteArray();

		if(getLogger().isTraceEnabled()) {
			// Decoded only for the trace. File parts may hold bytes that are not valid UTF-8 text.
			String body = new String(bodyBytes, "UTF-8");
			dumpTrace(body);
		}

		// The body is complete before the header is built, so Content-Length is the exact byte
		// count of the buffer, end boundary included.
		int bodySize = bufferedByteOutputStream.size();
		String multipartHeader = getMultipartHeader(boundary, keepAlive, getIncludeCookies(), bodySize);
		removeHeaders("Content-Type", "Content-Length");
		byte[] multipartHeaderBytes = multipartHeader.getBytes("UTF-8");
		dumpTrace(multipartHeader);
		writeBytesToSocket(socket, multipartHeaderBytes);
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"addHeaderWithBody() writing BODY to SOCKET OUTPUT STREAM..");
		}
		writeBytesToSocket(socket, bodyBytes);
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"addHeaderWithBody() DONE FLUSH SOCKET");
		}
		return this;
	}

	/**
	 * Gets header for multipart first part form request
	 *
	 * @param boundary boundary string with delimiter begin
	 * @param keepAlive the client's keep-alive flag (TCP only; the Connection header stays close)
	 * @return string with complete multipart start header
	 */
	private String getMultipartHeader(String boundary, boolean keepAlive, boolean includeCookies,
			int contentLength) {
		// Reapplying the include flag rebuilds the Cookie header from the stored cookie strings
		// before the request header is written. Cookies added only through addCookies are dropped
		// at this point.
		setIncludeCookies(includeCookies);

		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"getMultipartHeader() constructing HEADER for POST", TAG_HTTP_CL_BASEL);
		}
		addMultipartHeaders(boundary, keepAlive, includeCookies, contentLength);
		// buildRequestString leaves the header block open for POST; this extra CRLF closes it
		// before the body.
		return buildRequestString("POST")
			.append('\r').append('\n').toString();
	}

	/**
	 * Add mandatory multiPart request headers - multipart content type with boundary and length
	 * @param boundary boundary separator name
	 * @param keepAlive the client's keep-alive flag (TCP only; the Connection header stays close)
	 * @param includeCookies does all cookies from instance
	 * @param contentLength the content length of body of part request
	 */
	private void addMultipartHeaders(String boundary, boolean keepAlive, boolean includeCookies, int contentLength) {
		// Both headers go into the client's header map; addHeaderWithBody removes them again once
		// the request header is built.
		addHeaderField("Content-Type", "multipart/form-data; boundary="
				+ boundary);
		addHeaderField("Content-Length", String.valueOf(contentLength));
	}

	/**
	 * Method builds multipart request END boundary for multipart form request socket body representation
	 *
	 * @param boundary boundary to include in end form header request
	 * @return String with END boundary
	 */
	public String getMultipartEndBoundary(String boundary) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"getMultipartEndBoundary() building END VAL_BOUNDARY for BODY", TAG_HTTP_CL_BASEL);
		}
		StringBuffer sb = new StringBuffer();
		// The closing delimiter is the boundary between two pairs of dashes followed by CRLF, e.g.
		// --WebKitFormBoundary18bcfe56800--.
		sb.append('-').append('-').append(boundary).append('-').append('-').append('\r').append('\n');
		return sb.toString();
	}

	/**
	 * Method adds END boundary to BODY request to previously added fields and files via calls to respective methods -
	 *
	 * @param encoding eg. UTF-8
	 * @return size of boundary text
	 */
	private int addEndBoundary(String encoding) throws IOException {
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:"+"addEndBoundary()adding END VAL_BOUNDARY for BODY",
					TAG_HTTP_CL_BASEL);
		}
		String boundary = getBoundary(false);
		ByteArrayOutputStream byteOutputStream = getBufferedByteOutputStream(false);
		int beforeEndVal = byteOutputStream.size();
		String endBoundary = getMultipartEndBoundary(boundary);
		writeToByteArray(endBoundary, byteOutputStream, encoding);
		int afterEndVal = byteOutputStream.size();
		if (isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"addEndBoundary() END VAL_BOUNDARY added.");
		}
		return afterEndVal - beforeEndVal;
	}

	/**
	 * Method builds key->value form field request data for multipart form representation
	 *
	 * @param boundary boundary to include in form request
	 * @param paramName name of form field
	 * @param paramValue  value of a value of form field
	 * @param addContentType should include contentType in form field request
	 * @param contentType  contentType of value
	 * @param charsetEncoding charset encoding of value
	 * @return POST form field body part as String
	 */
	public String getMultipartFormField(String boundary, String paramName, String paramValue, boolean addContentType,
			String contentType, String charsetEncoding ) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"getMultipartFormField() building FORM FIELD PART {} for BODY", TAG_HTTP_CL_BASEL,paramName);
		}
		StringBuilder sb = new StringBuilder();
		// Each part opens with two dashes and the boundary. The blank line added before the value
		// separates the part headers from the content.
		sb.append('-').append('-').append(boundary).append('\r').append('\n');
		sb.append("Content-Disposition")
				.append(HEADER_SPLIT_DELIMITER).append(' ')
				.append("form-data").append(HEADER_FIELD_SPLIT_DELIMITER).append(' ')
				.append("name").append('=').append('\"').append(paramName).append('\"')
				.append('\r').append('\n');
		// Content-Type is written only when requested and not null. The charset parameter is added
		// only together with it.
		if(addContentType && contentType !=null) {
			sb.append("Content-Type")
					.append(HEADER_SPLIT_DELIMITER).append(' ')
					.append(contentType);
			if(charsetEncoding!=null) {
				sb.append(HEADER_FIELD_SPLIT_DELIMITER).append(' ').append("charset").append('=').append(charsetEncoding);
			}
			sb.append('\r').append('\n');
		}
		sb.append('\r').append('\n').append(paramValue).append('\r').append('\n');
		return sb.toString();
	}

	/**
	 * Method adds form field value and key to multipart body
	 * request.
	 *
	 * @param paramName field name
	 * @param paramValue field value
	 * @param addContentType add content type flag - will include content type if true
	 * @param contentType content-type string
	 * @param charsetEncoding charset encoding for testing
	 * @param boundary string of POST form seperator
	 * @param encoding byte encoding
	 * @return count of bytes added to body
	 */
	private int addFormFieldPart(String paramName, String paramValue, boolean addContentType, String contentType,
			String charsetEncoding, String boundary, String encoding) throws IOException {
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:"+"addFormFieldPart()adding FORM FIELD PART {} for BODY",
					TAG_HTTP_CL_BASEL,paramName);
		}

		ByteArrayOutputStream byteOutputStream = getBufferedByteOutputStream(false);
		int beforeFormFieldVal = byteOutputStream.size();
		String fileMultipartHeader = getMultipartFormField(boundary, paramName, paramValue,
				addContentType, contentType, charsetEncoding);
		writeToByteArray(fileMultipartHeader, byteOutputStream, encoding);
		int afterFormFieldVal = byteOutputStream.size();
		if (isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"addFormFieldPart() FORM FIELD PART {} added.",paramName);
		}
		// The count comes from the buffer size before and after the write, so it counts encoded
		// bytes, not characters.
		return afterFormFieldVal - beforeFormFieldVal;
	}

	/**
	 * Method builds header parameters for uploaded file:
	 * file - file to get data from, paramName - field name,
	 * addContentType - should include in header content type,
	 * contentType - static contentType for file, boundary -
	 * boundary for body message several fields and files delimiter
	 *
	 * @param file file to get name from
	 * @param paramName field name
	 * @param addContentType add content type flag - will include content type if true
	 * @param contentType content-type string, guessed from file name when null
	 * @param boundary string of POST form seperator
	 * @return String with a header for file
	 */
	private String getFileMultipartHeader(File file, String paramName, boolean addContentType, String contentType,
								 boolean addTransferEncoding, String boundary) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"getFileMultipartHeader() building FILE PART HEADER {} for BODY", TAG_HTTP_CL_BASEL, paramName);
		}
		StringBuffer sb = new StringBuffer();
		String fileName = file.getName();
		sb.append('-').append('-').append(boundary).append('\r').append('\n');
		sb.append("Content-Disposition")
				.append(HEADER_SPLIT_DELIMITER).append(' ')
				.append("form-data").append(HEADER_FIELD_SPLIT_DELIMITER).append(' ')
                .append("name").append('=').append('\"').append(paramName).append('\"')
				.append(HEADER_FIELD_SPLIT_DELIMITER).append(' ')
				.append("filename").append('=').append('\"').append(fileName).append('\"')
				.append('\r').append('\n');
		if(addContentType) {
		    // When no type is given it is guessed from the file name extension.
		    if(contentType==null) {
				contentType = URLConnection.guessContentTypeFromName(fileName);
			}
			sb.append("Content-Type")
					.append(HEADER_SPLIT_DELIMITER).append(' ')
					.append(contentType).append('\r').append('\n');
		}
		sb.append('\r').append('\n');
		return sb.toString();
	}

	/**
	 * Method adds form file field value and key to multipart body
	 * request.
	 *
	 * @param paramName field name
	 * @param file  file from which name will be taken and content of file will be added as transfer
	 * @param addContentType add content type flag - will include content type if true
	 * @param contentType content-type string
	 * @param boundary string of POST form seperator
	 * @param encoding byte encoding
	 * @return count of bytes added to body
	 */
	private int addFilePart(String paramName, File file, boolean addContentType, String contentType,
			boolean addTransferEncoding, String boundary, String encoding) throws IOException {
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:"+"()adding FILE PART {} for BODY", TAG_HTTP_CL_BASEL,paramName);
		}
		ByteArrayOutputStream byteOutputStream = getBufferedByteOutputStream(false);
		int beforeFilePartVal = byteOutputStream.size();
		String fileMultipartHeader = getFileMultipartHeader(file, paramName, addContentType,
				contentType,addTransferEncoding, boundary);
		writeToByteArray(fileMultipartHeader, byteOutputStream, encoding);// write to outstream header multipart
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:"+"()adding FILE {} for BODY",
					TAG_HTTP_CL_BASEL,file.getName());
		}
		writeToByteArrayAsBase64(file, byteOutputStream);// write to outstream raw file data

		// The trailing CRLF ends the file content so that the next boundary line starts on its own
		// line.
		writeToByteArray('\r', byteOutputStream, encoding);// write to outstream newline
		writeToByteArray('\n', byteOutputStream, encoding);// write to outstream newline
		int afterFilePartVal = byteOutputStream.size();
		if (isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"() FILE & FILE HEADER PART {} added.",paramName);
		}

		return afterFilePartVal - beforeFilePartVal;
	}

	/**
	 * Method sent POST request via opened socket on http protocol
	 * This method DOES NOT allow server side multiple
	 * url redirect - in real http client there is need to send after that redirect url info
	 * <p>
	 * PLEASE HANDLE EXCEPTION FROM IT in case of necessity to
	 * validate SSL connection
	 *
	 * @param partList list of {@link MultipartPart} list of parts to append to socket request
	 */
	public S sendMultipartViaSocket(List<MultipartPart> partList)
			throws IOException, NoSuchAlgorithmException,
			KeyManagementException, InstantiationException,
			UnknownHostException, UnsupportedOperationException, SSLHandshakeException {

		// The whole body is built in memory before the socket is opened, so its length is known
		// for the header. Every call makes a fresh boundary and clears the shared buffer first.
		String encoding = "UTF-8";//const
		String boundary = getBoundary(true);// get new boundary

		getBufferedByteOutputStream(true);// requests buffered out with clear data
		getLogger().debug("{}:"+"sendMultipartViaSocket() building BODY for POST", TAG_HTTP_CL_BASEL);
		// sets writes to buffer form body - for file and normal field  data
		for(MultipartPart part:partList) {
			// getType must not be null, as a switch on a null String throws NullPointerException.
			// Types other than String and File are skipped without error.
			switch (part.getType()) {
				case "String":
					addFormFieldPart(part.getName(), (String) part.getValue(), part.getAddContentType(),
								part.getContentType(), part.getCharset(), boundary, encoding);
					break;
				case "File":
					addFilePart(part.getName(), (File) part.getValue(), part.getAddContentType(),
							part.getContentType(), part.getAddContentTransferEncoding(),
							boundary, encoding);
					break;
			}
		}

		// The end boundary has to follow every part, because the Content-Length computed later
		// covers it.
		addEndBoundary(encoding);//add end boundary

		S socket = prepareSocket();
		try {
			addHeaderWithBody(socket, boundary, getKeepAlive());// do adds header and Body to socket
		} catch (IOException e) {
			UtilsStreams.closeQuietly(socket);
			throw e;
		}
		return socket;// and return opened socket
	}

	/**
	 * Sends POST request via opened socket on http protocol
	 * <p>
	 * required parameters:
	 *  THIS URL SHOULD BE FULL URL
	 * urlAddress - url of end point of client
	 * List<MultipartPart> parts - list of parts of body
	 *
	 * @return rawHttpResponse - <code>HttpRawResponse</code> parsed response
     * @throws IndexOutOfBoundsException see {@link #readSocketResponse(Socket, boolean)}
     * @throws MalformedURLException if url parameter is not well formatted http
	 */
	public HttpRawResponse postMultipart(String urlAddress, List<MultipartPart> parts)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException, IndexOutOfBoundsException, MalformedURLException {
		setUrlInternal(urlAddress);
		// This path reads the response directly. Timeouts and handshake failures are not retried,
		// and response cookies are not stored.
		S socket = sendMultipartViaSocket(parts);
		return readSocketResponse(socket, true);
	}

	/**
	 * Returns information if connection is keep alive state.
	 *
	 * @return true if sockets get TCP keep-alive (SO_KEEPALIVE)
	 */
	private boolean getKeepAlive() {
		return _keepAlive;
	}

	/**
	 * Flag keep-alive connection
	 */
	private boolean _keepAlive = false;

	/**
	 * Method to set socket keepalive functionality
	 *
	 * @param socket socket to set keep-alive functionality
	 * @param idleTimeout - time of idle for connection based on system keepalive time alive in seconds
	 * @param interval time intervals between keepalives of connection in seconds
	 * @param count number of keep alive probes
	 */
	protected void setKeepaliveSocketOptions(Socket socket, int idleTimeout, int interval, int count) {
		try{
			// SO_KEEPALIVE is turned on first. The TCP tuning that follows goes through private
			// fields of java.net.Socket and SocketImpl and through libcore. Any failure there is
			// ignored, which leaves keep-alive on with the system timings. idleTimeout and
			// interval are in seconds.
			socket.setKeepAlive(true);
			try {
				// get file descriptor of socket implementation via reflection
				Class<?> socketClass = Class.forName("java.net.Socket");
				Field socketImplField = socketClass.getDeclaredField("impl");
				UtilsAccessible.setAccessible(socketImplField,true);
				if(socketImplField!=null) {
					Object plainSocketImpl = socketImplField.get(socket);
					Class<?> socketImplClazz = Class.forName("java.net.SocketImpl");
					Field fileDescriptorField = socketImplClazz.getDeclaredField("fd");
					if (fileDescriptorField != null) {
						UtilsAccessible.setAccessible(fileDescriptorField, true);
						java.io.FileDescriptor fileDescriptor = (java.io.FileDescriptor) fileDescriptorField
								.get(plainSocketImpl);

						// set tcp keep alive options through libcore os
						Class<?> clazz = Class.forName("libcore.io.Libcore");
						Field os = clazz.getDeclaredField("os");
						UtilsAccessible.setAccessible(os,true);
						// os is a static field, so the argument to get is ignored.
						Object o = os.get(clazz);
						clazz = Class.forName("libcore.io.ForwardingOs");
						Method m = clazz.getDeclaredMethod("setsockoptInt", FileDescriptor.class, int.class, int.class, int.class);
						if(m!=null) {
							// Idle time, interval and probe count are set in this order. If one
							// call throws, the remaining ones are skipped.
							m.invoke(o, fileDescriptor, SOL_TCP, TCP_KEEPIDLE, idleTimeout);
							m.invoke(o, fileDescriptor, SOL_TCP, TCP_KEEPINTVL, interval);
							m.invoke(o, fileDescriptor, SOL_TCP, TCP_KEEPCNT, count);
						}
					}
				}
			} catch (Exception e) {}
		} catch (SocketException se){}
	}

	/**
	 * Sets URL member of this object  using parameter.
	 * This address is used only in sending via socket.
	 *
	 * @param newUrl new URL string to set. this should not be null.
	 */
	public void setAndCreateNotValidatedUrl(String newUrl) throws MalformedURLException {
		setUrlInternal(newUrl,false);
	}

	/**
	 * Sets URL member of this object and validates it using parameter.
	 * This address is used only in sending via socket.
	 *
	 * @param newUrl new URL string to set. this should not be null.
	 */
	protected void setUrlInternal(String newUrl)
            throws MalformedURLException {
		setUrlInternal(newUrl,true);
    }

	/**
	 * Sets URL member of this object.
	 * This address is used only in sending via socket.
	 *
	 * @param newUrl new URL string to set. this should not be null.
     * @param validate if url should be validated against http urls basic pattern
	 */
	private void setUrlInternal(String newUrl, boolean validate)
			throws MalformedURLException {
		// The check only logs; the URL is stored and parsed either way. Every call resets the try
		// counter to zero, so a new address always starts with the full retry budget.
		if(validate && !preconditionCheckUrl(newUrl)) {
			if(isStrictDebugEnabled()) {
				getLogger().warn("{}:setUrlInternal() invalid URL string: {}",newUrl);
			}
		}
		_tryCount = 0;
		setServerURLAddress(newUrl);
		// When parsing fails, createNewURL returns false and _url keeps its previous value, while
		// the address string has already been replaced.
		createNewURL(getServerURLAddress());
		if (_cookieHost != null) {
			setCookiesInternal();// a response's cookies go only to the host that set them
		}
	}

	/**
	 * Method tests url string against simple prepared rules in code.
	 *
	 * @param url url string to test
	 * @return true if url string query is assumed to be ok
	 */
	private boolean preconditionCheckUrl(String url) {
		boolean isOk = false;
		String[] tokens = url!=null ? url.split(STRING_SLASH) : null;
		if(tokens != null) {
			if(tokens.length>3) {// url with path
				String prot = tokens[0];
				String host = tokens[2];
				String all = tokens[3];
				isOk = (prot.equals("http"+STRING_COLON)
						|| (prot.equals("https"+STRING_COLON)
						  && host.contains(STRING_COLON)
					)
			);
			} else if(tokens.length==3) {// url without path
				String prot = tokens[0];
				String host = tokens[2];
				isOk = (prot.equals("http"+STRING_COLON)
						|| (prot.equals("https"+STRING_COLON)
						&& host.contains(STRING_COLON)
				)
				);
			}
		}
		else{
			getLogger().warn("{}:"+"preconditionCheckUrl failed for url - {}",getClass().getSimpleName(),url);
		}
		return isOk;
	}

	/**
	 * Reads parsed response from a socket into {@link HttpRawResponse}.
	 * <p>
	 * Exceptions caught while reading and parsing are rethrown with logging.
	 * </p>
	 * @param socket sockedt to obtain response from and create httpRawResponse
	 * @param closeSocket close socket after reading response
	 * @return new raw response instance filled with parsed response
	 * @throws SocketTimeoutException when timeout is exceeded
	 * @throws IOException when reading fails
	 * @throws IndexOutOfBoundsException when response bytes can not be parsed
	 */
	protected HttpRawResponse readSocketResponse(Socket socket, boolean closeSocket) throws IOException,
			SocketTimeoutException, IndexOutOfBoundsException {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"readSocketResponse() {}", TAG_HTTP_CL_BASEL,_count);// log method call
		}
		HttpRawResponse rawHttpResponse;
		try {
			Exception exToRethrow = null;
			if (socket == null) {
				throw new IllegalStateException("Socket " + _count + " is null!");
			}
			InputStream socketStream = socket.getInputStream();
			if(isStrictDebugEnabled()) {
				getLogger().debug("{}:"+"readSocketResponse() reading SOCKET {} TO BYTE BUFFER ",TAG_HTTP_CL_BASEL,_count);
			}
			rawHttpResponse = null;
			try {
				// The whole response is read into memory before any parsing. Each blocking read is
				// bounded by SO_TIMEOUT, which is how a SocketTimeoutException reaches sendMethod.
				byte[] allBytesOfResponse = ReadInputStream.readFully(socketStream); // reads all bytes
				MixedBytesReader mixedBytesReader = new MixedBytesReader(allBytesOfResponse);
				// creates mixed bytes reader instance to read html bytes as text lines
				mixedBytesReader.mark(); // we want after reading line above reset reader marker
				String statusCodeStringLine = mixedBytesReader.readLineUnsafe(); // reads status line
				// An empty status line throws IllegalStateException. The catches below do not take
				// it, so it reaches the caller unwrapped, and the finally block still closes the
				// socket.
				if (UtilsManipulation.nullOrEmpty(statusCodeStringLine)) {
					throw new IllegalStateException("Parsed StatusCodes line from socked " + _count + " response is empty!");
				}

				// Going back to the mark gives the parser the full response, including the status
				// line that was read only to check that it is not empty.
				mixedBytesReader.reset(); // reset to marked position
				IHtmlParser httpClientParser = getHttpClientParser();
				// get html parser instance
				HttpRawResponse response = new HttpRawResponse(httpClientParser);

				String urlUpon = buildUrlUpon(socket);
				// add url upon to response instance
				response.setUrl(urlUpon);

				response.parseFromMixedBytesReader(mixedBytesReader);
				// do parse read and assign to response object
				getLogger().debug("{}:"+"readSocketResponse() {} returning",TAG_HTTP_CL_BASEL,_count);
				rawHttpResponse = response;
			} catch (SocketTimeoutException stx) {
				exToRethrow = stx;
			} catch (IOException iox) {
				exToRethrow = iox;
			} catch (IndexOutOfBoundsException iob) {
				exToRethrow = iob;
			}
			if(exToRethrow !=null) {
				new LoggableException(exToRethrow).rethrowCauseLoggingError(true);
			}
		}
		finally {
			// When closeSocket is true, closing runs on success and on failure alike.
			if (closeSocket && UtilsObjects.nonNull(socket)) {
				UtilsStreams.closeQuietly(socket);
			}
		}
		return rawHttpResponse;
	}

	/**
	 * Creates url based on socket values.
	 *
	 * @param socket socket to construct url from
	 * @return url as String
	 */
	private String buildUrlUpon(Socket socket) {
		// getHostName may do a reverse lookup when the address carries no name. The scheme comes
		// from the port, and when portToScheme returns null the result starts with ://, e.g.
		// ://example.org:8080.
		InetAddress remoteAddress = socket.getInetAddress();
		String hostNameAddress = remoteAddress.getHostName();
		int port = socket.getPort();
		String scheme = SchemeUtils.portToScheme(port);
		String urlUpon = "://" + hostNameAddress + ":" + port;
		if(scheme!=null) {
			urlUpon = scheme + urlUpon;
		}
		return urlUpon;
	}

	/**
	 * Builds string of POST method with given query string
	 * in format:
	 * <p>
	 * <method> <path> HTTP/1.1[CR][LF]
	 * {headers}[CR][LF]
	 * [CR][LF]
	 * {query string}
	 *
	 * @param query as string
	 * @return correct post string version of method
	 */
	public String buildPostString(@NonNull String query) {
		// query must not be null, because its length is read for Content-Length. This also holds
		// for POST built through buildRequestString.
		StringBuffer stringBuffer = buildRequestString("POST");
		return addPostString(stringBuffer, query).toString();
	}

	/**
	 * Method adds to given string buffer query for post method and returns
	 * it as string. This method add also mandatory header fields.
	 *
	 * @param stringBuffer string buffer to use
	 * @param query string query
	 * @return string with added header and query strings
	 */
	public String addPostString(StringBuffer stringBuffer, @NonNull String query) {
		// add default content type if none was set
		if (!_headerFields
				.containsKey("Content-Type")) {
			stringBuffer
					.append("Content-Type")
					.append(HEADER_SPLIT_DELIMITER)
					.append(' ')
					.append("application/x-www-form-urlencoded")
					.append('\r').append('\n');// add required mandatory field
		}
		// The length is the byte count of the query as it is written (UTF-8), e.g. a=1&b=2 gives 7.
		stringBuffer.append("Content-Length")
				.append(HEADER_SPLIT_DELIMITER).append(' ')
				.append(String.valueOf(query.getBytes(StandardCharsets.UTF_8).length))
				.append('\r').append('\n');// add required mandatory field
		stringBuffer
				.append('\r').append('\n');// end of headers
		stringBuffer.append(query);
		return stringBuffer.toString();
	}

	/**
	 * Method builds request line, host header and all client header fields for given method.
	 *
	 * @param method http method name
	 * @return buffer with request start; closed with empty line for methods other than POST
	 */
	public StringBuffer buildRequestString(String method) {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(method).append(' ')
				.append(_url.getFile().startsWith("/") ? _url.getFile() : "/" + _url.getFile()).append(' ')
				.append("HTTP/1.1").append('\r').append('\n');

		stringBuffer.append("Host").append(HEADER_SPLIT_DELIMITER)
				.append(' ').append(_url.getHost())
				.append('\r').append('\n');

		// LinkedHashMap keeps insertion order, and replacing a value keeps the header's place. The
		// default headers therefore come first once they have been set.
		if (hasHeaderFields()) {
			addHeaderFieldsToRequest(stringBuffer);
		}
		// POST leaves the header block open for Content-Type, Content-Length and the body. Other
		// methods end it here with the blank line.
		if (!"POST".equals(method)) {
			stringBuffer.append('\r').append('\n');
		}
		return stringBuffer;
	}

	/**
	 * Method does build post or get request and returns it in string format.
	 *
	 * @param method for build to
	 * @param query for get or post to be post in get request or in post request body
	 * @return string with prepared text request for socket to send
	 * @throws InstantiationException when build method is given is invalid
	 */
	public String buildRequestString(String method, @Nullable String query) throws InstantiationException {
		if (isStrictDebugEnabled()) {
			getLogger().debug(
					"{}:" + "buildRequestString() building request for SOCKET method {} ",
					TAG_HTTP_CL_BASEL, method);
		}
		// The callback runs before the request text is built, so header changes made there are
		// included. Only POST, GET and OPTIONS can be built; any other method throws
		// InstantiationException.
		if(_iOnRequestCallback !=null) {
			_iOnRequestCallback.onRequestBuilt(this);
		}
		switch (method) {
			// return new post string
			case "POST":
				return buildPostString(query);// will add to there: Content-Type , Content-lenght

			case "GET":
			case "OPTIONS":
				 //constructs always new get string
				return buildRequestString(method).toString();

			default:
				String error = "Given method " + method + " is not valid !!! for socket send!";
				getLogger().error(error);
				throw new InstantiationException(error);
		}
	}

	/**
	 * Method to write given bytes to socket output stream.
	 *
	 * @param buffer data
	 * @throws IOException passes internal error from output stream
	 */
	private void writeBytesToSocket(Socket socket, byte[] buffer) throws IOException {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"writeBytesToSocket() writing request bytes to {} SOCKET", TAG_HTTP_CL_BASEL,_count);
		}
		OutputStream outStream = socket.getOutputStream();
		outStream.write(buffer);
	}

	/**
	 * Send request of given method via opened socket on http protocol
	 * @return the socket after request has been send
	 * @throws InstantiationException see child methods for reasons
	 * @throws NoSuchAlgorithmException see child methods for reasons
	 * @throws KeyManagementException see child methods for reasons
	 * @throws IOException see child methods for reasons
	 * @throws UnknownHostException see child methods for reasons
	 * @throws UnsupportedOperationException see child methods for reasons
	 *
	 */
	public S sendViaSocket(String method, @Nullable String query) throws NoSuchAlgorithmException, KeyManagementException, InstantiationException, IOException, UnknownHostException, UnsupportedOperationException, SSLHandshakeException {
		getLogger().debug("{}:" + "sendViaSocket() preparing {}", TAG_HTTP_CL_BASEL, method);// log method call
		// The socket is connected, and for SSL handshaked, before the request text is built, so
		// the request callback runs after the connection exists. The request is then sent as UTF-8
		// bytes.
		S socket = prepareSocket();
		boolean sent = false;
		try {
			ensureDefaultHeaders();// ensure headers has been set
			String getString = buildRequestString(method,query);// build requested string
			dumpTrace( getString);// log if any request does flow
			writeBytesToSocket(socket, getString.getBytes("UTF-8"));
			sent = true;
		} finally {
			if (!sent) {
				UtilsStreams.closeQuietly(socket);
			}
		}
		return socket;
	}

	private void dumpTrace(String getString) {
		TraceDumper.get().dumpTrace(getString);
	}

    /**
     * Flag for default header set state
     */
    private boolean _defaultHeadersSet;
	/**
	 * Map of string header fields which are to be send to a socked - as a request params
	 */
	private Map<String, String> _headerFields = new LinkedHashMap<String, String>(10);
	/**
	 * Socket instance.
	 */
	private S _socket;
	/**
	 * Proxy port number
	 */
	private int _proxyPort;
    /**
     * Request / response try counter - used and incremented for retrying.
     */
    private int _tryCount;
	/**
	 * Max retry count for resending request after errors
	 */
	private int _maxRetryCount = DEFAULT_MAX_RE_TRY_COUNT;
	/**
	 * Proxy hostname
	 */
	private String _proxyHostname;
	private URL _url;

	public URL getURL() {
		return _url;
	}

	/**
	 * @return server url address set in client
	 */
	public String getServerURLAddress() {
		return _serverUrlAddress;
	}

	/**
	 * Method sets server address  to given param serverUrlAddress
	 *
	 * @param serverUrlAddress new address to set in instance var {@link #_serverUrlAddress}
	 */
	public HttpBaseClient setServerURLAddress(String serverUrlAddress) {
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:"+"setServerURLAddress() setting server iNet address: {} in: {}",
					TAG_HTTP_CL_BASEL, serverUrlAddress,
					StackTraceInfo.getCurrentClassName());
		}

		this._serverUrlAddress = serverUrlAddress;
		return this;
	}

	@Override
	public IHttpRawResponse post(String urlAddress, String query) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException {
		if(getLogger().isTraceEnabled()) {
			getLogger().info(urlAddress);
		}
		return sendMethod("POST", urlAddress, query,false);
	}

	@Override
	public IHttpRawResponse post(String urlAddress, String query, boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException {
		return sendMethod("POST", urlAddress, query, reuseAddressIfSet);
	}

	@Override
	public IHttpRawResponse options(String urlAddress) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException {
		return sendMethod("OPTIONS", urlAddress, null, false);
	}

	@Override
	public IHttpRawResponse get(String urlAddress) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException {
		if(getLogger().isTraceEnabled()) {
			getLogger().info(urlAddress);
		}
		return sendMethod("GET", urlAddress, null,false);
	}

	@Override
	public IHttpRawResponse get(String urlAddress, boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException {
		return sendMethod("GET", urlAddress, null, reuseAddressIfSet);
	}

	@Override
	public IHttpRawResponse getWithCookies(String urlAddress, String cookieString) throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException {
		// setCookies replaces the stored cookie and turns inclusion on. A null string sends no
		// user cookie but still sends any protected cookie.
		setCookies(cookieString);
		return get(urlAddress);
	}

	@Override
	public IHttpRawResponse postWithCookies(String urlAddress, String postQuery, String cookieString)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException, SocketTimeoutException, UnsupportedOperationException {
		setCookies(cookieString);
		return post(urlAddress, postQuery);
	}

	/**
	 * Posts query to server with cookies assuming that url address was set before call
	 *
	 * @param postQuery - query to make post to
	 * @param cookieString - cookie string to setCookies
	 * @throws KeyManagementException see parent
	 * @throws NoSuchAlgorithmException see parent
	 * @throws InstantiationException see parent
	 * @throws IOException see parent
	 * @throws SocketTimeoutException see parent
	 */
	public IHttpRawResponse postAgainWithCookies(String postQuery, String cookieString)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException, SocketTimeoutException,
			UnsupportedOperationException {
		setCookies(cookieString);
		// Posts to the stored address string. It is parsed again, and the try counter is reset.
		return post(getServerURLAddress(), postQuery);
	}


	/**
	 * Method does sent any request via build socket connection accordingly to given method
	 *
	 * @param useAlreadySetUrl does use already url - when previous was set successfully
	 * @return raw response of the request
	 * @throws InstantiationException when build method is given is invalid
	 * @throws NoSuchAlgorithmException when getSocket() failed
	 * @throws IOException when getSocket() failed
	 * @throws KeyManagementException when getSocket() failed
	 */
	public IHttpRawResponse sendMethod(String method, String newUrl, @Nullable String query,  boolean useAlreadySetUrl) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, MalformedURLException, UnsupportedOperationException {
        // Reusing the current URL counts as another try: the counter goes up and newUrl is
        // ignored. Otherwise setUrlInternal parses newUrl and resets the counter to zero. Timeout
        // and handshake retries come back through here with true. With the default maximum of 3,
        // one request is therefore sent at most four times, at counter values 0, 1, 2 and 3, and
        // the fourth failure is thrown.
        if(useAlreadySetUrl && _url!=null) {
			incTryCounter();
		}
        else {
			setUrlInternal(newUrl);// maybe came as url we need to construct url before sending method
		}
		S s = sendViaSocket(method,query);

		IHttpRawResponse rawHttpResponse;
		// Only failures raised while reading are handled here. Errors from sendViaSocket,
		// including a handshake failure raised in prepareSocket, reach the caller without a retry.
		// readSocketResponse is told to close the socket, so the socket passed to the error
		// handlers below is already closed.
		try {
			rawHttpResponse = readSocketResponse(s, true);
			// Cookies taken from the response replace the stored cookie string through setCookies
			// and are sent with every later request of this client to the same host. A null or
			// empty result keeps the previous cookies.
			String cookieStr = CookieStore.toCookieStr(rawHttpResponse);
			if (cookieStr != null && !cookieStr.isEmpty()) {
				setCookies(cookieStr);
				_cookieHost = getINetHost();
			}
		} catch(SocketTimeoutException stx) {
			rawHttpResponse = onTimeOutException(s,method,newUrl,query,useAlreadySetUrl,stx);
		} catch (SSLHandshakeException hx) {
			rawHttpResponse = onHandshakeException(s,method,newUrl,query,useAlreadySetUrl,hx);
		}
		return rawHttpResponse;
	}

	/**
	 * Invoked on connection read time out. If error dispatcher allows it and max try count
	 * was not reached request is sent again.
	 *
	 * @param s socket
	 * @param method request method
	 * @param newUrl new url
	 * @param queryOrBody query string or body string
	 * @param reuseAddressIfSet reuse address if set
	 * @param e caught exception
	 * @return response of repeated request
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws InstantiationException
	 * @throws SSLHandshakeException
	 */
	private IHttpRawResponse onTimeOutException(S s, String method, String newUrl, @Nullable String queryOrBody, boolean reuseAddressIfSet, SocketTimeoutException e) throws IOException, KeyManagementException, NoSuchAlgorithmException, InstantiationException, SSLHandshakeException {
		if(getLogger().isTraceEnabled()) {
			String exMessage = MessageManager.SYSTEM.wrapExceptionMessage(e);
			getLogger().info("{}:"+"sendMethod() processing caught exception: {}", TAG_HTTP_CL_BASEL, exMessage);
		}
		boolean continueRequest;
		// A retry needs a dispatcher. Without one, or when the dispatcher returns false, the
		// timeout is thrown on its first occurrence. The retry passes true, which reuses _url and
		// raises the try counter, so the recursion depth is bounded by the maximum.
		if(_connectionErrorDispatcher != null) {
			continueRequest = _connectionErrorDispatcher.onConnectionReadTimeOut(s,_tryCount,_maxRetryCount); //reconnect
			if(continueRequest && !maxTryReached()) {
				return sendMethod(method, newUrl, queryOrBody, true);
			}
		}
		// The original exception is rethrown unless it has no message. In that case a new
		// exception with a user-readable message replaces it, and the original stack trace is not
		// kept.
		throw e.getMessage() == null ?
				new SocketTimeoutException("Problem z połączeniem " +
				" - przekroczono czas połączenia - spróbuj ponownie" +
				" / lub zwiększ TimeOut w opcjach / lub sprawdź połączenie.") : e;
	}

	/**
	 * Invoked on handshake exception
	 *
	 *  @param s socket
	 * @param method request method
	 * @param newUrl new url
	 * @param queryOrBody query string or body string
	 * @param reuseAddressIfSet reuse address if set
	 * @param e caught exception
	 * @return response of repeated request
	 */
	private IHttpRawResponse onHandshakeException(S s, String method, String newUrl, @Nullable String queryOrBody, boolean reuseAddressIfSet, SSLHandshakeException e) throws IOException, KeyManagementException, NoSuchAlgorithmException, InstantiationException, SSLHandshakeException {
		if(getLogger().isTraceEnabled()) {
			String exMessage = MessageManager.SYSTEM.wrapExceptionMessage(e);
			getLogger().info("{}:"+"sendMethod() processing caught exception: {}", TAG_HTTP_CL_BASEL, exMessage);
		}
		boolean continueRequest;
		// Same rule as for timeouts: a resend needs the dispatcher's consent and a try counter
		// below the maximum.
		if(_connectionErrorDispatcher != null) {
			continueRequest = _connectionErrorDispatcher.onSSLHandshakeException(s,_tryCount,_maxRetryCount);//reconnect
			if(continueRequest && !maxTryReached()){
				return sendMethod(method, newUrl, queryOrBody,true);
			}
		}
        throw e.getMessage() == null ?
                new SSLHandshakeException("Unknown SSL handshake exception") : e;
    }

	private void incTryCounter() {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"incTryCounter() increasing try counter to {} for SOCKET request",TAG_HTTP_CL_BASEL,_tryCount+1);
		}
        _tryCount++;
    }

    /**
	 * Gets remote connection port number to connect to via socket.
	 * When {@link #_url} has port set uses it, else return default port
	 * of protocol scheme from {@link SchemeUtils#getPortBasedProtocolScheme(URL)}
	 * <p>
	 * Method can throw {@link UnsupportedOperationException} in case of unsupported
	 * protocol in url param
	 *
	 * @return port number of remote server
	 * @throws UnsupportedOperationException passes exception from see method
	 */
	private int getINetPort() throws UnsupportedOperationException {
		return _url != null && _url.getPort()!=-1 ?
				_url.getPort() : SchemeUtils.getPortBasedProtocolScheme	(_url);
	}

	/**
	 * Gets remote connection host number or name to connect to via socket.
	 *
	 * @return host number of remote server
	 */
	private String getINetHost() {
		return _url!=null ? _url.getHost() : null;
	}

	/**
	 * Method resolves inet address of given host.
	 *
	 * @param host to get inet address for when connecting via socket
	 * @return first resolved inet address or null when lookup failed
	 */
	private InetAddress getNewINetAddress(String host) throws UnsupportedOperationException {
		if (isStrictDebugEnabled()) {
			getLogger().trace(
					"{}:" + "getNewINetAddress() getting socked new iNet address for: {}",
					TAG_HTTP_CL_BASEL, host);
		}
        InetAddress newInetAddress;
        try {
            // The first address of the lookup is used. On UnknownHostException null is returned,
            // and the caller then builds an unresolved address, so connecting fails.
            newInetAddress = DnsOverride.SYSTEM.lookup(host).get(0);
        } catch (UnknownHostException e) {
			getLogger().warn("{}:"+"getNewInetAddress() going fallback as override failed: {}",TAG_HTTP_CL_BASEL,e.getMessage());
            newInetAddress = null;
        }
		return newInetAddress;
	}

	/**
	 * Tries create new internal URL instance.
	 *
	 * @param urlStr - url in string format to construct new URL instance
	 * @return true if url was created successfully
	 */
	private boolean createNewURL(String urlStr) {
		boolean retVal;
		try {
			if (isStrictDebugEnabled()) {
				getLogger().trace(
						"{}:"+"createNewURL() trying create new URL in: {}"
						, TAG_HTTP_CL_BASEL, StackTraceInfo.getCurrentClassName());
			}

			this._url = new URL(urlStr);

			if (isStrictDebugEnabled()) {
				getLogger().trace(
						"{}:"+"createNewURL() new URL successful created in: {}",
						StackTraceInfo.getCurrentClassName());
			}
			retVal = true;
		} catch (MalformedURLException e) {
			if (isStrictDebugEnabled()) {
				getLogger().trace(
						"{}:"+"createNewURL() creation of new URL failed in: {}",
						StackTraceInfo.getCurrentClassName());

				e.printStackTrace();
			}
			retVal = false;
		}
		return retVal;
	}

    /**
     * Method creates new socket address from current url host and port.
     *
     * @return return new instance
     *
     * @throws UnsupportedOperationException side effect throw
     */
	private InetSocketAddress getNewINetSocketAddress() throws UnsupportedOperationException {
		InetSocketAddress retVal;
		String host = getINetHost(); // gets iNet host

		int port = getINetPort(); // gets port - url port or scheme default

		InetAddress newInetAddress = getNewINetAddress(host);

		retVal = newInetAddress != null ? new InetSocketAddress(newInetAddress, port)
				: InetSocketAddress.createUnresolved(host, port);
		return retVal;
	}

	/**
	 * Method opens new socket to server and returns instance or error as exception if any problem occurs.
	 * For each call new socket instance is created, connected and for SSL sockets handshaked.
	 *
	 * @return connected socket instance
	 * @throws InstantiationException when socket is not set properly for proxy or connect failed
	 * @throws NoSuchAlgorithmException see child methods {@link #getSocket(boolean)}
	 * @throws IOException see child methods {@link #getSocket(boolean)}
	 * @throws KeyManagementException see child methods {@link #getSocket(boolean)}
	 * @throws UnsupportedOperationException see child methods
	 * @throws SSLHandshakeException when handshake fails
	 * @throws UnknownHostException see child methods
	 */
	public S prepareSocket() throws InstantiationException,
			NoSuchAlgorithmException, IOException, KeyManagementException,
			UnknownHostException, UnsupportedOperationException, SSLHandshakeException {

		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"prepareSocket() preparing SOCKET", TAG_HTTP_CL_BASEL);
		}
		// Order matters: the address is resolved first, then a new socket is built with its
		// options, the proxy setup is checked, the socket is connected, and only then is an SSL
		// handshake started. Starting the handshake here makes handshake failures surface from
		// this method rather than on the first write.
		InetSocketAddress inetSocketAddress = getNewINetSocketAddress();
        S socket = getSocket(true);  // with new socked connection

        if(!isSocketProperSetAsProxy(socket)) {
			throw new InstantiationException("Socket " + _count +" set improperly as isProxyEnabled enabled! Either set proper socket" +
			" or disable proxy!");
        }

        getLogger().debug("{}:" + "prepareSocket() {} trying connect", TAG_HTTP_CL_BASEL, _count);
        // tryConnectSocket reports most failures as false after passing them to the dispatcher.
        // Here they become InstantiationException, so callers do not see the original IOException
        // type.
        if(!tryConnectSocket(socket,inetSocketAddress)) {//do connect on socket
            throw new InstantiationException("Connect to socked " + _count + " failed");
        }

        if(isStrictDebugEnabled()) {
			getLogger().trace("{}:"+"prepareSocket() checking received buffer size of SOCKET", TAG_HTTP_CL_BASEL);
		}
		int bufferSize = socket.getReceiveBufferSize();
		if(isStrictDebugEnabled()) {
			getLogger().trace("{}:"+"prepareSocket() received buffer size of SOCKET is: {} bytes ",TAG_HTTP_CL_BASEL,bufferSize);
		}
		if(socket instanceof SSLSocket) {
			if(isStrictDebugEnabled()) {
				getLogger().debug("{}:"+"prepareSocket() handshaking via SOCKET", TAG_HTTP_CL_BASEL);
			}
			((SSLSocket)socket).startHandshake();
			if(!HttpsURLConnection.getDefaultHostnameVerifier().verify(getINetHost(), ((SSLSocket)socket).getSession())) {
				UtilsStreams.closeQuietly(socket);
				throw new SSLHandshakeException("Host name " + getINetHost() + " not verified");
			}
		}
		return socket;
	}

	/**
	 * Method checks if socket is set as proxy correctly
	 *
	 * @param socket socket to check state if isProxyEnabled setting
	 * @return true if is properly set
     */
	private boolean isSocketProperSetAsProxy(S socket) {
		boolean isProxyProperlySet;
		// With the proxy enabled, a plain socket must be a ProxiedSocket that holds a proxy, and a
		// null socket fails the check. SSL sockets pass, and so does any socket while the proxy is
		// disabled.
		if (isProxyEnabled()
				&& (socket == null || !SSLSocket.class.isAssignableFrom(socket.getClass()))) {
            // with proxy enabled non ssl socket has to be proxied socket with proxy set
            if (socket!=null && ProxiedSocket.class
                    .isAssignableFrom(socket.getClass())) {
                ProxiedSocket eSocket = (ProxiedSocket) socket;
                isProxyProperlySet = eSocket.isProxySet();
            } else {
                isProxyProperlySet = false;
            }
        }
        else {// ssl sockets and sockets without proxy are accepted
            isProxyProperlySet = true;
        }
        return isProxyProperlySet;
    }

	/**
	 * Tries to connect instance of socketed with given parameters.
	 * Connection errors are passed to error dispatcher if set.
	 *
	 * @param socket sockets to connect self
	 * @param inetSocketAddress address and port in internet socket format
	 * @return true if connection succeed
	 */
	private boolean tryConnectSocket(S socket, InetSocketAddress inetSocketAddress) throws IllegalBlockingModeException, IllegalArgumentException, IOException {

		boolean isConnected;
		String exMessage = null;
		try {
			// connect is called without a timeout argument, so SO_TIMEOUT does not bound it. The
			// wait lasts as long as the system's own connect timeout.
			socket.connect(inetSocketAddress); // connect prepared before socked inet address
			isConnected = true;
		} catch (IOException e) {
			// Timeouts, unknown hosts and refusals are dispatched and end as false. A
			// ConnectException whose message matches neither refusal text is not dispatched at
			// all. Only exceptions of other types can escape, and only when a dispatcher is set
			// and asks for a rethrow.
			exMessage = e.getMessage();
			if(SocketTimeoutException.class
					.isAssignableFrom(e.getClass())) {
				if(_connectionErrorDispatcher!=null) {
					_connectionErrorDispatcher.onSocketTimeOutException(socket,e.getMessage());
				}
			}
			else if(ConnectException.class
					.isAssignableFrom(e.getClass())) {
				// A refusal is recognised only from the message text: the errno name ECONNREFUSED,
				// or Connection refused in any letter case.
				if(exMessage.contains(EXCEPTION_REFUSED) || exMessage.toLowerCase().contains(EXCEPTION_REFUSED_2.toLowerCase())) {
					if (_connectionErrorDispatcher != null) {
						_connectionErrorDispatcher.onConnectionRefused(socket, exMessage);
					}
				}
			} else if(UnknownHostException.class
					.isAssignableFrom(e.getClass())) {
				if(_connectionErrorDispatcher!=null) {
					_connectionErrorDispatcher.onUnknownHostException(socket, e.getMessage());
				}
			} else {
				if(_connectionErrorDispatcher != null) {
					boolean rethrow = _connectionErrorDispatcher.onException(socket, e);
					if(rethrow) {
						throw e;
					}
				}
			}
			if (isStrictDebugEnabled()) {
				getLogger().error("{}:"+"tryConnectSocket() failed: {}", TAG_HTTP_CL_BASEL, exMessage);
			}

			isConnected = false;
		}
		return isConnected;
	}

    /**
     * Method to get keyStore for SSL socketed communication.
     *
     * @return key store instance used at present
     */
    public KeyStore getKeyStore() {
        return _keyStore;
    }

	/**
	 *    Method initializes and assign new key store using default key store id.
	 *
	 * @param context
	 * @return true if key store ready to use
	 *
	 * @see #initializeKeyStore(Context, int)
     */
	public boolean initializeKeyStore(Context context) {
		return initializeKeyStore(context,DEF_KEY_STORE);
	}

    /**
     * Method initializes and assign new key store using param: resId as resource id
     * of keystore. Errors are logged and result in false.
     *
     * @param context - context to get file streamAccess
     * @param keyStoreResId key store res id to get
     *
     * @return true if key store ready to use
     */
    public boolean initializeKeyStore(Context context, int keyStoreResId) {
        boolean res = false; //result of call
        String ex = null;
        try {
			KeyStoreTools keyStoreTools = new KeyStoreTools();
			InputStream cert_inStream = keyStoreTools.getFileIs(context, keyStoreResId);// open input stream to resource
            // A null stream stores null. When loading throws, the previous key store is kept and
            // false is returned. Only the four listed exception types are caught.
            _keyStore = cert_inStream != null ? keyStoreTools.loadCertFromIs(cert_inStream) : null;// still get key store
			res = _keyStore!=null;
        } catch (KeyStoreException e) {
            ex = e.getMessage();
        } catch (CertificateException e) {
            ex = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            ex = e.getMessage();
        } catch (IOException e) {
            ex = e.getMessage();
        }

		if(ex !=null) {
			getLogger().error("{}:" + "initializeKeyStore({}) initializeKeyStore() failed: {}", TAG_HTTP_CL_BASEL,
					UtilsObjects.toStringOrNull(context), ex);
		}

        return res;
    }

	/**
	 * Gets current socket read operation time out.
	 * <pre>
	 *     READ TIME OUT is value which is set to SO_TIMEOUT SOCKET OPTION.
	 *     Sets how long capable  socket implementation should wait for data to be returned before throwing exception.
	 *     I means that any read block does lasts up to time value of this params
	 * </pre>
	 * @return value of current time out
	 */
	public int getSocketReadTimeOut() {
		return _socketReadTimeOut;
	}

	/**
	 * Gets current socket close timeout.
	 * <pre>
	 *     WRITE TIME OUT is value which is set to SO_LINGER
	 *     Sets how long socket close waits for unsent data
	 * </pre>
	 * @return value of current close time out
	 */
	public int getSocketWriteTimeOut() {
		return _socketWriteTimeOut;
	}

	/**
	 * Method creates and return socket instance for given scheme. When requestNew param is set
	 * new socket is created instead of current / previous one.
	 *
	 * @param requestNew request new socket
	 * @param sslProt ssl protocol value, null for plain socket
	 * @return instance of socket
	 * @throws IOException internal exception from socket factory
	 * @throws KeyManagementException when key status miss formatted
	 * @throws NoSuchAlgorithmException see internal micro methods
     */
	public S getSocket(boolean requestNew, String sslProt) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		boolean isSSL = sslProt!=null; // flag if new socket trust store with additional key store required
		// With requestNew false an existing socket is returned as it is, even when the URL scheme
		// has changed since it was made.
		boolean isNew = requestNew || _socket == null; // first time socket conn is null or request for new socket instance
		if (isNew) {
			// _counter is static, so socket numbers are unique across all clients in the process.
			// _count keeps this client's latest number for log and error messages.
			_count = _counter.incrementAndGet();// increment socket counter number
			getLogger().debug("{}:" + "getSocket() {} NEW", TAG_HTTP_CL_BASEL, _count);
			if (isSSL) { // creates new secured ssl socket
				// On the SSL path the proxy setting is not applied, and the socket comes from the
				// SSL factory directly. isSocketProperSetAsProxy accepts SSL sockets, so no error
				// follows from this.
				if(isProxyEnabled()) {
					if(isStrictDebugEnabled()) {
						getLogger().trace("{}:"+"getSocket() constructing SSL PROXY SOCKET", TAG_HTTP_CL_BASEL);
					}
					getLogger().warn("{}:" + "getSocket(() Not Implemented Yet !!!!!", TAG_HTTP_CL_BASEL);
				}
				if(isStrictDebugEnabled()) {
					getLogger().info("{}:" + "getSocket() checking to reuse SSL SOCKET factory ", TAG_HTTP_CL_BASEL);
				}

				// The reuse callback may hand back an earlier factory. Only when it returns null
				// is a new factory built from the current key store, and the callback is then
				// given that factory to keep. A reused factory keeps the key store it was built
				// with, so a later initializeKeyStore does not reach it.
				AdditionalKeyStoresSSLSocketFactory sslFactory = _reuseSocketFactory != null ?
						_reuseSocketFactory.beforeCreateFactory() : null;
				if(sslFactory==null) {
					if(isStrictDebugEnabled()) {
						getLogger().debug("{}:" + "getSocket() we didn't received factory to reuse while create SSL SOCKET so creating new", TAG_HTTP_CL_BASEL);
					}
					KeyStore trustedStore = getKeyStore();
					AdditionalKeyStoresSSLSocketFactory factoryCreated =
							new AdditionalKeyStoresSSLSocketFactory(trustedStore,sslProt);
					sslFactory = factoryCreated;
					if(_reuseSocketFactory!=null) {
						if(isStrictDebugEnabled()) {
							getLogger().debug("{}:" + "getSocket() calling to store factory to reuse while create SSL SOCKET ", TAG_HTTP_CL_BASEL);
						}
						_reuseSocketFactory.onFactoryCreated(factoryCreated);
					}
				} else {
					if(isStrictDebugEnabled()) {
						getLogger().debug("{}:" + "getSocket() we received factory to reuse while create  SSL SOCKET ", TAG_HTTP_CL_BASEL);
					}// reusing already created factory
				}
				if(isStrictDebugEnabled()) {
					getLogger().trace("{}:" + "getSocket() constructing new  SSL SOCKET using provided factory", TAG_HTTP_CL_BASEL);
				}
				_socket = (S) sslFactory.createSocket(); // create socket from sslFactory instance
				if(isStrictDebugEnabled()) {
					getLogger().debug("{}:" + "getSocket() setting enabled protocols in  SSL SOCKET ", TAG_HTTP_CL_BASEL);
				}
				((SSLSocket) _socket).setEnabledProtocols(getEnabledProtocols((SSLSocket) _socket, sslProt));// set supported protocols
			} else { // creates non secured socket -
				if(isProxyEnabled()) {
					if(isStrictDebugEnabled()) {
						getLogger().trace("{}:" + "getSocket() constructing NORMAL PROXY SOCKET", TAG_HTTP_CL_BASEL);
					}
					_socket = (S) new ProxiedSocket(getProxy());
				}
				else {
					if(isStrictDebugEnabled()) {
						getLogger().trace("{}:" + "getSocket() constructing NORMAL SOCKET", TAG_HTTP_CL_BASEL);
					}
					_socket = (S) new Socket();
				}
			}

			int currentTimeOutValue = getSocketReadTimeOut();// get current time out value to set
			if(isStrictDebugEnabled()) {
				getLogger().info("{}:" + "getSocket() setting timeout value {}", TAG_HTTP_CL_BASEL, currentTimeOutValue);
			}
			// Options are applied only when a socket is created. Later changes to timeouts or
			// keep-alive reach the next new socket, not a socket returned again for requestNew
			// false.
			_socket.setSoTimeout(currentTimeOutValue);// set time out
			// Linger is enabled with the close timeout in seconds. With W_NONE the value is 0,
			// which makes close discard unsent data and reset the connection instead of a normal
			// shutdown.
			_socket.setSoLinger(true,getSocketWriteTimeOut());
			int bufferSize = DEF_SO_RECEIVE_BUFFER; // requested receive buffer size in bytes
			if(isStrictDebugEnabled()) {
				getLogger().info("{}:" + "getSocket() requesting buffer size for SOCKET to: {} bytes ", TAG_HTTP_CL_BASEL, bufferSize);
			}
			// Requested before connect, which prepareSocket always does after this method, so the
			// size can influence the TCP window. The system may adjust the value; prepareSocket
			// logs the size actually granted.
			_socket.setReceiveBufferSize(bufferSize); // set minimum buffer size
			if(isStrictDebugEnabled()) {
				getLogger().trace("{}:" + "getSocket() requesting TCP NO DELAY for SOCKET", TAG_HTTP_CL_BASEL);
			}
			_socket.setTcpNoDelay(true); // disable Nagle algorithm when sending data over socket
			_socket.setKeepAlive(getKeepAlive());
		}
		return _socket;// returns constructed or already constructed socket
	}

	/**
	 * Builds list of protocols to enable: given protocol and newer TLS versions supported by socket.
	 *
	 * @param socket ssl socket to get supported protocols from
	 * @param sslProt lowest protocol to enable
	 * @return protocols to enable on socket
	 */
	private static String[] getEnabledProtocols(SSLSocket socket, String sslProt) {
		// Protocol names are compared as strings, so any supported TLSv name that sorts after
		// sslProt counts as newer. Example: with sslProt TLSv1 and supported SSLv3, TLSv1, TLSv1.1
		// and TLSv1.2, the result is TLSv1.1, TLSv1.2, TLSv1. sslProt is always added last, even
		// when the socket does not list it, and setEnabledProtocols then rejects the array with
		// IllegalArgumentException.
		List<String> protocols = new ArrayList<String>();
		if (sslProt.startsWith("TLSv")) {
			for (String supported : socket.getSupportedProtocols()) {
				if (supported.startsWith("TLSv") && supported.compareTo(sslProt) > 0) {
					protocols.add(supported);
				}
			}
		}
		protocols.add(sslProt);
		return protocols.toArray(new String[protocols.size()]);
	}

	/**
	 * Checks if current URL object is HTTPS object.
	 *
	 * @return true if SSL
	 */
	private boolean isSSL() {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:"+"isSSL() determining SOCKET type", TAG_HTTP_CL_BASEL);
		}
		URL url = getURL();
		// Only the exact scheme https selects SSL. A missing URL counts as plain.
		String urlProtocol = url !=null ? url.getProtocol() : "unknown";
		return urlProtocol.equals("https");
	}

    /**
     * Gets socket useful for http communication via socket.
     *
     * @param requestNew if new socket should be created and replace previous one
     * @return socket instance
     * @throws NoSuchAlgorithmException  see internal micro methods
     * @throws IOException internal exception from socket factory
     * @throws KeyManagementException see internal micro methods
     */
	public S getSocket(boolean requestNew) throws NoSuchAlgorithmException, IOException, KeyManagementException {
        if(isStrictDebugEnabled()) {
            getLogger().trace("{}:"+"getSocket({}) getting SOCKET",TAG_HTTP_CL_BASEL,requestNew);
        }
		return getSocket(requestNew, isSSL() ? DEF_SSL_PROTOCOL : null);
	}

	/**
	 * Field for persisting socket creation number
     *
	 */
	private int _count;
	private ByteArrayOutputStream _bufferedByteOutputStream;

	protected interface IOnReuseSSLFactory {

        /**
         * Event called before ssl socket factory is created in {@link #getSocket(boolean)}
         *
         * @return factory to reuse or null to create new one
         */
		AdditionalKeyStoresSSLSocketFactory beforeCreateFactory();

        /**
         * Event called after factory was created in {@link #getSocket(boolean)}.
         *
         * @param createdFactory socket factory instance created by {@link #getSocket(boolean)}
         */
        void onFactoryCreated(AdditionalKeyStoresSSLSocketFactory createdFactory);
    }

    private class ProxiedSocket extends Socket {
        private boolean _isProxySet;

        public ProxiedSocket(Proxy proxy) {
            super(proxy);
            // Socket(Proxy) rejects a null proxy with IllegalArgumentException, so an instance
            // that was constructed always reports its proxy as set.
            _isProxySet = proxy!=null;
        }

        private boolean isProxySet() {
            return  _isProxySet;
        }
    }

    public class CorsRequest {
        String ZERO = "0";


        /**
         * The constructor writes its headers into the outer client, where they stay after the
         * request.
         */
        public CorsRequest(String origin, String referrer) {
            addCorsOptionsHeaders(origin,referrer);
        }

        /**
         * Add standard required headers to a CORS options request
         * @param origin origin of the request
         * @param referrer referrer url as string for CORS call
         */
        private void addCorsOptionsHeaders(String origin, String referrer) {
            addHeaderField("Accept",MimeTypes.ACCEPT_ALL);
            addHeaderField("Accept-Encoding",getEncodingField("gzip", "deflate", "sdch"));
            addHeaderField("Accept-Language",getLanguagePLEN());
            addHeaderField("Access-Control-Request-Headers",PR_BASIC_AC_REQUEST_HEADERS);
            addHeaderField("Origin",origin);
            addHeaderField("Referer", referrer);
        }

        /**
         * nested build base method for GET method OPTIONS request
         *
         * @param targetCorsUrl url of CORS service
         * @return options response to get required info for request
         * @throws KeyManagementException see parent
         * @throws NoSuchAlgorithmException see parent
         * @throws InstantiationException see parent
         * @throws IOException see parent
         */
        private IHttpRawResponse getOptionsForGetMethod(String targetCorsUrl)
                throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
            // Added for the OPTIONS request and removed again in checkAndSetAllowedHeaders before
            // the GET.
            addHeaderField("Access-Control-Request-Method", "GET");
            return options(targetCorsUrl);
        }

        private IHttpRawResponse getResource(IHttpRawResponse  httpRawOptionsResponse, String targetCorsUrl, String eTag)
                throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
            //get info about server access control from http options preflight request response
            String corsAllowedHeadersLine = httpRawOptionsResponse.getHeaderField("Access-Control-Allow-Headers");
            String[] corsAllowedHeaders = parseAllowedHeaders(corsAllowedHeadersLine);
            // The GET passes true, so it reuses the URL parsed for OPTIONS. This also raises the
            // try counter to at least 1, which leaves at least one retry fewer than the maximum.
            checkAndSetAllowedHeaders(httpRawOptionsResponse, corsAllowedHeaders, eTag);
            //after preflight options request do submit actual request for resource
            return get(targetCorsUrl,true);
        }

        private void checkAndSetAllowedHeaders(IHttpRawResponse httpRawOptionsResponse, String[] corsAllowedHeaders, String eTag) {
            ArraysManipulation.PrimArrayToListWrapper<String> corsHeaders = ArraysManipulation.asListImpl(corsAllowedHeaders);
            // Preflight headers are removed before the GET. Accept and Cache-Control are replaced
            // below, while Accept-Encoding, Accept-Language, Origin and Referer stay.
            removeHeaders("Access-Control-Request-Headers");//remove headers for preflight options general
            removeHeaderField("Access-Control-Request-Method");//remove method
            String lastModified = httpRawOptionsResponse.getHeaderField("Last-Modified");// try get last modified
            if(lastModified==null) {
                lastModified = "undefined";
            }
            if(eTag == null) {
                if(lastModified.equals(String.valueOf('\u007f'))){
                    eTag = ZERO;
                } else {
                    eTag = "null";
                }
            }
            // Conditional headers are sent only when the preflight response lists them.
            // If-Modified-Since carries the text undefined when that response had no
            // Last-Modified.
            if(corsHeaders.contains("If-Modified-Since")) {
                addHeaderField("If-Modified-Since",lastModified);
            }
            if(corsHeaders.contains("If-None-Match")) {
                addHeaderField("If-None-Match",eTag);
            }
            addHeaderField("Accept", "text/plain");
            addHeaderField("Cache-Control", "max-age=0");
                }

        /**
         * Method splits allowed headers from server for options access control preflight
         * by comma marker char and converts it to array of string.
         *
         * @param corsAllowedHeadersLine header line to parse
         * @return array of allowed headers for access-control protocol from server
         */
        private String[] parseAllowedHeaders(String corsAllowedHeadersLine) {
            // A missing header gives an empty array, so neither conditional header is sent.
            return corsAllowedHeadersLine == null ? new String[0] :
                    UtilsManipulation.splitUsingIndex(corsAllowedHeadersLine,',');
        }

        /**
         * Sends options request and then GET request for CORS resource
         *
         * @param targetCorsUrl url of CORS service
         * @param eTag CORS resource version
         * @return CORS raw response -
         * @throws IOException see parent sendMethod
         * @throws NoSuchAlgorithmException see parent sendMethod
         * @throws InstantiationException see parent sendMethod
         * @throws KeyManagementException see parent sendMethod
         */
        protected IHttpRawResponse getCors(String targetCorsUrl,String eTag)
                throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
            // OPTIONS runs first. Any cookies it returns are stored by sendMethod and sent with
            // the GET.
            IHttpRawResponse optionsForGet = getOptionsForGetMethod(targetCorsUrl);
            return getResource(optionsForGet,targetCorsUrl,eTag);
        }
    }
}
