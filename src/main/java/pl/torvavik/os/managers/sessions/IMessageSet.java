package pl.torvavik.os.managers.sessions;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * The session's mail messages, stored per conversation in the content provider.
 */
@Keep
public interface IMessageSet {
    ArrayList<IMessage> getMessageListCopy();

    List<? extends IMessage> getMessageByIdFromCursor(Class<? extends IMessage> buildForClass, Context context, Cursor cursor);

    List<Map.Entry<Long, List<? extends IMessage>>> addMessageArrayOfConversations(Class<? extends IMessage> messageClass,
                                                                                   ISessionManager sessionManager,
                                                                                   List<List<? extends IMessage>> messages_array);

    boolean isProcessingList();

    void setProcessing(boolean isProcessing);
}
