/*
 * A touch listener that passes every event to a GestureDetector and turns gestures into
 * overridable hooks: click, double click, long press, and swipe with one of four direction codes.
 * When the touched view is an AbsListView, it also reports the list child under the initial press
 * through the child hooks. While a gesture is in progress, it tells the parent and nested
 * scrolling whether they may intercept, according to _allowIntercept.
 */
package pl.torvavik.base.android.views.listeners;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;

public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Direction codes passed to onSwipe and onChildViewSwipe.
     */
    public final static int SWIPE_DOWN  = 2;
    public final static int SWIPE_LEFT  = 4;
    public final static int SWIPE_RIGHT = 6;
    public final static int SWIPE_UP    = 8;
    /**
     * With false, a press or move asks the parent not to intercept and turns nested scrolling off,
     * and release or cancel restores both. With true, every value is inverted.
     */
    private boolean _allowIntercept = false;


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private final GestureListener _gestureListener = new GestureListener();
    private GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context c) {
        gestureDetector = new GestureDetector(c, _gestureListener);
    }

    /**
     * Returns this so it can be chained at construction.
     */
    public OnSwipeTouchListener setAllowIntercept(boolean allowIntercept) {
        _allowIntercept = allowIntercept;
        return this;
    }

    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
            case MotionEvent.ACTION_MOVE :
                // setNestedScrollingEnabled is only available from API 21, so older devices only
                // get the parent request.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    v.setNestedScrollingEnabled(!_allowIntercept);
                }
                if(parent!=null)
                parent.requestDisallowInterceptTouchEvent(!_allowIntercept);
                    break;

            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    v.setNestedScrollingEnabled(_allowIntercept);
                }
                if(parent!=null)parent.requestDisallowInterceptTouchEvent(_allowIntercept);
                    break;
        }
        // Stored before the detector runs so callbacks fired by this event read this view. Delayed
        // callbacks such as a confirmed tap or a long press read whichever view was stored last.
        _gestureListener.setView(v);
        // onDown returns true, so the detector claims ACTION_DOWN and keeps receiving the rest of
        // the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipe(View view, int direction) {}

    @SuppressWarnings("EmptyMethod")
    public void onClick(View view) {}

    @SuppressWarnings("EmptyMethod")
    public void onDoubleClick(View view) {}

    @SuppressWarnings("EmptyMethod")
    public void onLongClick(View view) {}

    /**
     * The child-level hook runs only for an AbsListView with a hit child. The generic onSwipe runs
     * every time, after it.
     */
    private void onSwipeInternal(View view, View absChildView,int direction) {
        if(absChildView!=null && view!=null && AbsListView.class.isAssignableFrom(view.getClass())) {
            AbsListView absView = (AbsListView)view;
            onChildViewSwipe(absView,absChildView,direction);
        }
        onSwipe(view,direction);
    }

    /**
     * Only a confirmed single tap reports a click. onSingleTapUp passes false, so a tap that
     * becomes a double tap does not also fire onClick.
     */
    private void onClickInternal(View view, View absChildView, boolean singleTapConfirmed) {
        // single tap
        if(singleTapConfirmed) {
            if(absChildView!=null && view!=null && AbsListView.class.isAssignableFrom(view.getClass())) {
                AbsListView absView = (AbsListView)view;
                onChildViewClick(absView,absChildView);
            }
            onClick(view);
        }

    }

    @SuppressWarnings("EmptyMethod")
    public void onChildViewSwipe(AbsListView absView, View child, int direction) {

    }

    public void onChildViewClick(AbsListView absView, View absChildView) {}

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in pixels and velocity in pixels per second. Both must exceed 100 along the
         * dominant axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        private View _view;

        public void setView(View view) {
            this._view = view;
        }

        public GestureListener() {
            this(null);
        }

        public GestureListener(View view) {
            this._view = view;
        }

        private View _childAbsView;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onClickInternal(getView(),getAbsChildView(),true);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The list child under the press is captured here, then reused by later tap and swipe
            // callbacks of the same gesture.
            View view = getView();
            if (isAbsView(view)) {
                _childAbsView =
                        detectChildView((AbsListView) view, e);
            } else {
                _childAbsView = null;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClickInternal(getView(),getAbsChildView(),false);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick(getView());
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongClick(getView());
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if(e1!=null && e2!=null) {
                try {

                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();

                    // The larger movement picks the axis. For example, diffX −150, diffY 40 and
                    // velocityX −800 give SWIPE_LEFT, while diffX 80 reports nothing.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeInternal(getView(),getAbsChildView(),SWIPE_RIGHT);
                            } else {
                                onSwipeInternal(getView(),getAbsChildView(),SWIPE_LEFT);
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                onSwipeInternal(getView(),getAbsChildView(),SWIPE_DOWN);
                            } else {
                                onSwipeInternal(getView(),getAbsChildView(),SWIPE_UP);
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                getLogger()
                        .error("Motion event in gesture detector on fling null!");
            }
            // Returns false whether or not a swipe was reported.
            return false;
        }

        public View getView() {
            return _view;
        }

        public boolean isAbsView(View view) {
            return AbsListView.class.isAssignableFrom(view.getClass());
        }

        @SuppressWarnings("ConstantConditions")
        @Nullable
        private View detectChildView(AbsListView absListView, MotionEvent motionEvent) {

            Rect childRect = new Rect();
            View selectedChild = null;
            int childCount = absListView.getChildCount();
            int[] listViewCoords = new int[2];
            absListView.getLocationOnScreen(listViewCoords);
            // Raw screen coordinates minus the list's screen position give list-local ones, which
            // is the space getHitRect uses. For example, a list at (0,200) touched at (50,350)
            // tests the point (50,150).
            int x = (int) motionEvent.getRawX() - listViewCoords[0];
            int y = (int) motionEvent.getRawY() - listViewCoords[1];
            View child;
            for (int i = 0; i < childCount; i++) {

                child = absListView.getChildAt(i);
                child.getHitRect(childRect);

                if (childRect.contains(x, y)) {
                    selectedChild = child;
                    break;
                }
            }
            // First child containing the point, or null when the press lands outside every child.
            return selectedChild;
        }

        public View getAbsChildView() {
            return _childAbsView;
        }
    }
}
