/*
 * Parses raw HTML with a base URI into a jsoup Document through HtmlTreeBuilder and wraps such
 * documents in IDocumentWrapper to expose them as IDocument; parseI chains the two steps.
 */
package pl.torvavik.base.common.parsers.http.clientimpl;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.network.http.IHtmlParser;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.html.HtmlTreeBuilder;
import pl.torvavik.projects.android.common.parsers.IDocumentWrapper;

public class JSoupHttpParser implements IHtmlParser {

    private static IHtmlParser _implInstance;
    /**
     * Creates the shared instance on the first call and returns the cached one afterwards.
     */
    public static IHtmlParser getImplementation(){
        if(_implInstance == null){
            _implInstance = new JSoupHttpParser();
        }
        return _implInstance;
    }

    @Override
    public Document parse(String unparsed, String baseUri) {
        return new HtmlTreeBuilder().parse(unparsed, baseUri);
    }

    @Override
    public IDocument toIDocument(Document jsDoc) {
        return new IDocumentWrapper(jsDoc);
    }

    @Override
    public IDocument parseI(String unparsed, String baseUri) {
        // A new HtmlTreeBuilder is made for each call, as in parse.
        Document jsDoc = new HtmlTreeBuilder().parse(unparsed,baseUri);
        return toIDocument(jsDoc);
    }
}
