package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

import pl.torvavik.base.common.annotations.NonNull;

/**
 * Entry of a friends, followers, favourites or invitations list (and of a notification row): the
 * user's name, avatar, online flag and the dates the list shows. Serializable, as an element
 * travels with the request of an action on it.
 */
public interface IFriendElement extends Serializable {

    /**
     * Kind of the element as taken from its avatar link ("users" for a user), "none" when unknown.
     */
    @NonNull
    String getNotificationType();

    String getFriendName();

    int getOnlineFlag();

    void setOnlineFlag(int online);

    /**
     * Colour resource of the online flag.
     */
    int getOnlineFlagColor();

    /**
     * Colour resource of the online flag; with twoState only online and offline are told apart.
     */
    int getOnlineFlagColor(boolean twoState);

    String getAge();

    String getLocation();

    String getSeenDate();

    String getAddedDate();

    String getAvatarLink();
}
