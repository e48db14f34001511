/*
 * Keeps a logged-in user's client in step with a remote HTTP service: it reports login state, the
 * user's public key, device location and a virtual-currency account, polls for incoming encrypted
 * messages, and sends outgoing messages encrypted with the recipient's fetched public key. Every
 * request goes through fireNewSR onto a shared priority executor, and each reply comes back into
 * onRawResponseSerializable, which dispatches on the integer request code to one handler.
 * Observers sit in maps keyed by user or login, each wrapped in a StrongWeakReference. Sending
 * threads block on one lock condition until a key reply or a key failure arrives. onAppClosed
 * saves queued deliveries and then stopThreads cancels timers and threads, nulls the maps and
 * marks the session invalid, after which replies are dropped.
 */
package pl.torvavik.monitoring;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.applications.specialized.SessionUserStateApp;
import pl.torvavik.base.android.crypto.rsa.KeyPairStorage;
import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.android.providers.location.UtilsLocation;
import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.ServiceErrorException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.reference.StrongWeakReference;
import pl.torvavik.base.common.tasks.WordTimerTask;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.monitoring.location.IOnRemoteLocation;
import pl.torvavik.monitoring.location.user.IOnLocationProviderChanged;
import pl.torvavik.monitoring.location.user.LocationProviderWatcher;
import pl.torvavik.monitoring.location.user.UserLocationListener;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.monitoring.messaging.IOnRemoteExMessage;
import pl.torvavik.os.managers.sessions.IRemoteUserSession;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.managers.sessions.UserSession;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ILocation;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.network.HelperQuery;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.AppStateWatcher;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.UserStateChangedAdapter;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Klasa obsługuje komunikację użytkownika z serwerem
 */
