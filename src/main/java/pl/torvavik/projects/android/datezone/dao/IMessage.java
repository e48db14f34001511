/*
 * Serializable contract for a chat message: sender and recipient logins and avatar links, text, an
 * attachment, user, message and conversation ids, and a timestamp kept both as epoch millis and as
 * a date string. The @Keep annotation keeps the type from being removed or renamed by code
 * shrinking.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IMessage extends Serializable {
    void setToLogin(String messageTo); // to

    void setFromLogin(String messageFrom); // from

    String getToLogin();

    String getFromLogin();

    void setToAvatarLink(String messageToAvatarPicLastId);

    void setFromAvatarLink(
            String messageAvatarPicLastId);

    String getToAvatarLink();

    String getFromAvatarLink();

    void setText(String messageText);

    void setAttachment(IAttachment iAttachment); // attachment of message

    IAttachment getAttachment();

    String getText(); // message

    long getUserId(); // user_id

    String getMessageConversationId();

    long getMessageTimestampForDb(); // message_timestamp

    /**
     * In Message, this sets the long timestamp and refreshes the cached date string together, so
     * both getters agree.
     */
    void storeTimestampAsDateString(long date_timestamp); // message_timestamp

    void storeDateForDb(String date); // message_timestamp

    String getTimestampAsString();

    String getNotFromUserAvatarLink(String useName);

    boolean isFrom(String useName);

    void append(String decryptedMsg, int status, IAttachment msg_attachment);

    long getMessageId(); // message_id

    void setMessageId(long id);

    void setUserId(long id);

    void setConversationId(String conversationId);
}
