/*
 * Provides a base for fragments shown as pages of a PagerHost: the host injects itself through
 * setPagered, which also borrows the host's service inform handler, and the host sets the page
 * position. A subclass that calls enableSearch(true) before the options menu is built gets a
 * hidden search item whose SearchView filters the adapter of the list given to
 * setSearchableListVew. The item is hidden in onUpdateFragment and shown again in
 * onUpdateFragmentDone, so searching is offered only after an update finishes. Further helpers
 * rewrite the host's tab title with a count and add a button that asks the host to remove this
 * page.
 */
package pl.torvavik.base.android.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.SearchView;

import java.util.NoSuchElementException;

import pl.torvavik.base.android.listeners.menu.ActionExpandCollapseListener;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * P is the concrete subclass itself, which lets getThis() hand the host a correctly typed
 * reference, for example in removeFragment.
 */
public abstract class PagerFragment<P extends PagerFragment<P>>
		extends UpdatableFragment<P> implements PagerChildFragment<P> {

	/**
	 * Used both to add the search item and to find it later in setSearchVisible; the findItem
	 * check keeps a second onCreateOptionsMenu from adding a duplicate.
	 */
	private static final int SEARCH_MENU_ID = 765261;
	/**
	 * Combined with MenuItem.SHOW_AS_ACTION_IF_ROOM in the search item's show-as-action flags, so
	 * the SearchView can collapse back into its icon.
	 */
	public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = 8;

	/**
	 * interfejs właściciela
	 */
	protected PagerHost<P> _iPagered;
	/**
	 * Holds -2 until the host calls setPositionInPager; in this class only the getter reads it.
	 */
	private int _positionInPager = -2;


	/**
	 * False by default, so the search item exists only if enableSearch(true) runs before
	 * onCreateOptionsMenu; setSearchVisible also reads it.
	 */
	private boolean _isSearchEnabled;

	@Nullable

	private AbsListView _searchableListView;

	@Nullable
	@Override
	public final PagerHost<P> getIPagered() {
		return _iPagered;
	}

    @SuppressWarnings("unchecked")
    protected P getThis() {
        // The unchecked cast holds as long as every subclass names itself as P.
        return (P) this;
    }

	@Override
	public final int getPositionInPager() {
		return _positionInPager;
	}

	@Override
	public final void setPositionInPager(int positionInPager) {
		this._positionInPager = positionInPager;
	}

	protected void setSearchableListVew(@Nullable AbsListView searchableAbsListVew){
		this._searchableListView = searchableAbsListVew;
	}

	public AbsListView getSearchableListView(){
		return _searchableListView;
	}

	public boolean isSearchEnable() {
		return this._isSearchEnabled;
	}

	protected void enableSearch(boolean isEnabled){
		this._isSearchEnabled = isEnabled;
	}

	@Override
	public boolean showForceUpdateButton() {
		return false;
	}

	public void setPagered(PagerHost<P> iPagered) {
		this._iPagered = iPagered;
		// Changing the host also swaps the service inform handler, which becomes null when the
		// host is null or is not a BaseFragment.
		setServiceInformHandler(getPageredInformHandler());
	}

	@Nullable
	private ServiceInformHandler getPageredInformHandler(){
		if(this._iPagered!=null){
			// Only a BaseFragment host can supply a handler; an InstantiationException from it is
			// logged and null is returned instead.
			if(BaseFragment.class.isAssignableFrom(_iPagered.getClass())){
				try {
					return (ServiceInformHandler) ((BaseFragment)_iPagered).getServiceInformHandler();
				} catch (java.lang.InstantiationException e) {
					getLogger().error(e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Metoda pobierania Fragmentu Ojca w przypadku Pagered
	 * @return - Fragment lub null
	 */
	@Nullable
	public final Fragment getParentAsFragment() {
		Fragment parent;
		// ***** na starszych wersjach androida rzutujemy właściciela ****************************
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    parent = getParentFragment();
		} else {
		    try {
		        parent = (Fragment) _iPagered;
			}catch (ClassCastException e1){
				parent = null;
				getLogger().debug("Cast iPager to Fragment in Custom Fragment FAILED ... ");
			}
		}
		return parent;
	}


	@Override
	public void onFragmentShow(int reason) {
		super.onFragmentShow(reason);
		// Reasons 1 and 4 start a non-forced update; every other reason only reaches the
		// superclass.
		switch (reason) {
			case 1:
			case 4:
				onUpdateFragment(false, reason);
				break;
            default:
                break;
		}
	}

	@Override
	public void onFragmentHide(int reason) {
		super.onFragmentHide(reason);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if(isSearchEnable()){
			setSearchMenuItem(menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void setSearchMenuItem(Menu menu) {

		// A new SearchView is built on every call, but it is attached only when the item is
		// created below; an existing item keeps its earlier view and listener.
		SearchView searchView = new SearchView(getActivity());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView's default behaviour.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The list is looked up on every keystroke, so a list set after the menu was built
				// is still filtered.
				AbsListView listView = getSearchableListView();
				if(listView!=null) {
					try {
						/*
						 *    USTAWIAMY WYSZUKIWANIE
						 * ********************************************************
						 */
						Filter filter = getFilterForAbsListView(listView);
						// Returning true marks the text change as handled; an adapter without a
						// usable filter lands in the catch and the method returns false.
						filter.filter(newText);
						return true;
					} catch (NoSuchElementException nse) {
						BaseFragment.getLogger().debug(nse.getMessage());
					}
				}
				return false;
			}
		});
		MenuItem przeszukaj = menu.findItem(SEARCH_MENU_ID);
		if(przeszukaj == null){
			// DODAJEMY ITEM WYSZUKAJ
			// ******************************************************************************************************************************
			przeszukaj = menu.add(Menu.NONE, SEARCH_MENU_ID, Menu.NONE,R.string.itemSearch_title);
			// Added hidden; it appears only when setSearchVisible(true) runs after an update
			// completes.
			przeszukaj.setIcon(R.drawable.search_draw_32)
					// dodajemy action view
					.setActionView(searchView).setVisible(false)
					.setShowAsAction(SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItemCompat.setOnActionExpandListener(
					przeszukaj, new ActionExpandCollapseListener());
		}
	}

	@NonNull
	private Filter getFilterForAbsListView(@NonNull AbsListView absListView) throws NoSuchElementException {
		Filter filter;
		Class<FilterProvider> filterProviderClass = FilterProvider.class;
		ListAdapter adapter = absListView.getAdapter();
		// The adapter must implement FilterProvider and return a non-null filter; a null adapter,
		// another adapter type or a null filter all end in NoSuchElementException, which
		// onQueryTextChange catches.
		if (adapter != null && filterProviderClass.isAssignableFrom(adapter.getClass())){
			FilterProvider filtrable = (FilterProvider) adapter;
			filter = filtrable.getFilter();
			if(filter!=null) return filter;
		}
		throw new NoSuchElementException("No filter found");
	}


	@Override
	public void onUpdateFragment(boolean forceUpdate, int forceReason) {
		super.onUpdateFragment(forceUpdate,forceReason);
		// Paired with onUpdateFragmentDone: search stays hidden while the data is being refreshed.
		setSearchVisible(false);
	}

	protected void setSearchVisible(boolean visible) {
		try {
			if (isSearchEnable()) {
				// Any failure along this chain, such as no main view or toolbar yet, is caught
				// below and logged instead of propagating.
				Toolbar toolBar = getMainViewActivity().getMainView().getToolBar();
				MenuItem item = toolBar.getMenu().findItem(SEARCH_MENU_ID);
				if (item != null) {
					item.setVisible(visible);
				}
			}
		}catch (Exception npx){
			getLogger().error(npx.getMessage());
		}
	}

	@Override
	public void onUpdateFragmentDone(boolean forceUpdate, int forceReason) {
		// The item is shown before the session guard check, so it becomes visible even when the
		// guard fails and the superclass callback is skipped.
		setSearchVisible(true);
		if(SessionManager.guardExceptSession(this)){
			getLogger().error("Guard onUpdateFragment failed by {}, from  {}",
					StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
		}else {
			super.onUpdateFragmentDone(forceUpdate,forceReason);
		}
	}

    /**
     * Ustawia w zakładce(tab) dodatkową liczbę dla poszczególnych tab w viewPager
     * @param pagerFragment
     * @param countToTab
     */
    @SuppressWarnings({"unchecked", "unused"})
    public void setCountToTab(P pagerFragment, int countToTab) {
		try{
			// For a title "Inbox" and a count of 3, the tab reads "Inbox (3)"; with no host the
			// NullPointerException is only logged as a warning.
			getIPagered().setFragmentTabTitle(pagerFragment, this.getTitle(getActivity()) + " (" + countToTab + ")");
		}catch (NullPointerException npx){
			getLogger().warn(npx.getMessage());
		}
    }

    @SuppressWarnings("unchecked")
    public void clearTabCount(P pagerFragment) {
		try {
			// Restores the plain title without the count suffix.
			getIPagered().setFragmentTabTitle(pagerFragment, this.getTitle(getActivity()));
		}catch (NullPointerException npx){
			getLogger().warn(npx.getMessage());
		}
    }


	/**
	 * Dodaje przycisk remove do podanego widoku
	 * @param view - widok do którego ma być dodany przycisk
	 */

	protected void addRemoveFragment(final ViewGroup view, ISettings settings) {
		if(view!=null) {
			Context context = view.getContext();

			// A ScrollView can hold only one direct child, so no button is added to one.
			if(!ScrollView.class.isAssignableFrom(view.getClass())) {


				ThinButton remButton = new ThinButton(context);

				ViewGroup.LayoutParams lp;
				try {
					Generator gen = new Generator(view.getContext());
					// If the Generator throws, the button falls back to WRAP_CONTENT in both
					// directions.
					lp = gen.createLayoutParamsForViewOrThrowAddAsLast(view);
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				remButton.setLayoutParams(lp);

				remButton.setText(R.string.remove_view);


				// Uses the caution style from the given settings, or the default caution when
				// settings is null.
				remButton.applyNonNullThemeNoCopy(settings!=null?settings.getCaution().asCopy(context) :
					ExtDrawable.getDefaultCaution().asCopy(context));

				remButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// blokujemy przycisk przed ponownym kliknięciem
						v.setEnabled(false);
						// Removal is posted to the view's queue so it runs after the click has
						// been dispatched; the host is read again at that moment and nothing
						// happens if it is gone.
						view.post(new Runnable() {
							@Override
							public void run() {
								PagerHost<P> iPagered = getIPagered();
								if(iPagered!=null){
									iPagered.removeFragment(getThis());
								}
							}
						});
					}
				});
				view.addView(remButton);
			}else{
				getLogger().error("Cant add remove fragment button as parent ScrollView!!!!");
			}
		}else{
			getLogger().error("Cant add remove fragment button as parent null!!!!");
		}
	}



}
