/*
 * Reads and writes a per-user notification blob through the app content provider, keyed by a long
 * cookie stored in the user_id column. Writes insert a row holding the bytes, with its state
 * column set to STATE_UNSET. Reads query the single-id URI and take the state from the first row.
 * Depending on that state they throw, return an empty array or return the stored blob, and the
 * read path closes its own cursor.
 */
package pl.torvavik.base.android.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import pl.torvavik.projects.android.datezone.database.tables.queries.NotificationQueries;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

//Access to notification data stored through the app content provider
public class NotificationDataAccess {

    public static String inUseMessage = "Notification data allready in use - save first";

    public interface NotificationDataState {
        int STATE_UNSET = -1;
        int STATE_EMPTY = 0;
        int STATE_IN_USE = 1;
    }

    /**
     * Only args[0] is used, and NotificationQueries builds the full query string, so no separate
     * selection arguments are passed; the caller owns the returned cursor.
     */
    public static Cursor getCursor(SQLiteDatabase db, String [] args) {
        String query = NotificationQueries.getNotificationByUserId(args[0]);
        Cursor notificationCursor = db.rawQuery(query, null);
        return notificationCursor;
    }


    public static long updateNotificationsBytesById(Context context, long cookie, byte [] bytes) {
        return insertOrUpdateByIdWithhoutStateCheck(context, AppContentProvider.NOTIFICATION_DATA_SINGLE_ID_URI, "user_id", cookie, "data", bytes);
    }

    /**
     * Always writes state -1 (STATE_UNSET), so a later read returns the blob. Returns the row id
     * parsed from the URI the provider gives back for the insert.
     */
    private static long insertOrUpdateByIdWithhoutStateCheck(Context context, Uri uri,String key,long id,String key2,byte [] bytes) {
        ContentValues cv = new ContentValues();
        cv.put(key, id);
        cv.put(key2, bytes);
        cv.put("state", -1);
        Uri insertedAt = context.getContentResolver().insert(uri, cv);
        return ContentUris.parseId(insertedAt);
    }

    /**
     * Returns 0 (STATE_EMPTY) for a null or empty cursor; otherwise it moves to the first row,
     * changing the cursor position.
     */
    public static int getNotificationsDataState(Context context, Cursor cursor) {
        int state=0;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            state = getStateViaCursor(cursor, "state");
        }
        return state;
    }

    public static byte[] getNotificationsBytesById(Context context, long cookie)
            throws IllegalStateException {
        return getNotificationsBytesByIdOrThrow(context, cookie, true);
    }

    /**
     * Example: with throwOnInUse true, a row with state 1 throws, and with false the blob is read;
     * a missing row gives state 0 and an empty array. The finally block closes the cursor on both
     * return and throw.
     */
    public static byte[] getNotificationsBytesByIdOrThrow(Context context, long cookie, boolean throwOnInUse)
            throws IllegalStateException {
        Cursor notificationCursor = queryById(context, cookie);
        try {
            int state=getNotificationsDataState(context, notificationCursor);
            if(throwOnInUse && state == NotificationDataState.STATE_IN_USE) throw new IllegalStateException(inUseMessage);
            return state==NotificationDataState.STATE_EMPTY ? new byte[0] : getBlobViaCursor(notificationCursor, "data");   //IF STATE IS EMPTY RETURN EMPTY ARRAY
        } finally {
            if (notificationCursor != null)
                notificationCursor.close();
        }
    }

    private static int getStateViaCursor(Cursor cursor, String columnName) {
        int iColumnIndex = cursor.getColumnIndex(columnName);
        int state = cursor.getInt(iColumnIndex);
        return state;
    }

    private static byte[] getBlobViaCursor(Cursor cursor, String columnName) {
        int iColumnIndex = cursor.getColumnIndex(columnName);
        byte[] buffer = cursor.getBlob(iColumnIndex);
        return buffer;
    };

    private static Cursor queryById(Context context,long cookie) {
        Uri selectUri = Uri.withAppendedPath(AppContentProvider.NOTIFICATION_DATA_SINGLE_ID_URI, String.valueOf(cookie));
        return context.getContentResolver().query(
                selectUri,  /* The content URI of the notification data row */
                null,       /* The columns to return for each row */
                null,                   /* Selection criteria */
                null,                   /* Selection arguments */
                null);                  /* The sort order for the returned rows */
    }
}
