/*
 * Read-only access to a key and its associated value.
 */
package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public interface IPairGet<K,V> {

    K getKey();

    V getValue();
}
