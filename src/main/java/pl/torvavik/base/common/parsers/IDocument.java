package pl.torvavik.base.common.parsers;

/**
 * A parsed html document; the selections come wrapped as IElements / IElement.
 */
public interface IDocument {
    IElements select(String css);
    IElements getElementsByTag(String tag);
    IElement body();
}
