package pl.torvavik.projects.android.datezone.dao;

/**
 * Named link element read from a page: the link text and its href.
 */
public interface IElement {

    String getName();

    String getHref();
}
