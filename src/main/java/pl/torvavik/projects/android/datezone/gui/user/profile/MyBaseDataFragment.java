/*
 * Shows the signed-in user's profile as an expandable list of eight sections, fills its spinners,
 * checkboxes and text fields from the profile's about-data map, and on Save turns that map plus
 * the current control values into a form query that is submitted as a background request.
 * onCreateView returns an empty list view; onGuardViewCreatedSuccess inflates the sections into
 * it, then init binds the controls and fills them. The checkbox and about-me fields set by
 * bindControls are read later by setCbData and buildQuery, so init has to have run before a save.
 * A save runs onOptionsItemSelected, then saveData, then buildQuery, and the reply comes back
 * through onRawResponseSerializable or onError. The lifecycle and Liner callbacks show or hide the
 * save menu item.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.message.MessageManager.TextMessage;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserAddressFields;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.projects.android.datezone.dao.Address;
import pl.torvavik.projects.android.datezone.dao.Race;
import pl.torvavik.projects.android.datezone.dao.Sylwetka;
import pl.torvavik.projects.android.datezone.dao.UserAddress;
import pl.torvavik.projects.android.datezone.dao.UserField;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.PlaceFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

public class MyBaseDataFragment extends PlaceFragment {

    /**
     * Generated once per instance and given to the root list view in onCreateView, so the root
     * gets a runtime id rather than one from a layout.
     */
    private final int containerViewId = UtilsViewsBase.generateViewId();
    /**
     * These control references stay null until bindControls runs from init; setCbData and
     * buildQuery dereference them without checks.
     */
    private EditText aboutMeEditText;
    private CheckBox searchWomenCheckBox;
    private CheckBox searchMenCheckBox;
    private CheckBox searchCouplesCheckBox;
    private CheckBox searchTransCheckBox;

    private CheckBox cyberCheckBox;
    private CheckBox longTermFriendshipCheckBox;
    private CheckBox flirtCheckBox;
    private CheckBox loveCheckBox;
    private CheckBox friendshipCheckBox;
    private CheckBox realMeetingsCheckBox;
    private CheckBox romanceCheckBox;
    private CheckBox bdsmCheckBox;
    private CheckBox sponsorCheckBox;
    private CheckBox sponsoredCheckBox;
    /**
     * Captured in onCreateOptionsMenu and again on a save click; stays null until then, which
     * showSaveButton tolerates.
     */
    private MenuItem saveMenuItem;
    /**
     * Holds the address object passed to setData while the profile is being filled.
     */
    private UserAddressFields savedAddress;


    private float primTextSize;

    /**
     * The dialog shown in init when profile data is missing uses this tag, and onGuardPauseSuccess
     * dismisses by the same tag, so the two must stay equal.
     */
    private static final String DIALOG_TAG = "my_data_fragment_tag";

    /**
     * Lets PlaceFragment bind its place controls first, then looks up each search checkbox,
     * purpose checkbox and the about-me field under exLv by id.
     */
    private void bindControls(View exLv, ISettings settings) {
        // Falls back to 14 when either the settings or their theme is missing.
        primTextSize = settings != null &&
                settings.getTheme() != null ? settings.getTheme().getPrimTextSize() : 14F;
        bindPlaceControls(exLv, settings);
        searchWomenCheckBox = (CheckBox) exLv.findViewById(R.id.cbSearchWomen);
        searchMenCheckBox = (CheckBox) exLv.findViewById(R.id.cbSearchMan);
        searchCouplesCheckBox = (CheckBox) exLv.findViewById(R.id.cbSearchCouples);
        searchTransCheckBox = (CheckBox) exLv.findViewById(R.id.cbSearchTrans);
        cyberCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_cyber);
        longTermFriendshipCheckBox =
                (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_dluzsza_znajomosc);
        flirtCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_flirt);
        loveCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_milosc);
        friendshipCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_przyjazn);
        realMeetingsCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_realne_spotkania);
        romanceCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_romans);
        bdsmCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_seks_b_z);
        sponsorCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_sponsora);
        sponsoredCheckBox = (CheckBox) exLv.findViewById(R.id.cb_szukam_cel_zasponsoruje);
        aboutMeEditText = (EditText) exLv.findViewById(R.id.etAboutMe);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.about_me_fragment_title);
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DataExpandableListView parent = new DataExpandableListView(getActivity());
        parent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setId(containerViewId);
        return parent;
    }

    @Override
    public void onGuardViewCreatedSuccess(final View view, final Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, so the save item would never be
        // captured or shown.
        setHasOptionsMenu(true);
        // Stops the keyboard from resizing or panning the window. It is set on the host activity's
        // window, so it applies to the whole activity.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        DataExpandableListView dataExpandableListView = (DataExpandableListView) view;
        LayoutInflater from = LayoutInflater.from(getActivity());
        // Each section is inflated with the list as parent so its layout params resolve, but with
        // attachToRoot false, because the adapter places the views.
        View baseData = from.inflate(R.layout.data_bd_layout, dataExpandableListView, false);
        View opis = from.inflate(R.layout.data_opis_layout, dataExpandableListView, false);
        View about = from.inflate(R.layout.data_aboutme_layout, dataExpandableListView, false);
        View place = from.inflate(R.layout.data_place_layout, dataExpandableListView, false);
        View lookingFor = from.inflate(R.layout.data_searchfor_layout, dataExpandableListView, false);
        View age = from.inflate(R.layout.data_age_layout, dataExpandableListView, false);
        View purpose = from.inflate(R.layout.data_purpose_layout, dataExpandableListView, false);
        View introText = from.inflate(R.layout.data_intro_layout, dataExpandableListView, false);
        if (getSettings() != null && getSettings().getTheme() != null
                && getSettings().getTheme().getToolbarExDrawable() != null) {
            getSettings()
                    .getTheme()
                    .getToolbarExDrawable()
                    .getDrawable();
        }

        // Keys are string resource ids used as group titles and values are the section views; the
        // intro hint section is put first.
        DataExpandableViewAdapter dataExpandable = new DataExpandableViewAdapter<>(getActivity(),
                new IndexedLinkedHashMap<Integer, View>() {
                    {
                        put(R.string.tvExpandableProfileDataHint_title, introText);
                        put(R.string.tvBaseData_text, baseData);
                        put(R.string.tvRestDataWyglad_text, opis);
                        put(R.string.tvAboutMeData_text, about);
                        put(R.string.tvRestDataZamieszkaniePobyt_text, place);
                        put(R.string.iSearchForText, lookingFor);
                        put(R.string.search_label_age, age);
                        put(R.string.search_label_purpose, purpose);
                    }
                }).setPaddingAll();
        // The adapter must be set before expandGroup, because expanding needs the groups to exist.
        dataExpandableListView.setAdapter(dataExpandable);
        // Opens the first group so one section is already expanded when the screen appears.
        dataExpandableListView.expandGroup(0);
        // Runs before init, so every value that init loads from the profile is applied after
        // whatever this call restores.
        restoreInitialValues(view);
        ISettings settings = getSettings();
        // Binds the controls and fills them from the current user's profile; see init.
        init(view, settings);
    }

    /**
     * Two nested try blocks handle failure. A NullPointerException anywhere in the filling, such
     * as a null about map, a null gender or a missing row in the couple layout, is logged. A
     * dialog follows only when the profile reports its about map as not set and the fragment is
     * attached. An IllegalStateException raised while reading the session ends the host activity.
     */
    private void init(View exLv, ISettings settings) {
        bindControls(exLv, settings);
        try {
            ISUser currentUser = getFragmentSessionManager().getCurrentUser();
            UserDetails profile = currentUser.getProfile();
            Map<String, String> userAboutDataMap
                    = profile.getUserAboutDataMap();
            try {
                Gender gender = profile.getGender();
                // Read up front because the couple branch reuses it for the name labels.
                String imie = userAboutDataMap.get("imie");
                if (exLv != null) {
                    EditText etUserFirstName = (EditText) exLv.findViewById(R.id.etMyName);
                    if (etUserFirstName != null) {
                        etUserFirstName.setText(imie);
                    }
                    TextView tvMyGender = (TextView) exLv.findViewById(R.id.tvMyGender);
                    if (tvMyGender != null) {
                        // The localized gender array is passed to Gender on the next line before
                        // the label lookup runs, so the label is looked up only after that call.
                        String[] genderNames = getResources().getStringArray(R.array.gender);
                        Gender.createFromArray(genderNames);
                        tvMyGender.setText(Gender.getOvverridenGenderName(gender));
                    }
                    TextView tvMyBirthDate = (TextView) exLv.findViewById(R.id.tvMyBirthDate);
                    if (tvMyBirthDate != null) {
                        // The birth date is shown as the profile returns it, with no formatting
                        // here.
                        tvMyBirthDate.setText(currentUser.getProfile().getBirthDate());
                    }
                    // wzrost
                    setSpinner(exLv, settings, R.id.spWzrost, currentUser, "wzrost",
                            null, R.array.spWzrostEntries, 0, true);
                    // waga i sylwetka
                    setSpinner(exLv, settings, R.id.spWaga, currentUser, "sylwetka",
                            Sylwetka.getAllNames(getActivity()), -1, 1, false);
                    // zwiazki
                    setSpinner(exLv, settings, R.id.spRelationship, currentUser, "zwiazki",
                            null, R.array.spRelationshipEntries, 0, false);
                    // dzieci
                    setSpinner(exLv, settings, R.id.spChildren, currentUser, "dzieci",
                            null, R.array.spChildrenEntries, 0, false);

                    // szukam w wieku od do
                    setSpinner(exLv, settings, R.id.spAgeFrom, currentUser, "szukam_wiek_od",
                            null, R.array.spAge, 0, true);
                    // Both age bounds use the same spAge array and match by value (int2Index
                    // true), and buildQuery reads them back with getValue; the lookup mode and the
                    // read method must stay paired.
                    setSpinner(exLv, settings, R.id.spAgeTo, currentUser, "szukam_wiek_do",
                            null, R.array.spAge, 0, true);
                    //wlosy
                    setSpinner(exLv, settings, R.id.spHairs, currentUser, "kolor_wlosow",
                            null, R.array.spHairsEntries, 0, false);
                    //alkohol
                    setSpinner(exLv, settings, R.id.spAlcohol, currentUser, "alkohol",
                            null, R.array.spAlcoholEntries, 0, false);
                    //papierosy
                    setSpinner(exLv, settings, R.id.spCigarettes, currentUser, "papierosy",
                            null, R.array.spCigarettesEntries, 0, false);
                    //rasa
                    setSpinner(exLv, settings, R.id.spRace, currentUser, "rasa",
                            Race.getAllNames(getActivity()), -1, 0, false);

                    // A null gender throws here and is caught by the NullPointerException handler
                    // below. For couples, the partner rows are made visible and filled. The
                    // visibility matters later, because buildQuery reads a partner control only
                    // when isRowVisible reports its row as visible, and otherwise sends the stored
                    // map value unchanged.
                    if (gender.equals(Gender.COUPLE)) {
                        //zapelnienie tylko w przypadku gdy jest para
                        //pokaz wiersze
                        View trCoupleName = exLv.findViewById(R.id.trMyNameCouple);
                        // Each of these lookups must exist in the inflated layouts; a missing row
                        // throws and aborts the rest of the filling, including the address and
                        // checkboxes.
                        trCoupleName.setVisibility(View.VISIBLE);
                        View trCoupleDate = exLv.findViewById(R.id.trMyBirthDateCouple);
                        trCoupleDate.setVisibility(View.VISIBLE);
                        View trWzrost = exLv.findViewById(R.id.trWzrostPara);
                        trWzrost.setVisibility(View.VISIBLE);
                        View trWaga = exLv.findViewById(R.id.trWagaPara);
                        trWaga.setVisibility(View.VISIBLE);
                        View trRace = exLv.findViewById(R.id.trRacePara);
                        trRace.setVisibility(View.VISIBLE);
                        View trHairs = exLv.findViewById(R.id.trHairsPara);
                        trHairs.setVisibility(View.VISIBLE);
                        View trAlcohol = exLv.findViewById(R.id.trAlcoholPara);
                        trAlcohol.setVisibility(View.VISIBLE);
                        View trCigarettes = exLv.findViewById(R.id.trCigarettesPara);
                        trCigarettes.setVisibility(View.VISIBLE);
                        //pola tekstowe
                        String name_couple = userAboutDataMap.get("imie_para");
                        // The partner name field is forced visible as well as its row and gets the
                        // stored "imie_para" value.
                        EditText etUserFirstNameCouple = (EditText) exLv.findViewById(R.id.etMyNameCouple);
                        etUserFirstNameCouple.setVisibility(View.VISIBLE);
                        etUserFirstNameCouple.setText(name_couple);
                        // Shows both names in the label strip so the user can tell the primary and
                        // partner columns apart.
                        appendLabels(exLv, imie, name_couple);
                        // The partner birth date parts are stored under bracketed keys, unlike the
                        // plain keys used for the spinners.
                        String year = userAboutDataMap.get("aUserDane[rok_urodzenia_para]");
                        String month = userAboutDataMap.get("aUserDane[miesiac_urodzenia_para]");
                        String day = userAboutDataMap.get("aUserDane[dzien_urodzenia_para]");
                        TextView tvMyBirthDateCouple = (TextView) exLv.findViewById(R.id.tvMyBirthDateCouple);
                        // The date is joined as day, month and year with single spaces; a missing
                        // part prints as the text "null" through string concatenation.
                        tvMyBirthDateCouple.setText(day + " " + month + " " + year);
                        //wzrost para
                        setSpinner(exLv, settings, R.id.spWzrostPara, currentUser, "wzrost_para",
                                null, R.array.spWzrostEntries, 0, true);
                        // waga i sylwetka para
                        setSpinner(exLv, settings, R.id.spWagaPara, currentUser, "sylwetka_para",
                                Sylwetka.getAllNames(getActivity()), -1, 1, false);
                        //wlosy para
                        setSpinner(exLv, settings, R.id.spHairsPara, currentUser, "kolor_wlosow_para",
                                null, R.array.spHairsEntries, 0, false);
                        //alkohol
                        setSpinner(exLv, settings, R.id.spAlcoholPara, currentUser, "alkohol_para",
                                null, R.array.spAlcoholEntries, 0, false);
                        //papierosy
                        setSpinner(exLv, settings, R.id.spCigarettesPara, currentUser, "papierosy_para",
                                null, R.array.spCigarettesEntries, 0, false);
                        //rasa
                        setSpinner(exLv, settings, R.id.spRacePara, currentUser, "rasa_para",
                                Race.getAllNames(getActivity()), -1, 0, false);
                    }
                    // Only the male spinner is filled here; its row's visibility is not changed in
                    // this method, and buildQuery reads this spinner only when trPenisSize is
                    // visible.
                    if (gender.equals(Gender.MALE)) {
                        setSpinner(exLv, settings, R.id.spPenisSize, currentUser, "dlugosc_penisa",
                                null, R.array.spPenisEntries, 0, true);
                    }
                    // Likewise, the bust spinner is read on save only when trBiustSize is visible.
                    if (gender.equals(Gender.FEMALE)) {
                        setSpinner(exLv, settings, R.id.spBiustSize, currentUser, "rozmiar_biustu",
                                null, R.array.spBiustEntries, 0, false);
                    }

                    //address
                    UserAddressFields userAddress = profile.
                            getUserAddress();
                    // Hands the profile address to the place controls; see setData.
                    setData(exLv, settings, userAddress);
                    // The about-me text comes from the bracketed key "aUserDane[o_mnie]". The
                    // checkboxes are then set from their stored flags in the same order as
                    // setCbData's parameters.
                    aboutMeEditText.setText(userAboutDataMap.get("aUserDane[o_mnie]"));
                    //checkboxy
                    setCbData(userAboutDataMap.get("szukam_kobiet"),
                            userAboutDataMap.get("szukam_mezczyzn"),
                            userAboutDataMap.get("szukam_par"),
                            userAboutDataMap.get("szukam_trans"),
                            userAboutDataMap.get("szukam_cel_cyber"),
                            userAboutDataMap.get("szukam_cel_dluzsza_znajomosc"),
                            userAboutDataMap.get("szukam_cel_flirt"),
                            userAboutDataMap.get("szukam_cel_milosc"),
                            userAboutDataMap.get("szukam_cel_przyjazn"),
                            userAboutDataMap.get("szukam_cel_realne_spotkania"),
                            userAboutDataMap.get("szukam_cel_romans"),
                            userAboutDataMap.get("szukam_cel_seks_b_z"),
                            userAboutDataMap.get("szukam_cel_sponsora"),
                            userAboutDataMap.get("szukam_cel_zasponsoruje"));

                }
            } catch (NullPointerException npx) {
                // The exception message is only logged; if the profile says its about map is set,
                // no dialog appears and the screen stays partly filled.
                getLogger().error(npx.getMessage());
                if (!currentUser.getProfile().isUserAboutMapSet()) {
                    if (isAttached()) {
                        String text = getActivity().getResources().getString(R.string.user_profile_data_not_loaded);
                        // The "none" text is passed as the last argument of the dialog, and the
                        // dialog is dismissed by DIALOG_TAG on pause.
                        new DialogUtils().showDialogFragment(
                                getActivity(),
                                DIALOG_TAG,
                                text,
                                getActivity().getString(R.string.OK),
                                "none");
                    }
                }
            }
        } catch (IllegalStateException e) {
            // Any IllegalStateException while reading the session closes the host activity, but
            // only when the fragment is still attached and getActivity is usable.
            getLogger().error(e.getMessage());
            if (isAttached()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Nothing happens when the profile or its about map is missing. Otherwise it reads the stored
     * string under type and makes sure the spinner has an adapter. A new adapter is built from bI
     * when given, otherwise from the resource array bIId, starting at indexFrom; callers passing
     * an array use -1 for bIId. The last item is relabelled as the "don't show" entry. int2Index
     * picks how the stored string is matched: true matches by item value, false by the item's own
     * index string. Both fall back to the last item, so a key absent from the map selects the
     * "don't show" entry.
     */
    private void setSpinner(final View view,
                            ISettings mSettings, int id,
                            ISUser mCurrentUser,
                            String type,
                            Object[] bI,
                            int bIId,
                            int indexFrom,
                            boolean int2Index) {
        String second = null;
        UserDetails profile = mCurrentUser.getProfile();
        if (profile!=null) {
            Map<String, String> aboutMap = profile.getUserAboutDataMap();
            if (aboutMap != null) {
                second = aboutMap.get(type);
                // The spinner must exist under view; a missing id throws on getAdapter.
                Spinner spw = (Spinner) view.findViewById(id);
                SpinnerItemAdapter<BaseSpinnerItem> sb =
                        (SpinnerItemAdapter<BaseSpinnerItem>) spw.getAdapter();
                // An adapter left from an earlier fill is reused, so the last item is not rebuilt
                // and only the selection is set again.
                if (sb == null) {
                    if (bI != null) {
                        sb = SpinnerItemAdapter
                                .getAdapterForBaseItemArray(view
                                                .getContext(), bI,
                                        indexFrom).setSettings(mSettings);
                    } else {
                        sb = SpinnerItemAdapter
                                .getAdapterForBaseItemArray(view
                                                .getContext(), bIId,
                                        indexFrom).setSettings(mSettings);
                    }
                    //ostatni nazwij Nie pokazuj
                    int count = sb.getCount();
                    if (count > 0) {
                        // getSpinnerItem treats the last position as "no value" and returns
                        // EMPTY_ITEM for it, so this relabelling and that check depend on each
                        // other.
                        sb.getItem(count - 1).setItemText(BaseSpinnerItem.DONT_SHOW_VALUE_TEXT);
                    }
                    spw.setAdapter(sb);
                }
                // For example, with int2Index true and a stored height matching the value of item
                // 12, item 12 is selected; with a null stored string, the last, "don't show",
                // position is chosen.
                int selection = (int2Index ?
                        sb.getItemPositionByValueOrLastAsDefault(
                                second
                        ) : sb.getItemPositionByOwnString2IndexOrLastAsDefault(
                        second

                ));
                spw.setSelection(selection);
            }
        }
    }

    /**
     * Used only for couples: reveals the name-label strip and puts the primary and partner names
     * into its two labels. Each id must exist, or the call throws.
     */
    private void appendLabels(   View view, String imie, String imiePara) {
        View viewById = view.findViewById(R.id.llNameLabels);
        viewById.setVisibility(View.VISIBLE);
        TextView tvImie = (TextView) view.findViewById(R.id.tvNameLabel);
        tvImie.setText(imie);
        TextView imie_para = (TextView) view.findViewById(R.id.tvNameLabelCouple);
        imie_para.setText(imiePara);
    }


    /**
     * The fourteen flags are matched by position, so the argument order in init must match the
     * checkbox order here. Each box is checked only when its stored flag is exactly "1".
     */
    private void setCbData(String cbFeMaleField,
                           String cbMaleField,
                           String cbCoupleField,
                           String cbTransField,
                           String szukam_cel_cyber,
                           String szukam_cel_dluzsza_znajomosc,
                           String szukam_cel_flirt,
                           String szukam_cel_milosc,
                           String szukam_cel_przyjaz,
                           String szukam_cel_realne_spotkania,
                           String szukam_cel_romans,
                           String szukam_cel_seks_b_z,
                           String szukam_cel_sponsora,
                           String szukam_cel_zasponsoruje) {
        searchWomenCheckBox.setChecked(isCheckedField(cbFeMaleField));
        searchMenCheckBox.setChecked(isCheckedField(cbMaleField));
        searchCouplesCheckBox.setChecked(isCheckedField(cbCoupleField));
        searchTransCheckBox.setChecked(isCheckedField(cbTransField));
        cyberCheckBox.setChecked(isCheckedField(szukam_cel_cyber));
        longTermFriendshipCheckBox.setChecked(isCheckedField(szukam_cel_dluzsza_znajomosc));
        flirtCheckBox.setChecked(isCheckedField(szukam_cel_flirt));
        loveCheckBox.setChecked(isCheckedField(szukam_cel_milosc));
        friendshipCheckBox.setChecked(isCheckedField(szukam_cel_przyjaz));
        realMeetingsCheckBox.setChecked(isCheckedField(szukam_cel_realne_spotkania));
        romanceCheckBox.setChecked(isCheckedField(szukam_cel_romans));
        bdsmCheckBox.setChecked(isCheckedField(szukam_cel_seks_b_z));
        sponsorCheckBox.setChecked(isCheckedField(szukam_cel_sponsora));
        sponsoredCheckBox.setChecked(isCheckedField(szukam_cel_zasponsoruje));
    }

    /**
     * Only the exact text "1" counts; null, "on", "true" or " 1" all give false. buildQuery writes
     * "on" or "" for these keys, so what is read here and what is sent differ in form.
     */
    private boolean isCheckedField(String cbString) {
        return cbString != null && cbString.equals("1");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.itemSave);
        setSaveButton(item);
        showSaveButton(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            final int i = item.getItemId();
            if (i == R.id.itemSave) {
                setSaveButton(item);
                showSaveButton(false);
                saveData(getView());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the query from the current user's profile and the on-screen controls, then queues a
     * GetRawSerializableResponse for the save page. The literal 5 given to the request and to
     * submitRunnableTask has the same value as SAVE_REQUEST_CODE, which the response switch
     * handles.
     */
    private void saveData(View view) {
        try {
            ISUser currentUser = getFragmentSessionManager().getCurrentUser();
            UserDetails up = currentUser.getProfile();
            //getQuery
            String query = buildQuery(view, up);
            //send
            GetRawSerializableResponse rawResponse = new GetRawSerializableResponse<>(
                    this,
                    null,
                    URLS.DatezoneUrls.SAVE_ABOUT_ME_PAGE,
                    query,
                    5);
            getMainViewActivity().submitRunnableTask(rawResponse, 5);
        } catch (IllegalStateException e) {
            getLogger().error(e.getMessage());
            if (isAttached()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Appends the address only when the query does not already contain "&wojewodztwo=". For
     * example, a builder holding "imie=X&wzrost=170" lacks it, so "&" and the address query from
     * collectUserAddres are added. A region parameter at the very start of the query, with no
     * leading ampersand, would not be detected.
     */
    private StringBuilder ensureAddressPresent(View rootView, StringBuilder queryBuilder,
                                               boolean encoded) throws UnsupportedEncodingException {
        String regionParameter = AsciiStrings.STRING_AMPERSAND +
                "wojewodztwo" +
                AsciiStrings.STRING_EQUAL;
        if(!queryBuilder.toString().contains(regionParameter)) {
            String query = collectUserAddres(rootView).getQuery(true,encoded);
            queryBuilder.append(AsciiStrings.STRING_AMPERSAND).append(query);
        }
        return queryBuilder;
    }

    /**
     * The three address keys are removed first, so the address is always added by
     * ensureAddressPresent rather than taken from the stored map. For each entry with a non-empty
     * key, a key that contains "upodobania" or contains no "[" may get its value replaced from a
     * control by the switch. Keys that the switch does not name keep their stored value, and the
     * resulting value is put back into the map. Other bracketed keys are sent as stored. Pairs are
     * joined with "&", and the address follows the last pair.
     */
    private String buildQuery(View view, UserDetails up) {
        Map<String, String> map = up.getUserAboutDataMap();
        map.remove("kraj");
        map.remove("wojewodztwo");
        map.remove("miejscowosc");

        Set<java.util.Map.Entry<String, String>> set = map.entrySet();
        Iterator<java.util.Map.Entry<String, String>> iterator = set.iterator();
        StringBuilder queryBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            try {
                java.util.Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!key.isEmpty()) {
                    String pairEncoded;
                    // Keys such as "aUserDane[o_mnie]" bypass the switch and are sent with the
                    // map's stored value, while the plain "o_mnie" key is the one refreshed from
                    // the about-me field.
                    if(key.contains("upodobania") || !key.contains("[")) {
                        switch (key) {
                            case "o_mnie":
                                value = ((EditText) view.findViewById(R.id.etAboutMe)).getText().toString();
                                break;
                            //spinnery
                            //zwiazki
                            case "zwiazki":
                                // Spinners filled with int2Index false are read with
                                // getItemOwnIndexAsStringOrDefault, and those filled by value
                                // (height, ages, penis size) are read with getValue, matching how
                                // setSpinner located their stored entries.
                                value = getSpinnerItem(R.id.spRelationship).getItemOwnIndexAsStringOrDefault();
                                break;
                            //dzieci
                            case "dzieci":
                                value = getSpinnerItem(R.id.spChildren).getItemOwnIndexAsStringOrDefault();
                                break;
                            case "imie"://Imie
                                // getView() is the same root that saveData passes in as view.
                                value = ((EditText) getView().findViewById(R.id.etMyName)).getText().toString();
                                break;
                            case "imie_para":

                                // When the partner row is hidden, value keeps the stored
                                // "imie_para" string, so non-couple profiles resend what they had.
                                if (isRowVisible(R.id.trMyNameCouple)) {
                                    EditText couple_name = (EditText) getView().findViewById(R.id.etMyNameCouple);
                                    value = couple_name.getText().toString();
                                }
                                break;
                            case "wzrost"://wzrost
                                // If the "don't show" position is selected, getSpinnerItem returns
                                // EMPTY_ITEM and whatever its getValue gives is sent.
                                value = getSpinnerItem(R.id.spWzrost).getValue();
                                break;
                            case "wzrost_para"://wzrost_para
                                // The partner spinners are read only when init made their rows
                                // visible, which happens only for couples.
                                if (isRowVisible(R.id.trWzrostPara)) {
                                    value = getSpinnerItem(R.id.spWzrostPara).getValue();
                                }
                                break;
                            case "sylwetka"://sylwetka
                                value = getSpinnerItem(R.id.spWaga).getItemOwnIndexAsStringOrDefault();
                                break;
                            case "sylwetka_para"://sylwetka_para
                                if (isRowVisible(R.id.trWagaPara)) {
                                    value = getSpinnerItem(R.id.spWagaPara).getItemOwnIndexAsStringOrDefault();
                                }
                                break;
                            case "dlugosc_penisa"://penis size
                                // This row's visibility is never set in this class, so whether the
                                // spinner is read depends on the layout's own visibility for
                                // trPenisSize.
                                if (isRowVisible(R.id.trPenisSize)) {
                                    value = getSpinnerItem(R.id.spPenisSize).getValue();
                                }
                                break;
                            case "rozmiar_biustu"://biust size
                                if (isRowVisible(R.id.trBiustSize)) {
                                    value = getSpinnerItem(R.id.spBiustSize).getItemOwnIndexAsStringOrDefault();
                                }
                                break;
                            case "kolor_wlosow": //wlosy
                                value = getSpinnerItem(R.id.spHairs).getItemOwnIndexAsStringOrDefault();
                                break;
                            case "kolor_wlosow_para"://wlosy para
                                if (isRowVisible(R.id.trHairsPara)) {
                                    value = getSpinnerItem(R.id.spHairsPara).getItemOwnIndexAsStringOrDefault();
                                }
                                break;
                            case "alkohol"://alkohol
                                value = getSpinnerItem(R.id.spAlcohol).getItemOwnIndexAsStringOrDefault();
                                break;
                            case "alkohol_para"://alkohol para
                                if (isRowVisible(R.id.trAlcoholPara)) {
                                    value = getSpinnerItem(R.id.spAlcoholPara).getItemOwnIndexAsStringOrDefault();
                                }
                                break;
                            case "papierosy": //papierosy
                                value = getSpinnerItem(R.id.spCigarettes).getItemOwnIndexAsStringOrDefault();
                                break;
                            case "papierosy_para"://papierosy para
                                if (isRowVisible(R.id.trCigarettesPara)) {
                                    value = getSpinnerItem(R.id.spCigarettesPara).getItemOwnIndexAsStringOrDefault();
                                }
                                break;
                            case "rasa":
                                value = getSpinnerItem(R.id.spRace).getItemOwnIndexAsStringOrDefault();
                                break;
                            case "rasa_para":
                                if (isRowVisible(R.id.trRacePara)) {
                                    value = getSpinnerItem(R.id.spRacePara).getItemOwnIndexAsStringOrDefault();
                                }
                                break;
                            //cb
                            case "szukam_kobiet":
                                // Each checkbox is sent as "on" when checked and as an empty
                                // string when not, so unchecking still sends the key with an empty
                                // value.
                                value = searchWomenCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_mezczyzn":
                                value = searchMenCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_par":
                                value = searchCouplesCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_trans":
                                value = searchTransCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_cyber":
                                value = cyberCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_dluzsza_znajomosc":
                                value = longTermFriendshipCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_flirt":
                                value = flirtCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_milosc":
                                value = loveCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_przyjazn":
                                value = friendshipCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_realne_spotkania":
                                value = realMeetingsCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_romans":
                                value = romanceCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_seks_b_z":
                                value = bdsmCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_sponsora":
                                value = sponsorCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_cel_zasponsoruje":
                                value = sponsoredCheckBox.isChecked()
                                        ? "on"
                                        : "";
                                break;
                            case "szukam_wiek_od": //wiek od do
                                // The age bounds use getValue because they were located by value
                                // when the spinners were filled.
                                value = getSpinnerItem(R.id.spAgeFrom).getValue();
                                break;
                            case "szukam_wiek_do":
                                value = getSpinnerItem(R.id.spAgeTo).getValue();
                                break;
                        }
                        // Writes the possibly updated value back under the same key.
                        map.put(key, value);
                    }
                    // The key and value are encoded as one pair by UtilsHttp before being
                    // appended.
                    pairEncoded = UtilsHttp.getPairEncoded(key, value);
                    queryBuilder.append(pairEncoded);
                    // An ampersand follows every pair except the last; after the last pair the
                    // address is appended with encoding on.
                    if (iterator.hasNext()) {
                        queryBuilder.append(AsciiStrings.STRING_AMPERSAND);
                    } else { //add address
                        ensureAddressPresent(view, queryBuilder,true);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure drops only this pair and the loop moves on to the next
                // entry.
                e.printStackTrace();
            }
        }
        return queryBuilder.toString();
    }

    /**
     * Takes any spinner id despite the parameter name. It returns EMPTY_ITEM when the spinner is
     * missing or when the last, "don't show", position is selected. For example, with 10 items,
     * position 9 gives EMPTY_ITEM and position 3 gives item 3. An empty spinner reports position
     * -1, which equals count minus one, so it also gives EMPTY_ITEM.
     */
    private BaseSpinnerItem getSpinnerItem(int spRelationship) {
        Spinner spinner = (Spinner) getView().findViewById(spRelationship);
        if (spinner != null && spinner.getSelectedItemPosition() != spinner.getCount() -1) {
            return (BaseSpinnerItem) spinner.getSelectedItem();
        } else {
            return BaseSpinnerItem.EMPTY_ITEM;
        }
    }

    /**
     * Only VISIBLE counts: INVISIBLE, GONE or a missing row all give false. The cast requires the
     * id to belong to a TableRow.
     */
    private boolean isRowVisible(int trRacePara) {
        TableRow trRace = (TableRow) getView().findViewById(trRacePara);
        return trRace != null && trRace.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the address object, passes its Address, or null when there is no address object, to
     * the place controls, sets which place controls show for these settings, and then loads the
     * country list. The stored address is in place before initializeCountries runs.
     */
    private void setData(View rootView, ISettings settings, UserAddressFields userProfile) {
        setSavedAddress(userProfile);
        storeAddressInternal(
                userProfile != null ? userProfile.getAddress() : null);
        setInitialPlacesVisibility(rootView,settings);
        initializeCountries();
    }

    public void setSaveButton(MenuItem saveButton) {
        this.saveMenuItem = saveButton;
    }

    public void setSavedAddress(UserAddressFields savedAddress) {
        this.savedAddress = savedAddress;
    }

    @Override
    public String onLinerShow(Liner liner) {
        return "OK";
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        showSaveButton(true);
        return true;
    }

    @Override
    public void onFragmentShow(int showFlags) {
        super.onFragmentShow(showFlags);
        showSaveButton(true);
    }

    @Override
    public void onFragmentHide(int startFlags) {
        super.onFragmentHide(startFlags);
        showSaveButton(false);

    }

    /**
     * Does nothing until a save item has been captured.
     */
    private void showSaveButton(boolean visible) {
        if (saveMenuItem != null) {
            this.saveMenuItem.setVisible(visible);
        }

    }

    /**
     * The response switch matches on this value, and saveData passes the same literal 5 with the
     * request.
     */
    protected static final int SAVE_REQUEST_CODE = 5;

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        if (isAttached()) {
            DialogUtils.dismissDialogFragment(getActivity(), DIALOG_TAG);
        }
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getActivity());
    }

    @Override
    public void onRawResponseSerializable(int tag, HttpRawResponse rawResponse,
                                          Serializable serializable) {
        super.onRawResponseSerializable(tag, rawResponse, serializable);
        // The body is parsed as a UTF-8 document before the switch, so this happens for every tag.
        Document document = rawResponse.getAsDocumentForUTF8();
        switch (tag) {
            // For the save reply, the document is checked through checkErrorViaInformHandler with
            // code 21, and then requestInvalidate is called on the current profile. Instantiation
            // and missing-element errors are printed and otherwise ignored.
            case SAVE_REQUEST_CODE:
                try {
                    TextMessage message;
                    message = checkErrorViaInformHandler(21, document);
                    if (message.getMessageText().contains("")) {
                        ISUser currentUser = getFragmentSessionManager().getCurrentUser();
                        currentUser.getProfile().requestInvalidate(getActivity());
                    }
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (NoSuchElementException nsE) {
                    nsE.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the three address fields from the place controls under the keys that buildQuery
     * strips from the map. The region field carries both the region name and its id. When
     * collectAddress returns null, every value is null and getRegionId is never called.
     */
    protected UserAddress collectUserAddres(View rootView) {
        Address address = collectAddress(rootView);
        UserField countryField = new UserField("kraj", address != null ?
                address.getCountryCode() : null);
        UserField regionField = new UserField("wojewodztwo", address != null ?
                address.getRegionName() : null, address != null ? String.valueOf(address.
                getRegionId()) : null);
        UserField placeField = new UserField("miejscowosc", address != null ?
                address.getPlace() : null);
        return new UserAddress(countryField, regionField,
                placeField);
    }

    @Override
    public void onError(int tag, Serializable serializable, Exception e) {
        super.onError(tag, serializable, e);
        try {
            sendExceptionViaInformHandler(21, e);
        } catch (java.lang.InstantiationException e1) {
            e1.printStackTrace();
        }
        getLogger().error(e.getMessage());
        unblock();
    }
}
