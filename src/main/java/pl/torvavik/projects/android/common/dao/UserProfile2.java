/*
 * Contract for a user profile parsed from HTML elements. It covers identity, avatar, online flag,
 * description and info lists, plus albums grouped by an int key and listing results grouped by
 * type. The self-referencing type U lets setId return the concrete profile type. The profile also
 * packs itself into an Intent or fragment and runs tasks through ItemTaskCallbacks.
 */
package pl.torvavik.projects.android.common.dao;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jsoup.nodes.Element;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

public interface UserProfile2<U extends UserProfile2<U>> extends Item<U>, Serializable {

    void setInvalidate();

    int getIntroCount();

    Map getProfileInfoMap();

    String getDescription();

    List<String> getProfileInfoList();

    List<String> getProfileLookingForList();

    void setOnlineFlag(int onlineFlag);

    int getOnlineFlag();

    void setUserAvatarSrc(String userAvatarImageSrc);

    String getUserAvatarSrc();

    void setStatus(String online);

    String getId();

    /**
     * Returns U, so an implementation gets its own type back for chained calls without a cast.
     */
    U setId(String id);

    String getProfileName();

    /**
     * Unlike setId, this returns the raw interface type, so chaining after it loses U.
     */
    UserProfile2 setProfileName(String profileName);

    void setProfileDescription(String description);

    void setLasLogin(String lasLogin);

    String getLasLogin();

    void setProfileInfo(List<? extends Element> intro);

    void setProfileLooking(List<? extends Element> intro);

    void setProfileData(List<? extends Element> intro);

    boolean isValid();

    boolean isValidating();

    void invalidateAccess();

    void packProfileToIntent(Intent intent);

    void packProfileToFragment(BaseFragment fragment);

    boolean isReady();

    void setReady();

    boolean isDetached();

    boolean hasAccess();

    void executeTask(int taskType, ItemTaskCallbacks executor);

    void addProfileElement(int activity, AlbumItem2 item);

    void addProfileElementList(int activity, List<? extends AlbumItem2> items);

    /**
     * Looks albums up by href, while the add and remove methods key them by an int activity.
     */
    List<AlbumItem2> getProfileElementItemList(String href);

    void removeProfileElementList(int activity);

    void setListingItemsForType(int forType,List<? extends ProfileItem2> results);

    List<? extends ProfileItem2> getListItemsForType(int forType);

    Vector createFragments();

    void setAccountFrom(String orderAccountQueryDataString);
}
