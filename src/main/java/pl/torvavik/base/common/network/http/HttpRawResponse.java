/*
 * Holds one HTTP response: status code, headers, cookies, and a text body or raw bytes, plus a
 * jsoup Document built from the body when asked for. parseFromMixedBytesReader fills it from a
 * MixedBytesReader. It reads an optional status line, then header lines up to the first empty
 * line, then a text body or binary bytes chosen by Content-Type, either de-chunked or read to the
 * end. Content type, cookies and the Document are computed on first use and cached, so headers
 * must be complete before those getters run. Document methods need a parser from the constructor
 * or withParser first.
 */
package pl.torvavik.base.common.network.http;

import ch.qos.logback.classic.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.bytes.MixedBytesReader;
import pl.torvavik.base.common.constrains.http.HttpStatus;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.logger.TraceDumper;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.cookies.CookieStore;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;

public class HttpRawResponse implements AsciiSymbols, IHttpRawResponse {


    /**
     * Looks up the shared root logger on every call rather than holding it in a field.
     */
    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Guards the debug and trace messages in the parsing path so they are only built when strict
     * debugging is on.
     */
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Codes returned by getInternalContentType; parseFromMixedBytesReader switches on them to pick
     * how the body is read.
     */
    private @interface InternalContentType {
        int UNKNOWN = -1;
        int TEXT = 1;
        int BINARY_DATA = 2;
        int MIXED = 3;
    }
    /**
     * Stays null until the constructor or withParser sets it; getParser throws while it is null.
     */
    private IHtmlParser _parser;
    /**
     * Checks the categories in a fixed order and the first hit wins; JSON is mapped to TEXT so it
     * is read as a string body. For example "application/json" fails isText, matches isJSON and
     * yields TEXT, while an unlisted type such as "text/css" ends as UNKNOWN.
     */
    @InternalContentType
    public int getInternalContentType() {
        int result = InternalContentType.UNKNOWN;
        if (isText()) {
            result = InternalContentType.TEXT;
        } else if (isJSON()) {
            result = InternalContentType.TEXT;
        }else if (isBinary()) {
            result = InternalContentType.BINARY_DATA;
        } else if (isMixed()) {
            result = InternalContentType.MIXED;
        }
        return result;
    }

    public boolean isText() {
        return getContentType().contains("text/*") || getContentType().contains("text/html") || getContentType().contains("text/plain");
    }

    /**
     * Because these are contains checks, any content type holding "application/json" counts as
     * JSON.
     */
    public boolean isJSON() {
        return getContentType().contains("application/json") || getContentType().contains("application/json,text/javascript") || getContentType().contains("application/text/javascript");
    }

    /**
     * Types listed here are read as raw bytes and stored through setBinaryData instead of as a
     * String body.
     */
    public boolean isBinary() {
        return getContentType().contains("image/jpeg") || getContentType().contains("image/png") || getContentType().contains("video/mp4") || getContentType().contains("application/zip") || getContentType().contains("application/octet-stream") || getContentType().contains("application/x-binary") || getContentType().contains("application/x-java-applet");
    }

    public boolean isMixed() {
        return getContentType().contains("multipart/boundary") || getContentType().contains("multipart/mixed") || getContentType().contains("multipart/mixed");
    }


    /**
     * Cookie name looked up by getCloudFlareCookie with a case-sensitive equals.
     */
    private static final String CFDUID = "__cfduid";

    /**
     * Used as the base URL when the body is parsed into a Document; when it is null the parser
     * gets an empty string.
     */
    @Nullable
    private String _url;
    /**
     * Filled by setBody, either directly or from the TEXT branch of parseFromMixedBytesReader;
     * stays null for binary and header-only responses.
     */
    @Nullable
    String _body;

    /**
     * Set only through setStatusCode on 301 or 302 and never cleared, so a later status change
     * keeps it true.
     */
    private boolean _redirected;
    private boolean _badRequest;

    /**
     * Bytes actually received, not the Content-Length header; setBinaryData sets it to the array
     * length, while the text path leaves it at 0 unless setRealContentLength is called.
     */
    int _realContentLength;
    /**
     * Sentinel returned by getExpectedContentLengthValue when no Content-Length header exists.
     */
    public static final int NO_PROVIDED_CONTENT_LENGTH_HEADER = -1;

