/*
 * Sizes a list view to its widest row when its width spec is not EXACTLY. Each adapter row is
 * measured with no limits, and the largest width plus the horizontal padding becomes an exact
 * width spec for the normal list measurement. With no adapter, the spec is left as it is.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view as wide as its widest row (up to the width it may take), unless its width is exact.
 */
public class ListViewWideAsChild extends ListView {

    public ListViewWideAsChild(Context context) {
        super(context);
    }

    public ListViewWideAsChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int maxWidth = measureWidestRow(widthMeasureSpec);
            if (maxWidth > 0) {
                int available = MeasureSpec.getSize(widthMeasureSpec);
                // Example: rows up to 250 px wide with 10 px of padding on each side give 270, so
                // AT_MOST 200 yields 200 and UNSPECIFIED keeps 270.
                int width = widthMode == MeasureSpec.AT_MOST ? Math.min(maxWidth, available) : maxWidth;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureWidestRow(int widthMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        int widest = 0;
        View row = null;
        int rowType = -1;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            // A row view can only be reused for items of the same view type, so the reused view is
            // dropped whenever the type changes.
            if (type != rowType) {
                rowType = type;
                row = null;
            }
            row = adapter.getView(i, row, this);
            // A newly made row may have no layout params, so default ones are set before it is
            // measured.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(generateDefaultLayoutParams());
            }
            row.measure(unspecified, unspecified);
            widest = Math.max(widest, row.getMeasuredWidth());
        }
        return widest + getPaddingLeft() + getPaddingRight();
    }
}
