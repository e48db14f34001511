package pl.torvavik.base.android.views;

import android.view.MotionEvent;

/**
 * Sees the touches reaching a {@link LinearLayoutWrapper} before its children do.
 */
public interface IInterceptCatcher {

    /**
     * @param wrapper the wrapper
     * @param event   the touch
     * @return true to take the touch from the children
     */
    boolean onInterceptTouchEvent(LinearLayoutWrapper wrapper, MotionEvent event);
}
