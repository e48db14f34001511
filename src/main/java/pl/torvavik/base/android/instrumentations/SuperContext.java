/*
 * Wraps a Context and delegates nearly every call to it, optionally carrying an
 * ISuperContextInstrumentation that getInstrumentation returns. Many overrides write a debug line
 * through the DLogger root logger, but only while strict debug is on. getResources lazily builds,
 * once per instance, a SuperResources on the base resources' assets, display metrics and
 * configuration. Its getString answers R.string.google_app_id with the project delegate's
 * getAdmobAppId instead of the resource table, and throws NotFoundException whenever the result is
 * null. getAs and tryGetISuperInstrumentationFrom let callers recover the wrapper and its
 * instrumentation from a plain Context.
 */
package pl.torvavik.base.android.instrumentations;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.constrains.base.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.IClasses;

/**
 * Class SuperContext.
 */
@Keep
public class SuperContext extends ContextSupperWrapper implements ISuperContext {
    /**
     * Set only by the three-argument constructor; the constructors that pass no instrumentation
     * leave it null.
     */
    @Keep
    ISuperContextInstrumentation _superContextInstrumentation;

    /**
     * Get i sub tag logger.
     *
     * @return Logger logger
     * @see pl.torvavik.base.common.logging.logger.DLogger#getRootLogger()
     */
    @Keep
    protected static Logger getRootLogger() {
        // Resolved through the DLogger singleton on each call; the logging overrides call it only
        // after isStrictDebugEnabled has returned true.
        return DLogger.get().getRootLogger();
    }

    /**
     * Checks whether debug on logger is set to strict stricly check
     * e.g.for devleoper settings.
     *
     * @return boolean is strict debug enabled
     */
    @Keep
    protected static boolean isStrictDebugEnabled() {
        // Every logging override tests this first, so their log strings are built only while
        // strict debug is on.
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Instantiates a new *
     * SuperContext.
     *
     * @param context the context
     */
    @Keep
    public SuperContext(Context context) {
        // The cast selects the (Context, ClassLoader) overload; a bare null would match both
        // two-argument constructors and not compile.
        this(context, (ClassLoader) null);
    }

    /**
     * Instantiates a new super context.
     *
     * @param context                    the context
     * @param superContextInstrumentation an instrumentation
     */
    @Keep
    public SuperContext(Context context, ISuperContextInstrumentation superContextInstrumentation) {
        // Chains to the three-argument constructor with a null class loader.
        this(context, null, superContextInstrumentation);
    }

    /**
     * Instantiates a new super context.
     *
     * @param context the context
     * @param cl      a class loader
     */
    @Keep
    public SuperContext(Context context, ClassLoader cl) {
        // Chains to the three-argument constructor with no instrumentation.
        this(context, cl, null);
    }


    /**
     * Instantiates a new super context.
     *
     * @param context                    the context
     * @param cl                         a class loader
     * @param superContextInstrumentation an instrumentation
     */
    @Keep
    public SuperContext(Context context, ClassLoader cl, ISuperContextInstrumentation superContextInstrumentation) {
        // ContextSupperWrapper keeps the context and loader and records whether the context
        // resolves to a context implementation.
        super(context, cl);
        this._superContextInstrumentation = superContextInstrumentation;
    }

    /**
     * Try get i super instrumentation from.
     *
     * @param context the context
     * @return ISuperContextInstrumentation i super context instrumentation
     */
    @Keep
    public static ISuperContextInstrumentation tryGetISuperInstrumentationFrom(Context context) {
        // getAs yields null when the context is null or not a SuperContext, and that null is
        // passed on to UtilsInstrumentations.get as is.
        SuperContext superContext = SuperContext.getAs(context);
        ISuperContextInstrumentation superContextInstrumentation = UtilsInstrumentations.get(superContext);
        return superContextInstrumentation;
    }

    @Override
    @Keep
    public Context getAsContextImpl(Context context) {
        // Delegates to ContextSupperWrapper, which resolves through UtilsContextImpl.
        return super.getAsContextImpl(context);
    }

    @Override
    @Keep
    public ISuperContextInstrumentation getInstrumentation() {
        // Null unless an instrumentation was given at construction.
        return _superContextInstrumentation;
    }

    @Keep
    public Context getAsContextImpl() {
        // Resolves starting from this wrapper rather than from the wrapped context.
        return getAsContextImpl(this);
    }

    @Override
    @Keep
    public ClassLoader getClassLoader() {
        // The loader comes from ContextWrapper's delegation to the wrapped context and is logged
        // before being returned.
        ClassLoader cl = super.getClassLoader();
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:getClassLoader() {}", SC_TAG, cl);
        }
        return cl;
    }

