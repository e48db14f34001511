/*
 * Drives a detailed profile search screen made of number pickers, spinners and check boxes.
 * initializeView fills every control with its choices and resets it to a default, setUserData
 * loads a SearchData into the controls, and collectData reads them back into a new
 * DatezoneSearchData. Control fields are looked up again from a root view by bindControls, which
 * setControls and collectData both call, so they always point at the views of the view they were
 * given. Pickers and spinners must be populated before setUserData runs, because it casts the
 * spinner adapters and sets picker positions that only exist after initialization.
 */
package pl.torvavik.projects.android.datezone.gui.user.search.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.Address;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.dao.Preference;
import pl.torvavik.projects.android.datezone.dao.Race;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.Sylwetka;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.dao.Zodiac;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.dao.usr.Purposes;
import pl.torvavik.projects.android.datezone.gui.user.search.CommonSearchFragment;

public class SearchProfileDetailedFragment extends CommonSearchFragment
                                            implements
                                                NumberPicker.OnScrollListener,
                                                NumberPicker.OnValueChangeListener {

	private static final String DIALOG_TAG = "simple_search_fragment_fragment_dialog_tag";
	/**
	 * The screen title comes from a string resource, resolved with the caller's context rather
	 * than the fragment's.
	 */
	@Override
	public String onGetTitle(Context context) {
		return context.getResources().getString(R.string.advanced_search_fragment_title);
	}
	/**
	 * Every control field below stays null until bindControls runs with a non-null root view.
	 */
	private Spinner sortOrderSpinner;
	private pl.torvavik.base.android.widgets.NumberPicker racePicker;
	private pl.torvavik.base.android.widgets.NumberPicker heightFromPicker;
	private pl.torvavik.base.android.widgets.NumberPicker heightToPicker;
	private pl.torvavik.base.android.widgets.NumberPicker zodiacPicker;
	private Spinner relationshipSpinner;
	private Spinner childrenSpinner;
	private Spinner alcoholSpinner;
	private Spinner cigarettesSpinner;
	private Spinner hairsSpinner;
	private Spinner sylwetkaSpinner;
	private pl.torvavik.base.android.widgets.NumberPicker ageToPicker;
	private pl.torvavik.base.android.widgets.NumberPicker ageFromPicker;
	private pl.torvavik.base.android.widgets.NumberPicker searchingForGenderPicker;
	private pl.torvavik.base.android.widgets.NumberPicker whoSearchForGenderPicker;
	private CheckBox onlyOnlineCheckBox;
	private CheckBox onlyVerifiedCheckBox;
	private CheckBox onlyWithFilmsCheckBox;
	private CheckBox onlyWithPhotosCheckBox;
	private pl.torvavik.base.android.widgets.NumberPicker purposesPicker;
	private pl.torvavik.base.android.widgets.NumberPicker preferencesPicker;

	/**
	 * Place controls are bound first, and even for a null view. Each custom NumberPicker then gets
	 * the settings object, while check boxes and spinners get none. With a null view the fields
	 * keep whatever they held before.
	 */
	private void bindControls(View v,ISettings settings){
        bindPlaceControls(v,settings);
		if(v!=null){
			purposesPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npPurposes);
			purposesPicker.setSettings(settings);
			preferencesPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npPreferences);
			preferencesPicker.setSettings(settings);
			searchingForGenderPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npSearchingForGender);
			searchingForGenderPicker.setSettings(settings);
			whoSearchForGenderPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npWhoSearchForGender);
			whoSearchForGenderPicker.setSettings(settings);
			onlyWithPhotosCheckBox = (CheckBox) v.findViewById(R.id.cbOnlyWithPhotos);
			onlyWithFilmsCheckBox = (CheckBox) v.findViewById(R.id.cbOnlyWithFilms);
			onlyVerifiedCheckBox = (CheckBox) v.findViewById(R.id.cbOnlyVerified);
			onlyOnlineCheckBox = (CheckBox) v.findViewById(R.id.cbOnlyOnline);
			ageFromPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npAgeFrom);
			ageFromPicker.setSettings(settings);
			ageToPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npAgeTo);
			ageToPicker.setSettings(settings);
			sortOrderSpinner = (Spinner) v.findViewById(R.id.spSortOrder);
			racePicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npRace);
			racePicker.setSettings(settings);
			zodiacPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npZodiac);
			zodiacPicker.setSettings(settings);
			heightFromPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npHeightFrom);
			heightFromPicker.setSettings(settings);
			heightToPicker = (pl.torvavik.base.android.widgets.NumberPicker) v.findViewById(R.id.npHeightTo);
			heightToPicker.setSettings(settings);
			relationshipSpinner = (Spinner) v.findViewById(R.id.spRelationship);
			childrenSpinner = (Spinner) v.findViewById(R.id.spChildren);
			alcoholSpinner = (Spinner) v.findViewById(R.id.spAlcohol);
			cigarettesSpinner = (Spinner) v.findViewById(R.id.spCigarettes);
			hairsSpinner = (Spinner) v.findViewById(R.id.spHairs);
			sylwetkaSpinner = (Spinner) v.findViewById(R.id.spSylwetka);
		}
	}
	/**
	 * zablokowanie/odblokowanie guiPropertiesEditControls
	 * @param enabled
	 */
	private void setControls(View view,boolean enabled){
		// Controls are rebound before being toggled, so this needs a non-null view unless
		// bindControls already ran. Otherwise the setEnabled calls below reach null fields.
		Views.topLevelFocus(getActivity(),true);
		bindControls(view,getSettings());
        enablePlaceControls(enabled);
        purposesPicker.setEnabled(enabled);
        preferencesPicker.setEnabled(enabled);
        searchingForGenderPicker.setEnabled(enabled);
        whoSearchForGenderPicker.setEnabled(enabled);
        onlyWithPhotosCheckBox.setEnabled(enabled);
        onlyWithFilmsCheckBox.setEnabled(enabled);
        onlyVerifiedCheckBox.setEnabled(enabled);
        onlyOnlineCheckBox.setEnabled(enabled);
        ageFromPicker.setEnabled(enabled);
        ageToPicker.setEnabled(enabled);
        sortOrderSpinner.setEnabled(enabled);
        racePicker.setEnabled(enabled);
        zodiacPicker.setEnabled(enabled);
        heightFromPicker.setEnabled(enabled);
        heightToPicker.setEnabled(enabled);
        alcoholSpinner.setEnabled(enabled);
        cigarettesSpinner.setEnabled(enabled);
        hairsSpinner.setEnabled(enabled);
        childrenSpinner.setEnabled(enabled);
        relationshipSpinner.setEnabled(enabled);
        sylwetkaSpinner.setEnabled(enabled);
    }
	/**
	 * Needs bound controls. Each of the first five spinners gets an adapter built from a
	 * string-array resource and selects its last entry as the default; with 4 entries that is
	 * position 3.
	 */
	private void setSpinnersInitial(ISettings settings){
		alcoholSpinner.setAdapter(SpinnerItemAdapter.getAdapterForBaseItemArray(getActivity(), R.array.spAlcoholEntries).setSettings(settings));
		alcoholSpinner.setSelection(alcoholSpinner.getCount()-1);
		
		cigarettesSpinner.setAdapter(SpinnerItemAdapter.getAdapterForBaseItemArray(getActivity(), R.array.spCigarettesEntries).setSettings(settings));
		cigarettesSpinner.setSelection(cigarettesSpinner.getCount()-1);
		
		hairsSpinner.setAdapter(SpinnerItemAdapter.getAdapterForBaseItemArray(getActivity(), R.array.spHairsEntries).setSettings(settings));
		hairsSpinner.setSelection(hairsSpinner.getCount()-1);

		childrenSpinner.setAdapter(SpinnerItemAdapter.getAdapterForBaseItemArray(getActivity(), R.array.spChildrenEntries).setSettings(settings));
		childrenSpinner.setSelection(childrenSpinner.getCount()-1);

		relationshipSpinner.setAdapter(SpinnerItemAdapter.getAdapterForBaseItemArray(getActivity(),R.array.spRelationshipEntries).setSettings(settings));
		relationshipSpinner.setSelection(relationshipSpinner.getCount()-1);

		// The body-type spinner is built from Sylwetka names with an extra argument of 1. Its
		// default is found by looking up the display name of Sylwetka.NONE, not by taking the last
		// position.
		SpinnerItemAdapter<BaseSpinnerItem> sylwetkaAdapter =
				SpinnerItemAdapter.getAdapterForBaseItemArray(
						getActivity(),
						Sylwetka.getAllNames(
								getActivity()),
								1);
		sylwetkaAdapter.setSettings(settings);
		sylwetkaSpinner.setAdapter(sylwetkaAdapter);
		int itemPositionByValue = sylwetkaAdapter.getItemPositionByValue(Sylwetka.NONE.getName(getActivity()));
		sylwetkaSpinner.setSelection(itemPositionByValue);
	}

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false so the inflated layout is returned unattached, as a fragment view
		// must be.
		return inflater.inflate(
				R.layout.search_profile_detailed_fragment_layout, container, false);
	}

	/**
	 * Names the virtual directory where searches saved from this screen are grouped.
	 */
	@Override
	public String getVirtualDirSearchType() {
		return VirtualSearchFile.SearchFileTypes.DETAILED_SAVED_SEARCH_DIR_NAME;
	}

    /**
     * virtual implementation to do stuff
     *
     * @param view               root view @not null
     * @param savedInstanceState bundle @may be null
     */
    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        // Only delegates to the base class; no extra setup happens here.
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
	protected void initializeView(View v) {
        // A failure to load the default user address is logged and a warning shown, and
        // initialization then goes on. setControls binds the fields, so it must stay ahead of
        // setCb, setPickers and setSpinnersInitial, which all use them.
        restoreInitialValues(v);
        try {
            setDefaultUserAddress(getFragmentSessionManager());
        } catch (InstanceCreationException e) {
            getLogger().error(e.getMessage());
            showWarningUserAddressNotLoaded();
        }
        setControls(v,true);
		setCb(false);
		setPickers(v,getSettings());
		initializeCountries();
		setSpinnersInitial(getSettings());
	}

	@Override
	protected void initializeOnShow(View view) {
		// Runs the full initialization on every show, so any earlier selections are reset to
		// defaults before the text size is applied.
		initializeView(view);
		setTextSize(tryGetSettingsNotThrow());
	}

	/**
	 * Purpose, race and zodiac pickers default to their last entry. The two gender pickers default
	 * to the index of Gender.NONE, and preferences default to the index of Preference.none.
	 */
	private void setPickers(View v, ISettings settings) {
		String[] allPurposes = Purposes.getAllPurposes(getActivity());
		populatePickerWithNames(purposesPicker, allPurposes);
		int defIndex = Gender.getIndexByWebId(Gender.NONE.getId());
		String[] allGenders = Gender.getAllNames(getActivity());
		populatePickerWithNames(searchingForGenderPicker,allGenders,defIndex);
		populatePickerWithNames(whoSearchForGenderPicker, allGenders, defIndex);
		String[] allPreferences = Preference.getAllNames(getActivity());
		int nonePreferenceIdx = Preference.getIndexByWebId(Preference.none.getId());
		populatePreferencesPicker(allPreferences,nonePreferenceIdx);
        setInitialPlacesVisibility(v, settings);
		populateAgePickersAndSize();
		String[] allRaces = Race.getAllNames(getActivity());
		populatePickerWithNames(racePicker,allRaces);
		String[] allZodiacs = Zodiac.getAllNames(getActivity());
		populatePickerWithNames(zodiacPicker,allZodiacs);
	}
	/**
	 * Age ranges over 18 to 99 and height over 140 to 220. The from-picker starts at the minimum
	 * and the to-picker at the maximum, so the initial filter spans the whole range.
	 */
	private void populateAgePickersAndSize() {
		ageFromPicker.setMinValue(18);
		ageFromPicker.setMaxValue(99);
		ageFromPicker.setValue(18);
		ageToPicker.setMinValue(18);
		ageToPicker.setMaxValue(99);
		ageToPicker.setValue(99);
		heightFromPicker.setMinValue(140);
		heightFromPicker.setMaxValue(220);
		heightFromPicker.setValue(140);
		heightToPicker.setMinValue(140);
		heightToPicker.setMaxValue(220);
		heightToPicker.setValue(220);
	}
	private void populatePickerWithNames(pl.torvavik.base.android.widgets.NumberPicker picker,
                                         String[] raceNames,
                                         int defaultIndex) {
		// Displayed labels are cleared before the range changes, so a label array from an earlier
		// population never has to cover a new, different range.
		int maxVal = raceNames.length - 1;
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(maxVal);
		picker.setWrapSelectorWheel(true);
		picker.setDisplayedValues(raceNames);
		// The default is clamped down to the last index. With 5 names and a default of 7 the
		// picker shows index 4; a default within range is used as is.
		picker.setValue(defaultIndex <= maxVal ? defaultIndex : maxVal);
	}
	/**
	 * Defaults to the last index; 12 names give a starting value of 11.
	 */
	private void populatePickerWithNames(pl.torvavik.base.android.widgets.NumberPicker picker,
                                         String[] raceNames) {
		populatePickerWithNames(picker, raceNames,
                raceNames.length - 1);
	}
	/**
	 * Sets all four filter check boxes to the same state; initializeView passes false, so they
	 * start unchecked.
	 */
	public void setCb(boolean enable) {
		onlyOnlineCheckBox.setChecked(enable);
		onlyVerifiedCheckBox.setChecked(enable);
		onlyWithFilmsCheckBox.setChecked(enable);
		onlyWithPhotosCheckBox.setChecked(enable);
	}
	/**
	 * Unlike populatePickerWithNames, an out-of-range default here falls back to 0, not the last
	 * index. With 3 values and a default of 5 the picker shows index 0. Labels are not cleared
	 * before the range changes.
	 */
	private void populatePreferencesPicker(String[] p_values,int defaultPos) {
		int maxVal = p_values.length-1;
		preferencesPicker.setMinValue(0);
		preferencesPicker.setMaxValue(maxVal);
		preferencesPicker.setDisplayedValues(p_values);
		preferencesPicker.setValue(defaultPos > maxVal ? 0 : defaultPos );
	}

	/**
	 * Starts the preferences picker on its first entry.
	 */
	private void populatePreferencesPicker(String[] p_values) {
		populatePreferencesPicker(p_values,0);
	}

	@Override
	public void searchInternal(SearchData data) {
		// Controls are disabled around the call to fireSearchThread and re-enabled right after it.
		// Both toggles rebind from the fragment's current root view.
		View v = getView();
		setControls(v, false);
		fireSearchThread(getActivity(),data);
		setControls(v,true);
	}



	@Override
	protected boolean isSearchAllowed() {
		// A new search is refused while a data fetch is still in progress.
		return !isFetchingData();
	}

	/**
	 * dane z profilu
	 */
	@Override
	public void setUserData(SearchData data) {

        // The address call tolerates null data, but every later line reads from data, so callers
        // must pass a non-null object.
        populateStoredAddress(data != null ? data.getAddress():null);
		String purpose = data.getPurpose();
		// -1 marks an unknown purpose; the picker then keeps its current value. The Integer is
		// unboxed for the comparison.
		Integer id = Purposes.getPurposeByWebName(purpose);
		if(id != -1){
			purposesPicker.setValue(id);
		}
		String preferenceId = data.getPreferenceWebIdString();
		int webId = Preference.getWebIdAsInt(preferenceId);
		// A negative preference index falls back to the first entry.
		int idx = Preference.getIndexByWebId(webId);
		preferencesPicker.setValue(idx < 0 ? 0 : idx);
		String searchedGender = data.getSearchedGender();
		// Gender indexes are applied to the pickers without a range check.
		int idxOfGenderToSearch = Gender.getIndexByWebIdString(searchedGender);
		searchingForGenderPicker.setValue(idxOfGenderToSearch);

		String searchedGenderWho = data.getWhoSearchGender();
		int idxOfGenderWhoSearchForWho = Gender.getIndexByWebIdString(searchedGenderWho);
		whoSearchForGenderPicker.setValue(idxOfGenderWhoSearchForWho);
		
		onlyWithPhotosCheckBox.setChecked(data.getOnlyWithPhotos());
		onlyWithFilmsCheckBox.setChecked(data.getOnlyWithFilms());
		onlyVerifiedCheckBox.setChecked(data.getOnlyVerified());
		onlyOnlineCheckBox.setChecked(data.getOnlyOnline());
		
		// Age and height come straight from data. The pickers were given the ranges 18 to 99 and
		// 140 to 220 in populateAgePickersAndSize.
		ageFromPicker.setValue(data.getAgeFrom());
		ageToPicker.setValue(data.getAgeTo());
		
		heightFromPicker.setValue(data.getHeightFrom());
		heightToPicker.setValue(data.getHeightTo());

		// The casts assume the adapters set in setSpinnersInitial. An id that is not found selects
		// the last entry, which is the same default position chosen at initialization.
		SpinnerItemAdapter<BaseSpinnerItem> spHairsAdapter = (SpinnerItemAdapter<BaseSpinnerItem>) hairsSpinner.getAdapter();
		int itemHairPositionByValue = spHairsAdapter.getItemPositionByValueOrLastAsDefault(data.getHairIdAsString());
		hairsSpinner.setSelection(itemHairPositionByValue);

		SpinnerItemAdapter<BaseSpinnerItem> spAlcohol = (SpinnerItemAdapter<BaseSpinnerItem>) alcoholSpinner.getAdapter();
		int itemAlcoholPositionByValue = spAlcohol.getItemPositionByValueOrLastAsDefault(data.getAlcoholIdAsString());
		alcoholSpinner.setSelection(itemAlcoholPositionByValue);

		SpinnerItemAdapter<BaseSpinnerItem> spCigarettesAdapter = (SpinnerItemAdapter<BaseSpinnerItem>)cigarettesSpinner.getAdapter();
		int itemCigarettesPositionByValue = spCigarettesAdapter.getItemPositionByValueOrLastAsDefault(data.getCigarettesIdAsString());
		cigarettesSpinner.setSelection(itemCigarettesPositionByValue);

		SpinnerItemAdapter<BaseSpinnerItem> spRelationshipAdapter = (SpinnerItemAdapter<BaseSpinnerItem>) relationshipSpinner.getAdapter();
		int itemRelationshipPositionByValue = spRelationshipAdapter.getItemPositionByValueOrLastAsDefault(data.getRelationshipIdAsString());
		relationshipSpinner.setSelection(itemRelationshipPositionByValue);

		SpinnerItemAdapter<BaseSpinnerItem> spChildrenAdapter = (SpinnerItemAdapter<BaseSpinnerItem>)childrenSpinner.getAdapter();
		int itemChildrenPositionByValue = spChildrenAdapter.getItemPositionByValueOrLastAsDefault(data.getChildrenIdAsString());
		childrenSpinner.setSelection(itemChildrenPositionByValue);

		// Body type is matched through the adapter's own-string index lookup on the weight id,
		// again falling back to the last entry.
		SpinnerItemAdapter<BaseSpinnerItem> spSylwetkaAdapter = (SpinnerItemAdapter<BaseSpinnerItem>) sylwetkaSpinner.getAdapter();
		int itemSylwetkaPositionByValue = spSylwetkaAdapter.getItemPositionByOwnString2IndexOrLastAsDefault(data.getWeightId());
		sylwetkaSpinner.setSelection(itemSylwetkaPositionByValue);

		// The sort order's enum ordinal is used as the spinner position, so spinner entries must
		// follow the enum's declaration order.
		sortOrderSpinner.setSelection(data.getSortOrder().ordinal());
	}

	@Override
	public void onUpdateFragment(boolean updateView, int rowOfUpdateByPriority) {

	}


    @Override
    public <P> SearchData collectData(P... params) {
		// params[0] must be the root View. Rebinding from it makes the reads below come from that
		// view's controls.
		View v = (View)params[0];
		bindControls(v,getSettings());
		SearchData spData = new DatezoneSearchData(3);
		// Picker positions are turned back into gender ids through the position in the full name
		// list, the reverse of the index lookup in setUserData.
		spData.setSearchedGender(Gender.getByPosFromAllNames(searchingForGenderPicker.getValue()).getIdAsString());
		spData.setWhoSearchGender(Gender.getByPosFromAllNames(whoSearchForGenderPicker.getValue()).getIdAsString());
		Purposes purpose = Purposes.getByIndex(purposesPicker.getValue());
		// When no purpose matches the picker position, the purpose field is left unset.
		if(purpose != null){
			String purposeWebIdAsString = purpose.getWebName();
			spData.setPurpose(purposeWebIdAsString);
		}
        Address address = collectAddress(v);
        spData.setAddress(address);
        String stringOfId = Preference.getByPosFromAllNames(preferencesPicker.getValue()).getIdAsString();
		spData.setPreferenceId(stringOfId);
		
		int zodiacPosition = zodiacPicker.getValue();
		// The picker position itself is stored as the zodiac id, so picker order has to match the
		// ids. A position equal to the id of Zodiac.NONE is stored as an empty string; any other
		// position, say 3, becomes "3".
		String zodiacIdAsString= zodiacPosition == Zodiac.NONE.getId() ? MessageManager.EMPTY_STRING : String.valueOf(zodiacPosition);;
		spData.setZodiacId(zodiacIdAsString);
		
		int racePosition = racePicker.getValue();
		// Race follows the same rule as zodiac: the position is stored as the id, and the NONE
		// position becomes an empty string.
		spData.setRaceId(racePosition == Race.NONE.getId() ? MessageManager.EMPTY_STRING : String.valueOf(racePosition));
		spData.setAgeFrom(ageFromPicker.getValue());
		spData.setAgeTo(ageToPicker.getValue());
		spData.setHeightFrom(heightFromPicker.getValue());
		spData.setHeightTo(heightToPicker.getValue());
		
		// Each selected spinner item is cast to BaseSpinnerItem, matching the adapters set in
		// setSpinnersInitial. It is converted through the same helper, with the activity passed
		// in, and stored in the matching search field.
		BaseSpinnerItem sylwetkaItem = (BaseSpinnerItem) sylwetkaSpinner.getSelectedItem();
		String itemOwnIndex = sylwetkaItem.getItemOwnIndexOrEmptyCompareToAnyValue(getActivity());
		spData.setWeightId(itemOwnIndex);
		
		BaseSpinnerItem hairSelectedItem = (BaseSpinnerItem)hairsSpinner.getSelectedItem();
		String hairValue = hairSelectedItem.getItemOwnIndexOrEmptyCompareToAnyValue(getActivity());
		spData.setHairId(hairValue);
		
		BaseSpinnerItem alcoholSelectedItem = (BaseSpinnerItem)alcoholSpinner.getSelectedItem();
		String alcoholValue = alcoholSelectedItem.getItemOwnIndexOrEmptyCompareToAnyValue(getActivity());
		spData.setAlcoholId(alcoholValue);
		
		BaseSpinnerItem cigarettesSelectedItem = (BaseSpinnerItem)cigarettesSpinner.getSelectedItem();
		String cigarettesValue = cigarettesSelectedItem.getItemOwnIndexOrEmptyCompareToAnyValue(getActivity());
		spData.setCigarettesId(cigarettesValue);
		
		BaseSpinnerItem relationshipSelectedItem =(BaseSpinnerItem)relationshipSpinner.getSelectedItem();
		String relationshipValue = relationshipSelectedItem.getItemOwnIndexOrEmptyCompareToAnyValue(getActivity());
		spData.setRelationshipId(relationshipValue);
		
		BaseSpinnerItem childrenSelectedItem = (BaseSpinnerItem)childrenSpinner.getSelectedItem();
		String childrenValue = childrenSelectedItem.getItemOwnIndexOrEmptyCompareToAnyValue(getActivity());
		spData.setChildrenId(childrenValue);
		
		spData.setOnlyWithPhotos(onlyWithPhotosCheckBox.isChecked());
		spData.setOnlyWithFilms(onlyWithFilmsCheckBox.isChecked());
		spData.setOnlyVerified(onlyVerifiedCheckBox.isChecked());
		spData.setOnlyOnline(onlyOnlineCheckBox.isChecked());
		
		// The spinner position is mapped to a sort order through getById on the object's current
		// sort order. This pairs with the ordinal-based selection in setUserData.
		spData.setSortOrder(spData.getSortOrder().getById(sortOrderSpinner.getSelectedItemPosition()));
		return spData;
	}
}
