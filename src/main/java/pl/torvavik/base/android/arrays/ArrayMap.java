package pl.torvavik.base.android.arrays;

import java.util.Map;

/**
 * A memory-saving map of few entries: the support library's array map, as a Map.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> implements Map<K, V> {

    public ArrayMap() {
        super();
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
