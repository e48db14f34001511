/*
 * Constant names for the MESSAGES table; each row carries the owning user id, the conversation id,
 * sender and recipient, text, timestamp and the avatar picture ids of both sides.
 */
package pl.torvavik.projects.android.datezone.database.tables;

public interface MessagesTable {

    String TABLE_NAME = "MESSAGES";

    String COLUMN_USER_ID = "user_id";
    String COLUMN_MESSAGE_ID = "message_id";
    String COLUMN_CONVERSATION_ID = "message_conversationId";
    String COLUMN_FROM = "message_from";
    String COLUMN_TEXT = "message_text";
    String COLUMN_TIMESTAMP = "message_timestamp";
    String COLUMN_AVATAR_PIC_ID = "message_avatar_pic_id";
    String COLUMN_TO = "message_to";
    String COLUMN_AVATAR_PIC_ID_TO = "message_avatar_pic_id_to";
}
