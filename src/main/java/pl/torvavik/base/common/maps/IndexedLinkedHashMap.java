package pl.torvavik.base.common.maps;

import android.annotation.SuppressLint;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.annotations.Nullable;

/**
 * LinkedHashMap that also gives each newly added key a running index, starting at 0 and growing by
 * one per new key.
 */
@Keep
public class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V>  {
    public static final int INITIAL_INDEX = -1;
    private int _currentIndex = INITIAL_INDEX;
    private static final int DEF_SIZE = 20;
    private HashMap<Integer,K> indexedKeyMap;

    @SuppressLint("UseSparseArrays")
    public IndexedLinkedHashMap(int size) {
        super(size);
        this.indexedKeyMap = new HashMap<Integer, K>(size);
    }

    public IndexedLinkedHashMap() {
        this(DEF_SIZE);
    }

    public IndexedLinkedHashMap(Map<? extends K, ? extends V> map) {
        // A null map yields an empty instance with the default capacity of 20.
        this(map != null ? map.size() :  DEF_SIZE );
        if(map != null) {
            this.putAll(map);
        }
    }

    @Override
    public V put(K key, V value) {
        V prevValue = super.put(key, value);
        // Only a null previous value counts as a new key, so re-putting an existing key keeps its
        // old index. A key whose current value is null gets another index on each put.
        if(prevValue == null) {
            int i = incedIndex();
            indexedKeyMap.put(i, key);
        }
        return prevValue;
    }

    @Override
    public V remove(Object key) {
        V prevValue = super.remove(key);
        Iterator<Map.Entry<Integer, K>> it = indexedKeyMap.entrySet().iterator();
        while (it.hasNext()) {
            K indexedKey = it.next().getValue();
            if (indexedKey == null ? key == null : indexedKey.equals(key)) {
                it.remove();
            }
        }
        return prevValue;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // HashMap.putAll does not go through put, so each entry is put here to get its index.
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    protected int getCurrentIndex() {
        return this._currentIndex;
    }

    // increments current index
    private int incedIndex() {
        int currentIndex = getCurrentIndex();
        // From INITIAL_INDEX -1 the first call yields 0, the next 1.
        return _currentIndex = ++currentIndex;
    }

    // reset current index
    protected void resetIndex() {
        _currentIndex = INITIAL_INDEX;
    }

    @Override
    public void clear() {
        // Clearing both maps and the counter makes the next new key get index 0 again.
        super.clear();
        indexedKeyMap.clear();
        resetIndex();
    }

    /**
     * Gets the value by index from linked hash map
     * @param index the index of element
     * @return the value from internal mapping or null
     */
    @Nullable
    public V getValueByIndex(int index) {
        K key = getKeyByIndex(index);
        return key != null ? super.get(key) : null;
    }

    /**
     * Gets the the key by index from internal mapping
     * @param index the index of element
     * @return the key from internal mapping or null
     */
    @Nullable
    public K getKeyByIndex(int index) {
        return indexedKeyMap.get(index);
    }

    /**
     * Gets the index by key.
     * @param key the key
     * @return found index or null if not found
     */
    @Nullable
    public Integer getIndexOfKey(K key) {
        Integer index = null;
        // Linear scan in HashMap order. If a key holds several indexes, which one is returned is
        // not fixed.
        Set<Map.Entry<Integer, K>>  entries = indexedKeyMap.entrySet();
        Iterator<Map.Entry<Integer, K>> it = entries.iterator();
        while(it.hasNext()) {
            Map.Entry<Integer, K> entry = it.next();
            K entryValue = entry.getValue();
            if(entryValue == null ? key == null : entryValue.equals(key)){
                index = entry.getKey();
                break;
            }
        }
        return index;
    }
}
