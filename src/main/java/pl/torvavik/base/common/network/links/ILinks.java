/*
 * Contract for links grouped by an interface key, each key mapping to an ILink array. Lookups take
 * that key plus a link key and return the matching link as text, as a chosen type or as a string
 * array.
 */
package pl.torvavik.base.common.network.links;

import android.support.annotation.Keep;

import java.util.Map;

import pl.torvavik.projects.android.common.dao.IDataFilter;

/**
 * Interface ILinks - contains links grouped by interface key
 */
@Keep
public interface ILinks {

    @Keep
    Map<String, ILink[]> getLinks();

    @Keep
    ILink[] get(String linkIfaceKey);

    @Keep
    boolean hasLinkIfaceKey(String link);

    @Keep
    String getLink(String linkIface,String linkKey);

    @Keep
    <T> T getLinkAs(String linkIface, String linkKey, Class<T> forClass);

    @Keep
    <F> String[] getLinkArr(String linkIface, String linkKey, IDataFilter<F> iDataFilter);

}
