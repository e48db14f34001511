/*
 * Collects listener data for views and keeps one shared MotionEvent. setTestListener makes clicks
 * and touches on a view run a traversal that returns rows of listener info. The accessors read
 * single cells from those rows: cell 1 as the parent, 2 as list info, 3 as the click listener and
 * 4 as the touch listener. setCopy stores a static event and hands its first pointer's id to
 * setPointerId from UtilsTouchBase.
 */
package pl.torvavik.projects.android.common.utils;

import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import pl.torvavik.base.android.utils.views.UtilsTouchBase;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsTouch extends UtilsTouchBase {


    /**
     * Null views are ignored. The touch listener returns true, so the view's own onTouchEvent is
     * not called for touches on it.
     */
    @Keep
    public static void setTestListener(View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Keep
                public void onClick(View v) {
                    getLiInfo(v);
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @Keep
                public boolean onTouch(View v, MotionEvent event) {
                    getLiInfo(v);
                    return true;
                }
            });
        }
    }

    /**
     * Treats the view as a ViewGroup through asViewGroup and passes the four widget classes as the
     * class array to the traversal. The Object[][] it returns has the row shape the accessors
     * below expect.
     */
    @SuppressWarnings("unchecked")
    @Keep
    private static Object[][] getLiInfo(View bView) {
        ViewGroup vg = UtilsViewsBase.asViewGroup(bView);
        return UtilsViewsBase.getListenerInfoTraversal(vg, new Class[]{TextView.class, ImageView.class, ImageButton.class,ViewStub.class});
    }

    public static boolean hasClickListener(Object[][] info,int index) {
        return hasLiPropAt(info,index,3);
    }

    public static boolean hasTouchListener(Object[][] info,int index) {
        return hasLiPropAt(info,index,4);
    }
    public static boolean hasLiPropAt(Object[][] info, int index, int propIndex) {
        Object prop = getLiPropAt(info,index,propIndex);
        return UtilsObjects.nonNull(prop);
    }

    public static Object getClickListener(Object [][] info, int index) {
        return getLiPropAt(info,index,3);
    }

    public static Object getTouchListener(Object [][] info, int index) {
        return getLiPropAt(info,index,4);
    }

    public static Object getParent(Object [][] info, int index) {
        return getLiPropAt(info,index,1);
    }
    public static Object getListInfo(Object [][] info, int index) {
        return getLiPropAt(info,index,2);
    }

    /**
     * Takes row index first, then cell propIndex of that row, each through UtilsArrays.getAtSafe
     * with the expected type. hasLiPropAt is true only when this lookup gives a non-null value.
     */
    public static Object getLiPropAt(Object [][] info, int index, int propIndex) {
        Object[] props = UtilsArrays.getAtSafe(info,index,Object[].class);
        return UtilsArrays.getAtSafe(props,propIndex,Object.class);
    }

    private void tt() {

    }


    /**
     * Static, so every caller shares this one event, and each setCopy call replaces it.
     */
    private static MotionEvent _copy;

    /**
     * Keeps the given reference itself; it does not copy the event. Null clears it and leaves the
     * pointer id as it was. Otherwise the id of pointer 0 is read, which each MotionEvent has.
     */
    public static void setCopy(MotionEvent motionEvent ) {
        _copy = motionEvent;
        if (_copy!=null) {
            MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
            _copy.getPointerProperties(0,pp);
            setPointerId(pp.id);
        }
    }

    public static MotionEvent getEventCopy() {
        return _copy;
    }

    public static boolean hasEventCopy() {
        return _copy != null;
    }
}
