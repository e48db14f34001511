/*
 * Holds two message counters filled from an int array. A counter whose entry is missing from the
 * array stays at UNDETERMINED_COUNT (-1).
 */
package pl.torvavik.projects.android.datezone.dao;

public class StoredMessage {
    public static final int UNDETERMINED_COUNT = -1;

    private int ALL_CONVERSATION_COUNT;
    private int UNREAD_MESSAGE_COUNT;

    public int getAllConversationCount() {
        return ALL_CONVERSATION_COUNT;
    }

    public int getUnreadMessageCount() {
        return UNREAD_MESSAGE_COUNT;
    }

    /**
     * Resets both counts before reading, so {3} gives 3 unread and -1 conversations, and an empty
     * array leaves both at -1.
     */
    public void setCount(int [] count) {
        ALL_CONVERSATION_COUNT = UNDETERMINED_COUNT;
        UNREAD_MESSAGE_COUNT = UNDETERMINED_COUNT;
        if (count.length>0) {
            UNREAD_MESSAGE_COUNT = count[0];
            if (count.length>1) {
                ALL_CONVERSATION_COUNT = count[1];
            }
        }
    }
}
