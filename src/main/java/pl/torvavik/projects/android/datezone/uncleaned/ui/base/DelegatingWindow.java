/*
 * Window wrapper that forwards each of its overrides, including the four platform-hidden ones, to
 * a base Window given at construction. Callers talk to this object, while content, panels, decor,
 * input dispatch and bar colors live in the base window. onActive is the one override that
 * forwards nothing. Methods that Window declares final, such as getCallback and getAttributes,
 * cannot be overridden, so they act on this wrapper's own Window state, which is separate from the
 * base window's.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.InputQueue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Window delegating its calls to the given base window.
 */
public class DelegatingWindow extends Window {

    /**
     * Target of every forwarded call; it is fixed at construction and never replaced, so all state
     * kept by the forwarded methods lives in this window.
     */
    private final Window delegate;

    /**
     * create a new window delegating its calls to the given base window.
     */
    public DelegatingWindow(Context context, Window baseWindow) {
        super(context);
        // baseWindow must not be null: it is not checked here, and each forwarded call
        // dereferences it.
        this.delegate = baseWindow;
    }

    @Override
    public void takeSurface(SurfaceHolder.Callback2 callback) {
        // Surface and input-queue requests go to the base window, so ownership of its surface or
        // input passes to the given callback through that window.
        delegate.takeSurface(callback);
    }

    @Override
    public void takeInputQueue(InputQueue.Callback callback) {
        delegate.takeInputQueue(callback);
    }

    @Override
    public boolean isFloating() {
        return delegate.isFloating();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content calls build the base window's view hierarchy; getDecorView and peekDecorView
        // below return that same hierarchy.
        delegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        delegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        delegate.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        delegate.addContentView(view, params);
    }

    @Nullable
    @Override
    public View getCurrentFocus() {
        return delegate.getCurrentFocus();
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        return delegate.getLayoutInflater();
    }

    @Override
    public void setTitle(CharSequence title) {
        delegate.setTitle(title);
    }

    @Deprecated
    @Override
    public void setTitleColor(int textColor) {
        delegate.setTitleColor(textColor);
    }

    @Override
    public void openPanel(int featureId, KeyEvent event) {
        // Panel and menu calls act on the base window's panels, and results from the perform
        // methods come back unchanged.
        delegate.openPanel(featureId, event);
    }

    @Override
    public void closePanel(int featureId) {
        delegate.closePanel(featureId);
    }

    @Override
    public void togglePanel(int featureId, KeyEvent event) {
        delegate.togglePanel(featureId, event);
    }

    @Override
    public void invalidatePanelMenu(int featureId) {
        delegate.invalidatePanelMenu(featureId);
    }

    @Override
    public boolean performPanelShortcut(int featureId, int keyCode, KeyEvent event, int flags) {
        return delegate.performPanelShortcut(featureId, keyCode, event, flags);
    }

    @Override
    public boolean performPanelIdentifierAction(int featureId, int id, int flags) {
        return delegate.performPanelIdentifierAction(featureId, id, flags);
    }

    @Override
    public void closeAllPanels() {
        delegate.closeAllPanels();
    }

    @Override
    public boolean performContextMenuIdentifierAction(int id, int flags) {
        return delegate.performContextMenuIdentifierAction(id, flags);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwarded so that the base window reacts to configuration changes delivered to this
        // wrapper.
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        delegate.setBackgroundDrawable(drawable);
    }

    @Override
    public void setFeatureDrawableResource(int featureId, int resId) {
        delegate.setFeatureDrawableResource(featureId, resId);
    }

    @Override
    public void setFeatureDrawableUri(int featureId, Uri uri) {
        delegate.setFeatureDrawableUri(featureId, uri);
    }

    @Override
    public void setFeatureDrawable(int featureId, Drawable drawable) {
        delegate.setFeatureDrawable(featureId, drawable);
    }

    @Override
    public void setFeatureDrawableAlpha(int featureId, int alpha) {
        delegate.setFeatureDrawableAlpha(featureId, alpha);
    }

    @Override
    public void setFeatureInt(int featureId, int value) {
        delegate.setFeatureInt(featureId, value);
    }

    @Override
    public void takeKeyEvents(boolean get) {
        delegate.takeKeyEvents(get);
    }

    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        // The superDispatch methods push events into the base window's view hierarchy; the
        // returned boolean says whether that hierarchy handled the event.
        return delegate.superDispatchKeyEvent(event);
    }

    @Override
    public boolean superDispatchKeyShortcutEvent(KeyEvent event) {
        return delegate.superDispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return delegate.superDispatchTouchEvent(event);
    }

    @Override
    public boolean superDispatchTrackballEvent(MotionEvent event) {
        return delegate.superDispatchTrackballEvent(event);
    }

    @Override
    public boolean superDispatchGenericMotionEvent(MotionEvent event) {
        return delegate.superDispatchGenericMotionEvent(event);
    }

    @Override
    public View getDecorView() {
        return delegate.getDecorView();
    }

    @Override
    public View peekDecorView() {
        return delegate.peekDecorView();
    }

    @Override
    public Bundle saveHierarchyState() {
        // The Bundle comes from the base window's views; restoreHierarchyState hands it back to
        // that same window.
        return delegate.saveHierarchyState();
    }

    @Override
    public void restoreHierarchyState(Bundle savedInstanceState) {
        delegate.restoreHierarchyState(savedInstanceState);
    }

    @Override
    protected void onActive() {
    }

    @Override
    public void setChildDrawable(int featureId, Drawable drawable) {
        delegate.setChildDrawable(featureId, drawable);
    }

    @Override
    public void setChildInt(int featureId, int value) {
        delegate.setChildInt(featureId, value);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return delegate.isShortcutKey(keyCode, event);
    }

    @Override
    public void setVolumeControlStream(int streamType) {
        delegate.setVolumeControlStream(streamType);
    }

    @Override
    public int getVolumeControlStream() {
        return delegate.getVolumeControlStream();
    }

    /**
     * The bar-color getters and setters call methods that exist only from API 21, so callers must
     * check the SDK level before using them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getStatusBarColor() {
        return delegate.getStatusBarColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setStatusBarColor(int statusBarColor) {
        delegate.setStatusBarColor(statusBarColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getNavigationBarColor() {
        return delegate.getNavigationBarColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setNavigationBarColor(int navigationBarColor) {
        delegate.setNavigationBarColor(navigationBarColor);
    }

    /**
     * Likewise, the caption methods need API 24 (N) on the base window.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void setDecorCaptionShade(int decorCaptionShade) {
        delegate.setDecorCaptionShade(decorCaptionShade);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void setResizingCaptionDrawable(Drawable drawable) {
        delegate.setResizingCaptionDrawable(drawable);
    }

    /*
     * The four below are abstract in the platform's Window but hidden from apps; the platform
     * calls them on every window, so they are forwarded like the rest.
     */
    public void alwaysReadCloseOnTouchAttr() {
        delegate.alwaysReadCloseOnTouchAttr();
    }

    public void clearContentView() {
        delegate.clearContentView();
    }

    public void onMultiWindowModeChanged() {
        // Forwarded so that the base window updates when multi-window or picture-in-picture mode
        // changes.
        delegate.onMultiWindowModeChanged();
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        delegate.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }
}