    private byte[] _binaryData;

    /**
     * 0 until setStatusCode or setStatusLine assigns a value.
     */
    private int _statusCode;
    /**
     * Insertion order is kept. Keys are stored as given, and getHeaderField falls back to a
     * case-insensitive match, so a "content-type" header is found by getHeaderField("Content-Type").
     */
    private Map<String, String> _headers = new LinkedHashMap<>();

    /**
     * Once true, getCookies returns the stored list and no longer rereads the headers, so
     * Set-Cookie headers added later are seen only after an explicit parseCookiesFromHeader.
     */
    private boolean _cookiesParsed;
    private List<HttpCookie> _cookies = new ArrayList<>();
    /**
     * Built once by getAsDocument and reused; a later setBody or withParser does not rebuild it.
     */
    private Document _document;

    /**
     * Turns true only after a Content-Type header has been seen, so a missing header leaves the
     * cache open for a header set later.
     */
    private boolean _cachedContentTypeParsed;
    private String _cachedContentType;

    /**
     * Leaves the parser unset; call withParser before any document method.
     */
    public HttpRawResponse() {
    }

    public HttpRawResponse(IHtmlParser parser) {
        withParser(parser); // set parser
    }

    @Override
    public boolean isStatus(@HttpStatus int httpStatus) {
        return _statusCode == httpStatus;
    }

    @Override
    public boolean isStatus200() {
        return _statusCode == 200;
    }

