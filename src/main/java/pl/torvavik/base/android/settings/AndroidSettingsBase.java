/*
 * Android-backed settings that hold the supplied Context only weakly and build device and app
 * descriptors from its application context. The app descriptor takes developer info and the app
 * secret from the default project delegate. Its version code comes from the instrumented app's
 * BuildConfig class, or from the context when no such class is found. Key-value storage is not
 * backed here: get always returns null and set always returns false.
 */
package pl.torvavik.base.android.settings;

import android.content.Context;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.build.BuildConfigHelper;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.settings.BaseSettings;
import pl.torvavik.os.settings.ISettingsBase;
import pl.torvavik.os.settings.app.AndroidBaseApp;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.os.settings.app.IDeveloper;
import pl.torvavik.os.settings.device.AndroidBaseDevice;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.IClasses;

public class AndroidSettingsBase extends BaseSettings {
    /**
     * A weak reference, so these settings do not keep a Context alive; once it is collected,
     * getContext returns null.
     */
    @NonNull
    private final WeakReference<Context> _contextRef;

    @Nullable
    protected Context getContext() {
        return hasContext() ? _contextRef.get() : null;
    }

    protected boolean hasContext() {
        return _contextRef != null && _contextRef.get() != null;
    }

    /**
     * Blocks construction without a name and context; reaching it by reflection throws
     * IllegalStateException.
     */
    @SuppressWarnings("unused")
    private AndroidSettingsBase() {
        throw new IllegalStateException("Private Constructor of AndroidSettingsBase!");
    }

    /**
     * Trivial constructor.
     *
     * @param name    the name of the settings
     * @param context context instance
     */
    public AndroidSettingsBase(final String name, final Context context) {
        super(name);
        this._contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected IDevice getNewDevice(ISettingsBase settingsBase) {
        Context context = getContext();
        // A collected or missing context passes null into AndroidBaseDevice instead of failing
        // here.
        return new AndroidBaseDevice(context != null ? context.getApplicationContext() : null);
    }

    @Override
    protected IApp getNewApplication(ISettingsBase settingsBase) {
        Context context = getContext();
        return new AndroidBaseApp(context != null ? context.getApplicationContext() : null) {

            @Override
            public IDeveloper getDeveloper() {
                IClasses classes = Classes.getInstance();
                // Null when there is no Classes instance or no default project delegate.
                return (classes != null && classes.hasProjectDefaultDelegate()) ?
                        classes.getDefaultProjectDelegate().getDeveloper() : null;

            }

            @Override
            public int getAppVersion() {
                Context context = getApplicationContext();
                // try getContext instrumented class
                BaseInstrumentedApp i = BaseInstrumentedApp.getAs(context);
                // When the instrumented app names its own BuildConfig class, the version is read
                // from it with the non-throwing helper; otherwise the context-based lookup is
                // used.
                Class<?> BuildConfigClass = BaseInstrumentedApp.getAppBuildConfigClass(i);
                // get by class if differs
                return BuildConfigClass!=null ?
                        BuildConfigHelper.getVersionCodeNoThrow(BuildConfigClass) : BuildConfigHelper.getVersionCode(context);
            }

            @Override
            public String getAppSecret() {
                IClasses classes = Classes.getInstance();
                // Same delegate lookup as getDeveloper, reading the "app_secret" entry as a
                // String.
                return (classes != null && classes.hasProjectDefaultDelegate()) ?
                        classes.getDefaultProjectDelegate().get("app_secret",String.class) : null;
            }
        };
    }

    @Override
    public <V> V get(String settingsKey, Class<V> propertyClass) {
        return null;
    }

    @Override
    public <V> boolean set(String settingsKey, V newValue) {
        return false;
    }
}
