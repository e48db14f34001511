package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ViewFinder;

/**
 * ScrollView whose height is capped at the maxHeight attribute, unless it holds an AbsListView.
 */
public class ShrinkingScrollView extends ScrollView {

    /**
     * Sentinel meaning no cap is applied.
     */
    public final static int WITHOUT_MAX_HEIGHT_VALUE = -2;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private int _maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public ShrinkingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ScrollViewWithMaxHeight, 0, 0);

        try {
            // Retrieve the values from the TypedArray and store into
            // fields of this class
            int maxHeight = a.getInt(R.styleable.ScrollViewWithMaxHeight_maxHeight, WITHOUT_MAX_HEIGHT_VALUE);
            setMaxHeight(maxHeight);
        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }
    }

    public ShrinkingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clamps the offered height to _maxHeight, switches the mode to AT_MOST, and writes the same
     * height into the layout params. For example, 800 offered with a max of 500 gives AT_MOST 500.
     * super.onMeasure always runs, in finally, with whatever spec had been computed before any
     * exception.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        System.currentTimeMillis();
        try {
            final int mode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            final boolean hasGridView = hasGridView();
            if(!hasGridView && (mode != MeasureSpec.UNSPECIFIED || _maxHeight != WITHOUT_MAX_HEIGHT_VALUE)) {
                if (_maxHeight != WITHOUT_MAX_HEIGHT_VALUE) {
                    if(mode == MeasureSpec.UNSPECIFIED || height > _maxHeight) {
                        height = _maxHeight;
                    }
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                // Set newly calculated size to our scrollview
                this.getLayoutParams().height = height;
            }
        } catch (Exception e) {
            // measure with the spec as far as it was computed
        } finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int measureListViewSize(ListView mListView, int scrollCurrentHeight) {
        final int count = mListView.getCount();
        if (count == 0) {
            return 0;
        }
        int totalHeight = 0;
        ViewGroup.LayoutParams lp = mListView.getLayoutParams();

        for (int i = 0; i < count; i++) {
            mListView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(scrollCurrentHeight, MeasureSpec.AT_MOST));
            totalHeight += mListView.getMeasuredHeight();
        }
        totalHeight = totalHeight + (mListView.getDividerHeight() * (mListView.getCount() - 1));

        lp.height = totalHeight;
        return totalHeight;
    }

    /**
     * True only when there is exactly one child and ViewFinder finds an AbsListView from this
     * view. In that case the height is left unclamped.
     */
    private boolean hasGridView() {
        boolean result = true;
        System.currentTimeMillis();
        int nChilds = getChildCount();
        if (nChilds == 1) {
            List<AbsListView> gridViews = ViewFinder.find(this, AbsListView.class);
            if (gridViews.size() > 0) {
                return true;
            }
        }
        result = false;
        return result;
    }

    public void setMaxHeight(int maxHeight) {
        this._maxHeight = maxHeight;
    }

    /**
     * Sets the height from the first child's height times the row count. For example, 7 items in 3
     * columns gives 7/3 rounded up, so 3 rows. With at most `columns` items, the height is one
     * row. columns must be above 0 once there are more items than columns.
     */
    public void setGridViewHeightBasedOnChildren(AbsListView absLv, int columns) {
        ListAdapter listAdapter = absLv.getAdapter();
        if (listAdapter == null) return;

        int nChildren = listAdapter.getCount();
        if (nChildren == 0) return;
        View childView = listAdapter.getView(0, null, absLv);
        childView.measure(0, 0);
        int totalHeight = childView.getMeasuredHeight();

        if (nChildren > columns) {
            // Get number of parts of # orginal listAdapter.getCount() items per rows
            float nRows = ((float) nChildren / columns);
            // Now get the actual number of rows will be displayed:
            int totalRows = (int) Math.ceil(nRows);
            totalHeight = totalHeight * totalRows;
        }
        // Finally, set grid view height from the first child's height and the rows
        ViewGroup.LayoutParams params = absLv.getLayoutParams();
        params.height = totalHeight;
        absLv.setLayoutParams(params);
    }

}
