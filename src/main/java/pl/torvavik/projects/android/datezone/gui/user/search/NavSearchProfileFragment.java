package pl.torvavik.projects.android.datezone.gui.user.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Vector;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.projects.android.common.search.SavedSearchHandler;
import pl.torvavik.projects.android.datezone.adapters.SavedSearchAdapter;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileByNameFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileDetailedFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileSimpleFragment;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.DialogInputAdapter;

/**
 * Fragment for searching profiles
 *
 */

public class NavSearchProfileFragment extends
		NavigationFragment {

	private Context appContext;
	private View contentView;
	private TabLayout tabs;
	private ViewPager pager;

	private Vector<PagerFragment> fragments;

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		// Created only once per instance, so a repeated create keeps the same three pages in this
		// order: by name, simple, detailed.
		if(fragments == null) {
			fragments = new Vector<>();
			fragments.add(new SearchProfileByNameFragment());
			fragments.add(new SearchProfileSimpleFragment());
			fragments.add(new SearchProfileDetailedFragment());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item leaves id at 0, which matches neither menu id, so it falls through to super.
		int id = 0;
		if(item != null) {
			id = item.getItemId();
		}
		if(id == R.id.itemSearch){
			onSearch();
		} else if(id == R.id.itemSave ) {
			try {
				showSaveDialog(getActivity());
			} catch (InstantiationException e) {
				// A failure to build the dialog is only logged, and the item still counts as
				// handled.
				getLogger().error(e.getMessage());
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * runs search in current fragment if implements {@link SavedSearchHandler}
	 */
	private void onSearch() {
		// All saved-search actions work on the page shown now and do nothing when that page is not
		// a SavedSearchHandler.
		PagerFragment pf = getCurrentPagerFragment();
		if(pf instanceof SavedSearchHandler) {
			((SavedSearchHandler)pf).search();
		}
	}

	/**
	 * shows dialog for saving checking criteria
	 * @param ctx context
	 * @throws InstantiationException
	 */
	private void showSaveDialog(Context ctx) throws InstantiationException {
		final Resources res = ctx.getResources();
		final ExtendedDialog dlg = ExtendedDialog.createThemedDialog(ctx,res.getString(R.string.itemSave_criteria),null);
		dlg.setSize(0.75F, 0);
		dlg.setCancelableAll(true);

		IPacket ps = getFragmentSessionManager()
				.getCurrentUser()
				.getActivation()
				.getPacket(320);
		// without a valid extended search packet
		// dialog list is limited
		if(ps == null || !ps.isValid()) {
			// The Save button checks isReachedLimit against this cap before it saves.
			dlg.setListLimit(5);
		}
		final int helpSaveImageId = getHelpSaveImage();
		// A subclass that returns 0 from getHelpSaveImage gets no info icon at all.
		if(helpSaveImageId != 0) {
			dlg.setIcon(R.drawable.info_draw_32, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posted so the help activity starts after the click handling has returned.
					v.post(new Runnable() {
						@Override
						public void run() {
							Context ctx = v.getContext();
							Intent help = UtilsIntent.getFinishIntentWithAppCode(ctx,ShowImageDrawableActivity.class);
							help.putExtra(ShowImageDrawableActivity.RES_ID_KEY,helpSaveImageId);
							ctx.startActivity(help);
						}
					});
				}
			});
		}
		dlg.setButton(24, res.getString(R.string.itemSave_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg2, int which) {
				// if limit not reached
				if(!dlg.isReachedLimit()) {
					dlg.setMessage(null);
					dlg2.dismiss();
					// save search
					onSaveSearch();
				} else {
					// set message
					dlg.setMessage("Osiągnąłeś limit w ilości zapisanych kryteriów - usuń jakieś lub wykup pakiet wyszukiwanie.");
				}
			}
		});

		final ListView lw = new ListView(ctx);
		dlg.addAdapterView(lw);
		final SavedSearchAdapter sa = new SavedSearchAdapter(ctx,
				tryGetSettingsNotThrow(),getSavedSearchList());

		lw.setAdapter(sa);
		// Click and swipe actions are attached only when the current page reports saved search
		// data; otherwise the list has no touch actions.
		if(isSearchData()) {
			lw.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

				/* get fileName from view */
				private String getFileName(AbsListView listView, View view) {
					// Items are cast to String, so every adapter item must be a file name.
					int position = listView.getPositionForView(view);
					ListAdapter adapter = listView.getAdapter();
					return  (String) adapter.getItem(position);
				}

                /**
                 * @param view list view holding the child
                 * @param v    child view that was clicked
				 */
				@Override
				public void onChildViewClick(AbsListView view,View v) {
					super.onChildViewClick(view,v);
					String fileName = getFileName(view,v);

					onSetSearch(fileName);
					// Picking an entry fills the current form from the stored data and closes the
					// dialog.
					dlg.dismiss();
				}

				/**
				 * Child view has been dragged by {@link OnSwipeTouchListener}
				 * <p/>
				 * <p/>
				 * Adapter is used as a param for utils
				 *
				 * @param v     View that was dragged
				 * @param swipe type of swipe
                 */
				@Override
				public void onChildViewSwipe(AbsListView view,View v, int swipe) {
					super.onChildViewSwipe(view, v, swipe);
					// Unwrapped so that removal goes to the SavedSearchAdapter itself rather than
					// to a header wrapper.
					final SavedSearchAdapter adapter = getWrappedAdapter(view,SavedSearchAdapter.class);
					final String fileName = getFileName(view,v);
					switch (swipe) {
						case 4: {
							onDeleteSearch(fileName,new DialogInputAdapter(){
								@Override
								public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
									// The delete counts only when the gathered input equals
									// "true", ignoring case; only then are the adapter and the
									// dialog list refreshed.
									boolean result = input.toString().equalsIgnoreCase("true");
									if(result) {
										adapter.remove(fileName);
										adapter.notifyDataSetChanged();
										dlg.ensureAdapterView();
									}
									return result;
								}
							} );
							break;

						}
						// Loads and runs the search but leaves the dialog open.
						case 6:
							onLoadSearch(fileName);
						default:break;
					}
				}
			});
		}

		dlg.show();
	}

	/**
	 * override to change help image
	 * @return res image id
	 */
	protected int getHelpSaveImage() {
		return R.drawable.help_search_save;
	}

	/**
	 * gets adapter wrapped in {@link android.widget.HeaderViewListAdapter}
	 *
	 * @param argListView list view to check for
	 * @param argResult   class to return result
	 * @param <T>         type if result
	 * @return adapter of type T casted
	 */
	private <T extends Adapter>T
    getWrappedAdapter(AbsListView argListView, Class<T> argResult) {
		// Returns null for a null list or adapter. The cast to T is unchecked, so a wrong class
		// shows up as a ClassCastException where the result is used.
		return (
				(argListView != null && argListView.getAdapter() != null)?
				(
						(
								HeaderViewListAdapter.class.isAssignableFrom(
										argListView.getAdapter().getClass()
								)
						)?
						((T)((HeaderViewListAdapter)argListView.getAdapter()).getWrappedAdapter())
						:
						((T)argListView.getAdapter())
				)
				:
				null);
	}

	/**
	 * deletes search from current fragment if implements {@link SavedSearchHandler}
	 *
	 * @param file file to delete
	 */
	private void onDeleteSearch(String file,IOnInput<ExtendedDialog> onInput) {
		PagerFragment pf = getCurrentPagerFragment();
		if(pf instanceof SavedSearchHandler) {
			((SavedSearchHandler)pf).deleteSearch(file,onInput);
		}
	}

	/**
	 * sets saved file from current fragment if implements {@link SavedSearchHandler}
	 *
	 * @param file file to set
	 */
	private void onSetSearch(String file) {
		PagerFragment pf = getCurrentPagerFragment();
		if(pf instanceof SavedSearchHandler) {
			((SavedSearchHandler)pf).setSearchFormFromStoredData(file);
		}
	}

	/**
	 * Called when trying to save search
	 * from current frag
	 */
	private void onSaveSearch() {
		PagerFragment pf = getCurrentPagerFragment();
		if(pf instanceof SavedSearchHandler) {
			((SavedSearchHandler)pf).saveSearchData((pf != null?pf.getActivity():null));
		}
	}

	/**
	 * Called when trying to load search
	 * from current frag
	 */
	private void onLoadSearch(String file) {
		PagerFragment pf = getCurrentPagerFragment();
		if(pf instanceof SavedSearchHandler) {
			((SavedSearchHandler)pf).loadAndSearch(file);
		}
	}

	/**
	 * is search data set current fragment supports it
	 * @return true if has search
	 */
	private boolean isSearchData() {
		PagerFragment pf = getCurrentPagerFragment();
		// False whenever the current page is not a SavedSearchHandler.
		return(pf instanceof SavedSearchHandler)?((SavedSearchHandler)pf).isSearchSaved():false;
	}

	/**
	 * get saved search list from current frag
	 * @return list of saved searches or null
	 */
	@Nullable
	private String[] getSavedSearchList() {
		PagerFragment pf = getCurrentPagerFragment();
		// The adapter receives this null when the current page cannot list saved searches.
		return(
		(pf instanceof SavedSearchHandler)?((SavedSearchHandler)pf)
				.getSavedSearchList(getActivity())
		:null);
	}

	/**
	 * Called when activity menu is created
	 *
	 * @param argMenu         menu of this activity
	 * @param argMenuInflater activity menu inflater
	 */
	@Override
	public void onCreateOptionsMenu(Menu argMenu, MenuInflater argMenuInflater) {
		super.onCreateOptionsMenu(argMenu, argMenuInflater);
		// Search and Save are made visible every time this fragment builds the menu.
		setSearchMenuItems(argMenu, true);
	}

	private void setSearchMenuItems(Menu argMenu,boolean visible) {
		MenuItem itemSearch = (argMenu != null)?argMenu.findItem(R.id.itemSearch):null;
		if(itemSearch != null) {
			itemSearch.setVisible(visible);
		}
		MenuItem itemSave = (argMenu != null)?argMenu.findItem(R.id.itemSave):null;
		if(itemSave != null) {
			itemSave.setVisible(visible);
		}
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		// Inflated once and returned again on later calls, so the same view tree is reused.
		if(contentView == null) {
			contentView = inflater.inflate(R.layout.nav_search_profiles_fragment_layout,container,false);
		}
		return contentView;
	}

	@Override
	public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
		super.onGuardViewCreatedSuccess(view,savedInstanceState);
	}

	/**
	 * gets fragments as {@link java.util.Vector} to be used in {@link android.support.v4.view.ViewPager}
	 *
	 * @return null or fragments
	 */
	@Override
	public Vector returnFragmentsVector() {
		return fragments;
	}

	@Override
	public String onGetTitle(Context context) {
		return context.getResources().getString(R.string.navSearchFragment_title);
	}
}
