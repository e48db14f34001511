package pl.torvavik.base.android.instrumentations;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Keep;

/**
 *
 * Class ContextSupperWrapper.
 */
@Keep
public class ContextSupperWrapper extends ContextWrapper {


    /**
     * The _context.
     */
    private final Context _context;
    private final ClassLoader _classLoader;
    /**
     * The _is context impl.
     */
    private final boolean _isContextImpl;

    /**
     * The _base package name.
     */
    private String _basePackageName;

    private String _opPackageName;

    /**
     * Checks if is context impl.
     *
     * @return true, if is context impl
     */
    public boolean isContextImpl() {
        return _isContextImpl;
    }

    /**
     * Gets the as context impl.
     *
     * @param context the context
     * @return the as context impl
     */
    public Context getAsContextImpl(Context context) {
        return UtilsContextImpl.getAsContextImpl(context);
    }

    /**
     * Instantiates a new ContextSupperWrapper.
     *
     * @param context the context
     * @param cl      a classLoader
     */
    public ContextSupperWrapper(Context context, ClassLoader cl) {
        // _isContextImpl is computed once here and never refreshed. The check calls the
        // overridable getAsContextImpl during construction, so an override runs before the
        // subclass has assigned its own fields.
        super(context);
        this._context = context;
        this._isContextImpl = isContextImplementation(context);
        this._classLoader = cl;
    }

    /**
     * Instantiates a new *
     * ContextSupperWrapper.
     *
     * @param context the context
     */
    public ContextSupperWrapper(Context context) {
        // The class loader stays null.
        this(context, null);
    }

    /**
     * Checks if is context implementation.
     *
     * @param context the context
     * @return true, if is context implementation
     */
    private boolean isContextImplementation(Context context) {
        return getAsContextImpl(context) != null;
    }


}
