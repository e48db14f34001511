/*
 * Names the USERS table and its thirteen columns, and opens a cursor over every user row with all
 * of them selected. The columns cover login credentials and email, auto-login, the last login and
 * lockout dates, gender and display flags, a mail sync page limit, a stored cookie string and an
 * fa_enabled flag.
 */
package pl.torvavik.projects.android.datezone.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UsersTable {

    public interface UsersTableColumns {
        String TABLE_NAME = "USERS";

        String COLUMN_USER_ID = "user_id";
        String COLUMN_LOGIN = "user_login";
        String COLUMN_PASSWORD = "user_password";
        String COLUMN_AUTO_LOGIN = "user_auto_login";
        String COLUMN_LAST_LOGIN_DATE = "user_last_login_date";
        String COLUMN_EMAIL = "user_email";
        String COLUMN_LAST_LOCKOUT_DATE = "user_last_lockout_date";
        String COLUMN_GENDER = "user_gender";
        String COLUMN_SHOW_INTRO = "user_show_intro";
        String COLUMN_SHOW_AVATAR = "user_show_avatar";
        String COLUMN_SYNC_MAIL_MAX_PAGE = "sync_mail_max_page";
        String COLUMN_COOKIE_STRING = "user_cookie_string";
        String COLUMN_FA_ENABLED = "fa_enabled";

    }

    public static Cursor getUserCursor(SQLiteDatabase instanceDb) {
        final String[] USERS_COLUMNS = {UsersTableColumns.COLUMN_USER_ID,
                UsersTableColumns.COLUMN_LOGIN, UsersTableColumns.COLUMN_PASSWORD,
                UsersTableColumns.COLUMN_AUTO_LOGIN, UsersTableColumns.COLUMN_FA_ENABLED,
                UsersTableColumns.COLUMN_EMAIL, UsersTableColumns.COLUMN_LAST_LOGIN_DATE,
                UsersTableColumns.COLUMN_LAST_LOCKOUT_DATE, UsersTableColumns.COLUMN_GENDER,
                UsersTableColumns.COLUMN_SHOW_INTRO, UsersTableColumns.COLUMN_SHOW_AVATAR,
                UsersTableColumns.COLUMN_SYNC_MAIL_MAX_PAGE, UsersTableColumns.COLUMN_COOKIE_STRING};
        // This helper has no null check, so a null database throws NullPointerException. The array
        // lists every declared column once but not in declaration order, so readers should look
        // columns up by name rather than by position.
        return instanceDb.query(UsersTableColumns.TABLE_NAME, USERS_COLUMNS, null, null, null, null, null);
    }

}
