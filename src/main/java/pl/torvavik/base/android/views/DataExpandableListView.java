/*
 * Extends ExpandableListView with id lookup that is routed into the adapter, and with sizing
 * computed by building group and child views from the adapter and measuring them with wrap-content
 * rules. The sizing methods combine the available height (display height minus the parent's
 * height) with the measured rows and the caller's limits. They then write the result as the
 * minimum height and, in setDesiredHeight, also as the layout height. Static helpers walk a view's
 * ancestors to the nearest DataExpandableViewAdapter.ViewWrapper to expand, collapse or invalidate
 * a group.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.annotations.HiddenOverrideNonEmptySuper;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * Elasticna wysokosc z uwzglednieniem paddingu listy
 *
 */
@Keep
public class DataExpandableListView extends ExpandableListView {
    /**
     * Contrusztor obiektu klasy DataExpandableListView
     *
     * @param context contekst
     */

    public DataExpandableListView(final Context context) {
        // Both shorter constructors supply android.R.attr.expandableListViewStyle as the default
        // style attribute, so themed styling still applies when attrs is null.
        this(context, null, android.R.attr.expandableListViewStyle);
    }

    /**
     * Contrusztor obiektu klasy DataExpandableListView
     *
     * @param context  kontekst
     * @param attrs    atrybuty
     */
    public DataExpandableListView(final Context context,
                                  final AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    /**
     * Contrusztor obiektu klasy DataExpandableListView
     *
     * @param context  kontekst
     * @param attrs    atrybuty
     * @param defStyle domyslny zestaw atrybutow
     */
    public DataExpandableListView(final Context context,
                                  final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // FOCUS_AFTER_DESCENDANTS lets the list take focus itself only when none of its
        // descendants wants it, so focusable rows keep their focus.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }




    /**
     * This override and the ones down to removeCallbacks, like the invalidate overrides further
     * down, only call the superclass and change no behaviour.
     */
    @Override
    public View findFocus() {
        return super.findFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return super.onHoverEvent(event);
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        super.onHoverChanged(hovered);
    }

    @Override
    public void setTouchDelegate(TouchDelegate delegate) {
        super.setTouchDelegate(delegate);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void addTouchables(ArrayList<View> views) {
        super.addTouchables(views);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
    }

    @Override
    public void setFilterTouchesWhenObscured(boolean enabled) {
        super.setFilterTouchesWhenObscured(enabled);
    }

    @Override
    public ArrayList<View> getTouchables() {
        return super.getTouchables();
    }

    @Override
    public boolean isInTouchMode() {
        return super.isInTouchMode();
    }

    @Override
    public TouchDelegate getTouchDelegate() {
        return super.getTouchDelegate();
    }

    @Override
    public boolean performItemClick(View v, int position, long id) {
        return super.performItemClick(v, position, id);
    }


    @Override
    public boolean removeCallbacks(Runnable action) {
        return super.removeCallbacks(action);
    }

    /**
     * A matching own id returns this list, but NO_ID never matches. Otherwise the search goes only
     * into a non-empty adapter and never into the list's child views, so ids inside visible rows
     * are found only if the adapter finds them.
     */
    @Override
    protected
    @Keep
    @HiddenOverrideNonEmptySuper
    View findViewTraversal(final int id) {
        View foundView = null;
        final int internalId = getId();
        if (internalId == id) {
            if (id != View.NO_ID) {
                foundView = this;
            }
        } else {
            final ExpandableListAdapter expandableListAdapter
                    = getExpandableListAdapter();
            boolean hasAdapter = UtilsObjects.nonNull(expandableListAdapter) &&
                    !expandableListAdapter.isEmpty();
            foundView = hasAdapter ?
                    findExpandableAdapterView(expandableListAdapter, id) : null;
        }
        return foundView;
    }

    @Keep
    private View findExpandableAdapterView(
            final ExpandableListAdapter expandableListAdapter, final int id) {
        // Only an adapter for which UtilsObjects.aS yields a DataExpandableViewAdapter can answer;
        // any other adapter gives null.
        final DataExpandableViewAdapter dea =
                UtilsObjects.aS(expandableListAdapter, DataExpandableViewAdapter.class);
        return UtilsObjects.nonNull(dea) ? dea.findViewById(id) : null;
    }

    /**
     * Info about display metrics max height - occupied parent height
     *
     *
     * @return display height left after subtracting the parent height
     */
    private int getMaxAvailableHeight(ViewParent parent) {
        // Example: a display height of 1920 and a laid-out parent of 600 leave 1320; a parent
        // taller than the display makes the result negative.
        Point displayMetrics = UtilsGraphicBase.getDisplayMetricsAsPoint(getContext());
        int desiredMetricsHeight = displayMetrics.y;
        if (parent!=null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
            final int occupiedHeight = ((ViewGroup) parent).getHeight();
            // A height of 0 means the parent has not been laid out yet, so it is measured with
            // unspecified width and height to get its natural height instead; this call replaces
            // the parent's measured size.
            if (occupiedHeight == 0) {
                ((ViewGroup) parent).measure(0,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                final int measuredHeight = ((ViewGroup) parent).getMeasuredHeight();
                desiredMetricsHeight -= measuredHeight; //occupied by parent ViewGroup
            } else {
                desiredMetricsHeight -= occupiedHeight; //occupied by parent ViewGroup
            }
        }
        return desiredMetricsHeight;
    }

    /**
     * Rderuje element jako wysoki
     *
     * @param parent rodzic
     * @param minHeight min
     * @param maxHeight  max
     */
    public void setDesiredHeight(final ViewParent parent,final int minHeight, final int maxHeight) {
        final int displayHeight = getMaxAvailableHeight(parent);
        final int measuredGroupHeight = getGroupsHeight(false);
        // The collapsed header rows plus vertical padding are raised to minHeight, then capped by
        // the available height and by maxHeight. Example: rows 1500, min 400, available 1320, max
        // 1000 gives 1000; rows 300 with the same limits gives 400.
        final int displayAndMinHeight = (measuredGroupHeight>minHeight)?measuredGroupHeight:minHeight;
        final int displayOrDesiredSetHeight = displayAndMinHeight <  displayHeight ? displayAndMinHeight : displayHeight;

        final int minDividenHeight =  maxHeight > displayOrDesiredSetHeight ?
                displayOrDesiredSetHeight : maxHeight;

        android.view.ViewGroup.LayoutParams lp = this.getLayoutParams();

        // Layout params are written only when present, while the minimum height below is set in
        // both cases.
        if (lp != null) {
            lp.height = minDividenHeight;
        }

        this.setMinimumHeight(minDividenHeight);
    }

    /**
     * Okresla rozmiar elmentu w danej grupie podrzednej
     *
     * @param adapter adapter
     * @param groupPos pozycja grupy
     * @return rozmiar
     */
    protected int getGroupHeight(final ExpandableListAdapter adapter,
                                 final int groupPos, final boolean isExpanded) {
        final int groupCount = adapter.getGroupCount();
        int groupHeight = 0;
        // A position at or past the group count yields 0 without calling the adapter.
        if (groupPos < groupCount) {
            // A fresh group view is built with no convertView on every call, so each measurement
            // creates one view; default layout params are attached when missing so the measurement
            // has params to read.
            final View child = adapter
                    .getGroupView(groupPos, isExpanded, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
                child.setLayoutParams(lp);
            }
            groupHeight = UtilsViewsBase.measureViewAsWrap(child).y;
        }
        return groupHeight;
    }

    /**
     * Okresla rozmiar dzieci w danej grupie podrzednej
     *
     * @param groupPos pozycja grupy
     * @return rozmiar
     */
    protected int getGroupChildHeight(final int groupPos) {
        int totalHeight = 0;
        final ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter != null) {
            // Children are measured one by one and summed, with isLastChild true only for the
            // final index; no adapter or no children gives 0.
            final int childCount = adapter.getChildrenCount(groupPos);
            for (int i = 0; i < childCount; i++) {
                totalHeight += getChildOfGroupHeight(adapter, groupPos, i,
                        (i == childCount - 1));
            }
        }
        return totalHeight;
    }

    /**
     * Okresla rozmiar elmentu w danej grupie podrzednej
     *
     * @param adapter     adapter
     * @param groupPos    pozycja grupy
     * @param childPos    pozycja dziecka
     * @param isLastChild czy ostatni
     * @return rozmiar
     */
    protected int getChildOfGroupHeight(final ExpandableListAdapter adapter,
                                        final int groupPos, final int childPos, final boolean isLastChild) {
        final int childCount = adapter.getChildrenCount(groupPos);
        int groupHeight = 0;
        if (childPos < childCount) {
            final View child = adapter.getChildView(groupPos, childPos,
                    isLastChild, null, this);
            // Unlike getGroupHeight, a null child view from the adapter is tolerated and counts as
            // 0.
            ViewGroup.LayoutParams lp = child != null ? child.getLayoutParams() : null;
            if (lp == null && child != null) {
                lp = generateDefaultLayoutParams();
                child.setLayoutParams(lp);
            }

            groupHeight = child != null ? UtilsViewsBase.measureViewAsWrap(child).y : 0;
        }
        return groupHeight;
    }

    /**
     * Zwraca wysokos grupy z uwzglednieniem rozwiniecia
     *
     * @param groupPos pozycja grupy
     * @param isExpanded czu jest rozeinieta
     * @return wysokosc grupy
     */
    private int getGroupWithChildrenHeight(final int groupPos,final boolean isExpanded) {
        return getGroupWithChildrenHeight(groupPos, isExpanded, null);
    }

    /**
     * Zwraca wysokos grupy z uwzglednieniem rozwiniecia
     *
     * @param groupPos pozycja grupy
     * @param isExpanded czu jest rozeinieta
     * @param mayBeCollapsed dodatkowe grupy, ktorych wysokosc jest doliczana
     * @return wysokosc grupy
     */
    private int getGroupWithChildrenHeight(final int groupPos, final boolean isExpanded, final int[] mayBeCollapsed) {
        final ExpandableListAdapter adapter = getExpandableListAdapter();
        int groupHeight = 0;
        if (adapter != null) {
            int childHeight = 0;
            // The header is always measured as collapsed and the children are always measured, but
            // the children's sum is added only when isExpanded is true.
            groupHeight = getGroupHeight(adapter, groupPos, false);
            childHeight = getGroupChildHeight(groupPos);
            groupHeight = isExpanded ? (groupHeight + childHeight) : groupHeight;
            // Each extra position adds its collapsed header height, so a duplicate counts twice.
            // Example: header 50, three children of 40, expanded, extras {1, 2} with headers of 50
            // gives 50 + 120 + 100 = 270.
            if(mayBeCollapsed!=null) {
                for(final int addgroup : mayBeCollapsed) {
                    groupHeight += getGroupHeight(adapter, addgroup, false);
                }
            }
        }
        return groupHeight;
    }

    /**
     * Zwraca wysokos grupy z uwzglednieniem paddingu listy
     *
     * @param groupPos pozycja grupy
     * @param isExpanded czu jest rozeinieta
     * @return wysokosc grupy
     */
    private int getGroupHeightPostAdapterSet(final int groupPos,final boolean isExpanded) {
        // Returns the vertical list padding plus one group header measured with the given
        // expansion state; without an adapter only the padding is returned.
        int listPadding = 0;
        listPadding += getListPaddingTop() + getListPaddingBottom();
        getListPaddingLeft();
        getListPaddingRight();
        getDividerHeight();
        getDivider();

        final ExpandableListAdapter adapter = getExpandableListAdapter();


        if (adapter != null) {
            listPadding += getGroupHeight(adapter, groupPos, isExpanded);
        }
        return listPadding;
    }

    /**
     * Heights of grups
     *
     * @return vertical list padding plus the heights of all groups
     */
    private int getGroupsHeight(boolean isExpanded) {
        // Only vertical padding and one header row per group are summed, and child rows are never
        // measured here. Example: padding 8 and 8 with three headers of 50 gives 166.
        int listPadding = 0;
        listPadding += getListPaddingTop() + getListPaddingBottom();
        getListPaddingLeft();
        getListPaddingRight();
        getDividerHeight();
        getDivider();

        final ExpandableListAdapter adapter = getExpandableListAdapter();

        if (adapter != null) {
            int groupCount = adapter.getGroupCount();
            for(int i=0; i < groupCount; i++) {
                int groupHeight = getGroupHeight(adapter,i,isExpanded);
                listPadding+=groupHeight;
            }
        }
        return listPadding;
    }

    @Override
    public void invalidateViews() {
        super.invalidateViews();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void invalidateOutline() {
        super.invalidateOutline();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Climbs the ancestors recursively up to the first DataExpandableViewAdapter.ViewWrapper,
     * which expands or collapses the group. The climb ends without effect at a null view or at a
     * parent that is not a View.
     */
    public static void expandIfParent(View view,final boolean expand, final int group) {
        ViewParent parent = view!=null ? view.getParent() : null;
        if (parent!=null && View.class.isAssignableFrom(parent.getClass())) {
            if (DataExpandableViewAdapter.ViewWrapper.class.isAssignableFrom(parent.getClass())) {
                DataExpandableViewAdapter.ViewWrapper dew = (DataExpandableViewAdapter.ViewWrapper) parent;
                if(expand)
                    dew.expandGroup(group);
                else
                    dew.collapseGroup(group);
            }
            else { expandIfParent((View) parent,expand,group); }
        }
    }

    /**
     * Uses the same climb as expandIfParent and returns the wrapper's invalidateParent result, or
     * false when no wrapper is reached.
     */
    public static boolean invalidateParent(View view,final int group) {
        boolean invalidated = false;
        ViewParent parent = view!=null ? view.getParent() : null;
        if (parent!=null && View.class.isAssignableFrom(parent.getClass())) {
            if (DataExpandableViewAdapter.ViewWrapper.class.isAssignableFrom(parent.getClass())) {
                DataExpandableViewAdapter.ViewWrapper dew = (DataExpandableViewAdapter.ViewWrapper) parent;
                invalidated = dew.invalidateParent(group);
            }
            else { invalidated = invalidateParent((View) parent,group); }
        }
        return invalidated;
    }

    /**
     *
     * Ustawia
     * @param percentMore - percent more space or min
     * @param maxSize - max size in px to lay out
     * @param parent - its parent info
     * @param expandAlso - other groups whose heights are added
     */
    public void setMinGroupSizeOrMax(
            final ViewGroup parent, final int percentMore, final int maxSize, final int[] expandAlso) {
        // The cap is the smaller of maxSize and the available height under the parent.
        final int displayHeight = getMaxAvailableHeight(parent);
        final int computedMaxSize = displayHeight > maxSize ? maxSize : displayHeight;
        // Always measures group 0 as expanded, plus the collapsed headers of the groups listed in
        // expandAlso.
        final int
                measuredGroupHeight = getGroupWithChildrenHeight(0,true,expandAlso);
        final int groupMinMaxHeigh = measuredGroupHeight;

        // percentMore is applied with integer division. Example: 270 with 20 percent gives 270 +
        // 54 = 324; with maxSize 1000 and 1320 available, the minimum height becomes 324.
        final int computedMinMaxHeight =
                groupMinMaxHeigh + ((groupMinMaxHeigh * percentMore) / 100);

        // Only the minimum height is set here; layout params are left unchanged.
        this.setMinimumHeight(
                computedMinMaxHeight < computedMaxSize ? computedMinMaxHeight : computedMaxSize
        );
    }
}
