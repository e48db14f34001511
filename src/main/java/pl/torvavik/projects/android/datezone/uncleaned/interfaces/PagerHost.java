/*
 * Contract for an object that hosts PagerFragment pages in a ViewPager with a TabLayout. It adds
 * pages, optionally at a position and with a state flag, and it finds, switches to and removes
 * pages, sets tab titles and returns the pages as a Vector. The pager and the tab layout are
 * @Nullable, so callers must handle null. getCurrentPagerFragment is @NonNull and declares
 * NoSuchElementException for the case where it has no page to return.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;

public interface PagerHost<P extends PagerFragment> {

    boolean isPager();

    @Nullable ViewPager getPager();

    @Nullable TabLayout getTabLayout();

    Context getContext();

    boolean addFragment(P newInstance);

    boolean addFragment(P newInstance, boolean state);

    boolean addFragment(P newInstance, int position, boolean state);

    void updatePagerFragment(boolean inserted, int position);

    @NonNull P getCurrentPagerFragment() throws NoSuchElementException;

    void setFragmentTabTitle(P pagerFragment, String tabTitle);

    void setTabTitle(int position, String pagerTitleFallBack);

    void invalidate();

    boolean containsByTitle(P fragment);

    boolean gotoFragmentByTitle(P fragment, int pos);

    boolean gotoFirstFragmentByTitle(P fragment);

    void removeFragment(Class<?> fragmentClass);

    void removeFragment(P fragment);

    Vector<P> returnFragmentsVector();

}
