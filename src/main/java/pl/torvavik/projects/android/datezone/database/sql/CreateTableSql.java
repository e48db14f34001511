/*
 * Holds CREATE TABLE statements as string constants for the application's tables. For APP, USERS,
 * MESSAGES, ATTACHMENTS, CONVERSATIONS and NotificationsDataTable the text matches the SQL that
 * AppDatabaseHelper builds inline. simple_locations alone uses IF NOT EXISTS, so executing it on a
 * database that already has the table does not fail.
 */
package pl.torvavik.projects.android.datezone.database.sql;

/**
 * Przechowuje zapytania SQL dla tworzenia tabel aplikacji.
 */
public class CreateTableSql {

    /**
     * APP stores name and value pairs, and only field_value may be NULL.
     */
    public final static String createAppSql = "CREATE TABLE APP(" +
            "field_id INTEGER PRIMARY KEY," +
            "field_name VARCHAR NOT NULL," +
            "field_value VARCHAR NULL);";

    /* Tabela użytkowników  */

    public final static String createUsersSql = "CREATE TABLE USERS(" +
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

    /* Tabela wiadomości */

    public final static String createMessagesSql = "CREATE TABLE MESSAGES(" +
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

    /* Tabela Załączników */

    public final static String createAttachmentsSql = "CREATE TABLE ATTACHMENTS(" +
            "attachment_id INTEGER PRIMARY KEY," +
            "message_id LONG NOT NULL," +
            "attachment_content_before_small VARCHAR NOT NULL," +
            "attachment_content_after_small VARCHAR NOT NULL);";

    /**
     * CONVERSATIONS has neither a primary key nor a unique constraint, and its timestamp is stored
     * as VARCHAR.
     */
    public final static String createConversationsSql = "CREATE TABLE CONVERSATIONS(" +
            "user_id INTEGER NOT NULL," +
            "conversation_timestamp VARCHAR NOT NULL," +
            "conversation_id VARCHAR NOT NULL," +
            "conversation_last_message VARCHAR NOT NULL);";

    /**
     * unique(user_id) keeps a single data row per user; data may be NULL while state must be set.
     */
    public final static String createNotificationsSql = "CREATE TABLE NotificationsDataTable(" +
            "user_id INTEGER NOT NULL," +
            "data BLOB," +
            "state INTEGER NOT NULL," +
            "unique(user_id)" +
            ");";
    /**
     * unique(name) rejects a second location with the same name, and all three coordinates are
     * optional.
     */
    public final static String createSimpleLocationsSql = "CREATE TABLE IF NOT EXISTS simple_locations(" +
            "id INTEGER PRIMARY KEY," +
            "name VARCHAR NOT NULL," +
            "longitude DOUBLE NULL," +
            "latitude DOUBLE NULL," +
            "altitude INTEGER NULL," +
            "unique(name));";
}
