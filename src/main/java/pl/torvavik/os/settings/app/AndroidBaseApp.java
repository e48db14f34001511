package pl.torvavik.os.settings.app;

import android.content.Context;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.build.BuildConfigHelper;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.app.defaults.ActivationDefaults;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;

/**
 * Base app that holds the activity binder and the activation. The context is held weakly, so this
 * object does not keep it alive.
 */
@Keep
public abstract class AndroidBaseApp implements IApp {
    /**
     * activity binder reference
     */
    private IBinder _activityBinder;

    /**
     * refernce to app activation
     */
    private IActivation _iAppActivation;

    /**
     * weak reference to application context
     */
    private final WeakReference<Context> _appContextRef;

    public IBinder getActivityBinder() {
        return _activityBinder;
    }

    /**
     * set instance of activity IBinder
     *
     * @param activityBinder activity binder instance
     * @return always <code>true</code>
     */
    public boolean setActivityBinder(IBinder activityBinder) {
        this._activityBinder = activityBinder;
        return true;
    }

    /**
     * get reference to app context.
     *
     * @return app context or <code>null</code>
     */
    protected Context getApplicationContext() {
        // Null when the weak reference has been cleared or was never set.
        return _appContextRef != null ? _appContextRef.get() : null;
    }

    @Override
    public String getPackageId() {
        Context appContext = getApplicationContext();
        String packageName = UtilsContext.getContextPackageName(appContext);
        // Never returns null. Falls back to the empty string when no package name can be resolved.
        return packageName != null ? packageName : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public String getApplicationId() {
        Context appContext = getApplicationContext();
        BaseInstrumentedApp app = BaseInstrumentedApp.getAs(appContext);
        Class<?> buildConfigClass = BaseInstrumentedApp.getAppBuildConfigClass(app);
        // Prefers the BuildConfig class found on the instrumented app. Otherwise it resolves the
        // id from the context.
        return buildConfigClass != null
                ? BuildConfigHelper.getApplicationIdNoThrow(buildConfigClass)
                : BuildConfigHelper.getApplicationId(appContext);
    }

    /**
     * ctor base aoos app with app context
     *
     * @param appContext application context
     */
    public AndroidBaseApp(Context appContext) {
        _appContextRef = new WeakReference<>(appContext);
    }

    @Override
    public void setAppActivation(IActivation iAppActivation) {
        _iAppActivation = iAppActivation;
    }

    @Override
    public IActivation getAppActivation() {
        // Never returns null. Falls back to the shared default device activation, whose isValid
        // always returns false.
        return hasAppActivation() ? _iAppActivation : ActivationDefaults.DEFAULT_DEVICE_ACTIVATION;
    }

    @Override
    public boolean hasAppActivation() {
        return _iAppActivation != null;
    }


    @Keep
    public static boolean attachSettingsBinder(ISettings settings, IBinder binder) {
        // Null or uninitialized settings give false without touching the app.
        if (settings != null && settings.isInitialized()) {
            IApp app = settings.getApplicationSafe();
            // Only AndroidBaseApp instances receive the binder. The && short-circuits, so the cast
            // never runs on other types.
            return (app != null && AndroidBaseApp.class.isAssignableFrom(app.getClass())) &&
                    ((AndroidBaseApp) app).setActivityBinder(binder);

        }
        return false;
    }

    /**
     * get AndroidBaseApp from <code>ISettings</code>
     *
     * @param settings settings to source from
     * @return app or <code>null</code>
     */
    @Keep
    public static AndroidBaseApp getAsAndroidApp(ISettings settings) {
        // Null when settings are null or uninitialized, or when they hold an app that is not an
        // AndroidBaseApp.
        if (settings != null && settings.isInitialized()) {
            IApp app = settings.getApplicationSafe();
            if (app != null && AndroidBaseApp.class.isAssignableFrom(app.getClass())) {
                return (AndroidBaseApp) app;
            }
        }
        return null;
    }

    /**
     * get app from settings or wrap it with givven default package wrapper
     *
     * @param settings                settings to source from
     * @param packageNameWrapIfNoApp  package name to wrap if there is no app.
     * @return app from settings or wrapper
     */
    @Keep
    public static IApp getFomSettingsOrWrapp(ISettings settings, String packageNameWrapIfNoApp) {
        IApp app = AndroidBaseApp.getAsAndroidApp(settings);
        // An app that is not an AndroidBaseApp is also replaced by the wrapper, because
        // getAsAndroidApp returns null for it.
        return app == null ? new IAppWrapper(packageNameWrapIfNoApp) : app;
    }

    /**
     * get app package from settings
     *
     * @param settings with "app"
     * @return package name from settings or <code>null</code>
     */
    @Keep
    public static String getAppPackage(ISettings settings) {
        AndroidBaseApp app = getAsAndroidApp(settings);
        // Null when no AndroidBaseApp is reachable. Otherwise never null, since getPackageId falls
        // back to empty.
        return UtilsObjects.nonNull(app) ? app.getPackageId() : null;
    }
}
