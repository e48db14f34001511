package pl.torvavik.base.android.utils.views;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Touch helpers: a down and an up form a tap when close in time and place.
 */
public class UtilsTouchBase {

    /**
     * Touch slop (px) used without a view configuration.
     */
    public static final int DEFAULT_TOUCH_SLOP = 16;

    /**
     * No pointer recorded yet.
     */
    public static final int NO_POINTER_ID = -1;

    private static volatile int _pointerId = NO_POINTER_ID;

    /**
     * Records the id of the pointer being followed.
     */
    public static void setPointerId(int pointerId) {
        _pointerId = pointerId;
    }

    /**
     * @return the id of the pointer recorded last, {@link #NO_POINTER_ID} before any
     */
    public static int getPointerId() {
        return _pointerId;
    }

    /**
     * @return true when the up event ends a tap started by the down event
     */
    public static boolean isTap(MotionEvent down, MotionEvent up, int touchSlop) {
        if (down == null || up == null) {
            return false;
        }
        long duration = up.getEventTime() - down.getEventTime();
        float dx = up.getX() - down.getX();
        float dy = up.getY() - down.getY();
        return duration <= ViewConfiguration.getLongPressTimeout()
                && dx * dx + dy * dy <= (float) touchSlop * touchSlop;
    }

    /**
     * @return true for a down event
     */
    public static boolean isDown(MotionEvent event) {
        return event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * @return true for an up event
     */
    public static boolean isUp(MotionEvent event) {
        return event != null && event.getActionMasked() == MotionEvent.ACTION_UP;
    }
}
