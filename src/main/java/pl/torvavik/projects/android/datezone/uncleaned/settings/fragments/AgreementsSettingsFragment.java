/*
 * Builds the agreements settings screen over a per-session preference file and keeps its switches
 * in step with the session user and a remote service. The location switches are bound directly to
 * the session user's location settings. The hunting-agreement switch is driven by two worker
 * threads that post to the allow-hunting address and report back on the UI thread. After a
 * successful round trip, redrawPreferenceState stores the result, restarts the hosting activity
 * with this fragment and passes the result as a serialized PrefState. The new instance reads that
 * PrefState in onGuardCreateSuccess and shows a status liner instead of fetching again.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.fragments.StateDialogFragment;
import pl.torvavik.base.android.location.UtilsGeo;
import pl.torvavik.base.android.providers.location.UtilsLocation;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.monitoring.location.IOnRemoteLocation;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.managers.sessions.IRemoteUserSession;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.dao.PrefState;
import pl.torvavik.projects.android.datezone.dao.usr.ILocation;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

public class AgreementsSettingsFragment extends SessionPreferenceFragment {

    /**
     * Used both as the argument key that carries the PrefState across a restart and as the tag of
     * the wait dialog that fetchAgree shows and the error liner dismisses.
     */
    private static final String HAS_FETCH_AGREE = "hasFetchAgree";
    /**
     * Only the presence of this argument key matters: onGuardCreateSuccess tests it with
     * containsKey, so the null value stored by the error liner is enough to stop a new fetch.
     */
    public static final String HAS_FETCH_AGREE_FAILED = "hasFetchAgreeFailed";
    /**
     * Resolved lazily from resources during setup. onAgreeFetched and redrawPreferenceState
     * compare PrefState keys against it, so it must be set before any fetched state is handled.
     */
    private String _allowHuntingKey;


    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        setHasOptionsMenu(true);
        PreferenceManager prefManager = getPreferenceManager();
        // The file name is set before the XML is inflated, so every preference below reads and
        // writes that per-settings file rather than the default shared preferences.
        prefManager.setSharedPreferencesName(getSettings().getPreferenceFileName(9));
        addPreferencesFromResource(R.xml.agreements_preference);
        // bind spAllowShareLocation
        bindLocationAgreements(this);
        bindLocationPermissionInfo(this);
        // Both added entries are appended after the inflated ones, so this call order puts the
        // last known location above the check-location entry.
        bindLastKnownLocation(this);

        addCheckLocation(this);

        PrefState agreeFetched = null;
        Boolean agreeFetchFailed = null;
        // Arguments exist only when the fragment is reopened by redrawPreferenceState or by the
        // error liner. Because containsKey returns a non-null Boolean, agreeFetchFailed stays null
        // only when there are no arguments at all.
        if (getArguments() != null) {
            agreeFetched = (PrefState) getArguments().getSerializable(HAS_FETCH_AGREE);
            agreeFetchFailed = getArguments().containsKey(HAS_FETCH_AGREE_FAILED);
        }
        if (_allowHuntingKey == null) {
            _allowHuntingKey = getActivity().getString(R.string.spAllowHunting_key);
        }
        SwitchPreference spAllowHunting = (SwitchPreference) findPreference(_allowHuntingKey);
        // A carried state means a fetch already finished, so it is shown instead of fetching
        // again. Without it, a fetch starts unless the failed marker is present, which keeps a
        // failed fetch from repeating on every restart.
        if (agreeFetched != null) {
            if (!agreeFetched.isError()) {
                onAgreeFetched(agreeFetched);
            } else {
                onAgreeFetchFailed(agreeFetched);
            }
        } else if (agreeFetchFailed == null || !agreeFetchFailed.equals(true)) {
            fetchAgree(getCurrentUser().getBaseData().getLogin(), spAllowHunting);
        }
    }

    /**
     * Appends a non-persisted entry with the session user's stored location: latitude and
     * longitude joined by the space constant, then the geocoded locality after a CRLF. For
     * example, 52.2 and 21.0 give "52.2 21.0" followed by the locality; with no location the
     * summary is the unknown string.
     */
    private void bindLastKnownLocation(final SessionPreferenceFragment fragment) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        Activity context = fragment.getActivity();
        Preference lastKnowLocationPref = new Preference(context);
        String lastKnowLocTitle = fragment.getResources().getString(R.string.last_known_location);
        lastKnowLocationPref.setTitle(lastKnowLocTitle);
        Location location = fragment.getSessionManager().getCurrentUser().getLocationSettings().getLocation();
        String locality = UtilsGeo.getAddress(context, location, true, true).getLocality();
        lastKnowLocationPref.setSummary(location != null
                ? String.valueOf(location.getLatitude()) + AsciiStrings.STRING_SPACE + String.valueOf(location.getLongitude()) + AsciiStrings.STRING_CRLF + locality
                : fragment.getResources().getString(R.string.unknown));
        // add last known location
        screen.addPreference(lastKnowLocationPref);
    }

    /**
     * Mirrors whether the app currently holds the location permission. The switch is disabled, so
     * it only reports that state and cannot be toggled here.
     */
    private void bindLocationPermissionInfo(SessionPreferenceFragment sessionPreferenceFragment) {
        String prefLocPermissionKey = sessionPreferenceFragment.getResources().
                getString(R.string.spLocationServicesPermission_key);
        SwitchPreference spLocationPermission = (SwitchPreference)
                sessionPreferenceFragment.findPreference(prefLocPermissionKey);
        if (spLocationPermission != null) {
            boolean hasLocPermission = UtilsLocation.checkHoldsLocationPermission(sessionPreferenceFragment.getActivity());
            spLocationPermission.setChecked(hasLocPermission);
            spLocationPermission.setEnabled(false);
        }
    }

    /**
     * Seeds the share-location switch from the user's location settings, treating missing settings
     * as off. On each toggle it writes the new value into those settings and pushes the user back
     * through update with the session's user set. Returning true lets the switch also persist the
     * value in the preference file.
     */
    private void bindLocationAgreements(SessionPreferenceFragment fragment) {
        Resources resources = fragment.getResources();
        String shareLocationPrefKey = resources.getString(R.string.spAllowShareLocation_key);
        final SwitchPreference shareLocationAgrementPref = (SwitchPreference)
                fragment.findPreference(shareLocationPrefKey);
        final ISessionManager sessionManager = fragment.getSessionManager();
        final ISUser currentUser = sessionManager.getCurrentUser();
        final ILocation locationSettings = currentUser.getLocationSettings();
        if (shareLocationAgrementPref != null) {
            shareLocationAgrementPref.setChecked(locationSettings != null && locationSettings.isReportPermitted());
            shareLocationAgrementPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            locationSettings.setReportingPermission((Boolean) newValue);
                            currentUser.update(sessionManager.getUserSet());
                            return true;
                        }
                    }
            );
        }


    }

    /**
     * Appends a keyed action entry whose click starts a one-shot check of the last reported
     * location; returning true from the click listener marks the click as handled.
     */
    private void addCheckLocation(PreferenceFragment preferenceFragment) {
        PreferenceScreen screen = preferenceFragment.getPreferenceScreen();
        Context context = preferenceFragment.getActivity();
        Resources resources = context.getResources();

        Preference checkMyLocation = new Preference(context);
        String resetPrefKey = resources.getString(R.string.sp_check_location_key);
        checkMyLocation.setKey(resetPrefKey);
        String title = resources.getString(R.string.sp_check_location_title);
        checkMyLocation.setTitle(title);
        String summary = resources.getString(R.string.sp_check_location_summary);
        checkMyLocation.setSummary(summary);


        checkMyLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkMyLastLocation(preference);
                return true;
            }
        });
        // add check location
        screen.addPreference(checkMyLocation);
    }

    /**
     * Disables the entry while waiting and registers a remote location receiver for the current
     * user. Only a location whose provider is "reported" ends the wait: the receiver removes
     * itself, re-enables the entry and shows a dialog with longitude, latitude, formatted time,
     * geocoded locality, login and a fixed explanatory text. Null locations and other providers
     * are ignored, so the entry stays disabled until a reported one arrives.
     */
    private void checkMyLastLocation(final Preference preference) {
        preference.setEnabled(false);
        final ISessionManager sm = getSessionManager();
        final IRemoteUserSession remoteUserSession = sm.getRemoteUserSession();
        remoteUserSession.addLocationChangesReceiver(new User<>(sm.getCurrentUser().getBaseData()),
                new IOnRemoteLocation() {
                    @Override
                    public void onLocationChanged(ISUser user, Location location) {
                        if (location != null) {
                            String provider = location.getProvider();
                            if (provider != null && provider.equals("reported")) {
                                // Removing the receiver first keeps later reported updates from
                                // opening more dialogs.
                                remoteUserSession.removeLocationChangesReceiver(this);
                                preference.setEnabled(true);
                                // show what we have received
                                ExtendedDialog themedDialog = ExtendedDialog.createThemedDialog(
                                        getActivity(), getSessionManager(), "Twoja lokalizacja z raportu");
                                themedDialog.setCancelableAll(true);
                                themedDialog.setMessage("Twoja lokalizacja z raportu to:"
                                        + AsciiStrings.STRING_CRLF
                                        + "Longitude: "
                                        + location.getLongitude() + AsciiStrings.STRING_CRLF
                                        + "Latitude: "
                                        + location.getLatitude() + AsciiStrings.STRING_CRLF
                                        + "Time: "
                                        + UtilsTime.getDDmmYY_HHmm(new Date(location.getTime()))
                                        + AsciiStrings.STRING_CRLF +
                                        "Locality: "
                                        + UtilsGeo.getAddress(AgreementsSettingsFragment.this.getActivity(),
                                        location,
                                        true,
                                        true).getLocality()
                                        + AsciiStrings.STRING_CRLF
                                        + "User login: "
                                        + user.getBaseData().getLogin() + AsciiStrings.STRING_CRLF
                                        + AsciiStrings.STRING_CRLF + "Jeśli jesteś zalogowany a podane wyżej wartości nie " +
                                        "pojawiły się\u00a0oznacza to, że twoja ostatnia lokalizacja nie została przesłana " +
                                        "prawidłowo do serwera - tym samym nie możemy przekazać ci w aplikacji takich informacji " +
                                        "jak odległość do rozmówcy!!!"+
                                        " Brak raportu lokalizacji może być"
                                        + "\u00a0spowodowany nie przyznaniem uprawnień do lokalizacji dla aplikacji przy jej starcie," +
                                        " lub wyłączonymi usługami lokalizacji na urządzeniu - by naprawić ten błąd włącz lokalizacje" +
                                        " w urządzeniu  i przyznaj uprawnienia dla lokalizacji aplikacji.");
                                themedDialog.show();
                            }
                        }
                    }

                    @Override
                    public boolean isWeakReferant() {
                        return true;
                    }
                }, true);
    }

    /**
     * Only the hunting key is handled; a state for any other key is dropped without a message.
     */
    private void onAgreeFetched(PrefState agreeFetched) {
        String key = agreeFetched.getKey();
        if (key.equals(_allowHuntingKey)) {
            onHuntingAgreeFetched(agreeFetched);
        }
    }

    /**
     * Shows the liner chosen by the state's response code; codes other than the three AllowHunting
     * values show nothing.
     */
    private void onAgreeFetchFailed(PrefState agreeFetched) {
        int responseCode = agreeFetched.getResponseCode();
        showHuntingAgreeStatusChanges(responseCode);
    }


    /**
     * Shows the result of the last round trip, enables the switch that fetchAgree disabled, and
     * installs a listener that sends each toggle to the server.
     */
    private void onHuntingAgreeFetched(PrefState allowHuntingState) {
        showHuntingAgreeStatusChanges(allowHuntingState.getResponseCode());
        String key = allowHuntingState.getKey();
        Preference spAllowHunting = findPreference(key);
        if (spAllowHunting != null) {
            spAllowHunting.setEnabled(true);
            final String user_login = allowHuntingState.getUser_login();
            spAllowHunting.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Disabling blocks a second toggle while the request runs. Returning
                            // false keeps the switch at its old value; the new value appears only
                            // after AllowHunting succeeds and redrawPreferenceState stores it and
                            // restarts the screen.
                            preference.setEnabled(false);
                            new Thread(new AllowHunting(user_login, preference, (boolean) newValue)).start();
                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Maps AllowHunting codes to a liner. FAILED gives an error text with message type -1, and
     * STORED and UPDATED share a success text with type 1. Any other code, such as the AGREE_ERROR
     * carried by a plain fetch result, shows nothing.
     */
    private void showHuntingAgreeStatusChanges(int huntingAgreeStatus) {
        String messageText = null;
        int msgType = -1;
        switch (huntingAgreeStatus) {
            case AllowHunting.HUNTING_AGREE_FAILED:
                messageText = "Wystąpił błąd! Twoja zgoda/rezygnacja na udział w polowaniu na darmowe "
                        + "pakiety nie została uaktualniona/zapisana w systemie. Spróbuj ponownie lub skontaktuj "
                        + "się z deweloperem ";
                // HUNTING_AGREE_FAILED
                break;
            case AllowHunting.HUNTING_AGREE_STORED:
                // no break - note to strict
            case AllowHunting.HUNTING_AGREE_UPDATED:
                messageText = "Twoja zgoda/rezygnacja na udział w polowaniu na darmowe "
                        + "pakiety została uaktualniona/zapisana w systemie.";
                msgType = 1;
                break;
            default:
                break;
        }
        // The text is registered under id 23, and a message with the same what is handed straight
        // to handleMessage on the calling thread instead of being posted to a queue. The listener
        // labels the liner's button with the OK string and accepts every click.
        if (messageText != null) {
            final MessageManager.TextMessage newErrorForSender =
                    MessageManager.ErrorMessages.createMessageById(msgType, messageText);
            MessageManager.ErrorMessages.addNew(23, newErrorForSender);
            Message message = new Message();
            message.what = 23;
            message.obj = new LinerListener() {
                @Override
                public String onLinerShow(Liner liner) {
                    return liner.getView().getContext().getResources().getString(R.string.OK);
                }

                @Override
                public boolean onLinerClick(Liner liner) {
                    return true;
                }

                @Override
                public void onErrorFromHandler(MessageManager.TextMessage errorForSender) {

                }

            };
            new ServiceInformHandler(getActivity()).handleMessage(message);
        }
    }

    /**
     * Runs on the UI thread and does nothing for a state flagged as an error. A state with an
     * explicit value (isSet not -1) is written directly. An AllowHunting state carries -1 and
     * writes its expected value only for the hunting key with a STORED or UPDATED code, so FAILED
     * leaves the stored value alone. Example: toggling on with server code 2 writes true, then the
     * restart shows the success liner.
     */
    private void redrawPreferenceState(PrefState prefState) {
        if (!prefState.isError()) {
            SharedPreferences.Editor edit = getPreferenceManager().getSharedPreferences().edit();
            if (prefState.isSet() != -1) { // -1 means the state is not set
                boolean booleanFromState = PrefState.getBooleanFromState(prefState);
                // commit writes synchronously, so the value is in the file before the restarted
                // fragment inflates it.
                edit.putBoolean(prefState.getKey(), booleanFromState)
                        .commit();
            } else {
                // try to set 'allowHunting...' if not error... there is before
                if (prefState.getKey().equals(_allowHuntingKey)) {
                    final int responseCode = prefState.getResponseCode();
                    switch (responseCode) {
                        case AllowHunting.HUNTING_AGREE_STORED:
                            // no break - note to strict
                        case AllowHunting.HUNTING_AGREE_UPDATED:
                            // success let's show that
                            edit.putBoolean(prefState.getKey(),
                                    prefState.getExpectedValue()).commit();
                    }
                }
            }
            // redraw ui
            Bundle bundle = new Bundle();
            // The relaunch rebuilds the screen from the preference file and hands this state to
            // onGuardCreateSuccess; finishing the current activity removes the old screen.
            bundle.putSerializable(HAS_FETCH_AGREE, prefState);
            getSettings().openPreferenceActivityFragment(getActivity(),
                    getActivity().getClass(),
                    getClass(),
                    bundle, getAppRegCode());
            getActivity().finish();
        }
    }


    /**
     * Blocks the hunting switch and shows a wait dialog tagged HAS_FETCH_AGREE with the
     * FINISH_ACTION dialog action, then checks the server on a worker thread, which later
     * re-enables the switch through a restart.
     */
    private void fetchAgree(String user_login, SwitchPreference spAllowHunting) {
        spAllowHunting.setEnabled(false);
        // show wait
        new DialogUtils().showDialogFragment(getActivity(), HAS_FETCH_AGREE, "Proszę czekać! Pobieram dane...",
                "Przerwij", StateDialogFragment.DialogAction.FINISH_ACTION);
        new Thread(new GetHuntingStatus(user_login, spAllowHunting)).start();
    }



    /**
     * Worker that asks the server for the current hunting agreement. Success goes to
     * redrawPreferenceState on the UI thread; failure shows the generic error liner and keeps this
     * thread's Looper running until a liner listener quits it. AGREE_ERROR serves as the server's
     * error code, as the message arg1 and as the response code of the success state.
     */
    public class GetHuntingStatus implements Runnable {
        public static final int AGREE_ERROR = -99;
        public static final int AGREE_NO = 10;
        public static final int AGREE_NONE = 12;
        public static final int AGREE_YES = 11;
        private final String _user_login;
        private final SwitchPreference _spAllowHunting;


        public GetHuntingStatus(String user_login, SwitchPreference sp) {
            _spAllowHunting = sp;
            _user_login = user_login;
        }

        @Override
        public void run() {
            // The Looper is prepared up front so the thread can keep looping while the error liner
            // is shown. On success it is quit before loop is entered, so loop returns at once and
            // the thread ends.
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            boolean error;
            try {
                error = false;
                // Query pairs are joined unencoded: action ag, check set to true, and the login.
                String query = UtilsHttp.joinPairs(
                        UtilsHttp.getPairUnEncoded("a", "ag"),
                        UtilsHttp.getPairUnEncoded("check", String.valueOf(true)),
                        UtilsHttp.getPairUnEncoded("user_login", _user_login)
                );
                final HttpClient instance = HttpClient.getClient();
                instance.initializeKeyStore(getActivity());
                final HttpRawResponse post = instance.
                        postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.URL_ALLOW_HUNTING,
                                query);
                JSONObject jsonObject = new JSONObject(post.getBody());
                final int huntingAgree = jsonObject.getInt("response_code");
                boolean isEnabled = true;
                boolean setOn = false;
                // AGREE_YES turns the switch on and AGREE_ERROR marks an error. AGREE_NO,
                // AGREE_NONE and every other code leave the switch off and usable; for example,
                // code 11 yields a state built from getState(true), and code 10 one from
                // getState(false).
                switch (huntingAgree) {
                    case AGREE_YES:
                        setOn = true;
                        break;
                    case AGREE_ERROR:
                        isEnabled = false;
                        error = true;
                        break;
                }
                final boolean finalIsEnabled = isEnabled;
                final boolean finalSetOn = setOn;
                final boolean finalError = error;
                // The result is delivered only while the fragment is attached; otherwise it is
                // dropped and no restart happens.
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalIsEnabled) {
                                // AGREE_ERROR is passed as the response code, so after a plain
                                // fetch the restarted fragment's showHuntingAgreeStatusChanges
                                // falls to default and shows no liner.
                                redrawPreferenceState(new PrefState(_spAllowHunting.getKey(), _user_login,
                                        PrefState.getState(finalSetOn), finalError, AGREE_ERROR));
                            }
                        }
                    });
                }
            } catch (java.lang.InstantiationException e) {
                // Every exception type ends the same way: error is set and the generic error liner
                // below is shown.
                e.printStackTrace();
                error = true;
            } catch (JSONException e) {
                e.printStackTrace();
                error = true;
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            // An AGREE_ERROR reply reaches this branch too, because it set error before the UI
            // post.
            if (error) {
                // create a message from handlers
                final MessageManager.TextMessage newErrorForSender = MessageManager.ErrorMessages.GENERIC_ERROR;
                MessageManager.ErrorMessages.addNew(23, newErrorForSender);
                Message message = new Message();
                message.what = 23;
                message.arg1 = GetHuntingStatus.AGREE_ERROR;
                message.obj = new LinerListener() {
                    @Override
                    public String onLinerShow(Liner liner) {
                        String label;
                        // While attached, a touch-down anywhere outside the liner's visible
                        // rectangle ends this thread's loop and restarts the screen with the
                        // failed marker, so the new instance skips fetching. The wait dialog is
                        // then dismissed. The label returned is for the click below, which repeats
                        // the request; when detached, OK is returned instead.
                        if (getActivity() != null && isAdded()) {
                            final View rootView = getActivity().getWindow().getDecorView().getRootView();
                            ((ViewGroup) rootView).requestDisallowInterceptTouchEvent(true);
                            rootView.setClickable(true);
                            rootView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        Rect rect = new Rect();
                                        View linerView = liner.getView();
                                        linerView.getGlobalVisibleRect(rect);
                                        // Raw coordinates are screen-absolute, which matches the
                                        // global visible rectangle taken from the liner's view.
                                        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                                            looper.quit();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable(HAS_FETCH_AGREE_FAILED, null);
                                            getSettings().openPreferenceActivityFragment(getActivity(),
                                                    getActivity().getClass(),
                                                    AgreementsSettingsFragment.this.getClass(),
                                                    bundle, getAppRegCode());
                                            getActivity().finish();
                                            return true; // no more
                                        }
                                    }
                                    return false;
                                }
                            });
                            DialogUtils.dismissDialogFragment(getActivity(),
                                    HAS_FETCH_AGREE);
                            label = "Ponów";
                        } else {
                            label = "OK";
                        }
                        return label;
                    }

                    @Override
                    public boolean onLinerClick(Liner liner) {
                        // Quitting ends this thread's loop; when attached, the same runnable then
                        // starts on a new thread with the same login and switch, and when detached
                        // only the loop ends.
                        looper.quit();
                        if (getActivity() != null && isAdded()) {
                            new Thread(GetHuntingStatus.this).start();
                        }
                        return true;
                    }

                    @Override
                    public void onErrorFromHandler(MessageManager.TextMessage errorForSender) {

                    }
                };
                // Delivered synchronously on this worker thread; Looper.loop below then keeps the
                // thread alive until one of the listeners quits it.
                new ServiceInformHandler(getActivity()).handleMessage(message);
            } else {
                Looper.myLooper().quit();
            }
            Looper.loop();
        }
    }

    /**
     * Worker that sends a toggle of the hunting switch to the server and reports the reply through
     * a PrefState with isSet -1 and the requested value as its expected value. The three codes are
     * both the response_code values read here and the cases showHuntingAgreeStatusChanges maps to
     * liners.
     */
    public class AllowHunting implements Runnable {
        public static final int HUNTING_AGREE_FAILED = 0;
        public static final int HUNTING_AGREE_STORED = 1;
        public static final int HUNTING_AGREE_UPDATED = 2;

        private final String _user_login;
        private final Preference _spAllowHunting;
        private final boolean _allowHunting;

        public AllowHunting(String user_login, Preference spAllowHunting,
                            boolean newValue) {
            _user_login = user_login;
            _spAllowHunting = spAllowHunting;
            _allowHunting = newValue;
        }

        @Override
        public void run() {
            boolean error = false;
            // code starts at FAILED, so an exception before the reply is parsed still yields a
            // failure code next to the error flag.
            int code = HUNTING_AGREE_FAILED;
            try {
                // Query pairs are joined unencoded: action as, agree set to the requested value,
                // and the login.
                String query = UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("a", "as"),
                        UtilsHttp.getPairUnEncoded("agree", String.valueOf(_allowHunting)),
                        UtilsHttp.getPairUnEncoded("user_login", _user_login)
                );
                final HttpClient instance = HttpClient.getClient();
                instance.initializeKeyStore(getActivity());
                final HttpRawResponse post = instance.postGetAsHttpRaw(
                        URLS.Torvavik.ClientServiceAddresses.URL_ALLOW_HUNTING,
                        query);
                JSONObject jsonObject = new JSONObject(post.getBody());
                code = jsonObject.getInt("response_code");
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
                error = true;
            } catch (JSONException e) {
                e.printStackTrace();
                error = true;
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            // create a state
            final PrefState prefState = new PrefState(_spAllowHunting.getKey(), _user_login, -1, error, code, _allowHunting);
            // Dropped if the fragment is detached. Otherwise an error shows the failure liner and
            // re-enables the switch without a restart, and any other state goes through
            // redrawPreferenceState, which stores the value only for STORED or UPDATED.
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (prefState.isError()) {
                            showHuntingAgreeStatusChanges(HUNTING_AGREE_FAILED);
                            _spAllowHunting.setEnabled(true);
                        } else {
                            redrawPreferenceState(prefState);
                        }
                    }
                });
            }

        }
    }
}
