/*
 * Holds a user's name, password, level, group mask, account domain and per-action counters, plus
 * an account state value that the credential and enable setters recompute through
 * AccountStateHelper and report to registered listeners. Credential, group, state and listener
 * operations lock on VirtualCurrencyAccount.class, so every instance shares one monitor. The
 * counter map and listener list start null; init creates them when onContainer receives a null
 * container, or mapFromExistingAccount takes them from another account, and until then counter
 * updates and notifications do nothing. Counters leave as a query string through getSyncState, and
 * the getTrackingQuery overloads build tracking query strings from settings, or from device, app,
 * location and user data.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.net.Uri;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.reference.StrongWeakReference;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.os.settings.device.IILocation;
import pl.torvavik.os.users.base.AccountStateHelper;
import pl.torvavik.os.users.base.IUserAccountBase;
import pl.torvavik.os.users.base.IUserAccountExtData;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Abstract base account that is also a Container, so it can be built around another container
 * whose account data is copied in by onContainer.
 */
public abstract class VirtualCurrencyAccount<L extends ILock, C extends IContainer<C>> extends Container<L, C> implements Serializable, IVirtualCurrencyAccount<L,C>{


    /**
     * Splits a versioned domain into {domain, version}, with "v1" as the default version. If the
     * split gives three or more parts, the first part is the version and only the next two parts
     * are rejoined as the domain; any further parts are dropped. For example, three parts v2,
     * example, com give {"example.com" joined by STRING_PERIOD, "v2"}. With two or fewer parts the
     * input is returned unchanged. A null input yields {null, "v1"}.
     */
    public static String[] parseDomainName(String domainRaw) {
        String[] splittedUrl = domainRaw != null ?  UtilsManipulation.split(domainRaw, AsciiStrings.STRING_PERIOD): new String[]{AsciiStrings.STRING_EMPTY};
        String domainVersion ="v1";
        if(splittedUrl.length>2) {
            domainRaw = UtilsManipulation.join(AsciiStrings.STRING_PERIOD,splittedUrl[1],splittedUrl[2]);
            domainVersion = splittedUrl[0];
        }
        return new String[]{domainRaw,domainVersion};
    }

    /**
     * Initial state value, kept as given; computeNewState and setEnabledInternal derive new values
     * from it through AccountStateHelper.
     */
    @IUserAccountBase.AccountBaseState
    private int _accountState = 4;
    private boolean _isInBindMode;

    public VirtualCurrencyAccount(String theUserName, String theUserPassword) {
        super(null);
        setUserName(theUserName);
        setPassword(theUserPassword);
    }

    public VirtualCurrencyAccount(C currency) {
        super(currency);
    }


    private Map<String,Integer> _gatheringActions;

    private String _userName;

    private String _userPassword;

    private String _accountDomainVersion;

    private String _accountDomain;

    /**
     * Group bit mask; 0 is also the value that reset restores through setDefaultUserGroup.
     */
    @ISUser.UserType
    private int _userGroups = 0;
    private int _userLevel;

    private boolean _forceAdWithPacketValid;
    private boolean _adDisablingEnabled;


    /**
     * Listener holders, each keeping a strong or weak reference; stays null until init or a
     * mapping supplies a list.
     */
    private List<StrongWeakReference<? extends IOnUserStateChanged>> _onUserStateRefHolder;

    @Override
    public List<StrongWeakReference<? extends IOnUserStateChanged>> getStateRefHolder() {
       synchronized (VirtualCurrencyAccount.class) {
           return _onUserStateRefHolder;
       }
    }

    @Override
    public void addIOnUserStateChanged(IOnUserStateChanged userState,boolean weak) {
        synchronized (VirtualCurrencyAccount.class) {
            if(_onUserStateRefHolder !=  null) {
                _onUserStateRefHolder.add(new StrongWeakReference<>(userState, weak));
            }
        }
    }

    @Override
    public void removeIOnUserStateChanged(IOnUserStateChanged userState,boolean weak) {
        synchronized (VirtualCurrencyAccount.class) {
            StrongWeakReference<IOnUserStateChanged> prepared = new StrongWeakReference<>(userState, weak);
            List<StrongWeakReference<? extends IOnUserStateChanged>> equals = getRefHolders(prepared);
            if ( UtilsObjects.nonNull(equals) && UtilsObjects.nonNull(_onUserStateRefHolder))
                _onUserStateRefHolder.removeAll(equals);
        }
    }

