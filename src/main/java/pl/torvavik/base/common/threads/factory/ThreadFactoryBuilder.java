/*
 * Collects settings for a PriorityThreadFactory through chained setters. The defaults are normal
 * priority, prefix "Thread", non-daemon and no group. The factory reads the settings back through
 * the getters in its constructor, which build calls. No setter exists for the thread class, so it
 * stays null and factories made from this builder use plain Thread construction.
 */
package pl.torvavik.base.common.threads.factory;

public class ThreadFactoryBuilder< T extends Thread >{
    private int priority = Thread.NORM_PRIORITY;
    private String namePrefix = "Thread";
    private boolean daemon;
    private Class< T > threadClass;
    private ThreadGroup threadGroup;

    public ThreadFactoryBuilder<T> setDaemon(boolean daemon){
        this.daemon = daemon;
        return this;
    }

    public ThreadFactoryBuilder<T> setPriority(int priority){
        this.priority = priority;
        return this;
    }

    /**
     * Accepts any ThreadGroup subtype such as NamedThreadGroup; leaving it null makes the factory
     * create threads in the caller's group.
     */
    public <G extends ThreadGroup> ThreadFactoryBuilder<T> setThreadGroup(G threadGroup){
        this.threadGroup = threadGroup;
        return this;
    }

    public ThreadFactoryBuilder<T> setThreadNamePrefix(String prefix){
        this.namePrefix = prefix;
        return this;
    }

    public PriorityThreadFactory<T> build()throws IllegalArgumentException {
        return new PriorityThreadFactory<>(this);
    }

    public int getPriority() {
        return priority;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public boolean getDaemon() {
        return daemon;
    }

    public Class<T> getThreadClass() {
        return threadClass;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }
}
