/*
 * Drives a simple profile search form: two age pickers, a searched-gender picker, four "only"
 * filter checkboxes, a sort-order spinner and the place controls handled by CommonSearchFragment.
 * initializeView resets the form to its defaults, loads the user's default address and fills the
 * pickers. setUserData copies a stored SearchData into the widgets, and collectData reads them
 * back into a new DatezoneSearchData. The widget fields are filled only by bindControls, so every
 * path that touches them rebinds first from the root view it is given. searchInternal disables the
 * controls, starts the search through fireSearchThread and enables them again.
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

import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.Address;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.gui.user.search.CommonSearchFragment;

public class SearchProfileSimpleFragment extends CommonSearchFragment
            implements NumberPicker.OnScrollListener,NumberPicker.OnValueChangeListener
{
    /**
     * tag do dialogu.
     */
    private static final String dialogTag = "simple_search_fragment_fragment_dialog_tag";
    /**
     * widget pickera wieku od.
     */
    private pl.torvavik.base.android.widgets.NumberPicker ageFromPicker;
    /**
     * widget pickera wieku do.
     */
    private pl.torvavik.base.android.widgets.NumberPicker ageToPicker;
    /**
     * widget pickera płci.
     */
    private pl.torvavik.base.android.widgets.NumberPicker genderPicker;
    /**
     * chechbox online.
     */
    private CheckBox onlineCheckBox;
    /**
     * checkbox zweryfikowany.
     */
    private CheckBox verifiedCheckBox;
    /**
     * checkbox filmy.
     */
    private CheckBox filmsCheckBox;
    /**
     * checkbox zdjęcia.
     */
    private CheckBox photosCheckBox;
    /**
     * spinner sorta.
     */
    private Spinner sortOrderSpinner;

    /**
     * wiąże widget do pickera i ustawień view.
     *
     * @param rootView widok
     * @param settings ustawienia
     */
    private void bindControls(View rootView, ISettings settings) {
        // połącz
        bindPlaceControls(rootView, settings);
        // With a null root view only the place controls are bound, and the widget fields keep
        // whatever they held before.
        if (rootView != null) {
            // Each custom picker gets the settings right after lookup, before any range or value
            // is set on it.
            genderPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npSearchingForGender);
            genderPicker.setSettings(settings);
            photosCheckBox = (CheckBox) rootView.findViewById(R.id.cbOnlyWithPhotos);
            filmsCheckBox = (CheckBox) rootView.findViewById(R.id.cbOnlyWithFilms);
            verifiedCheckBox =
                    (CheckBox) rootView.findViewById(R.id.cbOnlyVerified);
            onlineCheckBox =
                    (CheckBox) rootView.findViewById(R.id.cbOnlyOnline);
            ageFromPicker =
                    (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npAgeFrom);
            ageFromPicker.setSettings(settings);
            ageToPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npAgeTo);
            ageToPicker.setSettings(settings);
            sortOrderSpinner = (Spinner) rootView.findViewById(R.id.spSortOrder);
        }
    }

    /**
     * wiąże kontrolki i włącza lub wyłącza je.
     */
    private void setControls(View view, boolean isEnabled) {
        Views.topLevelFocus(getActivity(),true);
        // Rebinding on every call makes the enable state apply to the widgets of the view passed
        // in, even if a different view was bound last.
        bindControls(view, tryGetSettingsNotThrow());
        // The place controls belong to the base class and are toggled together with the widgets
        // below.
        enablePlaceControls(isEnabled);

        // włącz wyłącz kontrolki
        genderPicker.setEnabled(isEnabled);
        photosCheckBox.setEnabled(isEnabled);
        filmsCheckBox.setEnabled(isEnabled);
        verifiedCheckBox.setEnabled(isEnabled);
        onlineCheckBox.setEnabled(isEnabled);
        ageFromPicker.setEnabled(isEnabled);
        ageToPicker.setEnabled(isEnabled);
        sortOrderSpinner.setEnabled(isEnabled);
    }

    /**
     * widok.
     *
     * @param inflater           inflater to widoków
     * @param container          kontener widoków
     * @param savedInstanceState bundle
     * @return ustawiony widok
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // framework adds the returned view itself.
        return inflater.inflate(R.layout.search_profile_simple_fragment_layout,
                                container,
                                false);
    }

    @Override
    public String getVirtualDirSearchType() {
        // Names the saved-search directory type under which this fragment's searches are stored.
        return VirtualSearchFile.SearchFileTypes.SIMPLE_SAVED_SEARCH_DIR_NAME;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        // Only delegates to the base class; no extra setup happens here.
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    /**
     * inicjalizuje view.
     */
    @Override
    protected void initializeView(View view) {
        // przywróć wartości początkowe
        restoreInitialValues(view);
        //ustaw lokalizację
        try {
            // A failure to create the session objects is logged and reported to the user, and
            // initialization carries on without the default address.
            setDefaultUserAddress(getFragmentSessionManager());
        } catch (InstanceCreationException e) {
            getLogger().error(e.getMessage());
            showWarningUserAddressNotLoaded();
        }
        //Wlacz/wylacz hiddeny
        setControls(view, true);
        // ustawia checkboxy
        setCb(false);
        // ustawia valuepickery
        setPickers(view, getSettings());
        // spinnery
        initializeCountries();
    }

    @Override
    protected void initializeOnShow(View view) {
        // Every show runs the full initialization, so values entered earlier go back to their
        // defaults before the text size is applied.
        initializeView(view);
        setTextSize(tryGetSettingsNotThrow());
    }

    /**
     * ustawia wartości i inicjalizuje wartości pickera.
     *
     * @param rootView widok rodzica
     * @param settings ustawienia
     */
    private void setPickers(View rootView, ISettings settings) {
        // WIEK
        // Przeludnia pickery wiekiem  18+
        populateAgePickers();
        // PŁEĆ
        String[] genderNames = Gender.getAllNames(getActivity());
        // ustaw płeć NONE
        int defIndex = Gender.getIndexByWebId(Gender.NONE.getId());
        // przeludnia picker płci
        populatePickerWithNames(genderPicker, genderNames, defIndex);
        // ustaw wartości szukanych miejsc
        setInitialPlacesVisibility(rootView, settings);
    }

    /**
     * przeludnia pickery wieku.
     */
    private void populateAgePickers() {
        // Both pickers share the range 18 to 99. 'From' starts at the bottom and 'to' at the top,
        // so the initial range spans every allowed age. The two pickers are set independently of
        // each other.
        ageFromPicker.setMinValue(18);
        ageFromPicker.setMaxValue(99);
        ageFromPicker.setValue(18);

        ageToPicker.setMinValue(18);
        ageToPicker.setMaxValue(99);
        ageToPicker.setValue(99);
    }

    /**
     * przeludnia pickera pozycjami rodzajów.
     *
     * @param picker picker do zasilenia
     * @param names  rodzaju
     */
    private void populatePickerWithNames(pl.torvavik.base.android.widgets.NumberPicker picker, String[] names, int initialPos) {
        // The picker indexes names from 0, so three names give the range 0 to 2.
        int maxValue = names.length - 1;
        // The old names are cleared before the range changes, so the previous array is not paired
        // with the new bounds. The new names are set only after min and max.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setWrapSelectorWheel(true);
        picker.setDisplayedValues(names);
        // An index past the end is clamped to the last entry: with 3 names, initialPos 5 selects
        // index 2. A negative index is passed through unchanged.
        picker.setValue(initialPos <= maxValue ? initialPos : maxValue);
    }

    /**
     * przeludnia pickera pozycjami rodzajów.
     *
     * @param picker picker do zasilenia
     * @param names  rodzaju
     */
    private void populatePickerWithNames(pl.torvavik.base.android.widgets.NumberPicker picker, String[] names) {
        // Without an explicit position, the last name is preselected.
        populatePickerWithNames(picker, names, names.length - 1);
    }

    /**
     * ustawia checkboxy.
     *
     * @param selected status <code>true</code> zaznaczony
     */
    public void setCb(boolean selected) {
        // All four filters get the same state. initializeView passes false, so a fresh form
        // applies none of these filters.
        onlineCheckBox.setChecked(selected);
        verifiedCheckBox.setChecked(selected);
        filmsCheckBox.setChecked(selected);
        photosCheckBox.setChecked(selected);
    }

    /**
     * @param context kontekst
     * @return tytuł fragmentu
     */
    @Override
    public String onGetTitle(Context context) {
        // The title is read from resources on each call, so it follows the given context's
        // configuration.
        return context.getResources().getString(R.string.simple_search_fragment_title);
    }

    /**
     * Both setControls calls rebind to getView(). The controls are enabled again as soon as
     * fireSearchThread returns.
     */
    @Override
    public void searchInternal(SearchData searchData) {
        // ustawiamy główny layout
        View searchProfileSimpleView = getView();
        // blokuje kontrolki
        setControls(searchProfileSimpleView, false);
        // uruchom wyszukiwanie
        fireSearchThread(getActivity(), searchData);
        // odblokuj kontrolki
        setControls(searchProfileSimpleView, true);
    }

    @Override
    protected boolean isSearchAllowed() {
        // A new search is refused while data is still being fetched.
        return !isFetchingData();
    }

    @Override
    public void setUserData(SearchData searchData) {
        // This runs before the null check, so a null searchData still reaches
        // populateStoredAddress, as a null address.
        populateStoredAddress(searchData != null ? searchData.getAddress() : null);
        if (searchData == null) {
            return;
        }
        String searchedGender = searchData.getSearchedGender();
        // Picker positions follow the order of Gender.getAllNames used in setPickers, so the web
        // id string is mapped to that index. collectData maps it back with getByPosFromAllNames.
        int searchGenderIndexById = Gender.getIndexByWebIdString(searchedGender);
        genderPicker.setValue(searchGenderIndexById);
        photosCheckBox.setChecked(searchData.getOnlyWithPhotos());
        filmsCheckBox.setChecked(searchData.getOnlyWithFilms());
        verifiedCheckBox.setChecked(searchData.getOnlyVerified());
        onlineCheckBox.setChecked(searchData.getOnlyOnline());
        //wiek
        ageFromPicker.setValue(searchData.getAgeFrom());
        // Ages are written as stored. The pickers' range is the 18 to 99 set in
        // populateAgePickers.
        ageToPicker.setValue(searchData.getAgeTo());
        //Sortowanie.
        sortOrderSpinner.setSelection(searchData.getSortOrder().ordinal());
    }

    /**
     * Does nothing, whatever the reason or forceUpdate value.
     */
    @Override
    public void onUpdateFragment(boolean forceUpdate, int reason) {

    }

    /**
     * zbiera dane do szukania.
     *
     * @param vals tablica widoków
     * @return klase z danymi
     */
    @Override
    public <P> SearchData collectData(P... vals) {
        // ustawiamy główny layout
        View rootView = (View) vals[0];
        // pobiera widgety
        bindControls(rootView, tryGetSettingsNotThrow());
        // Widgets are rebound from vals[0], which must be the root View, before they are read.
        // Each call fills a new DatezoneSearchData.
        SearchData spData =
                new DatezoneSearchData();
        // płeć
        int lookingForGenderId = genderPicker.getValue();
        // The picker value is a position in the all-names list. It is turned back into a Gender
        // and stored as that gender's id string.
        Gender lookingGender = Gender.getByPosFromAllNames(lookingForGenderId);
        spData.setSearchedGender(lookingGender.getIdAsString());
        // adres użytkownika
        Address address = collectAddress(rootView);
        // The base class reads the address fields from the same root view.
        spData.setAddress(address);
        // wiek
        spData.setAgeFrom(ageFromPicker.getValue());
        spData.setAgeTo(ageToPicker.getValue());
        //Only
        spData.setOnlyWithPhotos(photosCheckBox.isChecked());
        spData.setOnlyWithFilms(filmsCheckBox.isChecked());
        spData.setOnlyVerified(verifiedCheckBox.isChecked());
        spData.setOnlyOnline(onlineCheckBox.isChecked());
        // dane sortowania
        spData.setSortOrder(spData.getSortOrder().getById(sortOrderSpinner.getSelectedItemPosition()));
        // The sort order set above comes from getById with the spinner position. setUserData goes
        // the other way and selects the entry at the order's ordinal.
        return spData;
    }


}
