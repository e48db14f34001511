/*
 * Stores and reads chat messages through the app's content provider for the current session user.
 * A single instance is created by initialize and fetched by getInstance. Reading fills one shared
 * list from a messages cursor, with one attachment query per row. Writing takes a list of
 * conversations, and for each one deletes its stored messages and their attachments, batch-inserts
 * the fresh messages, then bulk-inserts attachments keyed by the ids the provider assigned. The
 * write path holds both this object's monitor and the user's write lock, and notifies observers of
 * each conversation URI and of the conversation lists.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import ch.qos.logback.classic.Logger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.managers.sessions.IMessageSet;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.database.tables.AttachmentsTable;
import pl.torvavik.projects.android.datezone.database.tables.MessagesTable;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class MessageSet implements IMessageSet {


    /**
     * Fetches the root logger from DLogger on each call instead of keeping it in a field.
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Reused by getMessageByIdFromCursor, which clears and refills it. getMessageList hands out
     * this same list, so a caller holding it sees it change on the next read; getMessageListCopy
     * gives a snapshot instead.
     */
    private ArrayList<IMessage> _messageList = new ArrayList<IMessage>();

    boolean _valid;

    public ArrayList<IMessage> getMessageList() {
        return _messageList;

    }

    @Override
    public ArrayList<IMessage> getMessageListCopy() {
        return new ArrayList<>(_messageList);
    }

    /**
     * Rebuilds the shared list from every row of the cursor, starting at the first row whatever
     * the cursor's current position, and returns that same list rather than a copy. Each row is
     * mapped onto an object from Message.getForClass(buildForClass), and its message_id drives an
     * attachment query; for example, id 42 queries ATTACHMENT_URI/42. The first row of that query,
     * if any, becomes the message's attachment. An empty cursor leaves the list empty, and the
     * caller's cursor is not closed here.
     */
    @Override
    public List<? extends IMessage> getMessageByIdFromCursor(Class<? extends IMessage> buildForClass, Context context, Cursor cursor) {
        // Release any references to the list data
        _messageList.clear();

        // Update construction of the _Messages list from Cursor.

        if (cursor.moveToFirst()) {
            do {
                // extract values as for each row.
                IMessage message =Message.getForClass(buildForClass);

                message.setUserId(cursor.getInt(cursor.getColumnIndex(MessagesTable.COLUMN_USER_ID)));
                message.setConversationId(cursor.getString(cursor.getColumnIndex(MessagesTable.COLUMN_CONVERSATION_ID)));
                message.storeTimestampAsDateString(cursor.getLong(cursor.getColumnIndex(MessagesTable.COLUMN_TIMESTAMP)));
                message.setText(cursor.getString(cursor.getColumnIndex(MessagesTable.COLUMN_TEXT)));
                message.setFromLogin(cursor.getString(cursor.getColumnIndex(MessagesTable.COLUMN_FROM)));
                message.setFromAvatarLink(cursor.getString(cursor.getColumnIndex(MessagesTable.COLUMN_AVATAR_PIC_ID)));
                message.setToLogin(cursor.getString(cursor.getColumnIndex(MessagesTable.COLUMN_TO)));
                message.setToAvatarLink(cursor.getString(cursor.getColumnIndex(MessagesTable.COLUMN_AVATAR_PIC_ID_TO)));
                Long message_id = cursor.getLong(cursor.getColumnIndex(MessagesTable.COLUMN_MESSAGE_ID));
                message.setMessageId(message_id);
                // The attachment lookup is one provider query per message, addressed by appending
                // the message id to ATTACHMENT_URI, so the id must be read first.
                Uri uriAttachment = Uri.withAppendedPath(AppContentProvider.ATTACHMENT_URI, String.valueOf(message_id));
                Cursor cursorAttachment = context.getContentResolver().query(uriAttachment, null,null,null,null);
                IAttachment attachment = createAttachmentFromCursor(cursorAttachment);
                // Only the per-message attachment cursor is closed here, after its values have
                // been copied into the Attachment.
                if(cursorAttachment!=null)
                    cursorAttachment.close();
                message.setAttachment(attachment);
                _messageList.add(message);

            } while (cursor.moveToNext());
        } // end if cursor has rows

        return _messageList;
    }

    /**
     * Reads only the first row, taking the two small content columns into a new Attachment.
     * Returns null when the cursor has no rows. The cursor is moved but not closed.
     */
    public IAttachment createAttachmentFromCursor(Cursor cursorAttachment) {
        IAttachment attachment = null;
        if(cursorAttachment.moveToFirst()) {
            String contentThumb = cursorAttachment.getString(cursorAttachment.getColumnIndex(AttachmentsTable.COLUMN_CONTENT_BEFORE_SMALL));
            String contentImage = cursorAttachment.getString(cursorAttachment.getColumnIndex(AttachmentsTable.COLUMN_CONTENT_AFTER_SMALL));
            attachment = new Attachment(contentThumb, contentImage);
        }
        return attachment;
    }

    /**
     * Column names must match those read back in getMessageByIdFromCursor. message_id is not put;
     * the provider assigns it, and ensureAttachmentsAdded takes it from the insert result URI.
     * The parser fills one side of a row, the other member's; the side it leaves out (an empty
     * login) is the logged-in user's, filled here with the user's login and avatar.
     */
    public ContentValues getCvMessage(IMessage message, ISUser user) {
        getLogger().trace("Performing app DB operation. Adding Message record to database ...");
        String userAvatar = user.getProfile().getUserProfileAvatarUrl();
        // A missing avatar URL becomes the empty string, so the side filled in for the user never
        // stores a null avatar.
        userAvatar = userAvatar != null ? userAvatar : AsciiStrings.STRING_EMPTY;
        // The two checks are independent, so a message with both logins empty gets the user's
        // login and avatar on both sides. The message object itself is changed, not a copy.
        if (message.getFromLogin().isEmpty()) {
            message.setFromLogin(user.getBaseData().getLogin());
            message.setFromAvatarLink(userAvatar);
        }
        if (message.getToLogin().isEmpty()) {
            message.setToLogin(user.getBaseData().getLogin());
            message.setToAvatarLink(userAvatar);
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put(MessagesTable.COLUMN_USER_ID, Long.valueOf(message.getUserId()));
        contentValues.put(MessagesTable.COLUMN_CONVERSATION_ID, message.getMessageConversationId());
        contentValues.put(MessagesTable.COLUMN_TIMESTAMP, message.getMessageTimestampForDb());
        contentValues.put(MessagesTable.COLUMN_TEXT, message.getText());
        contentValues.put(MessagesTable.COLUMN_FROM, message.getFromLogin());
        contentValues.put(MessagesTable.COLUMN_AVATAR_PIC_ID, message.getFromAvatarLink());
        contentValues.put(MessagesTable.COLUMN_TO, message.getToLogin());
        contentValues.put(MessagesTable.COLUMN_AVATAR_PIC_ID_TO, message.getToAvatarLink());
        return contentValues;
    }

    /**
     * For each conversation this deletes the stored rows, inserts the fresh set with its
     * attachments, and reports the newly received messages from others. It returns null when there
     * is no app context. A conversation whose rows or attachments fail to be stored ends the run
     * with an IllegalStateException, its old rows already deleted. The current user's write lock
     * is held for the whole run.
     */
    @Override
    public synchronized List<Map.Entry<Long, List<? extends IMessage>>> addMessageArrayOfConversations(Class<? extends IMessage> messageClass, ISessionManager sessionManager, List<List<? extends IMessage>> messages_array) {
        List<Map.Entry<Long, List<? extends IMessage>>> resultList = null;

        ISUser mUser;
        String messageConversation;
        ArrayList<ContentProviderOperation> operations;

        Context context = sessionManager.getAppContext();
        if (context!=null) {
            mUser = sessionManager.getCurrentUser();
            // Taken before any change and released in the finally below, so an exception from any
            // conversation still frees the lock. The method is also synchronized, so two calls on
            // this instance never interleave.
            mUser.getLock().lockForWrite();

            try {
                // Reverses the caller's list in place, so conversations are processed from last to
                // first, and the caller's list stays reversed afterwards.
                Collections.reverse(messages_array);
                resultList = new ArrayList<>();
                long newMessagesCount = 0L;
                List<? extends IMessage> messages = null;

                for (int index = 0, size = messages_array.size(); index < size; index++) {
                    messages = messages_array.get(index);

                    // get data
                    String userName = mUser.getBaseData().getLogin();
                    long userId = mUser.getBaseData().getId();
                    String userIdString = String.valueOf(userId);

                     // Each conversation gets its own batch, so one applyBatch covers exactly one
                     // conversation's inserts. The conversation id is then taken from the first
                     // message, so each inner list must be non-empty; an empty one throws
                     // IndexOutOfBoundsException, which ends the run with the lock released.
                     operations = new ArrayList<ContentProviderOperation>();

                    // get message conversation to which messages belong
                    messageConversation = messages.get(0).getMessageConversationId();

                    // purge all old message and attachments from db if they exists for conversation
                    Map.Entry<Long,List<IMessage>> rowDeletedFromNotMe = purgeOldMessagesFromNotMe(messageClass, sessionManager,userIdString, messageConversation,userName);
                    // Order matters here. The first purge removes the rows from others, and its
                    // count feeds the new-message arithmetic below. This one then deletes and
                    // lists whatever rows of the conversation are left. Both lists are read before
                    // their delete, so their ids can drive the attachment purge.
                    Map.Entry<Long,List<IMessage>> rowDeleteRest = purgeOldRestMessage(messageClass, sessionManager,userIdString, messageConversation);
                    List<IMessage> rowFromNotMe = rowDeletedFromNotMe.getValue();
                    List<IMessage> rowFromRest = rowDeleteRest.getValue();

                    // Attachments are removed by the ids of the rows just deleted, before the
                    // fresh rows are inserted.
                    purgeOldAttachments(sessionManager,rowFromNotMe,rowFromRest);

                    getLogger().trace("Adding all messages for single conversation to DB message set...");
                    for (IMessage message : messages) {
                        // getCvMessage fills an empty login with the user's own before the values
                        // are built.
                        ContentProviderOperation operation = ContentProviderOperation.newInsert(AppContentProvider.ALL_MESSAGES_URI).withValues(getCvMessage(message, mUser)).build();
                        operations.add(operation);
                    }
                    try {
                        // The results come back in the same order as the operations.
                        // ensureAttachmentsAdded relies on this to pair each message with the URI
                        // of its new row.
                        ContentProviderResult[] contentProviderResults = context.getContentResolver().applyBatch(AppContentProvider.PROVIDER_NAME, operations);
                        int rowCount = contentProviderResults.length;

                        if (rowCount != messages.size()) {
                            getLogger().error("Messages were not insert properly in content provider should be {} is {}", rowCount, messages.size());
                        }
                        // This call also assigns the provider ids to the messages and stores their
                        // attachments. It returns only the messages not sent by the user.
                        List<IMessage> messagesForce = ensureAttachmentsAdded(context,messages, contentProviderResults, userName);

                        // New messages are the incoming ones now stored minus the incoming ones
                        // deleted before. For example, 5 incoming after insert and 3 deleted gives
                        // the entry (2, those 5 messages); 3 and 3 gives 0 and adds no entry.
                        long newMessages = messagesForce.size();
                        newMessages -= rowDeletedFromNotMe.getKey();
                        if(newMessages>0L) {
                            newMessagesCount += newMessages;
                            resultList.add(new AbstractMap.SimpleEntry<>(newMessages, messagesForce));
                        }

                        // Observers of ALL_MESSAGES_URI/<userId>/<conversationId> are notified
                        // once this conversation's rows and attachments are stored.
                        Uri uri = Uri.withAppendedPath(AppContentProvider.ALL_MESSAGES_URI, mUser.getBaseData().getId() + AsciiStrings.STRING_SLASH + messages.get(0).getMessageConversationId());
                        context.getContentResolver().notifyChange(uri, null);

                    } catch (RemoteException e) {
                        // Every failure is rewrapped as IllegalStateException, including the one
                        // thrown by ensureAttachmentsAdded, which the last catch wraps again. This
                        // ends the whole run, and conversations handled earlier stay stored.
                        throw new IllegalStateException(e);
                    } catch (OperationApplicationException e) {
                        throw new IllegalStateException(e);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }

                } // end for loop
                // The conversation list URIs are notified once, and only after every conversation
                // was stored.
                Uri uri = AppContentProvider.RECEIVED_CONVERSATIONS_CONTENT_URI;
                context.getContentResolver().notifyChange(uri, null);
                uri = AppContentProvider.CONVERSATIONS_CONTENT_URI;
                context.getContentResolver().notifyChange(uri, null);

            } finally {
                mUser.getLock().releaseWriteLock();
            }
        } else {
            if (getLogger().isWarnEnabled()) getLogger().warn("null context in {}", StackTraceInfo.getCurrentMethodName());
            resultList = null;
        }

        return resultList;
    }

    /**
     * Deletes attachment rows by the message ids of both purged lists, building one selection
     * argument per id. When both lists are empty it returns 0 without a provider call; otherwise
     * it returns the provider's delete count.
     */
    private long purgeOldAttachments(ISessionManager sessionManager, List<IMessage> rowsFromNotMe, List<IMessage> rowsRest) {
        long deleted = 0;

        ArrayList<IMessage> messages = new ArrayList<>(rowsFromNotMe);
        messages.addAll(new ArrayList<>(rowsRest));

        int size = messages.size();
        if(size==0) {
            return deleted;
        }

        String[] selectionArgs = new String[messages.size()];
        int index = 0;
        for(IMessage message: messages) {
            Long messageId = message.getMessageId();
            selectionArgs[index++] = String.valueOf(messageId);
        }

        Context context = sessionManager.getAppContext();
        String selection = "message_id IN (?)";
        deleted = context.getContentResolver().delete(AppContentProvider.ATTACHMENT_URI, selection, selectionArgs);

        return deleted;
    }

    /**
     * Pairs the i-th message with the i-th batch result, so messages and results must be in the
     * same order, with at least as many results as messages. The last path segment of each result
     * URI becomes the message id; a URI ending in /42 gives 42. That id is copied into the
     * attachment before its values are built.
     */
    private synchronized List<IMessage> ensureAttachmentsAdded(Context context, List<? extends IMessage> messages, ContentProviderResult[] contentProviderResults, String userName) throws Exception {
        List<IMessage> fromNotMeList = new ArrayList<>();
        IAttachment attachment;
        int attachmentCounter = 0;
        String messageId;
        // Attachment values are packed at the front of this array. Slots for messages without an
        // attachment are left null at the end.
        ContentValues[] cvArray = new ContentValues[messages.size()];
        int counter = 0;
        long toRowChangedCounter = 0L;

        for (IMessage message : messages) {
            // if from someone else than me
            if(!message.getFromLogin().equalsIgnoreCase(userName)) {
                toRowChangedCounter++;
                fromNotMeList.add(message);
            }
            messageId = contentProviderResults[counter].uri.getLastPathSegment();
            message.setMessageId(Long.valueOf(messageId));
            attachment = message.getAttachment();

            if (attachment != null) {
                attachment.setMessageId(message.getMessageId());
                cvArray[attachmentCounter++] = getCvAttachment(attachment);
            }
            counter++;
        }

        // The provider gives -1 when it rolled the attachments back.
        if (context.getContentResolver().bulkInsert(AppContentProvider.ATTACHMENT_URI, cvArray) == AppContentProvider.NOT_INSERTED_ROW_ID) {
            throw new IllegalStateException("Attachments not stored");
        }

        return fromNotMeList;
    }

    /**
     * Method searching and deleting rows which was fetched yet, rows received from others
     */
    private Map.Entry<Long,List<IMessage>> purgeOldMessagesFromNotMe(Class<? extends IMessage> messageClass, ISessionManager sessionManager, String userId, String conversationId, String userName) {
        Context context;
        // message_from is compared case-insensitively. Rows whose message_from is NULL do not
        // match != in SQL, so they are left for purgeOldRestMessage.
        String selection = "user_id=? AND message_conversationId=? AND message_from!=? COLLATE NOCASE";
        String[] selectionArgs = {userId, conversationId, userName};
        String[] projection = {MessagesTable.COLUMN_MESSAGE_ID};

        Cursor cursorToMyMsg = null;
        context = sessionManager.getAppContext();
        if(context!=null) {
            cursorToMyMsg = context.getContentResolver().query(AppContentProvider.ALL_MESSAGES_URI, projection, selection, selectionArgs, null);
        }

        // The cursor is turned into a list before the delete, while the rows still exist. The
        // entry's key is the provider's delete count.
        List<IMessage> messageList = sessionManager.getConversationSet().getListForProjection(messageClass,cursorToMyMsg,projection);
        Long deleted = Long.valueOf(context.getContentResolver().delete(AppContentProvider.ALL_MESSAGES_URI, selection, selectionArgs));
        return new AbstractMap.SimpleEntry<>(deleted,messageList);

    }

    /**
     * Method searching and deleting rows from messages table which was fetched yet, all rows received from others
     * and which was received from mine - previous sent
     */
    private AbstractMap.SimpleEntry<Long,List<IMessage>> purgeOldRestMessage(Class<? extends IMessage> messageClass, ISessionManager sessionManager, String userId, String conversationId) {

        Context context;
        // This has no sender filter. Run after purgeOldMessagesFromNotMe, it matches only what
        // that purge left in the conversation.
        String selection = "user_id=? AND message_conversationId=?";
        String[] selectionArgs = {userId, conversationId};
        String[] projection = {MessagesTable.COLUMN_MESSAGE_ID};
        context = sessionManager.getAppContext();
        Cursor cursorToMyMsg = context.getContentResolver().query(AppContentProvider.ALL_MESSAGES_URI, projection, selection, selectionArgs, null);

        List<IMessage> messageList = sessionManager.getConversationSet().getListForProjection(messageClass,cursorToMyMsg,projection);
        Long deleted = Long.valueOf(context.getContentResolver().delete(AppContentProvider.ALL_MESSAGES_URI, selection, selectionArgs));
        return new AbstractMap.SimpleEntry<>(deleted,messageList);

    }



    /**
     * Inserts a single attachment row and returns the id parsed from the inserted row's URI. The
     * batch path uses getCvAttachment with bulkInsert instead.
     */
    public long addAttachment(Context context, IAttachment attachment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AttachmentsTable.COLUMN_MESSAGE_ID, attachment.getMessageId());
        contentValues.put(AttachmentsTable.COLUMN_CONTENT_BEFORE_SMALL, attachment.getAttachmentContentBeforeSmall());
        contentValues.put(AttachmentsTable.COLUMN_CONTENT_AFTER_SMALL,attachment.getAttachmentContentAfterSmall());
        Uri uri = context.getContentResolver().insert(AppContentProvider.ATTACHMENT_URI, contentValues);
        return ContentUris.parseId(uri);
    }

    /**
     * Holds the same columns as addAttachment but does no insert, so many rows can go into one
     * bulkInsert.
     */
    public ContentValues getCvAttachment(IAttachment attachment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AttachmentsTable.COLUMN_MESSAGE_ID, attachment.getMessageId());
        contentValues.put(AttachmentsTable.COLUMN_CONTENT_BEFORE_SMALL, attachment.getAttachmentContentBeforeSmall());
        contentValues.put(AttachmentsTable.COLUMN_CONTENT_AFTER_SMALL,attachment.getAttachmentContentAfterSmall());
        return contentValues;
    }

    private MessageSet() {
    }

    /**
     * The session manager argument is not kept, so both constructors build an empty set.
     */
    private MessageSet(ISessionManager sessionManager) {
        this();
    }

    private static MessageSet _messageSet;

    /**
     * Throws until initialize has run at least once.
     */
    public static synchronized MessageSet getInstance() {
        if (_messageSet == null)
            throw new IllegalStateException(StackTraceInfo.getCurrentClassName()+" is not initialized, call initialize(..) method first.");
        return _messageSet;
    }

    public void setValid(boolean valid) {
        _valid = valid;
    }

    /**
     * Each call replaces the instance with a new, empty one, so getInstance no longer returns the
     * old instance or its list.
     */
    public static void initialize(final ISessionManager mManager) {
        _messageSet = new MessageSet(mManager);
    }

    @Override
    public boolean isProcessingList() {
        return _isProcessingList;
    }

    @Override
    public void setProcessing(boolean isProcessing) {
        _isProcessingList = isProcessing;
    }

    /**
     * Callers set and read this flag through setProcessing and isProcessingList; this class never
     * changes it itself.
     */
    private boolean _isProcessingList;
}
