/*
 * Describes a raw HTTP response. Callers can test the status code and redirects, read the Location
 * and other headers, and get the body as text or bytes. Cookies are exposed as a list, by key, or
 * as a presence check. The body can be parsed into a jsoup Document or a project IDocument, either
 * as UTF-8 or with a named charset, optionally through a given IHtmlParser. Parse results may be
 * null.
 */
package pl.torvavik.monitoring;

import java.net.HttpCookie;
import java.util.List;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.network.http.IHtmlParser;
import pl.torvavik.base.common.parsers.IDocument;

/**
 * An {@link IHttpRawResponse}
 */
public interface IHttpRawResponse {
    boolean isStatus(int code);

    boolean isStatus200();

    IHttpRawResponse withParser(IHtmlParser parser);

    int getStatusCode();

    boolean isRedirect();

    String getBody();

    @Nullable Document getAsDocumentForUTF8();

    @Nullable
    Document getAsDocumentForUTF8withParser(IHtmlParser parser);

    @Nullable
    IDocument getAsIDocumentForUTF8();

    @Nullable
    IDocument getAsIDocumentForUTF8withParser(IHtmlParser parser);

    /**
     * Unlike the UTF-8 variants, the charset-taking variants declare InstanceCreationException.
     */
    @Nullable
    Document getAsDocument(String charset) throws InstanceCreationException;

    @Nullable
    IDocument getAsIDocument(String charset) throws InstanceCreationException;

    boolean hasSetCookie();

    boolean hasSetCookie(String key);

    boolean hasBody();

    String getCookie(String key);

    byte[] getBinaryData();

    List<HttpCookie> getCookies();

    boolean hasHeaderLocation();

    String getHeaderLocation();

    String getHeaderField(String key);
}
