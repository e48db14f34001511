/*
 * Lightweight profile entry for result lists, holding a name, avatar link, description, user id
 * and online flag. Static helpers turn a parsed HTML element into an OnlineFlag value, choosing
 * the rule by OnlineFlagType, and map a flag to a color resource. determineOnlineFlag dispatches
 * to per-type readers, and those that inspect markup go through getOnlineSpan. getOnlineSpan
 * either selects descendants of the element or wraps the element itself. Two shared placeholder
 * instances cover empty and failed results.
 */
package pl.torvavik.projects.android.common.dao.profile;

import android.support.annotation.IntDef;

import java.io.Serializable;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.projects.android.common.parsers.IElementsWrapper;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class ProfileItem2 implements Serializable {

    /**
     * Anonymous subclass whose instance initializer sets a placeholder avatar and a fixed label.
     * NO_AVATAR_SET is a constant variable, so it can be used here even though it is declared
     * below.
     */
    public final static ProfileItem2 EMPTY_RESULT = new ProfileItem2() {
        {
            setAvatarLink(NO_AVATAR_SET);
            setProfileName("BRAK WYNIKÓW");
        }
    };
    public final static ProfileItem2 UNEXPECTED_ERROR_PROFILE = new ProfileItem2() {
        {
            setAvatarLink(NO_AVATAR_SET);
            setProfileName("NIEOCZEKIWANY BŁĄD!");
        }
    };

    /**
     * Lint-checked set of allowed flag values; UNKNOWN (-2) is the result whenever no rule
     * applies.
     */
    @IntDef(value = {
            OnlineFlag.OFFLINE,
            OnlineFlag.NEUTRAL,
            OnlineFlag.ONLINE,
            OnlineFlag.UNKNOWN
    })
    public @interface OnlineFlag {
        int ONLINE = 1;//GREEN;
        int NEUTRAL = 0;//YELLOW;
        int OFFLINE = -1;//RED;
        int UNKNOWN = -2;

        // Selects the parsing rule in determineOnlineFlag; any value outside 1 to 7 gives UNKNOWN.
        interface OnlineFlagType {
            int SEARCH = 1;
            int COMMENTS = 2;
            int RATING = 3;
            int CONTENT = 4;
            int FRIEND_LISTS = 5;
            int NOTIFICATIONS = 6;
            int PROFILE = 7;
        }

    }

    /**
     * Sentinel avatar link used by the placeholders instead of a real image path.
     */
    private static final String NO_AVATAR_SET = "noAvatarSet";
    /**
     * CSS class names checked on parsed elements to read the online state.
     */
    private static final String YELLOW_CIRCLE_CLASS = "yellow-circle";
    private static final String GREEN_CIRCLE_CLASS = "green-circle";
    private static final String ONLINE_YELLOW_CLASS = "online-yellow";
    private static final String ONLINE_CLASS = "online";
    private static final String OFFLINE_CLASS = "offline";

    private String profileName;

    private String avatarLink;


    private String description;

    /**
     * The no-arg constructor leaves this at 0, which equals NEUTRAL, not UNKNOWN.
     */
    private int onlineFlag;

    private String userId;

    public ProfileItem2(String name, String imgSrc, int online) {
        profileName = name;
        avatarLink = imgSrc;
        onlineFlag = online;
    }

    public ProfileItem2() {
    }

    public String getAvatarLink(String baseUrl) {
        // Prefixes baseUrl only when the link starts with STRING_SLASH and baseUrl is non-null.
        // The result is written back to the field, so this getter changes the stored link. A null
        // link stays null.
        return avatarLink = (avatarLink != null && avatarLink.startsWith(AsciiStrings.STRING_SLASH)) &&
                baseUrl != null ?
                baseUrl.concat(avatarLink) : avatarLink;
    }

    public void setAvatarLink(String avatarLink) {
        this.avatarLink = avatarLink;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnlineFlag(int isOnline) {
        onlineFlag = isOnline;
    }

    public int getOnlineFlag() {
        return onlineFlag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public int getOnlineFlagColor(boolean onlyTwoState) {
        return getOnlineFlagColor(getOnlineFlag(), onlyTwoState);
    }

    public int getOnlineFlagColor() {
        return getOnlineFlagColor(false);
    }

    public static
    int getOnlineFlagColor(int online, boolean onlyTwoState) {
        int ret = 0;
        // Example: NEUTRAL gives neutral, or red_negative when onlyTwoState is set. UNKNOWN and
        // any unlisted value fall to default, which gives transparent or red_negative.
        switch (online) {
            case OnlineFlag.OFFLINE:
                ret = R.color.red_negative;
                break;
            case OnlineFlag.NEUTRAL:
                ret = onlyTwoState ? R.color.red_negative : R.color.neutral;
                break;
            case OnlineFlag.ONLINE:
                ret = R.color.green_positive;
                break;
            default:
                ret = onlyTwoState ? R.color.red_negative : R.color.transparent;
                break;
        }
        return ret;
    }

    public static int determineOnlineFlag(int forType, IElement parent, boolean isParent) {
        // Any unlisted forType value keeps this UNKNOWN.
        int ret = OnlineFlag.UNKNOWN;
        switch (forType) {
            case OnlineFlag.OnlineFlagType.SEARCH:
                ret = getOnlineFlagSearch(parent, isParent);
                break;
            case OnlineFlag.OnlineFlagType.COMMENTS:
                ret = getOnlineFlagComments(parent, isParent);
                break;
            case OnlineFlag.OnlineFlagType.RATING:
                ret = getOnlineFlagRating(parent, isParent);
                break;
            case OnlineFlag.OnlineFlagType.CONTENT:
                ret = getOnlineFlagContent(parent, isParent);
                break;
            case OnlineFlag.OnlineFlagType.FRIEND_LISTS:
                ret = getOnlineFlagFriendLists(parent, isParent);
                break;
            case OnlineFlag.OnlineFlagType.NOTIFICATIONS:
                ret = getOnlineFlagNotifications(parent, isParent);
                break;
            case OnlineFlag.OnlineFlagType.PROFILE:
                ret = getOnlineFlagProfile(parent, isParent);
                break;
        }
        return ret;
    }

    private static int getOnlineFlagProfile(IElement parent, boolean isParent) {
        int ret = OnlineFlag.UNKNOWN;
        // The span lookup is only a presence check; the state itself comes from classes on parent.
        // They are tested in the order online-yellow, online, offline, so the first match wins,
        // and no span or a null parent leaves UNKNOWN.
        IElements es = getOnlineSpan(parent, isParent, "span");
        if (es != null && es.size() > 0) {
            // parent is non-null here, since getOnlineSpan returns null for a null parent.
            if (parent.hasClass(ONLINE_YELLOW_CLASS)) {
                ret = OnlineFlag.NEUTRAL;
            } else if (parent.hasClass(ONLINE_CLASS)) {
                ret = OnlineFlag.ONLINE;
            } else if (parent.hasClass(OFFLINE_CLASS)) {
                ret = OnlineFlag.OFFLINE;
            }
        }
        return ret;
    }


    /**
     * No online marker is read for notifications or friend lists; both always report UNKNOWN.
     */
    private static int getOnlineFlagNotifications(IElement parent, boolean isParent) {
        return OnlineFlag.UNKNOWN;
    }

    private static int getOnlineFlagRating(IElement parent, boolean isParent) {
        return getOnlineFlagSearch(parent, isParent);//same online flags
    }

    private static int getOnlineFlagContent(IElement parent, boolean isParent) {
        return getOnlineFlagSearch(parent, isParent);//same online flags
    }

    private static int getOnlineFlagFriendLists(IElement parent, boolean isParent) {
        return OnlineFlag.UNKNOWN;
    }

    /**
     * Presence alone means online. A missing marker gives OFFLINE, a marker with yellow-circle
     * gives NEUTRAL, and any other marker gives ONLINE; a null parent also yields OFFLINE.
     */
    private static int getOnlineFlagSearch(IElement parent, boolean isParent) {
        IElements searchElements = getOnlineSpan(parent, isParent);
        int ret;
        if (searchElements != null && searchElements.size() > 0) {
            IElement e = searchElements.first();
            ret = e.hasClass(YELLOW_CIRCLE_CLASS) ? OnlineFlag.NEUTRAL : OnlineFlag.ONLINE;
        } else {
            ret = OnlineFlag.OFFLINE;
        }
        return ret;
    }

    private static IElements getOnlineSpan(IElement parent, boolean isParent) {
        return getOnlineSpan(parent, isParent, null);
    }

    // when the element itself is the online marker it gets wrapped instead of searched
    private static IElements getOnlineSpan(IElement parent, boolean isParent, String tag) {
        // With isParent, it searches parent's descendants for tag, or for the SPAN_ONLINE_CIRCLE
        // selector when tag is null. A null parent gives null, which every caller treats as no
        // marker.
        return (isParent && parent != null) ? parent.select(tag != null ? tag : IHtmlParts.SPAN_ONLINE_CIRCLE) : parent != null ? new IElementsWrapper(parent) : null;
    }


    /**
     * Stricter than the search rule: a marker needs green-circle to count as ONLINE, and one with
     * neither class gives UNKNOWN. No marker still gives OFFLINE.
     */
    private static int getOnlineFlagComments(IElement parent, boolean isParent) {
        IElements ie = getOnlineSpan(parent, isParent);
        int ret = OnlineFlag.UNKNOWN;
        if (ie != null && ie.size() != 0) {
            IElement e = ie.first();
            ret = e.hasClass(YELLOW_CIRCLE_CLASS) ? OnlineFlag.NEUTRAL : e.hasClass(GREEN_CIRCLE_CLASS) ? OnlineFlag.ONLINE : OnlineFlag.UNKNOWN;
        } else {
            ret = OnlineFlag.OFFLINE;
        }
        return ret;
    }

}
