/*
 * Contract for one link entry, found by key and read as a chosen type.
 */
package pl.torvavik.base.common.network.links;

import android.support.annotation.Keep;

@Keep
public interface ILink {

    String get();

    String getKey();

    String getUrl();

    <T> T getAs(Class<T> forClass);

}
