package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

/**
 * Zestaw użytkowników zarejestrowanych w aplikacji: lista userów z bazy oraz użytkownicy
 * bieżący, domyślny i "pusty" (do wylogowania).
 */
public interface IUserSet {

    /**
     * Callback of UserSet.initialize: receives the new set, whose user list is still empty.
     */
    interface OnUserSetInitialized {
        void onNewSet(IUserSet userSet);
    }

    @NonNull
    ISessionManager getSessionManager();

    @NonNull
    ISettings getSettings();

    /**
     * Refills the user list from the database.
     */
    void initializeUserList(ISessionManager sessionManager);

    /**
     * Fills the user list, then the default, stored, empty and current users.
     */
    void fillUsingSessionManager();

    ISUser getDefault();

    ISUser getCurrent();

    ISUser getEmpty();

    void setCurrent(ISUser currentUser);

    void initializeStaticUsers(ISessionManager sessionManager);

    /**
     * Creates a new, not stored user.
     */
    <IS extends ISUser> IS createNew(IPasswordStorage<IS> passwordStorage);

    /**
     * Replaces the user list by the users of the cursor; the cursor gets closed.
     */
    void setNewUserListFromCursor(ISessionManager sessionManager, Cursor userCursor);

    List<ISUser> getUserList();

    /**
     * Logins of all users with an extra entry meaning "no user" at the end.
     */
    String[] generateLoginList(Context context);

    /**
     * Stores the user in the database and the set.
     *
     * @return false when storing failed
     */
    boolean updateUserInSet(ISettings settings, ISUser user);

    boolean removeUserById(Context context, long userId);

    boolean removeUser(Context context, ISUser user) throws IllegalStateException;

    /**
     * Whether one more user may be created (packet limits).
     */
    boolean isNewUserCreationAllowed(ISettings settings);

    @Nullable
    ISUser getUserById(long userId);

    @Nullable
    ISUser getUserByLogin(@NonNull String user_login);

    @Nullable
    ISUser getUserCopyById(ISessionManager sessionManager, long userId);
}
