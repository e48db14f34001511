package pl.torvavik.base.common.maps;

import java.util.Map;

/**
 * A value kept under two keys, each in its own map.
 */
public interface DualKeyMapContract<K1, K2, V> {

    Map<K1, V> getMap1();

    Map<K2, V> getMap2();

    void put(K1 key1, K2 key2, V value);
}
