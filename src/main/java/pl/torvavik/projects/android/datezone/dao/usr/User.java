/*
 * Holds one user as a set of sub-containers (base data, profile, web part, session, activation,
 * avatar, virtual currency account, location) and also serves as the recall bus for that user's
 * asynchronous requests. onContainer rebuilds every sub-container from a source user; each
 * anonymous subclass copies its own fields from that source, and most of them adopt this user's
 * lock when the source is null. Requests are registered by id in a synchronized map through
 * requestCall. available() marks a request and hands it to a new thread, which removes finished or
 * dead requests and recalls live callers. update() holds the write lock while it refreshes the
 * user from a user set, replaces the ads interfaces and re-maps the saved virtual currency data.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import pl.torvavik.base.android.data.UserAccountAccess;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.managers.sessions.RegistrationData2;
import pl.torvavik.os.managers.sessions.IUserSession;
import pl.torvavik.os.managers.sessions.AvatarLoader;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.users.auth.AuthCredentials;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.vc.IOnEcoinsJob;
import pl.torvavik.projects.android.common.dao.user.UserWebPart;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.Lock;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;

/**
 * The user is generic over its own ISUser type IS, so sub-containers and requests can be typed
 * against it; the same object is passed to them as IS by unchecked casts.
 */
public class User<IS extends ISUser<Lock, IS>, U extends IContainer<IS>>
        extends Container<Lock, IS> implements ISUser<Lock, IS>,
        IReCallable<Request<IS>, IS> {

    /**
     * base data about the user
     */
    private IBaseData<Lock, IS> _baseData;
    /**
     * profile like about me etc
     */
    private UserDetails<IS> _profile;
    /**
     * session related
     */
    private IUserSession<IS> _session;
    /**
     * web accounts access
     */
    private pl.torvavik.os.users.session.WebAccountSession<IS> _webParts;
    /**
     * user registration data
     */
    private RegistrationData2<IS> _registration;
    /**
     * read/write password storage
     */
    private IPasswordStorage<IS> _passwordStorage;
    /**
     * user activation / packets
     */
    private IActivation<IS> _activation;

    /**
     * users virtual disc
     *
     */
    private IUserVirtualDisc<IS> _userVirtualDisc;

    /**
     * user avatar manager and container
     */
    private AvatarLoader<IS> _avatar;


    private RegistrationData2 _registrationData;

    // virtual economy account privileges
    private IVirtualCurrencyAccount<Lock, IS> _virtualCurrencyAccount;
    /**
     * recall support structure for requests
     */
    private Map<Integer, Request<IS>> _stateCallerRequestList;
    /**
     * location settings
     */
    private ILocation<IS> _locationSettings;

    // support for firebase web id auth
    private IFirebaseAuth.IBaseAuthProvider _firebaseWebIdAuth;

    /**
     * Replaced on every update() from the settings and may be null; the user-name listener reads
     * it when the account name changes.
     */
    private AdsInterfaces _adsInterfaces;

    // settings remembered on virtual currency account update
    public WeakReference<ISettings> _settingsRef;

    /**
     * user type flags
     */
    int _userType = 0;


    /**
     * Delegates with a null source user and no password storage; the base data is applied only
     * because it is non-null.
     */
    public User(IBaseData<Lock, IS> userBaseData) {
        this(null, userBaseData, null);
    }

    /**
     * Delegates with a null source user and no base data; only the password storage is applied.
     */
    public User(IPasswordStorage<IS> passwordStorage) {
        this(null, null, passwordStorage);
    }

    public User(IS user) {
        this(user, null, null);
    }

    /**
     * Each optional argument is applied through its setter only when non-null, so a null argument
     * leaves that field unset rather than clearing it.
     */
    private User(IS user, IBaseData<Lock, IS> userBaseData, IPasswordStorage<IS> passwordStorage) {
        super(user);
        if (passwordStorage != null)
            setPasswordStorage(passwordStorage);
        if (userBaseData != null) {
            setBaseData(userBaseData);
        }
        // Wrapped as synchronized because the map is read and changed from the caller's thread and
        // from the dispatch threads started in available().
        _stateCallerRequestList = Collections.synchronizedMap(new HashMap<Integer, Request<IS>>());
    }

    /**
     * node id
     *
     * @return node id
     */
    @Override
    public int getNodeId() {
        // Returns -1 when no web part has been built yet, for example before the first onContainer
        // call; otherwise it returns the web id.
        return getUserWebPart() != null ? getUserWebPart().getWebId() : -1;
    }

    /**
     * node name
     *
     * @return node name
     */
    @Override
    public String getNodeName() {
        // Returns null, not an empty string, when no web part exists.
        return getUserWebPart() != null ? getUserWebPart().getWebIdAsString() : null;
    }

    @Override
    public IBaseData<Lock, IS> getBaseData() {
        return _baseData;
    }

    @Override
    public IUserSession<IS> getSession() {
        return _session;
    }

    @Override
    public pl.torvavik.os.users.session.WebAccountSession<IS> getUserWebPart() {
        return _webParts;
    }

    @Override
    public UserDetails<IS> getProfile() {
        return _profile;

    }

    @Override
    public AvatarLoader<IS> getAvatar() {
        return _avatar;
    }

    @Override
    public IVirtualCurrencyAccount<Lock, IS> getVirtualCurrencyAccount() {
        return _virtualCurrencyAccount;
    }

    @Override
    public ILocation<IS> getLocationSettings() {
        return _locationSettings;
    }

    @Override
    public IActivation<IS> getActivation() {
        return _activation;
    }

    @Override
    public RegistrationData2<IS> getRegistrationData() {
        return _registration;
    }

    @Override
    public IPasswordStorage<IS> getPasswordStorage() {
        return _passwordStorage;
    }
    // virtual disc

    @Override
    public IUserVirtualDisc<IS> getVirtualDisc(Context context) throws InstantiationException {
        // Built lazily on the first call, so only the first caller's context is used; contexts
        // passed on later calls are ignored once the disc exists.
        if (_userVirtualDisc == null) {
            // initialize new on demand
            _userVirtualDisc = new UserVirtualDisc<Lock, IS>(context, (IS) this);
        }
        return _userVirtualDisc;
    }
    // ------------
    // --- setter callbacks to internal classes

    @Override
    public void setBaseData(final IBaseData<Lock, IS> baseData) {
        this._baseData = baseData;
    }

    @Override
    public void setActivation(final IActivation<IS> activation) {
        this._activation = activation;
    }

    @Override
    public void setRegistrationData(RegistrationData2<IS> registrationData) {
        _registration = registrationData;
    }

    @Override
    public void setPasswordStorage(final IPasswordStorage<IS> passwordStorage) {
        this._passwordStorage = passwordStorage;
    }

    // ---------
    public AdsInterfaces getAdsInterfaces() {
        return _adsInterfaces;
    }

    @Override
    public synchronized void update(IUserSet inSet) {
        // Order matters: the set updates this user first, then the ads interfaces are replaced,
        // then the virtual currency account is re-read. The method is synchronized and also holds
        // the write lock, so other holders of the same Lock are excluded as well.
        getLogger().debug("UPDATING USER!");
        getLock().lockForWrite();
        try {
            ISettings settings = inSet.getSettings();
            inSet.updateUserInSet(settings, this);
            // update / refresh virtual currency account
            _adsInterfaces = AdsIfacesHelper.getAdsInterface(settings);
            // Requires non-null base data and virtual currency account, both of which onContainer
            // creates. Saved account data is looked up by the base data id and merged into the
            // existing account while keeping its other values.
            getVirtualCurrencyAccount().mapFromExistingAccountPreserveRest(UserAccountAccess.getUserVirtualCurrencyUserSavedData(settings.getContext(), getBaseData().getId()));
            // update adInterfaces if exist
            AdsInterfaces adsInterfaces = _adsInterfaces;
            // both user and account
            if (adsInterfaces != null && adsInterfaces.isInitialized()) {// check if not null and isInitialized
                adsInterfaces.onUserUpdate(this);
            }
        } finally {
            // Released in finally, so a failure in any step above still frees the write lock.
            getLock().releaseWriteLock();
        }
    }

    @Override
    public boolean isEmoji(ISettings settings) {
        // A null activation makes the packet null, and the result is then false regardless of the
        // settings flag.
        IActivation<IS> activation = getActivation();
        IPacket emojiAppPacket = activation != null ? activation.getPacket(311) : null;
        // All three conditions must hold: packet 311 exists, it is valid, and emoji is enabled in
        // the settings.
        return (emojiAppPacket != null && emojiAppPacket.isValid()) && settings.isEmojiEnabled();
    }


    // callback interface implementation

    @Override
    public boolean isAvailable(Request<IS> request) throws NoSuchElementException {
        // Checks only that this exact request is registered; caller liveness is not checked here.
        // A different object stored under the same id also counts as missing and causes the
        // exception.
        if (!isRequestInQue(request, false)) {
            String msg = "Given request: " + request.getId() + "doesn't exist in que";
            getLogger().error(msg);
            throw new NoSuchElementException(msg);
        } else
            return request != null && request.isAvailable();
    }

    @Override
    public boolean isRequestInQueAlive(Request<IS> requestToCheck) {
        // Stricter than isAvailable: the registered request must also report its caller as alive.
        return isRequestInQue(requestToCheck, true);
    }

    @Override
    public int requestCall(Request<IS> request) {
        // A null request yields the sentinel -666, which is returned to the caller and never
        // stored. A new request with an id already in the map replaces the earlier one.
        int id = request != null ? request.getId() : -666;
        if (id != -666)
            _stateCallerRequestList.put(id, request);
        return id;
    }

    @Override
    public boolean recall(Request<IS> request) {
        // Recalls with this user as the target and false as the flag; a null request counts as not
        // recalled.
        return request != null && request.tryRecall((IS) this, false);
    }

    @Override
    public boolean isRequestorAlive(Request<IS> request) {
        Request<IS> req = request != null ? request : null;
        RecallListener<Request, IS> reCaller = request != null ? req.getCaller() : null;
        // A caller counts as alive only when the request says so and the caller is not an Activity
        // that is finishing.
        return request != null && (req.isCallerAlive() && !checkForFinishingActivity(reCaller));
    }

    @Override
    public void available(boolean isAvailable, int requestId, int requestSubtypeId) {
        // A subtype of -1 means none; otherwise both ids are combined through Request.generateId,
        // and the combined id is used for the lookup.
        int req = requestSubtypeId != -1 ?
                Request.generateId(requestId, requestSubtypeId) :
                Request.generateId(requestId);
        available(isAvailable, req);
    }

    @Override
    public void available(final boolean isAvailable, int requestId) {
        // Ids that Request.inRange accepts are converted through generateId before the lookup,
        // while other ids are taken to be already generated.
        final Request<IS> request = _stateCallerRequestList.get(Request.inRange(requestId) ?
                Request.generateId(requestId) : requestId);
        if (request != null) {
            // The flag is set on the calling thread before the dispatch thread starts. Each call
            // starts its own thread, so this method returns without waiting for the recall.
            request.setAvailable(isAvailable);
            Thread requestReCallerThread = new Thread("RequestReCallerThread" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    int requestIdFromRequest = request.getId();
                    getLogger().trace("Calling for requested id {} with state: {}", requestIdFromRequest, isAvailable);
                    // try to process reCall on caller for given request
                    processDispatchRequest(request);
                }
            };
            requestReCallerThread.start();
        } else
            getLogger().warn("... request id: {} report as available but missing in state caller list - bad id / not shifted??? ", requestId);
    }

    @NonCallerThread
    private void processDispatchRequest(Request<IS> request) {
        if (request != null) {
            final int id = request.getId();
            getLogger().trace("... checking request id: {} type for remain/remove... ", id);
            // check remain type or canceled from caller
            RequestCallable.RemainsType remains = request.getRemains();
            // if single remain or canceled remove it immediately
            if (remains != null && remains.equals(RequestCallable.RemainsType.SINGLE) || request.isCanceled()) {
                getLogger().trace("... request id: {} remain: {} or canceled so removing from state caller list...", id, remains != null ? remains.toString() : "remains null");
                tryRemoveRequest(request, id);
            }
            // A canceled request is never dispatched, even though it was already removed above.
            if (request.isCanceled()) {
                getLogger().warn(".. request id: {} was canceled so not involving dispatch to caller - abandon!", id);
            } else if (!isRequestorAlive(request) || recall(request)) {
                getLogger().warn("Request available but request caller not alive so omitting recall! / will remove orphaned request!");
                tryRemoveRequest(request, id);
            }
        }
    }

    @Override
    public void cancelCall(Request<IS> request) throws NoSuchElementException {
        // The request must be non-null. When no request is registered under its id, the method
        // returns quietly without throwing.
        int requestId = request.getId();
        Request<IS> requestInQue = _stateCallerRequestList.get(requestId);
        if (requestInQue != null) {
            // note canceled
            getLogger().trace("Canceling requested {} for type {}", requestId, request.getRequestType());
            // The cancel flag is set on a new thread, and only when both requests share the same
            // call reference, so isCanceled may still be false right after this method returns.
            Thread callerThread = new Thread("CallerThread" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    if (requestInQue.getCallRef().equals(request.getCallRef())) {
                        requestInQue.setCanceled(true);
                    }
                }
            };
            callerThread.start();
        }// sink when no request found
    }

    @Override
    public boolean isRequestInQue(Request<IS> requestToCheck, boolean checkCallerAlive) {
        // The argument must be non-null because its id is read first.
        int id = requestToCheck.getId();
        Request<IS> requestInQue = _stateCallerRequestList.get(id);
        boolean isSameCaller = false;
        if (requestInQue != null && requestInQue.isSameCaller(requestToCheck)) {
            isSameCaller = true;
        }
        // test if exists and is same exact object reference
        boolean isEqual = requestInQue != null && requestInQue.equals(requestToCheck);
        boolean isCallerAlive = requestInQue != null && requestInQue.isCallerAlive();
        // The check passes only when the stored request equals the given one; when
        // checkCallerAlive is true, the stored request must also report its caller as alive.
        return isEqual && (!checkCallerAlive || isCallerAlive);
    }

    private void tryRemoveRequest(Request<IS> request, int id) {
        // A null result means no entry existed for the id, for example when the SINGLE or canceled
        // branch already removed it.
        Request<IS> removed = _stateCallerRequestList.remove(id);
        if (removed == null) {
            getLogger().warn("... request id: {} was not removed from state caller list!", id);
        } else {
            getLogger().trace("... request id: {} was not removed from state caller list (in existent?)...", id);
        }
    }

    private boolean checkForFinishingActivity(RecallListener reCaller) {
        // Callers that are not Activities never count as finishing. The listener must be non-null,
        // because its class is read first.
        return Activity.class.isAssignableFrom(reCaller.getClass()) &&
                ((Activity) reCaller).isFinishing();
    }

    @Override
    public String toString() {
        // Falls back to a fixed text when no base data has been set.
        return getBaseData() != null ? getBaseData().toString() : "null user base data login";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User<?, ?> user = (User<?, ?>) o;

        // Compared without a null check, so unless both references are the same object, this
        // user's base data must be non-null.
        if (!_baseData.equals(user._baseData)) return false;
        if (_profile != null ? !_profile.equals(user._profile) : user._profile != null)
            return false;
        if (_webParts != null ? !_webParts.equals(user._webParts) : user._webParts != null)
            return false;
        if (_session != null ? !_session.equals(user._session) : user._session != null)
            return false;
        if (_registration != null ? !_registration.equals(user._registration) : user._registration != null)
            return false;
        if (_passwordStorage != null ? !_passwordStorage.equals(user._passwordStorage) : user._passwordStorage != null)
            return false;
        if (_activation != null ? !_activation.equals(user._activation) : user._activation != null)
            return false;
        if (_userVirtualDisc != null ? !_userVirtualDisc.equals(user._userVirtualDisc) : user._userVirtualDisc != null)
            return false;
        if (_avatar != null ? !_avatar.equals(user._avatar) : user._avatar != null)
            return false;
        // The request map takes part in equality, so two users with the same data but different
        // pending requests are not equal. The currency account, location settings and user type
        // flags are not compared.
        return _stateCallerRequestList != null ? _stateCallerRequestList.equals(user._stateCallerRequestList) : user._stateCallerRequestList == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and the usual 31 multiplier; every field is null-safe
        // here, and a null field adds 0.
        int result = _baseData != null ? _baseData.hashCode() : 0;
        result = 31 * result + (_profile != null ? _profile.hashCode() : 0);
        result = 31 * result + (_webParts != null ? _webParts.hashCode() : 0);
        result = 31 * result + (_session != null ? _session.hashCode() : 0);
        result = 31 * result + (_registration != null ? _registration.hashCode() : 0);
        result = 31 * result + (_passwordStorage != null ? _passwordStorage.hashCode() : 0);
        result = 31 * result + (_activation != null ? _activation.hashCode() : 0);
        result = 31 * result + (_userVirtualDisc != null ? _userVirtualDisc.hashCode() : 0);
        result = 31 * result + (_avatar != null ? _avatar.hashCode() : 0);
        result = 31 * result + (_stateCallerRequestList != null ? _stateCallerRequestList.hashCode() : 0);
        return result;
    }

    public IActivation<IS> attachDeviceActivation(IActivation applicationActivation, IActivation<IS> currentActivation) {
        if (applicationActivation != null) {
            // Device packets are merged only when the application activation has a valid packet 22
            // or 23 and a current activation exists; in every other case the current activation is
            // returned unchanged, possibly null.
            if ((applicationActivation.existAndIsValid(22)
                    || applicationActivation.existAndIsValid(23))
                    && currentActivation != null) {
                // merge device packets into the user activation
                Map<Integer, IPacket> packets = applicationActivation.getActivationMap();
                currentActivation.addActivationMap(packets);
            }
        }
        return currentActivation;
    }

    @Override
    public boolean showAds() {
        IActivation<IS> activation = getActivation();
        // Ads are shown when there is no activation, or when the activation does not report a
        // valid advert or forced state for this user.
        return (activation == null || !activation.isValidAdvertOrForced((IS) this));
    }

    @Override
    public IReCallable<Request<IS>, IS> getCallBus() {
        // The user itself is the call bus, so requests routed through it land in this user's
        // request map.
        return this;
    }

    @Override
    public AuthCredentials getMqtt() {
        // Always null here.
        return null;
    }

    @Override
    public boolean isTrusted() {
        return isUserType(16);
    }

    /**
     * if current user is an app tester (contributor)
     *
     * @return true if it is
     */
    @Override
    public boolean isTester() {
        return isUserType(32);
    }

    /**
     * is users type
     *
     * @param type type to check
     * @return true id user of that type
     */
    @Override
    public boolean isUserType(@ISUser.UserType int type) {
        // A bitwise test: with _userType 48, both type 16 and type 32 match, while with the
        // default 0 no type matches.
        return (_userType & type) != 0;
    }

    @Override
    public IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth() {
        return getFirebaseWebIdAuth(null);
    }

    // firebase auth

    public IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth(IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth iOnFirebaseAuth) {
        // Created once from the web part and password storage present at the first call; later
        // replacements of either field do not affect the cached provider.
        if (_firebaseWebIdAuth == null) {
            _firebaseWebIdAuth = FirebaseAuth.getDefault().getNewWebIdCredentials(getUserWebPart(), getPasswordStorage());
        }
        return _firebaseWebIdAuth;
    }

    private static Logger getLogger() {
        // Static, so the anonymous sub-containers can log through User.getLogger().
        return DLogger.get().getRootLogger();
    }

    @Override
    public Lock getLock() {
        return super.getLock();
    }

    @Override
    public ILock getLockNotThrow() {
        return super.getLockNotThrow();
    }

    // containers

    // - UserContainer
    @Override
    public void onContainer(IS user) {
        // The superclass handler runs first. A null source gets a fresh Lock and empty
        // registration data, while a non-null source only passes on its password storage;
        // registration data is then left unchanged. After that, every sub-container is rebuilt,
        // replacing the previous instances.
        super.onContainer(user);
        // update sub containers on user update or setup
        if (user == null) {
            // clear data
            // setup empty lock
            setLock(new Lock());
            // setup empty registration
            setRegistrationData(RegistrationData.EMPTY);
        } else {
            IPasswordStorage<IS> passwordStorage = user.getPasswordStorage();
            setPasswordStorage(passwordStorage);
        }
        // override containers
        // - - ActivationContainer
        _activation = new Activation<Lock, IS>(user) {
            @Override
            public void readActivation(ISessionManager sessionManager) throws InstantiationException {
                // override this user by updating activation from session manager
                // try to get from saved file
                Context appContext = sessionManager.getAppContext();
                IUserVirtualDisc<IS> uv = User.this.getVirtualDisc(appContext);
                IActivationVirtualDisc<IS> activationFile = uv.getActivationVirtualDisc();
                IActivation<IS> userActivationInFile = null;
                if (activationFile != null) {
                    // With no activation file, the activation read from file stays null and the
                    // standard empty activation is used below.
                    userActivationInFile = activationFile.readActivation();
                }
                // prepare read and apply as base device activation codes
                IActivation deviceActivation = sessionManager.getSettings().getApplicationSafe().getAppActivation();
                if (userActivationInFile == null) {
                    userActivationInFile = Activation.EMPTY_STANDARD;
                }
                // attach device read activation and packets to current one - else standard activation read from file
                IActivation<IS> resultActivation = User.this.attachDeviceActivation(deviceActivation, userActivationInFile);
                User.this.setActivation(resultActivation);
            }


            @Override
            public void saveActivation(ISessionManager sessionManager, IActivation<IS> activation) throws InstantiationException {
                // override this user by saving activation into session manager
                // write to user activation file
                Context appContext = sessionManager.getAppContext();
                IUserVirtualDisc<IS> uv = User.this.getVirtualDisc(appContext);
                IActivationVirtualDisc<IS> activationFile = uv.getActivationVirtualDisc();
                // Writes first and then replaces the in-memory activation, so a failed write
                // leaves the old one in place. The activation file must exist here.
                activationFile.writeActivationToFile(activation);
                User.this.setActivation(activation);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    IActivation<IS> activation = user.getActivation();
                    if (activation != null) {
                        // Only the source's packet map is copied, and only when the source has an
                        // activation.
                        setActivationMap(activation.getActivationMap());
                    }
                } else {
                    // clear data
                    // setup empty lock
                    setLock(User.this.getLock());
                }
            }
        };
        // - - BaseDataContainer
        _baseData = BaseData.createFromUser(user);
        // - - UserDetailsContainer
        _profile = new UserProfile<Lock, IS>(user) {
            @Override
            public int getDisabledInfoResId() {
                return pl.torvavik.base.common.R.string.user_profile_data_without_login_disabled;
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    UserDetails<IS> ud = user.getProfile();
                    if (ud != null) {
                        // assign sync max pages limit from user details
                        setSyncMaxPagesLimit(ud.getSyncMailMaxPagesLimit());
                        // assign gender
                        int genderId = user.getBaseData().getGenderId();
                        setGender(genderId);
                        // update favorites from user
                        UserFavorites uf = ud.getFavorites();
                        setFavorites(uf);
                    }
                } else {
                    // clear data
                    // setup empty lock
                    setLock(User.this.getLock());
                }
            }

            @Override
            protected void requestCall(Request<IS> request) {
                // Profile requests are registered in this user's request map, so available() can
                // find and dispatch them.
                User.this.requestCall(request);
            }
        };
        // - - AuthenticatedContainer
        _webParts = new UserWebPart<Lock, IS>(user) {
            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    pl.torvavik.os.users.session.WebAccountSession<IS> uw = user.getUserWebPart();
                    if (uw != null) {
                        setUserCookies(uw.getUserCookies());
                        // Cookies, authorization state and login mode are copied from the source
                        // web part; the web id itself is not set here.
                        authorize(uw.isAuthorized());
                        setLoginMode(uw.getLoginMode());
                        String usr = uw.getWebIdAsString();

                        UserDetails<IS> ud = user.getProfile();
                        if (ud != null) {
                            UserFavorites uf = ud.getFavorites();
                            // Favorites that have no user id yet receive the source web id as a
                            // string; existing ids are kept.
                            if (uf != null && !uf.hasUserId()) {
                                uf.setUserId(usr);
                            }
                        }
                    }
                } else {
                    // clear data
                    // setup empty lock
                    setLock(User.this.getLock());
                }
            }
        };
        // - - SessionContainer
        _session = new UserSession<Lock, IS>(user) {
            @Override
            public pl.torvavik.os.users.session.WebAccountSession<IS> getWebPart() {
                // Reads the current web part of this user rather than a copy, so it follows later
                // rebuilds of _webParts.
                return User.this.getUserWebPart();
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    pl.torvavik.os.managers.sessions.UserSession<IS> us = user.getSession();
                    if (us != null) {
                        // Only the session flag and logged-in state are copied from the source
                        // session.
                        setSessionFlag(us.hasSession());
                        setLoggedIn(us.isLoggedIn());
                    }
                } else {
                    // clear data

                    // setup empty lock
                    setLock(User.this.getLock());
                }
            }

        };
        _avatar = new UserAvatar<Lock, IS>(user) {
            @Override
            public String getCookies() {
                // Requires a web part; the null argument is passed as the language.
                return User.this.getUserWebPart().getCookieStringForLang(null);
            }

            @Override
            public ISettings getSettings() {
                // The settings come only from the weak reference stored by the currency account
                // update, so this is null before that update runs or after the settings are
                // collected.
                return _settingsRef != null ? _settingsRef.get() : null;
            }

            @Override
            public String getUserProfileAvatarUrl() {
                return User.this.getProfile().getUserProfileAvatarUrl();
            }

            @Override
            public File getAvatarDir(Context context) throws InstantiationException {
                // May create the user's virtual disc on first use; null is returned when the disc
                // has no avatars directory.
                IVirtualFile disc = User.this.getVirtualDisc(context).getUserAvatarsDir();
                return disc != null ? disc.getAsFile() : null;
            }

            @Override
            public void updateAvatarFrom(final IUserSet userSet) {
                // Runs a full user update under the write lock, not an avatar-only refresh.
                User.this.update(userSet);
            }

            @Override
            public void onInitialize(IS user) {
                super.onInitialize(user);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    // A source without an avatar gives 0.
                    int showFrom = user.getAvatar() != null ?
                            user.getAvatar().getShowAvatarFrom() : 0;
                    setShowAvatarFrom(showFrom);
                } else {
                    // clear data
                    // setup empty lock
                    setLock(User.this.getLock());
                }
            }
        };
        // The flag, setter and job methods are fixed to return false or 0, so state flags,
        // credentials and jobs cannot be changed through this account.
        _virtualCurrencyAccount = new VirtualCurrencyAccount<Lock, IS>(user) {

            @Override
            public boolean setStateFlags(int stateFlags) {
                return false;
            }

            @Override
            public int getStateFLags() {
                return 0;
            }

            @Override
            public int set(String userName, String userPasswordHash, int userGroups) {
                return 0;
            }

            @Override
            public void onInitialize(IS user) {
                super.onInitialize(user);
            }

            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    IVirtualCurrencyAccount<Lock, IS> vcc = user.getVirtualCurrencyAccount();
                    // Copies the source account with false as the flag; a null source account is
                    // passed on as is.
                    mapFromExistingAccount(vcc, false);
                } else {
                    setLock(User.this.getLock());
                }
            }

            @Override
            public void update(IUserSet userSet) {
                User.getLogger().warn("Updating Virtual Currency account from User.class!");
                ISettings settings = userSet.getSettings();
                // Stored before the context check, so the avatar can reach these settings even
                // when the context is null and nothing is written.
                _settingsRef = new WeakReference<>(settings);
                // get context
                Context context = settings.getContext();
                if (context != null) {
                    ContentValues values = new ContentValues();
                    // The user id comes from the outer user's base data, which must be non-null;
                    // the remaining values come from this account, and the two boolean flags are
                    // stored as 1 or 0.
                    values.put("user_id", String.valueOf(User.this.getBaseData().getId()));
                    values.put("user_login", getUserName());
                    values.put("user_password", getPassword());
                    values.put("user_domain", getAccountDomain());
                    values.put("user_domain_version", getAccountDomainVersion());
                    values.put("user_level", getLevel());
                    values.put("user_ads_disabling", isAdDisablingEnabled() ? 1 : 0);
                    values.put("user_ads_force_with_valid_packet", isForceAdWithPacketValid() ? 1 : 0);
                    // Inserts one row through the content resolver at the provider's virtual
                    // currency URI.
                    context.getContentResolver().insert(AppContentProvider.VIRTUAL_CURENCY_ALL_ID_URI, values);
                } else {
                    User.getLogger().warn("Cant update Virtual Currency account Setting Context null!!!");
                }
            }

            @Override
            public boolean doJob(int jobId, IOnEcoinsJob onEcoinsJob) {
                return false;
            }
        };

        // Only the name change is acted on; the group and enabled callbacks are empty. The false
        // argument is passed to the registration as given.
        _virtualCurrencyAccount.addIOnUserStateChanged(new IVirtualCurrencyAccount.IOnUserStateChanged() {
            @Override
            public void onUserNameChanged(String oldName, String newName) {
                // Runs when at least one of the names is non-null, and forwards only the new name,
                // which may be null, to initialized ads interfaces.
                if (oldName != null || newName != null) {
                    final AdsInterfaces adsInterfaces = getAdsInterfaces();
                    if (adsInterfaces != null) {
                        if (adsInterfaces.isInitialized()) {// check if not null and isInitialized
                            adsInterfaces.onUserNameUpdate(newName);
                        }
                    }
                }
            }

            @Override
            public void onGroupStateChanged(int type, int changed, int stamp, boolean isSet) {

            }

            @Override
            public void onEnabledStateChanged(boolean isValid, boolean isActive) {

            }
        }, false);
        // Unlike the other sub-containers, a null source does not reassign the lock here.
        _locationSettings = new LocationSettings<Lock, IS>(user) {
            @Override
            public void onContainer(IS user) {
                super.onContainer(user);
                if (user != null) {
                    ILocation<IS> locationSettings = user.getLocationSettings();
                    if (locationSettings != null) {
                        // The location and the reporting permission are copied only when the
                        // source has location settings.
                        setLocation(locationSettings.getLocation());
                        setReportingPermission(locationSettings.isReportPermitted());
                    }
                }
            }
        };
    }
}
