/*
 * Collects the data for a new account (login, password, email, own birth date, gender, optional
 * partner data and a country, region and place location), sends it to the registration page and
 * reacts to the server's reply. On creation the widgets are bound from one layout, the pickers get
 * their ranges, and an email passed in the intent extras is prefilled. Location choice is a
 * cascade: a settled country pick fetches that country's regions if it has none yet, and a settled
 * region pick fetches that region's places; replies come back through onRawResponseSerializable by
 * request code, are stored on the Country or Region objects, and then the rows are redrawn. While
 * a fetch runs, the picker that started it stays disabled and red; when data is ready it turns
 * green and the pickers are enabled again. The registered flag decides whether the register menu
 * item shows and what the liner button says and does.
 */
package pl.torvavik.projects.android.datezone.gui.registration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.annotations.IntDef;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.parcelable.SerializedParcelable;
import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.RegistrationData2;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.dao.Countries;
import pl.torvavik.projects.android.datezone.dao.Country;
import pl.torvavik.projects.android.datezone.dao.Region;
import pl.torvavik.projects.android.datezone.dao.usr.BirthDate;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.RegistrationData;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Screen activity that listens to its own number pickers, both for scroll-state and value changes,
 * and also receives every HTTP reply it requests through the raw serializable processor callback.
 */
