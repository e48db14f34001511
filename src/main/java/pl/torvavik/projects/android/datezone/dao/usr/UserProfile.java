/*
 * Holds the state of one user's profile inside an abstract container: form fields read from page
 * elements, the gender, age and address derived from them, named friend and notification lists,
 * message counts and an activity id. setUserAboutData fills the about map from form elements, then
 * derives the gender and marks the profile valid. getAboutMapCopyOverrideCb and getAboutDataQuery
 * turn a field map into a copy with bare checkbox names and into an encoded query string.
 * Friend-list freshness depends on a timer that setList restarts and on a settings period that
 * isValidFriendList checks, while invitation freshness depends on one flag. Message counts feed a
 * lock-out-aware check on whether conversations should be downloaded. The collections are built in
 * initialize, which onInitialize calls, so that call must come before any list or map use.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.app.Fragment;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.StoredMessage;
import pl.torvavik.projects.android.datezone.dao.UserAddress;
import pl.torvavik.projects.android.datezone.dao.UserField;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

/**
 * Subclasses supply requestCall, which receives each request that requestList builds. Friend and
 * notification lists are copied both when stored and when returned, so callers never hold the
 * stored list objects.
 */
public abstract class UserProfile<L extends ILock, C extends IContainer<C>> extends Container<L,C> implements UserDetails<C> {
    /**
     * Sentinel that detectLockoutTime returns when no lock-out hour is running. isInLockedState
     * compares against it, so a real remaining time of 0 minutes still counts as locked.
     */
    private static final long NO_LOCKOUT = -1;
    /**
     * Stays false until setUserAboutData completes. requestInvalidate without the refresh flag
     * sets it back to false.
     */
    private boolean _isValid;
    private Elements userAboutData;
    private String _charset;
    private boolean _userDisabledContentAccessChecking;
    @NonNull
    private Gender _gender = Gender.NONE;
    private UserField _userFirstName;
    private UserField _countryField;
    private UserField _regionField;
    private UserField _placefield;
    private UserField _cbMaleField;
    private UserField _cbFeMaleField;
    private UserField _cbCoupleField;
    private UserField _cbTransField;
    @Nullable
    private Map<Integer, String> _userDashInfoMap;
    /**
     * The about map is keyed by each form element's name attribute and holds its parsed value. It
     * is created as a ConcurrentHashMap in initialize and rebuilt from scratch on each
     * setUserAboutData.
     */
    private Map<String, String> _userAboutDatMap, overridenCbUserAboutDataMap;
    private boolean _userAboutMapIsSet;
    /* private friendsList modification states */
    private boolean _requestToValidateFriendList;
    /**
     * While true, isValidInvitationsList reports the invitation list as stale. Storing a new
     * invitation list clears it.
     */
    private boolean _invalidateInvitationList;
    private UserProfile _finalUserProfileHtmlTableuserAdress;
    @Nullable
    private String _finalUserProfileHtmlTable;
    @Nullable
    private String _content;
    private StoredMessage _storedMessages;
    @NonNull
    private LockedUserState _lockedUserState;
    /**
     * Notification lists keyed by notification type name. Each value is a copy made in
     * setProfileNotificationsList.
     */
    private Map<String, List<UserNotifications>> _notificationsLists;
    private UserFavorites _favorites;
    /**
     * Restarted each time a friends list is stored. Its elapsed time decides friend-list freshness
     * in isValidFriendList.
     */
    StreamTimer _friendsListStreamTimer;
    /**
     * Friend-related lists keyed by GenerateList list type name, such as the friends list and the
     * invitation list.
     */
    private Map<String, List<IFriendElement>> _friendsLists;
    /**
     * Set to Integer.MAX_VALUE by initialize until a caller lowers it.
     */
    private int _sync_max_pages_limit;
    private String _activityId;
    /**
     * Notified only when setActivityId actually changes the stored id.
     */
    private IOnActivityIdListener _iOnActivityIdChangedListener;

    /**
     * Two parallel sets of keys: bare field names and the same names wrapped as aUserDane[...].
     * Every map lookup in this class uses the wrapped form.
     */
    public interface AboutFieldsNames{
        String kraj = "kraj";
        String wojewodztwo = "wojewodztwo";
        String miejscowosc = "miejscowosc";
        String o_mnie = "o_mnie";

