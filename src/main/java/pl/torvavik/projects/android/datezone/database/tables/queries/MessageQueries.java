/*
 * Builds SQL text for the MESSAGES and ATTACHMENTS tables without running it; callers pass the
 * strings to a database themselves. Every argument except the login is pasted in unquoted, so ids
 * must be numeric strings and sortOrder must be a valid ORDER BY direction. The two
 * conversation-list queries share one shape: they group message rows by conversation id, pick the
 * newest matching message for each group and return those messages newest first.
 */
package pl.torvavik.projects.android.datezone.database.tables.queries;

import pl.torvavik.projects.android.datezone.database.tables.MessagesTable;

public class MessageQueries {

    private String query;
    public static final String MESSAGE_FROM2 = "message_from2";
    public static final String LAST_AVATAR_PICTURE_ID_FROM = "message_last_avatar_picture_id_from2";

    public String getAllMessagesByIdQuery(
            String user_id,
            String message_id,
            String sortOrder) {
        // The message_id argument is matched against the conversation column, so the query returns
        // every message of one conversation for one user. Example: user 7, message_id 12, DESC
        // gives WHERE user_id=7 AND message_conversationId=12 ORDER BY message_id DESC.
        String query = "SELECT " + MessagesTable.COLUMN_USER_ID + ", "
                + MessagesTable.COLUMN_MESSAGE_ID + ", "
                + MessagesTable.COLUMN_CONVERSATION_ID + ", "
                + MessagesTable.COLUMN_TEXT + ", "
                + MessagesTable.COLUMN_TIMESTAMP + ", "
                + MessagesTable.COLUMN_FROM + ", "
                + MessagesTable.COLUMN_AVATAR_PIC_ID + ", "
                + MessagesTable.COLUMN_TO + ", "
                + MessagesTable.COLUMN_AVATAR_PIC_ID_TO + " FROM " + MessagesTable.TABLE_NAME +
                " WHERE " + MessagesTable.COLUMN_USER_ID + "=" + user_id + " AND "
                + MessagesTable.COLUMN_CONVERSATION_ID + "=" + message_id + " " + "ORDER BY "
                + MessagesTable.COLUMN_MESSAGE_ID + " " + sortOrder;

        return query;
    }

    /**
     * Returns both attachment content columns for one message; the table and column names are
     * written literally and match the constants in AttachmentsTable.
     */
    public String getAttachmentByMessageIdQuery(String message_id) {
        return "SELECT attachment_content_after_small,"+
                " attachment_content_before_small FROM ATTACHMENTS WHERE message_id=" + message_id;
    }


    /**
     * Lists, for each conversation, the user's newest message that was sent by someone other than
     * userLogin.
     */
    public String getReceivedConversationsByUserLoginQuery(String user_id, String userLogin) {

        String MC = "mc";
        String M = "m";
        String MI = "m1";

        // mc holds one row per distinct conversation id in MESSAGES for all users; the user filter
        // sits in the correlated subquery, which picks the newest matching message id per
        // conversation and breaks timestamp ties by the higher message id.
        String select_query = " SELECT " + MessagesTable.COLUMN_CONVERSATION_ID +
                " FROM " + MessagesTable.TABLE_NAME + " AS " + M + " GROUP BY " +
                MessagesTable.COLUMN_CONVERSATION_ID;

        // single quotes are doubled so the login cannot break out of the SQL string literal
        String select2_query = " SELECT " + MI + "." + MessagesTable.COLUMN_MESSAGE_ID + " FROM " +
                MessagesTable.TABLE_NAME + " AS " + MI + " WHERE " + MI + "." +
                MessagesTable.COLUMN_FROM + "<>'" + (userLogin != null ? userLogin.replace("'", "''") : null) + "' COLLATE NOCASE AND " + MI + "." +
                MessagesTable.COLUMN_USER_ID + "=" + user_id + " AND " + MI + "." +
                MessagesTable.COLUMN_CONVERSATION_ID + " = " + MC + "." + MessagesTable.COLUMN_CONVERSATION_ID +
                " ORDER BY " + MI + "." + MessagesTable.COLUMN_TIMESTAMP + " DESC  , " + MI + "." + MessagesTable.COLUMN_MESSAGE_ID + " DESC  LIMIT 1";

        // Joining on that single id gives one full message row per conversation; a conversation
        // with no message from another sender gets a NULL id and drops out of the inner join.
        String joinClause = " JOIN " + MessagesTable.TABLE_NAME + " AS " + M + " ON " + M + "." +
                MessagesTable.COLUMN_MESSAGE_ID + " = (" + select2_query + " )";

        String query = "SELECT " + M + ".* FROM ( " + select_query +
                " ) AS " + MC + joinClause +
                " ORDER BY " + M + "." + MessagesTable.COLUMN_TIMESTAMP + " DESC ";

        return query;
    }

    /**
     * Same shape as getReceivedConversationsByUserLoginQuery but without the sender filter, so
     * each of the user's conversations is represented by its newest message, whoever sent it.
     */
    public String getAllConversationListQuery(String user_id) {

        String MC = "mc";
        String M = "m";
        String MI = "m1";

        String select_query = " SELECT " + MessagesTable.COLUMN_CONVERSATION_ID +
                " FROM " + MessagesTable.TABLE_NAME + " AS " + M + " GROUP BY " +
                MessagesTable.COLUMN_CONVERSATION_ID;

        String select2_query = " SELECT " + MI + "." + MessagesTable.COLUMN_MESSAGE_ID + " FROM " +
                MessagesTable.TABLE_NAME + " AS " + MI + " WHERE " + MI + "." +
                MessagesTable.COLUMN_USER_ID + "=" + user_id + " AND " + MI + "." +
                MessagesTable.COLUMN_CONVERSATION_ID + " = " + MC + "." + MessagesTable.COLUMN_CONVERSATION_ID +
                " ORDER BY " + MI + "." + MessagesTable.COLUMN_TIMESTAMP + " DESC  , " + MI + "." + MessagesTable.COLUMN_MESSAGE_ID + " DESC  LIMIT 1";

        // A conversation in which this user has no message yields NULL from the subquery and is
        // dropped by the join.
        String joinClause = " JOIN " + MessagesTable.TABLE_NAME + " AS " + M + " ON " + M + "." +
                MessagesTable.COLUMN_MESSAGE_ID + " = (" + select2_query + " )";

        String query = "SELECT " + M + ".* FROM ( " + select_query +
                " ) AS " + MC + joinClause +
                " ORDER BY " + M + "." + MessagesTable.COLUMN_TIMESTAMP + " DESC ";


        return query;
    }

}
