/*
 * Contract for a session's set of mail conversations. Implementations are filled from raw HTTP
 * responses through a parser and from content provider cursors. They report their state through
 * setValid, setListAltered and isGenerated.
 */
package pl.torvavik.os.managers.sessions;

import android.database.Cursor;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.common.parsers.IParser;
import pl.torvavik.projects.android.datezone.dao.ElementNotGeneratedException;
import pl.torvavik.projects.android.datezone.dao.IConversation;
import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * The session's mail conversations: the received list, the ones still to download, and lists
 * read back from the content provider.
 */
@Keep
public interface IConversationSet {
    void setListAltered();

    List<IConversation> getConversationsListToDownload();

    int getLastSetAllConversationCount();

    ArrayList<IMessage> getReceivedConversationList();

    /**
     * Builds the unread list from raw responses using the given message class, session manager and
     * parser. It declares ElementNotGeneratedException, which callers must handle.
     */
    void setUnreadConversationList(Class<? extends IMessage> messageForClass, ISessionManager sessionManager,
                                   IParser<?, ? extends IHttpRawResponse> parser,
                                   List<IHttpRawResponse> unreadConversationList) throws ElementNotGeneratedException;

    void setValid(boolean valid);

    /**
     * The cursor variant needs the session manager, while the projection variant below takes the
     * column names read from the cursor instead.
     */
    List<? extends IMessage> getNewListFromCursor(Class<? extends IMessage> messageForClass, Cursor cursor, ISessionManager sessionManager);

    List<IMessage> getListForProjection(Class<? extends IMessage> messageForClass, Cursor projectionCursor, String[] projection);

    boolean isGenerated();
}