    /**
     * Case-insensitive name match over the parsed cookies; the first call triggers cookie parsing,
     * and null entries or null names are skipped.
     */
    @Override
    public boolean hasSetCookie(String cookieNameCF) {
        boolean result = false;
        List<HttpCookie> cookies = getCookies();
        if (cookies != null) {
            Iterator<HttpCookie> ci = cookies.iterator();
            for (HttpCookie cookie; ci.hasNext(); ) {
                cookie = ci.next();
                String name = cookie != null ? cookie.getName() : null;
                if (name != null && name.equalsIgnoreCase(cookieNameCF)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean hasSetCookie() {
        return getCookies() != null && getCookies().size() > 0;
    }

    /**
     * Returns the first cookie named exactly "__cfduid" as HttpCookie.toString output with double
     * quotes removed, or null when there is none.
     */
    public String getCloudFlareCookie() {
        String result = null;
        List<HttpCookie> cookies = getCookies();
        if (cookies != null && cookies.size() > 0) {
            Iterator<HttpCookie> ci = cookies.iterator();
            for (HttpCookie cookie; ci.hasNext(); ) {
                cookie = ci.next();
                String name = cookie.getName();
                if (name.equals(CFDUID)) {
                    result = cookie.toString().replaceAll(AsciiStrings.STRING_DOUBLE_QUOTES, AsciiStrings.STRING_EMPTY);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String getCookie(String cookieName) {
        String result = null;
        List<HttpCookie> cookies = getCookies();
        Iterator<HttpCookie> ci = cookies != null ? cookies.iterator() : null;
        for (HttpCookie cookie; ci != null && ci.hasNext(); ) {
            cookie = ci.next();
            String name = cookie != null ? cookie.getName() : null;
            if (name != null && name.equals(cookieName)) {
                result = cookie != null ? cookie.toString() : null;
                if (result != null) {
                    result = result.replaceAll(AsciiStrings.STRING_DOUBLE_QUOTES, AsciiStrings.STRING_EMPTY);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Falls back to "en" only when there is no Content-Language header; an empty header value is
     * returned unchanged.
     */
    public String getLangOrDef() {
        String lang = getLang();
        if (lang == null) {
            lang = "en";
        }
        return lang;
    }

    public String getLang() {
        return getHeaderField("Content-Language");
    }

    public void setUrl(String url) {
        _url = url;
    }

    @Nullable
    public String getUrl() {
        return _url;
    }

    @Override
    public IHttpRawResponse withParser(IHtmlParser parserImpl) {
        _parser = parserImpl;
        return this;
    }

    public IHtmlParser getParser() {
        if (_parser == null) throw new IllegalStateException("trying to get unset parser in HttpRawResponse - set parser first to make a document or other parse call!");
        return _parser;
    }

    /**
     * Bytes received as tracked in _realContentLength, which can differ from
     * getExpectedContentLength.
     */
    public int getContentLength() { // data received not header field
        return _realContentLength;
    }

    @Nullable
    @Override
    public String getBody() {
        return _body;
    }

    @Override
    public boolean hasBody() {
        return getBody() != null && !getBody().isEmpty();
    }

    /**
     * Cuts from the first '{' to the last '}'. For example "cb({\"a\":1});" gives indexes 3 and 9
     * and returns {"a":1}. It returns null for a null body or when no '}' follows the first '{',
     * and braces inside are not checked for balance.
     */
    public String tryStripBodyToJSon() {
        String body = getBody();
        int jsBeginning = body != null ? body.indexOf('{') : -1;
        int jsEnding = body != null ? body.lastIndexOf('}') : -1;
        return body != null && jsBeginning != -1 && jsEnding > jsBeginning ? body.substring(jsBeginning, jsEnding + 1) : null; // strip to json
    }

    public void setRealContentLength(int contentLength) {
        _realContentLength = contentLength;
    }

    public void setBody(String body) {
        _body = body;
    }

    /**
     * Exact, case-sensitive equality, so a value listing several codings such as "gzip, chunked"
     * is not treated as chunked.
     */
    public boolean isChunkedMode() {
        String trEnc = getHeaderField("Transfer-Encoding");
        return trEnc != null && trEnc.equals("chunked");
    }

    public void setRedirected() {
        _redirected = true;
    }

    public void setBadRequest() {
        _badRequest = true;
    }

    @Override
    public int getStatusCode() {
        return _statusCode;
    }

    /**
     * Besides storing the code, 301 and 302 mark the response redirected and 400 marks it bad;
     * other codes only store the value.
     */
    public void setStatusCode(int code) {
        _statusCode = code;
        switch (_statusCode) {
            case 301:
            case 302:
                setRedirected();
                break;
            case 400:
                setBadRequest();
                break;
        }
    }

    /**
     * Overwrites any value under exactly this key; mergeHeader uses it to put back the joined
     * value.
     */
    public void setHeader(String name, String value) {
        _headers.put(name, value);
    }
    /**
     * Path used for parsed header lines: a repeated key is merged instead of overwritten.
     * hasHeader matches keys exactly, so "set-cookie" after "Set-Cookie" becomes a separate entry.
     */
    public void setHeader(final Map.Entry<String, String> entry) {
        String headerKey = entry.getKey();
        String headerValue = entry.getValue();
        if(hasHeader(headerKey)) {
            mergeHeader(headerKey, headerValue);
        } else {
            setHeader(headerKey, headerValue);
        }
    }

    public boolean hasHeader(String headerKey) {
        return _headers.containsKey(headerKey);
    }

    /**
     * For a repeated header, Content-Disposition, Content-Length and Location keep their first
     * value and log an error. Set-Cookie, Set-Cookie2 and both authenticate headers are joined
     * with the V2 delimiter, and all others with V1. For example two "Vary" lines "Accept" and
     * "Origin" become "Accept", the V1 delimiter, then "Origin".
     */
    private void mergeHeader(String headerKey, String headerValue) {
        getLogger().warn("Duplicate header key:  {}, will check if merge ...", headerKey);
        String headerPrevVal = getHeaderField(headerKey);
        if(headerPrevVal != null) {
            //here we go into allowed decisions table
            if(isHeaderNotAllowedHaveMultipleOccurrences(headerKey)) {
                getLogger().error(" ...not allowed multiple header name {}", headerKey);
            } else if(isHeaderDelimitedByV2(headerKey)){
                setHeader(headerKey, joinBy(HttpBaseClient.MULTIPLE_SAME_HEADERS_DELIMITER_V2, headerPrevVal, headerValue));
            } else {
                setHeader(headerKey, joinBy(HttpBaseClient.MULTIPLE_SAME_HEADERS_DELIMITER_V1, headerPrevVal, headerValue));
            }
        }
    }

    /**
     * Adding the char to a String appends the character itself, not its numeric code.
     */
    private String joinBy(char delim, String previousValue, String newValue) {
        return previousValue + delim + newValue;
    }

    /**
     * Set-Cookie values joined here with the V2 delimiter are split on that same delimiter in
     * parseCookiesFromHeader.
     */
    private boolean isHeaderDelimitedByV2(String headerKey) {
        return headerKey.equals("Set-Cookie") || headerKey.equals("Set-Cookie2") || headerKey.equals("Proxy-Authenticate") || headerKey.equals("WWW-Authenticate");
    }

    private boolean isHeaderNotAllowedHaveMultipleOccurrences(String headerKey) {
        return headerKey.equals("Content-Disposition") || headerKey.equals("Content-Length") || headerKey.equals("Location");
    }

    private boolean isHeaderWithObligatoryValues(String headerKey) {
        return headerKey.equals("Location");
    }

    private boolean isSingletonHeader(String header) {
        return header.equals("Content-Type") || header.equals("Content-Disposition") || header.equals("Content-Length") || header.equals("User-Agent") || header.equals("Referer") || header.equals("Host") || header.equals("Authorization") || header.equals("Proxy-Authorization") || header.equals("If-Modified-Since") || header.equals("If-Unmodified-Since") || header.equals("From") || header.equals("Location") || header.equals("Max-Forwards");
    }

    @Nullable
    @Override
    public String getHeaderField(String headerName) {
        String result = _headers.get(headerName);
        if (result == null && headerName != null) {
            for (Map.Entry<String, String> e : _headers.entrySet()) {
                if (headerName.equalsIgnoreCase(e.getKey())) {
                    result = e.getValue();
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String getHeaderLocation() {
        return getHeaderField("Location");
    }

    @Override
    public boolean hasHeaderLocation() {
        return getHeaderField("Location") != null;
    }

    /**
     * Keeps element 0 of the ';' split of Content-Type as the media type and caches it. Once
     * cached, a Content-Type header changed later is not reflected; without the header it returns
     * an empty string and caches nothing.
     */
    @NonNull
    public String getContentType() {
        String result;
        if (!_cachedContentTypeParsed) {
            String ct = getHeaderField("Content-Type");
            if (ct == null) {
                // not cached, the header may still be set later
                return STRING_EMPTY;
            }
            String[] ctSplit = UtilsManipulation.splitUsingIndex(ct, ';', 1);
            result = ctSplit.length > 0 ? ctSplit[0] : STRING_EMPTY;
            _cachedContentType = result;
            _cachedContentTypeParsed = true;
        } else {
            result = _cachedContentType;
        }
        return result;
    }

    @Nullable
    public String getExpectedContentLength() {
        return getHeaderField("Content-Length");
    }

    @NonNull
    public int getExpectedContentLengthValue() {
        // Returns NO_PROVIDED_CONTENT_LENGTH_HEADER (-1) when the header is absent. A non-numeric
        // value throws NumberFormatException.
        return getExpectedContentLength() != null ? Integer.valueOf(getExpectedContentLength()) : NO_PROVIDED_CONTENT_LENGTH_HEADER;
    }


    /**
     * Replaces the whole cookie list. The V2 delimiter is passed so that Set-Cookie lines merged
     * by mergeHeader are split back into separate cookies.
     */
    public void parseCookiesFromHeader(@Nullable String wholeCookieHeader) {
        _cookies = CookieStore.parseCookieString(wholeCookieHeader, String.valueOf(HttpBaseClient.MULTIPLE_SAME_HEADERS_DELIMITER_V2));
        _cookiesParsed = true;
    }

    @Override
    @NonNull
    public List<HttpCookie> getCookies() {
        if (!_cookiesParsed) {
            String wholeCookieHeader = getCookieHeader(true);
            parseCookiesFromHeader(wholeCookieHeader);
        }
        return _cookies;
    }

    /**
     * Only one header is used: Set-Cookie2 when the flag is true and that header exists, otherwise
     * Set-Cookie. With both present and true, Set-Cookie is ignored.
     */
    public String getCookieHeader(boolean tryCookie2header) {
        String wholeCookieZeroHeader = getHeaderField("Set-Cookie");
        String wholeCookieOneHeader = getHeaderField("Set-Cookie2");
        return !tryCookie2header || wholeCookieOneHeader == null ? wholeCookieZeroHeader  : wholeCookieOneHeader;
    }

    /**
     * Builds "Name: value", for example "Location" and "/a" give "Location: /a"; a null value
     * gives null.
     */
    private String joinHeaderField(String headerName, String headField) {
        return headField != null ? headerName + ":" + String.valueOf(' ') + headField : null;
    }

    @Nullable
    private String getWholeHeader(String headerName) {
        String headerField = getHeaderField(headerName);
        return joinHeaderField(headerName, headerField);
    }

    //region document

    @Override
    public @Nullable
    Document getAsDocumentForUTF8withParser(IHtmlParser parser) {
        return withParser(parser).getAsDocumentForUTF8();
    }

    @Override
    public @Nullable
    Document getAsDocumentForUTF8() {
        Document document = null;
        try {
            document = getAsDocument("UTF-8");
        } catch (InstanceCreationException e) {
            getLogger().error(e.getMessage());
        }
        return document;
    }

    @Override
    public @Nullable Document getAsDocument(String charsetName) throws InstanceCreationException {
        if (_document == null) {
            String body = getBody();
            _document = body == null || body.isEmpty() ? null : toDocument(body, getUrl());
            if (_document == null) {
                String msg = "JSoup document not generated from http raw response!";
                throw new InstanceCreationException(msg);
            }
        }
        return _document;
    }

    private Document toDocument(@NonNull String bodyStr) throws IllegalArgumentException  {
        return toDocument(bodyStr,null);
    }

    /**
     * A null base URL is passed to the parser as an empty string.
     */
    private Document toDocument(@NonNull String bodyStr, String baseUrl) throws IllegalArgumentException  {
        return getParser().parse(bodyStr, baseUrl != null ? baseUrl : AsciiStrings.STRING_EMPTY);
    }

    @Override
    public @Nullable IDocument getAsIDocumentForUTF8withParser(IHtmlParser parser) {
        // Same as the Document variant: the parser passed in stays set on this instance.
        return withParser(parser).getAsIDocumentForUTF8();
    }

    @Override
    public @Nullable IDocument getAsIDocumentForUTF8() {
        IDocument document = null;
        try {
            document = getAsIDocument("UTF-8");
        } catch (InstanceCreationException e) {
            getLogger().error(e.getMessage());
        }
        return document;
    }

    @Override
    public @Nullable IDocument getAsIDocument(String charsetName) throws InstanceCreationException {
        Document document = getAsDocument(charsetName);
        return getParser().toIDocument(document);
    }

    private IDocument toIDocument(@NonNull String bodyStr) throws IllegalArgumentException  {
        return toIDocument(bodyStr,null);
    }

    private IDocument toIDocument(@NonNull String bodyStr, String baseUrl) throws IllegalArgumentException  {
        return getParser().parseI(bodyStr, baseUrl != null ? baseUrl : AsciiStrings.STRING_EMPTY);
    }

    //endregion

    //region binary data
    public void setBinaryData(byte[] bytesArray) {
        _binaryData = bytesArray;
        _realContentLength = bytesArray.length;
    }

    @Override
    public byte[] getBinaryData() {
        return _binaryData;
    }

    /**
     * Reads a header literally named "filename", with the usual case-insensitive fallback; it does
     * not parse Content-Disposition.
     */
    public String getFileName() {
        return getHeaderField("filename");
    }


    @Override
    public boolean isRedirect() {
        return _redirected;
    }

    //endregion:binary data

    //region parse response raw data

    public void setStatusLine(String line) {
        if(isStrictDebugEnabled()) getLogger().debug("... parsing status in HTTP RAW RESPONSE...");
        setHeader("StatusCodes", line);
        if (line.contains("200")) {
            setStatusCode(200);
        } else if (line.contains("301")) {
            setStatusCode(301);
        } else if (line.contains("302")) {
            setStatusCode(302);
        } else if (line.contains("400")) {
            setStatusCode(400);
        } else if (line.contains("404")) {
            setStatusCode(404);
        } else if (line.contains("405")) {
            setStatusCode(405);
        } else if (line.contains("414")) {
            setStatusCode(414);
        } else if (line.contains("501")) {
            setStatusCode(501);
        } else if (line.contains("502")) {
            setStatusCode(502);
        } else if (line.contains("503")) {
            setStatusCode(503);
        } else if (line.contains("521")) {
            setStatusCode(521);
        }
    }

    /**
     * Key and value are the first two pieces of the ':' split, each trimmed; the line is expected
     * to contain a ':'.
     */
    private Map.Entry<String,String> getHeaderEntry(String line) {
        String[] headerSplit = UtilsManipulation.splitUsingIndex(line, ':', 1);
        String headerKey = headerSplit[0].trim();
        String headerVal = headerSplit[1].trim();
        return new AbstractMap.SimpleEntry<>(headerKey, headerVal);
    }

    /**
     * The first line is always consumed and is used as the status line only when it starts with
     * "HTTP"; otherwise it is dropped. Header lines are then merged through setHeader(entry) until
     * an empty line. The body is read only if bytes remain, and the Content-Type from those
     * headers picks the branch.
     */
    public void parseFromMixedBytesReader(MixedBytesReader br) {
        try {
            String line;
            boolean isStatusLine;
            if(isStrictDebugEnabled()) getLogger().debug("... checking on STATUS LINE...");
            line = br.readLineUnsafe();
            isStatusLine = line.startsWith("HTTP");
            if(isStatusLine) {
                setStatusLine(line);
            }
            if(isStrictDebugEnabled()) getLogger().debug("... parsing HEADERS...");
            while (!(line = br.readLineUnsafe()).isEmpty()) {
                Map.Entry<String,String> headerEntry = getHeaderEntry(line);
                setHeader(headerEntry);
            }

            // Header-only responses, such as a redirect with no body, stop here with body and
            // binary data left unset.
            if(checkExhausted(br)) return;
            if(isStrictDebugEnabled()) getLogger().debug("... stream not exhausted so going to parse Content...");
            @InternalContentType final int cType = getInternalContentType();
            switch (cType) {

                case InternalContentType.UNKNOWN:
                    // Nothing is read from the reader for an unrecognised type; a CF-RAY header
                    // only adds a warning.
                    getLogger().error("Error while reading content type {} from httpRawResponse!", getContentType());
                    if(checkHasCloudFlareHeader()) {
                        getLogger().warn("Cloud flare header detected!");
                    }
                    break;
                case InternalContentType.TEXT:
                    // Chunked bodies are de-chunked; otherwise everything left in the reader
                    // becomes the body.
                    String body = isChunkedMode() ? getBodyInChunks(br) : getBodyAsOnePart(br, getExpectedContentLength());
                    setBody(body);
                    break;
                case InternalContentType.BINARY_DATA:
                    try {
                        // A failed chunk read is logged here and leaves the binary data unset.
                        byte[] bytes = isChunkedMode() ? getBytesAsChunks(br) : getBytesAsOne(br, getExpectedContentLength(), 0);
                        setBinaryData(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        getLogger().error("Error while reading binary data {} ",e.getMessage());
                    }

                    break;
            }

        } finally {
            if(isStrictDebugEnabled()) getLogger().debug("... leaving parse raw respponse byte reader!");
        }
    }

    /**
     * True when a CF-RAY header is present under any letter case.
     */
    public boolean checkHasCloudFlareHeader() {
        return getHeaderField("CF-RAY") != null;
    }

    private boolean checkExhausted(MixedBytesReader br) {
        if(isStrictDebugEnabled()) getLogger().trace("... checking if stream was exhausted on headers ...");
        return !br.hasMore();
    }

    /**
     * Returns everything left in the reader, or null after logging if reading fails.
     */
    private String getBodyAsOnePart(MixedBytesReader br, String contentLength) {
        if(isStrictDebugEnabled()) getLogger().trace("... getting body as one part ...");
        String result = null;
        try {
            result = br.readRest();
        } catch (Exception e) {
            getLogger().error("Error while getting one part body: {}", e.getMessage());
        }
        return result;
    }

    /**
     * Reads chunked framing: a hex size line, then that many bytes; empty lines between chunks are
     * skipped and a size of 0 ends the loop. On a parse or read error it stops and returns the
     * bytes gathered so far, decoded as UTF-8. A size line with extensions, such as "1a;x", fails
     * parsing and ends reading.
     */
    private String getBodyInChunks(MixedBytesReader br) {
        if(isStrictDebugEnabled()) getLogger().trace("... getting body in chunks ...");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while (true) {
                String line = br.readLineUnsafe();
                // empty lines between chunks are skipped
                if (!line.isEmpty()) {
                    // For example "1A" gives 26 bytes to read, and "0" marks the last chunk.
                    int chunkLen = Integer.parseInt(line, 16); // get chunk size to read
                    if(chunkLen == 0) break;
                    checkChunkLength(br, chunkLen);
                    byte[] chunk = br.readBytes(chunkLen);
                    bos.write(chunk);
                }
            }
        }catch (NumberFormatException e) {
            getLogger().error("Number format error while reading chunk size: ", e.getMessage());
            System.out.println("Number format error while reading chunk size: " + e.getMessage());
        }catch (IOException e) {
            getLogger().error("Error while getting chunk {} ",e.getMessage());
            dumpEncodedBOS(bos);
        }catch (IndexOutOfBoundsException e) {
            getLogger().error("Error while getting chunk {} ",e.getMessage());
            dumpEncodedBOS(bos);
        }
        // Reached on success and after every caught error, so a truncated chunked body still
        // yields the part already read.
        return bosToString(bos);
    }

    /**
     * Decodes the collected bytes as UTF-8 into chars and then builds a String from them.
     */
    private String bosToString(ByteArrayOutputStream bos) {
        char[] charsNative = UtilsEncoder.encodeBytesForUTF8(bos.toByteArray());
        return UtilsStreams.nativeCharsToString(charsNative);
    }

    /**
     * Sends whatever was collected before a failure to the trace dump.
     */
    private void dumpEncodedBOS(ByteArrayOutputStream bos) {
        String string = bosToString(bos);
        TraceDumper.get().dumpTrace(string);
    }

    /**
     * Rejects a negative size and a size larger than the bytes left, before readBytes is called.
     * For example a size of 0x400 with 100 bytes left throws IOException.
     */
    private void checkChunkLength(MixedBytesReader br, int chunkLen) throws IOException {
        if (chunkLen < 0 || chunkLen > br.left()) {
            throw new IOException("Chunk size out of range: " + chunkLen);
        }
    }

    /**
     * Returns every byte still left in the reader.
     */
    private byte[] getBytesAsOne(MixedBytesReader br, String contentLength, int headerCount) throws EOFException {
        return br.readAllBytes();
    }

    /**
     * Uses the same chunk loop as getBodyInChunks, but only a bad size line is handled here. An
     * out-of-range size throws IOException to parseFromMixedBytesReader, which then stores no
     * bytes. The buffer starts at half the remaining byte count.
     */
    private byte[] getBytesAsChunks(MixedBytesReader br) throws IOException {
        if(isStrictDebugEnabled()) getLogger().trace("... getting bytes in chunks  ...");
        ByteArrayOutputStream bos = new ByteArrayOutputStream(br.left() / 2);
        try {
            while (true) {
                String line = br.readLineUnsafe();
                // empty lines between chunks are skipped
                if (!line.isEmpty()) {
                    int chunkLen = Integer.parseInt(line, 16); // get chunk size to read
                    if(chunkLen == 0) break;
                    checkChunkLength(br, chunkLen);
                    byte[] chunk = br.readBytes(chunkLen);
                    bos.write(chunk);
                }
            }
        }catch (NumberFormatException e) {
            getLogger().error("Number format error while reading chunk size: ", e.getMessage());
            System.out.println("Number format error while reading chunk size: " + e.getMessage());
        }
        return bos.toByteArray();
    }

    //endregion

    public static class RawResponseException extends IOException {
        private final HttpRawResponse _httpRawResponse;
        public HttpRawResponse getHttpRawResponse() {
            return _httpRawResponse;
        }
        public RawResponseException(HttpRawResponse httpRawResponse, String message) {
            super(message);
            _httpRawResponse = httpRawResponse;
        }
    }
}
