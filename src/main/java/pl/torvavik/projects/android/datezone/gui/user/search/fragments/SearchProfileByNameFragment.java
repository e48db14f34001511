/*
 * A search tab that looks up profiles by nickname, with an exact-match checkbox and a sort-order
 * spinner. The layout is inflated once and kept, and initializeView wires the checkbox so that it
 * toggles the sort-order row. collectData turns the form into search data (a trimmed nick, the
 * strict flag and the sort order), and setUserData does the reverse for stored data.
 * searchInternal then either starts the regular search thread for non-strict data or, for strict
 * data with a nick, posts a runnable that opens that profile directly.
 */
package pl.torvavik.projects.android.datezone.gui.user.search.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.gui.user.search.CommonSearchFragment;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

/**
 * Fragment - checking by name
 *
 */

public class SearchProfileByNameFragment extends CommonSearchFragment {

	private EditText profileNameEdit;
	private TextView introText;
	private Context appContext;
	private View layoutView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated only on the first call and the same instance is returned
		// afterwards, so the form keeps its content; container must be non-null on that first call
		// because its context is read here.
		if(this.layoutView == null) {
			this.appContext = container.getContext();
			layoutView = inflater.inflate(
					R.layout.search_profile_by_name_fragment_layout, container, false);
		}
		return layoutView;
	}

	@Override
	protected void initializeView(View layoutView) {
		//EditText
		introText = (TextView) layoutView.findViewById(R.id.tvProfileSearchIntro);
		introText.setText(R.string.search_by_name_intro);
		profileNameEdit = (EditText) layoutView.findViewById(R.id.etSBProfileName);
		profileNameEdit.setSingleLine(true);
		profileNameEdit.setMaxLines(1);
		profileNameEdit.setMinEms(3);
		profileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//CheckBox
		CheckBox cbSearchType = (CheckBox)layoutView.findViewById(R.id.cbExact);
		// Exact match hides the sort-order row with GONE so it takes no space; unchecking shows it
		// again. The row is looked up from the root view, not from this fragment's field.
		cbSearchType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TableRow trSortOrder = (TableRow)buttonView.getRootView().findViewById(R.id.trSortOrder);
				// if checked
				if (isChecked) {
					trSortOrder.setVisibility(View.GONE);
				} else {
					trSortOrder.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void initializeOnShow(View view) {
		// Text size is applied again on every show, so it follows any change in settings made
		// while the fragment was hidden.
		setTextSize(tryGetSettingsNotThrow());
	}

	@Override
	public void onUpdateFragment(final boolean forceUpdate, final int parameter) {
	}


	@Override
	public String getVirtualDirSearchType() {
		return VirtualSearchFile.SearchFileTypes.BY_NAME_SAVED_SEARCH_DIR_NAME;
	}

	/**
	 * on get title of this fragment
	 *
	 * @param context current context
	 * @return title of fragment
	 */
	@Override
	public String onGetTitle(Context context) {
		return context.getResources().getString(R.string.by_name_fragment_title);
	}

	/**
	 * internal search step
	 * @param searchData search data
	 */
	@Override
	public void searchInternal(SearchData searchData) {
		View layoutView = getView();
		final EditText etfByName = (EditText) layoutView.findViewById(R.id.etSBProfileName);
		// isSearchAllowed checks the edit field, not searchData, so an empty field blocks the
		// search even when searchData already carries a nick.
		if(searchData != null && isSearchAllowed()) {
			final String nickName;

			// The field is cleared before dispatch, so from here on the nick exists only in
			// searchData.
			etfByName.setText(null);
			// Non-strict data goes to the regular search thread; strict data with a non-empty nick
			// opens that profile on the field's UI queue; strict data with a null or empty nick
			// does nothing.
			if (!searchData.isStrict()) {
				fireSearchThread(getActivity(), searchData);
			} else if ((nickName = searchData.getNick()) != null && !nickName.isEmpty()) {
				etfByName.post(new ShowProfileByName(getActivity(), nickName));
			}
		}
	}

	/**
	 * is search allowed
	 *
	 * @return true if profile name is not empty
	 */
	@Override
	protected boolean isSearchAllowed() {
		View layoutView = getView();
		if(layoutView != null) {
			final EditText etfByName = (EditText) layoutView.findViewById(R.id.etSBProfileName);
			if(etfByName != null) {
				final String nickName = etfByName.getText().toString();
				// Length is checked after trimming, matching the trimmed nick that collectData
				// stores.
				if (nickName.trim().length() == 0) {
					// A whitespace-only entry such as three spaces trims to length 0, gets this
					// error and falls through to return false.
					etfByName.setError("Profile name can't be empty!");
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setUserData(SearchData userData) {
		View layoutView = getView();
		final EditText etfByName = (EditText) layoutView.findViewById(R.id.etSBProfileName);
		etfByName.setText(userData.getNick());
		boolean isSearchTypeSelected = userData.isStrict();
		CheckBox cbSearchType = (CheckBox)layoutView.findViewById(R.id.cbExact);
		cbSearchType.setChecked(isSearchTypeSelected);
		Spinner spinner = (Spinner)layoutView.findViewById(R.id.spSortOrder);
		// The spinner position is the enum ordinal, so spinner entries must list sort orders in
		// the same order as the enum; collectData maps the position back with getById.
		spinner.setSelection(userData.getSortOrder().ordinal());
	}

	/**
	 * collect search data
	 *
	 * @param argParams first param is the layout view
	 * @return collected search data
	 */
	@Override
	public <P> SearchData collectData(P... argParams) {
		// The first parameter must be the layout view; an empty argument list throws here.
		View view = (View)argParams[0];
		SearchData result = new DatezoneSearchData(1);
		final EditText etfByName = (EditText) view.findViewById(R.id.etSBProfileName);
		String nickName = etfByName.getText().toString();
		CheckBox cbSearchType = (CheckBox) view.findViewById(R.id.cbExact);
		// The nick is stored trimmed, so " abc " is saved and searched as "abc".
		result.settNick(nickName.trim());
		result.setStrict(cbSearchType.isChecked());
		// sort order
		Spinner spinner = (Spinner)view.findViewById(R.id.spSortOrder);
		result.setSortOrder(result.getSortOrder().getById(spinner.getSelectedItemPosition()));
		return result;
	}
}
