/*
 * Immutable link entry: a key, the url it belongs to, and a value of any type that callers read
 * through getAs, which converts it with UtilsObjects.aS.
 */
package pl.torvavik.projects.android.datezone.network;

import pl.torvavik.base.common.network.links.ILink;
import pl.torvavik.base.common.utils.UtilsObjects;

public class Link implements ILink {

    private final String _linkKey;
    private final Object _link;
    private final String _url;

    public Link(String linkKey, Object link, String url) {
        _linkKey = linkKey;
        _link = link;
        _url = url;
    }

    @Override
    public <T> T getAs(Class<T> forClass) {
        return UtilsObjects.aS(_link, forClass);
    }

    @Override
    public String get() {
        // The string form is the same conversion, with String as the target type.
        return getAs(String.class);
    }

    @Override
    public String getKey() {
        return _linkKey;
    }

    @Override
    public String getUrl() {
        return _url;
    }
}
