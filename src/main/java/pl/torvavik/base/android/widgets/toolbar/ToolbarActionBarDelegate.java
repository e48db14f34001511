/*
 * Declares the contract for something that stands in for an ActionBar backed by a Toolbar. It
 * covers menu-visibility listeners, options-menu control, overflow and home-as-up appearance,
 * title and subtitle sizing, and key and window-callback routing. getToolBarWrapper returns the
 * Toolbar subtype T, and isToolbarPresent lets callers check for it before using the
 * toolbar-specific calls.
 */
package pl.torvavik.base.android.widgets.toolbar;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import pl.torvavik.base.android.widgets.Toolbar;

public interface ToolbarActionBarDelegate<A extends ActionBar,T extends Toolbar> {

    /**
     * Same listener type as ActionBar's, so existing platform listeners can be registered here
     * unchanged.
     */
    void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener);
    void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener);
    void dispatchMenuVisibilityChanged(boolean isVisible);

    /**
     * Returns wrapper class to toolbar
     * @return tool wrapper class
     */
    T getToolBarWrapper();

    boolean isToolbarPresent();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    boolean openOptionsMenu();

    boolean invalidateOptionsMenu();
    boolean collapseActionView();
    void setOverflowIcon(Drawable icon);
    void setOverflowBackground(Drawable background);
    /**
     * Each appearance setter comes in a drawable form and a resource-id form, so either can be
     * used.
     */
    void setOverflowIcon(@DrawableRes int resId);
    void setOverflowIconsBackgroundColor(int iconsBgColor);
    void setHomeAsUpIndicator(@DrawableRes int resId);
    void setHomeAsUpIndicator(@DrawableRes int resId, boolean unstable);
    void setHomeAsUpIndicator(Drawable upDrawable);
    void setHomeAsUpIndicator(Drawable upDrawable, boolean unstable);
    void setTitleSize(int unit, long titleSize);
    /**
     * The sized-title methods each take a maximum text size as a long. They differ by line limit:
     * the 2Lines variants, the plain single variants, and the Multiline variants with an explicit
     * maxLines.
     */
    void setSizedTitle2Lines(CharSequence title, long maxTextSize);
    void setSizedTitle(CharSequence title, long maxTextSize);
    void setSizedSubTitle2Lines(CharSequence subTitle, long maxTextSize);
    void setSizedSubTitle(CharSequence subTitle, long maxTextSize);
    void setSizedTitleMultiline(CharSequence title, int maxLines, long maxTextSize);
    void setSizedSubTitleMultiline(CharSequence subTitle, int maxLines, long maxTextSize);
    boolean onMenuKeyEvent(KeyEvent event);
    /**
     * Exposes the wrapped Window.Callback, so menu and key events can be forwarded to the window's
     * original handler.
     */
    Window.Callback getWrappedWindowCallback();
    View getCustomView();
}
