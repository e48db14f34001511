/*
 * Adapts a jsoup Document to the project's IDocument interface so parsing code can query pages
 * without jsoup types. Each query result comes back in a new IElementsWrapper or IElementWrapper,
 * and those wrappers replace a null result with an empty list or a placeholder element.
 */
package pl.torvavik.projects.android.common.parsers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;

public class IDocumentWrapper implements IDocument {
    private final Document _document;

    public IDocumentWrapper(Document _document) {
        this._document = _document;
    }

    @Override
    public IElements select(String css) {
        Elements select = _document.select(css);
        return new IElementsWrapper(select);
    }

    @Override
    public IElements getElementsByTag(String tag) {
        Elements elements = _document.getElementsByTag(tag);
        return new IElementsWrapper(elements);
    }

    @Override
    public IElement body() {
        Element body = _document.body();
        return new IElementWrapper(body);
    }
}
