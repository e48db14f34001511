/*
 * Thread groups whose name can carry an hour:minute stamp from the moment of creation. Every
 * constructor ends in the (parent, name, append) one. The shorter forms take the current thread's
 * group as parent and add no stamp unless asked.
 */
package pl.torvavik.base.common.threads.group;

import java.util.Calendar;

/**
 * Grupa nazwanych wątków
 */
public class NamedThreadGroup extends ThreadGroup {

    /**
     * generuje identyfikator grupy
     */
    private static String generateID(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // 12-hour field without zero-padding, so 14:05 gives "2:5".
        int h = cal.get(Calendar.HOUR);
        int m = cal.get(Calendar.MINUTE);
        return h + ":" + m;
    }

    /**
     * {@link NamedThreadGroup#NamedThreadGroup(ThreadGroup, String, boolean)}
     */
    public NamedThreadGroup(String name){
        this(Thread.currentThread().getThreadGroup(),name,false);
    }

    /**
     * {@link NamedThreadGroup#NamedThreadGroup(ThreadGroup, String, boolean)}
     */
    public NamedThreadGroup(String name, boolean identify){
        this(Thread.currentThread().getThreadGroup(),name,identify);
    }

    /**
     * {@link NamedThreadGroup#NamedThreadGroup(ThreadGroup, String, boolean)}
     */
    public NamedThreadGroup(ThreadGroup parent, String name){
        this(parent,name,false);
    }

    /**
     * grupa nazwanych wątków
     */
    public NamedThreadGroup(ThreadGroup parent, String name, boolean append){
        // The stamp is appended with no separator, so "PriorityExecutorThreadGroup" at 14:05
        // becomes "PriorityExecutorThreadGroup2:5"; ThreadGroup's constructor throws
        // NullPointerException for a null parent.
        super(parent,append ?  name + generateID()
                : name);
    }


}
