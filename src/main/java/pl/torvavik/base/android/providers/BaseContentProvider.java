/*
 * Abstract content provider base that gives subclasses shared SQLite helpers: an insert that falls
 * back to updating the row with the same id when a constraint fails, a batch applier that runs in
 * one transaction, and a transactional bulk insert that replaces conflicting rows. The authority
 * string lives in the static PROVIDER_NAME, which setProviderName rewrites by reflection. A single
 * static UriMatcher is shared by every subclass. onCreate does no setup and reports success.
 */
package pl.torvavik.base.android.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

@SuppressWarnings("unused")
public abstract class BaseContentProvider extends ContentProvider {
    /**
     * Matched as substrings of a SQLiteConstraintException message in insertOrUpdateById; a match
     * is logged at info level instead of error level.
     */
    public static final String ERR_1555 = "1555";
    public static final String ERR_2067 = "2067";
    public static final String AUTHORITY_SUFFIX = ".dbProvider";

    public final static int NO_ROW_COUNT = 0;
    /**
     * Returned by bulkInsertWithConflictReplace for empty input or failure, and by
     * insertOrUpdateById when an update succeeded but the id cannot be read as a Long.
     */
    public final static int NOT_INSERTED_ROW_ID = -1;

    /**
     * Example: resolves to
     * "pl.torvavik.projects.android.datezone.providers.AppContentProvider.dbProvider" unless
     * replaced through setProviderName.
     */
    public static final String PROVIDER_NAME = AppContentProvider.class.getName() + AUTHORITY_SUFFIX;
    /**
     * Must equal the declared name of PROVIDER_NAME, or setProviderName cannot find the field.
     */
    private static final String FIELD_NAME_PROVIDER_NAME = "PROVIDER_NAME";


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Code that read PROVIDER_NAME before this call keeps the old value.
     */
    public static void setProviderName(String newProviderName) {
        ReflectionsBase.setStatic(BaseContentProvider.class, FIELD_NAME_PROVIDER_NAME, newProviderName);
    }
    @Override
    public boolean onCreate() {

        return true;
    }



    /**
     * Starts with no routes and reports NO_MATCH, so subclasses must register their URIs on this
     * shared instance.
     */
    static private final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static UriMatcher getUriMatcher() { return _uriMatcher; }


    /**
     * A null cursor is ignored. getContext() must be available, so call this only after the
     * provider is attached.
     */
    public void cursorSetNotifyUri(Cursor cur,Uri uri) {
        if(cur!=null) {
            ContentResolver cr=getContext().getContentResolver();
            cur.setNotificationUri(cr, uri);
        }
    }

    /**
     * Example: ("t", "_id", "5") runs DELETE on t with the clause "_id=?" bound to "5" and returns
     * the deleted row count. A null value becomes the string "null".
     */
    public int deleteRowFromTable(SQLiteDatabase db,String table, String whereClauseCOlumn, String whereAgs) {
        String whereClause=whereClauseCOlumn+"=?";
        String[] whereArf={String.valueOf(whereAgs)};
        return db.delete(table, whereClause, whereArf);
    }

    /**
     * The fallback update goes through this provider's own update(), so that method must accept
     * the base uri with the id appended. Example: cv {_id:"7"} for an existing row 7 fails to
     * insert, then update on uri/7 with "_id=?" ["7"] changes 1 row, and the method returns 7.
     */
    protected long insertOrUpdateById(final SQLiteDatabase db
            , final Uri uri
            , String table
            , final ContentValues cv
            , String idCollumnName)
            throws SQLException {

        int rowsUpdated = 0;
        long rowId;
        try {
            rowId = db.insertOrThrow(table, null, cv);

        } catch(SQLiteConstraintException sqe) {
            // The update is attempted whatever the message says. Only the log level differs.
            final String message = sqe.getMessage();
            if (message != null && (message.contains(BaseContentProvider.ERR_1555)
                    || message.contains(BaseContentProvider.ERR_2067))) {
                getLogger().info("Content provider will perform update as record exist...");
            } else if(message != null) {
                getLogger().error(sqe.getMessage());
            }
            final String id = cv.getAsString(idCollumnName);
            final Uri uri2 = uri.buildUpon().appendPath(id).build();
            if(id != null){
                rowsUpdated = update(uri2, cv, idCollumnName + "=?", new String[] { id });
            }
            // If no id was present or no row matched, the original constraint exception is
            // rethrown.
            if(rowsUpdated!=0) {
                final Long updatedId = cv.getAsLong(idCollumnName);
                rowId = updatedId != null ? updatedId : NOT_INSERTED_ROW_ID;
            } else {
                throw sqe;
            }
        }
        return rowId;
    }


    /**
     * The operations call this provider's insert, update or delete, so they share the transaction
     * only if those methods use dbInstance.
     */
    protected ContentProviderResult[] applyBatch(final SQLiteDatabase dbInstance
            , final ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Results fill in operation order; if an operation fails the transaction rolls back and
        // the failure goes on to the caller.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int i = 0;
        dbInstance.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // The array index is read before ++i runs, so the first operation stores into
                // results[0] and receives 1 as its last argument.
                results[i] = operation.apply(this, results, ++i);
            }
            dbInstance.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            getLogger().error("batch failed: {} ", e.getLocalizedMessage());
            throw e;
        } finally {
            // Without setTransactionSuccessful, which any exception skips, this rolls back every
            // operation in the batch.
            dbInstance.endTransaction();
        }

        return results;
    }

    /**
     * Null entries are skipped, and only inserts that return a positive row id are counted.
     * Example: three values with one null return 2 when both inserts succeed.
     */
    protected int bulkInsertWithConflictReplace(final SQLiteDatabase dbInstance, final String tableName, final ContentValues[] values) {
        if (values.length == 0) {
            return NOT_INSERTED_ROW_ID;
        }

        int insertedCount = 0;

        try {
            dbInstance.beginTransaction();
            for (ContentValues cv : values) {
                if (cv != null) {
                    long tmpId = dbInstance.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    if (tmpId > 0) {
                        insertedCount++;
                    }
                }
            }
            dbInstance.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is logged only when debug logging is enabled. The result is still reset to
            // NOT_INSERTED_ROW_ID.
            if (getLogger().isDebugEnabled()) {
                getLogger().error(e.getMessage());
            }
            insertedCount = NOT_INSERTED_ROW_ID;
        } finally {
            dbInstance.endTransaction();
        }

        return insertedCount;
    }

}
