/*
 * Keeps a view pager and a lazily made fragment vector, and reaches the pages through the pager's
 * PagerFragmentAdapter, which exists only while a pager is set. Adding, finding, moving to,
 * titling and removing pages all go through that adapter; without a pager or adapter they do
 * nothing or return false. The current page is looked up by the pager's current index, and a
 * missing one throws NoSuchElementException, which isPager and updatePagerFragment turn into false
 * or a log line. Title lookups match pages by equal titles, not by identity.
 */
package pl.torvavik.base.android.activities;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

/**
 * Main view activity (session guarded, tracking the user state) whose content is paged: it hosts
 * pager fragments in a view pager with tabs, and adds, finds, moves to and removes them.
 */
@Keep
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class PagedActivity extends MainViewActivity implements PagerHost {

    // Null until setViewPager; while null, getPagerAdapter gives null, so adding returns false and
    // the other operations do nothing.
    private ViewPager _pager;

    // Made on first use by returnFragmentsVector; setting null again makes the next call create a
    // new empty vector.
    private Vector<PagerFragment> _fragmentsVector;

    // region pager

    @Override
    public ViewPager getPager() {
        return _pager;
    }

    /**
     * Sets the pager of the activity's fragments.
     */
    public void setViewPager(ViewPager pager) {
        _pager = pager;
    }

    @Override
    public TabLayout getTabLayout() {
        ViewPager pager = getPager();
        return pager != null ? pager.getTabLayoutRef() : null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Sets the fragments the pager is built with.
     */
    public void setFragmentVector(Vector fragmentsVector) {
        _fragmentsVector = fragmentsVector;
    }

    /**
     * @return the fragments of the pager, never null
     */
    @Override
    public Vector returnFragmentsVector() {
        if (_fragmentsVector == null) {
            _fragmentsVector = new Vector<>();
        }
        return _fragmentsVector;
    }

    // Null when there is no pager, and every caller checks for that before using the adapter.
    private PagerFragmentAdapter getPagerAdapter() {
        ViewPager pager = getPager();
        return pager != null ? pager.getAsPagerFragmentAdapter() : null;
    }

    @Override
    public boolean isPager() {
        // True only when a current PagerFragment exists, not merely when a pager is set: an empty
        // pager also gives false.
        try {
            getCurrentPagerFragment();
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    /**
     * @throws NoSuchElementException when there is no pager, adapter or current fragment
     */
    @Override
    public PagerFragment getCurrentPagerFragment() throws NoSuchElementException {
        PagerFragmentAdapter adapter = getPagerAdapter();
        // The adapter is non-null only when the pager is, so getPager() is not null here; a null
        // item or one that is not a PagerFragment falls through to the throw.
        Object fragment = adapter != null ? adapter.getItem(getPager().getCurrentItem()) : null;
        if (fragment instanceof PagerFragment) {
            return (PagerFragment) fragment;
        }
        throw new NoSuchElementException("No pager fragment on " + getClass().getName());
    }

    @Override
    public void updatePagerFragment(boolean forceUpdate, int fromWhere) {
        try {
            // A missing current page is only logged, so callers never see the exception.
            getCurrentPagerFragment().onUpdateFragment(forceUpdate, fromWhere);
        } catch (NoSuchElementException e) {
            getLogger().warn("{}:updatePagerFragment() {}", "A.PAGED", e.getMessage());
        }
    }

    @Override
    public void invalidate() {
        PagerFragmentAdapter adapter = getPagerAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // endregion

    // region adding

    @Override
    public boolean addFragment(PagerFragment fragment) {
        return addFragment(fragment, false);
    }

    @Override
    public boolean addFragment(PagerFragment fragment, boolean goTo) {
        return addFragment(fragment, pl.torvavik.base.android.adapters.BasePagerFragment17Adapter.POSITION_LAST, goTo);
    }

    /**
     * Adds the page; with goTo the pager moves to it.
     *
     * @return false when there is no pager (or adapter)
     */
    @Override
    public boolean addFragment(PagerFragment fragment, int position, boolean goTo) {
        ViewPager pager = getPager();
        // A failed add returns false before any move, so goTo has no effect then.
        if (pager == null || !pager.addNewFragment(fragment, position)) {
            return false;
        }
        if (goTo) {
            // The position is looked up after adding because the given one may be POSITION_LAST
            // rather than an index; a negative result leaves the current page as it is.
            final int added = getPagerAdapter().getItemPosition(fragment);
            if (added >= 0) {
                pager.setCurrentItem(added);
            }
        }
        return true;
    }

    // endregion

    // region titles

    @Override
    public void setFragmentTabTitle(PagerFragment pagerFragment, String title) {
        PagerFragmentAdapter adapter = getPagerAdapter();
        // -2 stands in for no adapter, and any negative position skips the title.
        int position = adapter != null ? adapter.getItemPosition(pagerFragment) : -2;
        if (position >= 0) {
            setTabTitle(position, title);
        }
    }

    @Override
    public void setTabTitle(int position, String title) {
        TabLayout tabs = getTabLayout();
        TabLayout.Tab tab = tabs != null ? tabs.getTabAt(position) : null;
        if (tab != null) {
            tab.setText(title);
        }
    }

    private Integer[] getPositionsByTitle(PagerFragment pagerFragment) {
        List<Integer> positions = new ArrayList<>();
        PagerFragmentAdapter adapter = getPagerAdapter();
        // Titles are computed with this activity as context, so a fragment not yet added still
        // finds pages sharing its title; a null title matches nothing.
        String title = pagerFragment != null ? pagerFragment.getTitle(this) : null;
        if (adapter != null && title != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // Example: titles Chat, Profile, Chat and a fragment titled Chat give positions 0
                // and 2.
                if (item instanceof PagerFragment && title.equals(((PagerFragment) item).getTitle(this))) {
                    positions.add(i);
                }
            }
        }
        return positions.toArray(new Integer[0]);
    }

    @Override
    public boolean containsByTitle(PagerFragment fragment) {
        return getPositionsByTitle(fragment).length > 0;
    }

    @Override
    public boolean gotoFragmentByTitle(PagerFragment fragment, int which) {
        Integer[] positions = getPositionsByTitle(fragment);
        // which picks among the matches: with positions 0 and 2, which 1 moves to page 2, while
        // which 2 or -1 returns false without moving.
        if (which >= 0 && positions.length > which && getPager() != null) {
            getPager().setCurrentItem(positions[which]);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoFirstFragmentByTitle(PagerFragment fragment) {
        return gotoFragmentByTitle(fragment, 0);
    }

    // endregion

    // region removing

    @Override
    public void removeFragment(Class fragmentClass) {
        PagerFragmentAdapter adapter = getPagerAdapter();
        if (adapter == null || fragmentClass == null) {
            return;
        }
        // Matches are collected first and removed afterwards, so removing does not shift the
        // indices the loop is still reading; the adapter is notified once, and only when something
        // was removed.
        List<PagerFragment> toRemove = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // isInstance also matches subclasses of the given class.
            if (item instanceof PagerFragment && fragmentClass.isInstance(item)) {
                toRemove.add((PagerFragment) item);
            }
        }
        for (PagerFragment fragment : toRemove) {
            adapter.removeFragment(fragment, false);
        }
        if (!toRemove.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeFragment(PagerFragment fragment) {
        PagerFragmentAdapter adapter = getPagerAdapter();
        // The adapter is notified only when it reports that the fragment was removed.
        if (adapter != null && fragment != null && adapter.removeFragment(fragment, false)) {
            adapter.notifyDataSetChanged();
        }
    }

    // endregion
}
