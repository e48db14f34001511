/*
 * Maps string ids to weakly held threads, so registering a thread does not keep it alive.
 */
package pl.torvavik.os.android.threads;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Thread registry holding only weak references so threads may be collected.
 */
public class ThreadRegistry {
    private HashMap<String, WeakReference<Thread>> threadMap = new HashMap<>();

    public void add(String id, Thread thread) {
        WeakReference<Thread> ref = new WeakReference<>(thread);
        // An existing entry under the same id is replaced.
        threadMap.put(id, ref);
    }

    /**
     * Returns null for an unknown id or a collected thread; stale entries stay in the map.
     */
    public Thread get(String id) {
        WeakReference<Thread> ref = threadMap.get(id);
        return ref != null
                ? ref.get()
                : null;
    }

}
