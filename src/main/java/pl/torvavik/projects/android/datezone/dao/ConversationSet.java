/*
 * Keeps one shared set of the current user's conversations and works out which ones need
 * downloading. Call initialize first, then getInstance. setUnreadConversationList turns the HTML
 * mailbox pages into Conversation objects. It loads the stored conversations from the content
 * provider, and removeDuplicates compares the two sets by conversation id and content. The result
 * is _toDownloadConversationsList, which callers read afterwards. The processing flag, _valid and
 * _wasListAltered are shared state: they control whether a pass runs, stops early, or reloads the
 * stored list first.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.IConversationSet;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.parsers.IElementWrapper;
import pl.torvavik.projects.android.common.parsers.IParser;
import pl.torvavik.projects.android.datezone.database.tables.MessagesTable;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import pl.torvavik.projects.android.datezone.utils.DatezoneConstants;

/**
 * Class implements object representing set of current Conversations of authenticated user.
 *
 */
public class ConversationSet implements IConversationSet {

    /**
     * When true, the next removeDownloadedFromList call reloads _allConversationList from the
     * provider. It is set by setListAltered and by removeDuplicates whenever a stored entry is
     * matched and removed.
     */
    private boolean _wasListAltered;
    /**
     * List received already persisted to provider in storage.
     */
    private ArrayList<IMessage> _receivedConversationList;
    /**
     * List includes all current conversations so list from download can be substracted
     * and download could execute only when truly new conversations are present.
     */
    private List<IMessage> _allConversationList;
    /**
     * List to download the messages.
     */
    private ArrayList<IConversation> _toDownloadConversationsList;

    /**
     * Size of _allConversationList right after its last reload from the provider. It is not
     * lowered when removeDuplicates later removes entries from that list.
     */
    private int _lastAllConversationCount;
    /**
     * Set to true at the start of every pass. A setValid(false) from outside while
     * removeDuplicates runs makes it stop early, leaving the to-download list partly filled.
     */
    private boolean _valid;
    /**
     * Cached download count limit; 0 means it has not been read yet, so ensureLimit fetches it
     * from settings.
     */
    private int _limit;
    /**
     * True only while setUnreadConversationList holds the write lock, so a second call during a
     * pass returns without doing anything.
     */
    private boolean _processingList;

    /**
     * Static, so each new instance made by initialize replaces the session manager used by every
     * instance method.
     */
    private static ISessionManager _sessionManager;

    public static final int SYNC_MAIL_MAX_PAGES_DEFAULT = Integer.MAX_VALUE;

    /**
     * setUnreadConversationList takes the write lock with tryLock, so an overlapping call returns
     * at once instead of blocking.
     */
    ReentrantReadWriteLock _listRWLock;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private ReentrantReadWriteLock.WriteLock getWriteLock(){
        return _listRWLock.writeLock();
    }

    /**
     * Marks the stored list as stale, so the next pass queries the provider again before
     * comparing.
     */
    @Override
    public void setListAltered() {
        _wasListAltered = true;
    }

