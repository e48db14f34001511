/*
 * Detects the vertical direction of a touch drag over a window of recent moves. A press resets the
 * history. Each move records +1 for a downward finger step and −1 otherwise. From the sixth move
 * onward, the oldest entry is dropped and the five remaining are summed to choose the callback. It
 * never consumes the event, so normal scrolling continues.
 */
package pl.torvavik.base.android.views.listeners;

import android.view.MotionEvent;
import android.view.View;

import ch.qos.logback.classic.Logger;

import java.util.LinkedList;
import java.util.List;

import pl.torvavik.base.common.logging.logger.DLogger;

public class OnTouchListScrollDetectListener implements View.OnTouchListener {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public OnTouchListScrollDetectListener(OnDetectScrollListener scrollListener) {
        setOnDetectScrollListener(scrollListener);
    }

    private OnDetectScrollListener _onDetectScrollListener;

    public void setOnDetectScrollListener(OnDetectScrollListener scrollListener) {
        this._onDetectScrollListener = scrollListener;
    }

    public OnTouchListScrollDetectListener() {
        this(null);
    }

    float lastY;
    /**
     * An odd window size keeps the sum of ±1 values from ever being zero.
     */
    int scrollEventListSize = 5;
    List<Integer> downScrolledEventsHappened = new LinkedList<>();

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            downScrolledEventsHappened = new LinkedList<>();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float diff = event.getY() - lastY;
            lastY = event.getY();
            // A step of zero counts as upward movement (−1).
            if (diff > 0)
                downScrolledEventsHappened.add(1);
            else
                downScrolledEventsHappened.add(-1);

            // Reached on the sixth move of a gesture and on every move after that, because each
            // later add brings the size back to six.
            if (downScrolledEventsHappened.size() == scrollEventListSize + 1) {
                downScrolledEventsHappened.remove(0);
                int res = 0;
                for (int i = 0; i < downScrolledEventsHappened.size(); i++) {
                    res += downScrolledEventsHappened.get(i);
                }

                // A positive sum means the finger mostly moved down, which is reported as
                // onUpScrolling. For example, +1,+1,−1,+1,+1 sums to 3.
                if (res > 0) {
                    // The callback may be null after the no-argument constructor; the direction is
                    // still logged.
                    if(_onDetectScrollListener!=null) {
                        _onDetectScrollListener.onUpScrolling();
                    }
                    getLogger().debug("Scrolled up");
                } else {
                    if (_onDetectScrollListener != null) {
                        _onDetectScrollListener.onDownScrolling();
                    }
                    getLogger().debug("Scrolled down");
                }
            }
        }
        // Returns false so the view still handles the event itself.
        return false;
    }

    public interface OnDetectScrollListener {
        void onDownScrolling();
        void onUpScrolling();
    }
}
