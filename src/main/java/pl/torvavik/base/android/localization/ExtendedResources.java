/*
 * Reads strings and string arrays from the app's resources in a target locale without changing the
 * context's own configuration. The constructor copies the context configuration once, and each
 * lookup sets the target locale on that copy before resolving. On API 17 and later, a
 * configuration context is built on each call; on older versions, a Resources subclass is built
 * from the shared AssetManager and screen metrics.
 */
package pl.torvavik.base.android.localization;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.os.android.ui.base.ScreenMetrics;

public class ExtendedResources {

    private final Context context;
    private final AssetManager assets;
    private final ScreenMetrics metrics;
    /**
     * A copy, so locale changes here leave the context's live configuration untouched; every
     * lookup reuses and mutates it.
     */
    private final Configuration configuration;
    private final Locale targetLocale;
    private final Locale defaultLocale;

    public ExtendedResources(@NonNull Context context
            , @NonNull Locale defaultLocale
            , @NonNull Locale targetLocale) {
        this.context = context;
        Resources resources = this.context.getResources();
        this.assets = resources.getAssets();
        this.metrics = ScreenMetrics.fromAndroid(resources.getDisplayMetrics());
        this.configuration = new Configuration(resources.getConfiguration());
        this.targetLocale = targetLocale;
        this.defaultLocale = defaultLocale;

    }

    public String[] getStringArray(int resourceId) {
        String[] str = null;
        // Each call sets the locale again, so on this branch the copy keeps the target locale
        // after the call returns.
        if (Build.VERSION.SDK_INT >= 17) {
            this.configuration.setLocale(targetLocale);
            Context localizedContext = context.createConfigurationContext(configuration);
            str = localizedContext.getResources().getStringArray(resourceId);
        } else {
            // Older APIs lack setLocale and createConfigurationContext, so the public locale field
            // is assigned and a Resources object is built directly.
            this.configuration.locale = targetLocale;
            LocalizedResources localizedResources = new LocalizedResources(assets, metrics, configuration);
            str = localizedResources.getStringArray(resourceId);
            // revert to default locale
            this.configuration.locale = defaultLocale;
            localizedResources = new LocalizedResources(assets, metrics, configuration);
        }
        return str;
    }

    public String getString(int resourceId) {
        String str = null;
        if (Build.VERSION.SDK_INT >= 17) {
            this.configuration.setLocale(targetLocale);
            Context localizedContext = context.createConfigurationContext(configuration);
            str = localizedContext.getResources().getString(resourceId);
        } else {
            this.configuration.locale = targetLocale;
            LocalizedResources localizedResources = new LocalizedResources(assets, metrics, configuration);
            str = localizedResources.getString(resourceId);
            // revert to default locale
            this.configuration.locale = defaultLocale;
            localizedResources = new LocalizedResources(assets, metrics, configuration);
        }
        return str;
    }

    /**
     * Builds Resources over the shared AssetManager with the converted metrics and the given
     * configuration; the overrides only delegate to Resources.
     */
    private final class LocalizedResources extends Resources {
        public LocalizedResources(AssetManager assets, ScreenMetrics metrics, Configuration config) {
            super(assets, metrics.asAndroidMetrics(), config);
        }

        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            return super.getStringArray(id);
        }

        @Override
        @NonNull
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return super.getString(id, formatArgs);
        }

        @Override
        @NonNull
        public String getString(int id) throws NotFoundException {
            return super.getString(id);
        }
    }
}
