/*
 * Keeps a single lazily created helper that opens the application database once and builds its
 * schema: the APP table plus the user tables USERS, MESSAGES, ATTACHMENTS, CONVERSATIONS,
 * NotificationsDataTable and the virtual currency accounts table. getInstance constructs the
 * helper and calls initializeDb, which stores the handle returned by open(). getDbInstance then
 * hands out that cached handle and throws if it was never set. onUpgrade and recreateDb both go
 * through rebuildDatabase, which drops every table and calls onCreate again, so stored rows are
 * lost.
 */
package pl.torvavik.projects.android.datezone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.database.DatabaseManager;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.database.tables.VirtualCurrencyUserAccountsTable;

/**
 * Menedżer bazy danych dla aplikacji.
 */
public class AppDatabaseHelper
        extends DatabaseManager {

    /**
     * Created on the first getInstance call and reused afterwards, so the Context passed to later
     * calls is ignored.
     */
    private static AppDatabaseHelper instance;
    /**
     * Set only by initializeDb and null until then; getDbInstance refuses to return it while it is
     * null.
     */
    private SQLiteDatabase database;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    private static final String dbName = "app.db";
    /**
     * Passed to the base class together with dbName; onUpgrade, the version-change callback,
     * discards all data by rebuilding every table.
     */
    private static final int dbVersion = 109;

    protected static String getDbName() {
        return dbName;
    }

    protected static int getDbVersion() {
        return dbVersion;
    }

    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context, getDbName(), getDbVersion());
            // Without this step database stays null, and every later getDbInstance call throws
            // IllegalStateException.
            instance.initializeDb();
        }
        return instance;
    }

    /**
     * Metoda zwraca singleton bazy danych.
     *
     * @return db
     */
    public SQLiteDatabase getDbInstance() {
        // Logging here depends only on DLogger's strict debug flag and does not affect the
        // returned handle.
        if (isStrictDebugEnabled()) {
            getLogger().debug(StackTraceInfo.getCurrentClassName() +
                    ":getDbInstance() getting DATABASE instance...");
        }

        if (database == null) {
            throw new IllegalStateException(StackTraceInfo.getCurrentClassName() + " is not initialized, call initializeDb(..) method first.");
        }

        return database;
    }

    /**
     * Throws IllegalStateException before touching anything if initializeDb has not run; otherwise
     * every table is emptied by being dropped and recreated.
     */
    public void recreateDb() {
        SQLiteDatabase db = getDbInstance();

        rebuildDatabase(db);
    }

    /**
     * Returns true when a handle already existed and false when it has just opened one;
     * getInstance does not read the result.
     */
    private boolean initializeDb() {
        boolean isAlreadyInitialized;
        if (database != null) {
            if (isStrictDebugEnabled()){
                getLogger().debug("AppDatabaseManager:" +
                        "database is already initialized ...");
            }
            isAlreadyInitialized = true;
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().debug("AppDatabaseManager:" +
                        "initializing new database instance...");
            }
            database = open();
            isAlreadyInitialized = false;
        }
        return isAlreadyInitialized;
    }

    private AppDatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAppTables(db);
        createUserTables(db);
    }

    /**
     * Looks only in sqlite_master, so temporary tables are not found; the -1 returned for a null
     * or closed database also gives false.
     */
    public boolean existTable(SQLiteDatabase db, String tableName) {
        return getTableCount(db, tableName, false) > 0;
    }

    /**
     * Returns -1 when the name or database is null or the database is closed; otherwise it counts
     * rows of type 'table' with that name, for example 1 for an existing USERS table and 0 for an
     * unknown name.
     */
    protected int getTableCount(SQLiteDatabase db,
                                          String tableName,
                                          boolean checkOnTemp) {
        int count = -1;
        if (tableName == null || db == null || !db.isOpen()) {
            return count;
        }

        // Only the master table name is concatenated into the SQL, while the type and the table
        // name are bound as arguments.
        String master_table_type = checkOnTemp ? "sqlite_temp_master" : "sqlite_master";
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+master_table_type+" WHERE type = ? AND name = ?",
                new String[] {"table", tableName });

        // A null cursor or one with no first row counts as 0, not -1.
        count = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    private void createUserTables(SQLiteDatabase db) {
        // userTablesEnabled is protected, so a subclass can return false to skip every user table,
        // including the virtual currency one.
        if (db == null || !userTablesEnabled()) {
            return;
        }

         /* Tabela użytkowników  */

        String createUserTableSql = "CREATE TABLE USERS(" +
                "user_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_login VARCHAR NOT NULL," +
                "user_password VARCHAR NOT NULL," +
                "user_auto_login BOOLEAN NOT NULL," +
                "fa_enabled BOOLEAN NOT NULL," +
                "user_email VARCHAR," +
                "user_last_login_date DATETIME DEFAULT '00.00.2000 00:00'," +
                "user_last_lockout_date DATETIME DEFAULT '00.00.2000 00:00'," +
                "user_gender INTEGER," +
                "user_show_intro BOOLEAN NOT NULL," +
                "user_show_avatar INTEGER NOT NULL," +
                "sync_mail_max_page INTEGER NOT NULL," +
                "user_cookie_string VARCHAR,unique(user_login));";

        db.execSQL(createUserTableSql);

    /* Tabela wiadomości */

        String createMessagesTableSql =
                "CREATE TABLE MESSAGES(" +
                        "message_id INTEGER PRIMARY KEY," +
                        "user_id INTEGER NOT NULL," +
                        "message_conversationId VARCHAR NOT NULL," +
                        "message_from VARCHAR NOT NULL," +
                        "message_to VARCHAR NOT NULL," +
                        "message_text VARCHAR NULL," +
                        "message_timestamp LONG NOT NULL," +
                        "message_avatar_pic_id VARCHAR NOT NULL," +
                        "message_avatar_pic_id_to VARCHAR NOT NULL," +
                        "unique(user_id,message_conversationId," +
                        "message_from,message_to,message_text,message_timestamp));";

        db.execSQL(createMessagesTableSql);

      /* Tabela Załączników */

        String createAttachmentsTableSql =
                "CREATE TABLE ATTACHMENTS(" +
                        "attachment_id INTEGER PRIMARY KEY," +
                        "message_id LONG NOT NULL," +
                        "attachment_content_before_small VARCHAR NOT NULL," +
                        "attachment_content_after_small VARCHAR NOT NULL" + ");";

        db.execSQL(createAttachmentsTableSql);

        // No key or unique constraint is declared here, so the same conversation can be stored
        // more than once.
        String createConversationsTableSql =
                "CREATE TABLE CONVERSATIONS(" +
                        "user_id INTEGER NOT NULL," +
                        "conversation_timestamp VARCHAR NOT NULL," +
                        "conversation_id VARCHAR NOT NULL," +
                        "conversation_last_message VARCHAR NOT NULL);";
        db.execSQL(createConversationsTableSql);

        // unique(user_id) allows at most one notification data row per user.
        String createNotificationsTableSql =
                "CREATE TABLE NotificationsDataTable(" +
                        "user_id INTEGER NOT NULL," +
                        "data BLOB," +
                        "state INTEGER NOT NULL," +
                        "unique(user_id)" +
                        ");";
        db.execSQL(createNotificationsTableSql);

        // The currency accounts table is created last here and is likewise removed at the end of
        // dropUserTables.
        VirtualCurrencyUserAccountsTable.createTable(db);
    }

    protected boolean userTablesEnabled() {
        // the session manager, the accounts and the content provider read the user tables
        return true;
    }

    private void createAppTables(SQLiteDatabase db) {
        if (db == null) return;

        String createAppTableSql = "CREATE TABLE APP(" +
                "field_id INTEGER PRIMARY KEY," +
                "field_name VARCHAR NOT NULL," +
                "field_value VARCHAR NULL);";

        db.execSQL(createAppTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored, so any upgrade leads to the same full rebuild.
        rebuildDatabase(db);
    }

    /**
     * Dropping must come first, because the CREATE TABLE statements have no IF NOT EXISTS and
     * would fail on tables that already exist.
     */
    private void rebuildDatabase(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        dropAppTables(db);
        dropUserTables(db);
    }

    private void dropAppTables(SQLiteDatabase db) {
        if (db == null) return;

        db.execSQL("DROP TABLE IF EXISTS APP");
    }

    /**
     * IF EXISTS lets this run on a database where some tables were never created, for example when
     * userTablesEnabled returned false.
     */
    private void dropUserTables(SQLiteDatabase db) {
        if (db == null) return;

        db.execSQL("DROP TABLE IF EXISTS USERS");
        db.execSQL("DROP TABLE IF EXISTS MESSAGES");
        db.execSQL("DROP TABLE IF EXISTS ATTACHMENTS");
        db.execSQL("DROP TABLE IF EXISTS CONVERSATIONS");
        db.execSQL("DROP TABLE IF EXISTS NotificationsDataTable");

        VirtualCurrencyUserAccountsTable.dropTable(db);
    }
}