    /**
     * Throws, so the only way to get an instance is initialize with a session manager.
     */
    private ConversationSet() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cant use ConversationSet constructor!!!");
    }

    /**
     * Rejects a null session manager. It reads the maximum message length once from the AutoTags
     * of the app context, and removeDuplicates uses that value for every comparison.
     */
    private ConversationSet(ISessionManager sessionManager) throws IllegalStateException {
        if (sessionManager == null) {
            throw new IllegalStateException("Session manager not initialized passed to ConversationSet!");
        }
        _sessionManager = sessionManager;
        _receivedConversationList = new ArrayList<>();
        _allConversationList = new ArrayList<>();
        _toDownloadConversationsList = new ArrayList<>();
        Context context = _sessionManager.getAppContext();
        _limit = 0;
        _listRWLock = new ReentrantReadWriteLock();
        // The length passed to equalToMessage when a parsed conversation is compared with its
        // stored message.
        _cv_max_lenght = AutoTags.getInstance(context).getConversationsTags().maxMsgLength;

    }

    private static IConversationSet _conversationSet;

    /**
     * Throws IllegalStateException until initialize has stored an instance.
     */
    public static synchronized IConversationSet getInstance() {

        if (_conversationSet == null) {
            throw new IllegalStateException(StackTraceInfo.getCurrentClassName() + " is not " +
                    "initialized, call initialize(..) method first.");
        }
        return _conversationSet;

    }


    private ISUser getCurrentUser() {
        return _sessionManager.getCurrentUser();
    }

    /**
     * Each call builds a fresh instance, so all lists, the cached limit and the static session
     * manager are replaced.
     */
    public static void initialize(ISessionManager sessionManager) {
        _conversationSet = new ConversationSet(sessionManager);
    }


    public boolean isProcessingList() {
        return _processingList;
    }

    /**
     * Returns the live list itself. removeDownloadedFromList clears and refills it on every pass.
     */
    @Override
    public List<IConversation> getConversationsListToDownload() {
        return _toDownloadConversationsList;
    }

    /**
     * Returns the current list reference. A reload assigns a new list, so a reference held from
     * before the reload keeps pointing at the old one.
     */
    public List<IMessage> getAllConversationList() {
        return _allConversationList;
    }

    @Override
    public int getLastSetAllConversationCount() {
        return _lastAllConversationCount;
        
    }

    @Override
    public ArrayList<IMessage> getReceivedConversationList() {
        return _receivedConversationList;
    }

    private List<IMessage> createConversationListFromCursorWithoutLimits(Class<IMessage> messageForClass, Cursor allConversationListCursor, SessionManager sessionManager) {
        return createConversationListFromCursor(messageForClass, allConversationListCursor, sessionManager, false);
    }


    /**
     * Builds one message per cursor row with Message.getForClass, copying the message id,
     * conversation id, text, timestamp, sender, recipient and both avatar columns. A null or empty
     * cursor gives an empty list. The cursor is left open for the caller to close.
     */
    private List<IMessage> createConversationListFromCursor(Class<? extends IMessage> messageForClass, Cursor allConversationListCursor, ISessionManager sessionManager, boolean noDownloadLimits) {

        List<IMessage> conversationsList = new ArrayList<>();

        IMessage conversation;
        ISUser user = sessionManager.getCurrentUser();
        long userId = user.getBaseData().getId();

        // The limit is skipped either when the caller asks for no limits or when the user's
        // activation forces no mail limit.
        boolean tempForceNoLimits = ((noDownloadLimits) || user.getActivation().forceNoMailLimit());

        // Iterate through the cursor, and create a conversation message for each row in the ContentProvider.
        if ((allConversationListCursor != null) && (allConversationListCursor.moveToFirst())) {
            do {
                conversation = Message.getForClass(messageForClass);
                // Set the message object's data with values from the Cursor.
                conversation.setUserId(userId);
                conversation.setMessageId(allConversationListCursor.getLong(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_MESSAGE_ID)));
                conversation.setConversationId(allConversationListCursor.getString(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_CONVERSATION_ID)));
                conversation.setText(allConversationListCursor.getString(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_TEXT)));
                conversation.storeTimestampAsDateString(allConversationListCursor.getLong(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_TIMESTAMP)));
                conversation.setFromLogin(allConversationListCursor.getString(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_FROM)));
                conversation.setFromAvatarLink(allConversationListCursor.getString(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_AVATAR_PIC_ID)));
                conversation.setToLogin(allConversationListCursor.getString(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_TO)));
                conversation.setToAvatarLink(allConversationListCursor.getString(allConversationListCursor.getColumnIndex(MessagesTable.COLUMN_AVATAR_PIC_ID_TO)));
                conversationsList.add(conversation);
                // Stop once the download limit is reached, unless limits are disabled.
                if(tempForceNoLimits == false && conversationsList.size() >= ensureLimit(sessionManager.getSettings())) {
                    break;
                }
            } while (allConversationListCursor.moveToNext());
        }


        return conversationsList;

    }

    /**
     * Reads the limit from settings only while the cached value is 0. If settings also return 0,
     * it is read again on every call.
     */
    private int ensureLimit(ISettings settings){
        if(_limit == 0){
            _limit = settings.getConversationDownloadCountLimit();
        }
        return _limit;
    }

    /**
     * Private method to generate Conversation objects from HTML raw response data list.
     *
     * @param parser
     * @param httpRawResponses
     * @return
     * @throws ElementNotGeneratedException
     */
    private List<IConversation> fromRawResponsList(IParser parser, List<IHttpRawResponse> httpRawResponses) throws ElementNotGeneratedException {

        return fromRawResponsList(parser, httpRawResponses, 0);

    }

    /**
     * Private method to generate Conversation objects from HTML raw response data list.
     *
     * @param httpRawResponses
     * @return
     * @throws ElementNotGeneratedException
     */
    private List<IConversation> fromRawResponsList(IParser parser, List<IHttpRawResponse> httpRawResponses, int asSingleRow) throws ElementNotGeneratedException {

        // Each response is parsed as a UTF-8 document, and its mailbox table is looked up by id.
        // Every tbody row of that table is parsed into a Conversation.
        List<IConversation> createdList = new ArrayList<>();
        long userId = getCurrentUser().getBaseData().getId();
        getLogger().trace("Executing {} in {}",
                StackTraceInfo.getCurrentMethodName(),
                StackTraceInfo.getCurrentClassName());
        for (IHttpRawResponse resp : httpRawResponses) {
            // Any failure for a whole response, such as a missing table making root null, is
            // logged and that response is skipped. The method therefore returns whatever rows
            // could be parsed instead of throwing.
            try { // in case of mail table not found

                final Element document = resp.getAsDocumentForUTF8();

                final Element root = document.getElementById(DatezoneConstants.MAILBOX_TABLE);

                final Elements elements = root.select(BaseHtmlParser.TABLE_TBODY_TR);


                for (Element row : elements) { // TR levels
                    try {
                        Conversation temp;
                        if((temp = parseSingleConversation(parser, row, userId)) != null){
                            createdList.add(temp);
                        }
                    } catch (ElementNotGeneratedException cvrow_ex) {
                        // A rejected row is logged only when trace logging is enabled; otherwise
                        // it is dropped silently.
                        if (getLogger().isTraceEnabled()) {
                            getLogger().warn(cvrow_ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                getLogger().error(ex.getMessage());
            }
        }

        return createdList;
    }


    /**
     * Expects at least five td cells. Cell 4 holds the date, turned into a long. Cell 3 holds
     * div/p elements, and the first one is the last message text. The conversation id is cut out
     * of the name attribute of the row's input.
     */
    private Conversation parseSingleConversation(IParser parser, Element conversationRow, long userId) throws ElementNotGeneratedException{
        Conversation temp = null;
        // exPos records the step being run, so a NullPointerException can be rethrown tagged with
        // where it happened.
        String exPos = "td";
        try {

            String msg = null;
            Elements td = conversationRow.getElementsByTag(exPos);
            // Collects the reason for rejecting the row; the first matching check wins, and any
            // reason turns into ElementNotGeneratedException.
            if (td == null) {
                msg = "No TD parsing conversationRow";
            } else if (td.size() < 5) {
                msg = "TD count less than 5 elements in ConversationRow";
            } else if (td.hasClass(BaseHtmlParser.CLASS_TD_PAGINATION)) {
                msg = "TD conversationRow is Pagination";
            }
            if (msg != null) {
                throw new ElementNotGeneratedException(msg, "TD CV ROW");
            }

            exPos = "get 4";
            String date = td.get(4).text();
            long dateLong = UtilsManipulation.string2long(date);

            exPos = "get 3";
            Elements messageElements = td.get(3).select(BaseHtmlParser.DIV_P);

            exPos = "first";
            Element div_p_msg = messageElements.first();
            String lastMessage = new MessagesParser().getMessageText(new IElementWrapper(div_p_msg));

            exPos = "get 1";
            String readInfo = null;
            // The second div/p is read as status text only when it has the data-message-status
            // attribute.
            if (messageElements.size() > 1) {
                Element e = messageElements.get(1);
                if (e.hasAttr("data-message-status")) {
                    readInfo = messageElements.get(1).text();
                }
            }

            Elements input = conversationRow.select("input");

            String inputNameWithConversationID = AsciiStrings.STRING_EMPTY;
            if (input.size() > 0) {
                // Elements.attr returns the name from the first matched input that has one; a row
                // with no input keeps the empty string.
                inputNameWithConversationID = input.attr("name");
            }
            exPos = "index: ";
            int bs = inputNameWithConversationID.indexOf(AsciiStrings.STRING_OSB);
            exPos = "index: bs-" + bs;
            int be = inputNameWithConversationID.indexOf(AsciiStrings.STRING_CSB);
            exPos = "index: bs-" + bs + " be:" + be;
            // The id is the text between the first STRING_OSB and the first STRING_CSB after it.
            // For example, markers at indexes 3 and 7 give substring(4, 7), three characters. A
            // marker at index 0, a missing marker, or an empty name gives a null id.
            String s = bs > 0 && be > bs ? inputNameWithConversationID.substring(bs + 1, be) : null;
            temp = new Conversation(userId,
                    s, dateLong, lastMessage);
        } catch (NullPointerException npx) {
            throw new ElementNotGeneratedException(npx.getMessage(), exPos);
        }
        return temp;
    }



    /**
     * Method to set list of Messages/Conversations received and unread.
     * Method updates all received list and removing duplicates after that
     * to download list is put on message list.
     *
     * @param messageForClass
     * @param sessionManager
     * @param unreadConversationList
     */
    @Override
    public void setUnreadConversationList(Class<? extends IMessage> messageForClass, ISessionManager sessionManager, IParser<?, ? extends IHttpRawResponse> parser, List<IHttpRawResponse> unreadConversationList) throws ElementNotGeneratedException {

        // Returns silently if a pass is already running or another thread holds the write lock.
        // The flag is checked first, so no lock is attempted while a pass is in progress.
        if (isProcessingList() || !getWriteLock().tryLock()) {
            return;
        }

        setListIsProcessing(true);
        // The finally block clears the processing flag and releases the lock even if parsing or
        // comparison throws.
        try {
            List<IConversation> generatedList = fromRawResponsList(parser, unreadConversationList);
            removeDownloadedFromList(messageForClass, sessionManager, generatedList);
        } finally {
            setListIsProcessing(false);
            getWriteLock().unlock();
        }
    }

    /**
     * Starting a pass sets _valid back to true, so a setValid(false) made between passes does not
     * cancel the next one.
     */
    private void setListIsProcessing(boolean isProcessing) {
        if(isProcessing) {
            _valid = true;
        }
        _processingList = isProcessing;
    }

    /**
     * Method builds the list of Messages/Conversations to download
     * by removing those already stored from the generated list.
     *
     * @param generatedList
     */
    private void removeDownloadedFromList(Class<? extends IMessage> messageForClass, ISessionManager sessionManager, List<? extends IConversation> generatedList) {

        getLogger().trace("Removing duplicates from stored received conversation list - to create new one to download ");



        int rSize = getAllConversationList().size();
        // check if all conversation list is filled with lists from db
        if (rSize == 0 || _wasListAltered) {
            _allConversationList = requestAllConversationListNoLimit(messageForClass, sessionManager);
            rSize = getAllConversationList().size(); // save list size after loading it

            _lastAllConversationCount = rSize;
            _wasListAltered = false;
        }

        _toDownloadConversationsList.clear();
        if (rSize > 0) {
            // if all conversation list received not empty try check duplicates
            removeDuplicates(generatedList);
            int listSize = _toDownloadConversationsList.size();
            if (listSize == 0) {
                getLogger().info("... no new conversations were detected in removeDuplicates method...");
            } else {
                getLogger().info("... {} new conversations were detected in removeDuplicates method...", listSize);
            }
        } else {
            // With nothing stored to compare against, every parsed conversation counts as new;
            // five parsed rows give five entries to download.
            _toDownloadConversationsList.addAll(generatedList);
        }


    }

    private final int _cv_max_lenght;

    /**
     * Searches the stored list in a loop for each parsed conversation. A match removes the stored
     * entry, so each stored entry can match at most once. For example, parsed A, B, C against
     * stored A (same text) and B (changed): A is dropped, B is queued because it differs, and C is
     * queued as new.
     */
    private void removeDuplicates(List<? extends IConversation> generatedList) {
        IMessage storedConversationAsMessage;
        boolean isInList;

        for (IConversation toSearchInStored : generatedList) {


            // Checked before each parsed item and each stored item, so setValid(false) stops the
            // comparison part-way. The outer check breaks out of the loop, and the inner check
            // returns.
            if (!isValid()) {
                break;
            }
            isInList = false;

            // get conversation id to search in stored conversations
            String id = toSearchInStored.getConversationId();
            getLogger().trace("Checking if add conversation id: {} to new download list...", id);
            for (Iterator<IMessage> storedIterator = getAllConversationList().iterator(); storedIterator.hasNext(); ) {

                if (!isValid()) {
                    return;
                }

                // try find stored
                storedConversationAsMessage = storedIterator.next();
                String storedId = storedConversationAsMessage.getMessageConversationId();
                getLogger().trace("Comparing cv id's {} to {}", id, storedId);
                if (storedId.equals(id)) { // remove from stored list
                    isInList = true;
                    getLogger().trace("{} -> {}", storedId, id);
                    // The break below runs right after this removal, so the iterator is never
                    // advanced after the list has changed under it.
                    _allConversationList.remove(storedConversationAsMessage);
                    // If the comparison throws, the error is logged and the parsed conversation is
                    // not queued, although its stored entry has already been removed.
                    try {
                        // compare conversations conversation id in them should be the same
                        if (!toSearchInStored.equalToMessage(storedConversationAsMessage, _cv_max_lenght)) {
                            getLogger().trace("We'vd determined that conversation id: {}  was not present in db so adding to downland list...", id);
                            _toDownloadConversationsList.add(toSearchInStored);
                        }
                    } catch (Exception e) {
                        getLogger().error(e.getMessage());
                    }
                    break;
                }
            }
            if (!isInList) {
                _toDownloadConversationsList.add(toSearchInStored);
            }
            else{
                // Any match removed an entry from the stored list, so the next pass must reload it
                // from the provider.
                _wasListAltered = true;
            }
        }
    }


    /**
     * Private method to request received Conversation list from provider.
     *
     * @param messageForClass
     * @param sessionManager
     * @return
     */
    private List<IMessage> requestReceivedConversationListNoLimit(Class<IMessage> messageForClass, ISessionManager sessionManager) {
        return requestReceivedConversationList(messageForClass, sessionManager, true);
    }

    /**
     * Private method to request received Conversation list from provider.
     *
     * @param messageForClass
     * @param sessionManager
     * @return
     */
    private List<IMessage> requestReceivedConversationList(Class<IMessage> messageForClass, ISessionManager sessionManager, boolean withoutLimits) {
        // Queries the received-conversations URI with the user id and login as selection arguments
        // and no selection string. The cursor is closed in finally even if mapping throws.
        Cursor receivedConversationListCursor = null;

        getLogger().trace("Received Conversation List from ContentResolver Requested...");
        Uri uri = AppContentProvider.RECEIVED_CONVERSATIONS_CONTENT_URI;

        ISUser user = sessionManager.getCurrentUser();
        Context context = sessionManager.getAppContext();
        String[] args = new String[]{String.valueOf(user.getBaseData().getId()), user.getBaseData().getLogin()};
        receivedConversationListCursor = context.getContentResolver().query(uri, null, null, args, null);
        List<IMessage> cvlist;
        try {
            cvlist = createConversationListFromCursor(messageForClass, receivedConversationListCursor, sessionManager, withoutLimits);
        } finally {
            if (receivedConversationListCursor != null) {
                receivedConversationListCursor.close();
            }
        }
        return cvlist;
    }

    /**
     * Method to request all conversation list from provider.
     *
     * @param messageForClass
     * @param sessionManager
     * @return
     */
    private List<IMessage> requestAllConversationListNoLimit(Class<? extends IMessage> messageForClass, ISessionManager sessionManager) {
        return requestAllConversationList(messageForClass, sessionManager,true);
    }

    /**
     * Method to request all conversation list from provider.
     *
     * @param messageForClass
     * @param sessionManager
     * @return the list of conversations persisted so far
     */
    private List<IMessage> requestAllConversationList(Class<? extends IMessage> messageForClass, ISessionManager sessionManager,boolean withoutLimits) {
        // When the app context is null, the cursor stays null and the result is an empty list
        // instead of an error.
        Cursor allConversationListCursor = null;

        getLogger().trace("Received Conversation List from ContentResolver Requested...");
        Uri uri = AppContentProvider.CONVERSATIONS_CONTENT_URI;

        ISUser user = sessionManager.getCurrentUser();
        String[] args = new String[]{String.valueOf(user.getBaseData().getId()), user.getBaseData().getLogin()};
        Context context = sessionManager.getAppContext();
        if (context != null) {
            allConversationListCursor = context.getContentResolver().query(uri, null, null, args, null);
        }
        List<IMessage> cvlist;
        try {
            cvlist = createConversationListFromCursor(messageForClass, allConversationListCursor, sessionManager,withoutLimits);
        } finally {
            if (allConversationListCursor != null) {
                allConversationListCursor.close();
            }
        }
        return cvlist;
    }


    public boolean isValid() {
        return _valid;
    }

    @Override
    public void setValid(boolean valid) {
        this._valid = valid;
    }

    /**
     * Returns the first conversation whose id matches, or null when none does or the list is
     * empty.
     */
    @Nullable
    public IConversation getConversationFromListByCvId(List<IConversation> conversations, String id) {
        IConversation conversation = null;
        for (Iterator<IConversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
            conversation = iterator.next();
            if (conversation.getConversationId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Same linear search as above, over stored messages by their conversation id.
     */
    @Nullable
    public IMessage getMessageFromListByCvId(List<IMessage> conversations, String id) {
        IMessage message = null;
        for (Iterator<IMessage> iterator = conversations.iterator(); iterator.hasNext(); ) {
            message = iterator.next();
            if (message.getMessageConversationId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Applies the download limit unless the user's activation disables it. The cursor is not
     * closed here.
     */
    @Override
    public List<? extends IMessage> getNewListFromCursor(Class<? extends IMessage> messageForClass, Cursor cursor, ISessionManager sessionManager) {
        return createConversationListFromCursor(messageForClass, cursor,sessionManager,false);
    }

    /**
     * Builds one message per row and fills only the columns that mapToVar knows. The cursor is
     * closed in finally; a null cursor gives an empty list.
     */
    @Override
    public List<IMessage> getListForProjection(Class<? extends IMessage> messageForClass, Cursor projectionCursor, String[] projection) {
        List<IMessage> projectionList = new ArrayList<>();
        if(projectionCursor != null) {
            try {
                if (projectionCursor.moveToFirst()) {
                    do {
                        IMessage message = Message.getForClass(messageForClass);
                        for (String columnName : projection) {
                            mapToVar(message, projectionCursor, columnName);
                        }
                        projectionList.add(message);
                    }
                    while (projectionCursor.moveToNext());
                }
            } finally {
                if(projectionCursor != null){
                    projectionCursor.close();
                }
            }
        }
        return projectionList;
    }

    /**
     * Only the message id column is mapped; any other projection name leaves that field of the
     * message at its default.
     */
    private void mapToVar(IMessage message, Cursor projectionCursor, String columnName) {
        int columnIndex = projectionCursor.getColumnIndex(columnName);
        switch (columnName) {
            case MessagesTable.COLUMN_MESSAGE_ID:
                long msgIndex = projectionCursor.getLong(columnIndex);
                message.setMessageId(msgIndex);
                break;
        }
    }

    /**
     * True only when the last pass left at least one conversation to download.
     */
    @Override
    public boolean isGenerated() {
        return getConversationsListToDownload() != null && getConversationsListToDownload().size() != 0;
    }
}
