/*
 * Groups values under a key in lists. The first add for a key creates its bucket and later adds
 * append, so duplicates and insertion order are kept.
 */
package pl.torvavik.base.common.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MultiValueMap {
	HashMap<Object, ArrayList<Object>> buckets = new HashMap<Object, ArrayList<Object>>();

	public void add(Object key, Object value) {
		if (buckets.containsKey(key)){
			ArrayList al = (ArrayList) buckets.get(key);
			al.add(value);
		} else {
			ArrayList al = new ArrayList();
			al.add(value);
			buckets.put(key, al);
		}
	}

	public ArrayList getBucket(Object key) {
		return buckets.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public <K> K removeFI(Class<K> key){
		K res = null;
		
		// The Class object itself is the lookup key, so only values added under that Class are
		// found.
		ArrayList<K> srcArray = getBucket(key);
		if(srcArray != null && !srcArray.isEmpty()) {
			res = srcArray.get(0);
			// A null first element is returned but left in the bucket.
			if(res != null) {
				srcArray.remove(res);
			}
		}
		return res;
	}

	public Iterator getIterator(Object key) {
		ArrayList items = getBucket(key);
		// Returns null rather than an empty iterator when the key has no bucket.
		return items != null ? items.iterator() : null;
	}

}