@SuppressWarnings({"unused", "UnusedReturnValue", "WeakerAccess", "deprecation"})
public class RegistrationActivityMainView
        extends MainViewActivity
        implements NumberPicker.OnScrollListener,
        NumberPicker.OnValueChangeListener,
        GetRawSerializableResponse.RawSerializableProcessor {
    /*
    region fetched
   */
    protected static final int REQUEST_REGIONS = 1;
    /*
    places fetched
   */
    protected static final int REQUEST_PLACES = 2;
    /*
        registered
     */
    private static final int REQUEST_REGISTER = 3;
    // Partner birth year; it gets the same 1930 to current-year-minus-18 range as the user's own
    // year picker.
    private pl.torvavik.base.android.widgets.NumberPicker partnerBirthYearPicker;
    /*
      partner date
     */
    private pl.torvavik.base.android.widgets.NumberPicker partnerBirthDayPicker;
    // Row with the partner birth date; the gender picker listener shows it only for a couple.
    private TableRow partnerBirthDateRow;
    // Picks the partner's gender in couple mode; register turns its value into the partner
    // BirthDate gender id.
    private pl.torvavik.base.android.widgets.NumberPicker genderPartnerPicker;
    // Picks the user's own gender in couple mode; register copies its id onto the user's
    // BirthDate.
    private pl.torvavik.base.android.widgets.NumberPicker genderMinePicker;
    private TableRow genderMineRow;
    private TableRow genderPartnerRow;
    // Country name to Country map used as the country picker's data; picker positions are turned
    // into countries by indexing its key list, so its key order must not change after the picker
    // is filled.
    private Map<String, Country> sortedCountryMap;
    // Last settled position of the country picker; populatePicker compares against it, so a settle
    // on the same position does not fetch or redraw again.
    private int lastCountryPosition = 0;
    // Last settled position of the region picker, used the same way as the country position.
    private int lastRegionPosition = 0;
    // Last settled position of the places picker.
    private int lastPlacePosition = 0;
    private TableRow regionRow;
    private pl.torvavik.base.android.widgets.NumberPicker regionPicker;
    private TableRow placesRow;
    private pl.torvavik.base.android.widgets.NumberPicker placesPicker;
    private pl.torvavik.base.android.widgets.NumberPicker countryPicker;
    // Row holding the distance spinner; it is only enabled or disabled here, never shown or
    // hidden.
    private TableRow distanceRow;
    private Spinner distanceSpinner;
    // Row with the free-text place field, shown when a country has no region list after a
    // download.
    private TableRow etPlaceRow;
    private EditText etPlace;
    // have no regions in the country
    private boolean noRegions;
    // True after the places picker has been emptied with a null list; it keeps
    // showPlaceForPosition from emptying it again.
    private boolean noPlaces;
    // Last scroll state reported by a picker; onValueChange acts only when it is idle, so values
    // passed during a fling are ignored.
    protected int scrollState;
    // Set when a region or place request is submitted and cleared after a reply is handled in
    // onRawResponseSerializable; read through isFetchingData.
    private boolean fetching = false;
    // Root view of the screen, built in createView; register disables it with all children and the
    // reply handling or onError enables it again.
    private MainView mainView;
    /*
      gui
     */
    private pl.torvavik.base.android.widgets.NumberPicker birthDayPicker;
    private pl.torvavik.base.android.widgets.NumberPicker birthMonthPicker;
    private pl.torvavik.base.android.widgets.NumberPicker birthYearPicker;
    private pl.torvavik.base.android.widgets.NumberPicker genderPicker;
    private EditText loginField;
    private EditText passwordField;
    private EditText emailField;
    // Scrolled to the top when the registration reply arrives, so the message added there can be
    // seen.
    private ScrollView scrollContainer;
    // User created in register and reused in onRegisterComplete to store the account and send
    // events; it stays null until the first register call.
    private ISUser currentUser;
    // Becomes true once the reply message contains the expected prefix; it hides the register menu
    // item and turns the liner button into a finish action.
    private boolean registered;
    private pl.torvavik.base.android.widgets.NumberPicker partnerBirthMonthPicker;

    // Order matters: createView binds every widget that populateSpinners configures, and mapExtras
    // needs emailField to be bound. invalidateOptionsMenu makes onPrepareOptionsMenu run again
    // with the current registered state.
    @Override
    protected void onGuardCreateSuccess(@android.support.annotation.Nullable Bundle savedInstanceState) {
        // The base class must finish its guarded setup before any view is built here.
        super.onGuardCreateSuccess(savedInstanceState);
        createView();
        populateSpinners();
        setContentView(mainView);
        mapExtras(getIntent().getExtras());
        invalidateOptionsMenu();
        getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.REGISTRATION_ACTIVITY_MAIN_VIEW);
    }

    /**
     * map extras from bundle
     *
     * @param data bundle to map
     */
    private void mapExtras(final Bundle data) {
        // A null bundle, a null email field or a missing user_email key leaves the email field as
        // it is.
        if (data != null) {
            if (emailField != null) {
                if (data.containsKey("user_email")) {
                    String email = data.getString("user_email");
                    emailField.setText(email);
                }
            }
        }
    }

    /**
     * create view
     */
    private void createView() {
        // The MainView wraps the registration layout and gets its toolbar and progress drawables
        // from the current settings before the controls are looked up inside it.
        mainView = new MainView(this, R.layout.registration_layout)
                .setToolbarExDrawable(peekSettings())
                .setProgressIndeterminateDrawable(peekSettings());
        bindControls(mainView);
        String title = getResources().getString(R.string.registerAccountActivity_title);
        // The action bar title is set from the registration title string resource.
        getActionBarTryBind().setTitle(title);
    }

    /**
     * collect email
     *
     * @param registrationView registration view
     * @return email
     */
    private String collectEmail(final ActivityViewHost registrationView) {
        // Returns null when no host is given; otherwise the email field text is read from the host
        // by its view id.
        String ret = null;
        if (registrationView != null) {
            ret = ((EditText) registrationView.findViewWithId(R.id.etEmail)).getText().toString();
        }
        return ret;
    }

    /**
     * bind controls
     *
     * @param rootView root view
     */
    private void bindControls(final View rootView) {
        // A null root is rejected at once with a NullPointerException instead of failing later on
        // the first widget use. The place controls are bound first, and every other field is
        // looked up by id under the same root.
        if (rootView != null) {
            bindPlaceControls(rootView);
            genderPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npGender);
            genderMinePicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npGenderMine);
            genderPartnerPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npGenderPartner);
            birthDayPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npBirthDay);
            birthMonthPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npBirthMonth);
            birthYearPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npBirthYear);
            partnerBirthDayPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npPartnerBirthDay);
            partnerBirthMonthPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npPartnerBirthMonth);
            partnerBirthYearPicker = (pl.torvavik.base.android.widgets.NumberPicker)
                    rootView.findViewById(R.id.npPartnerBirthYear);
            loginField = (EditText) rootView.findViewById(R.id.etLogin);
            passwordField = (EditText) rootView.findViewById(R.id.etPassword);
            emailField = (EditText) rootView.findViewById(R.id.etEmail);
            scrollContainer = (ScrollView) rootView.findViewById(R.id.scrollView);
            partnerBirthDateRow = (TableRow) rootView.findViewById(R.id.trPartnerBirthDate);
            genderMineRow = (TableRow) rootView.findViewById(R.id.trGenderMine);
            genderPartnerRow = (TableRow) rootView.findViewById(R.id.trGenderPartner);
        } else {
            throw new NullPointerException("Given view to bind controls is null");
        }
    }

    /**
     * set regions/places rows visibility
     *
     * @param rootView given view
     */
    protected void setInitialPlacesVisibility(final View rootView) {
        // Hides the region row, the places row and the free-text place row; the region picker is
        // also emptied unless it is already empty.
        setRegionsAndPlacesRowsVisibility(rootView, false, false, false);
    }

    /**
     * initialize dates
     */
    private void populateSpinners() {
        // Day, month and year of the current date are read, but only the year is used below, to
        // bound both birth year pickers.
        Calendar calendar = Calendar.getInstance();
        int[] fields = new int[]{
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR)
        };
        DateFormatSymbols dfs = new DateFormatSymbols();
        // Day pickers take 1 to 31 whatever the month; there is no month-length check here.
        birthDayPicker.setMinValue(1);
        birthDayPicker.setMaxValue(31);
        birthDayPicker.setSettings(getSettings());
        // The newest year offered is the current year minus 18, so the youngest selectable birth
        // year is 18 years back and the oldest is 1930.
        fields[2] -= 18;
        birthYearPicker.setMinValue(1930);
        birthYearPicker.setMaxValue(fields[2]);
        birthYearPicker.setSettings(getSettings());
        // Month pickers run 1 to 12 with names from the default locale; a NumberPicker shows
        // displayedValues[value - min], so value 1 shows months[0], and register sends the 1-based
        // value.
        String[] months = dfs.getMonths();
        birthMonthPicker.setMinValue(1);
        birthMonthPicker.setMaxValue(12);
        birthMonthPicker.setDisplayedValues(months);
        birthMonthPicker.setSettings(getSettings());
        birthMonthPicker.setSettings(getSettings());
        // przygotowanie datapartnera
        int minDay = 1;
        int maxDay = 31;
        int minMonth = 1;
        int maxMonth = 12;
        partnerBirthDayPicker.setMinValue(minDay);
        partnerBirthDayPicker.setMaxValue(maxDay);
        partnerBirthDayPicker.setSettings(getSettings());
        partnerBirthYearPicker.setMinValue(1930);
        partnerBirthYearPicker.setMaxValue(fields[2]);
        partnerBirthYearPicker.setSettings(getSettings());
        partnerBirthMonthPicker.setMinValue(minMonth);
        partnerBirthMonthPicker.setMaxValue(maxMonth);
        partnerBirthMonthPicker.setDisplayedValues(months);
        partnerBirthMonthPicker.setSettings(getSettings());
        // glen is the last index of the gender names, so each gender picker covers positions 0 to
        // glen; nonePos is where the NONE gender sits in that list, and every gender picker starts
        // there.
        final String[] genderNames = Gender.getAllNames(this);
        final int glen = genderNames.length - 1;
        final int nonePos = Gender.getIndexByWebId(Gender.NONE.getId());
        genderPicker.setMinValue(0);
        genderPicker.setMaxValue(glen);
        genderPicker.setDisplayedValues(genderNames);
        genderPicker.setValue(nonePos);
        genderPicker.setWrapSelectorWheel(true);
        genderPicker.setSettings(getSettings());
        // Only the couple gender shows the partner birth date and both extra gender rows; any
        // other choice hides all three again.
        genderPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, int oldVal, int val) {
                // The new position is mapped back to a Gender through the same all-names list used
                // for the displayed values.
                Gender gender = Gender.getByPosFromAllNames(val);
                if (gender == Gender.COUPLE) {
                    partnerBirthDateRow.setVisibility(View.VISIBLE);
                    genderMineRow.setVisibility(View.VISIBLE);
                    genderPartnerRow.setVisibility(View.VISIBLE);
                } else {
                    partnerBirthDateRow.setVisibility(View.GONE);
                    genderMineRow.setVisibility(View.GONE);
                    genderPartnerRow.setVisibility(View.GONE);
                }
            }
        });
        // The own-gender and partner-gender pickers get the same list, range and starting position
        // as the main gender picker.
        genderMinePicker.setMinValue(0);
        genderMinePicker.setMaxValue(glen);
        genderMinePicker.setValue(nonePos);
        genderMinePicker.setDisplayedValues(genderNames);
        genderMinePicker.setWrapSelectorWheel(true);
        genderMinePicker.setSettings(getSettings());
        genderPartnerPicker.setMinValue(0);
        genderPartnerPicker.setMaxValue(glen);
        genderPartnerPicker.setValue(nonePos);
        genderPartnerPicker.setDisplayedValues(genderNames);
        genderPartnerPicker.setWrapSelectorWheel(true);
        genderPartnerPicker.setSettings(getSettings());
        // The sorted country map has to exist before setPickers reads it to fill the country
        // picker.
        initializeCountryMap();
        setPickers(getView());
        // Top-level focus is taken after setup, so no picker or text field starts focused.
        mainView.gainTLFocus();
    }

    // Gives the activity's root view; getRegionFromPicker and collectPlaceData search for the
    // region picker under it.
    public View getView() {
        return getRootView();
    }

    @Nullable
    protected Map<String, Country> getSortedCountryMap() {
        return sortedCountryMap;
    }

    public pl.torvavik.base.android.widgets.NumberPicker getRegionPicker() {
        return regionPicker;
    }

    public pl.torvavik.base.android.widgets.NumberPicker getPlacesPicker() {
        return placesPicker;
    }

    public pl.torvavik.base.android.widgets.NumberPicker getCountryPicker() {
        return countryPicker;
    }

    public Spinner getSpDistance() {
        return distanceSpinner;
    }

    public EditText getEtPlace() {
        return etPlace;
    }

    /**
     * get pEx for tasks
     *
     * @return pEx
     */
    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Request tasks submitted from this screen run on the application's priority executor.
        return PoolApp.pEx(this);
    }

    // Hidden rows become GONE rather than INVISIBLE, so they take up no space in the table.
    @SuppressWarnings("WrongConstant")
    public
    @VisibilityFlags
    int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /*
        region enable disable logic
     */
    protected void bindPlaceControls(final View rootView) {
        // Country, region and place pickers plus their rows, the distance spinner and the
        // free-text place field are all looked up under the given root.
        countryPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npCountry);
        regionPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npRegion);
        regionRow = (TableRow) rootView.findViewById(R.id.trRegion);
        placesPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npPlace);
        placesRow = (TableRow) rootView.findViewById(R.id.trPlace);
        distanceRow = (TableRow) rootView.findViewById(R.id.trDistance);
        distanceSpinner = (Spinner) rootView.findViewById(R.id.spDistance);
        etPlaceRow = (TableRow) rootView.findViewById(R.id.trEtPlace);
        etPlace = (EditText) rootView.findViewById(R.id.etPlace);
    }

    /**
     * enable place controls
     *
     * @param isEnabled is control enabled ?
     */
    protected void enablePlaceControls(final boolean isEnabled) {
        // Turns every location widget on or off together, including the distance spinner and the
        // free-text place field and its row.
        countryPicker.setEnabled(isEnabled);
        regionPicker.setEnabled(isEnabled);
        placesPicker.setEnabled(isEnabled);
        distanceRow.setEnabled(isEnabled);
        etPlace.setEnabled(isEnabled);
        etPlaceRow.setEnabled(isEnabled);
        distanceSpinner.setEnabled(isEnabled);
    }

    /*
        logic
     */
    @Override
    public void onRawResponseSerializable(int requestCode,
                                          HttpRawResponse response,
                                          Serializable serializedObj) {
        // convert
        Document doc = response.getAsDocumentForUTF8();
        // The document is parsed as UTF-8 before dispatch, so every handler gets a parsed Document
        // or null.
        switch (requestCode) {
            case REQUEST_REGIONS:
                onRegionFetched(doc);
                break;
            // A places reply is attached to the region that the region picker points at now, not
            // to the region the request was made for.
            case REQUEST_PLACES:
                onPlacesFetched(doc);
                break;
            case REQUEST_REGISTER:
                // A registration reply carrying a Location header is not handled here; the
                // redirect target is requested again with the same serialized object and
                // REQUEST_REGISTER, so its reply comes back through this method.
                if (!response.hasHeaderLocation()) {
                    onRegisterComplete(doc);
                } else {
                    // follow the redirect
                    new GetRawSerializableResponse<>(this,
                            serializedObj,
                            response.getHeaderLocation(),
                            null,
                            REQUEST_REGISTER).executeSelfOnProcessor();
                }
                break;
        }
        // Cleared after every handled request code, including the case that only starts a redirect
        // request.
        fetching = false;
    }

    /**
     * try fetch regions
     *
     * @param country selected country
     */
    @SuppressWarnings("SpellCheckingInspection")
    protected void tryFetchRegionsForCountry(final Country country) {
        // The query is the country parameter followed by the country code; the Country is wrapped
        // in a SerializedParcelable that travels with the task, and the task is submitted with
        // priority 10.
        fetching = true;
        String cn = "kraj=";
        String q = cn + country.getCountryCode();
        SerializedParcelable searchObj =
                new SerializedParcelable().setData(country, Country.class.getName());
        GetRawSerializableResponse task =
                new GetRawSerializableResponse<>(this, searchObj, URLS.DatezoneUrls.SEARCH_FETCH_REGIONS_PAGE, q, REQUEST_REGIONS);
        submitRunnableTask(task, 10);
    }

    /**
     * try fetch places
     *
     * @param region selected region
     */
    @SuppressWarnings("SpellCheckingInspection")
    protected void tryFetchPlacesForRegion(final Region region) {
        // Same flow as the region fetch, with the region id parameter; the reply is handled under
        // REQUEST_PLACES.
        fetching = true;
        String cn = "id_regionu=";
        String q = cn + region.getRegionIdAsString();
        SerializedParcelable searchObj =
                new SerializedParcelable().setData(region, Region.class.getName());
        GetRawSerializableResponse task =
                new GetRawSerializableResponse<>(this, searchObj, URLS.DatezoneUrls.SEARCH_FETCH_PLACES_PAGE, q, REQUEST_PLACES);
        submitRunnableTask(task, 10);

    }

    /**
     * change value from outside
     *
     * @param picker number picker
     * @param val    new value
     */
    protected void changeValueInternal(final pl.torvavik.base.android.widgets.NumberPicker picker, int val) {
        // After the value is set, an idle scroll state is simulated, so a change made from code
        // runs the same country, region or place cascade as a finished user scroll.
        picker.setValue(val);
        onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * on scroll state
     *
     * @param view        scroll
     * @param scrollState state
     */
    @Override
    public void onScrollStateChange(final NumberPicker view, final int scrollState) {
        // Recording the state first lets the onValueChange call below pass its idle check when
        // scrolling has stopped. The stored last position is passed as the old value for the three
        // place pickers and 0 for any other picker.
        this.scrollState = scrollState;
        int newVal = view.getValue();
        int lastPos = 0;
        if (view.equals(countryPicker)) {
            lastPos = lastCountryPosition;
        } else if (view.equals(regionPicker)) {
            lastPos = lastRegionPosition;
        } else if (view.equals(placesPicker)) {
            lastPos = lastPlacePosition;
        }
        onValueChange(view, lastPos, newVal);
    }

    /**
     * on value changed with picker
     *
     * @param picker    picker
     * @param oldVal    oldVal
     * @param newVal    newVal
     */
    @Override
    public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
        // Value changes during a scroll or fling are ignored; the final value is handled when the
        // scroll state returns to idle.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            populatePicker(picker, newVal);
        }
    }

    /**
     * on picker scrolled custom
     *
     * @param picker of source
     * @param newVal new value pos
     */
    private void populatePicker(final NumberPicker picker, int newVal) {
        // A disabled picker is ignored, and the country and region pickers disable themselves here
        // until their data is shown. That stops a second fetch from starting while the first is
        // pending.
        View rootView = getRootView();
        boolean isEnabled = picker.isEnabled();
        if (picker.equals(countryPicker) && isEnabled) {
            // Example: when the country picker settles on position 3 after position 5, it turns
            // red and disabled, 3 is stored, and the regions for position 3 are shown, or fetched
            // when the country has none yet.
            if (lastCountryPosition != newVal) {
                countryPicker.setEnabled(false);
                countryPicker.setTextColor(Color.RED);
                lastCountryPosition = newVal;
                showRegionForPosition(rootView, newVal, false);
            }
        } else if (picker.equals(regionPicker) && isEnabled) {
            // The settled region position is passed on as the position for the places logic, where
            // position 0 hides the places row.
            if (lastRegionPosition != newVal) {
                regionPicker.setEnabled(false);
                regionPicker.setTextColor(Color.RED);
                lastRegionPosition = newVal;
                showPlaceForPosition(rootView, newVal, false);
            }
        } else if (picker.equals(placesPicker) && isEnabled) {
            // For the places picker only the new position is stored; the place string is resolved
            // from the current country and region.
            if (lastPlacePosition != newVal) {
                lastPlacePosition = newVal;
                String selected = getPlaceStringToRegister(
                        getRegionFromPicker(
                                rootView,
                                getCountryForPosition(
                                        countryPicker.getValue(),
                                        getSortedCountryMap()
                                )));
            }
        }
    }


    /**
     * populate places
     *
     * @param places given places or null
     */
    private void populatePlacesPicker(final String[] places) {
        // A null list shrinks the picker to one position and marks places as empty. Otherwise the
        // old displayed values are dropped before the range changes, so a shorter old array is not
        // used for the new range. The last entry, which showPlaceForPosition fills with the
        // select-place hint, is selected.
        if (places == null) {
            placesPicker.setMaxValue(0);
            noPlaces = true;
        } else {
            placesPicker.setDisplayedValues(null);
            placesPicker.setMinValue(0);
            placesPicker.setMaxValue(places.length - 1);
            placesPicker.setDisplayedValues(places);
            placesPicker.setValue(places.length - 1);
            noPlaces = false;
        }
    }

    /**
     * populate regions
     *
     * @param regions given regions or null
     */
    private void populateRegionPicker(final String[] regions) {
        // Same reset pattern as for places, but the current value is kept; with the default region
        // placed first by onRegionFetched, position 0 is the hint entry.
        if (regions == null) {
            regionPicker.setMaxValue(0);
            noRegions = true;
        } else {
            regionPicker.setDisplayedValues(null);
            regionPicker.setMinValue(0);
            regionPicker.setMaxValue(regions.length - 1);
            regionPicker.setDisplayedValues(regions);
            noRegions = false;
        }
    }

    @Override
    public void onError(int requestCode, Serializable serializable, Exception x) {
        // A failed request logs the exception message and enables the pickers and the whole main
        // view again, so the user can retry.
        getLogger().error(x.getMessage());
        unblockAll();
    }

    /**
     * unblock dialog
     */
    private void unblockAll() {
        // The place pickers are enabled first, then the main view and all its children if it
        // exists.
        unblock();
        // enable main controls
        if (mainView != null)
            mainView.enableWithChildren();
    }


    /**
     * unblock place pickers
     */
    private void unblock() {
        // A NullPointerException from pickers that are not bound yet is swallowed, so calling this
        // early has no effect.
        try {
            countryPicker.setEnabled(true);
            regionPicker.setEnabled(true);
            placesPicker.setEnabled(true);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public Context getRRContext() {
        return this;
    }

    @Override
    public String getCookies() {
        // Cookies come from the current session user's web part for the user's content language,
        // or the default supported one.
        return getSessionManager()
                .getCurrentUser()
                .getUserWebPart()
                .getCookieStringForLang(getSettings().getUserContentLangOrDefaultSupported());
    }

    /**
     * set pickers
     */
    private void setPickers(final View rootView) {
        // The country picker is filled and listeners are set before the dependent rows are hidden.
        populatePlacePicker(getSortedCountryMap());
        setInitialPlacesVisibility(rootView);
    }

    /**
     * populate country picker
     *
     * @param countries list
     */
    private void populateCountryPicker(final String[] countries) {
        // The range is 0 to n-1 over the given names, and the picker starts on the last name; for
        // 4 countries it covers 0 to 3 and starts at 3.
        final int counter = countries.length - 1;
        countryPicker.setMinValue(0);
        countryPicker.setMaxValue(counter);
        countryPicker.setDisplayedValues(countries);
        countryPicker.setValue(counter);
    }

    /**
     * set country drop down listeners
     *
     * @param countryMap country map
     */
    protected void populatePlacePicker(final Map<String, Country> countryMap) {
        // Only the country picker gets a value listener here; the region and places pickers get
        // theirs from the visibility methods while their rows are visible. All three get scroll
        // listeners, which drive onScrollStateChange.
        String[] countries = Countries.convertMapKeysToStringList(countryMap);
        populateCountryPicker(countries);
        countryPicker.setOnValueChangedListener(this);
        countryPicker.setOnScrollListener(this);
        countryPicker.setSettings(getSettings());
        regionPicker.setOnScrollListener(this);
        regionPicker.setSettings(getSettings());
        placesPicker.setOnScrollListener(this);
        placesPicker.setSettings(getSettings());
    }

    /**
     * initialize sorted country map
     */
    private void initializeCountryMap() {
        // The map is built once at setup and keeps the order that the country picker positions
        // index into.
        sortedCountryMap = createSortedCountryMapWithHint();
    }

    /**
     * set regions/places row visibility
     *
     * @param rootView        root view
     * @param regionsVisible  regions visible?
     * @param placesVisible   places visible?
     * @param tlPlaceVisibile tl place visible ?
     */
    private void setRegionsAndPlacesRowsVisibility
    (View rootView, boolean regionsVisible, boolean placesVisible, boolean tlPlaceVisibile) {
        // A hidden region row also loses its value listener and is emptied once, guarded by
        // noRegions, so a hidden picker cannot start place fetches; showing the row attaches this
        // activity as its listener again.
        regionRow.setVisibility(getVisibility(regionsVisible));
        // jesli nie nie ma regionow unlistener i czyszczenie
        if (!regionsVisible) {
            if (!noRegions)
                populateRegionPicker(null);
            // unlistener region
            regionPicker.setOnValueChangedListener(null);
            // if we switch from show regions (change country) then set listener
        } else {
            regionPicker.setOnValueChangedListener(this);
        }
        setPlacesVisibility(rootView, placesVisible, tlPlaceVisibile);
    }

    @SuppressWarnings("WrongConstant")
    private void setPlacesVisibility(View rootView, boolean placesVisible, boolean tlPlaceVisibile) {
        // The free-text place row is reset on each call; the places picker's value listener is
        // attached only while its row is visible.
        placesRow.setVisibility(getVisibility(placesVisible));
        if (tlPlaceVisibile) {
            setTrEtPlace(true);
        } else {
            setTrEtPlace(false);
        }
        if (placesVisible) {
            placesPicker.setOnValueChangedListener(this);
        } else {
            // unlistener placesPicker
            placesPicker.setOnValueChangedListener(null);
        }
    }

    /*
        callback from http client requests
     */

    /**
     * on places download complete
     *
     * @param doc document
     */
    private void onPlacesFetched(Document doc) {
        // places
        List<String> places = new ArrayList<>();
        // Each option element's value attribute becomes a place entry; the option text is read but
        // not stored. A null document leaves the list empty.
        Elements placesElements;
        if (doc != null) {
            placesElements = doc.select("option");
        } else placesElements = null;
        if (placesElements != null) {
            for (Element placeElement : placesElements) {
                String key = placeElement.attr("value");
                String name = placeElement.text();
                places.add(key);
            }
        }
        // The region is found again from the current country and region picker positions, and the
        // fetched places are stored on that Region object, so a later pick of the same region
        // reuses them without a request.
        int countryPos = countryPicker.getValue();
        // selected country
        Country selectedCountry = getCountryForPosition(countryPos, getSortedCountryMap());
        Region selectedRegion = getRegionFromPicker(regionPicker, selectedCountry);
        // set places for region
        selectedRegion.setRegionPlaces((places.toArray(new String[places.size()])));
        // now show places
        showPlaceForPosition(getView(), regionPicker.getValue(), true);
    }


    /**
     * on regions download complete
     *
     * @param doc document
     */
    private void onRegionFetched(Document doc) {
        // The region map is keyed by region name, so two options with the same name keep only the
        // later one.
        Elements options = null;
        IndexedLinkedHashMap<String, Region> mappedRegions = new IndexedLinkedHashMap<>();
        int countryPos = countryPicker.getValue();
        Country selectedCountry = getCountryForPosition(countryPos, getSortedCountryMap());
        if (doc != null) {
            options = doc.select("option");
        }
        if (options != null && !options.isEmpty()) {
            // The default region is put first, so region picker position 0 is the hint entry that
            // showPlaceForPosition treats as no region.
            Region noneRegion = Region.getDefault(getSettings().getDeviceSafe().getDeviceLang());
            mappedRegions.put(noneRegion.getRegionName(), noneRegion);
            for (Element option : options) {
                String idStr = option.attr("value");
                try {
                    // Example: option values "12", "x" and "15" give the default region plus
                    // regions 12 and 15; "x" fails to parse, is logged and skipped, leaving three
                    // entries.
                    int id = Integer.parseInt(idStr);
                    String name = option.text();
                    Region region = new Region(id, name, null);
                    mappedRegions.put(name, region);
                } catch (NumberFormatException nfx) {
                    getLogger().error(nfx.getMessage());
                }
            }
        }
        // Regions are stored only when at least one option arrived, so an empty reply leaves the
        // country with no regions; the downloaded call below then shows the free-text place row.
        if (!mappedRegions.isEmpty()) {
            selectedCountry.setRegions(mappedRegions);
        }
        showRegionForPosition(getView(), countryPos, true);
    }

    @SuppressWarnings("WrongConstant")
    public void setTrEtPlace(boolean visible) {
        etPlace.setText(null);
        etPlaceRow.setVisibility(getVisibility(visible));
    }

    /**
     * show control for place ant regions
     *
     * @param rootView   view root view
     * @param position   position position of view
     * @param downloaded is downloaded ?
     */
    @SuppressWarnings({"EmptyCatchBlock", "unused"})
    private void showPlaceForPosition(final View rootView, final int position, boolean downloaded) {
        // The selected region is resolved from the country and region picker positions, not from
        // the position parameter, which only picks the visibility case further down.
        Country selectedCountry = getCountryForPosition(countryPicker.getValue(),
                getSortedCountryMap());
        // selected selectedRegion
        Region selectedRegion = getRegionFromPicker(regionPicker, selectedCountry);
        boolean placesVisible = false;
        boolean tlPlace = false;
        // if region has places fetched
        if (selectedRegion.getRegionPlaces().length != 0) {
            // places with hint
            final String[] places = ArraysManipulation.concat(
                    selectedRegion.getRegionPlaces(),
                    new String[]{
                            rootView.getContext()
                                    .getResources()
                                    .getString(R.string.select_place_text)
                    }
            );
            // populate places with places for selectedRegion
            populatePlacesPicker(places);
            // force downloaded
            placesVisible = true;
            downloaded = true;
            // if not downloaded
        } else if (!downloaded) {
            // fetch places for given selectedRegion
            tryFetchPlacesForRegion(selectedRegion);
            placesVisible = false;
            tlPlace = false;
        }
        // Position -1 asks for the free-text place row instead of the places picker; position 0,
        // the default region, hides both and empties the picker unless it is already empty.
        if (position == -1) {
            tlPlace = true;
            placesVisible = false;
        } else if (position == 0) {
            placesVisible = false;
            tlPlace = false;
            // if no places populate with null
            if (!noPlaces) {
                populatePlacesPicker(null);
            }
        }
        // invisible rows
        setPlacesVisibility(rootView, placesVisible, tlPlace);
        // if was downloaded unblock
        if (downloaded) {
            regionPicker.setTextColor(Color.GREEN);
            unblock();
        }
    }

    /**
     * show selected region
     *
     * @param rootView   given root rootView
     * @param position   position given position
     * @param downloaded is downloaded
     * @return regions of country
     */
    @NonNull
    @SuppressWarnings("EmptyCatchBlock")
    private Map<String, Region> showRegionForPosition(final View rootView,
                                                      final int position, boolean downloaded) {
        // The default hint country has no regions, counts as downloaded and hides every dependent
        // row. Another country with an empty region map starts a fetch unless this is the reply to
        // one, in which case the free-text place row is shown. A country with regions fills the
        // region picker and shows it.
        boolean regionsVisible = false;
        boolean placesVisible = false;
        boolean tlPlace = false;
        Country selectedCountry = getCountryForPosition(position, getSortedCountryMap());
        Map<String, Region> given = selectedCountry.getRegions();
        // if not default country
        if (!selectedCountry.equals(Country.getDefault(
                getSettings().getUserContentLangOrDefaultSupported()))) {
            // is empty
            if (given.isEmpty()) {
                if (!downloaded) {
                    tryFetchRegionsForCountry(selectedCountry);
                } else {
                    // set tl view
                    tlPlace = true;
                }
            } else {
                String[] regions = Countries.convertMapKeysToStringList(given);
                populateRegionPicker(regions);
                regionsVisible = true;
                downloaded = true;
            }
        } else {
            downloaded = true;
        }
        // The places row always starts hidden after a country change; it is shown only after a
        // region is picked.
        setRegionsAndPlacesRowsVisibility(rootView, regionsVisible, placesVisible, tlPlace);
        // As with places, the country picker turns green and the pickers are enabled only once the
        // region data is settled.
        if (downloaded) {
            countryPicker.setTextColor(Color.GREEN);
            unblock();
        }
        // The selected country's region map is returned as it was read, before any fetch fills it.
        return given;
    }

    /**
     * get country for position from country map
     *
     * @param position   index of country in list
     * @param countryMap country map
     * @return country or default country
     */
    @NonNull
    protected Country getCountryForPosition(final int position, final Map<String, Country> countryMap) {
        // The position indexes the map's key list. A position past the end, or a key with no
        // value, falls back to the default country for the content language; example: with 5 keys,
        // position 7 gives the default country.
        String key = null;
        Country country = null;
        String[] keys = Countries.convertMapKeysToStringList(countryMap);
        if (keys.length > position) {
            key = keys[position];
        }
        if (key != null) {
            country = countryMap.get(key);
        }
        if (country == null) {
            country = Country.getDefault(getSettings().getUserContentLangOrDefaultSupported());
        }
        return country;
    }

    /**
     * is fetching data ?
     *
     * @return true if fetching is running
     */
    protected boolean isFetchingData() {
        return fetching;
    }

    /**
     * get selected region from region picker from given root
     *
     * @param rootView given root
     * @return region or default region
     */
    @NonNull
    protected Region getRegionFromPicker(final View rootView, final Country fetchedCountry) {
        // The region picker is looked up under the given view by its id, and its value indexes the
        // country's indexed region map. A missing entry, such as any position for a country with
        // no regions, gives the default region for the device language.
        pl.torvavik.base.android.widgets.NumberPicker picker = (pl.torvavik.base.android.widgets.NumberPicker)
                rootView.findViewById(R.id.npRegion);
        // pos
        int pos = picker.getValue();
        Region fetchedRegion = fetchedCountry.getRegions().getValueByIndex(pos);
        if (fetchedRegion == null) {
            fetchedRegion = Region.getDefault(getSettings().getDeviceSafe().getDeviceLang());
        }
        return fetchedRegion;
    }

    /**
     * create sorted country map with default country
     *
     * @return countryMap of countries
     */
    private Map<String, Country> createSortedCountryMapWithHint() {
        // Countries are sorted first, then the default hint country is added under its own name.
        Countries countries = Countries.getInstance(this);
        Map<String, Country> map = countries.getCountries();
        // sort map
        map = Countries.sortByComparator(map);
        String lang = getSettings().getUserContentLangOrDefaultSupported();
        // country with hint
        Country hintCountry = Country.getDefault(lang);
        // hint country - default
        map.put(hintCountry.getCountryName(), hintCountry);
        return map;
    }

    /**
     * create map by Country Code
     *
     * @return map of countries
     */
    protected Map<String, Country> createMapByCC() {
        // Builds the same sorted map with the hint country and re-keys it by country code.
        return Countries.remapToCC(createSortedCountryMapWithHint());
    }

    /**
     * place string to register to alert dialog, get from selected
     *
     * @return place string to register in alert dialog
     */
    @NonNull
    private String getPlaceStringToRegister(Region selectedRegion) {
        // get place - from region
        try {
            // The picker's last position holds the appended hint, so it returns the empty string;
            // an index past the region's places is logged and also returns the empty string.
            int placePos = placesPicker.getValue();
            if (placePos != placesPicker.getMaxValue()) {
                return selectedRegion.getRegionPlaces()[placePos];
            }
        } catch (IndexOutOfBoundsException iobX) {
            getLogger().error(iobX.getMessage());
        }
        return MessageManager.EMPTY_STRING;
    }

    // Fills the four place fields of the registration data and returns the same object. The
    // default country leaves them all null. A default region sends only the free-text place. A
    // real region sends its id and name, plus the picked place unless the hint or an out-of-range
    // entry is selected; example: places a and b, picker value 1 gives b, value 2, the hint, gives
    // null.
    public RegistrationData2 collectPlaceData(RegistrationData2 registrationData, View rootView) {
        // dane do rejestracji
        final int selectedCountryIdx = getCountryPicker().getValue();
        // wyb kraj
        final Country selectedCountry = getCountryForPosition(selectedCountryIdx, getSortedCountryMap());
        String regionId = null;
        String regionName = null;
        String placeStr = null;
        String countryCode = null;
        // selected region
        Region selectedRegion;
        if (!selectedCountry.equals(Country.getDefault(getSettings().getUserContentLangOrDefaultSupported()))) {
            countryCode = selectedCountry.getCountryCode();
            // region for selected country
            selectedRegion = getRegionFromPicker(rootView, selectedCountry);
            if (!selectedRegion.equals(Region.getDefault(getSettings().getDeviceSafe().getDeviceLang()))) {
                regionId = selectedRegion.getRegionIdAsString();
                regionName = selectedRegion.getRegionName();
                // place
                int placePos = getPlacesPicker().getValue();
                if (placePos != getPlacesPicker().getMaxValue()
                        && placePos < selectedRegion.getRegionPlaces().length) {
                    placeStr = selectedRegion.getRegionPlaces()[placePos];
                }
            } else {
                // selectedRegion is default
                placeStr = getEtPlace().getText().toString();
            }
        }
        registrationData.setCountryCode(countryCode);
        registrationData.setRegionId(regionId);
        registrationData.setRegionName(regionName);
        registrationData.setPlace(placeStr);
        return registrationData;
    }

    // The UI is disabled before the request is sent and enabled again only by onRegisterComplete,
    // for a failed reply, or by onError. Login, password and email are trimmed. Day, month and
    // year are sent as strings, the month 1-based.
    private void register() {
        useInformHandlerExit();
        UtilsApp.hideSoftKeyboard(this);
        mainView.gainTLFocus();
        // disable all
        mainView.disableWithChildren();
        String email;
        String login = loginField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        email = emailField.getText().toString().trim();
         /*
          dane urodzeniowe uzytkownika
         */
        String myDay = String.valueOf(birthDayPicker.getValue());
        String myMon = String.valueOf(birthMonthPicker.getValue());
        String myYear = String.valueOf(birthYearPicker.getValue());
        BirthDate myDate = new BirthDate(myDay, myMon, myYear, null);
        // dane partnera
        BirthDate apDate = null;
        RegistrationData2 reg2;
        // Partner birth date and both couple gender ids are collected only when the main gender is
        // couple; otherwise the partner date stays null.
        final Gender gender = Gender.getByPosFromAllNames(genderPicker.getValue());
        // musimy dac date partnera
        if (gender == Gender.COUPLE) {
            String apDay = String.valueOf(partnerBirthDayPicker.getValue());
            String apMon = String.valueOf(partnerBirthMonthPicker.getValue());
            String apYear = String.valueOf(partnerBirthYearPicker.getValue());
            String apGender = Gender.getByPosFromAllNames(genderPartnerPicker.getValue()).getIdAsString();
            apDate = new BirthDate(apDay, apMon, apYear, apGender);
            String myGender = Gender.getByPosFromAllNames(genderMinePicker.getValue()).getIdAsString();
            myDate.setGender(myGender);
        }
        // dynamiczne rozszerzanie rejestracji
        reg2 = new RegistrationData<>(gender.getIdAsString(), myDate, apDate);
        // Location fields are added to the registration data after the gender and birth dates are
        // set.
        reg2 = collectPlaceData(reg2, getView());
        // create user
        currentUser = getSessionManager().getUserSet()
                .createNew(getSessionManager().getPasswordStorage());
        // set base data
        IBaseData baseData = currentUser.getBaseData();
        baseData.setUserLogin(login);
        baseData.setUserPassword(password);
        baseData.setUserEmail(email);
        baseData.setUserAutoLog(true);
        currentUser.setRegistrationData(reg2);
        // zrobienie querylogin dla query
        String query = reg2.getQuery(baseData, true);
        // exec request
        GetRawSerializableResponse task =
                new GetRawSerializableResponse<>(this, null, URLS.DatezoneUrls.REGISTRATION_PAGE, query, REQUEST_REGISTER);
        // The registration request runs at priority 5 with no serialized object; its reply, after
        // any redirect, comes back as REQUEST_REGISTER.
        submitRunnableTask(task, 5);
        // An analytics event records that the registration was sent, tagged with the entered
        // email.
        getEventsInterface(getActivity()).sendAccountingEvent(EventsInterfaces.AccountEvent.REGISTRATION_SEND_EVENT, email);
    }

    /* reg complete */
    private String getTextForSupportedLanguage(ISettings settings) {
        // Picks the reply text for the device GUI language, Polish for pl and English for anything
        // else, and returns only its first 15 characters.
        String ret;
        String lang = settings.getDeviceSupportedGuiLang();
        int oct = 15;// offset content text
        switch (lang) {
            case "pl":
                ret = "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w " +
                        "link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w " +
                        "folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.";
                break;
            case "en":
            default:
                ret = "The process of setting up new account has been initiated. Please check " +
                        "your e-mail and click on the confirmation link. If you have not received the " +
                        "message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.";
                break;
        }
        // return only core text
        return ret.substring(0, oct);
    }

    // Same as the GUI-language version but keyed on the user's content language;
    // onRegisterComplete uses this prefix to recognise a successful reply.
    private String getTextForContentLang(ISettings settings) {
        String ret;
        String lang = settings.getUserContentLangOrDefaultSupported();
        int oct = 15;// offset content text
        switch (lang) {
            case "pl":
                ret = "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w " +
                        "link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w " +
                        "folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.";
                break;
            case "en":
            default:
                ret = "The process of setting up new account has been initiated. Please check " +
                        "your e-mail and click on the confirmation link. If you have not received the " +
                        "message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.";
                break;
        }
        // return only core text
        return ret.substring(0, oct);
    }

    /**
     * on reg complete
     *
     * @param resultDoc doc
     * @return true if handled ok
     */
    public boolean onRegisterComplete(Document resultDoc) {
        // The system message is pulled from the reply document and queued with 10, so the
        // registered check depends on the message text the server returns.
        MessageManager.TextMessage msg = MessageManager.SYSTEM.tryGetMessage(resultDoc);
        // focus
        scrollContainer.fullScroll(ScrollView.FOCUS_UP);
        MessageManager.SYSTEM.addNew(10, msg);
        String text = msg.getMessageText();
        // flip register
        if (text.contains(getTextForContentLang(getSettings()))) {
            registered = true;
            // refresh option menu
            invalidateOptionsMenu();
            currentUser.getBaseData().handleCreate(currentUser.getUserWebPart());
            currentUser.update(getSessionManager().getUserSet());
        }
        // Only a full success text in English or Polish keeps the form disabled; any other reply
        // enables it again so the user can change the data and resend.
        switch (text) {
            case "The process of setting up new account has been initiated. " +
                    "Please check your e-mail and click on the confirmation link. " +
                    "If you have not received the message with the link, " +
                    "please check the \"Spam\" or \"Others\" folder in your mailbox.":
            case "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij " +
                    "w link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, " +
                    "sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.": {
            }
            break;
            default:
                mainView.enableWithChildren();
                break;
        }
        EventsInterfaces eventsInterfaces = getEventsInterface(getActivity());
        // event
        if (registered) {
            eventsInterfaces.sendAccountingEvent(EventsInterfaces.AccountEvent.REGISTRATION_REGISTERED_EVENT,
                    currentUser.getBaseData().getEmail());
        } else {
            eventsInterfaces.sendAccountingEvent(EventsInterfaces.AccountEvent.REGISTRATION_FAILED_EVENT,
                    currentUser.getBaseData().getEmail());
        }
        // The inform handler checks the queued message for errors with the same 10 used when
        // adding it above.
        useInformHandlerToCheckError(10);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The register item is looked up in the menu and hidden once registration succeeded; a
        // null menu or missing item is skipped.
        boolean ret = super.onCreateOptionsMenu(menu);
        MenuItem mi = null;
        if (menu != null) {
            mi = menu.findItem(R.id.itemRegister);
        }
        if (mi != null) {
            mi.setVisible(!registered);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Register starts the request, log out acts like the back key, and any other item goes to
        // the base class.
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.itemRegister) {
            register();
        } else if (id == R.id.itemLogOut) {
            // on back pressed
            onBackPressed();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * on back pressed
     *
     * @return true if exception was handled, false otherwise
     */
    @Override
    protected boolean onGuardBackPressedSuccess() {
        // After the base handling, the screen is closed and the session manager checks login with
        // this activity's registered code.
        super.onGuardBackPressedSuccess();
        finish();
        getSessionManager().checkLogin(getActivityRegisteredCode());
        return true;
    }

    /*
        region liner custom interface (optional)
     */
    @Override
    public String onLinerShow(Liner liner) {
        // Before layout the adjustment waits for a layout pass. The listener removes itself after
        // the first layout change it sees.
        if (liner.isLaidOut()) {
            UtilsApp.adjustSoftInput(this);
        } else {
            liner.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Views.setFocusBeforeDesc((ViewGroup) v.getRootView(), true);
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
        // action
        Resources resources = liner.getView().getContext().getResources();
        // The liner button reads OK before registration and finish after it.
        return !registered ? resources.getString(R.string.OK) : resources.getString(R.string.finish_text);
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        // After registration a liner click leaves the screen like the back key; before it the
        // click is consumed without any action.
        if (registered) {
            onBackPressed();
        }
        return true;
    }

    /*
        endregion liner custom interface (optional)
     */

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({0L, 4L, 8L})
    public @interface VisibilityFlags {
    }
}
