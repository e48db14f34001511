/*
 * Holds one user's parsed profile and turns it into pager pages and network tasks. Setters for
 * info, wishes, description and listings each store a single placeholder ProfileItem under an int
 * key in _profileElementMap, and createFragments later maps every key through getFromType to a
 * PagerFragment class, in key insertion order. getTaskUrl and getTaskQuery give the address and
 * query for each ProfileTasks type, and executeTask hands the action to Tasks.getProfileTask and
 * runs it. The ready, validating and valid flags are set from outside, and the whole object is
 * serialized into fragment arguments and intents under CreatedProfiles.PROFILE_ID_KEY.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Intent;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jsoup.nodes.Element;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.common.dao.AlbumItem2;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.adapters.ProfileListAdapter;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.dao.sets.Tasks;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileDataFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileFilmsClickableItemFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileFriendsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileGroupsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileInfoFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileLookingForFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfilePicturesClickableItemFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;

/**
 * Klasa przechowująca dane profilu oraz jego galerie (zdjęcia/filmy)
 */
public class Profile implements UserProfile2, TaskedItem<UserProfile2>, Serializable {

    /**
     * Number of leading entries in _profileInfo whose text matched a containList label; set by
     * setProfileInfo.
     */
    private int _introCount = 0;
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public @interface ProfileActions {
        int NO_ACTION = -1;
        int SHOW_PROFILE_FOR_NAME = 1;
        int SHOW_GALLERY_ITEM = 2;
    }

    public @interface ProfileTasks {
        int REFRESH = -1;
        int GET_PROFILE = 1;
        int PARSE_PROFILE = 2;
        int MAIL = 3;
        int SEND_INVITATION = 4;
        int ADD_TO_FOLLOWING = 5;
        int GET_GROUPS = 6;
        int GET_FRIENDS = 7;
        int RATE_MENU = 8;
        int RATE  = 9; // wybór oceny
        int RATE_DEFAULT = 10; // domyślne
        int RATE_GET_QUERY = 11; // do pobrania parametrów
        int RATE_LIKE = 12; // do polubienia
        int COMMENTS_MENU = 13;
        int COMMENTS_ADD = 14;
        int COMMENTS_SHOW = 15;
        int SAVE_CONTENT = 16;
        int DISPLAY_ITEM = 200;

        int OPEN_ACTIONS_TOOLBAR = 100;
        int SHOW_FROM_COMMENTS = 106;
        int ADD_TO_OWN_FOLLOWING = 300;
        int REMOVE_FROM_OWN_FOLLOWING = 301;
    }

    /**
     * Builds the page address for a task type; PARSE_PROFILE and GET_PROFILE share the profile
     * page, and GET_GROUPS for name "user1" gives BASE_USERS_PAGE + "user1" + GROUPS_PATH. Any
     * other type is logged and throws IllegalArgumentException, so callers must pass only the six
     * handled types.
     */
    @Override
    public String getTaskUrl(@ProfileTasks int type) {
        String uri;
        switch (type) {
            case Profile.ProfileTasks.PARSE_PROFILE:
            case Profile.ProfileTasks.GET_PROFILE: // pobierz profil
                    uri = URLS.DatezoneUrls.PROFILE_PAGE + getProfileName();
                break;
            case Profile.ProfileTasks.ADD_TO_FOLLOWING:
                    uri = URLS.DatezoneUrls.ADD_TO_FALLOWING_PAGE;
                break;
            case Profile.ProfileTasks.SEND_INVITATION: // wysłanie zaproszenia
                    uri = URLS.DatezoneUrls.ADD_TO_FRIENDS_PAGE;
                break;
            case Profile.ProfileTasks.GET_GROUPS:
                    uri = URLS.DatezoneUrls.BASE_USERS_PAGE + getProfileName() + URLS.DatezonePaths.GROUPS_PATH;
                break;
            case Profile.ProfileTasks.GET_FRIENDS:
                    uri = URLS.DatezoneUrls.BASE_USERS_PAGE + getProfileName() + URLS.DatezonePaths.FRIENDS_PATH;
                break;
            default:
                String msg = String.format("Bad type of task: %s",type);
                getLogger().error(msg);
                throw new IllegalArgumentException(msg);

        }
        return uri;
    }

