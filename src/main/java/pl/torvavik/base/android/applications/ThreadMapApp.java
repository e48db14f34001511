/*
 * Keeps a ThreadRegistry keyed by string and starts threads through it. A given thread replaces an
 * entry only when the entry is missing or terminated.
 */
package pl.torvavik.base.android.applications;

import pl.torvavik.os.android.threads.ThreadRegistry;

/**
 * Thread executor with thread map
 */
public abstract class ThreadMapApp extends PoolApp {

    private ThreadRegistry _threadsMap;

    public void setThreadsMap(ThreadRegistry map) {
        this._threadsMap = map;
    }

    public ThreadRegistry getThreadsMap() {
        return this._threadsMap;
    }

    protected ThreadRegistry addToMapAndStartThread(ThreadRegistry threadsMap, String key, Thread th) {
        threadsMap = threadsMap == null ? new ThreadRegistry() : threadsMap;
        Thread ct = threadsMap.get(key);
        // A stored thread that has not terminated is kept and th is ignored; if that stored thread
        // was never started, it is started below.
        if(ct == null || ct.getState().equals(Thread.State.TERMINATED)) {
            threadsMap.add(key,(ct=th));
        }
        if(!ct.isAlive()) {
            ct.start();
        }
        return threadsMap;
    }
}
