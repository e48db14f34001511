/*
 * An iterable group of IElement results with group-wide select, text and attribute queries;
 * asElement and asElementFirst yield jsoup Elements.
 */
package pl.torvavik.base.common.parsers;

import org.jsoup.nodes.Element;

public interface IElements extends Iterable<IElement> {
    String attr(String attributeKey);
    int size();
    IElement get(int pos);
    IElement first();
    IElements remove();
    IElements select(String cssQuery);
    IElements parents();
    String text();
    boolean hasClass(String className);
    boolean isEmpty();
    Element asElement(int pos);
    Element asElementFirst();
    String val();
}