    /**
     * Gives the query for the same six types as getTaskUrl: PARSE_PROFILE, ADD_TO_FOLLOWING and
     * SEND_INVITATION send the id, so id "42" gives "id=42", while the GET types send none and
     * return null. Other types log and throw.
     */
    @Override
    public String getTaskQuery(@ProfileTasks int type) {
        String query = null;
        switch (type) {
            case Profile.ProfileTasks.PARSE_PROFILE:
            case Profile.ProfileTasks.ADD_TO_FOLLOWING:
            case Profile.ProfileTasks.SEND_INVITATION: // wysłanie zaproszenia
                query = "id=" + getId();
                break;
            case Profile.ProfileTasks.GET_PROFILE: // pobierz profil
            case Profile.ProfileTasks.GET_GROUPS:
            case Profile.ProfileTasks.GET_FRIENDS:
                query = null;
                break;
            default:
                String msg = String.format("Bad type of task: %s",type);
                getLogger().error(msg);
                throw new IllegalArgumentException(msg);

        }
        return query;
    }

    /**
     * Maps a gallery holder type to the element key used for it: FILM to 3 and PICTURE to 4, the
     * same keys getFromType turns into the films and pictures pages. Returns null when no list was
     * stored under that key.
     */
    @Override
    public List<? extends AlbumItem2> getProfileElementItemList(@GalleryItemHolder.HolderItemTypeId String galleryHolderType) {
        List<? extends AlbumItem2> elementList;
        switch (galleryHolderType) {
            case GalleryItemHolder.HolderItemTypeId.FILM:
                    elementList = getProfileElementItemList(3);
                break;
            case GalleryItemHolder.HolderItemTypeId.PICTURE:
                    elementList = getProfileElementItemList(4);
                break;
            default:
                throw new UnsupportedOperationException("Cant get elementList for holder type : " + galleryHolderType);
        }
        return elementList;
    }

    /**
     * Page key to list of elements; LinkedHashMap keeps insertion order, and createFragments
     * relies on it for the page order.
     */
    private HashMap<Integer,List<? extends AlbumItem2>> _profileElementMap;

    private List<String> _profileInfo;
    private List<String> _profileLookingFor;
    private String _profileName,_userAvatarSrc,_description;
    private String _lasLogin, _accountFrom;
    private String _id;
    private String _średniaOcen;
    private int _onlineFlag;
    /**
     * Listing key to the items set by setListingItemsForType; order is not kept here.
     */
    private Map<Integer, List<? extends ProfileItem2>> _profileItemsListingMap;
    private Collection<String> _defaultAlbumLinks;
    boolean _wasDetached;
    private boolean _validating;
    private boolean ready;
    private boolean _hasAccess;
    /**
     * Ostatni znany status profilu (czy pobrany)
     */
    private boolean _isValid;
    /**
     * Labels whose presence in an info line puts that line in the intro block at the front of
     * _profileInfo.
     */
    private String[] containList = { "imię:","wiek:","wzrost:","waga:" };

    public Profile() {
        _profileInfo = new ArrayList<>();
        _profileLookingFor = new ArrayList<>();
        _profileElementMap = new LinkedHashMap<>();
        _profileItemsListingMap = new HashMap<>();
        _defaultAlbumLinks = new ArrayList<>();
    }

    @Override
    public void setLasLogin(String lasLogin) {
        _lasLogin = lasLogin;
    }

    @Override
    public String getLasLogin() {
        return _lasLogin;
    }

    public void setSredniaOcen(String średniaOcen) {
        _średniaOcen = średniaOcen;
    }

    public String getSredniaOcen() {
        return _średniaOcen;
    }

    @Override
    public String getUserAvatarSrc() {
        return _userAvatarSrc;
    }

    @Override
    public void setUserAvatarSrc(String avatarSrc) {
        _userAvatarSrc = avatarSrc;
    }

    @Override
    public void addProfileElementList(int elementType, List profileItemList) { _profileElementMap.put(elementType,profileItemList); }

    @Override
    public void removeProfileElementList(int elementType) {
        if(_profileElementMap !=null)
            _profileElementMap.remove(elementType);
    }

    /**
     * Page key to fragment class: -1 info, -2 description data, -3 looking-for, 1 friends, 2
     * groups, 3 films, 4 pictures. Any other key returns null, and createFragments then makes no
     * page for it.
     */
    private Class<? extends PagerFragment> getFromType(int positionType) {
        Class<? extends PagerFragment> fragment = null;
        switch (positionType) {
            case -1:
                    fragment = ProfileInfoFragment.class;
                break;
            case -3:
                    fragment = ProfileLookingForFragment.class;
                break;
            case -2:
                    fragment = ProfileDataFragment.class;
                break;
            case 4:
                    fragment = ProfilePicturesClickableItemFragment.class;
                break;
            case 3:
                    fragment = ProfileFilmsClickableItemFragment.class;
                break;
            case 1:
                    fragment = ProfileFriendsFragment.class;
            break;
            case 2:
                    fragment = ProfileGroupsFragment.class;
                break;
        }
        return fragment;
    }

