package pl.torvavik.base.common.operation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes a public (int, int) method by name on the target via reflection.
 */
public class ReflectiveCall<T> {
    private final T target;
    private final String methodName;
    private final long timeout;
    private final String key;
    private Object[] args;

    /**
     * The two ints are boxed into args. execute unboxes them for the (int, int) parameters.
     */
    ReflectiveCall(T target, String methodName, long timeout, String key, int a, int b) {
        this.target = target;
        this.methodName = methodName;
        this.timeout = timeout;
        this.key = key;
        this.args = new Object[2];
        this.args[0]=a;
        this.args[1]=b;
    }

    public void execute(){
        // A null target fails here with NullPointerException.
        @SuppressWarnings("unchecked") Class<? extends T> target_clazz = (Class<T>) target.getClass();
        Class[] paramTypes = new Class[2];
        paramTypes[0]=int.class;
        paramTypes[1]=int.class;
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included. A target without a
            // public methodName(int, int) ends in NoSuchMethodException.
            method = target_clazz.getMethod(methodName,paramTypes);
            if(args.length==2) {
                // The return value is discarded. The checked failures below are rethrown
                // wrapped in RuntimeException, so the caller sees them.
                method.invoke(target,this.args[0],this.args[1]);
            }

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

}
