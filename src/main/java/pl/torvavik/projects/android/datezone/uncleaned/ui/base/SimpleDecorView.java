/*
 * FrameLayout that acts as a decor view for a BinderWindow. Key, shortcut, touch, trackball and
 * generic motion events go to the window's callback when the feature id is negative, the callback
 * exists and the window is not destroyed; otherwise they take normal FrameLayout dispatch.
 * setWindow also registers the window with a BaseDecorContext context, so that context's
 * WINDOW_SERVICE lookups produce a manager bound to this window.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.torvavik.base.android.window.BinderWindow;

public class SimpleDecorView extends FrameLayout {

    /**
     * Negative values route events to the window callback; zero or positive values keep them in
     * this view's children.
     */
    private int featureId;
    /**
     * Read by the dispatch methods, so it must be set through the four-argument constructor or
     * setWindow before events arrive.
     */
    private BinderWindow window;


    public SimpleDecorView(Context context) {
        super(context);
    }

    public SimpleDecorView(Context context, int featureId,
                           BinderWindow window, WindowManager.LayoutParams params){
        super(context);
        this.featureId=featureId;
        // Goes through setWindow so that the context also learns the window.
        this.setWindow(window);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public TouchDelegate getTouchDelegate() {
        return super.getTouchDelegate();
    }

    @Override
    public boolean getTouchscreenBlocksFocus() {
        return super.getTouchscreenBlocksFocus();
    }

    @Override
    public ArrayList<View> getTouchables() {
        return super.getTouchables();
    }

    @Override
    public boolean isInTouchMode() {
        return super.isInTouchMode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        return super.onFilterTouchEventForSecurity(event);
    }

    public void setWindow(BinderWindow window){
        this.window = window;
        Context context = this.getContext();
        // Only a BaseDecorContext can take the window; other contexts are left unchanged.
        if(context instanceof BaseDecorContext){
            BaseDecorContext dc = (BaseDecorContext)context;
            dc.setPhoneWindow(this.window);
        }


    }

    /**
     * Passes the key event to the window callback (for a negative feature id)
     * or to the default handling, after giving shortcuts a chance on the first key down.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();
        final int action = event.getAction();
        final boolean isDown = action == KeyEvent.ACTION_DOWN;

        // Shortcuts get one try per press: key ups and repeated key downs (repeat count above 0)
        // skip this step.
        if (isDown && (event.getRepeatCount() == 0)) {
            // try shortcuts on the initial key down
            boolean b = dispatchKeyShortcutEvent(event);
            if (b)
                return true;
        }
        // For a destroyed window the event is reported unhandled, and neither the callback nor
        // super sees it.
        if (!window.isWindowDestroyed() ) {
            final Window.Callback cb = window.getCallback();
            // && binds tighter than ?:, so the callback is used only when it exists and featureId
            // is negative.
            final boolean handled = cb != null && featureId < 0 ? cb.dispatchKeyEvent(event) : super
                    .dispatchKeyEvent(event);
            if (handled) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent ev) {
        boolean handled;
        final Window.Callback cb = window.getCallback();
        // Unlike dispatchKeyEvent, a destroyed window still falls through to super dispatch here.
        if (cb != null && !window.isWindowDestroyed() && featureId < 0) {
            handled = cb.dispatchKeyShortcutEvent(ev);
        } else {
            handled = super.dispatchKeyShortcutEvent(ev);
        }
        if (handled) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final Window.Callback cb = window.getCallback();
        return cb != null && !window.isWindowDestroyed() && featureId < 0
                ? cb.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        final Window.Callback cb = window.getCallback();
        return cb != null && !window.isWindowDestroyed() && featureId < 0
                ? cb.dispatchTrackballEvent(ev) : super.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        final Window.Callback cb = window.getCallback();
        return cb != null && !window.isWindowDestroyed() && featureId < 0
                ? cb.dispatchGenericMotionEvent(ev) : super.dispatchGenericMotionEvent(ev);
    }


    public void injectInputEvent(InputEvent event) {

    }
}
