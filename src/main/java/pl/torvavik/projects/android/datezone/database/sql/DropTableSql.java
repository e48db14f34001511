package pl.torvavik.projects.android.datezone.database.sql;

/**
 * Przechowuje zapytania SQL  dla usuwania tabel.
 */
public class DropTableSql {

    public final static String dropTablePrefix = "DROP TABLE IF EXISTS ";

    public final static String dropSimpleLocationsSql = dropTablePrefix + "simple_locations";
    public final static String dropAppSql = dropTablePrefix + "APP";
    public final static String dropUsersSql = dropTablePrefix + "USERS";
    public final static String dropMessagesSql = dropTablePrefix + "MESSAGES";
    public final static String dropAttachmentsSql = dropTablePrefix + "ATTACHMENTS";
    public final static String dropConversationsSql = dropTablePrefix + "CONVERSATIONS";
    public final static String dropNotificationsSql = dropTablePrefix + "NotificationsDataTable";
}