    @Override
    @Keep
    public Context getBaseContext() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:getBaseContext()", SC_TAG);
        }
        return super.getBaseContext();
    }

    @Override
    @Keep
    public Context getApplicationContext() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:getApplicationContext()", SC_TAG);
        }
        return super.getApplicationContext();
    }

    @Override
    @Keep
    public ApplicationInfo getApplicationInfo() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:getApplicationInfo()", SC_TAG);
        }
        return super.getApplicationInfo();
    }

    @Override
    @Keep
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:registerComponentCallbacks()", SC_TAG);
        }
        super.registerComponentCallbacks(callback);
    }

    @Override
    @Keep
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:unregisterComponentCallbacks:()", SC_TAG);
        }
        super.unregisterComponentCallbacks(callback);
    }

    @Override
    @Keep
    public void startActivity(Intent intent) {
        if (isStrictDebugEnabled()) {
            // The intent text is joined into the format string, while SC_TAG fills the
            // placeholder; a null intent is written as "null".
            getRootLogger().debug("{}:startActivity() " + (intent != null ?
                    intent.toString() : null), SC_TAG);
        }
        super.startActivity(intent);
    }

    @Override
    @Keep
    public void startActivity(Intent intent, Bundle bundle) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:startActivity/Bundle() " + (intent != null ?
                    intent.toString() : null), SC_TAG);
        }
        super.startActivity(intent, bundle);
    }

    @Override
    @Keep
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (isStrictDebugEnabled()) {
            // The receiver and filter are each written as their text, or as "null" when absent.
            getRootLogger().debug("{}:registerReceiver/Filer/flag() " + (receiver != null ?
                    receiver.toString() : null) + "/" + (filter != null ? filter.toString() : null), SC_TAG);
        }
        return super.registerReceiver(receiver, filter, flags);
    }

    @Override
    @Keep
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler, int flags) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:registerReceiver/Filer/Perm/Handler/flag() " + (receiver != null ?
                    receiver.toString() : null) + "/" + (filter != null ? filter.toString() : null), SC_TAG);
        }
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }

    @Override
    @Keep
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:registerReceiver/Filter() " + (receiver != null ?
                    receiver.toString() : null) + "/" + (filter != null ? filter.toString() : null), SC_TAG);
        }
        return super.registerReceiver(receiver, filter);
    }

    @Override
    @Keep
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debug("{}:registerReceiver/Filer/Perm/Handler() " + (receiver != null ?
                    receiver.toString() : null) + "/" + (filter != null ? filter.toString() : null), SC_TAG);
        }
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    @Keep
    public ComponentName startService(Intent service) {
        // Passed straight through, with no logging.
        return super.startService(service);
    }

    @Override
    @Keep
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Passed straight through, with no logging.
        return super.bindService(service, conn, flags);
    }


    /**
     * Cache for getResources; once set it is never replaced, so later configuration changes do not
     * reach it.
     */
    private Resources _superResources = null;

    /**
     * Passed as the first placeholder argument of every debug line in this class.
     */
    @Keep
    private static final String SC_TAG = "SuperContext";

    @Override
    @Keep
    public Resources getResources() {
        // The lock is the class object, shared by all instances, so two threads cannot both build
        // the cache for one instance.
        synchronized (SuperContext.class) {
            if (UtilsObjects.isNull(_superResources)) {
                Resources res = super.getResources();
                AssetManager assetManager = res.getAssets();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration config = res.getConfiguration();
                // Built from the wrapped context's assets, metrics and configuration as they are
                // at the first call; as an inner class instance it is tied to this SuperContext.
                SuperResources sup = new SuperResources(assetManager, dm, config) {
                };
                _superResources = sup;
            }
            return _superResources;
        }
    }

    /**
     * Overrides only getString; every other lookup uses the inherited Resources behaviour.
     */
    @Keep
    class SuperResources extends Resources {

        /**
         * Create a new Resources object on top of an existing set of assets in an
         * AssetManager.
         *
         * @param assets  Previously created AssetManager.
         * @param metrics Current display metrics to consider when
         *                selecting/computing resource values.
         * @param config  Desired device configuration to consider when
         */
        @Keep
        public SuperResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
        }

        @Override
        @Keep
        public
        @NonNull
        String getString(int id) throws NotFoundException {
            String result = null;
            // Only this one id is answered outside the resource table.
            if (id == R.string.google_app_id) {
                // The caller trace is captured even when strict debug is off; it is used only in
                // the debug line below.
                String stackTrace = StackTraceInfo.getLogTrace(6);
                if (isStrictDebugEnabled()) {
                    getRootLogger().debug("{}:getString() {} from {}", SC_TAG, id, stackTrace);
                }
                IClasses classes = Classes.getInstance();
                // Null when Classes has no instance or no default project delegate; for example,
                // with no delegate the result stays null and the check below throws.
                result = (classes != null && classes.hasProjectDefaultDelegate()) ? classes.getDefaultProjectDelegate().getAdmobAppId() : null;
            } else {
                // Every other id goes to the normal resource lookup.
                result = super.getString(id);
            }
            // Keeps the @NonNull contract: any null result, from the delegate or the lookup,
            // becomes a NotFoundException that names the id.
            if (UtilsObjects.isNull(result)) {
                throw new NotFoundException("as obtained String is null for resource id: " + id);
            }
            return result;
        }
    }

    @Override
    @Keep
    public String getPackageName() {
        // Plain delegation to the wrapped context.
        return super.getPackageName();
    }


    @Keep
    public static SuperContext getAs(Context context) {
        // Accepts SuperContext and its subclasses; null or any other Context, such as a plain
        // Activity, gives null instead of a failed cast.
        return (context != null && SuperContext.class.isAssignableFrom((Class<?>) context.getClass())) ? (SuperContext) context : null;
    }

}
