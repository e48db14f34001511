package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.PagerFragment;

/**
 * The support library's view pager, which knows the tab layout bound to it and pages of pager
 * fragments.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private TabLayout _tabLayoutRef;

    public ViewPager(Context context) {
        super(context);
        addOnPageChangeListener(_updateFinishedListener);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(_updateFinishedListener);
    }

    /**
     * A selected page is the adapter's new primary item: the adapter finishes its update for it.
     */
    private final OnPageChangeListener _updateFinishedListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onUpdateFinished(position);
        }
    };

    /**
     * After a layout the primary item is set up (the first page, or a page added or removed): the
     * adapter finishes its update for it once this layout is done (posted, as the pager counts as
     * laid out only after onLayout).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        removeCallbacks(_afterLayout);
        post(_afterLayout);
    }

    private final Runnable _afterLayout = new Runnable() {
        @Override
        public void run() {
            onUpdateFinished(getCurrentItem());
        }
    };

    /**
     * Tells a pager fragment adapter its update for the page at the position is finished, so the
     * page hears it is shown (BasePagerFragment17Adapter.onUpdateFinished).
     */
    private void onUpdateFinished(int position) {
        PagerFragmentAdapter adapter = getAsPagerFragmentAdapter();
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            adapter.onUpdateFinished(this, position, adapter.getItem(position));
        }
    }

    /**
     * @return the tab layout bound to this pager, or null
     */
    public TabLayout getTabLayoutRef() {
        return _tabLayoutRef;
    }

    public void setTabLayoutRef(TabLayout tabLayout) {
        _tabLayoutRef = tabLayout;
    }

    /**
     * @return the adapter when it is a pager fragment adapter, otherwise null
     */
    public PagerFragmentAdapter getAsPagerFragmentAdapter() {
        android.support.v4.view.PagerAdapter adapter = getAdapter();
        return adapter instanceof PagerFragmentAdapter ? (PagerFragmentAdapter) adapter : null;
    }

    /**
     * Removes the pages from the position on.
     *
     * @param from   the first position removed
     * @param notify true to update the pager at once
     * @return true if there is a pager fragment adapter to remove from
     */
    public boolean clearFrom(int from, boolean notify) {
        PagerFragmentAdapter adapter = getAsPagerFragmentAdapter();
        return adapter != null && adapter.removeFragmentsFrom(from, notify);
    }

    /**
     * Adds the fragment as the last page.
     *
     * @return true if there is a pager fragment adapter to add to
     */
    public boolean addNewFragment(PagerFragment pagerFragment) {
        return addNewFragment(pagerFragment, pl.torvavik.base.android.adapters.BasePagerFragment17Adapter.POSITION_LAST);
    }

    /**
     * Adds the fragment as a page at the position of the pager fragment adapter.
     *
     * @return true if there is such an adapter to add to
     */
    @SuppressWarnings("unchecked")
    public boolean addNewFragment(PagerFragment pagerFragment, int position) {
        PagerFragmentAdapter adapter = getAsPagerFragmentAdapter();
        if (adapter == null) {
            return false;
        }
        adapter.addFragment(pagerFragment, position);
        return true;
    }
}