    @Keep
    private List<StrongWeakReference<? extends IOnUserStateChanged>> getRefHolders(StrongWeakReference<? extends IOnUserStateChanged> holder) {
       synchronized (VirtualCurrencyAccount.class) {

           List<StrongWeakReference<? extends IOnUserStateChanged>> equals = new ArrayList<>();

           List<StrongWeakReference<? extends IOnUserStateChanged>> array = getStateRefHolder();
           if (UtilsObjects.nonNull(array)) {
               for (StrongWeakReference<? extends IOnUserStateChanged> ref: array) {
                   if(UtilsObjects.equalsNonNulls(holder,ref))
                       equals.add(holder);
               }
           }
           return equals;
       }
    }
    /**
     * Called while the class lock is held, so a listener runs inside that lock and can call back
     * into this account on the same thread, because the lock is reentrant. Holders whose referent
     * is gone (get returns null) are skipped.
     */
    private void notifyUserNameChanged(String oldUserName,String userNewName) {
       synchronized (VirtualCurrencyAccount.class) {
           List<StrongWeakReference<? extends IOnUserStateChanged>> array = getStateRefHolder();
           if (UtilsObjects.nonNull(array)) {
               for (StrongWeakReference<? extends IOnUserStateChanged> ref: array) {
                   IOnUserStateChanged on = ref.get();
                   if ( on != null) {
                       on.onUserNameChanged(oldUserName, userNewName);
                   }
               }
           }
       }
    }

    /**
     * Has the same lock and skip-cleared-reference behaviour as notifyUserNameChanged. Callers
     * decide whether the old and new values actually differ.
     */
    private void notifyEnabledStateChanged(boolean oldState,boolean newState) {
       synchronized (VirtualCurrencyAccount.class) {
           List<StrongWeakReference<? extends IOnUserStateChanged>> array = getStateRefHolder();
           if (UtilsObjects.nonNull(array)) {
               for (StrongWeakReference<? extends IOnUserStateChanged> ref: array) {
                   IOnUserStateChanged on = ref.get();
                   if ( on != null) {
                       on.onEnabledStateChanged(oldState,newState);
                   }
               }
           }

       }
    }

    @Keep
    protected boolean setUserGroup(int userGroup, boolean v, boolean notify) {
        synchronized (VirtualCurrencyAccount.class) {
            int oldGroups = getUserGroup();
            _userGroups = AccountStateHelper.getNewState(userGroup, _userGroups, v);
            if (notify)
                notifyUserGroupChanged(oldGroups, _userGroups, userGroup, v);
        }
        return true;
    }

    @Keep
    private void notifyUserGroupChanged(int old, int _userGroup, int userGroup, boolean v) {
       synchronized (VirtualCurrencyAccount.class) {
           List<StrongWeakReference<? extends IOnUserStateChanged>> arrays = getStateRefHolder();
           if (UtilsObjects.nonNull(arrays)) {
               for (StrongWeakReference<? extends IOnUserStateChanged> ref: arrays) {
                   IOnUserStateChanged on = ref.get();
                   if ( on != null) {
                       on.onGroupStateChanged(old, _userGroup, userGroup, v);
                   }
               }
           }
       }
    }


    @Override
    public boolean isInGroup(int... userTypes) {
        // Asks AccountStateHelper to test the given types against the mask; this read takes no
        // lock.
        return AccountStateHelper.isInGroup(_userGroups, userTypes);
    }

    @Override
    @ISUser.UserType
    public int getUserGroup() {
        return _userGroups;
    }

    @Override
    public int getLevel() {
        return _userLevel;
    }

    public void increaseLevel() {
        // Increments without a lock or upper bound, so Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        _userLevel++;
    }


    protected void setLevel(int level) {
        _userLevel = level;
    }

    @Override
    public void setLevel(String level){
        // Integer.parseInt throws NumberFormatException for null as well as for text that is not a
        // number, so in both cases the level is left unchanged.
        try {
            setLevel(Integer.parseInt(level));
        } catch (NumberFormatException ignored) {

        }
    }

