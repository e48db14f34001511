/*
 * Keeps the app's registered users in memory as one process-wide instance and mirrors them to the
 * users table through the app content provider. initialize(..) must run before getInstance(),
 * which otherwise logs and throws IllegalStateException. fillUsingSessionManager then reloads the
 * list from the provider and picks the empty, default, stored and current users from the settings.
 * Rows become user objects with their password and cookie string decrypted by the password
 * storage, and updateUserInSet encrypts both again before writing. Lookups scan the shared list in
 * order and match logins case-insensitively.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.cookies.CookieContainer;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.AvatarLoader;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.database.tables.UsersTable.UsersTableColumns;
import pl.torvavik.projects.android.datezone.network.login.UserCookies;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Zestaw użytkowników zarejestorwanych w aplikacji
 */
public class UserSet implements IUserSet {
    /**
     * Set by initialize(..); each call replaces the previous instance with a new, empty one.
     */
    @Nullable
    private static UserSet _userSetInstance;
    /**
     * Built once when the class loads and used for both the log entry and the exception in
     * getInstance().
     */
    private static String message = "Fatal exception in: " +
            StackTraceInfo.getInvokingClassName() +
            AsciiStrings.STRING_SPACE +
            StackTraceInfo.getCurrentClassName() +
            " is not initialized, call initialize(..) method first.";

    /**
     * While true, setCurrentUser prefers the default user over the stored one; nothing shown
     * changes it.
     */
    private static boolean DEFAULT_USER_FLAG = true;

    /**
     * Bieżący użytkownik
     */
    private ISUser CURRENT;
    /**
     * Domyślny użytkownik
     */
    public ISUser DEFAULT;

    /**
     * "Pusty" użytkownik służący do wylogowania z serwisu
     */
    private ISUser EMPTY;


    /**
     * Ostanio uzywalny / przechowywany w bazie jako domyślny
     */
    private ISUser STORED;

    /**
     * Source of the settings, the password storage and the app context; the getters below delegate
     * to it.
     */
    @NonNull
    private final ISessionManager _sessionManager;

    @NonNull
    @Override
    public ISessionManager getSessionManager() {
        return _sessionManager;
    }

    @NonNull
    public IPasswordStorage getPasswordStorage() {
        return _sessionManager.getPasswordStorage();
    }

    @NonNull
    @Override
    public ISettings getSettings() {
        return _sessionManager.getSettings();
    }

    /**
     * Lista userów
     */
    @NonNull
    private final List<ISUser> _userList;

    //<editor-fold desc="Konstruktor">

    private UserSet(ISessionManager sessionManager) {
        // Only reachable through initialize(..); the list starts empty until it is filled.
        _sessionManager = sessionManager;
        _userList = new ArrayList<>();
    }

    //</editor-fold>
    @Override
    public void initializeUserList(ISessionManager sessionManager)
    {
        // The same list object is cleared and refilled, so a reference returned earlier by
        // getUserList sees the new content.
        List<ISUser> userList = getUserList();
        if(userList!=null)
        {
            userList.clear();
            // Gives an empty list when no session manager is passed, which leaves the set empty.
            List<ISUser> sUserList = generateUserList(sessionManager);
            if(sUserList!=null)
            {
                userList.addAll(sUserList);
            }

        }
    }
    //<editor-fold desc="ctor instance">
    private UserSet() {
        super();
        // Blocks creation without a session manager.
        throw new UnsupportedOperationException("Can't use this constructor!!!");
    }

    @Nullable
    public static UserSet getInstance() {
        if (_userSetInstance == null) {
            getLogger().error(message);
            throw new IllegalStateException(message);
        } else {
            return _userSetInstance;
        }
    }

    /**
     * The callback receives the new instance before any users are loaded, so it can call
     * fillUsingSessionManager itself.
     */
    public static synchronized void initialize(ISessionManager sessionManager, IUserSet.OnUserSetInitialized callback) {
        _userSetInstance = new UserSet(sessionManager);
        /**
         * uzyskanie instancji
         */
        IUserSet userSet = _userSetInstance;
        /**
         * jeśli przekazano callback
         */
        if (callback != null) {
            callback.onNewSet(userSet);
        }
    }
    // </editor-fold>

