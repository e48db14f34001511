package pl.torvavik.base.android.views.runnables;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;

/**
 * Turns one fling on a view into a swipe in one of four directions and reports it: to the view
 * listener, and for a list to the list listener with the child under the fling's start. A swipe
 * can be cancelled until it is performed.
 */
public class Fling2Swipe implements Runnable {

    /**
     * Pixels and pixels per second on the dominant axis a fling must reach to be a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Listener of the swipes on a view.
     */
    public interface IOnViewSwipeListener {
        /**
         * @param view           the view swiped
         * @param swipeDirection one of OnSwipeTouchListener's SWIPE_ directions
         * @return true if the swipe was handled
         */
        boolean onSwipe(View view, int swipeDirection);
    }

    /**
     * Listener of the swipes on a child of a list.
     */
    public interface IOnAbsViewSwipeListener {
        /**
         * @param absView   the list
         * @param child     the child under the start of the swipe, may be null
         * @param direction one of OnSwipeTouchListener's SWIPE_ directions
         * @return true if the swipe was handled
         */
        boolean onChildViewSwipe(AbsListView absView, View child, int direction);
    }

    private final View _view;
    private final float _startX;
    private final float _startY;
    private final float _diffX;
    private final float _diffY;
    private final float _velocityX;
    private final float _velocityY;

    private IOnViewSwipeListener _onViewSwipeListener;
    private IOnAbsViewSwipeListener _onAbsViewSwipeListener;

    private volatile boolean _cancelled;
    private boolean _performed;
    private boolean _result;

    public Fling2Swipe(View view, MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {
        _view = view;
        _startX = start != null ? start.getX() : 0f;
        _startY = start != null ? start.getY() : 0f;
        _diffX = start != null && finish != null ? finish.getX() - start.getX() : 0f;
        _diffY = start != null && finish != null ? finish.getY() - start.getY() : 0f;
        _velocityX = velocityX;
        _velocityY = velocityY;
    }

    public void setOnViewSwipeListener(IOnViewSwipeListener listener) {
        _onViewSwipeListener = listener;
    }

    public void setOnAbsViewSwipeListener(IOnAbsViewSwipeListener listener) {
        _onAbsViewSwipeListener = listener;
    }

    /**
     * Stops the swipe from being reported, if not yet performed.
     */
    public void cancelSwipe() {
        _cancelled = true;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * @return the swipe direction of the fling, 0 when it is no swipe
     */
    public int getDirection() {
        if (Math.abs(_diffX) > Math.abs(_diffY)) {
            if (Math.abs(_diffX) > SWIPE_THRESHOLD && Math.abs(_velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                return _diffX > 0 ? OnSwipeTouchListener.SWIPE_RIGHT : OnSwipeTouchListener.SWIPE_LEFT;
            }
        } else if (Math.abs(_diffY) > SWIPE_THRESHOLD && Math.abs(_velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            return _diffY > 0 ? OnSwipeTouchListener.SWIPE_DOWN : OnSwipeTouchListener.SWIPE_UP;
        }
        return 0;
    }

    /**
     * Reports the swipe on the calling thread, once.
     *
     * @return true if a listener handled it
     */
    public boolean performSynchronous() {
        if (_performed || _cancelled) {
            return _result;
        }
        _performed = true;
        int direction = getDirection();
        if (direction == 0) {
            return false;
        }
        boolean handled = false;
        if (_onAbsViewSwipeListener != null && _view instanceof AbsListView) {
            AbsListView absView = (AbsListView) _view;
            handled = _onAbsViewSwipeListener.onChildViewSwipe(absView, findChild(absView), direction);
        }
        if (_onViewSwipeListener != null) {
            handled = _onViewSwipeListener.onSwipe(_view, direction) || handled;
        }
        _result = handled;
        return handled;
    }

    @Override
    public void run() {
        performSynchronous();
    }

    private View findChild(AbsListView absView) {
        Rect rect = new Rect();
        for (int i = 0; i < absView.getChildCount(); i++) {
            View child = absView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains((int) _startX, (int) _startY)) {
                return child;
            }
        }
        return null;
    }
}
