/*
 * Hosts a ViewPager of pager fragments with a tab layout, and builds that pager only after the
 * guarded view has been created. onCreateView inflates a default layout once and then returns the
 * same view on every call. onGuardViewCreatedSuccess fills the fragment vector from
 * returnFragmentsVector, builds the pager through UtilsActivities, and registers this object for
 * page and layout changes, which keeps _currentPage up to date. Every other operation looks up the
 * pager and its PagerFragmentAdapter on each call. When either is missing, the operation does
 * nothing, returns false or -2, or throws NoSuchElementException. _pagerWasSet makes sure the
 * pager is set up only once.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

import pl.torvavik.base.android.activities.ServiceInformHandlerActivity;
import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

public abstract class NavigationFragment<P extends PagerFragment<P>> extends
                                        SessionActivityGuardedFragment<P>
                                        implements View.OnLayoutChangeListener,ViewPager.OnPageChangeListener,PagerHost<P> {

    /**
     * A new empty stack is made on each successful pager initialization.
     */
    private Stack<Integer> _pagerHistoryStack;
    private ViewPager _pager;
    /**
     * Set by onPageSelected, and once by updateView on the pager's first layout change.
     */
    private int _currentPage;
    /**
     * Filled once by setFragmentsVector and passed to the pager setup; the removeFragment methods
     * lock on it while they scan it.
     */
    private Vector<P> _fragmentsVector;
    /**
     * Cached so that onCreateView inflates the layout only the first time it runs.
     */
    private View _defaultNavPagerView;
    private boolean _savePagerHistory = true;
    /**
     * Set to true after the first initialization attempt, even when that attempt returned a null
     * pager, so the attempt is not repeated.
     */
    protected boolean _pagerWasSet;

    @Nullable
    public ViewPager getPager() {
        return _pager;
    }

    public View peekDefaultNavView() {
        return _defaultNavPagerView;
    }

    public PagerHost<P> getSelfAsIPagered() {
        return this;
    }
    @Override
    public void invalidate() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without being attached to container; the returned view is attached
        // by the fragment framework.
        if (peekDefaultNavView() == null) {
            _defaultNavPagerView = inflater.inflate(R.layout.nav_fragment_with_pager_default_layout, container, false);
        }
        return _defaultNavPagerView;
    }

    @Nullable
    public TabLayout getTabLayout() {
        ViewPager pager = getPager();
        // Null when there is no pager, so callers such as setTabTitle quietly skip their work.
        return pager != null ? pager.getTabLayoutRef() : null;
    }

    @NonNull
    @SuppressWarnings({ "unchecked" })
    public P getCurrentPagerFragment() throws NoSuchElementException {
        // Every failure in this chain is caught, logged and rethrown as a single
        // NoSuchElementException: a null pager or adapter, a bad index, or an item that is not a
        // PagerFragment. The inner "No Pager Fragment Found" message therefore reaches only the
        // log. The cast checks only for PagerFragment, not for P.
        try {
            ViewPager pager 					= getPager();
            int currentItem 					= pager.getCurrentItem();
            PagerFragmentAdapter pagerAdapter	= pager.getAsPagerFragmentAdapter();
            BaseFragment pagerFragment 			= pagerAdapter.getItem(currentItem);
            if (pagerFragment != null && (PagerFragment.class.isAssignableFrom(pagerFragment.getClass()))) {
                return (P)pagerFragment;
            } else {
                throw new NoSuchElementException("No Pager Fragment Found!");
            }
        } catch(Exception ex) {
            getLogger().warn(ex.getMessage());
            throw new NoSuchElementException("No pager Found on "+getClass().getName()+"  fragment");
        }
    }

    /**
     * Returns true only when getCurrentPagerFragment succeeds; the fragment it finds is thrown
     * away.
     */
    public boolean isPager() {
        boolean isPager = false;
        try {
            @SuppressWarnings("unused")
            P pagerFragment 	= getCurrentPagerFragment();
            isPager 			= true;
        } catch (NoSuchElementException nse) {

        }
        return isPager;
    }

    public void updatePagerFragment( boolean forceUpdate,int fromWhere) {
        // Any failure, including a missing current page, is printed and not passed to the caller.
        try {
            P pagerFragment = getCurrentPagerFragment();
            pagerFragment.onUpdateFragment(forceUpdate,fromWhere);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host handles the result first, and then the visible page gets the same result; a
        // missing page is logged only in strict debug.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            getCurrentPagerFragment().onActivityResult(requestCode, resultCode, data);
        } catch (NoSuchElementException nse) {
            if(isStrictDebugEnabled()) {
                getLogger().warn(nse.getMessage());
            }
        }
    }

    public void setFragmentTabTitle(PagerFragment pagerFragment, String title) {
        int reposition = getFragmentPosition(pagerFragment);
        // -2 comes from getFragmentPosition when there is no pager or adapter; both negative
        // values are treated as "no position", and the title is left unchanged.
        if (reposition != -2 && reposition != -1) {
            setTabTitle(reposition, title);
        }
    }

    /**
     * This method's own P shadows the class type parameter, so any PagerFragment is accepted here.
     */
    protected <P extends PagerFragment> int getFragmentPosition(P pagerFragment) {
        ViewPager pager 					= getPager();
        if(pager != null) {
            PagerFragmentAdapter pagerAdapter	= pager.getAsPagerFragmentAdapter();
            if(pagerAdapter != null) {
                return pagerAdapter.getItemPosition(pagerFragment);
            }
        }
        return -2;
    }

    public void setTabTitle(int position, String title) {
        TabLayout tabs = getTabLayout();
        if (tabs != null) {
            // Nothing happens when getTabAt gives null for this position.
            TabLayout.Tab tabById = tabs.getTabAt(position);
            if (tabById != null) {
                tabById.setText(title);
            }
        }
    }

    public boolean addFragment(P fragment) {
        return addFragment(fragment,false);
    }

    public boolean addFragment(P newFragment, boolean goToOnLaidOut) {
        return addFragment(newFragment,-3,goToOnLaidOut);
    }

    /**
     * With goToOnLaidOut, a tab-added listener is set on the tab layout before the fragment is
     * added. When a tab whose text equals the fragment's title is laid out, the pager switches to
     * that tab. The method returns true whenever a pager exists, whatever addNewFragment does.
     */
    public boolean addFragment(final P pagerFragment, int position, boolean goToOnLaidOut) {
        final ViewPager pager = getPager();
        boolean addSuccess = false;
        if(pager != null) {
            final TabLayout tabLayoutRef = goToOnLaidOut ? pager.getTabLayoutRef() : null;
            if (tabLayoutRef != null) {
                tabLayoutRef.setOnTabAddedListener(new TabLayout.IOnTabAddedListener() {
                    @Override
                    public void onAllTabsLaidOut(TabLayout forLayout) {

                    }
                    @Override
                    public void onSingleTabsLaidOut(final TabLayout forLayout,  final TabLayout.Tab myTab) {
                        String tabText = null;
                        if (myTab.getText() != null) {
                            tabText = myTab.getText().toString();
                        }
                        // The match uses title text, not identity. If two tabs titled the same are
                        // laid out, each one posts a switch, and the one posted last wins.
                        if(tabText != null && tabText.equals(pagerFragment.getTitle(forLayout.getContext()))) {
                            // Posting makes the page switch wait until after the current tab
                            // layout pass.
                            pager.post(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setCurrentItem(myTab.getPosition());
                                }
                            });
                        }
                    }
                });
            }
            pager.addNewFragment(pagerFragment,position);
            addSuccess = true;
        }
        return addSuccess;
    }

    /**
     * Matches by title, not by identity, so a different instance with the same title counts as
     * contained.
     */
    public boolean containsByTitle(P pagerFragment) {
        Integer[] positions = getFragmentsPositionInPagerByTitle(pagerFragment);
        return positions.length > 0;
    }

    /**
     * whichIfTouple picks one of the pages that share the title, in pager order. Example: with
     * matches at [1, 4], index 1 moves to page 4, and index 2 returns false without moving.
     */
    public boolean gotoFragmentByTitle(P pagerFragment,int whichIfTouple) {
        boolean success = false;
        Integer[] positions = getFragmentsPositionInPagerByTitle(pagerFragment);
        if( positions.length > whichIfTouple ) {
            success = moveToFragment(positions[whichIfTouple]);
        }
        return success;
    }

    private boolean moveToFragment(Integer pos) {
        ViewPager pager = getPager();
        if(pager != null) {
            pager.setCurrentItem(pos);
            return true;
        } else {
            return false;
        }
    }

    public boolean gotoFirstFragmentByTitle(P pagerFragment) {
        return gotoFragmentByTitle(pagerFragment, 0);
    }

    /**
     * Compares each adapter item's title with pagerFragment's title, both resolved with the
     * pager's context. An item with a null title never matches. The result is an empty array when
     * there is no pager or adapter.
     */
    protected Integer[] getFragmentsPositionInPagerByTitle(P pagerFragment) {
        List<Integer> positions = new ArrayList<Integer>();
        ViewPager pager 					= getPager();
        if(pager != null) {
            PagerFragmentAdapter pagerAdapter	= pager.getAsPagerFragmentAdapter();
            if(pagerAdapter != null) {
                int adapterCount = pagerAdapter.getCount();
                for(int i=0; i<adapterCount; i++) {
                    PagerFragment pagerFragmentInPager = pagerAdapter.getItem(i);
                    String myFragmentPagerTabTitle = pagerFragmentInPager.getTitle(pager.getContext());
                    if(myFragmentPagerTabTitle != null
                            && myFragmentPagerTabTitle.equals(pagerFragment.getTitle(pager.getContext()))) {
                        positions.add(i);
                    }
                }
            }
        }
        return positions.toArray(new Integer[positions.size()]);
    }

    /**
     * Same search, but over the tab texts rather than the adapter items, so the result can differ
     * from the pager search after setTabTitle has renamed a tab.
     */
    protected Integer[] getFragmentsPositionInTabLayoutByTitle(P pagerFragment) {
        List<Integer> positions = new ArrayList<Integer>();
        ViewPager pager 					= getPager();
        if(pager != null) {
            TabLayout pagerTabLayout    	= pager.getTabLayoutRef();
            if(pagerTabLayout != null) {
                int count = pagerTabLayout.getTabCount();
                for(int i=0; i<count; i++) {
                    TabLayout.Tab tabFromLayout = pagerTabLayout.getTabAt(i);
                    String myFragmentPagerTabTitle = null;
                    if(tabFromLayout.getText() != null) {
                        myFragmentPagerTabTitle = tabFromLayout.getText().toString();
                    }
                    if(myFragmentPagerTabTitle != null && myFragmentPagerTabTitle.equals(pagerFragment.getTitle(pagerTabLayout.getContext()))) {
                        positions.add(i);
                    }
                }
            }
        }
        return positions.toArray(new Integer[positions.size()]);
    }

    @SuppressWarnings("unchecked")
    public void removeFragment(Class<?> customFragmentClass) {
        PagerFragmentAdapter pagerAdapter = null;
        if(getPager() != null) {
            pagerAdapter = getPager().getAsPagerFragmentAdapter();
        }
        if(_fragmentsVector != null && pagerAdapter != null) {
            synchronized(_fragmentsVector) {
                // Matches are collected first and removed afterwards, so nothing is removed while
                // the vector is being looped over.
                List<PagerFragment> toRemove = new ArrayList<PagerFragment>();
                for( PagerFragment vectorF : _fragmentsVector) {
                    if(vectorF.getClass().isAssignableFrom(customFragmentClass)) {
                        toRemove.add(vectorF);
                    }
                }
                for(PagerFragment fragment : toRemove) {
                    pagerAdapter.removeFragment(fragment, false);
                }
                // All removals are made with false, and then a single notifyDataSetChanged
                // follows, only when something was removed.
                if(!toRemove.isEmpty()) {
                    //TODO zobaczyc czy nie jest problen z notifyDataSetChanged
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void removeFragment(P fragment) {
        PagerFragmentAdapter pagerAdapter = null;
        if(getPager() != null) {
            pagerAdapter = getPager().getAsPagerFragmentAdapter();
        }
        if(_fragmentsVector != null && pagerAdapter != null) {
            synchronized(_fragmentsVector) {
                List<PagerFragment> toRemove = new ArrayList<PagerFragment>();
                for( PagerFragment vectorF : _fragmentsVector) {
                    if(vectorF.equals(fragment)) {
                        toRemove.add(vectorF);
                    }
                }
                for(PagerFragment pf : toRemove) {
                    pagerAdapter.removeFragment(pf, false);
                }
                if(!toRemove.isEmpty()) {
                    //TODO zobaczyc czy nie jest problen z notifyDataSetChanged
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected boolean overrideSubtitle() {
        return true;
    }

    /**
     * Called by initializeViewPager only while the vector is still null.
     */
    protected void setFragmentsVector() {
        _fragmentsVector  = returnFragmentsVector();
    }

    @Override
    public void onGuardViewCreatedSuccess(View view,@Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view,savedInstanceState);
        onFragmentShow(0);
        if(!_pagerWasSet) {
            setNavigationInformHandler();
            _pager = initializeViewPager(view);
            _pagerWasSet = true;
        } else {
            if(isStrictDebugEnabled()) {
                getLogger().trace("PAGER on FRAGMENT: {} already INITIALIZED",
                        StackTraceInfo.getInvokingClassName());
            }
        }
    }

    private void setNavigationInformHandler() {
        Activity activity = getActivity();
                // The inform handler is taken from the activity only when it is a
                // ServiceInformHandlerActivity.
                if(activity != null && ServiceInformHandlerActivity.class.isAssignableFrom(activity.getClass())) {
                    setServiceInformHandler(((ServiceInformHandlerActivity)activity).getServiceInformHandler());
                }

    }

    @Nullable
    private ViewPager initializeViewPager(View fragment) {
        if(isStrictDebugEnabled()) {
            getLogger().trace("TRYING to INITIALIZE PAGER on FRAGMENT: {}",
                    StackTraceInfo.getInvokingClassName());
        }
        try{
            if(isStrictDebugEnabled()) {
                getLogger().trace("Starting initialization of PAGER...");
            }
            if(_fragmentsVector == null) {
                if(isStrictDebugEnabled()) {
                    getLogger().trace("Setting FRAGMENT {}  Vector...");
                }
                setFragmentsVector();
            }
            if(isStrictDebugEnabled()) {
                getLogger().trace("Going to setup P_DEFAULT_TOP_NAVIGATION PAGER...");
            }
            ViewPager pager = UtilsActivities.setupDefaultViewPagerAndTabLayout(this, _fragmentsVector);
            if(isStrictDebugEnabled()) {
                getLogger().trace("Going to set default TABLAYOUT on PAGER...");
            }
            UtilsActivities.setDefaultTaLayoutDesign(fragment,getSettings());
            _pagerHistoryStack = new Stack<Integer>();
            setRefreshLayoutColor(fragment);
            pager.addOnPageChangeListener(this);
            pager.addOnLayoutChangeListener(this);
            if(isStrictDebugEnabled()) {
                getLogger().trace("PAGER on FRAGMENT: {} SUCCESSFUL INITIALIZED :)",
                        StackTraceInfo.getInvokingClassName());
            }
            return pager;

        } catch(java.lang.InstantiationException ie) {
            if(isStrictDebugEnabled()) {
                getLogger().trace("PAGER NOT INITIALIZED on FRAGMENT: {} - no pager found!",
                        StackTraceInfo.getInvokingClassName());
            }
        }
        return null;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only to the layout changes of the pager, because this listener is registered on
        // the pager alone.
        updateView(v);
    }

    private void updateView(View v) {
        // Records the current item on the pager's first layout pass and then unregisters, so later
        // layout changes are ignored and onPageSelected keeps _currentPage up to date.
        if(ViewPager.class.isAssignableFrom(v.getClass())) {
            _currentPage = ((ViewPager)v).getCurrentItem();
            v.removeOnLayoutChangeListener(this);
        }
    }

    private boolean shouldPagerSaveHistory() {
        return _savePagerHistory;
    }

    @Override
    public void onPageSelected(int position) {
        if(isStrictDebugEnabled()) {
            getLogger().trace( "-->> PAGE SELECTED : {}",position);
        }
        _currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if(isStrictDebugEnabled()) {
            getLogger().trace( "-->> PAGE SCROLLED pos: {}", position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(isStrictDebugEnabled()) {
            getLogger().trace( "-->> PAGE SCROLL STATE CHANGED state: {}", state);
        }
    }

    protected void setRefreshLayoutColor(View view) {
        RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(view);
        // The four holo colors are applied only when a refresh layout is found and the API level
        // is Ice Cream Sandwich or higher.
        if (refreshLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            refreshLayout.setColorScheme(
                    view.getResources().getColor(android.R.color.holo_blue_bright),
                    view.getResources().getColor(android.R.color.holo_green_light),
                    view.getResources().getColor(android.R.color.holo_orange_light),
                    view.getResources().getColor(android.R.color.holo_red_light));
        }
    }

    @Override
    public void onFragmentShow(int fromWhere) {
        try {
            closeDrawerNavListView(getView(), MainView.DRAWER_LAYOUT_ID, MainView.NAV_LIST_ID);
        } catch (NullPointerException npe) {
            if(isStrictDebugEnabled()) {
                getLogger().warn(npe.getMessage());
            }
        }
        super.onFragmentShow(fromWhere);
    }

    @Override
    public void onFragmentHide(int fromWhere) {
        super.onFragmentHide(fromWhere);
        // Only a fromWhere of 1 is passed on to the current page fragment; for every value the
        // inform handler exit still runs.
        if(fromWhere == 1) {
            try {
                getCurrentPagerFragment().onFragmentHide(fromWhere);
            } catch (NoSuchElementException nse) {
                if(isStrictDebugEnabled()) {
                    getLogger().warn(nse.getMessage());
                }
            }
        }
        try {
            useInformHandlerExit();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the drawer by its id and then the nav list inside it, and closes the drawer that holds
     * that list; it does nothing if either one is missing.
     */
    private void closeDrawerNavListView(@NonNull View view, int drawer, int nav_list) {
        DrawerLayout myDrawerLayout = UtilsActivities.tryGetDrawerLayout(view, drawer);
        if(myDrawerLayout != null){
            View navDrawerView    = myDrawerLayout.findViewById(nav_list);
            if(navDrawerView != null) {
                myDrawerLayout.closeDrawer(navDrawerView);
            }
        }
    }
}
