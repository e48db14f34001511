package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

/**
 * Attachment of a message, stored as its content before and after its small section.
 */
public interface IAttachment extends Serializable {

    long getMessageId();

    void setMessageId(long message_id);

    String getAttachmentContentBeforeSmall();

    String getAttachmentContentAfterSmall();
}
