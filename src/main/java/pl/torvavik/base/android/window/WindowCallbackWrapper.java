/*
 * Forwards every Window.Callback method unchanged to a wrapped callback and returns its result. A
 * subclass can then stand in for a window's existing callback and override only the calls it
 * watches; WindowCallbackWrapperObserver does this for dispatchTouchEvent. Behaviour for all other
 * calls stays that of the wrapped callback.
 */
package pl.torvavik.base.android.window;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * A window callback passing every call to the wrapped one; subclasses override what they watch.
 */
public class WindowCallbackWrapper implements Window.Callback {

    /**
     * Set once and checked non-null at construction, so no forwarding method needs its own null
     * check.
     */
    private final Window.Callback _wrapped;

    public WindowCallbackWrapper(Window.Callback wrapped) {
        // Rejecting null here fails at setup rather than with a NullPointerException during event
        // dispatch.
        if (wrapped == null) {
            throw new IllegalArgumentException("Window callback may not be null");
        }
        _wrapped = wrapped;
    }

    /**
     * Final, so every subclass reports the very callback it forwards to.
     */
    public final Window.Callback getWrapped() {
        return _wrapped;
    }

    /**
     * The boolean each dispatch method returns is the wrapped callback's verdict on whether it
     * consumed the event.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) { return _wrapped.dispatchKeyEvent(event); }
    @Override public boolean dispatchKeyShortcutEvent(KeyEvent event) { return _wrapped.dispatchKeyShortcutEvent(event); }
    /**
     * Touch dispatch is the call WindowCallbackWrapperObserver overrides to see touches before the
     * wrapped callback.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) { return _wrapped.dispatchTouchEvent(event); }
    @Override public boolean dispatchTrackballEvent(MotionEvent event) { return _wrapped.dispatchTrackballEvent(event); }
    @Override public boolean dispatchGenericMotionEvent(MotionEvent event) { return _wrapped.dispatchGenericMotionEvent(event); }
    @Override public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) { return _wrapped.dispatchPopulateAccessibilityEvent(event); }
    @Override public View onCreatePanelView(int featureId) { return _wrapped.onCreatePanelView(featureId); }
    @Override public boolean onCreatePanelMenu(int featureId, Menu menu) { return _wrapped.onCreatePanelMenu(featureId, menu); }
    @Override public boolean onPreparePanel(int featureId, View view, Menu menu) { return _wrapped.onPreparePanel(featureId, view, menu); }
    @Override public boolean onMenuOpened(int featureId, Menu menu) { return _wrapped.onMenuOpened(featureId, menu); }
    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) { return _wrapped.onMenuItemSelected(featureId, item); }
    /**
     * Void callbacks have nothing to return and are only passed on.
     */
    @Override public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) { _wrapped.onWindowAttributesChanged(attrs); }
    @Override public void onContentChanged() { _wrapped.onContentChanged(); }
    @Override public void onWindowFocusChanged(boolean hasFocus) { _wrapped.onWindowFocusChanged(hasFocus); }
    @Override public void onAttachedToWindow() { _wrapped.onAttachedToWindow(); }
    @Override public void onDetachedFromWindow() { _wrapped.onDetachedFromWindow(); }
    @Override public void onPanelClosed(int featureId, Menu menu) { _wrapped.onPanelClosed(featureId, menu); }
    @Override public boolean onSearchRequested() { return _wrapped.onSearchRequested(); }
    /**
     * NewApi lint is suppressed because this overload and the method it forwards to exist only
     * from a later API level. The platform calls it only there.
     */
    @SuppressLint("NewApi")
    @Override public boolean onSearchRequested(SearchEvent searchEvent) { return _wrapped.onSearchRequested(searchEvent); }
    /**
     * The wrapped callback's ActionMode is returned as is, so a null from it still declines the
     * action mode.
     */
    @Override public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) { return _wrapped.onWindowStartingActionMode(callback); }
    @SuppressLint("NewApi")
    @Override public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) { return _wrapped.onWindowStartingActionMode(callback, type); }
    @Override public void onActionModeStarted(ActionMode mode) { _wrapped.onActionModeStarted(mode); }
    @Override public void onActionModeFinished(ActionMode mode) { _wrapped.onActionModeFinished(mode); }
    /**
     * Keyboard shortcut groups are filled into data by the wrapped callback; this method adds
     * none.
     */
    @SuppressLint("NewApi")
    @Override public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) { _wrapped.onProvideKeyboardShortcuts(data, menu, deviceId); }
    @SuppressLint("NewApi")
    @Override public void onPointerCaptureChanged(boolean hasCapture) { _wrapped.onPointerCaptureChanged(hasCapture); }
}