    @Override
    public boolean isLevel(int... levels) {
        // Returns true at the first match. A null or empty argument list returns false.
        if(levels != null) {
            for (int lvl: levels) {
                if(getLevel() == lvl)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void setAdForceWithValidAdvertPacket( boolean force ) {
        _forceAdWithPacketValid = force;
    }


    @Override
    public boolean isForceAdWithPacketValid() {
        return _forceAdWithPacketValid;
    }

    @Override
    public boolean isAdDisablingEnabled() {
        return _adDisablingEnabled;
    }

    @Override
    public void setAdDisabling(boolean disabling) {
        _adDisablingEnabled = disabling;

    }

    @Override
    public Map<String, Integer> getGatheringActionsMap() {
        return _gatheringActions;
    }

    /**
     * Read-modify-write that is not under a lock: for example a stored 3 plus count 2 stores 5,
     * and an absent action starts from 0. Plain int addition can wrap on overflow, and nothing is
     * stored while the map is null.
     */
    @Override
    public void addGatheringAction(String action, int count) {
        int current = getCount(action);
        int warm = current + count;
        setGatheringAction(action, warm);
    }

    @Override
    public void addGatheringAction(String action) {
        addGatheringAction(action, 1);
    }

    public void setGatheringAction(String action, int count) {
        // Drops the write while the map has not been created by init or supplied by a mapping.
        if(_gatheringActions != null)
            _gatheringActions.put(action,count);
    }

    @Override
    public int getCount(String action) {
        // Returns 0 both for an action that was never recorded and for a missing map.
        Integer current = _gatheringActions != null ? _gatheringActions.get(action) : null;
        return current != null ? current : 0;
    }

    @Override
    public String getSyncState() {
        // Encodes each counter as a key=value pair through UtilsHttp.getPair and appends it with
        // joinPairs. The pair order follows the map's iteration order, which is unspecified for
        // the HashMap that init creates. A null or empty map yields STRING_EMPTY. A pair whose
        // encoding throws is printed and left out, and the rest are still joined.
        Map<String, Integer> localStack = getGatheringActionsMap();
        String query = AsciiStrings.STRING_EMPTY;
        if (localStack != null) {
            Set<Map.Entry<String, Integer>> localQueue = localStack.entrySet();
            if (localQueue != null) {
                Iterator<Map.Entry<String, Integer>> iterator = localQueue.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    String key = entry.getKey();
                    Integer t = entry.getValue();

                    try {
                        String keyValue = UtilsHttp.getPair(key, String.valueOf(t), false);
                        query = UtilsHttp.joinPairs(query,keyValue);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return query;
    }


    @Override
    public void onContainer(C container) {
        super.onContainer(container);
        if(container == null) {
            init();
        } else if(container != null && IVirtualCurrencyAccount.class.isAssignableFrom(container.getClass()))
            mapFromExistingAccount((IVirtualCurrencyAccount) container,false);
    }

    @Override
    public void setAccountDomain(String domainName) {
        _accountDomain = domainName;
    }

    @Override
    public String getAccountDomain() {
        return _accountDomain;
    }

    @Override
    public String getAccountDomainWithVersion() {
        // Joins version and domain with STRING_PERIOD, the reverse of parseDomainName. Java string
        // concatenation writes "null" for either part that is unset.
        return getAccountDomainVersion() + AsciiStrings.STRING_PERIOD + getAccountDomain();
    }

    protected  int getAccountState() {
        return _accountState;
    }

    /**
     * Always returns 1. The write is under the class lock, while getAccountState reads without it.
     */
    protected int setAccountState(@IUserAccountBase.AccountBaseState int accountState) {
        synchronized (VirtualCurrencyAccount.class) {
            _accountState = accountState;
        }
        return 1;
    }


    @Override
    public boolean isAccountEnabled() {
        return AccountStateHelper.isAccountEnabled(_accountState);
    }

    @Override
    public boolean isAccountSet() {
        return AccountStateHelper.isAccountSet(_accountState);
    }

    @Override
    public void setAccountDomainVersion(String version) {
        _accountDomainVersion = version;
    }

    @Override
    public String getAccountDomainVersion() {
        return _accountDomainVersion;
    }

    @Override
    public String getUserName() {
        return _userName;
    }

    @Override
    public String getPassword() {
        return _userPassword;
    }

    @Override
    public boolean setPassword(String userPassword) {
        return setPasswordInternal(userPassword, true);
    }

    /**
     * Recomputes the state from both credentials, so clearing or setting the password changes the
     * state exactly as a username change would. No listener is called for a password change.
     */
    protected boolean setPasswordInternal(String userPassword, boolean notify) {
        synchronized (VirtualCurrencyAccount.class) {
            _userPassword = userPassword;
            int newState = computeNewState();
            setAccountState(newState);
        }
        return true;
    }

    /**
     * Reads the old name before overwriting it, so listeners get the real previous value. The name
     * is notified even when it is unchanged, because no equality check is made here.
     */
    protected boolean setUserNameInternal(String userName,boolean notify) {
        synchronized (VirtualCurrencyAccount.class) {
            String oldUserName  = getUserName();
            _userName = userName;
            int newState = computeNewState();
            setAccountState(newState);
            if(notify)
                notifyUserNameChanged(oldUserName,userName);
        }
        return true;
    }


    @Override
    public boolean setUserName(String userName) {
        return setUserNameInternal(userName,true);
    }

    /**
     * Credentials count as valid only when both name and password are non-null and non-empty. That
     * result switches flag 1 of the current state through AccountStateHelper.getNewState, and all
     * other flags are kept.
     */
    private int computeNewState() {
        boolean isValid = _userName != null && !_userName.isEmpty() && _userPassword != null && !_userPassword.isEmpty();
        return AccountStateHelper.getNewState(1,_accountState,isValid);
    }

    @Override
    public void setEnabled(boolean state) {
        setEnabledInternal(state, true);
    }

    /**
     * Switches flag 2 of the state. The enabled status is read before the write so that listeners
     * fire only when requested and when the requested value differs from the old one. For example,
     * calling setEnabled(true) on an enabled account notifies no one.
     */
    protected void setEnabledInternal(boolean state,boolean notify) {
        int newState = AccountStateHelper.getNewState(2, _accountState, state);
        boolean old = isAccountEnabled();
        setAccountState(newState);
        if (notify && state != old)
            notifyEnabledStateChanged(old, state);
    }

    @Override
    public boolean requestBroadcastSettings(String packageId) {
        return false;
    }

    @Override
    public void applyFrom(IUserAccountExtData dataBase) {
        if(dataBase != null) {
            setUserName(dataBase.getUserName());
            setPassword(dataBase.getPassword());
            setDisplayName(dataBase.getDisplayName());
            setEnabled(true);
        }
    }

    @Override
    public boolean reset() {
        setDefaultUserGroup();
        setUserName(null);
        setPassword(null);
        setLevel(0);
        return true;
    }

    private void setDefaultUserGroup() {
        _userGroups = 0;
    }

    /**
     * Goes through the public constructor, so setUserName(null) and setPassword(null) run and
     * compute the state from empty credentials.
     */
    private VirtualCurrencyAccount() {
        this(null, null );
    }

    @Override
    public <T> T get(String key){
        throw new UnsupportedOperationException(String.format("get is not maintained by class: %s",getClass().getName()));
    }

    @Override
    public <T> int set(String key, T value) {
        throw new UnsupportedOperationException(String.format("set is not maintained by class: %s",getClass().getName()));
    }

    @Override
    public boolean setStateFlags(int state) {
        throw new UnsupportedOperationException(String.format("Flags are maintained by class: %s",getClass().getName()));
    }

    @Override
    public int getStateFLags() {
        throw new UnsupportedOperationException(String.format("Flags are maintained by class: %s",getClass().getName()));
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public boolean setDisplayName(String displayName) {
        return false;
    }



    @Override
    public int set(String display, String userName, String password , int state) {
        String oldUserName  = getUserName();
        setUserNameInternal(userName, false);
        String oldPassword = getPassword();
        setPassword(password);
        boolean oldStateEnabled = isAccountEnabled();
        boolean state1 = AccountStateHelper.isAccountEnabled(state);
        setEnabledInternal(state1, false);
        boolean notify = notifyAllPropertiesChanged(oldUserName,userName,oldPassword,
            password,oldStateEnabled,state1);
        return notify ? 0 : -1;
    }

    @Override
    public int set( String userName, String password,int state) {
        return set(null,userName,password,state);
    }

    /**
     * Wraps each notification in its own try block, so a listener that throws during the name
     * change does not stop the enabled-state notification. Either failure turns the result false.
     */
    private boolean notifyAllPropertiesChanged(String oldUserName, String userName, String oldPassword, String password, boolean oldStateEnabled, boolean stateAccountEnabled) {
        boolean notify =true;
        try {
            // Null-aware comparison: null to null is treated as no change, and null to a name
            // counts as a change.
            if (oldUserName == null ? userName != null : !oldUserName.equals(userName))
                notifyUserNameChanged(oldUserName,userName);
        } catch(Exception e) {
            notify  = false;
        }
        try {
            notifyEnabledStateChanged(oldStateEnabled,stateAccountEnabled);
        } catch(Exception e) {
            notify  = false;
        }
        return notify;
    }

    private void init() {
        // Creates only what is missing, so calling it again keeps existing counters and listeners.
        synchronized (VirtualCurrencyAccount.class) {
            if (_gatheringActions == null)
                _gatheringActions = new HashMap<>();
            if (_onUserStateRefHolder == null)
                _onUserStateRefHolder = new ArrayList<>();
        }
    }

    @Override
    public void mapFromExistingAccount(IVirtualCurrencyAccount virtualCurrencyAccount, boolean preserveRestData) {
        if(virtualCurrencyAccount != null) {
            setUserName(virtualCurrencyAccount.getUserName());
            setPassword(virtualCurrencyAccount.getPassword());
            setLevel(virtualCurrencyAccount.getLevel());
            setAccountDomain(virtualCurrencyAccount.getAccountDomain());
            setAccountDomainVersion(virtualCurrencyAccount.getAccountDomainVersion());
            setAdDisabling(virtualCurrencyAccount.isAdDisablingEnabled());
            setAdForceWithValidAdvertPacket(virtualCurrencyAccount.isForceAdWithPacketValid());
            _gatheringActions = preserveRestData ? _gatheringActions :virtualCurrencyAccount.getGatheringActionsMap();
            _onUserStateRefHolder = preserveRestData ? _onUserStateRefHolder : virtualCurrencyAccount.getStateRefHolder();

        }

    }

    @Override
    public void mapFromExistingAccountPreserveRest(IVirtualCurrencyAccount userVirtualCurrencyAccount) {
        mapFromExistingAccount(userVirtualCurrencyAccount,true);
    }

    @Override
    public boolean isInBindMode() {
        return _isInBindMode;
    }

    @Override
    public void setIsInBindMode(boolean is) {
        _isInBindMode = is;
    }


    public boolean hasActions() {
        return _gatheringActions != null && _gatheringActions.size() > 0;
    }

    /**
     * Each value falls back to "unknown" when settings is null. The device name, user name and
     * password go through Uri.encode before getPairUnEncoded, while the other values are passed as
     * they are. The pairs are joined in a fixed order that puts IP value before IP version. The
     * external IP is sent under device_ip_ext_value, while the device/app overload uses ip_value.
     * This account's own name and password are sent as user_id and user_password.
     */
    @Override
    public String getTrackingQuery(ISettings settings, String action) {
        String uriAction = UtilsHttp.getPairUnEncoded("a",action);
        String uriPackage = UtilsHttp.getPairUnEncoded("from_package_id",settings != null ? settings.getApplicationSafe().getPackageId() : "unknown");
        String uriAdv = UtilsHttp.getPairUnEncoded("adv_id",settings != null ? settings.getDeviceSafe().getGAID() : "unknown");
        String uriDevId = UtilsHttp.getPairUnEncoded("device_id",settings != null ? settings.getDeviceSafe().getId() : "unknown");
        String uriDevName = UtilsHttp.getPairUnEncoded("device_name",Uri.encode(settings != null ? settings.getDeviceSafe().getName() : "unknown"));
        String uriDevIPVer = UtilsHttp.getPairUnEncoded("ip_version",settings != null ? settings.getDeviceSafe().getExternalVersionIP() : "unknown");
        String uriDevIPVal = UtilsHttp.getPairUnEncoded("device_ip_ext_value",settings != null ? settings.getDeviceSafe().getExternalIP() : "unknown");
        String uriUserName = UtilsHttp.getPairUnEncoded("user_id",Uri.encode(getUserName()));
        String uriUserPassword = UtilsHttp.getPairUnEncoded("user_password",Uri.encode(getPassword()));
        // Stamp taken at the time of the call, so two queries built for the same action differ in
        // this pair.
        String uriCurrentTimestamp = UtilsHttp.getPairUnEncoded("tstamp_post",UtilsTime.currentMillisToUnixAsString());
        return UtilsHttp.joinPairs(uriAction,
            uriPackage,
            uriAdv,
            uriDevId,
            uriDevIPVal,
            uriDevIPVer,
            uriDevName,
            uriUserName,
            uriUserPassword,
            uriCurrentTimestamp);
    }

    @Override
    public String getTrackingQuery(IDevice device, IApp app,IBaseUser user, String action) {
        return getTrackingQuery(device,app,null,user,action);
    }
    @Override
    public String getTrackingQuery(IDevice device, IApp app,IILocation location,IBaseUser appUser,String action) {
        // An explicit location wins. Without one, the device location is used when a device is
        // given, and latitude and longitude otherwise become "unknown".
        location = location == null && device != null ? device.getLocation() : location;
        String uriLon = UtilsHttp.getPairUnEncoded("longitude",location != null ? String.valueOf(location.getLongitude()) : "unknown");
        String uriLat = UtilsHttp.getPairUnEncoded("latitude",location != null ? String.valueOf(location.getLatitude()) : "unknown");
        String uriAction = UtilsHttp.getPairUnEncoded("a",action);
        String uriPackage = UtilsHttp.getPairUnEncoded("from_package_id",app != null ? app.getPackageId() : "unknown");
        String uriAdv = UtilsHttp.getPairUnEncoded("adv_id",device != null ? device.getGAID() : "unknown");
        String uriDevId = UtilsHttp.getPairUnEncoded("device_id",device != null ? device.getId() : "unknown");
        String uriDevName = UtilsHttp.getPairUnEncoded("device_name",Uri.encode(device != null ? device.getName() : "unknown"));
        String uriDevIPVer = UtilsHttp.getPairUnEncoded("ip_version",device != null ? device.getExternalVersionIP() : "unknown");
        String uriDevIPVal = UtilsHttp.getPairUnEncoded("ip_value",device != null ? device.getExternalIP() : "unknown");
        // Here user_id comes from the given app user's login, not from this account. user_password
        // is always the literal "unknown", and latitude and longitude are appended after the
        // timestamp.
        String uriUserName = UtilsHttp.getPairUnEncoded("user_id",Uri.encode(appUser != null ? appUser.getLogin() : "unknown"));
        String uriUserPassword = UtilsHttp.getPairUnEncoded("user_password","unknown");
        String uriCurrentTimestamp = UtilsHttp.getPairUnEncoded("tstamp_post",UtilsTime.currentMillisToUnixAsString());
        return UtilsHttp.joinPairs(uriAction,
                                    uriPackage,
                                    uriAdv,
                                    uriDevId,
                                    uriDevIPVal,
                                    uriDevIPVer,
                                    uriDevName,
                                    uriUserName,
                                    uriUserPassword,
                                    uriCurrentTimestamp,
                                    uriLat,
                                    uriLon);

    }

    /**
     * Status codes kept as string constants inside an annotation type; the fields are implicitly
     * public static final.
     */
    public @interface Status {
        String Confirmed = "1";
        String Pending = "0";
        String Rejected = "-1";
        String Unknown = "-2";
    }

    /**
     * Letter designations matching the Status names one for one: Confirmed, Pending and Rejected
     * each have a letter, and Unknown is the empty string.
     */
    public @interface StatusDesignation {
        String Confirmed = "C";
        String Pending = "P";
        String Rejected = "R";
        String Unknown = "";
    }


}