        String dzien_urodzenia = "dzien_urodzenia";
        String miesiac_urodzenia = "miesiac_urodzenia";
        String rok_rodzenia = "rok_urodzenia";
        String zwiazki = "zwiazki";
        String plec = "plec";
        String kolor_wlosow = "kolor_wlosow";
        String dlugosc_penisa = "dlugosc_penisa";
        String rozmiar_biustu = "rozmiar_biustu";
        String wzrost = "wzrost";
        String avatar = "avatar";
        String sylwetka = "sylwetka";
        String alkohol = "alkohol";
        String papierosy = "papierosy";
        String dzieci = "dzieci";
        String znak_zodiaku ="znak_zodiaku";
        String rasa = "rasa";

        String data_dodania = "data_dodania";
        String dzien_urodzenia_para = "dzien_urodzenia_para";
        String miesiac_urodzenia_para = "miesiac_urodzenia_para";
        String rok_urodzenia_para = "rok_urodzenia_para";

        String wzrost_para = "wzrost_para";
        String sylwetka_para = "sylwetka_para";
        String alkohol_para = "alkohol_para";
        String papierosy_para = "papierosy_para";
        String kolor_wlosow_para = "kolor_wlosow_para";
        String znak_zodiaku_para ="znak_zodiaku_para";
        String rasa_para = "rasa_para";

        String szukam_kobiet = "szukam_kobiet";
        String szukam_meszczyzn = "szukam_mezczyzn";
        String szukam_pary = "szukam_par";
        String szukam_trans = "szukam_trans";
        String szukam_wiek_od ="szukam_wiek_od";
        String szukam_wiek_do ="szukam_wiek_do";
        String szukam_cel_przyjazn = "szukam_cel_przyjazn";
        String szukam_cel_seks_b_z = "szukam_cel_seks_b_z";
        String szukam_cel_flirt ="szukam_cel_flirt";
        String szukam_cel_cyber ="szukam_cel_cyber";
        String szukam_cel_milosc ="szukam_cel_milosc";
        String szukam_cel_dluzsza_znajomosc ="szukam_cel_dluzsza_znajomosc";
        String szukam_cel_realne_spotkania="szukam_cel_realne_spotkania";
        String szukam_cel_zasponsoruje ="szukam_cel_zasponsoruje";
        String szukam_cel_sponsora ="szukam_cel_sponsora";
        String szukam_cel_romans = "szukam_cel_romans";

        String imie = "imie";
        String jezyk_glowny = "jezyk_glowny";
        String imie_para = "imie_para";

        String _kraj = "aUserDane[kraj]";
        String _wojewodztwo = "aUserDane[wojewodztwo]";
        String _miejscowosc = "aUserDane[miejscowosc]";
        String _o_mnie = "aUserDane[o_mnie]";

        String _dzien_urodzenia = "aUserDane[dzien_urodzenia]";
        String _miesiac_urodzenia = "aUserDane[miesiac_urodzenia]";
        String _rok_rodzenia = "aUserDane[rok_urodzenia]";
        String _zwiazki = "aUserDane[zwiazki]";
        String _plec = "aUserDane[plec]";
        String _kolor_wlosow = "aUserDane[kolor_wlosow]";
        String _dlugosc_penisa = "aUserDane[dlugosc_penisa]";
        String _rozmiar_biustu = "aUserDane[rozmiar_biustu]";
        String _wzrost = "aUserDane[wzrost]";
        String _avatar = "aUserDane[avatar]";
        String _sylwetka = "aUserDane[sylwetka]";
        String _alkohol = "aUserDane[alkohol]";
        String _papierosy = "aUserDane[papierosy]";
        String _dzieci = "aUserDane[dzieci]";
        String _znak_zodiaku = "aUserDane[znak_zodiaku]";
        String _rasa = "aUserDane[rasa]";

        String _data_dodania = "aUserDane[data_dodania]";
        String _dzien_urodzenia_para = "aUserDane[dzien_urodzenia_para]";
        String _miesiac_urodzenia_para = "aUserDane[miesiac_urodzenia_para]";
        String _rok_urodzenia_para = "aUserDane[rok_urodzenia_para]";

        String _wzrost_para = "aUserDane[wzrost_para]";
        String _sylwetka_para = "aUserDane[sylwetka_para]";
        String _alkohol_para = "aUserDane[alkohol_para]";
        String _papierosy_para = "aUserDane[papierosy_para]";
        String _kolor_wlosow_para = "aUserDane[kolor_wlosow_para]";
        String _znak_zodiaku_para = "aUserDane[znak_zodiaku_para]";
        String _rasa_para = "aUserDane[rasa_para]";

