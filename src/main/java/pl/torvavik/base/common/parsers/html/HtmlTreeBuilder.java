package pl.torvavik.base.common.parsers.html;

import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

/**
 * Builds the jsoup document tree of an html page (jsoup's html tree builder, with relative links
 * resolved against baseUri).
 */
public class HtmlTreeBuilder {

    public Document parse(String html, String baseUri) {
        return Parser.htmlParser().parseInput(html != null ? html : "", baseUri != null ? baseUri : "");
    }
}
