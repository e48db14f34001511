/*
 * Copies the size, density, densityDpi, scaledDensity and dpi fields of a DisplayMetrics into
 * final fields, so later changes to the source object do not show here. asAndroidMetrics builds a
 * fresh DisplayMetrics from those values. Any other DisplayMetrics field is not kept and comes
 * back at its default.
 */
package pl.torvavik.os.android.ui.base;

import android.support.annotation.Keep;
import android.util.DisplayMetrics;

/**
 * An immutable copy of a screen's display metrics.
 */
@Keep
public final class ScreenMetrics {
    private final int _widthPixels;
    private final int _heightPixels;
    private final float _density;
    private final int _densityDpi;
    private final float _scaledDensity;
    private final float _xdpi;
    private final float _ydpi;

    /**
     * Reads the fields without a null check; fromAndroid guarantees metrics is non-null.
     */
    private ScreenMetrics(DisplayMetrics metrics) {
        _widthPixels = metrics.widthPixels;
        _heightPixels = metrics.heightPixels;
        _density = metrics.density;
        _densityDpi = metrics.densityDpi;
        _scaledDensity = metrics.scaledDensity;
        _xdpi = metrics.xdpi;
        _ydpi = metrics.ydpi;
    }

    /**
     * Copies the metrics; null gives the default (mdpi, zero size) metrics.
     */
    public static ScreenMetrics fromAndroid(DisplayMetrics metrics) {
        if (metrics == null) {
            metrics = new DisplayMetrics();
            metrics.setToDefaults();
        }
        return new ScreenMetrics(metrics);
    }

    /**
     * A new DisplayMetrics holding these values.
     */
    public DisplayMetrics asAndroidMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Applied first so that fields not stored here get the defaults instead of zero.
        metrics.setToDefaults();
        metrics.widthPixels = _widthPixels;
        metrics.heightPixels = _heightPixels;
        metrics.density = _density;
        metrics.densityDpi = _densityDpi;
        metrics.scaledDensity = _scaledDensity;
        metrics.xdpi = _xdpi;
        metrics.ydpi = _ydpi;
        return metrics;
    }

    public int getWidthPixels() {
        return _widthPixels;
    }

    public int getHeightPixels() {
        return _heightPixels;
    }

    /**
     * scaledDensity, xdpi and ydpi have no getter and can be read only through asAndroidMetrics.
     */
    public float getDensity() {
        return _density;
    }

    public int getDensityDpi() {
        return _densityDpi;
    }
}