        String _szukam_kobiet = "aUserDane[szukam_kobiet]";
        String _szukam_meszczyzn = "aUserDane[szukam_mezczyzn]";
        String _szukam_pary = "aUserDane[szukam_par]";
        String _szukam_trans = "aUserDane[szukam_trans]";
        String _szukam_wiek_od ="aUserDane[szukam_wiek_od]";
        String _szukam_wiek_do ="aUserDane[szukam_wiek_do]";
        String _szukam_cel_przyjazn = "aUserDane[szukam_cel_przyjazn]";
        String _szukam_cel_seks_b_z = "aUserDane[szukam_cel_seks_b_z]";
        String _szukam_cel_flirt ="aUserDane[szukam_cel_flirt]";
        String _szukam_cel_cyber ="aUserDane[szukam_cel_cyber]";
        String _szukam_cel_milosc ="aUserDane[szukam_cel_milosc]";
        String _szukam_cel_dluzsza_znajomosc ="aUserDane[szukam_cel_dluzsza_znajomosc]";
        String _szukam_cel_realne_spotkania = "aUserDane[szukam_cel_realne_spotkania]";
        String _szukam_cel_zasponsoruje ="aUserDane[szukam_cel_zasponsoruje]";
        String _szukam_cel_sponsora ="aUserDane[szukam_cel_sponsora]";
        String _szukam_cel_romans ="aUserDane[szukam_cel_romans]";

        String _pelny_link_profilu ="aUserDane[pelny_link_profilu]";
        String _imie = "aUserDane[imie]";
        String _link_edycja_avatar = "aUserDane[link_edycja_avatar]";
        String _jezyk_glowny = "aUserDane[jezyk_glowny]";
        String _imie_para = "aUserDane[imie_para]";

    }

    /**
     * The fourteen wrapped checkbox keys that getAboutMapCopyOverrideCb inspects. Their order only
     * decides the order of puts, not the resulting map.
     */
    String[] cbList = new String[]{
            AboutFieldsNames._szukam_kobiet,
            AboutFieldsNames._szukam_meszczyzn,
            AboutFieldsNames._szukam_pary,
            AboutFieldsNames._szukam_trans,
            AboutFieldsNames._szukam_cel_cyber,
            AboutFieldsNames._szukam_cel_dluzsza_znajomosc,
            AboutFieldsNames._szukam_cel_flirt,
            AboutFieldsNames._szukam_cel_milosc,
            AboutFieldsNames._szukam_cel_przyjazn,
            AboutFieldsNames._szukam_cel_realne_spotkania,
            AboutFieldsNames._szukam_cel_romans,
            AboutFieldsNames._szukam_cel_seks_b_z,
            AboutFieldsNames._szukam_cel_sponsora,
            AboutFieldsNames._szukam_cel_zasponsoruje,};

    /**
     * All logging here goes to the root logger of the shared DLogger.
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    @Override
    public boolean isValid() {
        return _isValid;
    }

    protected void setValid(boolean valid) {
        _isValid = valid;
    }

    /**
     * Only usable constructor. The collections are not built here but in initialize, which
     * onInitialize calls.
     */
    public UserProfile(C internalState) {
        super(internalState);
    }



    /**
     * Runs the container's own initialization first, then builds this profile's collections and
     * defaults.
     */
    @Override
    public void onInitialize(C internalState) {
        super.onInitialize(internalState);
        initialize();
    }

    @Override
    public void onContainer(C internalState) {
        super.onContainer(internalState);
    }

    /**
     * Creates the maps, timer, message counts, lock state and an empty favorites store, and sets
     * the page limit to Integer.MAX_VALUE. A second call replaces all of them, dropping any stored
     * lists and parsed fields.
     */
    private void initialize() {
        setSyncMaxPagesLimit(Integer.MAX_VALUE);
        _userDashInfoMap = new LinkedHashMap<>();
        _userAboutDatMap = new ConcurrentHashMap<>();
        _lockedUserState = new LockedUserState();
        _friendsLists = new HashMap<>();
        _friendsListStreamTimer = new StreamTimer();
        _notificationsLists = new HashMap<>();
        _storedMessages = new StoredMessage();
        setFavorites(new Favorites<>(IVirtualFavoritesFile.FavoriteType.FAVORITE_DIR_NAME));
    }