    @Override
    public void fillUsingSessionManager()
    {
        // The list must be loaded first, because the default and stored users are looked up in it
        // by login.
        ISessionManager sessionManager = getSessionManager();
        initializeUserList(sessionManager);
        initializeStaticUsers(sessionManager);
    }

    @Override
    public ISUser getDefault() {
        return DEFAULT;
    }

    @Override
    public ISUser getCurrent() {
        return CURRENT;
    }

    @Override
    public ISUser getEmpty() {
        return EMPTY;
    }

    @Override
    public void setCurrent(ISUser currentUser) {
        this.CURRENT = currentUser;
    }

    @Override
    public void initializeStaticUsers(ISessionManager sessionManager) {
        // A blank user with no data, built with the manager's password storage, or with null when
        // there is no manager.
        EMPTY = createNew(sessionManager!=null?sessionManager.getPasswordStorage():null);
        // CURRENT is chosen from DEFAULT and STORED, so those two must be set before it.
        DEFAULT = setDefaultUser(sessionManager);
        STORED = setStoredUser(sessionManager);
        CURRENT = setCurrentUser();
    }

    @Override
    public <IS extends ISUser> IS createNew(IPasswordStorage<IS> passwordStorage) {
        // The cast is unchecked; the type argument is not verified at runtime.
        return (IS) new User<>(passwordStorage);
    }

    private ISUser setDefaultUser(ISessionManager sessionManager) {
        // With no session manager the login stays null, and a null login matches no user because
        // equalsIgnoreCase(null) is false.
        String defaultUserLogin = null;
        if(sessionManager!=null)
        {
            defaultUserLogin = sessionManager.getSettings().getDefaultUserLogin();
        }
        return getUserByLogin(defaultUserLogin);
    }

    private ISUser setStoredUser(ISessionManager sessionManager) {
        String storedUserLogin = null;
        ISettings settings = null;
        if(sessionManager!=null)
        {
            settings = sessionManager.getSettings();
        }
        if(settings!=null)
        {
            storedUserLogin = settings.getStoredUserLogin();
        }
        return getUserByLogin(storedUserLogin);
    }

    private ISUser setCurrentUser() {
        // Example: with the flag true and DEFAULT null but STORED set, STORED is returned; with
        // both null the EMPTY user becomes current.
        return DEFAULT_USER_FLAG && DEFAULT != null ? DEFAULT : STORED != null ? STORED : EMPTY;
    }