    public List<? extends AlbumItem2> getProfileElementItemList(int elementType) {
        return _profileElementMap.get(elementType);
    }

    @Override
    public List<? extends ProfileItem2> getListItemsForType(@ProfileListAdapter.ListingType int listingType) {
        return _profileItemsListingMap.get(listingType);
    }

    /**
     * Ustawia listę obiektó rozszerzających {@link ProfileItem2}
     * @param profileItemType element profilu do ustawienia
     * @param groupsList lista grup (rozszerzających ProfileItem2)
     */
    @Override
    public void setListingItemsForType(int profileItemType, @NonNull List groupsList) {
        _profileItemsListingMap.put(profileItemType,groupsList);
        addSingleDummyElement(profileItemType);
    }

    @Override
    public boolean isDetached() {
        return _wasDetached;
    }

    public void setValidating(boolean validating) {
        _validating = validating;
    }

    @Override
    public int getIntroCount() {
        return _introCount;
    }

    @Override
    public void setProfileData(List profileInfoList) {

    }

    /**
     * The list is treated as jsoup Elements; a null list is allowed and adds nothing. The -3 page
     * placeholder is added only when at least one entry exists.
     */
    @Override
    public void setProfileLooking(List profileLooking) {
        Iterator<Element> iterator = profileLooking!=null?profileLooking.iterator():null;
        String data = null;

        if (iterator != null) {
            while(iterator.hasNext()) {
                Element next  = iterator.next();
                // ustawianie bez tagu <p>
                data = next.text().replace("&nbsp;","");
                if(_profileLookingFor !=null)
                    _profileLookingFor.add(data);
            }
            // dodaj, jeżeli element nie jest pusty.
            if(_profileLookingFor !=null && _profileLookingFor.size()>0)
                addSingleDummyElement(-3);
        }
    }

    /**
     * Lines containing a containList label go first, the rest after them in their original order.
     * With five elements of which two match, _introCount becomes 2 and the list holds those two,
     * then the other three. The list must be non-null and hold jsoup Elements.
     */
    @Override
    public void setProfileInfo(List profileInfos) {
        Iterator<Element> iterator = profileInfos.iterator();
        String data;
        List<String> tmpList = new ArrayList<>();
        while(iterator.hasNext()) {
            Element next  = iterator.next();
            // ustawianie bez tagu <p>
            data = next.text().replace("&nbsp;","");
            if(TextUtils2.useLoopContains(containList, data, false))
                _profileInfo.add(data);
            else
                tmpList.add(data);

        }
        // Measured after the matches are added and before the rest, so it counts every entry ahead
        // of the unmatched ones.
        _introCount = _profileInfo.size();
        _profileInfo.addAll(tmpList);
        // Placeholder under -1 so the info page appears in createFragments.
        addSingleDummyElement(-1);
    }

    @Override
    public void addProfileElement(int itemName, AlbumItem2 profileElement) {
        // Wraps the single element in a mutable ArrayList and replaces any list already under that
        // key.
        List<AlbumItem2> profileElements = new ArrayList<>(Collections.singletonList(profileElement));
        addProfileElementList(itemName, profileElements);
    }

    /**
     * Each placeholder copies the id, profile name and access flag as they are at this moment, so
     * setId and setProfileName should run before the data setters.
     */
    private void addSingleDummyElement(int profileElementType) {
        addProfileElementList(profileElementType,Collections.singletonList(new ProfileItem((UserProfile2)this)));
    }

