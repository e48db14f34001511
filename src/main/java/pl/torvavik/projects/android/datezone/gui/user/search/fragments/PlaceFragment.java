/*
 * Drives a cascading location selector for a search form: a country picker, then a region picker,
 * then a place picker or a free-text place, and finally a distance spinner. Each level is loaded
 * on demand by an HTTP request whose request code comes back to onRawResponseSerializable. That
 * method parses the returned HTML option or label elements with jsoup and hands them to the
 * matching on...Fetched method. A settled picker change runs through onScrollStateChange,
 * onValueChange and populatePicker, which blocks the picker, shows or fetches the next level, and
 * later unblocks all pickers. A pending saved address is replayed by setting picker values with
 * changeValueInternal, so the same chain walks down level by level and clears the pending address
 * once the place or distance is applied.
 */
package pl.torvavik.projects.android.datezone.gui.user.search.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.parcelable.SerializedParcelable;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserAddressFields;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.users.profile.UserLocation;
import pl.torvavik.projects.android.datezone.dao.Address;
import pl.torvavik.projects.android.datezone.dao.Countries;
import pl.torvavik.projects.android.datezone.dao.Country;
import pl.torvavik.projects.android.datezone.dao.Distance;
import pl.torvavik.projects.android.datezone.dao.Region;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

/**
 * Subclasses call bindPlaceControls with their root view before initializeCountries or any picker
 * work, since every picker, row and loading layout is looked up there. Most methods skip a view
 * that was not found, so a layout without some of these ids still works for the parts it has.
 */
