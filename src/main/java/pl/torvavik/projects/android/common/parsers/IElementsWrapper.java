/*
 * Adapts a jsoup Elements list to IElements by passing queries through and wrapping each returned
 * element or list again, so callers stay on the interface types. Null input is replaced: a null
 * list by an empty one, and a missing element by a one-item list holding a placeholder, so size()
 * is 1 in that case.
 */
package pl.torvavik.projects.android.common.parsers;

import java.util.Iterator;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;

public class IElementsWrapper implements IElements {
    private final Elements _elements;

    public IElementsWrapper(Elements elements) {
        _elements = elements==null?new Elements():elements;
    }

    public IElementsWrapper(IElement element) {
        Element asElement = element != null ? element.asElement() : null;
        Elements elements = new Elements(new Element[]{asElement == null ? new Element("<empty></empty>") : asElement});
        _elements = elements;
    }

    @Override
    public int size() {
        return _elements.size();
    }

    @Override
    public IElement get(int i) {
        // An out-of-range index throws from the underlying list; no placeholder is substituted
        // here.
        Element element = _elements.get(i);
        return new IElementWrapper(element);
    }

    @Override
    public boolean isEmpty() {
        return _elements.isEmpty();
    }

    @Override
    public IElements select(String css) {
        Elements select = _elements.select(css);
        return new IElementsWrapper(select);
    }

    @Override
    public boolean hasClass(String className) {
        return _elements.hasClass(className);
    }

    @Override
    public IElements parents() {
        Elements parents = _elements.parents();
        return new IElementsWrapper(parents);
    }

    @Override
    public IElement first() {
        // On an empty list, jsoup's first() returns null and IElementWrapper turns it into a
        // placeholder. asElementFirst() below hands that null back unchanged.
        Element first = _elements.first();
        return new IElementWrapper(first);
    }

    @Override
    public String text() {
        return _elements.text();
    }

    @Override
    public String attr(String s) {
        return _elements.attr(s);
    }

    @Override
    public IElements remove() {
        Elements remove = _elements.remove();
        return new IElementsWrapper(remove);
    }

    @Override
    public String val() {
        return _elements.val();
    }

    @Override
    public Element asElementFirst() {
        return _elements.first();
    }

    @Override
    public Element asElement(int i) {
        return _elements.get(i);
    }

    @Override
    public Iterator<IElement> iterator() {
        // Each next() creates a new wrapper around the current element, so separate passes yield
        // distinct wrapper objects over the same jsoup elements.
        final Iterator<Element> iterator = _elements.iterator();
        return new Iterator<IElement>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public IElement next() {
                Element next = iterator.next();
                return new IElementWrapper(next);
            }
        };
    }
}