    @Override
    public Profile setId(String userId) {
        _id = userId;
        return this;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getProfileName() {
        return _profileName;
    }

    @Override
    public List<String> getProfileInfoList() {
        return _profileInfo;
    }

    @Override
    public List<String> getProfileLookingForList() {
        return _profileLookingFor;
    }

    /**
     * True only after setReady and while no validation is in progress.
     */
    @Override
    public boolean isReady() {
        return ready && !_validating;
    }

    @Override
    public void setReady() {
        // Marks the profile both ready and valid; setInvalidate clears the valid flag only.
        _isValid = ready = true;
    }

    /**
     * Marks the profile no longer valid, so that CreatedProfiles.getProfileForName replaces the
     * cached instance by a new one.
     */
    @Override
    public void setInvalidate() {
        _isValid = false;
    }

    public void addLinkAsDefaultAlbumItem(String item) {
        _defaultAlbumLinks.add(item);
    }
    @Override
    public void setAccountFrom(String accountFrom) {
        this._accountFrom = accountFrom;
    }
    public String getAccountFrom() {
        return this._accountFrom;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public Map getProfileInfoMap() {
        return null;
    }


    public void setHasAccess(boolean hasAccess) {
        _hasAccess = hasAccess;
    }

    @Override
    public boolean hasAccess() {
        return _hasAccess;
    }

    @Override
    public boolean isValidating() {
        return _validating;
    }

    /**
     * Walks every list in the element map, placeholders included, and passes each item the user's
     * choice to turn off access checks; only when checks are still on is each item's access reset
     * to this profile's hasAccess value.
     */
    @Override
    public void invalidateAccess() {
        Iterator<List<? extends AlbumItem2>> iterator = _profileElementMap.values().iterator();
        while(iterator.hasNext())
        for(AlbumItem2 pi : iterator.next()) {
            pi.accessCheckingWasDisabled(_userDisabledAccessChecking);
            if(!_userDisabledAccessChecking) {
                pi.invalidateAccess(hasAccess());
            }
        }
    }

    private boolean _userDisabledAccessChecking;

    public void userDisabledAccessChecking(boolean disabled) {
        _userDisabledAccessChecking = disabled;
    }

    /**
     * The task for the action is built by Tasks.getProfileTask with this profile and the
     * callbacks, then started at once.
     */
    @Override
    public void executeTask(int action,  ItemTaskCallbacks iOnItemTask) {
        final ItemTask<UserProfile2> task = Tasks.getProfileTask(action, this, iOnItemTask);
        task.execute();
    }

    @Override
    public void setStatus(String status) {

    }

    @Override
    public void setOnlineFlag(int flag) {
        _onlineFlag = flag;
    }

    @Override
    public int getOnlineFlag() {
        return _onlineFlag;
    }

    /**
     * Gives the fragment a new Bundle holding this profile under PROFILE_ID_KEY; this is how every
     * page from createFragments receives its profile.
     */
    @Override
    public void packProfileToFragment(BaseFragment fragment) {
        Bundle args = new Bundle();
        args.putSerializable(CreatedProfiles.PROFILE_ID_KEY, this);
        fragment.setArguments(args);
    }

    @Override
    public void packProfileToIntent(Intent intent) {
        intent.putExtra(CreatedProfiles.PROFILE_ID_KEY, this);
    }

    @Override
    public boolean isValid() {
        return _isValid;
    }

    /**
     * Setting the name also starts _timeStreamTimer.
     */
    @Override
    public UserProfile2 setProfileName(String name) {
        _profileName = name;
        _timeStreamTimer.start();
        return this;
    }

    @Override
    public void setProfileDescription(String descr) {
        // A non-empty description adds the -2 page placeholder; a null or empty one removes the
        // key so no empty description page is built.
        _description = descr;
        if(descr != null && !descr.isEmpty())
            addSingleDummyElement(-2);
        else // dla opisy usuń element jeśli jest pusty
            removeProfileElementList(-2);
    }

    StreamTimer _timeStreamTimer = new StreamTimer();

    /**
     * 10 × 60 × 1000 = 600000 ms.
     */
    private int _defProfileDurationMs = 10 * 60 * 1000;// = 10 min * 60 s * 1000 ms

    /**
     * Builds one fragment per element key that getFromType maps to a class, in the order the keys
     * were first added, and packs this profile into each. Keys without a class are skipped, and a
     * class that fails to instantiate prints its stack trace and gets no page.
     */
    @Override
    public Vector<PagerFragment> createFragments() {
        Vector<PagerFragment> pageList = new Vector<>();
        Set<Integer> keySet = this._profileElementMap.keySet();
        Iterator<Integer> it = keySet.iterator();
        int element;
        while (it.hasNext()) {
            element = it.next();
            Class<? extends PagerFragment> aClass = getFromType(element);
            if(aClass != null) {
                try {
                    PagerFragment fragment = aClass.newInstance();
                    packProfileToFragment(fragment);
                    pageList.add(fragment);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return pageList;
    }
}
