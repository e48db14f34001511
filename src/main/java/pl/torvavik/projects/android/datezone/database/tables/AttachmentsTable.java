/*
 * Constant table and column names for the ATTACHMENTS table: a message id, an attachment id and
 * two content columns, one before and one after.
 */
package pl.torvavik.projects.android.datezone.database.tables;

public interface AttachmentsTable {
    String TABLE_NAME = "ATTACHMENTS";

    String COLUMN_MESSAGE_ID = "message_id";
    String COLUMN_ATTACHMENT_ID = "attachment_id";
    String COLUMN_CONTENT_BEFORE_SMALL = "attachment_content_before_small";
    String COLUMN_CONTENT_AFTER_SMALL = "attachment_content_after_small";
}
