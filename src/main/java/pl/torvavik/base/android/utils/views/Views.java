package pl.torvavik.base.android.utils.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import pl.torvavik.base.android.views.RefreshLayout;

/**
 * Helpers on view trees: enabling, focus, enclosing refresh layout.
 */
public final class Views {

    private Views() {
    }

    /**
     * Enables or disables the view and all of its descendants.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewAndChildrenEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Lets the group take the focus before (true) or after (false) its descendants, so with true
     * no field of it grabs the focus (and the keyboard) by itself.
     */
    public static void setFocusBeforeDesc(ViewGroup group, boolean before) {
        if (group != null) {
            group.setDescendantFocusability(before ? ViewGroup.FOCUS_BEFORE_DESCENDANTS
                    : ViewGroup.FOCUS_AFTER_DESCENDANTS);
            group.setFocusableInTouchMode(before);
            if (before) {
                group.requestFocus();
            }
        }
    }

    /**
     * Gives the focus to the top level content view of the activity (true), so no field of it
     * takes the focus at start; false gives it back to the descendants.
     */
    public static void topLevelFocus(Activity activity, boolean topLevel) {
        View content = activity != null ? activity.findViewById(android.R.id.content) : null;
        if (content instanceof ViewGroup) {
            setFocusBeforeDesc((ViewGroup) content, topLevel);
        }
    }

    /**
     * @return the nearest ancestor (or the view itself) that is a {@link RefreshLayout}, or null
     */
    public static RefreshLayout getSwipeLayout(View view) {
        if (view instanceof RefreshLayout) {
            return (RefreshLayout) view;
        }
        ViewParent parent = view != null ? view.getParent() : null;
        while (parent != null) {
            if (parent instanceof RefreshLayout) {
                return (RefreshLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
