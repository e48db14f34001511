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
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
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