    /**
     * Generates user list based on app db content
     *
     * @return the user list synchronously
     */
    private synchronized List<ISUser> generateUserList(ISessionManager sessionManager) {

        // The cursor stays null when there is no session manager or the resolver returns null; in
        // that case an empty list is returned.
        Cursor cursor = null;
        Uri uri = AppContentProvider.USERS_CONTENT_URI;
        if(sessionManager!=null)
        {
            ContentResolver resolver = sessionManager.getAppContext().getContentResolver();
            cursor = resolver.query(uri, null, null, null, null);
        }
        try {
            return cursor != null ? createUserListFromUserCursor(sessionManager, cursor) : new ArrayList<ISUser>();
        } finally {
            // The cursor is closed even when converting the rows throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Generuje liste userów na podstawie kursora z bazy ze wszystkimi
     * userami
     *
     * @param userCursor kursor
     */
    @Override
    public synchronized void setNewUserListFromCursor(ISessionManager sessionManager, Cursor userCursor) {

        // Takes ownership of the cursor and closes it in every case; if conversion throws, the
        // list has already been cleared and stays empty.
        try {

            List<ISUser> userList = getUserList();

            userList.clear();

            List<ISUser> tmpUserList = createUserListFromUserCursor(sessionManager, userCursor);

            userList.addAll(tmpUserList);

        } finally {
            userCursor.close();
        }
    }

    /**
     * Gets all users from users table in db
     *
     * @return list of all users in database
     */
    public synchronized List<ISUser> createUserListFromUserCursor(ISessionManager sessionManager,
                                                                  @NonNull Cursor userCursor) {
        // Needs a non-null session manager: the password storage and the user factory both come
        // from it.
        List<ISUser> users = new ArrayList<ISUser>();
        IPasswordStorage passwordStorage = sessionManager.getPasswordStorage();
        String password, cookie_string;

        // On an empty cursor moveToFirst fails and isAfterLast is true, so an empty list is
        // returned.
        for (userCursor.moveToFirst(); !userCursor.isAfterLast(); userCursor.moveToNext()) {
            // Users are created through the session manager's user set, so that set must already
            // exist.
            ISUser currentUser = sessionManager.getUserSet().createNew(passwordStorage);
            currentUser.getBaseData().setUserId(userCursor.getInt(userCursor
                    .getColumnIndex(UsersTableColumns.COLUMN_USER_ID)));
            currentUser.getBaseData().setUserLogin(userCursor.getString(userCursor
                    .getColumnIndex(UsersTableColumns.COLUMN_LOGIN)));
            String encrypted_password = userCursor.getString(userCursor.getColumnIndex(UsersTableColumns.COLUMN_PASSWORD));
            currentUser.getBaseData().setUserEmail(userCursor.getString(userCursor.getColumnIndex(UsersTableColumns.COLUMN_EMAIL)));
            // Boolean columns are stored as ints; only 1 maps to true, and any other value maps to
            // false.
            currentUser.getBaseData().setUserAutoLog(userCursor.getInt(userCursor.getColumnIndex(UsersTableColumns.COLUMN_AUTO_LOGIN)) == 1);
            currentUser.getBaseData().setFingerprintAccessEnabled(userCursor.getInt(userCursor.getColumnIndex(UsersTableColumns.COLUMN_FA_ENABLED)) == 1);

            currentUser.getBaseData().setUserLastLoginDate(userCursor.getLong(userCursor.getColumnIndex(UsersTableColumns.COLUMN_LAST_LOGIN_DATE)));
            currentUser.getBaseData().setLockoutDate(userCursor.getLong(userCursor.getColumnIndex(UsersTableColumns.COLUMN_LAST_LOCKOUT_DATE)));
            currentUser.getBaseData().setGenderId(userCursor.getInt(userCursor.getColumnIndex(UsersTableColumns.COLUMN_GENDER)));
            currentUser.getBaseData().setIntro(userCursor.getInt(userCursor.getColumnIndex(UsersTableColumns.COLUMN_SHOW_INTRO)) == 1);
            currentUser.getAvatar().setShowAvatarFrom(userCursor.getInt(userCursor.getColumnIndex(UsersTableColumns.COLUMN_SHOW_AVATAR)));


            currentUser.getProfile().setSyncMaxPagesLimit(userCursor.getInt(userCursor.getColumnIndex(UsersTableColumns.COLUMN_SYNC_MAIL_MAX_PAGE)));


            String encrypted_cookie_string = userCursor.getString(userCursor.getColumnIndex(UsersTableColumns.COLUMN_COOKIE_STRING));

            // The encrypted text is kept as a fallback, so a failed decryption leaves the stored
            // ciphertext in the user object.
            password = encrypted_password;
            cookie_string = encrypted_cookie_string;
            // Only the UTF-8 byte lengths are logged, never the values themselves.
            int passLength = password != null ? password.getBytes(Charset.forName("UTF-8")).length : 0;
            int cookieLength = cookie_string != null ? cookie_string.getBytes(Charset.forName("UTF-8")).length : 0;
            try {
                password = passwordStorage.decryptWithRSA(encrypted_password);
            } catch (Exception ex) {
                getLogger().error("decrypting password string with lenght {} failed: {}", passLength, ex.getMessage());
            }
            try {
                cookie_string = passwordStorage.decryptWithRSA(encrypted_cookie_string);
            } catch (Exception ex) {
                getLogger().error("decrypting cookie string  with lenght {} failed: {}", cookieLength, ex.getMessage());
                getLogger().error(ex.getMessage());
            }


            currentUser.getBaseData().setUserPassword(password);

            // The decrypted text is parsed as a colon-delimited cookie list and wrapped in
            // UserCookies for the user's web part.
            CookieContainer cookieContainer = UserCookies.fromStringColonDelimiter(cookie_string);

            UserCookies converted = new UserCookies(cookieContainer.asList());

            currentUser.getUserWebPart().setUserCookies(converted);

            users.add(currentUser);

        }

        return users;
    }

    /**
     * Zwraca listę wszystkich userów
     *
     * @return the user list from db
     */
    @Override
    public List<ISUser> getUserList() {
        return _userList;
    }

    /**
     * Zwraca tablicę loginów userów z dodatkową pozycją oznaczającą brak usera na końcu
     *
     * @return tablica loginów
     */
    @Override
    public String[] generateLoginList(Context context) {

        List<String> userLoginList = new ArrayList<String>();
        // The logins keep the list's order, and the placeholder from resources comes last; for
        // users "a" and "b" the result is ["a", "b", placeholder].
        for (ISUser user : _userList) {
            String login = user.getBaseData().getLogin();
            userLoginList.add(login);
        }
        String defaultValue = context.getResources().getString(R.string.null_user_login_for_list);
        userLoginList.add(defaultValue);
        return userLoginList.toArray(new String[userLoginList.size()]);
    }

    /**
     * Tworzy i zwraca listę kopii wszystkich userów
     *
     * @return the {@link List} of user copies
     */
    public List<ISUser> getUserListCopy(ISessionManager sessionManager) {
        // Each entry is rebuilt with the User copy constructor into a new list, so adding or
        // removing entries does not touch _userList.
        ArrayList<ISUser> allUser = new ArrayList<ISUser>();

        for (ISUser user : getUserList()) {
            User userCopy = new User(user);
            allUser.add(userCopy);
        }
        return allUser;
    }

    /**
     * A null input is replaced by MessageManager.EMPTY_STRING before encrypting. Only
     * IndexOutOfBoundsException is caught here and is rethrown as GeneralSecurityException;
     * security and encoding errors propagate to the caller.
     */
    private String tryEncrypt(IPasswordStorage passwordStorage, String string) throws GeneralSecurityException, UnsupportedEncodingException {
        // Starts as the input, so when the exception is caught the logged length is that of the
        // input.
        String convertedString = string;
        try {

            string = string == null ? MessageManager.EMPTY_STRING : string;
            convertedString = passwordStorage.encryptWithRSA(string);

        } catch (IndexOutOfBoundsException e) {
            int strlength = convertedString != null ? convertedString.length() : 0;
            e.printStackTrace();
            getLogger().error(e.getMessage() + " length: " + strlength);
            throw new GeneralSecurityException(e);
        }
        return convertedString;
    }

    /**
     * Wstawia do bazy danych
     *
     * @param user - user
     */
    private long addOrUpdateUserViaContentProvider(Context context, ISUser user) throws
            NullPointerException, IOException, GeneralSecurityException, SQLiteConstraintException {
        // Throws NullPointerException for a null user, which updateUserInSet turns into false.
        if (user != null) {
            IBaseData baseData = user.getBaseData();
            // A last-login date of 0 is replaced with the current time before saving.
            if (baseData.getLastLoginDate() == 0) {
                baseData.setUserLastLoginDate(new Date().getTime());
            }

            getLogger().debug("Performing app DB operation to add User record to database using content resolver via content provider");

            IPasswordStorage passwordStorage = user.getPasswordStorage();

            String convertedPassword;
            String convertedCookieString;
            String currentPassword;
            String currentUserCookieString;


            currentPassword = baseData.getPassword();

            convertedPassword = tryEncrypt(passwordStorage, currentPassword);

            currentUserCookieString = user.getUserWebPart().getCookieStringNoLang();

            convertedCookieString = tryEncrypt(passwordStorage, currentUserCookieString);

            ContentValues initialValues = new ContentValues();

            // For a new user no id is sent, so the provider assigns one.
            if (!user.getBaseData().isNew()) {                                              // jesli updateujemy wiersz
                initialValues.put(UsersTableColumns.COLUMN_USER_ID, baseData.getId());    // przekaz jego id
            }

            initialValues.put(UsersTableColumns.COLUMN_LOGIN, baseData.getLogin());
            initialValues.put(UsersTableColumns.COLUMN_PASSWORD, convertedPassword);
            // init int
            initialValues.put(UsersTableColumns.COLUMN_AUTO_LOGIN, baseData.isAutoLoginEnabled());
            initialValues.put(UsersTableColumns.COLUMN_FA_ENABLED, baseData.isFingerprintAccessEnabled());
            // init Long
            initialValues.put(UsersTableColumns.COLUMN_LAST_LOGIN_DATE, baseData.getLastLoginDate());
            // init String
            initialValues.put(UsersTableColumns.COLUMN_EMAIL, baseData.getEmail());
            // init Long
            initialValues.put(UsersTableColumns.COLUMN_LAST_LOCKOUT_DATE, baseData.getUserLastLockOutDate());
            initialValues.put(UsersTableColumns.COLUMN_GENDER, baseData.getGenderId());
            initialValues.put(UsersTableColumns.COLUMN_SHOW_INTRO, baseData.showIntro());

            initialValues.put(UsersTableColumns.COLUMN_SHOW_AVATAR, user.getAvatar().getShowAvatarFrom());

            initialValues.put(UsersTableColumns.COLUMN_SYNC_MAIL_MAX_PAGE, user.getProfile().getSyncMailMaxPagesLimit());


            initialValues.put(UsersTableColumns.COLUMN_COOKIE_STRING, convertedCookieString);


            getLogger().debug("Sending uri via content resolver to content provider...");

            // The same insert call serves both adding and updating; the provider decides which
            // applies from the presence of the id.
            Uri uri = context.getContentResolver().insert(AppContentProvider.USERS_CONTENT_URI, initialValues);

            getLogger().debug("Getting uri & parsing row Id received via content resolver from content provider after insert try..." );

            // parseId reads the row id from the last path segment of the returned URI;
            // updateUserInSet treats -1 as failure.
            return ContentUris.parseId(uri);
        } else {
            throw new NullPointerException("User null");
        }
    }

    @Override
    public boolean updateUserInSet(ISettings settings, ISUser user) {
        try {
            // Security, IO, state and null-pointer failures are logged and reported as false
            // instead of being thrown.
            long userId = addOrUpdateUserViaContentProvider(settings.getContext(), user);
            if (userId == -1) {
                getLogger().error("User insertion / update to db failed!!!");
                return false;
            } else {
                IBaseData baseData = user.getBaseData();
                // Only a new user gets its id set and joins the in-memory list; the database write
                // has already happened at this point.
                if (baseData.isNew()) {
                    baseData.setUserId(userId);
                    // Throws IllegalStateException when the login is already in the set, which the
                    // catch below turns into false.
                    addUserToSet(user);
                    EventsInterfaces eventsInterface = settings.getEventsInterface();
                    if (eventsInterface != null) {
                        eventsInterface.sendAccountingEvent(
                                EventsInterfaces.AccountEvent.ACCOUNT_CREATED_ACCOUNT_EVENT, baseData.getLogin()
                        );
                    }
                }
                // The avatar loader is initialized for both new and updated users.
                AvatarLoader loader = user.getAvatar();
                loader.initialize(settings.getContext());
            }
        } catch (GeneralSecurityException e) {
            getLogger().error(e.getMessage());
            return false;
        } catch (IOException e) {
            getLogger().error(e.getMessage());
            return false;
        } catch (IllegalStateException ex) {
            getLogger().error(ex.getMessage());
            return false;
        } catch (NullPointerException npx) {
            getLogger().error(npx.getMessage());
            return false;
        }
        return true;
    }

    private void addUserToSet(ISUser user) throws IllegalStateException {
        // Duplicates are detected by login, ignoring case.
        String login = user.getBaseData().getLogin();
        ISUser u = getUserByLogin(login);
        if (u == null) {
            List<ISUser> userList = getUserList();
            userList.add(user);
        } else {
            throw new IllegalStateException("User already exist in userSet!!!");
        }
    }
    private boolean removeUserFromSet(ISUser user) throws IllegalStateException {
        // The check is done by login, but the list removes by object equality, so the result
        // depends on how the user type defines equals.
        String login = user.getBaseData().getLogin();
        ISUser u = getUserByLogin(login);
        if (u != null) {
           return _userList.remove(user);
        } else {
            throw new IllegalStateException("User not exist in userSet!!!");
        }

    }

    /**
     * Deletes through a URI ending in the row id and reports true only when exactly one row was
     * deleted.
     */
    public boolean removeUserFromDb(Context context,long id) {

        Uri uri = Uri.withAppendedPath(AppContentProvider.USERS_CONTENT_URI,
                String.valueOf(id));

        ContentResolver contentResolver = context.getContentResolver();
        long rowsDeleted = contentResolver.delete(uri, null, null);

        return rowsDeleted == 1;
    }

    @Override
    public boolean removeUserById(Context context, long userId)
    {
        // Looks the user up in memory by id, then removes it from the list and the database.
        ISUser user = getUserById(userId);
        return removeUser(context,user);
    }

    @Override
    public boolean removeUser(Context context, ISUser user) throws IllegalStateException {
        return removeUserAccount(context,user);
    }

    private boolean removeUserAccount(Context context,ISUser user) throws IllegalStateException {
        // The list entry is removed first; the database row is deleted only when that succeeds.
        boolean ok = removeUserFromSet(user);
        if(ok)
        {
            long id = user.getBaseData().getId();
            ok = removeUserFromDb(context,id);
        }
        return ok;
    }

    @Override
    public boolean isNewUserCreationAllowed(ISettings settings) {

        // The activation packet is read only after the boot thread is initialized; before that
        // only the other two conditions count.
        IPacket packet = BootThread.isInitialized() ? settings.getApplicationSafe()
                .getAppActivation().getPacket(200) : null;
        // Creation is allowed when no users exist, when the user limit is turned off in the
        // settings, or when the activation packet is valid.
        return ((_userList != null && _userList.size() == 0) || (settings != null && !settings.getEnableUserLimitCount())) ||
                (packet != null && packet.isValid());
    }

    //<editor-fold desc="Modyfikatory listy userów">
    public void refreshUserList(SessionManager sessionManager)
    {
         // Reloads only the list; the default, stored, current and empty users are not recomputed.
         initializeUserList(sessionManager);
    }
    //</editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * Metoda zwraca usera o podanym id
     * @param userId id usera
     * @return usera lub null, gdy usera o takim id nie znaleziono
     */
    @Nullable
    @Override
    public ISUser getUserById(long userId) {
        // Linear scan that returns the first user with a matching id.
        Iterator<ISUser> it = getUserList().iterator();
        while (it.hasNext()) {
            ISUser user = it.next();
            if (user.getBaseData().getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Metoda zwraca usera o podanym loginie
     * @param user_login login usera
     * @return usera lub null, gdy usera o takim loginie nie znaleziono
     */
    @Nullable
    @Override
    public ISUser getUserByLogin(@NonNull String user_login) {
        // Example: the login "Anna" matches a stored "anna", and the first match in list order
        // wins.
        Iterator<ISUser> it = getUserList().iterator();
        while (it.hasNext()) {
            ISUser user = it.next();
            if (user.getBaseData().getLogin().equalsIgnoreCase(user_login)) {
                return user;
            }
        }
        return null;
    }


    @Nullable
    @Override
    public ISUser getUserCopyById(ISessionManager sessionManager, long userId) {
        // Copies the whole list before searching, so the user returned is a copy, not the list
        // entry.
        Iterator<ISUser> it = getUserListCopy(sessionManager).iterator();
        while (it.hasNext()) {
            ISUser user = it.next();
            if (user.getBaseData().getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Zwraca kopię usera po podanym loginie
     * @param sessionManager menadżer sesji
     * @param user_login login usera
     * @return user clone created from original
     */
    @Nullable
    public ISUser getUserCopyByLogin(ISessionManager sessionManager,  @NonNull String user_login) {
        // Same as the id lookup but matches logins ignoring case, and returns a copy.
        Iterator<ISUser> it = getUserListCopy(sessionManager).iterator();
        while (it.hasNext()) {
            ISUser user = it.next();
            if (user.getBaseData().getLogin().equalsIgnoreCase(user_login)) {
                return user;
            }
        }
        return null;
    }

    // </editor-fold>

    private static Logger getLogger()
    {
        // Every message from this class goes to the root logger.
        return DLogger.get().getRootLogger();
    }
}
