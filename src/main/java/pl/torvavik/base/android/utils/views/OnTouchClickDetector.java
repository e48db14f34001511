package pl.torvavik.base.android.utils.views;

import android.view.MotionEvent;

/**
 * Detects clicks (taps) in a stream of touch events and reports them to its listener, together
 * with the caller it was made for.
 *
 * @param <T> the caller type
 */
public class OnTouchClickDetector<T> {

    /**
     * Listener of the detected clicks.
     *
     * @param <T> the caller type
     */
    public interface OnClickListener<T> {
        /**
         * @param caller the caller of the detector
         * @return true to consume (cancel) the click
         */
        boolean onClick(T caller);
    }

    private final OnClickListener<T> _listener;

    private final T _caller;

    private final int _touchSlop;

    private MotionEvent _down;

    public OnTouchClickDetector(OnClickListener<T> listener, T caller) {
        this(listener, caller, UtilsTouchBase.DEFAULT_TOUCH_SLOP);
    }

    public OnTouchClickDetector(OnClickListener<T> listener, T caller, int touchSlop) {
        _listener = listener;
        _caller = caller;
        _touchSlop = touchSlop;
    }

    public T getCaller() {
        return _caller;
    }

    /**
     * Feeds an event: the up ending a tap calls the listener.
     *
     * @param event the event
     * @return true when the listener consumed the click
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (UtilsTouchBase.isDown(event)) {
            recycleDown();
            _down = MotionEvent.obtain(event);
            return false;
        }
        if (UtilsTouchBase.isUp(event)) {
            boolean tap = UtilsTouchBase.isTap(_down, event, _touchSlop);
            recycleDown();
            return tap && _listener != null && _listener.onClick(_caller);
        }
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            recycleDown();
        }
        return false;
    }

    private void recycleDown() {
        if (_down != null) {
            _down.recycle();
            _down = null;
        }
    }
}
