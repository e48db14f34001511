/*
 * Loads a saved virtual-currency user account row from the app content provider by cookie and
 * turns it into a CachedUserAccount. A single query cursor is shared by all the field getters.
 * Each getter checks the cursor on its own, moves it to the first row and reads one named column,
 * so they can be called in any order on the same cursor. Missing data gives defaults rather than
 * errors: null strings, level 0 and false flags. The method that opens the cursor also closes it.
 */
package pl.torvavik.base.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.vc.IOnEcoinsJob;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.database.tables.VirtualCurrencyUserAccountsTable;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class UserAccountAccess {

    /**
     * Built only from stored column values: name and password go to the superclass constructor,
     * and level, domain, domain version and the two ad flags are applied through setters.
     */
    public static class CachedUserAccount extends VirtualCurrencyAccount {

        public CachedUserAccount(String name, String pass, String accountDomain, String accountDomainVersion, int level, boolean adDisabling, boolean adsFOrceWIthValidPacket) {
            super(name, pass);
            setLevel(level);
            setAccountDomain(accountDomain);
            setAccountDomainVersion(accountDomainVersion);
            setAdDisabling(adDisabling);
            setAdForceWithValidAdvertPacket(adsFOrceWIthValidPacket);
        }

        @Override
        public void mapFromExistingAccountPreserveRest(IVirtualCurrencyAccount userAccount) {

        }

        @Override
        public void update(IUserSet user) {

        }

        @Override
        public boolean doJob(int jobTypeId, IOnEcoinsJob listener) {
            return false;
        }

        @Override
        public boolean setStateFlags(int flags) {
            return false;
        }

        @Override
        public int getStateFLags() {
            return 0;
        }

        @Override
        public int set(String name, String pass, int stateFlags) {
            return 0;
        }
    }

    public static String inUseMessage = "Notification data allready in use - save first";

    /**
     * Delegates to the table class; the caller owns the returned cursor and must close it.
     */
    public static Cursor getCursorToAll(SQLiteDatabase db) {
        Cursor cursor = VirtualCurrencyUserAccountsTable.getCursor(db);
        return cursor;
    }

    /**
     * Reads user_login from the first row and returns null for a null or empty cursor; the string
     * and int getters below follow the same pattern, each with its own column and default.
     */
    public static String getUserNameFromCursor(Context context, Cursor cursor) {
        String result=null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getStringColumnByName(cursor,"user_login");
        }
        return result;
    }

    public static String getUserPasswordFromCursor(Context context, Cursor cursor) {
        String result=null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getStringColumnByName(cursor,"user_password");
        }
        return result;
    }

    public static String getUserDomainFromCursor(Context context, Cursor cursor) {
        String result=null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getStringColumnByName(cursor,"user_domain");
        }
        return result;
    }

    public static String getUserDomainVersionFromCursor(Context context, Cursor cursor) {
        String result=null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getStringColumnByName(cursor,"user_domain_version");
        }
        return result;
    }

    public static int getUserLevel(Context context, Cursor cursor) {
        int result=0;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getIntColumnByName(cursor,"user_level");
        }
        return result;
    }

    /**
     * Only a stored value of exactly 1 counts as true; 0, 2 or a missing row all give false.
     */
    public static boolean getUserAdsDisablingEnabled(Context context, Cursor cursor) {
        int result=0;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getIntColumnByName(cursor,"user_ads_disabling");
        }
        return result==1;
    }

    public static boolean getUserAdsForceWithValidPacket(Context context, Cursor cursor) {
        int result=0;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result =getIntColumnByName(cursor,"user_ads_force_with_valid_packet");
        }
        return result==1;
    }

    /**
     * Example: with no row for the cookie, every getter falls back to its default. The account is
     * then built with a null name, password, domain and domain version, level 0 and both ad flags
     * false, instead of null being returned. The finally block closes the cursor even if a getter
     * or the constructor throws.
     */
    public static CachedUserAccount getUserVirtualCurrencyUserSavedData(Context context, long cookie) {
        Cursor notificationCursor = queryById(context, cookie);
        try {
            String name = getUserNameFromCursor(context,notificationCursor);
            String password = getUserPasswordFromCursor(context,notificationCursor);
            String userDomain = getUserDomainFromCursor(context,notificationCursor);
            String userDomainVersion = getUserDomainVersionFromCursor(context,notificationCursor);
            boolean adsDisabling = getUserAdsDisablingEnabled(context,notificationCursor);
            boolean forceWithValid = getUserAdsForceWithValidPacket(context,notificationCursor);
            int accountLevelGot = getUserLevel(context,notificationCursor);


            CachedUserAccount account =
                    new CachedUserAccount(name,password,userDomain,userDomainVersion,accountLevelGot,adsDisabling,forceWithValid);

            return account;
        } finally {
            if (notificationCursor != null)
                notificationCursor.close();
        }
    }

    /**
     * The column is looked up by name on every call, so the column order in the provider's result
     * does not matter.
     */
    private static String getStringColumnByName(Cursor cursor, String columnName) {
        int iColumnIndex = cursor.getColumnIndex(columnName);
        String value = cursor.getString(iColumnIndex);
        return value;
    }
    private static int getIntColumnByName(Cursor cursor, String columnName) {
        int iColumnIndex = cursor.getColumnIndex(columnName);
        int value = cursor.getInt(iColumnIndex);
        return value;
    }

    /**
     * Same lookup pattern as for notification data, but against the virtual-currency single-id URI
     * with the cookie appended as the last path segment; a null projection requests all columns.
     */
    private static Cursor queryById(Context context,long cookie) {
        Uri selectUri = Uri.withAppendedPath(AppContentProvider.VIRTUAL_CURENCY_SINGLE_ID_URI, String.valueOf(cookie));
        return context.getContentResolver().query(
                selectUri,  /* The content URI of the user account row */
                null,       /* The columns to return for each row */
                null,                   /* Selection criteria */
                null,                   /* Selection arguments */
                null);                  /* The sort order for the returned rows */
    }
}
