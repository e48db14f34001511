/*
 * Adapts one jsoup Element to IElement by passing each query to the wrapped element and wrapping
 * multi-element results in IElementsWrapper. The constructor swaps a null element for a
 * placeholder, so callers can chain calls on results such as a missing first match or body without
 * checking for null.
 */
package pl.torvavik.projects.android.common.parsers;

import java.util.Set;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;

public class IElementWrapper implements IElement {
    private final Element _element;

    public IElementWrapper(Element element) {
        // Null becomes a placeholder Element built from this string, so every method below works
        // on a non-null element. The placeholder has no text or attributes, so hasText() is false
        // and attr() gives an empty string.
        _element = element==null?new Element("<empty></empty>"):element;
    }

    @Override
    public IElements select(String css) {
        Elements select = _element.select(css);
        return new IElementsWrapper(select);
    }

    @Override
    public Set<String> classNames() {
        return _element.classNames();
    }

    @Override
    public String text() {
        return _element.text();
    }

    @Override
    public String data() {
        return _element.data();
    }

    @Override
    public boolean hasText() {
        return _element.hasText();
    }

    @Override
    public IElements getElementsByAttributeValueContaining(String key, String match) {
        Elements elements = _element.getElementsByAttributeValueContaining(key, match);
        return new IElementsWrapper(elements);
    }

    @Override
    public boolean hasAttr(String attributeKey) {
        return _element.hasAttr(attributeKey);
    }

    @Override
    public String attr(String attributeKey) {
        return _element.attr(attributeKey);
    }

    /**
     * Returns the raw jsoup element, which is the placeholder when the wrapper was built from
     * null.
     */
    @Override
    public Element asElement() {
        return _element;
    }

    @Override
    public boolean hasClass(String className) {
        return _element.hasClass(className);
    }

    @Override
    public IElements getAllElements() {
        Elements elements = _element.getAllElements();
        return new IElementsWrapper(elements);
    }
}
