package pl.torvavik.projects.android.datezone.dao;

/**
 * Conversation summary read from the inbox list.
 */
public interface IConversation {

    String getConversationId();

    /**
     * Tells whether the given stored message is this conversation's last message: same timestamp
     * and a matching text (texts at least minLengthOfMsgToCompare long are compared without their
     * shortened ending).
     */
    boolean equalToMessage(IMessage message, int minLengthOfMsgToCompare);
}
