package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The support library's swipe-to-refresh layout, which can let a chosen descendant (e.g. a list
 * deep in the layout) decide whether it can still scroll up before a swipe refreshes.
 */
public class RefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private int[] _swipeableChildrenIds;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the descendants, by id, whose scroll decides whether a swipe refreshes.
     */
    public void setSwipeableChildren(int... ids) {
        _swipeableChildrenIds = ids;
    }

    /**
     * Older name of {@link #setColorSchemeColors(int...)}.
     */
    public void setColorScheme(int... colors) {
        setColorSchemeColors(colors);
    }

    @Override
    public boolean canChildScrollUp() {
        if (_swipeableChildrenIds != null) {
            for (int id : _swipeableChildrenIds) {
                View child = findViewById(id);
                if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                    return true;
                }
            }
            return false;
        }
        return super.canChildScrollUp();
    }
}
