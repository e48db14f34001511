package pl.torvavik.base.android.utils.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Null-safe helpers on view groups and view parents.
 */
public final class UtilsViewGroup {

    /**
     * Returned by {@link #getIdOfLastView(ViewGroup)} when the group has no child.
     */
    public static final int NO_LAST_VIEW = -2;

    private UtilsViewGroup() {
    }

    /**
     * @return the view's parent when it is of the class, otherwise null
     */
    public static <P> P getViewParentAs(View view, Class<P> forClass) {
        ViewParent parent = view != null ? view.getParent() : null;
        return forClass != null && forClass.isInstance(parent) ? forClass.cast(parent) : null;
    }

    /**
     * @return the view's parent when it is a view group, otherwise null
     */
    public static ViewGroup getViewParentAsViewGroup(View view) {
        return getViewParentAs(view, ViewGroup.class);
    }

    /**
     * Removes the view from its parent group without a layout request.
     *
     * @return true if removed
     */
    public static boolean removeViewInLayoutFromParentView(View view) {
        ViewGroup parent = getViewParentAsViewGroup(view);
        if (parent != null) {
            parent.removeViewInLayout(view);
            return true;
        }
        return false;
    }

    /**
     * Stops (true) or allows (false) the group's ancestors to intercept touch events.
     */
    public static void disallowInterceptTouchEvents(ViewGroup group, boolean disallow) {
        if (group != null) {
            group.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    public static void setOnHierarchyChangeListener(ViewGroup group, ViewGroup.OnHierarchyChangeListener listener) {
        if (group != null) {
            group.setOnHierarchyChangeListener(listener);
        }
    }

    /**
     * @return the id of the group's last child, {@link #NO_LAST_VIEW} for none or a null group
     */
    public static int getIdOfLastView(ViewGroup group) {
        int count = group != null ? group.getChildCount() : 0;
        return count > 0 ? group.getChildAt(count - 1).getId() : NO_LAST_VIEW;
    }

    /**
     * @return the child at the index when it is of the class, otherwise null
     */
    public static <V> V childAtAs(ViewGroup group, int index, Class<V> forClass) {
        View child = group != null && index >= 0 && index < group.getChildCount() ? group.getChildAt(index) : null;
        return forClass != null && forClass.isInstance(child) ? forClass.cast(child) : null;
    }
}