public class RemoteUserSession extends UserStateChangedAdapter
        implements GetRawSerializableResponse.RawSerializableProcessor, IOnRemote, IOnLocationProviderChanged, IRemoteUserSession, AppStateWatcher {

    /**
     * Returns null when there is no session manager, so callers here that read settings check for
     * null first, as getCookies and requestLocation2FromServer do.
     */
    @Override
    public ISettings getSettings() {
        return _sessionManager != null ? _sessionManager.getSettings() : null;
    }

    /**
     * 1000*60*3 = 180000 ms, three minutes. It is the period of the message-poll task in
     * setupThreadWatcher and both the first delay and the period of the user-state ping in
     * addPing.
     */
    private static final long DEF_PING_STATE_MS = 1000*60*3;
    //kody żądań do serwera
    private static final int GET_STATE = 10, SET_STATE = 11,


    KEY_PUSH = 14, KEY_GET = 15, MSG_SEND = 16, MSG_GET = 17,
        SYNC_VIRTUAL_CURRENCY_ACCOUNT = 18, LOCATION_GET = 19, LOCATION_SET = 20;

    //parametry nasłuchiwania lokalizacji
    private static final long LOCA_MIN_TIME_CHANGE_MS = 30000L;
    /**
     * These two limits are passed to LocationManager.requestLocationUpdates as the minimum time
     * (30000 ms) and minimum distance (50 m) between updates for the registered listener.
     */
    private static final float LOCA_MIN_DISTANCE_CHANGES_M = 50.0F;

    /**
     * Shared by the message-sending threads and the key-reply handling. _keyWaiters is the
     * condition senders wait on for a recipient key, and _keyLookupFailed is only touched while
     * this lock is held.
     */
    private ReentrantLock _lock = new ReentrantLock();
    /**
     * Signalled only with signalAll, from onPublicKey after a key arrives and from
     * parseResponseToPublicKey after a key lookup fails.
     */
    private Condition _keyWaiters = _lock.newCondition();
    /**
     * Messages whose key lookup failed; guarded by _lock. Their senders stop waiting and give up.
     */
    private Set<IExMessage> _keyLookupFailed = new HashSet<IExMessage>();
    //timer ping
    private static final String RUS_TIMER_NAME = "RemoteUserSessionPingerTimer";
    /**
     * Runs the repeating state pings set up by addPing; it is created with the object and is
     * cancelled and set to null in stopThreads, after which addPing does nothing.
     */
    private Timer _timerPinger = new Timer(RUS_TIMER_NAME);

    private static final String REMOTE_SESSION_MESSAGE_WATCHER_NAME = "RemoteUserSessionMessageWatcher";

    private static final String SEND_USER_STATE_THREAD_NAME = "PrepareUserData";
    private static final String SYNC_ECOINS_STATE_THREAD_NAME = "SyncEcoinsAccount";

    /**
     * Maps the login exactly as passed to addQueryUserState to its receiver;
     * dispatchUserStateToRegistered reads it back with the same login string. This entry is built
     * with false as the second argument, while the observer maps below pass the negation of the
     * receiver's isWeakReferant().
     */
    private Map<String, StrongWeakReference<IOnRemoteResponse>> _responseQue
            = new HashMap<String, StrongWeakReference<IOnRemoteResponse>>();
    //obserwabla w=>s
    private Map<IExMessage, StrongWeakReference<IOnRemoteExMessage>> _sendQue
            = Collections.synchronizedMap(new HashMap<IExMessage, StrongWeakReference<IOnRemoteExMessage>>());
    //que w->s for remote exMessages
    private Map<ISUser, StrongWeakReference<IOnRemoteExMessage>> _userObserwableQue
            = new HashMap<ISUser, StrongWeakReference<IOnRemoteExMessage>>();


    //que obserwabali odnoscie lokalizacji
    private Map<ISUser, StrongWeakReference<IOnRemoteLocation>> _locationObserwableMap
            = new HashMap<ISUser, StrongWeakReference<IOnRemoteLocation>>();


    //mapa cachowana kluczy
    private Map<String, PublicKey> _keyCachedMap = new HashMap<String, PublicKey>();


    //adresy usług stanu i kluczy
    private final String _state_url, _keys_url;

    /**
     * The constructor dereferences this without a check, so construction needs a non-null manager;
     * later methods still test it for null.
     */
    private final SessionManager _sessionManager;

    //timer watchera
    private Timer _msgWatcherTimer;

    /**
     * wątek do delivery
     */
    private SimpleWorkerThread _deliverMsgThread;

    /**
     * Key under which storedUndeliveredExMessages saves the pending delivery list on close and
     * readAllExMessages reads it back on start.
     */
    private static final String EX_MESSAGES_SAVE_KEY = "saved_ex_messages";


    /**
     * onVirtualAccountSynced treats a sync as successful only when the reply body contains this
     * text.
     */
    public static final CharSequence INSTALL_REPORTED_OK = "INSTALL-REPORTED-OK";

    /**
     * All logging here goes to the root logger of the shared DLogger.
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Order of steps: URLs are fixed, this object registers itself as a strong user-state
     * listener, the message-poll timer starts, app-state callbacks are registered, and stored
     * messages are replayed through onAppStarted.
     */
    public RemoteUserSession(SessionManager sessionManager) {


        this._sessionManager = sessionManager;
        _state_url = URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL;
        _keys_url = URLS.Torvavik.ClientServiceAddresses.USER_PKEYS_URL;
        //kopnij się w rejek
        _sessionManager.registerStrongUserStateChangedListener(this);
        // The app context comes from the session manager; the same source is used later by
        // getRRContext.
        Context appContext = _sessionManager.getAppContext();
        // The poll task is scheduled with no delay on its own timer thread, so its first run can
        // begin before this constructor returns.
        setupThreadWatcher(appContext);
        //zarejestruj statusy użytkownika
        SessionUserStateApp.registerListener(this, appContext);
        //wczytaj zapisane
        onAppStarted(appContext);
    }


    /**
     * Starts true and is cleared only in the finally block of stopThreads. Once false, replies are
     * dropped in onRawResponseSerializable and neither the poll timer nor the delivery thread is
     * created again.
     */
    private boolean _isRemoteSessionValid = true;


    public boolean isRemoteSessionValid() {
        return _isRemoteSessionValid;
    }

    private void setRemoteSessionInvalid() {
        _isRemoteSessionValid = false;
    }

    /**
     * Builds an IMessage from the current user's base data, passing the id, the login twice, a
     * fixed text and the current time.
     */
    public void sendTestMessageCurrent(ISUser currentUser, IOnRemoteExMessage onRemoteMessageReceiver) {
        IMessage tmsg = Message.getAndFillForClass(IMessage.class,
                currentUser.getBaseData().getId(),
                currentUser.getBaseData().getLogin(),
                currentUser.getBaseData().getLogin(),
                "Ta wiadomo\u0139\u203a\u00c4\u2021 zosta\u0139\u201aa zaszyfrowana wys\u0139\u201aana nast\u00c4\u2122pnie pobrana i odszyfrowana :) ",
                System.currentTimeMillis()
        );

    }


    /**
     * pobiera instancję menedżera sesji
     *
     * @return menedzer sesji
     */
    protected ISessionManager getSessionManager() {
        // Returns the same manager given to the constructor, exposed through its interface type.
        return _sessionManager;
    }


    /**
     * Builds the repeating poll for incoming messages. Each run asks the service for the logged-in
     * user's messages, parses the JSON reply into ExMessage objects and hands them to
     * deliverReceivedExMessages.
     */
    private void setupThreadWatcher(final Context context) {
        //watcher
        TimerTask pingerWatcherTask = new TimerTask() {
            // Created lazily on the first run, so the key store is loaded on the timer thread,
            // once per task, and not in the constructor.
            private HttpClient _httpClient;

            @Override
            public void run() {
                if (_httpClient == null) {
                    _httpClient = HttpClient.getClient();
                    _httpClient.initializeKeyStore(context);
                    _httpClient.setSocketReadTimeOut(HttpClient.SocketTimeOut.FORTH);
                }
                // The user is read fresh on every run, so the poll follows whoever is logged in at
                // that moment; nothing is sent while no one is logged in.
                ISUser u = _sessionManager.getCurrentUser();
                boolean islogged = _sessionManager.doSafeIsCurrentUserLoggedIn();
                if (islogged) {
                    // The body carries action "gm" and the lower-cased login, so the service sees
                    // one spelling whatever case the local login uses.
                    String httpBody = UtilsHttp.joinPairs(
                            UtilsHttp.getPairUnEncoded("a", "gm"),
                            UtilsHttp.getPairUnEncoded("user_login",
                                    u.getBaseData().getLogin()
                                            .toLowerCase())
                    );
                    //pobierz
                    try {
                        String url = URLS.Torvavik.ClientServiceAddresses.GET_MESSAGES_URL;
                        HttpRawResponse result = _httpClient.postGetAsHttpRaw(url, httpBody, true);
                        parseEncryptedMsgRespons(result, u);
                    } catch (Exception e) {
                        getLogger().warn(e.getMessage());
                    }
                }
            }

            // Expects a body of the form {"user_messages": {"messages": [ ... ]}}. A message that
            // fails to parse is logged and skipped, so a reply with three entries and one bad one
            // still delivers two. A missing key or invalid JSON drops the whole reply with a
            // warning.
            private void parseEncryptedMsgRespons(HttpRawResponse hr, ISUser u) {
                if (hr != null && hr.getStatusCode() == HttpURLConnection.HTTP_OK && hr.hasBody()) {
                    try {
                        String rawBody = hr.getBody();
                        JSONObject jsonObject = new JSONObject(rawBody);
                        jsonObject = jsonObject.getJSONObject("user_messages");
                        JSONArray ja = jsonObject.getJSONArray("messages");
                        List<JSONObject> jol = ConversionsJson.getJSONObjectListFromJSONArray(ja);
                        ArrayList<IExMessage> exList = new ArrayList<IExMessage>();
                        for (JSONObject jmsgObj : jol) {
                            try {
                                ExMessage exMessage = new ExMessage(UserMessage.class, u, jmsgObj);
                                exList.add(exMessage);
                            } catch (Exception e) {
                                getLogger().warn(e.getMessage());
                            }
                        }
                        // An empty messages array still reaches this call, which then logs a
                        // warning and returns false.
                        deliverReceivedExMessages(u, exList);
                    } catch (Exception jed) {
                        getLogger().warn("Error in RemoteUserSession - can't decode incoming get enc msg response: {}", jed.getMessage());
                    }
                } else {
                    // Logs -1 as the id when no user is known.
                    getLogger().warn("Response from FetchRemoteMsg empty or status not OK! for use id: {}",
                            u != null ? u.getBaseData().getId() : -1L);
                }
            }
        };
        // The timer is created only once and only while the session is valid, so after stopThreads
        // has run nothing restarts the poll.
        if (_msgWatcherTimer == null && isRemoteSessionValid()) {
            _msgWatcherTimer = new Timer(REMOTE_SESSION_MESSAGE_WATCHER_NAME);
        }
        if (_msgWatcherTimer != null) {
            // First run at once (delay 0), then every DEF_PING_STATE_MS.
            _msgWatcherTimer.scheduleAtFixedRate(pingerWatcherTask, 0, DEF_PING_STATE_MS);
        }
    }


    /**
     * On logout the state -1 is reported and the currency account is synced, each on its own
     * thread, while location updates are removed on the calling thread.
     */
    @Override
    public void onUserLogOut(ISUser prevUser) {
        sendUserState(prevUser, -1);
        syncVirtualCurrencyAccount(prevUser, getSettings());
        requestDisableReportLocation(getRRContext(),prevUser);

    }

    /**
     * Runs on a named thread and sends nothing when the user is null or the account is not set.
     * The post carries the account's sync state as "ss" plus the account's tracking query for
     * "svc".
     */
    private void syncVirtualCurrencyAccount(final ISUser user, final ISettings iSettings) {
        //try to identify virtual currency account
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    IVirtualCurrencyAccount acc = user.getVirtualCurrencyAccount();
                    if (acc != null && acc.isAccountSet()) {
                        String report_login = acc.getUserName();
                        String account_synced_state = acc.getSyncState();
                        String httpPostBody = UtilsHttp.joinPairs(
                                UtilsHttp.getPairUnEncoded("ss", account_synced_state),
                                acc.getTrackingQuery(iSettings,"svc")

                        );

                        // The login is passed as the payload so the reply handler can name the
                        // account in its log.
                        fireNewSR(URLS.Torvavik.ClientServiceAddresses.ECOINS_TRACK_EVENTS_URL, httpPostBody, report_login, false, SYNC_VIRTUAL_CURRENCY_ACCOUNT);
                    }
                }
            }
        }, SYNC_ECOINS_STATE_THREAD_NAME).start();
    }

    /**
     * Success needs all of: HTTP 200, a body, and INSTALL_REPORTED_OK inside that body; a 200
     * without the marker is logged as a failed sync.
     */
    private void onVirtualAccountSynced(String user_login, HttpRawResponse rawResponse) {
        if (rawResponse != null && rawResponse.getStatusCode() == HttpURLConnection.HTTP_OK && rawResponse.hasBody()) {
            String responseBody = rawResponse.getBody();
            if (responseBody.contains(INSTALL_REPORTED_OK)) {
                getLogger().info("User virtual currency account successful synced!");
            } else {
                getLogger().warn("User virtual currency account sync failed!!");
            }
        } else {
            getLogger().warn("Response from sync user virtual currency account empty or status not OK! for use name: {}",
                    user_login);
        }
    }

    /**
     * Returns false for null and compares case-insensitively, so "TRUE" and "true" both give true.
     */
    private boolean isTrue(String resultAddClickedSynced) {
        return resultAddClickedSynced !=null ? resultAddClickedSynced.equalsIgnoreCase("true") : false;
    }

    /**
     * On login the state 1 is reported and the public key is pushed, then location reporting
     * starts with checked=false so a provider watcher is registered first.
     */
    @Override
    public void onUserLoggedIn(ISUser user) {
        sendUserState(user, 1);
        sendPublicKey(user);
        Context context = getRRContext();
        switchProvider(context, user, false);
    }

    /**
     * Lists the providers available now, registers a LocationProviderWatcher that calls back into
     * this object only when checked is false, then picks the best provider and restarts reporting
     * on it.
     */
    @Requires(to = "call another method before invoke it", what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    @Override
    public void switchProvider(Context context, ISUser u, boolean checked) {
        getLogger().debug("RemoteUserSession received switchProvider from {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        List<String> aLPr = UtilsLocation.getAvailableLocationProvider(context);
        if (!checked) {
            registerWatchProviders(context, u);
        }
        String bestProvider = UtilsLocation.getBestProvider(aLPr);
        requestReportLocation(context, u, bestProvider);
    }

    @Requires(to = "call another method before invoke it", what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    private void registerWatchProviders(Context context, ISUser u) {
        // This object is passed as the watcher's callback, so provider changes come back through
        // checkIfNeedSwitchProvider and switchProvider.
        LocationProviderWatcher lpw = new LocationProviderWatcher(context, u, this);
        lpw.register();
    }


    /**
     * Returns true in two cases: a provider was enabled and there is no listener or the current
     * one is worse than it; or a provider was disabled and it is the one the listener is
     * registered on. A disabled provider that is not in use gives false.
     */
    @Override
    public boolean checkIfNeedSwitchProvider(String provider, boolean isEnabled) {
        getLogger().debug("RemoteUserSession.checkIfNeedSwitchProvider(String,boolean) called by {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        return (isEnabled && (_locationListener == null || _locationListener.isWorseAs(provider))) ||
                (!isEnabled && _locationListener != null && _locationListener.getRegisteredProvider().equals(provider));
    }

    /**
     * Does nothing when there is no LocationManager or no registered listener; otherwise it
     * removes the updates and clears _locationListener so checkIfNeedSwitchProvider sees no
     * listener.
     */
    private void requestDisableReportLocation(Context context, ISUser currentUs) {
        getLogger().debug("RemoteUserSession.requestDisableReportLocation(Context,User) called by {} ... ", StackTraceInfo.getInvoking2NdMethodName());
        LocationManager locationManager = UtilsLocation.getLocationManager(context);
        if (locationManager != null) {
            if (_locationListener != null ) {
                locationManager.removeUpdates(_locationListener);
                _locationListener =null;
            }

        }
    }

    /**
     * Replaces any current listener with a new one on the given provider and registers it only
     * when location permission is held; without permission it asks the session manager for coarse
     * and fine location permission.
     */
    @Requires(to = "call another method before invoke it", what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    private void requestReportLocation(Context context, ISUser currentUser, String provider) {
        getLogger().info("... RemoteUserSession.requestReportLocation() received from {} for provider: {} ... ", StackTraceInfo.getInvoking2NdMethodName(),provider );
        LocationManager locationManager = UtilsLocation.getLocationManager(context);
        if (locationManager != null) {
            getLogger().debug("... RemoteUserSession.requestReportLocation() checking on old provider...");
            // The old listener is removed first so at most one listener is registered with the
            // LocationManager.
            if (_locationListener!=null)
            {
                getLogger().debug("... RemoteUserSession.requestReportLocation() disabling old provider as exist... ");
                requestDisableReportLocation(context,currentUser);
            }
            // "none_provider" is the value treated here as having no provider; provider must not
            // be null, since equals is called on it.
            if (!provider.equals("none_provider"))
            {
                getLogger().debug("... RemoteUserSession.requestReportLocation() preparing listener for LocationManager... ");
                // Each fix this listener receives is passed first to local observers and then
                // posted to the service.
                _locationListener = new UserLocationListener(context, currentUser, provider) {
                    @Requires(to = "call another method before invoke it", what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
                    @Override
                    protected void reportLocation(ISUser currentUser, Location location) {
                        /**
                         * kopnij w obserwabli lokalizacji
                         */
                        reportLocation2w(currentUser, location);
                        /**
                         * a teraz tu wysyłaj
                         */
                        reportLocation2s(currentUser, location);
                    }
                };
                getLogger().debug("... RemoteUserSession.requestReportLocation() checking if we have permission to pass request to LocationManager");
                // When permission is missing, the new listener stays in _locationListener without
                // being registered, so checkIfNeedSwitchProvider still compares against its
                // provider.
                boolean perm = UtilsLocation.checkHoldsLocationPermission(context);
                if (perm)
                {
                    getLogger().debug("... RemoteUserSession.requestReportLocation() passing request to LocationManager for provider: {} ... ",provider);
                    locationManager.requestLocationUpdates(provider,
                            LOCA_MIN_TIME_CHANGE_MS,
                            LOCA_MIN_DISTANCE_CHANGES_M,

                            _locationListener);
                    getLogger().info("... RemoteUserSession.requestReportLocation() request to LocationManager for provider: {} done!", provider);
                }
                else
                {
                    getLogger().warn("... RemoteUserSession.requestReportLocation()  has no permission to pass request to LocationManager will try request permission... ",provider);
                    if (_sessionManager != null) {
                        getLogger().debug("... RemoteUserSession.requestReportLocation() requesting location permission via SM... ",provider);
                        _sessionManager.onMissingPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION"});
                    } else {
                        getLogger().warn("... RemoteUserSession.requestReportLocation() has no permission to pass request to LocationManager and SessionManager is null so can't request permission!");
                    }
                }

            }
            else
            {
                getLogger().warn("... RemoteUserSession.requestReportLocation() has no valid provider to pass request to LocationManager so dropping!");
            }

        }

    }
    /**
     * The listener currently set up for location updates, or null. It is written by
     * requestReportLocation and requestDisableReportLocation and read by
     * checkIfNeedSwitchProvider.
     */
    private UserLocationListener _locationListener;

    /**
     * Notifies each observer whose key user has base data equal to the given user's. Matching by
     * BaseData equality, not by ISUser key, lets a User freshly built from BaseData, as in
     * onLocationDataReceived, reach observers registered under another ISUser object.
     */
    private void reportLocation2w(ISUser user, Location location) {
        if (_locationObserwableMap != null) {
            // Synchronizes on the map itself, as addLocationChangesReceiver and
            // removeLocationChangesReceiver do, so iteration does not run while an entry is added
            // or removed.
            synchronized (_locationObserwableMap) {
                Set<ISUser> usersSet = _locationObserwableMap.keySet();
                if (usersSet != null) {
                    for (ISUser u : usersSet) {

                        if (user.getBaseData().equals(u.getBaseData())) {
                            StrongWeakReference<IOnRemoteLocation> respHodler = _locationObserwableMap.get(u);
                            if (respHodler != null) {
                                IOnRemoteLocation responseReceiver = respHodler.get();
                                if (responseReceiver != null) {
                                    responseReceiver.onLocationChanged(user, location);
                                }
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Stores the fix in the user's location settings and posts action "rloc" with the coordinates,
     * provider, accuracy, mock flag and reporting permission. Nothing is sent when the user or
     * location is null.
     */
    @Requires(to = "call another method before invoke it", what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    private void reportLocation2s(ISUser currentUser, Location location) {
        getLogger().debug("RemoteUserSession.reportLocation2s(User,Location) called from {} ... ",StackTraceInfo.getInvoking2NdMethodName());
        if (currentUser != null && location != null) {
            currentUser.getLocationSettings().setLocation(location);
            String login = currentUser.getBaseData().getLogin();
            String postParamAction = UtilsHttp.getPairUnEncoded("a", "rloc");
            String postParamUserId = UtilsHttp.getPairUnEncoded("user_id", login != null ? login.toLowerCase() : null);
            String postParamLocationLongitude = UtilsHttp.getPairUnEncoded("longitude", String.valueOf(location.getLongitude()));
            String postParamLocationLatitude = UtilsHttp.getPairUnEncoded("latitude", String.valueOf(location.getLatitude()));
            // "ltstamp" is the time of sending, while "lfixtstamp" below is the fix time taken
            // from the Location.
            String postParamLocationTimestamp = UtilsHttp.getPairUnEncoded("ltstamp", String.valueOf(System.currentTimeMillis()));
            String postParamLocationProvider = UtilsHttp.getPairUnEncoded("lprovider", location.getProvider());
            String postParamLocationAccuracy = UtilsHttp.getPairUnEncoded("laccuracy", String.valueOf(location.getAccuracy()));
            String postParamLocationIsMock = UtilsHttp.getPairUnEncoded("lmock", String.valueOf(UtilsLocation.isFromMockProviderMaskToInt(location)));
            // The reporting permission is sent as "1" when permitted and "0" otherwise.
            String postParamLocationPermission = UtilsHttp.getPairUnEncoded("lrpermission", (currentUser.getLocationSettings().isReportPermitted() ? "1" : "0"));
            String postParamLocationFixTimestamp = UtilsHttp.getPairUnEncoded("lfixtstamp", String.valueOf(location.getTime()));
            String httpPostBody = UtilsHttp.joinPairs(
                    postParamAction,
                    postParamUserId,
                    postParamLocationLongitude,
                    postParamLocationLatitude,
                    postParamLocationProvider,
                    postParamLocationFixTimestamp,
                    postParamLocationIsMock,
                    postParamLocationPermission,
                    postParamLocationAccuracy,
                    postParamLocationTimestamp
            );
            // The reply to LOCATION_SET is ignored by onRawResponseSerializable.
            fireNewSR(URLS.Torvavik.ClientServiceAddresses.LOCATION_DATA_URL, httpPostBody, login, false, LOCATION_SET);
        }
    }

    /**
     * Posts action "gloc" for the user's lower-cased login together with a pairing-key hash built
     * from a fixed tag and the settings' variant values, which are null when no settings exist.
     */
    private void requestLocation2FromServer(ISUser user) {
        String requested_user_login = null;
        if (user != null) {
            requested_user_login = user.getBaseData().getLogin();
            String postParamAction = UtilsHttp.getPairUnEncoded("a", "gloc");
            String postParamUserId = UtilsHttp.getPairUnEncoded("user_id", requested_user_login != null ? requested_user_login.toLowerCase() : null);
            String postParamPairing = UtilsHttp.getPairUnEncoded("pairingkey", (PairingKey.get(
                    "DATEZONE",
                    getSettings() != null ? getSettings().getVariantWithVersion() : null,
                    getSettings() != null ? getSettings().getVersionVariantCode() : null).getHashAsString()));
            String httpPostBody = UtilsHttp.joinPairs(
                    postParamAction,
                    postParamUserId,
                    postParamPairing
            );
            // The user's BaseData is the payload, so onLocationDataReceived can rebuild a user for
            // the observers.
            fireNewSR(URLS.Torvavik.ClientServiceAddresses.LOCATION_DATA_URL, httpPostBody, user.getBaseData(), false, LOCATION_GET);
        }
    }

    /**
     * Stores the receiver for this user, replacing any earlier one for the same key; the receiver
     * must not be null, since isWeakReferant() is called on it. With getLast the last known
     * location is fetched and reaches the receiver through onLocationDataReceived.
     */
    @Override
    public void addLocationChangesReceiver(ISUser user, IOnRemoteLocation responseReceiver, boolean getLast) {

        if (_locationObserwableMap != null) {
            synchronized (_locationObserwableMap) {
                _locationObserwableMap.put(user, new StrongWeakReference<IOnRemoteLocation>(responseReceiver, !responseReceiver.isWeakReferant()));
            }
            // The fetch is sent after the put, so the reply finds the receiver already registered.
            if (getLast){
                requestLocation2FromServer(user);}

        }
    }

    /**
     * Schedules a ping that first runs after DEF_PING_STATE_MS and repeats at that period. Each
     * run reports 1 while the user's session is logged in; once logged out it reports -1 a single
     * time and cancels itself.
     */
    private void addPing(final ISUser user) {
        if (_timerPinger != null) {
            TimerTask repeatedTask = new WordTimerTask() {
                @Override
                protected void doTaskWord() {
                    IBaseData userBase = user.getBaseData();
                    String uLogin = userBase.getLogin();
                    UserSession usersession = user.getSession();
                    boolean isSessionActive = usersession.isLoggedIn();
                    //send user state pinged
					/* wykonaj aktualizację statusu usera na serwerze */
                    sendUserState(user, isSessionActive?1:-1);
                    if (!isSessionActive) {
                        cancel();
                    }
                }
            };

            _timerPinger.scheduleAtFixedRate(repeatedTask, DEF_PING_STATE_MS, DEF_PING_STATE_MS);
        }

    }

    /**
     * Every request runs through here. A String payload is wrapped in SerializableWrapper because
     * handlers unwrap with unwrapWrappedSerializable; other payloads pass unchanged. The request
     * uses the key store, is POST unless forceGet, and its reply returns to
     * onRawResponseSerializable or onError with the same code.
     */
    private void fireNewSR(String url, String httpPostBody, Serializable serializable, boolean forceGet, int what) {
        //login przekazany jako String musi zostać opakowany
        if (serializable != null && String.class.isAssignableFrom(serializable.getClass())) {
            serializable = new GetRawSerializableResponse.SerializableWrapper((String) serializable);
        }
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<>(this, serializable,
                url, httpPostBody, what);
        getRawSerializableResponse.setRequiredKeyStore();
        if (forceGet) {
            getRawSerializableResponse.setMethod(GetRawSerializableResponse.RequestMethod.GET);
        }
        getExecutorProcessor().execute(getRawSerializableResponse);
    }

    @Override
    public String getCookies() {
        // Adds a fixed debug cookie only when the settings enable it; otherwise requests carry no
        // cookie from here.
        return getSettings() !=null && getSettings().isSetPhpDebugCookiesPreferenceEnabled() ? "XDEBUG_SESSION=PHPSTORM;path=/;" : null;
    }

    /**
     * Dispatches replies by request code. Codes with no case, such as KEY_PUSH, and LOCATION_SET
     * fall through without effect. The SYNC_VIRTUAL_CURRENCY_ACCOUNT case is last, so it needs no
     * break.
     */
    @Override
    public void onRawResponseSerializable(int what, HttpRawResponse rawResponse, Serializable res) {
        if(isRemoteSessionValid()) {
            switch (what) {
                case SET_STATE: {
                    // The login was wrapped by fireNewSR and is unwrapped here back to a String.
                    String loginState = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, res);
                    logUserStateSet(loginState, rawResponse);
                    break;
                }
                case GET_STATE: {
                    String loginState = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, res);
                    dispatchUserStateToRegistered(loginState, rawResponse);
                    break;
                }
                case KEY_GET: {
                    ExMessage msg = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(ExMessage.class, res);
                    parseResponseToPublicKey(msg, rawResponse);
                    break;
                }
                case MSG_SEND: {
                    ExMessage msg = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(ExMessage.class, res);
                    onEncryptedMessageSend(msg, rawResponse);
                    break;
                }


                case LOCATION_SET:
                    break;
                case LOCATION_GET: {

                    BaseData baseData = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(BaseData.class, res);
                    onLocationDataReceived(baseData, rawResponse);
                    break;
                }
                case SYNC_VIRTUAL_CURRENCY_ACCOUNT: {
                    String user_login = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, res);
                    onVirtualAccountSynced(user_login, rawResponse);
                }
            }
        }
        else
        {
            getLogger().warn("Remote session invalid so dropping raw respons processing!");
        }
    }


    /**
     * Only the login is logged at debug level, and nothing at all when it is null.
     */
    private void logUserStateSet(String login, IHttpRawResponse rawResponse) {
        if (login != null) {

            getLogger().debug(login);

        }
    }

    /**
     * Parses the "result" field, a JSON array string, for latitude, longitude, "lfixtstamp" and
     * "lrpermission". Parse errors go to onError. In every case, including a bad response,
     * observers are notified with a Location named "reported", which keeps its initial values when
     * parsing did not reach it.
     */
    private void onLocationDataReceived(BaseData userBaseData, HttpRawResponse rawResponse) {

        Location location = new Location("reported");

        // A new User is built from the returned BaseData; reportLocation2w matches it to observers
        // by base-data equality.
        ISUser user = new User<>(userBaseData);
        if (rawResponse != null && rawResponse.isStatus200() && rawResponse.hasBody()) {
            final Class<String> ClassString = String.class;
            try {
                HashMap<String, String> hashedJson = JsonMap.tryGetFromHttpRawResponse(rawResponse);
                String sresult = hashedJson.get("result");
                JSONArray jsonArray = UtilsJSON.getAsArray(sresult);
                String latitude = UtilsJSON.getFromArray(ClassString, jsonArray, "latitude");
                String longitude = UtilsJSON.getFromArray(ClassString, jsonArray, "longitude");
                String timestamp = UtilsJSON.getFromArray(ClassString, jsonArray, "lfixtstamp");
                int permission = UtilsJSON.getFromArray(Integer.class, jsonArray, "lrpermission");
                location.setLongitude(Double.parseDouble(longitude));
                location.setLatitude(Double.parseDouble(latitude));
                // The fix timestamp is turned into a Date through UtilsTime and stored in
                // milliseconds.
                Date locDate = UtilsTime.getViaSDFUnix(timestamp);
                long ts = locDate.getTime();
                location.setTime(ts);
                ILocation iLocation = user.getLocationSettings();
                if (iLocation != null) {
                    iLocation.setLocation(location);
                    // Only the value 1 counts as permitted; any other number gives false.
                    iLocation.setReportingPermission(permission == 1);
                }
            } catch (Exception e) {
                onError(LOCATION_GET, userBaseData, e);
            }
        } else {
            getLogger().error("Received location data either response null or bad response");
        }
        reportLocation2w(user, location);

    }

    /**
     * obsługa otrzymania odpowiedzi na pomyślne wysłanie zaszyfrowanej wiadomości
     *
     * @param res
     * @param rawResponse
     */
    private void onEncryptedMessageSend(ExMessage res, HttpRawResponse rawResponse) {
        //zrzuć odpowiedź subscriberowi
        if (res != null) {


            // Finds the receiver registered in sendMessageEncrypted, using the message that
            // fireNewSR carried as this request's payload.
            StrongWeakReference<IOnRemoteExMessage> respHodler = null;
            if (_sendQue != null) {
                respHodler = _sendQue.get(res);
            }
            if (respHodler != null) {
                IOnRemoteExMessage responseReceiver = respHodler.get();
                if (responseReceiver != null) {

                    IMessage message = res.getMessage();
                    // The sender is resolved from the session manager's user set by the message's
                    // from-login.
                    ISUser user = _sessionManager.getUserSet().getUserByLogin(message.getFromLogin());
                    boolean isOk = responseReceiver.onRemoteExMessageSend(user, res);
                    // The entry leaves the queue only when the receiver returns true; otherwise it
                    // stays, and nothing else in this class removes it.
                    if (isOk && _sendQue != null) {
                        _sendQue.remove(res);

                    }
                }

            }
        }
    }


    /**
     * Runs on a new thread and builds the body through HelperQuery with action "ss" and the state
     * pair. This class sends 1 for logged in and -1 for logged out. The user and its login must
     * not be null, since toLowerCase is called.
     */
    @Override
    public void sendUserState(final ISUser user, final int userState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IBaseData userBase = user.getBaseData();
                String uLogin = userBase.getLogin().toLowerCase();
                String state = String.valueOf(userState);
                String action = "ss";
                String pairedState = UtilsHttp.getPairUnEncoded("state", state);
                String httpPostBody = HelperQuery.getSessionManagerQuery(getSessionManager(), action, pairedState);
                fireNewSR(_state_url, httpPostBody, uLogin, false, SET_STATE);
            }
        },SEND_USER_STATE_THREAD_NAME).start();

    }

    /**
     * Stores the receiver under the login as given, replacing any earlier one, and sends action
     * "gs" with the lower-cased login. The original login travels as the payload, so the reply
     * finds this entry whatever its case; a null login is sent as an empty string.
     */
    @Override
    public void addQueryUserState(String userLogin, IOnRemoteResponse respReceiver) {
        if (_responseQue != null) {

            _responseQue.put(userLogin, new StrongWeakReference<IOnRemoteResponse>(respReceiver, false));
            String postParamAction = UtilsHttp.getPairUnEncoded("a", "gs");
            String postParamUserId = UtilsHttp.getPairUnEncoded("user_login", (userLogin != null ? userLogin.toLowerCase() : AsciiStrings.STRING_EMPTY));
            String httpPostBody = UtilsHttp.joinPairs(
                    postParamAction, postParamUserId
            );
            fireNewSR(_state_url, httpPostBody, userLogin, false, GET_STATE);
        }
    }

    /**
     * A null login or a missing receiver ends the call with no effect. The entry is not removed
     * after use, so later replies for the same login reach the same receiver.
     */
    @Override
    public void dispatchUserStateToRegistered(String userLogin, IHttpRawResponse rawResponse) {
        StrongWeakReference<IOnRemoteResponse> respHodler = null;
        if (userLogin!=null && _responseQue != null) {
            respHodler = _responseQue.get(userLogin);
        }
        if (respHodler != null) {
            IOnRemoteResponse responseReceiver = respHodler.get();
            if (responseReceiver != null) {
                // The reply is parsed in getUserState, which falls back to state -99 when parsing
                // fails.
                UserRemoteState result = getUserState(userLogin, rawResponse);
                responseReceiver.onUserStateReceived(userLogin, result);
            }
        }
    }

    /**
     * Posts action "pk" with the lower-cased login, the RSA public key from the session manager's
     * password storage encoded by ArraysManipulation, and the current time; the KEY_PUSH reply has
     * no handler in the dispatch switch.
     */
    @Override
    public void sendPublicKey(final ISUser user) {
        PublicKey publicKey = getSessionManager().getPasswordStorage().getRsaKeyPair().getPublicKey();
        IBaseData userBase = user.getBaseData();
        String uLogin = userBase.getLogin().toLowerCase();

        String pairedKey = UtilsHttp.getPairUnEncoded("key", ArraysManipulation.arrayAsCommaSeparatedUnsignedString(publicKey.getEncoded()));

        //user_login
        String actionComponent = UtilsHttp.getPairUnEncoded("a", "pk");

        // uLogin is already lower-cased and cannot be null here, since toLowerCase was called on
        // it above.
        String userId = UtilsHttp.getPairUnEncoded("user_login", (uLogin != null ? uLogin.toLowerCase() : AsciiStrings.STRING_EMPTY));

        String timeComponent = UtilsHttp.getPairUnEncoded("tstamp", String.valueOf(System.currentTimeMillis()));

        //tstamp
        String httpPostBody = UtilsHttp.joinPairs(actionComponent, userId, pairedKey, timeComponent);
        fireNewSR(_keys_url, httpPostBody, uLogin, false, KEY_PUSH);
    }

    /**
     * Asks for the public key of the message's conversation id, lower-cased, with action "gk". The
     * message itself is the payload, so the reply reaches parseResponseToPublicKey with it.
     */
    @Override
    public void getPublicKey(IExMessage exMessage) {
        IMessage img = null;
        if (exMessage!=null)
        {
            img = exMessage.getMessage();
        }
        String conversationId = img !=null ? img.getMessageConversationId():null;
        String actionComponent = UtilsHttp.getPairUnEncoded("a", "gk");
        String userId = UtilsHttp.getPairUnEncoded("user_login", (conversationId != null ? conversationId.toLowerCase() : AsciiStrings.STRING_EMPTY));
        String httpPostBody = UtilsHttp.joinPairs(actionComponent, userId);

        fireNewSR(_keys_url, httpPostBody, exMessage, false, KEY_GET);
    }

    /**
     * Caches the key under the conversation id as given, not lower-cased, which is the key
     * sendMessageEncrypted looks up, so cache hits depend on the same spelling. A null request
     * caches nothing and wakes no one.
     */
    @Override
    public void onPublicKey(IExMessage req, PublicKey publicKey) {
        //obsługa wywołania na odbiór publicKey
        String toLogin = null;
        if (req!=null)
        {
            toLogin = req.getMessage().getMessageConversationId();
        }
        //zapisz go w cache
        if (req != null) {
            if (_keyCachedMap != null) {
                _keyCachedMap.put(toLogin, publicKey);
            }
            //obudź wątek czekający na klucz
            _lock.lock();
            try {
                // Every waiting sender wakes, since a single wake-up could reach one waiting for
                // another recipient's key. A woken sender that still finds no key for its own
                // recipient requests it again and goes back to waiting.
                _keyWaiters.signalAll();
            } finally {
                _lock.unlock();
            }
        }


    }

    /**
     * Sends with no completion receiver, so nothing is added to _sendQue.
     */
    @Override
    public void sendMessageEncrypted(ISUser user, IMessage message) {
        sendMessageEncrypted(user, message,null);
    }

    /**
     * Encrypts and sends on a new named thread. Each loop pass looks up the recipient key in the
     * cache; on a hit it encrypts and sends, otherwise it requests the key and waits. The loop
     * ends only after a send or a failed lookup for this message.
     */
    @Override
    public <O extends OnRemoteMessageReceiver> void  sendMessageEncrypted(ISUser user, IMessage message,O onSentReceiver) {
        final ExMessage exMessage = new ExMessage(user,message);
        final IMessage imessage = message;
        new Thread(new Runnable() {
            boolean sentok = false;

            @Override
            public void run() {
                 if (onSentReceiver!=null) {
                    // The receiver is registered before sending so onEncryptedMessageSend can find
                    // it when the reply arrives.
                    _sendQue.put(exMessage, new StrongWeakReference<IOnRemoteExMessage>(onSentReceiver, !onSentReceiver.isWeakReferant()));
                }

               // The conversation id is the key under which onPublicKey caches the recipient key.
               String toLogin = imessage.getMessageConversationId();
                PublicKey key = null;
                while (!sentok) {
                    _lock.lock();
                    try {
                        key = _keyCachedMap.get(toLogin);
                        if (key != null) {
                            try {
                                if (exMessage != null) {
                                    IExMessage encrypted = exMessage.encrypt(key);
                                    sendEncrypted(encrypted);
                                  sentok = true;
                                    return;
                                }
                            } catch (GeneralSecurityException e) {
                                getLogger().error(e.getMessage());
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                getLogger().error(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        //brak klucza - poproś o niego i czekaj
                        getPublicKey(exMessage);
                        // The lock is held from the cache lookup through getPublicKey until await
                        // releases it, so the thread that handles the key response cannot call
                        // signal in between and have the wake-up lost. After a wake-up a failed
                        // lookup for this message ends the send; otherwise the loop checks the
                        // cache again, and if the key is still missing, it asks the server again.
                        _keyWaiters.await();
                        // Removing the entry both tests for a failure and clears it, so the
                        // failure set does not keep messages that have already given up.
                        if (_keyLookupFailed.remove(exMessage)) {
                            getLogger().error("No public key for: {}, message not sent", toLogin);
                            return;
                        }

                    } catch (InterruptedException e) {
                        //przerwane oczekiwanie - ponów próbę
                    } finally {
                        _lock.unlock();
                    }
                }
            }


        },"REMOTE_SESSION_MSG_SEND_THREAD").start();

    }

    /**
     * Keeps one receiver per user key; a second call for the same user replaces the first.
     */
    @Override
    public <O extends OnRemoteMessageReceiver>  void addExMessageReceiver(ISUser user,O onRemoteMessageReceiver) {
        if (_userObserwableQue != null) {
            _userObserwableQue.put(user, new StrongWeakReference<IOnRemoteExMessage>(onRemoteMessageReceiver, !onRemoteMessageReceiver.isWeakReferant()));
        }
    }


    /**
     * Needs a user and a non-null, non-empty list. Returns whatever the user's receiver returns,
     * or false when no receiver is registered for that user key or its referent is gone.
     */
    @Override
    public boolean deliverReceivedExMessages(ISUser user, List<IExMessage> message) {
        boolean retVal;
        if (user != null && message !=null && !message.isEmpty()) {
            StrongWeakReference<IOnRemoteExMessage> iOnRemoteEncryptedResponseHoldWeakReference =
                    _userObserwableQue.get(user);
            retVal =  deliverTo(iOnRemoteEncryptedResponseHoldWeakReference,user,message);
        }
        else
        {
            // The warning names the null argument; an empty list is reported as "message".
            getLogger().warn("Delivery received message called with null: {}", user == null && message == null ? "user and message" : user == null ? "user" : "message");
            retVal = false;
        }
        return retVal;
    }

    /**
     * Wraps the message in an ExMessageRunnable and queues it with no delay.
     */
    @Override
    public void deliverExMessage(IExMessage exMessage) {
        ExMessageRunnable exMessageRunnable = new ExMessageRunnable(exMessage,this);
        tryDeliver(exMessageRunnable,0);
    }

    /**
     * Makes sure the delivery thread exists, posts the runnable with the given delay and resumes
     * the thread, because the worker pauses itself whenever its queue is empty. Once the session
     * is invalid no thread is created and the runnable is not posted.
     */
    @Override
    public void tryDeliver(IExMessageRunnable exMessageRunnable,long retryDelayMs) {
        initDeliverMsgThread();
        if (_deliverMsgThread!=null)
        {
            _deliverMsgThread.postDelayedNoCallBack(exMessageRunnable,retryDelayMs);
            _deliverMsgThread.resumeAction();
        }
    }

    private void initDeliverMsgThread() {
        if (_deliverMsgThread ==null && isRemoteSessionValid())
        {
            _deliverMsgThread = new SimpleWorkerThread("REMOTE_SESSION_SG_DELIVERY_THREAD"){
                {
                    // Allows dumpQue, which pullExMessagesRunnables uses on close to take out
                    // runnables not yet run.
                    setAllowDumpQue(true);
                }

                @Override
                protected void doWork() throws InterruptedException{
                    // The worker pauses when nothing is queued; resumeAction in tryDeliver wakes
                    // it.
                    if(isPostPollEmpty())
                    {
                        pauseAction();
                    }
                }

            };
            _deliverMsgThread.startNotStarted();
        }
    }

    /**
     * Offers the same list to every registered receiver while holding the map's lock, and returns
     * true if at least one of them accepted it.
     */
    @Override
    public boolean deliverToAll(ArrayList<IExMessage> iExMessages) {
        boolean retVal =  false;
        if (_userObserwableQue != null) {
            synchronized (_userObserwableQue) {
                Set<Map.Entry<ISUser, StrongWeakReference<IOnRemoteExMessage>>> set = _userObserwableQue.entrySet();
                // Obtaining an iterator for the entry set
                Iterator<Map.Entry<ISUser, StrongWeakReference<IOnRemoteExMessage>>> it = set != null ? set.iterator() : null;
                // Iterate through HashMap entries(Key-Value pairs)
                if (it != null) {
                    while (it.hasNext()) {
                        Map.Entry<ISUser, StrongWeakReference<IOnRemoteExMessage>> me = it.next();
                        if (me != null) {
                            ISUser key = me.getKey();
                            StrongWeakReference<IOnRemoteExMessage> iOnRemoteEncryptedResponseHoldWeakReference = me.getValue();
                            boolean aux = deliverTo(iOnRemoteEncryptedResponseHoldWeakReference, key, iExMessages);
                            if (aux) {
                                retVal = true;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * A list of exactly one goes to onNewRemoteExMessageReceived; any other size, for example
     * three, goes to onNewRemoteExMessageListReceived. A null holder or a cleared referent gives
     * false.
     */
    private boolean deliverTo(StrongWeakReference<IOnRemoteExMessage> iOnRemoteEncryptedResponseHoldWeakReference, ISUser user,List<IExMessage> message) {
        boolean retVal = false;
        if (iOnRemoteEncryptedResponseHoldWeakReference != null) {
            IOnRemoteExMessage responseReceiver = iOnRemoteEncryptedResponseHoldWeakReference.get();
            if (responseReceiver != null) {
                retVal = message!=null && message.size()==1 ?
                        responseReceiver.onNewRemoteExMessageReceived(user, message.get(0)):
                        responseReceiver.onNewRemoteExMessageListReceived(user,message);
            }
        }
        return retVal;

    }


    /**
     * Expects {"response_status": {"user_login", "key", "key_timestamp"}}. The key string is
     * turned into bytes and an RSA key, which onPublicKey caches before waking the waiters. A null
     * response, as passed by onError, or any parse error marks the message as failed and wakes
     * every waiter.
     */
    private void parseResponseToPublicKey(ExMessage exchangeMessage, HttpRawResponse rawResponse) {
        String errorMsg = null;
        boolean keyDelivered = false;
        if (rawResponse!=null) {

            try {
                String response = rawResponse.getBody();
                JSONObject jsonObject = new JSONObject(response);
                // The cast and every missing field throw into the catch below. The error is
                // logged, and the waiting sender is woken so it gives up the message.
                jsonObject = (JSONObject) jsonObject.get("response_status");
                String userLogin = jsonObject.getString("user_login");
                String key = jsonObject.getString("key");
                long keyTimeStamp = jsonObject.getLong("key_timestamp");
                // The key arrives as a comma-separated string, the inverse of the encoding
                // sendPublicKey uses to push the local key.
                byte[] bkey = ArraysManipulation.getBytesFromComaUnsinedString(key);
                PublicKey k = KeyPairStorage.getRSAFromEncoded(bkey);
                onPublicKey(exchangeMessage, k);
                keyDelivered = true;

            } catch (Exception jed) {
                errorMsg = jed.getMessage();
            }
        }
        if (errorMsg != null) {
            getLogger().error("Can't parse remote session server response: {}", errorMsg);
        }
        // All waiters are woken; the one sending this message finds it in _keyLookupFailed and
        // stops, the others check the cache again.
        if (!keyDelivered) {
            _lock.lock();
            try {
                _keyLookupFailed.add(exchangeMessage);
                _keyWaiters.signalAll();
            } finally {
                _lock.unlock();
            }
        }
    }


    /**
     * Reads "state", "state_login", "user_login" and "tstamp" from the complex "result" field; a
     * missing "result" throws ServiceErrorException and takes the same fallback path as any parse
     * error.
     */
    private UserRemoteState getUserState(String userLogin, IHttpRawResponse rawResponse) {
        String errorMsg = null;

        if (rawResponse!=null) {
            try {
                HashMap<String, String> hashedJson = JsonMap.tryGetFromHttpRawResponse(rawResponse);
                boolean haveComplexField = UtilsJSON.hasComplexField(hashedJson, "result");
                if (!haveComplexField) {
                    throw new ServiceErrorException(hashedJson);
                }
                String state = UtilsJSON.tryGetComplexField(hashedJson, "result", "state");
                int iState = Integer.parseInt(state);
                String state_login = UtilsJSON.tryGetComplexField(hashedJson, "result", "state_login");
                String user_login = UtilsJSON.tryGetComplexField(hashedJson, "result", "user_login");
                String tstamp = UtilsJSON.tryGetComplexField(hashedJson, "result", "tstamp");
                long lTstamp = Long.parseLong(tstamp);

                // The timestamp is given in seconds and turned into milliseconds: 1500 becomes
                // 1500000.
                return new UserRemoteState(userLogin, state_login, iState, lTstamp * 1000);
            } catch (Exception jed) {
                errorMsg = jed.getMessage();
            }
        }
        if (errorMsg != null) {
            getLogger().error("Can't parse remote session server response: {}", errorMsg);
        }
        // Fallback for a null or unparsable reply: state -99 with the current time. A null reply
        // returns it without logging.
        return new UserRemoteState(userLogin, -99, System.currentTimeMillis());
    }

    /**
     * Posts action "ms" with the sender and recipient logins, the encrypted text and the send
     * time. It returns true whenever the request was queued, since the outcome arrives later in
     * onEncryptedMessageSend.
     */
    private boolean sendEncrypted(IExMessage exMessage) {
        boolean result = true;
        String encrypted_msg = exMessage.getEncryptedMessageText();
        String login = exMessage.getMessage().getFromLogin();
        String to_login = exMessage.getMessage().getMessageConversationId();
        String actionComponent = UtilsHttp.getPairUnEncoded("a", "ms");
        String userId = UtilsHttp.getPairUnEncoded("user_login_from", login);
        String targetId = UtilsHttp.getPairUnEncoded("user_login_to", to_login);
        String timeStamp = UtilsHttp.getPairUnEncoded("enc_msg_tstamp", String.valueOf(System.currentTimeMillis()));
        String mgsComponent = UtilsHttp.getPairUnEncoded("enc_msg", encrypted_msg);
        String httpPostBody = UtilsHttp.joinPairs(
                actionComponent,
                userId,
                targetId,
                mgsComponent,
                timeStamp
        );
        // The encrypted message is the payload, so the MSG_SEND reply brings it back for the
        // _sendQue lookup.
        fireNewSR(_keys_url, httpPostBody, exMessage, false, MSG_SEND);
        return result;
    }


    /**
     * Every request error is logged; only a key request also gets extra handling.
     */
    @Override
    public void onError(int what, Serializable res, Exception e) {
        getLogger().error("RemoteUser session error: {}",e.getMessage());
        if (what == KEY_GET) {
            // A key request that failed ends its sender's wait, as a failed key lookup does.
            parseResponseToPublicKey(GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(ExMessage.class, res), null);
        }
    }

    @Override
    public Context getRRContext() {
        // Null when there is no session manager; both location handling and the executor lookup
        // use this context.
        return _sessionManager != null ? _sessionManager.getAppContext() : null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        Context c = getRRContext();
        // Requests run on the shared priority executor for the app context.
        return PoolApp.pEx(c);
    }
    //lokalizacja

    @Override
    public void removeLocationChangesReceiver(IOnRemoteLocation iOnRemoteLocation) {
        // Loops over a copy of the entries so entries can be removed from the map during the loop.
        // Every entry whose live referent equals the given receiver is removed; an entry whose
        // referent is already cleared stays.
        if (_locationObserwableMap != null && iOnRemoteLocation!=null) {
            synchronized (_locationObserwableMap) {
                Set<Map.Entry<ISUser, StrongWeakReference<IOnRemoteLocation>>> set = new HashSet<>(_locationObserwableMap.entrySet());
                if(set!=null) {
                    for(Map.Entry<ISUser, StrongWeakReference<IOnRemoteLocation>> entry : set)
                    {
                        if(entry!=null)
                        {
                            StrongWeakReference<IOnRemoteLocation> weakRef = entry.getValue();
                            if(weakRef!=null)
                            {
                                IOnRemoteLocation iListener = weakRef.get();
                                if(iListener!=null && iListener.equals(iOnRemoteLocation)){
                                    _locationObserwableMap.remove(entry.getKey());
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Nothing is done on restart; stored messages are replayed only from onAppStarted.
     */
    @Override
    public void onAppReStarted(Context restartingContext) {

    }

    private void initRemoteSession() {

    }

    /**
     * Also called at the end of the constructor, so stored messages are replayed as soon as the
     * session exists.
     */
    @Override
    public void onAppStarted(Context startingContext) {
        readStoredExMessages(startingContext);
    }

    /**
     * Each stored message is run directly on the calling thread, not posted to the delivery
     * thread.
     */
    private void readStoredExMessages(Context startingContext) {
        List<IExMessage> exMessageList  = readAllExMessages(startingContext);
        if (exMessageList!=null) {
            for (IExMessage exMessage:exMessageList)
            {
                IExMessageRunnable exMessageRunnable =new ExMessageRunnable(exMessage,this);
                exMessageRunnable.run();
            }
        }
    }

    /**
     * Returns whatever the store read, which may be null; a store error is logged with its code
     * and the data is still returned.
     */
    private List<IExMessage> readAllExMessages(Context appContext) {
        ObjectStore<ArrayList<IExMessage>> stateControl = new ObjectStore<>(appContext);
        ArrayList<IExMessage> objectData = stateControl.readObjectData(EX_MESSAGES_SAVE_KEY);
        boolean hasError = stateControl.hasError();
        if (hasError)
        {
            getLogger().error("Reading ExMessage list failed with state control error: {}",stateControl.getErrorCode());
        }
        else
            getLogger().debug("Reading ExMessage list successful!");
        return objectData;
    }

    /**
     * Saving comes before cleanup because stopThreads finishes and drops the delivery thread,
     * after which no queued runnables could be pulled.
     */
    @Override
    public void onAppClosed(Context closingContext) {
        // cleanup reguła
        // -- usuń siebie z OSS
        // -- pozamykaj wszystkie watchery
        // -- wyczyść kolejki
        storedUndeliveredExMessages(closingContext);
        cleanup(closingContext);

    }

    /**
     * Unregisters the app-state callbacks first, then stops threads and clears state.
     */
    private void cleanup(Context context) {
        SessionUserStateApp.unRegisterListener(this,context);
        stopThreads(context);
    }

    /**
     * Tears down while holding the session manager's read lock. The finally block always tells the
     * manager this session is invalid, releases the lock and clears the valid flag, even when a
     * step before it throws.
     */
    private void stopThreads(Context context) {
        ISessionManager sessionManager = getSessionManager();
        try{
            if (sessionManager!=null) {
                sessionManager.lockForRead();
            }
        // No user is needed to remove location updates, so null is passed.
        requestDisableReportLocation(context, null);
        if (_msgWatcherTimer!=null) {
            _msgWatcherTimer.cancel();
            _msgWatcherTimer =null;
            }
        if (_deliverMsgThread!=null) {
            _deliverMsgThread.finish();
            _deliverMsgThread = null;
            }
        // After the maps are set to null, methods that check them for null, such as
        // addExMessageReceiver and addQueryUserState, do nothing.
        if(_userObserwableQue !=null)
        {
            _userObserwableQue.clear();
            _userObserwableQue = null;
        }
        if (_keyCachedMap!=null)
        {
            _keyCachedMap.clear();
            _keyCachedMap = null;
        }
        if (_locationObserwableMap!=null)
        {
            _locationObserwableMap.clear();
            _locationObserwableMap = null;
        }
        if (_responseQue!=null)
        {
            _responseQue.clear();
            _responseQue = null;
        }
        if (_timerPinger!=null)
        {
            _timerPinger.cancel();
            _timerPinger = null;
        }
        }finally {
            if (sessionManager!=null) {
                sessionManager.invalidateRemoteUserSession(this);
                sessionManager.releaseReadLock();
            }
            setRemoteSessionInvalid();
        }
    }

    /**
     * Takes the messages out of the runnables still queued on the delivery thread and saves them
     * under EX_MESSAGES_SAVE_KEY. With no thread the array is empty, and an empty list is still
     * saved.
     */
    private void storedUndeliveredExMessages(Context closingContext) {
        ExMessageRunnable[] exMessageRunnables = pullExMessagesRunnables();
        if (exMessageRunnables != null)
        {
            List<IExMessage> exMessages= new ArrayList<IExMessage>();
            for(ExMessageRunnable er:exMessageRunnables)
            {
                IExMessage exMessage = er.getExMessage();
                exMessages.add(exMessage);
            }
            ObjectStore<List<IExMessage>> stateControl = new ObjectStore<>(closingContext);
            stateControl.saveData(exMessages,EX_MESSAGES_SAVE_KEY);
            boolean hasError = stateControl.hasError();
            if (hasError)
            {
                getLogger().error("Saving ExMessage list failed with state control error: {}",stateControl.getErrorCode());
            }
            else
                getLogger().debug("Saving ExMessage list successful!");

        }
    }

    /**
     * Returns an empty array when no delivery thread exists; otherwise it returns whatever dumpQue
     * gives back.
     */
    private ExMessageRunnable[] pullExMessagesRunnables() {
        ExMessageRunnable[] exMessageRunnables = new ExMessageRunnable[0];
        if (_deliverMsgThread!=null) {
            exMessageRunnables= _deliverMsgThread.dumpQue(ExMessageRunnable.class);
        }
        return exMessageRunnables;
    }


}
