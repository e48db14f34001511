package pl.torvavik.base.common.maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the value in two independent maps. Nothing links a key1 to its key2.
 */
public class DualKeyMap<K1, K2, V> implements DualKeyMapContract<K1, K2, V> {

    private final Map<K1, V> keyOneMap = new HashMap<K1, V>();
    private final Map<K2, V> keyTwoMap = new HashMap<K2, V>();

    /**
     * Gets the map 1.
     *
     * @return the map 1
     */
    @Override
    public Map<K1, V> getMap1() {
        // Read-only view that still shows later puts.
        return Collections.unmodifiableMap(keyOneMap);
    }

    /**
     * Gets the map 2.
     *
     * @return the map 2
     */
    @Override
    public Map<K2, V> getMap2() {
        return Collections.unmodifiableMap(keyTwoMap);
    }


    /**
     * Put into maps item with key 1 and key 2 and value
     *
     * @param key1 the key 1
     * @param key2 the key 2
     * @param value the value
     */
    @Override
    public void put(K1 key1, K2 key2, V value) {
        // Reusing key1 replaces the value only in map 1. The entry under the old key2 stays.
        keyOneMap.put(key1, value);
        keyTwoMap.put(key2, value);
    }
}
