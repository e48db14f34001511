package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given size (in pixels) between neighbouring items of a RecyclerView: after
 * every item but the last, along the layout's orientation (on the right of a horizontal strip, on
 * the bottom of a vertical list).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean _rtl;
    private int _space;

    public SpaceItemDecoration(Context context) {
        // A right-to-left layout puts the gap on the left of each item instead.
        _rtl = context != null &&
                context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * @param space gap in pixels; negative values count as 0
     * @return this, for chaining
     */
    public SpaceItemDecoration setSpace(int space) {
        _space = Math.max(0, space);
        return this;
    }

    public int getSpace() {
        return _space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // No gap after the last item, nor for a view that is being removed.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        boolean vertical = lm instanceof LinearLayoutManager &&
                ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
        if (vertical) {
            outRect.bottom = _space;
        } else if (_rtl) {
            outRect.left = _space;
        } else {
            outRect.right = _space;
        }
    }
}