    /**
     * Blocks construction without internal state. Any call throws IllegalStateException.
     */
    private UserProfile() throws IllegalStateException {
        throw new IllegalStateException("Cant Use This CONSTRUCTOR!!!");
    }

    @Override
    public void setSyncMaxPagesLimit(int pages_limit){
        _sync_max_pages_limit = pages_limit;
    }

    @Override
    public int getSyncMailMaxPagesLimit() {
        return _sync_max_pages_limit;
    }

    @Override
    public void setRequestToValidateInvitationsList(boolean shouldRequest) {
        _invalidateInvitationList = shouldRequest;
    }

    @Override
    @Nullable
    public Map<Integer, String> getUserDashInfoMap() {
        return _userDashInfoMap;
    }

    @Override
    public UserFavorites getFavorites() {
        return _favorites;
    }

    public void setFavorites(UserFavorites currentUserFavorites) {
        _favorites = currentUserFavorites;
    }

    @Override
    public String getStatus() {
        // Returns the value under the wrapped o_mnie key. It gives null if the map is absent or
        // the key is missing.
        return getUserAboutDataMap() != null ? getUserAboutDataMap().get(AboutFieldsNames._o_mnie) : null;
    }

    @Override
    @NonNull
    public LockedUserState getLockedUserState() {
        return _lockedUserState;
    }

    @NonNull
    private <T> List<T> getListCopy(@Nullable List<? extends T> List) {
        return List == null ? new ArrayList<T>() : new ArrayList<>(List);
    }

    @Override
    public <F extends IFriendElement> void setList(String listName, List<F> friendsListElementArrayList) {
        List<IFriendElement> listCopy = getListCopy(friendsListElementArrayList);
        _friendsLists.put(listName, listCopy);

        switch (listName) {

            case GenerateList.ListTypeNames.FRIENDS_LIST:
                _friendsListStreamTimer.start();
                _requestToValidateFriendList = false;
                break;
            case GenerateList.ListTypeNames.INVITATION_LIST:
                setRequestToValidateInvitationsList(false);
                break;
            default:
                break;
        }
    }

    @Override
    @NonNull
    public List<IFriendElement> getFriendListCopy(String listName) {
        List<IFriendElement> friendsList = _friendsLists.get(listName);
        return getListCopy(friendsList);
    }

    @Override
    @NonNull
    public List<UserNotifications> getNotificationsListCopy(@NotificationThread.NotificationType String notificationsListName) {
        List<UserNotifications> notifications = _notificationsLists.get(notificationsListName);
        return getListCopy(notifications);
    }

    @Override
    public void setProfileNotificationsList(@NotificationThread.NotificationType String notificationsListName, @Nullable List<UserNotifications> notifications) {
        _notificationsLists.put(notificationsListName, getListCopy(notifications));
    }

