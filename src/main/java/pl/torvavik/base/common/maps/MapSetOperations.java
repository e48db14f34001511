/*
 * Compares two HashMaps by their keys or by their values. The duplicate finders walk h1 and
 * collect each entry whose key or value also appears in h2, logging every hit through DLogger. The
 * set methods copy h1's keys or values into a new HashSet, then add, remove or retain h2's.
 * Neither input map is modified by any method.
 */
package pl.torvavik.base.common.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.logging.logger.DLogger;

public class MapSetOperations<K, V> {

	  
	// Find duplicate by values    
	public List<V> findH2duplicatesByValue(HashMap<K, V> h1, HashMap<K, V> h2) {  
		List<V> duplicateKeys = new ArrayList<V>();  
	    for (Map.Entry<K, V> me : h1.entrySet()) {  
	        // containsValue scans h2's values, so this loop costs about h1's size times h2's size,
	        // and a value held by several h1 entries is added once per entry.
	        if (h2.containsValue(me.getValue())) {  
	        	duplicateKeys.add(me.getValue());  
		    	DLogger.get().getRootLogger().debug("Found Duplicate -> " + me.getKey());  
	        }  
	    }  
	    return duplicateKeys;  
	}
	

	// Find duplicate by key    
	public List<K> findH2duplicatesByKey(HashMap<K, V> h1, HashMap<K, V> h2) {  
	    List<K> duplicateKeys = new ArrayList<K>();  
	    for (Map.Entry<K, V> me : h1.entrySet()) {  
	        if (h2.containsKey(me.getKey())) {  
	        	duplicateKeys.add(me.getKey());  
		    	DLogger.get().getRootLogger().debug("Found Duplicate -> " + me.getKey());  
	        }  
	    }  
	    return duplicateKeys;  
	}

	public Set<K> getKeyUnion(HashMap<K, V> h1, HashMap<K, V> h2) {
		Set<K> union = new HashSet<K>(h1.keySet());  
		union.addAll(h2.keySet());
		return union;
	}
	
	public Set<K> getKeyDiff(HashMap<K, V> h1, HashMap<K, V> h2) {
		// Example: keys {a,b,c} minus {b,d} gives {a,c}; keys found only in h2 never appear in the
		// result.
		Set<K> diff = new HashSet<K>(h1.keySet());  
		diff.removeAll(h2.keySet());
		return diff;
	}
	
	public Set<K> getKeyIntersect(HashMap<K, V> h1, HashMap<K, V> h2) {
		Set<K> insect = new HashSet<K>(h1.keySet());  
		insect.retainAll(h2.keySet());
		return insect;
	}
	
	public Set<V> getValUnion(HashMap<K, V> h1, HashMap<K, V> h2) {
		Set<V> union = new HashSet<V>(h1.values());  
		union.addAll(h2.values());
		return union;
	}
	
	public Set<V> getValDiff(HashMap<K, V> h1, HashMap<K, V> h2) {
		// Copying into a set collapses values repeated in h1 to one, and a value present anywhere
		// in h2 removes it, whatever its key.
		Set<V> diff = new HashSet<V>(h1.values());  
		diff.removeAll(h2.values());
		return diff;
	}
	
	public Set<V> getValIntersect(HashMap<K, V> h1, HashMap<K, V> h2) {
		Set<V> insect = new HashSet<V>(h1.values());  
		insect.retainAll(h2.values());
		return insect;
	}
	
	
}
