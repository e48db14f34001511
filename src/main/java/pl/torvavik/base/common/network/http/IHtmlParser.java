/*
 * Parses HTML with a base URL into a jsoup Document or IDocument, and converts Document to
 * IDocument.
 */
package pl.torvavik.base.common.network.http;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.parsers.IDocument;

public interface IHtmlParser {

    org.jsoup.nodes.Document parse(String html, String baseUrl);

    IDocument parseI(String html, String baseUrl);

    IDocument toIDocument(Document document);
}