    /**
     * Throws unless the friends list is fresh or the profile being looked up is in its validating
     * state. isValidFriendList runs first, so this call can consume a forced-refresh request or
     * pass on the timer exception. Matching uses exact, case-sensitive equality between friend
     * name and profile name.
     */
    public boolean isInFriendList(Profile profileToFind, ISettings currentSettings) throws InstantiationFailedException {
        if (!(isValidFriendList(currentSettings) || profileToFind.isValidating())) {
            throw new InstantiationFailedException("List not valid - rebuild/request");
        } else {
            List<IFriendElement> friendsList = getFriendListCopy(GenerateList.ListTypeNames.FRIENDS_LIST);
            for (IFriendElement friend : friendsList) {
                if (friend.getFriendName().equals(profileToFind.getProfileName()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void setRequestToValidateFriendList() {
        _requestToValidateFriendList = true;
    }

    @Override
    public boolean isValidFriendList(ISettings currentSettings) throws InstantiationFailedException {
        boolean result = false;
        int userListValidTime = currentSettings.getDefaultFriendListValidPeriod();
        switch (userListValidTime) {
            case -1:
                setUserDisabledContentAccessChecking(true);
                break;// DISABLE CHECKING - ALLWAYS REDOWLOAD
            case 0:
                break;
            default:
                if (_requestToValidateFriendList) { //SET THE FORCE REFRESH MANUALLY
                    _requestToValidateFriendList = false;
                    break;// forced - REDOWNLOAD
                } else {
                    long duration;
                    // Minutes to milliseconds, so a period of 5 becomes 5 * 1000 * 60 = 300000.
                    userListValidTime = userListValidTime * 1000 * 60;// minute in ms
                    try {
                        duration = _friendsListStreamTimer.getDurationStopping();
                        // The list is valid only while strictly less than the period has elapsed;
                        // reaching it exactly already counts as stale.
                        result = !(duration >= userListValidTime); // if time it still valid - no new list
                    } catch (InstantiationException e) {
                        // The timer reports that it was never started by throwing
                        // InstantiationException, which is passed to the caller as
                        // InstantiationFailedException.
                        throw (new InstantiationFailedException("StreamTimer timer not set - probably before first list generation!"));
                    }
                }
                break;
        }
        return result;
    }

    public String[] getFriendList() {
        // Returns the friend names in list order as an array, or an empty array when no friends
        // list is stored.
        List<IFriendElement> friendsList = getFriendListCopy(GenerateList.ListTypeNames.FRIENDS_LIST);
        String[] result;
        if (friendsList.size() > 0) {
            result = new String[friendsList.size()];

            for (IFriendElement item : friendsList) {
                result[friendsList.indexOf(item)] = item.getFriendName();
            }
        } else
            result = new String[0];
        return result;
    }

    /* end private friendsList modification states */
    @Deprecated
    public Element getTableData() {
        // Always throws NullPointerException.
        throw new NullPointerException("DEPRECIATED");
    }

    @Nullable
    public String getUserProfileDataAsHTML() {
        return _finalUserProfileHtmlTable;
    }

    @Override
    public void setContent(String value) {
        _content = value;
    }

    @Nullable
    public String getContent() {
        return _content;
    }

    @Override
    public StoredMessage getStoredMessageCount() {
        // Returns the shared message counts object itself, not a copy, and setMessagesCounts
        // updates it in place.
        return _storedMessages;
    }

    @Override
    public void setMessagesCounts(ISessionManager sessionManager, int[] messagesCounts) {
        // The counts are stored before the new-message check so that the check reads the updated
        // values.
        _storedMessages.setCount(messagesCounts);
        try {
            inCaseNewMessages(sessionManager);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the check is logged at debug level and swallowed, so
            // setting counts never fails for that reason.
            getLogger().debug("Illegal State Exception Detected - Session Manager not initialized in service in -  CLASS: {} ", getClass().getName());
        }
    }

    private android.content.Context getContext(RecallListener<Request, UserProfile> activity) {
        return Context.class.isAssignableFrom(activity.getClass()) ? (Context) activity :
                Fragment.class.isAssignableFrom(activity.getClass()) ? ((Fragment) activity).getActivity() :
                        null;
    }

    /**
     * Runs the download check only when there is a session manager whose current user has a
     * logged-in session. The outcome is only logged, and only when the answer is no.
     */
    public void inCaseNewMessages(ISessionManager sessionManager) {
        getLogger().trace("CHECKING IF IS NEED TO DOWNLOAD NEW CONVERSATION LIST");

        ISUser user = sessionManager != null ? sessionManager.getCurrentUser() : null;
        getLogger().trace("Checking if user is logged in...");
        if (user != null && user.getSession().isLoggedIn()) {
            getLogger().debug("Checking user lock out state before Firing conversation service in -  CLASS: {} ", getClass().getName());
            // check lock info
            boolean startDownload = shouldStartMessageDownload(sessionManager);
            if (!startDownload) {
                getLogger().debug("Firing conversation service ABORTED because of USER LOCK OUT -  CLASS: {} ", getClass().getName());
            }
        }

    }

    private boolean shouldStartMessageDownload(ISessionManager sessionManager) {
        // Checks in order. A locked profile returns false. Otherwise true comes from first sync,
        // from a user-forced server read, from any unread message, or from more conversations on
        // record than in the received set. Example: 12 conversations counted with 10 in the
        // received set returns true. isFirstSync(true) is evaluated before the lock check whenever
        // settings exist. With a null session manager there is no user or settings, so the result
        // is false.
        boolean result = false;
        getLogger().trace("Checking conditions to download new conversation list...");
        UserDetails user = sessionManager != null ? sessionManager.getCurrentUser().getProfile() : null;
        ISettings settings = sessionManager != null ? sessionManager.getSettings() : null;
        int inSetReceivedConversationCount = sessionManager != null ? sessionManager.getConversationSet().getReceivedConversationList().size() : 0;
        boolean onUserForceDownload = settings != null && settings.shouldForceReadMessagesFromServer();
        boolean firstSync = settings != null && settings.isFirstSync(true);
        if (user != null && user.getLockedUserState() != null && user.getLockedUserState().isUserLocked()) {
            return false; // abort
        } else {
            if (firstSync) {
                result = true;
            } else if (onUserForceDownload) {
                result = true;
            } else if (user != null && user.getStoredMessageCount() != null && user.getStoredMessageCount().getUnreadMessageCount() > 0) {
                result = true;
            } else if (user != null && user.getStoredMessageCount() != null && user.getStoredMessageCount().getAllConversationCount() > inSetReceivedConversationCount) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public Gender getGender() {
        return _gender;
    }

    public void setGender(int genderId) {
        // Maps the id through Gender.getById; no range check happens here.
        _gender = Gender.getById(genderId);
    }

    public void setGenderFromUserAboutMap() {
        // Acts only while the gender is NONE. The wrapped plec value is lowercased and tested for
        // k, m, t and p in that order, and the first match wins, so a value containing both k and
        // m becomes FEMALE.
        if (getGender().equals(Gender.NONE)) {
            String couldBeNullGender = getUserAboutDataMap().get(AboutFieldsNames._plec);
            // String.valueOf turns a missing value into the text null, which contains none of the
            // tested letters and so leaves the gender NONE.
            String genderOrNull = String.valueOf(couldBeNullGender).toLowerCase();
            if (genderOrNull.contains("k"))
                _gender = Gender.FEMALE;
            else if (genderOrNull.contains("m"))
                _gender = Gender.MALE;
            else if (genderOrNull.contains("t"))
                _gender = Gender.TRANS;
            else if (genderOrNull.contains("p"))
                _gender = Gender.COUPLE;
            else
                _gender = Gender.NONE;
        }
    }

    /**
     * Static null-safe copy for ProfileNotification lists, following the same rule as getListCopy.
     */
    public static List<ProfileNotification> getNotificationsListCopy(List<ProfileNotification> profileNotificationsListOriginDuplicate) {
        return profileNotificationsListOriginDuplicate == null ? new ArrayList<ProfileNotification>() : new ArrayList<>(profileNotificationsListOriginDuplicate);
    }

    @Override
    public void setCharset(String charset) {
        _charset = charset;
    }

    public void setUserDisabledContentAccessChecking(boolean userDisabledContentAccessChecking) {
        this._userDisabledContentAccessChecking = userDisabledContentAccessChecking;
    }

    /**
     * Turned on by isValidFriendList when the settings period is -1. Within this class only the
     * setter turns it off again.
     */
    public boolean userDisabledAccessChecking() {
        return _userDisabledContentAccessChecking;
    }

    @Override
    public int getAge() {
        // Returns 18 when the map is absent or the wrapped birth year is missing or not a whole
        // number, because Integer.parseInt throws NumberFormatException on null as well. Otherwise
        // the result is the current calendar year minus the birth year, ignoring day and month, so
        // a birth year 30 below the current one gives 30.
        int result = 18;
        if (getUserAboutDataMap() != null) {
            String year = getUserAboutDataMap().get(AboutFieldsNames._rok_rodzenia);
            int iyear;
            try {
                iyear = Integer.parseInt(year);
                Calendar now = Calendar.getInstance();
                int nowYear = now.get(Calendar.YEAR);
                result = nowYear - iyear;
            } catch (NumberFormatException ignored) {
                /* DO NOTHING */
            }
        }
        return result;
    }

    @Override
    public String getBirthDate() {
        // Joins day, month and year with single spaces. A missing key appears as the text null,
        // because string concatenation converts null that way. The result is an empty string only
        // when the map itself is null.
        String result = "";
        if (getUserAboutDataMap() != null) {
            Map<String, String> uMap = getUserAboutDataMap();
            result = uMap.get(AboutFieldsNames._dzien_urodzenia) + " " + uMap.get(AboutFieldsNames._miesiac_urodzenia) + " " + uMap.get(AboutFieldsNames._rok_rodzenia);
        }
        return result;
    }

    @Override
    public void setUserAboutData(IElements elementsList) {
        String value;
        // Clearing first means fields missing from this form do not survive from an earlier parse.
        _userAboutDatMap.clear();
        for (IElement el : elementsList) {
            String name = el.attr("name");
            if (el.attr("type").equalsIgnoreCase("checkbox")) {
                if (el.hasAttr("checked")) value = "1";
                else value = "0";
            } else {
                IElements children = el.select("option[selected]");
                if (!children.isEmpty()) {
                    value = children.val();
                } else {
                    value = el.attr("value");
                }
            }
            _userAboutDatMap.put(name, value);
        }
        // Marked set before the gender is derived, and the profile becomes valid only after both
        // steps.
        _userAboutMapIsSet = true;
        setGenderFromUserAboutMap();
        setValid(true);
    }

    @Override
    public boolean isUserAboutMapSet() {
        return _userAboutMapIsSet;
    }

    @Override
    public Map<String, String> getUserAboutDataMap() {
        return _userAboutDatMap;
    }

    @Override
    public UserAddress getUserAddress() {
        // Builds the address from the three wrapped location keys. A missing key gives a UserField
        // with a null value.
        UserField userCountry = new UserField("kraj", getUserAboutDataMap().get(AboutFieldsNames._kraj));
        UserField userRegion = new UserField("wojewodztwo", getUserAboutDataMap().get(AboutFieldsNames._wojewodztwo));
        UserField userPlace = new UserField("miejscowosc", getUserAboutDataMap().get(AboutFieldsNames._miejscowosc));
        return new UserAddress(userCountry, userRegion, userPlace);
    }

    private long detectLockoutTime(ISUser currentUser) {
        Long leftTime;
        // A lock-out lasts one hour, 60 * 60 * 1000 ms, from the user's last lock-out time.
        Long lockedTimeDuration = 60 * 60 * 1000L;
        Long lockOutDate = currentUser.getBaseData().getUserLastLockOutDate();
        Long nowDate = (new Date()).getTime();
        Long deltaTime = nowDate - lockOutDate;
        // Remaining time in whole minutes, truncated by integer division. Example: locked 15
        // minutes ago gives (3600000 - 900000) / 1000 / 60 = 45. Locked 59.5 minutes ago leaves
        // 30000 ms, which truncates to 0 but is still returned as locked.
        leftTime = (lockedTimeDuration - deltaTime) / 1000 / 60;
        // Once the hour has fully passed, NO_LOCKOUT is returned instead of a negative remainder.
        return nowDate < (lockOutDate + lockedTimeDuration) ? leftTime : NO_LOCKOUT;
    }


    @Override
    public long getLeftLockoutTime(ISUser mainUser) {
        return detectLockoutTime(mainUser);
    }

    @Override
    public boolean isInLockedState(ISUser mainUser) {
        return getLeftLockoutTime(mainUser) != NO_LOCKOUT;
    }

    @Override
    @Nullable
    public String getUserProfileAvatarUrl() {
        String avatarURL = null;
        try {
            // Any exception while reading the wrapped avatar key, including an absent map, makes
            // the method return null.
            avatarURL = getUserAboutDataMap().get(AboutFieldsNames._avatar);
        } catch (Exception ignored) {
            /* DO NOTHING */
        }
        return avatarURL;
    }

    @Override
    public void addDataDashInfoTr(int id, String value) {
        // The call is skipped when the map is null. Reusing an id replaces its text but keeps its
        // first position in LinkedHashMap order.
        if (_userDashInfoMap != null) {
            _userDashInfoMap.put(id, value);
        }
    }

    @Override
    public boolean isValidInvitationsList(ISettings instance) {
        // Ignores the settings argument; freshness depends only on the invitation flag.
        return !_invalidateInvitationList;
    }

    @Override
    public void emergencyConvServiceDetectionStart(ISessionManager sessionManager) {
        // Runs the same check as inCaseNewMessages through the interface entry point.
        inCaseNewMessages(sessionManager);
    }

    @Override
    public void setActivityId(String id) {
        // A change is a move from null to a value, from a value to null, or to a different value.
        // Setting the same id again, or null over null, does not notify.
        boolean idchanged = (_activityId == null && id != null) ||
                (_activityId != null && !_activityId.equals(id));
        // The new id is stored before the listener runs, so getActivityId called inside the
        // callback already returns it.
        _activityId = id;
        if (_iOnActivityIdChangedListener != null && idchanged) {
            _iOnActivityIdChangedListener.onIdChanged(id);
        }
    }

    public void setActivityIdListener(IOnActivityIdListener listener) {
        _iOnActivityIdChangedListener = listener;
    }

    @Override
    public String getActivityId() {
        return _activityId;
    }

    @Override
    public void requestInvalidate(android.content.Context context) {
        // Full invalidate: clears the valid flag, then sends the parse-profile broadcast.
        requestInvalidate(context, false);
    }

    @Override
    public void requestRefresh(android.content.Context context) {
        // Refresh keeps the valid flag and only sends the parse-profile broadcast.
        requestInvalidate(context, true);
    }

    public void requestInvalidate(android.content.Context context, boolean onlyRefresh) {
        // Without onlyRefresh the profile is marked invalid before the broadcast goes out.
        if (!onlyRefresh) {
            setValid(false);
        }
        // The intent is built only when a context is given, so a null context passes a null intent
        // on to UtilsPendingIntent.
        UtilsPendingIntent.sendBroadcastIntentManually(context, 8822, context != null ? UtilsIntent.createParseUserProfileReceiverIntent(context) : null, 998877);
    }

    /**
     * The input map is not changed. For every checkbox key with a non-empty value other than "0", the copy keeps
     * the original entry and also gets the bracket-free name set to "on". For example,
     * "aUserDane[szukam_trans]" = "1" adds "szukam_trans" = "on".
     */
    public Map<String, String> getAboutMapCopyOverrideCb(Map<String, String> userAboutDataMap) {
        Set<Map.Entry<String, String>> entries = userAboutDataMap.entrySet();
        // All original entries are copied first, so the bare names are only added and no existing
        // key is removed.
        Map<String, String> fixedCheckboxesMap = new HashMap<>(userAboutDataMap);
        for (String cb : cbList) {
            String foundValue = userAboutDataMap.get(cb);
            if (foundValue != null && !foundValue.isEmpty() && !"0".equals(foundValue)) {// if on we set
                // The bare name is the text between the first brackets. Example: in
                // aUserDane[szukam_par] the opening bracket is at index 9 and the closing one at
                // 20, so substring(10, 20) gives szukam_par.
                int bracketStart = cb.indexOf("[");
                int bracketEnd = cb.indexOf("]");
                String chfield = null;
                // A bare name is added only when a closing bracket follows an opening one.
                if (bracketEnd > bracketStart && bracketEnd > -1) {
                    chfield = cb.substring(bracketStart + 1, bracketEnd);
                }
                if (chfield != null)
                    fixedCheckboxesMap.put(chfield/*aUserDane[].field*/, "on");
            }
        }

        return fixedCheckboxesMap;
    }

    @Override
    public String getAboutDataQuery(Map<String, String> autoDataMap) {
        String key;
        String value;
        Set<Map.Entry<String, String>> entries = autoDataMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry;
            try {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                if (!key.isEmpty()) {
                    String pairEncoded = UtilsHttp.getPairEncoded(key, value);
                    builder.append(pairEncoded);
                    if (iterator.hasNext())
                        builder.append(AsciiStrings.STRING_AMPERSAND);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    @Override
    public Map<String, String> getOverridenCbUserAboutDataMap() {
        // Returns a new map built from the stored about map plus the bare checkbox names set to
        // on. The stored map itself is not changed.
        Map<String, String> userAboutDataMap = getUserAboutDataMap();
        return getAboutMapCopyOverrideCb(userAboutDataMap);
    }

    @Override
    public <A extends IActivity> boolean requestList(A getListOnActivity, ISUser fromUser, ISettings usingSettings, RecallListener<Request, C> caller, String whatList) {
        // Resolves a MainViewActivity from the given activity's context and maps the list name to
        // a request subtype id.
        MainViewActivity activity = UtilsActivities.getActivityOnContext(getListOnActivity.getActivity(), MainViewActivity.class);

        int listSub = GenerateList.getIdByTypeName(whatList);
        // Builds a ProfileRequest with the SINGLE remains type and the list's subtype. requestCall
        // receives it before the list generation starts.
        Request<C> request = new ProfileRequest<C>(caller, 4, RequestCallable.RemainsType.SINGLE).setRequestSubtype(listSub);
        boolean isRequestInQuee = false;
        if (!isRequestInQuee) {
            requestCall(request);
            String threadName = "GenerateList:" + whatList;
            GenerateList g = new GenerateList(activity, usingSettings, fromUser, whatList);

            // The GenerateList task is submitted to the activity when one was found. Otherwise it
            // runs on a new thread named GenerateList: followed by the list name.
            if(activity!=null){
                activity.submitRunnableTask(g, 10);
            }else {
                new Thread(g, threadName).start();
            }
        }
        return isRequestInQuee;
    }

    /**
     * Subclass hook that receives each request built in requestList.
     */
    protected abstract void requestCall(Request<C> request);


}
