package pl.torvavik.base.common.utils.maps;

import android.annotation.TargetApi;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsMaps {
    /**
     * @param map     to base map
     * @param keyName key to retrieve value
     * @return object found or null
     */
    public static Object getMapObject(Map<String, ?> map, String keyName) {
        return getValueAsUnchecked(map, keyName);
    }

    /**
     * @param map     to base map
     * @param keyName key to retrieve value
     * @param <T>     assumed return type
     * @return generic value found or null
     */
    public static <T> T getValueAsUnchecked(Map<String, ?> map, String keyName) {
        Object value = getValue(map, keyName);
        // Erasure makes this cast unchecked. A wrong T fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) value;
    }

    /**
     * @param map      to base map
     * @param keyName  key to retrieve value
     * @param forClass class that return value should be assigned to
     * @param <T>      assumed return type
     * @return generic value found or null
     */
    public static <T> T getValueAs(Map<String, ?> map, String keyName, Class<T> forClass) {
        Object value = getValue(map, keyName);
        return UtilsObjects.isAssignableFrom(value, forClass) ? (T) value : null;
    }

    /**
     * @param map     to base map
     * @param keyName key to retrieve value
     * @param <V>     assumed return type
     * @return generic value found or null
     */
    public static <V> V getValue(Map<String, V> map, String keyName) {
        return (map != null) ? map.get(keyName) : null;
    }


    @Keep
    public static <V> Map<String,V> put(Map<String, V> map, String key, V val,boolean create){
        // The map is replaced only when it is null and create is true. A null map with create
        // false comes back null and nothing is stored. This returns the map, not the previous
        // value the three-argument put returns.
        Map<String,V> result =  !UtilsObjects.isNull(map) || !create?map:new HashMap<>();
        put(result,key,val);
        return result;
    }

    /**
     * get value from map by name as assignable from
     *
     * @param map      base map to get from
     * @param key      key to find
     * @param castFrom class type to get value from inner instance of map
     * @param <K>      key type
     * @param <V>      return type
     * @return null if map is null, does not contain key, item value is not assignable from item value class
     */
    @Keep
    public static <K, V> V getAs(Map<K, ?> map, K key, Class<V> castFrom) {
        Object iVal = get(map, key);
        // A null map, a missing key, and a value rejected by UtilsObjects.isAssignableFrom all
        // give null.
        return UtilsObjects.isAssignableFrom(iVal, castFrom) ? (V) iVal : null;
    }

    /**
     * get value of map by key or null if not found or map is null
     *
     * @param map base map to get from
     * @param key key to find
     * @param <K> key type
     * @param <V> return type
     * @return null if map is null, does not contain key
     */
    @Keep
    public static <K, V> V get(Map<K, V> map, K key) {
        return (UtilsObjects.nonNull(map)) ? map.get(key) : null;
    }

    @Keep
    public static <K, V> V put(Map<K, V> map, K key, V val) {
        // A null map and a key that was absent both give null here.
        return putIntern(map, key, val, null);
    }

    @Keep
    public static <K, V> V putIntern(Map<K, V> map, K key, V val, V onNullMapDef) {
        // Returns the previous value from Map.put, or onNullMapDef when map is null.
        return (UtilsObjects.nonNull(map)) ? map.put(key, val) : onNullMapDef;
    }

    @Keep
    public static <K, V> boolean containsKey(Map<K, V> map, K key) {
        return containsKey(map, key, false);
    }

    /**
     * if key exists in map
     */
    @Keep
    public static <K, V> boolean containsKey(Map<K, V> map, K key, boolean onNull) {
        return (UtilsObjects.nonNull(map)) ? map.containsKey(key) : onNull;
    }

    /**
     * if value exists in map
     */
    @Keep
    public static <K, V> boolean containsValue(Map<K, V> map, V v) {
        return containsValue(map, v, false);
    }

    @Keep
    public static <K, V> boolean containsValue(Map<K, V> map, V v, boolean onNull) {
        return (UtilsObjects.nonNull(map)) ? map.containsValue(v) : onNull;
    }

    @RequiresApi(api = 24)
    @Keep
    @TargetApi(value = 24)
    private static <K, V> V putIfAbsent(Map<K, V> map, K key, V newValue) {
        // Gives newValue both when it was stored and when map is null and nothing was stored.
        V existingValue = putIfAbsentInter(map, key, newValue);
        return (existingValue != null) ? existingValue : newValue;
    }

    @RequiresApi(api = 24)
    @Keep
    @TargetApi(value = 24)
    private static <K, V> V putIfAbsentInter(Map<K, V> map, K key, V value) {
        // A key mapped to null counts as absent and is overwritten. get and put are separate
        // calls, not one atomic step.
        V existingValue = get(map, key);
        if (existingValue == null) {
            existingValue = put(map, key, value);
        }
        return existingValue;
    }

    /**
     * non null and >0
     */
    @Keep
    public static <K, V> boolean nonEmpty(Map<K, V> map) {
        return UtilsArrays.nonEmpty(map);
    }
}
