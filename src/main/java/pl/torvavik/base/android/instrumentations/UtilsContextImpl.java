package pl.torvavik.base.android.instrumentations;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.Keep;


/**
 * Helpers reading the framework's context implementation (android.app.ContextImpl) behind the
 * wrappers.
 */
@Keep
public final class UtilsContextImpl {

    private static final String CLASS_CONTEXT_IMPL = "android.app.ContextImpl";

    private UtilsContextImpl() {
    }

    /**
     * Returns the context when it is the framework's context implementation, otherwise null.
     *
     * @param context any context
     * @return the context as ContextImpl or null
     */
    @Keep
    public static Context getAsContextImpl(Context context) {
        return isContextImpl(context) ? context : null;
    }

    private static boolean isContextImpl(Context context) {
        for (Class<?> c = context != null ? context.getClass() : null; c != null; c = c.getSuperclass()) {
            if (CLASS_CONTEXT_IMPL.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks down the wrappers to the context implementation.
     *
     * @param context any context
     * @return the innermost ContextImpl or null if none found
     */
    @Keep
    public static Context findContextImpl(Context context) {
        Context c = context;
        while (c != null) {
            if (isContextImpl(c)) {
                return c;
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        return null;
    }

    /**
     * A context is alive when it is not null, is not a finishing or destroyed activity, and
     * every wrapper on its way down still has a base context.
     *
     * @param context the context to check
     * @return true if the context can still be used
     */
    @Keep
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            return base != null && (base == context || isContextAlive(base));
        }
        return true;
    }

    /**
     * The package name used for app-ops by the context (its op package name).
     *
     * @param context any context
     * @return the op package name, the package name when not available, or null for null
     */
    @Keep
    public static String getOpPackageName(Context context) {
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getOpPackageName();
        }
        Object op = invokeNoArgs(findContextImpl(context), "getOpPackageName");
        return op instanceof String ? (String) op : context.getPackageName();
    }

    /**
     * The base package name of the context implementation (the package that made the context).
     *
     * @param context any context
     * @return the base package name, the package name when not available, or null for null
     */
    @Keep
    public static String getBasePackageName(Context context) {
        if (context == null) {
            return null;
        }
        Object name = invokeNoArgs(findContextImpl(context), "getBasePackageName");
        return name instanceof String ? (String) name : context.getPackageName();
    }

    /**
     * Unwraps the class-loader spoofing containers ({@link ContextSupperWrapper} other than the
     * instrumentation's {@link ISuperContext}) from an application's base context.
     *
     * @param base the application's base context
     * @return the unwrapped base context or null
     */
    @Keep
    public static Context unwrapAsAppBaseContext(Context base) {
        Context c = base;
        while (c instanceof ContextSupperWrapper && !(c instanceof ISuperContext)) {
            Context inner = ((ContextSupperWrapper) c).getBaseContext();
            if (inner == null || inner == c) {
                break;
            }
            c = inner;
        }
        return c;
    }

    private static Object invokeNoArgs(Object on, String method) {
        if (on == null) {
            return null;
        }
        try {
            return on.getClass().getMethod(method).invoke(on);
        } catch (Exception e) {
            return null;
        }
    }
}
