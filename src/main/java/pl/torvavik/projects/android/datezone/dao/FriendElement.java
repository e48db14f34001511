/*
 * FriendElement is one entry of a friends or favourites list: avatar link, name, online flag,
 * optional age, location and dates, and either a selection input name or accept and reject links.
 * Each constructor fills its own subset of fields and leaves the others null. getActionQuery
 * stores the chosen sub-action and builds "subaction=<action>&<selectName>=on", and getUrl gives
 * the common lists page URL with a type appended. Online colour is delegated to ProfileItem2.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.network.URLS;

public class FriendElement implements IFriendElement {
    // inner HTML
    public static final String DELETE_FOLLOWING = "delete_favorite";
    /**
     * Shares its value with DELETE_FOLLOWING, so the switch in getActionQuery lists only one of
     * them; a duplicate case label would not compile.
     */
    public static final String DELETE_FOLLOWER = "delete_favorite";
    public static final String DELETE_FRIEND = "delete_friends";
    public static final String ACCEPT_INVITATION = "accept_friends_inviting";
    public static final String DELETE_INVITATION = "delete_friends_inviting";
    public static final String SHOW_PROFILE = "show";
    private final String _imageAvatarSrc;
    private final String _friendName;
    private final String _selectLinkInnerHtml;
    private final String _acceptLink;
    private final String _rejectLink;
    private final String _friendAge;
    private final String _friendLocation;
    private final String _friendLastSeenDate;
    private final String _friendAddedDate;
    private String _subAction;
    private int _onlineFlag;

    /**
     * Uses what UtilsManipulation.getNthPathNonDelimiter returns for the avatar link with '/' and
     * 3. A null link or a null result gives "none", so the result is never null.
     */
    @NonNull
    @Override
    public String getNotificationType() {
        String avatarName = null;
        if (getAvatarLink() != null) {
            avatarName = UtilsManipulation.getNthPathNonDelimiter(getAvatarLink(), '/', 3);
        }
        return avatarName != null ? avatarName : "none";
    }

    public FriendElement(String avatarSrc, String friendName,
                         int onlineFlag, String age, String location,
                         String lastSeen, String addedDate,
                         String selectLinkInnerHtml) {
        _imageAvatarSrc = avatarSrc;
        _friendName = friendName;
        _onlineFlag = onlineFlag;
        _friendAge = age;
        _friendLocation = location;
        _friendLastSeenDate = lastSeen;
        _friendAddedDate = addedDate;
        _selectLinkInnerHtml = selectLinkInnerHtml;
        // The chained assignment sets all three fields to null.
        _acceptLink = _rejectLink = _subAction = null;
    }

    public FriendElement(String avatarSrc, String friendName, int onlineFlag, String addedDate,
                         String acceptLink, String rejectLink) {
        _imageAvatarSrc = avatarSrc;
        _friendName = friendName;
        _onlineFlag = onlineFlag;
        _friendAge = null;
        _friendLocation = null;
        _friendLastSeenDate = null;
        _friendAddedDate = addedDate;
        _selectLinkInnerHtml = null;
        _acceptLink = acceptLink;
        _rejectLink = rejectLink;
        _subAction = null;
    }

    /**
     * Leaves every optional field null, including the selection input name that
     * getActionLinkWithAnd concatenates.
     */
    public FriendElement(String avatarSrc, String friendName, int onlineFlag) {
        this(avatarSrc, friendName, onlineFlag, null, null, null);
    }

    @Override
    public String getFriendName() {
        // The pattern removes only separate combining marks, so "e" followed by U+0301 becomes
        // "e", while a precomposed "é" is kept. A null name stays null.
        return _friendName != null ?
                combiningMarksPattern.matcher(_friendName).replaceAll("") : null;
    }

    @Override
    public int getOnlineFlag() {
        return _onlineFlag;
    }

    @Override
    public void setOnlineFlag(int online) {
        _onlineFlag = online;
    }

    @Override
    public int getOnlineFlagColor() {
        return getOnlineFlagColor(false);
    }

    @Override
    public int getOnlineFlagColor(boolean twoState) {
        return ProfileItem2.getOnlineFlagColor(getOnlineFlag(), twoState);
    }

    @Override
    public String getAge() {
        return _friendAge;
    }

    @Override
    public String getLocation() {
        return _friendLocation;
    }

    @Override
    public String getSeenDate() {
        return _friendLastSeenDate;
    }

    @Override
    public String getAddedDate() {
        return _friendAddedDate;
    }

    @Override
    public String getAvatarLink() {
        return _imageAvatarSrc;
    }

    /**
     * This is an instance initializer, so it runs before any constructor body and is ready by the
     * time getFriendName is called.
     */
    Pattern combiningMarksPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /*friend actions*/
    public void setSubAction(String subAction) {
        _subAction = subAction;
    }

    public String getActionLinkWithAnd() {
        // For a selection input named "x" this gives "&x=on".
        return "&" + _selectLinkInnerHtml + "=on";
    }

    public String getSubAction(boolean asValue) {
        // true returns the bare action; false adds the "subaction=" prefix, so a null action gives
        // "subaction=null".
        return !asValue ? "subaction=" + _subAction : _subAction;
    }

    public String getUrl(String type) {
        return URLS.DatezoneUrls.COMMON_LISTS_PAGE + type;
    }

    public String getActionQuery(String subAction) throws NoSuchElementException {
        // _subAction is stored before the switch, so an unsupported value such as SHOW_PROFILE
        // still overwrites it and then throws. A null subAction makes the switch throw
        // NullPointerException. For example, DELETE_FRIEND with input name "x" yields
        // "subaction=delete_friends&x=on".
        _subAction = subAction;//set action
        String actionQuery;
        switch (subAction) {
            case DELETE_FOLLOWING:
            case DELETE_FRIEND:
            case ACCEPT_INVITATION:
            case DELETE_INVITATION:
                actionQuery = getSubAction(false) + getActionLinkWithAnd();
                break;
            default:
                throw new NoSuchElementException("no action link for given subAction");
        }
        return actionQuery;
    }
}
