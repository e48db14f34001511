package pl.torvavik.base.android.window;

import android.view.MotionEvent;
import android.view.Window;

import pl.torvavik.base.android.utils.views.OnTouchClickDetector;

/**
 * A window callback wrapper that shows each touch to a click detector before the window gets it;
 * when the detector reports the touch as a cancelled click, the window doesn't get it.
 *
 * @param <T> the type of the detector's caller
 */
public class WindowCallbackWrapperObserver<T> extends WindowCallbackWrapper {

    private final OnTouchClickDetector<T> _detector;

    public WindowCallbackWrapperObserver(Window.Callback wrapped, OnTouchClickDetector<T> detector) {
        super(wrapped);
        _detector = detector;
    }

    /**
     * @param callback a window callback
     * @return true when the callback is not null and not already such an observer
     */
    public static boolean isCallbackNotWrapperObserver(Window.Callback callback) {
        return callback != null && !(callback instanceof WindowCallbackWrapperObserver);
    }

    public OnTouchClickDetector<T> getDetector() {
        return _detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (_detector != null && _detector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