public abstract class PlaceFragment extends PagerFragment
        implements
        NumberPicker.OnScrollListener,
        NumberPicker.OnValueChangeListener,
        GetRawSerializableResponse.RawSerializableProcessor
{

    /**
     * The warning dialog is shown and dismissed under this same tag, so onGuardPauseSuccess
     * removes only that dialog.
     */
    private static final String dialogTag = "common_search_fragment_fragment_dialog_tag";

    /**
     * Request codes are sent with each fetch and handed back to onRawResponseSerializable, where
     * they choose which parser handles the HTML; a code outside these four is ignored there.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final int requestCountries = 1;
    @SuppressWarnings("WeakerAccess")
    protected static final int requestRegions = 2;
    @SuppressWarnings("WeakerAccess")
    protected static final int requestPlaces = 3;
    @SuppressWarnings("WeakerAccess")
    protected static final int requestDistance = 4;

    private static final String initializedKey = "initialized_key";
    /**
     * Set to true by every tryFetch method when a request is submitted, and back to false when any
     * response or error arrives.
     */
    private boolean fetching =false;
    /**
     * Last value handled for each picker. populatePicker ignores a settled value equal to it, and
     * onScrollStateChange reports it as the old value in place of the value before the scroll.
     */
    private int prevCountryValue =0;
    private int prevRegionValue =0;
    private int prevPlaceValue =0;
    @SuppressWarnings("WeakerAccess")
    protected int scrollState;
    private TableRow placeRow;
    /**
     * Set when the places picker is cleared, so a later clear is skipped; regionsEmpty does the
     * same for the region picker.
     */
    private boolean placesEmpty;
    private boolean regionsEmpty;
    private TableRow placeEditRow;
    /**
     * Address waiting to be replayed onto the pickers. It is cleared when the replay ends, either
     * in showPlaceForPosition for a free-text place or in populateDistance once a distance list
     * arrives.
     */
    private UserLocation savedAddress;
    private TableRow distanceRow;
    private Spinner distanceSpinner;
    private EditText placeEditText;
    private TextView fetchingCountriesText;
    private LinearLayout fetchingCountriesLayout;
    private TextView fetchingRegionsText;
    private LinearLayout fetchingRegionsLayout;
    /**
     * Country name to Country map shown by the country picker; picker positions index its keys,
     * and restoreInitialValues keeps it, so countries are not fetched again.
     */
    private Map<String, Country> sortedCountryMap;
    private TableRow regionRow;
    private pl.torvavik.base.android.widgets.NumberPicker regionPicker;
    private pl.torvavik.base.android.widgets.NumberPicker placesPicker;
    private pl.torvavik.base.android.widgets.NumberPicker countryPicker;

    /**
     * @return <code>true</code> if is fetching data
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isFetchingData() {
        // Reports only the flag: each tryFetch method sets it, and every response or error clears
        // it.
        return fetching;
    }

    /**
     * gets saved address
     *
     * @return address
     */
    @SuppressWarnings("WeakerAccess")
    public UserLocation getSavedAddress() {
        return savedAddress;
    }

    /**
     * checks if thera saved address
     *
     * @return <code>true</code> if has saved address already
     */
    protected boolean hasSavedAddress() {
        return getSavedAddress() != null;
    }

    /**
     * stores address
     *
     * @param address new address
     */
    protected final void storeAddressInternal(UserLocation address) {
        // Replaces the pending address without touching the pickers; the replay onto the pickers
        // starts later, from populatePlacePicker through populateStoredAddress.
        this.savedAddress = address;
    }

    /**
     * gets sorted country map
     *
     * @return map
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    protected Map<String, Country> getSortedCountryMap() {
        return sortedCountryMap;
    }

    /**
     * gets region picker
     *
     * @return region picker
     */
    @SuppressWarnings("WeakerAccess")
    public pl.torvavik.base.android.widgets.NumberPicker getRegionPicker() {
        return regionPicker;
    }

    /**
     * gets places picker
     *
     * @return places picker
     */
    @SuppressWarnings("WeakerAccess")
    public pl.torvavik.base.android.widgets.NumberPicker getPlacesPicker() {
        return placesPicker;
    }

    /**
     * gets country picker
     *
     * @return country picker
     */
    @SuppressWarnings("WeakerAccess")
    public pl.torvavik.base.android.widgets.NumberPicker getCountryPicker() {
        return countryPicker;
    }

    /**
     * gets distance spinner
     *
     * @return distance spinner
     */
    @SuppressWarnings("WeakerAccess")
    public Spinner getSpDistance() {
        return distanceSpinner;
    }

    /**
     * gets place edit text
     *
     * @return place edit text
     */
    @SuppressWarnings("WeakerAccess")
    public EditText getEtPlace() {
        return placeEditText;
    }

    /**
     * restores initial values
     *
     * @param v view to initialize
     */
    protected void restoreInitialValues(@SuppressWarnings("UnusedParameters") View v) {
        // Resets selection tracking, the pending address and the fetch flag, but leaves the
        // country map and the bound widgets as they are, so a following initializeCountries can
        // reuse cached countries.
        regionsEmpty = false;
        placesEmpty = false;
        prevCountryValue = 0;
        prevRegionValue = 0;
        prevPlaceValue = 0;
        scrollState = 0;
        savedAddress = null;
        fetching = false;
    }


    /**
     * process html response
     *
     * @param responseCode response code
     * @param resp         raw response
     * @param data         data
     */
    @Override
    public void onRawResponseSerializable(
            int responseCode, HttpRawResponse resp, Serializable data) {
        // Parsing happens only for a fragment that is still attached and an HTTP 200 response with
        // a body; any other response is dropped without touching the pickers.
        if (isAttached() && resp != null && resp.isStatus(200) && resp.hasBody()) {
            Document doc = resp.getAsDocumentForUTF8();
            switch (responseCode) {
                case requestCountries:
                    onCountriesFetched(doc);
                    break;
                case requestRegions:
                    onRegionFetched(doc);
                    break;
                case requestPlaces:
                    onPlacesFetched(doc);
                    break;
                case requestDistance:
                    onDistanceFetched(doc, getSettings());
                    break;
                default:
                    break;
            }
        }
        // Cleared after every response, whether it was parsed or not.
        fetching = false;
    }

    /**
     * countries html document has been fetched
     *
     * @param doc document response
     */
    @SuppressWarnings("WeakerAccess")
    protected void onCountriesFetched(Document doc) {
        fetching = false;
        IndexedLinkedHashMap<String, Country> countriesMap =
                new IndexedLinkedHashMap<>();
        String selector;
        // The select element holding the countries is named kraj when the content language is
        // "pl", and country for any other language.
        if (getSettings().getUserContentLangOrDefaultSupported().equals("pl")) {
            selector = "select[name=kraj]";
        } else {
            selector = "select[name=country]";
        }
        Elements options = null;
        if (doc != null) {
            // Only option elements inside the matching select are taken. Each option's value
            // becomes the country code and its text the map key, in document order.
            options = doc
                    .select(selector)
                    .select("option");
        }
        if (options != null && !options.isEmpty()) {
            for (Element option : options) {
                String cc = option.attr("value");
                if (cc != null) {
                    try {
                        String countryName = option.text();
                        countriesMap.put(
                                countryName, new Country(cc, countryName, null));
                    } catch (NumberFormatException nfx) {
                        getLogger().error(nfx.getMessage());
                    }
                }
            }

        }
        // Runs even when no options were found, so the loading layout is hidden and the picker
        // shows an empty range instead of waiting.
        populatePlacePicker(countriesMap);
        /* if is already saved address - set country value */
    }

    /**
     * fetching data error
     *
     * @param responseCode request code
     * @param data         submitted data
     * @param ex           exception
     */
    @Override
    public void onError(int responseCode, Serializable data, Exception ex) {
        // The picker that started the request was disabled in populatePicker. Unblocking here
        // after a failure lets the user choose again.
        getLogger().error(ex.getMessage());
        fetching = false;
        unblock();
    }

    /**
     * gets context to create rawResponse requests
     *
     * @return <L>this</L> activity
     */
    @SuppressWarnings("deprecation")
    @Override
    public Context getRRContext() {
        // Activity that request tasks use as their context; getActivity returns null while the
        // fragment is detached.
        return getActivity();
    }


    /**
     * gets cookies (search part)
     *
     * @return cookies for url
     */
    @Override
    public String getCookies() {
        // gets session manager
        ISessionManager sessionManager = getFragmentSessionManager();
        // Cookie string of the current user's web session for the content language, sent with each
        // fetch request.
        return sessionManager
                .getCurrentUser()
                .getUserWebPart().getCookieStringForLang(
                        sessionManager.getSettings().getUserContentLangOrDefaultSupported());
    }

    /**
     * gets visibility based on boolean flag
     *
     * @param visibility <code>true</code> is visible
     * @return {@link View#GONE} or {@link View#VISIBLE}
     */
    @SuppressWarnings("WeakerAccess")
    public int getVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so hidden rows take no space in the layout.
        return visibility ?
                View.VISIBLE :
                View.GONE;
    }

    /**
     * @param v        the view
     * @param fullName saved instance state
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onGuardViewCreatedSuccess(View v, Bundle fullName) {
        super.onGuardViewCreatedSuccess(v, fullName);
    }


    /**
     * {@inheritDoc}
     *
     * @see Fragment#onDestroyView()
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * sets default visibility on search fragments created
     *
     * @param rootView root view
     * @param settings settings
     */
    @SuppressWarnings("WeakerAccess")
    protected void setInitialPlacesVisibility(View rootView, ISettings settings) {
        // Hides the region, place and free-text rows and the distance row. populateDistance also
        // unblocks the pickers and paints the places picker text green.
        setRegionsAndPlacesRowsVisibility(rootView, false, false, false);
        populateDistance(null, false, settings);
    }

    /**
     * binds place related controls
     *
     * @param rootView view related
     * @param settings setting to setSettings
     */
    @SuppressWarnings("WeakerAccess")
    protected void bindPlaceControls(View rootView, ISettings settings) {
        /* get widgets */
        if (rootView != null) {
            // Any id missing from rootView leaves its field null. With a null rootView, no field
            // is assigned at all.
            countryPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npCountry);
            regionPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npRegion);
            regionRow = (TableRow) rootView.findViewById(R.id.trRegion);
            placesPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npPlace);
            placeRow = (TableRow) rootView.findViewById(R.id.trPlace);
            distanceRow = (TableRow) rootView.findViewById(R.id.trDistance);
            distanceSpinner = (Spinner) rootView.findViewById(R.id.spDistance);
            placeEditRow = (TableRow) rootView.findViewById(R.id.trEtPlace);
            placeEditText = (EditText) rootView.findViewById(R.id.etPlace);
            fetchingCountriesLayout =
                    (LinearLayout) rootView.findViewById(R.id.llFetchingCountries);
            fetchingCountriesText = (TextView) rootView.findViewById(R.id.tvFetchingCountries);
            if (fetchingCountriesText != null) {
                fetchingCountriesText.setTextColor(
                        getResources().getColor(R.color.red_negative));
            }
            fetchingRegionsLayout =
                    (LinearLayout) rootView.findViewById(R.id.llFetchingRegions);
            fetchingRegionsText = (TextView) rootView.findViewById(R.id.tvFetchingRegions);
            if (fetchingRegionsLayout != null) {
                fetchingRegionsText.setTextColor(
                        getResources().getColor(R.color.red_negative));
            }
            // Pickers receive the settings here, before populatePlacePicker or the region and
            // place methods fill them.
            if (countryPicker != null) {
                countryPicker.setSettings(settings);
            }
            if (regionPicker != null) {
                regionPicker.setSettings(settings);
            }
            if (placesPicker != null) {
                placesPicker.setSettings(settings);
            }
        }
    }

    /**
     * enables/disables controls
     */
    @SuppressWarnings("WeakerAccess")
    protected void enablePlaceControls(boolean enable) {
        // Unlike unblock, this also toggles the distance row, the spinner and the free-text
        // widgets, and it checks each view for null.
        if (countryPicker != null) {
            countryPicker.setEnabled(enable);
        }
        if (regionPicker != null) {
            regionPicker.setEnabled(enable);
        }
        if (placesPicker != null) {
            placesPicker.setEnabled(enable);
        }
        if (distanceRow != null) {
            distanceRow.setEnabled(enable);
        }
        if (placeEditText != null) {
            placeEditText.setEnabled(enable);
        }
        if (placeEditRow != null) {
            placeEditRow.setEnabled(enable);
        }

        if (distanceSpinner != null) {
            distanceSpinner.setEnabled(enable);
        }
    }

    /**
     * fetches countries if has none or gets from map of saved one
     */
    @SuppressWarnings("WeakerAccess")
    protected void initializeCountries() {
        // A cached non-empty country map is shown at once. Otherwise the picker is hidden behind
        // the loading layout until the countries response arrives.
        Map<String, Country> sortedCountryMap = getSortedCountryMap();
        if (sortedCountryMap == null || sortedCountryMap.isEmpty()) {
            /* block until get countries or error */
            if (countryPicker != null) {
                countryPicker.setVisibility(View.GONE);
            }
            if (fetchingCountriesLayout != null) {
                fetchingCountriesLayout.setVisibility(View.VISIBLE);
            }
            tryFetchCountries();
        } else {
            populatePlacePicker(sortedCountryMap);
        }
    }

    /**
     * populates country picker with country names
     *
     * @param countryNames collection
     */
    private void populateCountryPicker(String[] countryNames) {
        // populate picker
        int length = (countryNames != null && countryNames.length > 0) ?
                countryNames.length - 1 :
                0;
        // Maximum is the last index: four names give a range of 0 to 3, and a null or empty array
        // gives 0 to 0. The first entry is selected either way.
        if (countryPicker != null) {
            countryPicker.setMinValue(0);
            countryPicker.setMaxValue(length);
            countryPicker.setDisplayedValues(countryNames);
            countryPicker.setValue(0);
        }
    }

    /**
     * populates place picker with country map
     *
     * @param countryNamesMap countries
     */
    protected void populatePlacePicker(Map<String, Country> countryNamesMap) {
        /* make this available */
        sortedCountryMap = countryNamesMap;
        // The map is stored before the picker is filled, so getCountryForPosition resolves picker
        // positions against the same keys that are displayed.
        String[] countryNames = Countries.convertMapKeysToStringList(countryNamesMap);
        populateCountryPicker(countryNames);

        if (countryPicker != null) {
            countryPicker.setVisibility(View.VISIBLE);
            // The country picker gets both listeners here. The region and places pickers get only
            // the scroll listener; their value listeners are attached and removed along with their
            // rows' visibility.
            countryPicker.setOnValueChangedListener(this);
            countryPicker.setOnScrollListener(this);
        }
        // unblock fetching countries
        if (fetchingCountriesLayout != null) {
            fetchingCountriesLayout.setVisibility(View.GONE);
        }

        if (regionPicker != null) {
            regionPicker.setOnScrollListener(this);
        }
        if (placesPicker != null) {
            placesPicker.setOnScrollListener(this);
        }

        // A pending address is replayed only once the country list exists, because
        // populateStoredAddress needs the map to find the country position.
        if (savedAddress != null) {
            populateStoredAddress(savedAddress);
        }
    }

    /**
     * sets rows visibilty
     *
     * @param rootView         root view
     * @param showRegions      show rows about regions
     * @param showPlaces       show rows about places
     * @param isTlEtPlaceShown <code>true</code> if other place is shown
     *                         (including distance spinner)
     */
    private void setRegionsAndPlacesRowsVisibility(
            View rootView, boolean showRegions, boolean
                                                           showPlaces, boolean isTlEtPlaceShown) {

        // Hiding the regions clears the region picker unless it is already empty, and detaches its
        // value listener so the hidden picker cannot start the cascade. Showing the regions
        // reattaches the listener.
        if (regionRow != null) {
            regionRow.setVisibility(getVisibility(showRegions));
            if (!showRegions) {
                if (!regionsEmpty) {
                    populateRegionPicker(null);
                }
                if (regionPicker != null) {
                    regionPicker.setOnValueChangedListener(null);
                }
            } else {
                if (regionPicker != null) {
                    regionPicker.setOnValueChangedListener(this);
                }
            }
        }
        // Place rows are always updated as well, including the free-text row, which setTrEtPlace
        // empties.
        setPlacesVisibility(rootView, showPlaces, isTlEtPlaceShown);
    }

    /**
     * sets visibility of places widgets
     *
     * @param rootView           root view
     * @param showPlaces         show rows about places
     * @param isTlEtPlaceVisible <code>true</code> if other place visible
     *                           (including distance spinner)
     */
    private void setPlacesVisibility(View rootView, boolean showPlaces, boolean
            isTlEtPlaceVisible) {
        // The places picker's value listener follows its row's visibility, the same way as for the
        // region picker.
        if (placeRow != null) {
            placeRow.setVisibility(getVisibility(showPlaces));
            if (showPlaces) {
                if (placesPicker != null) {
                    placesPicker.setOnValueChangedListener(this);
                }
            } else {
                if (placesPicker != null) {
                    placesPicker.setOnValueChangedListener(null);
                }
            }
        }
        setTrEtPlace(isTlEtPlaceVisible);
    }

    /**
     * unblock pickers
     */
    protected void unblock() {
        // Re-enables the three pickers in this order. A picker that was never bound raises
        // NullPointerException, which is swallowed, and the pickers after it are left unchanged.
        try {
            countryPicker.setEnabled(true);
            regionPicker.setEnabled(true);
            placesPicker.setEnabled(true);
        } catch (NullPointerException ignored) {
        }
    }
    // on fetched places

    /**
     * on places html document has been fetched
     *
     * @param doc document response
     */
    private void onPlacesFetched(Document doc) {
        // Takes every option element in the document. Its value attribute, not its text, becomes
        // the place string stored on the region.
        List<String> parsedPlaces = new ArrayList<>();
        Elements options = null;
        if (doc != null) {
            options = doc.select("option");
        }
        // begin with place id and name
        if (options != null && !options.isEmpty()) {
            for (Element option : options) {
                String placeId = option.attr("value");
                option.text();
                parsedPlaces.add(placeId);
            }
        }
        // get country
        int getCountryValue;
        // Country position is read back from the picker, or -1 without one, so the places attach
        // to the region of the country selected now.
        if (countryPicker != null) {
            getCountryValue = countryPicker.getValue();
        } else {
            getCountryValue = -1;
        }
        Country selectedCountry = getCountryForPosition(getCountryValue, getSortedCountryMap());
        // add to region

        Region selectedRegion = getRegionFromPicker(regionPicker, selectedCountry);
        // The region picker is passed as the view to search. findViewById also matches the view
        // itself, so the picker is found when it carries the npRegion id. The parsed places are
        // stored on whichever region getRegionFromPicker returns.
        selectedRegion.setRegionPlaces(parsedPlaces.toArray(
                new String[parsedPlaces.size()]));

        // Passed as already downloaded, so an empty list does not start another fetch; -2 stands
        // in for the value when there is no region picker.
        showPlaceForPosition(
                getView(), regionPicker != null ?
                        regionPicker.getValue() :
                        -2, true);
    }

    /**
     * on region html document has been fetched
     *
     * @param doc document response
     */
    private void onRegionFetched(Document doc) {
        Elements options = null;
        IndexedLinkedHashMap<String, Region>
                regionMap = new IndexedLinkedHashMap<>();
        int getCountryValue;
        if (countryPicker != null) {
            getCountryValue = countryPicker.getValue();
        } else {
            getCountryValue = -1;
        }
        Country selectedCountry = getCountryForPosition(getCountryValue, getSortedCountryMap());
        if (doc != null) {
            options = doc.select("option");
        }
        if (options != null && !options.isEmpty()) {
            // When options exist, the default region for the device language is put first, so
            // index 0 of the region picker is that entry and real regions start at 1. Values that
            // do not parse as integers are logged and skipped.
            Region selectPlace = Region.getDefault(
                    getSettings().getDeviceSafe().getDeviceLang());
            regionMap.put(selectPlace.getRegionName(), selectPlace);
            for (Element option : options) {
                String regionId = option.attr("value");
                try {
                    int getInt = Integer.parseInt(regionId);
                    String regionName = option.text();
                    regionMap.put(regionName, new Region(getInt, regionName, null));
                } catch (NumberFormatException nfx) {
                    getLogger().error(nfx.getMessage());
                }
            }
        }

        // An empty result leaves the country's regions as they were. showRegionForPosition, called
        // as received, then falls back to the free-text place row.
        if (!regionMap.isEmpty()) {
            selectedCountry.setRegions(regionMap);
        }
        showRegionForPosition(getView(), getCountryValue, true);
    }


    /**
     * on distance html document has been fetched
     *
     * @param doc document response
     */
    private void onDistanceFetched(Document doc, ISettings settings) {
        List<Distance> distances = new ArrayList<>();
        // Each label element is one distance: the nested input's value and name give the value and
        // the form field name, and the label text is the display name.
        Elements options = doc.select("label");
        String distanceValue;
        String distanceName;
        String distanceFormName;
        for (Element option : options) {
            distanceValue = option.select("input").attr("value");
            distanceFormName = option.select("input").attr("name");
            distanceName = option.text();
            distances.add(new Distance(distanceName, distanceValue, distanceFormName));
        }
        // The distance row is shown only when at least one label was found.
        populateDistance(distances, !distances.isEmpty(), settings);
    }

    /**
     * Shows content of etPlace input element procedure
     *
     * @param show <code>true</code> if is shown
     */
    public void setTrEtPlace(boolean show) {
        // Text is cleared on every call, whether the row is shown or hidden, so callers that fill
        // the field must do so after this.
        if (placeEditText != null) {
            placeEditText.setText(null);
        }
        if (placeEditRow != null) {
            placeEditRow.setVisibility(getVisibility(show));
        }
    }

    /**
     * displays places for position procedure
     *
     * @param rootView     root view has been created
     * @param position     of region
     * @param isDownloaded is downloaded or fetched from cached
     */
    private void showPlaceForPosition(
            View rootView, int position, boolean isDownloaded) {

        // get countries
        if (rootView != null) {
            // get selected country index
            int countrySelected;
            // Country position comes from the picker rather than from a parameter, so regions and
            // places always refer to the country selected now.
            if (countryPicker != null) {
                countrySelected = countryPicker.getValue();
            } else {
                countrySelected = -1;
            }
            Country selectedCountry = getCountryForPosition(countrySelected, getSortedCountryMap());
            // regions for selected country
            Region selectedRegion = getRegionFromPicker(regionPicker, selectedCountry);
            String[] selectedPlaces = selectedRegion.getRegionPlaces();
            boolean isPSpinnerVisible = false;
            boolean isPlaceVisible = false;
            // show picker
            if (selectedPlaces.length != 0) {
                // Hint text is appended after the places; for example, places A and B become A, B,
                // hint, and populatePlacesPicker selects that last entry.
                String selectPlace = rootView.getResources().getString(
                        R.string.select_place_text);
                String[] withEmpty = ArraysManipulation.<String>concat(
                        selectedRegion.getRegionPlaces(), new String[]{selectPlace}
                );
                populatePlacesPicker(withEmpty);
                // still displays empty
                isPSpinnerVisible = true;
                // Cached places count as downloaded, so the pickers are unblocked below.
                isDownloaded = true;
            } else {
                // With no places yet, they are fetched only on the first pass. The call made after
                // the response arrives has isDownloaded true and skips this.
                if (!isDownloaded) {
                    // fetch it
                    tryFetchPlacesForRegion(selectedRegion);
                    // place visible only downloaded
                    isPSpinnerVisible = false;
                }
                isPlaceVisible = false;
            }
            // place edit if not loaded
            if (position == -1) {
                // Position -1 is passed when a saved address names the default region; the
                // free-text place row is shown instead of the picker.
                isPlaceVisible = true;
                isPSpinnerVisible = false;
            } else {
                // if country has been reverted back to none
                if (position == 0) {
                    // Position 0 is the first region entry, which onRegionFetched fills with the
                    // default region. Both place widgets are hidden and the places picker is
                    // cleared.
                    isPSpinnerVisible = false;
                    isPlaceVisible = false;
                    // if not empty
                    if (!placesEmpty) {
                        populatePlacesPicker(null);
                    }

                }
            }
            //------ PLACE VISIBILITY _______//
            setPlacesVisibility(rootView, isPSpinnerVisible, isPlaceVisible);

            //------ USER SELECTED AND DOWNLOAD CMPLETE ---------//
            if (isDownloaded) {
                // Download complete: the region picker text turns green, the pickers are unblocked
                // and the regions loading layout is hidden.
                if (regionPicker != null) {
                    regionPicker.setTextColor(Color.GREEN);
                }
                unblock();
                if (fetchingRegionsLayout != null) {
                    fetchingRegionsLayout.setVisibility(View.GONE);
                }
            }

            //------ SAVED ADDRESS ------------ //
            if (isDownloaded && savedAddress != null) { // already downloaded / populated
                // The saved place is applied only after places are available. When the picker is
                // not shown, the place goes into the free-text field, after setPlacesVisibility
                // has already cleared it, and the replay ends there.
                String placeToPlaceEdit = savedAddress.getPlace();
                if (isPSpinnerVisible) {
                    if (placeEditText != null) {
                        List<String> places = Arrays.asList(
                                selectedPlaces
                        );

                        // An index in the places list is also the picker index, because the hint
                        // is appended after them. Distances are then fetched for the saved place,
                        // and populateDistance continues the replay.
                        int posPlace = places.indexOf(
                                placeToPlaceEdit
                        );
                        placesPicker.setValue(posPlace);
                    }
                    // try fetch distances
                    tryFetchDistanceForPlace(placeToPlaceEdit);
                } else {
                    if (placeEditText != null) {
                        placeEditText.setText(savedAddress.getPlace());
                    }
                    storeAddressInternal(null);
                }
            }
        } else {
            // Without a root view nothing changes apart from this warning.
            getLogger().warn("null view in {}", StackTraceInfo.getCurrentMethodName());
        }
    }

    /**
     * displays regions for position procedure
     *
     * @param rootView   view created
     * @param position   position in country list
     * @param isReceived is received from hashMap
     * @return map of regions
     */
    @NonNull
    private Map<String, Region> showRegionForPosition(
            View rootView, int position, boolean isReceived) {
        // These three flags collect which rows to show, and setRegionsAndPlacesRowsVisibility
        // applies them together below.
        boolean isRegionsShown = false;
        boolean isPlacesShown = false;
        boolean isEtPlaceShown = false;
        Country selectedCountry = getCountryForPosition(position, getSortedCountryMap());
        // get region by selected country name
        Map<String, Region> regionsForCountry =
                selectedCountry.getRegions();
        // A selected country equal to the default country means no country was chosen. Regions are
        // neither shown nor fetched, and the pickers are unblocked.
        Country defaultCountry = Country.getDefault(
                getSettings().getUserContentLangOrDefaultSupported());

        if (!selectedCountry.equals(defaultCountry)) {
            // for given country
            if (regionsForCountry.isEmpty()) {
                // The first pass for a country without cached regions fetches them. The second
                // pass, from onRegionFetched, comes with isReceived true; if the regions are still
                // empty, the free-text place row is shown.
                if (!isReceived) {
                    // fetch regions for selected country
                    //----- BLOCK PICKERS ! -------//
                    // make region visible
                    if (regionRow != null) {
                        // The region row shows the loading layout in place of the picker while the
                        // request runs.
                        regionRow.setVisibility(View.VISIBLE);
                    }
                    if (fetchingRegionsLayout != null) {
                        fetchingRegionsLayout.setVisibility(View.VISIBLE);
                    }
                    if (regionPicker != null) {
                        regionPicker.setVisibility(View.GONE);
                    }

                    tryFetchRegionsForCountry(selectedCountry);
                } else {
                    isEtPlaceShown = true;
                }
            } else {
                // just show regions
                String[] regionNames = Countries.convertMapKeysToStringList(
                        regionsForCountry);
                // Cached regions are shown without a request and count as received.
                populateRegionPicker(regionNames);
                isRegionsShown = true;
                isReceived = true;
            }
        } else {
            // this is global country
            isReceived = true;
        }


        //------ PLACES visibility ___ //
        setRegionsAndPlacesRowsVisibility(rootView, isRegionsShown, isPlacesShown, isEtPlaceShown);

        //---- USER SELECTING and REGIONS RECEIVED --- //
        if (isReceived) {
            // Once regions are available, the loading layout is hidden, the region picker shown,
            // the country text turned green and the pickers unblocked, undoing the block set in
            // populatePicker.
            if (fetchingRegionsLayout != null) {
                fetchingRegionsLayout.setVisibility(View.GONE);
            }

            if (regionPicker != null) {
                regionPicker.setVisibility(View.VISIBLE);
            }
            if (countryPicker != null) {
                countryPicker.setTextColor(Color.GREEN);
            }
            //-------- UNBLOCK PICKERS ---//
            unblock();
        }
        //______________________________ SAVED ADDRESS//

        //----- positioning pickers by savedAddress  --//
        if (isReceived && savedAddress != null) {  // get selected country again
            // The saved region id is resolved within the country now in the picker. A result other
            // than the default region is selected with changeValueInternal, which runs the region
            // change and loads places. A default result goes on to the free-text place through
            // position -1.
            int getRegionId = savedAddress.getRegionId();
            Country selectedCountryCancel = getCountryForPosition(
                    countryPicker != null ?
                            countryPicker.getValue() : -1, getSortedCountryMap());
            Region foudRegion = Region.getRegionById(selectedCountryCancel, getRegionId);
            if (!foudRegion.equals(
                    Region.getDefault(getSettings().getDeviceSafe().getDeviceLang()))) {
                Integer indexOfKey = selectedCountryCancel.getRegions()
                        .getIndexOfKey(foudRegion.getRegionName());
                // A region name missing from the region map gives null, and the replay stops here.
                if (indexOfKey != null) {
                    changeValueInternal(regionPicker, indexOfKey);
                }

            } else {
                showPlaceForPosition(rootView, -1, true);
            }
        }
        // Returns the selected country's region map, which may be empty.
        return regionsForCountry;
    }

    /**
     * gets country for position
     *
     * @param position position in map
     * @return <code>non-null</code>country
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    protected Country getCountryForPosition(int position, Map<String, Country> sortedCountryMap) {
        // Position indexes the map's key list: with three names, 2 gives the third country.
        // Position 3 or -1 finds none, and the default country for the content language is
        // returned, so the result is never null.
        String getName = null;
        Country selCountry;
        String[] countyNames = Countries.convertMapKeysToStringList(sortedCountryMap);

        if (countyNames != null && countyNames.length > position && position != -1) {
            getName = countyNames[position];
        }
        if (getName != null) {
            selCountry = sortedCountryMap.get(getName);
        } else {
            selCountry = null;
        }
        if (selCountry == null) {
            // default
            selCountry = Country.getDefault(getSettings().getUserContentLangOrDefaultSupported());
        }
        return selCountry;
    }

    /**
     * @return true if should show forceUpdate
     */
    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    /**
     * called when liner is shown
     */
    @Override
    public String onLinerShow(Liner l) {
        return "OK";
    }
    // ___________ FETCH ___________//

    /**
     * tries fetch countries list
     */
    @SuppressWarnings("WeakerAccess")
    protected void tryFetchCountries() {
        // Marks a fetch in progress and submits a countries request without a query; its response
        // comes back with requestCountries.
        fetching = true;
        GetRawSerializableResponse getCountries = new GetRawSerializableResponse<String>(
                this,
                null, URLS.DatezoneUrls.SEARCH_FETCH_COUNTRIES_PAGE,
                null, requestCountries).setMethod(3);
        submitTaskOnBaseActivityExecutor(getCountries, 10);
    }

    /**
     * method to try fetch regions for given country code
     *
     * @param country country to fetch regions
     */
    @SuppressWarnings("WeakerAccess")
    protected void tryFetchRegionsForCountry(Country country) {
        fetching = true;
        // The query sends the country code under the kraj parameter, and the Country object is
        // attached as the request data.
        String query = String.format(
                "%s=%s", "kraj", country.getCountryCode());
        SerializedParcelable parcelable = new SerializedParcelable().setData(
                country, Country.class.getName());
        GetRawSerializableResponse getRegions = new GetRawSerializableResponse<>(
                this,
                parcelable,
                URLS.DatezoneUrls.SEARCH_FETCH_REGIONS_PAGE,
                query,
                requestRegions)
                .setMethod(3);
        submitTaskOnBaseActivityExecutor(getRegions, 10);
    }

    /**
     * tries fetch places for region
     *
     * @param region region
     */
    @SuppressWarnings("WeakerAccess")
    protected void tryFetchPlacesForRegion(Region region) {
        fetching = true;
        // The query sends the region id as id_regionu, and the Region object is attached as the
        // request data.
        String query = String.format(
                "id_regionu=%s", region.getRegionIdAsString());
        SerializedParcelable parcelable = new SerializedParcelable().setData(
                region, Region.class.getName());
        GetRawSerializableResponse getPlaces = new GetRawSerializableResponse<>(
                this,
                parcelable,
                URLS.DatezoneUrls.SEARCH_FETCH_PLACES_PAGE,
                query,
                requestPlaces).setMethod(
                3);
        submitTaskOnBaseActivityExecutor(getPlaces, 10);
    }

    /**
     * tries to fetch distances for given place
     *
     * @param place place to fetch distances
     */
    @SuppressWarnings("WeakerAccess")
    protected void tryFetchDistanceForPlace(String place) {
        fetching = true;
        // The place name is sent as the miasto parameter as given, and also attached as a
        // one-element array.
        String query = String.format(
                "miasto=%s", place);

        GetRawSerializableResponse getDistance = new GetRawSerializableResponse<>(
                this,
                new String[]{place},
                URLS.DatezoneUrls.SEARCH_FETCH_DISTANCE_PAGE,
                query,
                requestDistance).setMethod(
                3);
        submitTaskOnBaseActivityExecutor(getDistance, 10);
    }

    /**
     * programmatically changes pickers value
     *
     * @param numberPicker picker to setSettings
     * @param value        value to setSettings
     */
    protected void changeValueInternal(
            pl.torvavik.base.android.widgets.NumberPicker numberPicker, int value) {
        // generate event
        numberPicker.setValue(value);
        // Reporting an idle scroll after setting the value sends the change through
        // onScrollStateChange and onValueChange, the same path as a finished user scroll.
        this.onScrollStateChange(numberPicker, SCROLL_STATE_IDLE);
    }

    /**
     * Callback invoked while the number picker scroll state has changed.
     *
     * @param view        The view whose scroll state is being reported.
     * @param scrollState The current scroll state. One of {@link
     *                    #SCROLL_STATE_IDLE},
     *                    {@link #SCROLL_STATE_TOUCH_SCROLL} or
     *                    {@link #SCROLL_STATE_FLING}.
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // set new value
        this.scrollState = scrollState;
        // A view that is none of the three pickers is reported with an old value of 0.
        int newValue = view.getValue();
        int prevVal = 0;
        if (view.equals(countryPicker)) {
            prevVal = prevCountryValue;
        } else {
            if (view.equals(regionPicker)) {
                prevVal = prevRegionValue;
            } else {
                if (view.equals(placesPicker)) {
                    prevVal = prevPlaceValue;
                }
            }
        }
        // Forwarded on every state change, but onValueChange acts only when the state just stored
        // is idle, so values passed during a fling are handled once it settles.
        onValueChange(view, prevVal, newValue);
    }

    /**
     * Called upon a change of the currently selected value.
     *
     * @param picker The NumberPicker associated with this listener.
     * @param oldVal The previous value.
     * @param newVal The new value.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // While a picker is scrolled or flung, value events are skipped. The final value is
        // handled when onScrollStateChange reports idle.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            populatePicker(picker, newVal, getSettings());
        }
    }

    /**
     * populates pickers procedure
     *
     * @param picker picker
     * @param newVal new value
     * @param sett   settings
     */
    private void populatePicker(NumberPicker picker, int newVal, ISettings sett) {
        View rootView = getView();
        // Disabled pickers are ignored, which keeps a picker blocked here from starting a second
        // fetch until unblock runs.
        boolean enabled = picker.isEnabled();
        if (picker.equals(countryPicker) && enabled) {
            // Country change: the picker is blocked and turned red, the distance row hidden, and
            // regions shown or fetched for the new position. The same value seen twice in a row is
            // ignored.
            if (prevCountryValue != newVal) {
                // set block
                countryPicker.setEnabled(false);
                countryPicker.setTextColor(Color.RED);
                prevCountryValue = newVal;
                populateDistance(null, false, sett);
                showRegionForPosition(rootView, newVal, false);
            }
        } else {
            if (picker.equals(regionPicker) && enabled) {
                // Region change: the same block and distance reset, then places are shown or
                // fetched for the new region position.
                if (prevRegionValue != newVal) {
                    // set block
                    regionPicker.setEnabled(false);
                    regionPicker.setTextColor(Color.RED);
                    prevRegionValue = newVal;
                    populateDistance(null, false, sett);
                    showPlaceForPosition(
                            rootView, newVal, false);
                }
            } else {
                if (picker.equals(placesPicker) && enabled) {
                    if (prevPlaceValue != newVal) {
                        // set block
                        placesPicker.setEnabled(false);
                        // Place change: the place string for the picker position is resolved from
                        // the current country and region, and distances are fetched for it. The
                        // hint entry resolves to an empty string, which is passed on as well.
                        prevPlaceValue = newVal;

                        //------ UNBLOCK OR WAIT _______//
                        // set red
                        placesPicker.setTextColor(Color.RED);
                        //___________________________FETCH DISTANCE __ //
                        int positionSelectedCountry = countryPicker.getValue();
                        Country selectedCountry = getCountryForPosition(
                                positionSelectedCountry,
                                getSortedCountryMap()
                        );
                        Region selectedRegion =
                                getRegionFromPicker(rootView, selectedCountry);
                        String placeToFetchDistanceFor =
                                getPlaceStringToRegister(selectedRegion);
                        tryFetchDistanceForPlace(placeToFetchDistanceFor);
                    }
                }
            }
        }
    }

    //_____ _ POPULATE PLACES PICKER___

    /**
     * Populates places
     *
     * @param placesWithEmpty place names with a trailing hint, or null to clear
     */
    private void populatePlacesPicker(String[] placesWithEmpty) {
        if (placesPicker != null) {
            // Null clears the picker by narrowing its range to 0, without replacing its labels.
            if (placesWithEmpty == null) {
                placesPicker.setMaxValue(0);
                placesEmpty = true;
            } else {
                // Labels are dropped before the range changes and set again afterwards, so old
                // labels never have to cover the new range. The last entry, the hint, is selected;
                // for example, three entries give a range of 0 to 2 and a value of 2.
                placesPicker.setDisplayedValues(null);
                placesPicker.setMinValue(0);
                placesPicker.setMaxValue(placesWithEmpty.length - 1);
                placesPicker.setDisplayedValues(placesWithEmpty);
                placesPicker.setValue(placesWithEmpty.length - 1);
                placesEmpty = false;
            }
        }
    }

    /**
     * Populates regions
     *
     * @param regionsArray strings array
     */
    private void populateRegionPicker(String[] regionsArray) {
        // Works like populatePlacesPicker, but without a trailing hint and without resetting the
        // selected value.
        if (regionPicker != null) {
            if (regionsArray == null) {
                regionPicker.setMaxValue(0);
                regionsEmpty = true;
            } else {
                regionPicker.setDisplayedValues(null);
                regionPicker.setMinValue(0);
                regionPicker.setMaxValue(regionsArray.length - 1);
                regionPicker.setDisplayedValues(regionsArray);
                regionsEmpty = false;
            }
        }
    }

    /**
     * Populates distance
     *
     * @param distances distances to show
     * @param show      <code>true</code> if distance row is shown
     */
    private void populateDistance(List<Distance> distances, boolean show, ISettings settings) {
        // The row follows show. The places picker text turns green here because a distance
        // response or a reset ends a place change.
        if (distanceRow != null) {
            distanceRow.setVisibility(getVisibility(show));
        }
        if (placesPicker != null) {
            placesPicker.setTextColor(Color.GREEN);
        }
        if (show) {
            if (distanceSpinner != null) {
                // Reached only with show true, which onDistanceFetched passes only for a non-empty
                // list. The last distance is given to the adapter as its default item.
                Distance[] distancesArray = distances.toArray(
                        new Distance[distances.size()]);
                SpinnerItemAdapter<Distance> adapter = SpinnerItemAdapter.getAdapterForItemArray(
                        getActivity(), distancesArray, distancesArray[distancesArray.length - 1]
                ).setSettings(settings);
                distanceSpinner.setAdapter(adapter);
            }
            //------------ SAVED ADDRESS ---__ //
            if (savedAddress != null) {
                // The saved distance is matched by value and selected. The pending address is then
                // cleared even when no match is found, which ends the replay.
                String getDistanceToSet = savedAddress.getPlaceDistance();
                Distance distanceSearched = Distance.getDistanceByValue(
                        distances, getDistanceToSet);
                if (distanceSearched != null && distanceSpinner != null) {
                    distanceSpinner.setSelection(
                            distanceSearched.indexInDistanceList(distances));
                }
                storeAddressInternal(null);
            }
        }
        // Pickers are unblocked on every call, whether the row is shown or not.
        unblock();
    }

    /**
     * selects region from picker using selected region id
     *
     * @param rootView        root view
     * @param selectedCountry selected country
     * @return region or default
     */
    @NonNull
    protected Region getRegionFromPicker(View rootView, Country selectedCountry) {
        pl.torvavik.base.android.widgets.NumberPicker npRegion = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npRegion);
        // The picker value indexes the country's region map in order, with -2 when the picker is
        // not found. When no region comes back, the default region for the device language is
        // used, so the result is never null.
        int picker = npRegion != null ?
                npRegion.getValue() : -2;
        Region region = selectedCountry.getRegions()
                .getValueByIndex(picker);
        if (region == null) {
            region = Region.getDefault(getSettings().getDeviceSafe().getDeviceLang());
        }
        return region;
    }

    /**
     * @param region Region to get places from
     * @return place or ""
     */
    @NonNull
    private String getPlaceStringToRegister(Region region) {
        // The result stays empty unless the places picker exists, the region's hasRegions is true
        // and the picker value indexes its places. With places A and B and the hint at 2, value 1
        // gives B and value 2 gives an empty string.
        String placeSelectedRegion = MessageManager.EMPTY_STRING;
        try {
            pl.torvavik.base.android.widgets.NumberPicker places = getPlacesPicker();
            int pickerPosition;
            if (places != null) {
                pickerPosition = places.getValue();
            } else {
                pickerPosition = -1;
            }
            if (pickerPosition != -1)
            {
                if (region.hasRegions() &&
                        region.getRegionPlaces().length > pickerPosition) {
                    placeSelectedRegion =
                            region.getRegionPlaces()[pickerPosition];
                }
            }
        } catch (IndexOutOfBoundsException iobX) {
            getLogger().error(iobX.getMessage());
        }
        return placeSelectedRegion;
    }

    /**
     * collects address from pickers in rootView
     *
     * @param rootView root view
     * @return collected address
     */
    public Address collectAddress(View rootView) {
        Address address = new Address();
        int selectedCountryPosition;
        // This local variable shadows the field, but it reads the same picker through its getter.
        pl.torvavik.base.android.widgets.NumberPicker countryPicker = getCountryPicker();
        if (countryPicker != null) {
            selectedCountryPosition = countryPicker.getValue();
        } else {
            selectedCountryPosition = -1;
        }

        Country selectedCountry = getCountryForPosition(selectedCountryPosition, getSortedCountryMap());
        String countryCode = null;
        String regionId = null;
        String place = null;
        String distance = null;

        // The default country means no location filter: all four address fields stay null.
        if (selectedCountry != null && !selectedCountry.equals(
                Country.getDefault(getSettings().getUserContentLangOrDefaultSupported()))) {
            countryCode = selectedCountry.getCountryCode();
            Region selectedRegion = getRegionFromPicker(rootView, selectedCountry);
            // A real region gives its id, the place from the picker and the distance from the
            // spinner. The default region instead takes the place typed into the free-text field
            // and leaves region and distance null.
            if (selectedRegion != null && !selectedRegion.equals(
                    Region.getDefault(getSettings().getDeviceSafe().getDeviceLang()))) {
                regionId = selectedRegion.getRegionIdAsString();
                int selectedPlacePosition;
                if (getPlacesPicker() != null) {
                    selectedPlacePosition = getPlacesPicker().getValue();
                } else {
                    selectedPlacePosition = -1;
                }

                // A value of -1, set only when no places picker exists, logs a warning and leaves
                // place and distance null. The hint position, or a list too short, gives an empty
                // place.
                if (selectedPlacePosition != -1) {
                    if (selectedRegion.hasRegions() &&
                            selectedRegion.getRegionPlaces().length > selectedPlacePosition) {
                        place = selectedRegion.getRegionPlaces()[
                                selectedPlacePosition];
                    } else {
                        place = AsciiStrings.STRING_EMPTY;
                    }

                    BaseSpinnerItem getDistance;
                    // The distance is empty when the spinner is missing or has no selected item.
                    if (getSpDistance() != null) {
                        getDistance = (BaseSpinnerItem) getSpDistance().getSelectedItem();
                    } else {
                        getDistance = null;
                    }
                    if (getDistance != null) {
                        distance = getDistance.getItemValueOrEmptyIfEqualAny(rootView.getContext(), -1);
                    } else {
                        distance = AsciiStrings.STRING_EMPTY;
                    }
                } else {
                    getLogger().warn("Can't collect placeName!");
                }
            } else {
                // custom regions
                if (getEtPlace() != null) {
                    place = getEtPlace().getText().toString();
                } else {
                    place = null;
                }
            }
        }

        address.setCountryCode(countryCode);
        // The region id goes through Region.parse, which receives null whenever no real region was
        // chosen.
        address.setRegionId(Region.parse(regionId));
        address.setPlace(place);
        address.setPlaceDistance(distance);

        return address;
    }

    /**
     * populates saved address back to state
     *
     * @param address address saved
     */
    @SuppressWarnings("WeakerAccess")
    protected void populateStoredAddress(UserLocation address) {
        if (address != null) {
            Map<String, Country> sortedCountryMap = getSortedCountryMap();
            // The country position is searched in the map's values in iteration order, which
            // matches the picker when its labels come from the keys of the same map.
            // changeValueInternal then starts the region and place replay. Without a loaded map
            // nothing happens here, and populatePlacePicker calls this again once countries
            // arrive.
            if (sortedCountryMap != null && !sortedCountryMap.isEmpty()) {
                String countryCode = address.getCountryCode();
                ArrayList<Country> countries = new ArrayList<>(sortedCountryMap.values());
                int posCountry = Countries.getIndex(countryCode, countries);
                if (posCountry != -1) {
                    changeValueInternal(getCountryPicker(), posCountry);
                }
            }
        }
    }

    /**
     * shows warning dialog when user account address place not loaded yet
     */
    public void showWarningUserAddressNotLoaded() {
        // Shown only while attached, because the message and the dialog both need the activity.
        if (isAttached()) {
            String message = getActivity().getResources().getString(
                    R.string.user_profile_data_place_not_loaded_for_search);
            DialogUtils dialogUtils = new DialogUtils();
            dialogUtils.showDialogFragment(
                    getActivity(),
                    dialogTag, message,
                    getActivity().getString(R.string.OK),
                    "none"
            );
        }
    }

    /**
     * Guard implementation - paused
     */
    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        // dismiss dialog
        if (isAttached()) {
            // The warning dialog is dismissed by its tag whenever the fragment pauses while
            // attached.
            DialogUtils.dismissDialogFragment(getActivity(), dialogTag);
        }
    }

    /**
     * sets user account address to be as defalt for search form
     *
     * @param sessionManager session manager
     * @throws InstanceCreationException when user profile not loaded yet
     */
    protected final void setDefaultUserAddress(ISessionManager sessionManager)
            throws InstanceCreationException {
        ISettings settings;
        if (sessionManager != null) {
            settings = sessionManager.getSettings();
        } else {
            settings = null;
        }
        // Acts only when settings exist and setDefaultAddress returns true. If
        // createDefaultAddressData throws, the exception propagates and the pending address is
        // left unchanged.
        if (settings != null && settings.setDefaultAddress()) {
            /* could throw */
            UserLocation savedAddress = createDefaultAddressData(sessionManager);
            storeAddressInternal(savedAddress);
        }
    }

    /**
     * creates address for searching from the user's profile
     *
     * @return address
     * @throws InstanceCreationException when user place data not generated yet
     */
    @SuppressWarnings("WeakerAccess")
    protected Address createDefaultAddressData(ISessionManager sessionManager)
            throws InstanceCreationException {
        String countryCode = null;
        String regFr;
        String place = null;
        String distance = null;
        // The profile must have its about map set; otherwise InstanceCreationException is thrown
        // before any field is read.
        UserDetails cu = sessionManager.getCurrentUser().getProfile();

        if (!cu.isUserAboutMapSet()) {
            throw new InstanceCreationException("User place data not generated yet!");
        }

        UserAddressFields address = cu.getUserAddress();

        // Each field is read only when the user address exists and has that field; missing fields
        // stay null.
        if (address != null &&
                address.hasCountryField()) {
            countryCode = address.getCountryField().getFieldValue();
        }

        if (address != null &&
                address.hasRegionField()) {
            regFr = address.getRegionField().getFieldValue();
        } else {
            regFr = null;
        }

        if (address != null &&
                address.hasPlaceField()) {
            place = address.getPlaceField().getFieldValue();
        }

        if (address != null &&
                address.hasDistanceField()) {
            distance = address.getDistanceField().getFieldValue();
        }
        Address address1 = new Address();

        address1.setCountryCode(countryCode);
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric region
            // value, which leaves the region id unset. For example, "12" sets 12, but a missing
            // field sets nothing.
            int regIdPr = Integer.parseInt(regFr);
            address1.setRegionId(regIdPr);
        } catch (NumberFormatException ignored) {
        }
        address1.setPlace(place);
        address1.setPlaceDistance(distance);
        return address1;
    }

    /**
     * Marker annotation with source retention: it is dropped from class files and cannot be read
     * through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaceMarker {
    }
}
