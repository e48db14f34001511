package pl.torvavik.os.users.base;

import android.support.annotation.Keep;

/**
 * Base User Account Data
 */
@Keep
public interface IUserAccountBaseData {

    /**
     * Keys
     */
    String USERNAME_KEY                             =  "user_name_key";
    /**
     * These keys share one key space with the IUserAccountBase keys, so each text must differ.
     */
    String PASSWORD_KEY                             =  "password_key";
    /**
     * The display name has its own key, kept apart from the user name.
     */
    String DISPLAY_NAME_KEY = "display_name_key";

    /**
     * Get displayed name.
     *
     * @return displayed name.
     */
    @Keep
    String getDisplayName();

    /**
     * Set user name.
     *
     * @param userName username.
     * @return true on success, false else.
     */
    @Keep
    boolean setUserName(String userName);

    /**
     * Gets user name.
     *
     * @return username null if none.
     */
    @Keep
    String getUserName();

    /**
     * Set password.
     *
     * @param password password.
     * @return true on success, false else.
     */
    @Keep
    boolean setPassword(String password);

    /**
     * get password.
     *
     * @return password or null;
     */
    @Keep
    String getPassword();

    /**
     * set displayed name.
     *
     * @param name name.
     * @return if done true, false else.
     */
    @Keep
    boolean setDisplayName(String name);

}
