/*
 * Abstracts one parsed HTML node: text, attribute and class lookups plus CSS selection returning
 * IElements, with asElement giving the jsoup Element.
 */
package pl.torvavik.base.common.parsers;

import java.util.Set;

import org.jsoup.nodes.Element;

public interface IElement {
    IElements getAllElements();
    String data();
    boolean hasText();
    String text();
    String attr(String attributeKey);
    boolean hasClass(String className);
    Set<String> classNames();
    boolean hasAttr(String attributeKey);
    IElements select(String cssQuery);
    IElements getElementsByAttributeValueContaining(String key,String match);
    Element asElement();
}
