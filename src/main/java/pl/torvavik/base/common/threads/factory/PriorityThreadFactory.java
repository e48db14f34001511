/*
 * Creates threads from settings copied out of a ThreadFactoryBuilder: a fixed daemon flag, default
 * priority and group, and a name built once from the builder prefix plus an hour:minute stamp
 * taken at construction. newThread builds each thread reflectively when a thread class is set and
 * otherwise with the plain Thread constructors. A failed reflective build falls back to the plain
 * one. newThreadWithPriority reuses newThread and then replaces the default priority.
 */
package pl.torvavik.base.common.threads.factory;

import ch.qos.logback.classic.Logger;

import java.util.Calendar;
import java.util.concurrent.ThreadFactory;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

/**
 * Fabryka tworząca wątki z zadanym priorytetem
 * z poziomu obiektu przez poświęconą metodę {@link #newThreadWithPriority(Runnable, int)}
 */
public class PriorityThreadFactory<T extends Thread> implements ThreadFactory{
    final int priority;
    final String namePrefix;
    final boolean daemon;
    final Class<T> threadClass;
    final ThreadGroup threadGroup;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public PriorityThreadFactory(ThreadFactoryBuilder<T> tfb){
        this.priority  = tfb.getPriority();
        // Computed once, so every thread from this factory gets this same name; with prefix
        // "PriorityExecutorThread" at 14:05 it is "PriorityExecutorThread-2:5".
        this.namePrefix = tfb.getNamePrefix()+"-"+ generateID();
        this.daemon = tfb.getDaemon();
        this.threadClass = tfb.getThreadClass();
        this.threadGroup = tfb.getThreadGroup();
    }

    private static String generateID(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar.HOUR is the 12-hour field and neither part is zero-padded, so 14:05 becomes
        // "2:5".
        int h = cal.get(Calendar.HOUR);
        int m = cal.get(Calendar.MINUTE);
        return h + ":" + m;
    }

    /**
     * tworzy nowy wątek z priorytetem
     */
    public T newThreadWithPriority(Runnable r, int threadPriority){
        T t = newThread(r);
        // Must follow newThread, which has already applied the factory's default priority.
        t.setPriority(threadPriority);
        return t;
    }

    @Override
    public T newThread(Runnable r) {
        Thread t;
        if(threadClass!=null) {
            t =instantiate(threadGroup,  r);
        }else {
            t = getNewStandard(threadGroup,r);
        }
        t.setDaemon(daemon);
        t.setName(namePrefix);
        // When the thread is in a group, Thread.setPriority caps the value at that group's maximum
        // priority.
        t.setPriority(priority);
        return (T)t;
    }

    private T instantiate(ThreadGroup tg, Runnable r) {
        try{
            // Picks parameter types and arguments in matching pairs: (ThreadGroup, Runnable) when
            // a group is set, else Runnable alone.
            Class[] parameterTypes = tg!= null
                    ?
                    new Class[]{ThreadGroup.class,Runnable.class}
                    :
                    new Class[]{Runnable.class};
            Object[] params = tg!=null
                    ?
                    new Object[]{tg,r}
                    :
                    new Object[]{r};
            Thread thread = UtilsReflections.instantiate(threadClass,parameterTypes,params);
            return (T)thread;
        } catch (Exception e) {
            getLogger().error("Can't instantiate thread class {} object. Reason {}. " +
                    "Will use default thread clas!",  threadClass, e.getMessage());
            e.printStackTrace();
            return (T)getNewStandard(tg,r);
        }
    }

    private Thread getNewStandard(ThreadGroup tg, Runnable r) {
        // Without a group, new Thread(r) joins the creating thread's group.
        return tg!=null ? new Thread(tg, r) : new Thread(r);
    }
}
