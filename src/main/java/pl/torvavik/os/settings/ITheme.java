/*
 * Supplies a theme's extended drawables by role (primary, secondary, third, fourth, background,
 * neutral, caution, progress, toolbar), plus the toolbar alpha and text sizes.
 */
package pl.torvavik.os.settings;

import android.support.annotation.Keep;

@Keep
public interface ITheme {
    /**
     * Primary drawable
     */
    IExtDrawable getPrimExDrawable();

    /**
     * Secondary drawable
     */
    IExtDrawable getSecExDrawable();

    /**
     * Third drawable
     */
    IExtDrawable getThirdExDrawable();

    /**
     * Background drawable
     */
    IExtDrawable getBackgroundExDrawable();

    IExtDrawable getNeutralExDrawable();

    IExtDrawable getForthExDrawable();

    IExtDrawable getCautionExDrawable();

    /*
     * PROGRESS
     */
    IExtDrawable getProgressIndeterminateExDrawable();

    //Toolbar
    IExtDrawable getToolbarExDrawable();

    int getToolbarDrawableAlpha();

    float getPrimTextSize();

    /**
     * This is the only setter here; the drawables and the alpha can only be read through this
     * interface.
     */
    void setTextSize(float size);

    float getSecTextSize();


}
