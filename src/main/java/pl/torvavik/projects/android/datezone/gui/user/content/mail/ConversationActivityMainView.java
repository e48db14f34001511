/*
 * Keeps one conversation's list in step with the stored messages and with the web. Resume and each
 * new intent register a content observer on the conversation's provider URI, show what is stored
 * and start a download. Storing a download makes the provider report a change on that URI, and the
 * observer reloads the list, so no direct call is needed. Reads and parsing run on the pool
 * executor, and results reach the adapter through runOnUiThread. The _downloading and _sending
 * flags let one request of each kind run at a time; the callbacks clear them, matched by request
 * code.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.adapters.ConversationAdapter;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.dao.MessageToSend;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.messaging.MessageSendListener;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

/**
 * The mail screen of one conversation. Started by name (Classes.CLASS_CONVERSATION_ACTIVITY,
 * ConversationStarter) with the conversation id under CONVERSATION_ID_KEY, optionally the profile
 * of the other side (CreatedProfiles.PROFILE_ID_KEY) and an avatar URI under
 * ADDITIONAL_AVATAR_URI.
 * <p>
 * It shows the messages stored in the content provider for the current user and conversation,
 * then downloads the conversation from the web, stores it through the session's message set
 * (which notifies the provider) and shows it again. Sending posts a MessageToSend to the web and
 * downloads the conversation afterwards.
 */
public class ConversationActivityMainView extends MainViewActivity
        implements GetRawSerializableResponse.RawSerializableProcessor, MessageSendListener {

    /**
     * Intent extra key of the conversation id, the one UtilsIntent.getCVIntent puts it under.
     */
    public static final String CONVERSATION_ID_KEY = UtilsIntent.CONVERSATION_ID_KEY;

    /**
     * Intent extra key of an avatar URI of the other side; ConversationStarter reads this field by
     * name.
     */
    public static final String ADDITIONAL_AVATAR_URI = "additional_avatar_uri_key";

    /**
     * Request codes handed to GetRawSerializableResponse and read back in
     * onRawResponseSerializable and onError to tell a download from a send.
     */
    private static final int REQUEST_DOWNLOAD_CONVERSATION = 1;
    private static final int REQUEST_SEND_MESSAGE = 2;

    /**
     * Flags for onMessageSend.
     */
    private static final int MESSAGE_SENT = 1;
    /**
     * onMessageSend takes the failure path for any flag other than MESSAGE_SENT; both request
     * callbacks pass this one on failure.
     */
    private static final int MESSAGE_NOT_SENT = -1;

    /**
     * Stays null until readIntent finds an id; while null, loading, downloading and sending all
     * return at once, and no observer is registered.
     */
    private String _conversationId;
    @Nullable
    private UserProfile2 _profile;
    @Nullable
    private String _additionalAvatarUri;
    private ConversationAdapter _adapter;
    /**
     * Each flag is set when its request starts and cleared only by a callback with the matching
     * request code, so a second download or send is ignored until the first ends.
     */
    private boolean _downloading;
    private boolean _sending;

    /**
     * The handler is on the main looper, so onChange runs on the UI thread, and loadStoredMessages
     * moves the read itself to the pool.
     */
    private final ContentObserver _messagesObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadStoredMessages();
        }
    };

    @Nullable
    public String getConversationId() {
        return _conversationId;
    }

    @Nullable
    public String getAdditionalAvatarUri() {
        return _additionalAvatarUri;
    }

    /**
     * Builds the view and adapter but neither loads nor downloads; onGuardResumeSuccess and
     * onGuardNewIntentSuccess start that.
     */
    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Runs before updateTitle so that the title can use the profile read from the intent.
        readIntent(getIntent());
        getEventsInterface(this).sendScreen("ConversationActivityMainView");
        MainView mainView = new MainView(this, R.layout.conversation_layout);
        mainView.setToolbarExDrawable(peekSettings());
        mainView.setProgressIndeterminateDrawable(peekSettings());
        setContentView(mainView);
        // showMessages skips the refresh while the adapter is null, so results that arrive before
        // this line are dropped.
        _adapter = new ConversationAdapter(this, getSessionManager());
        ListView lvConversation = (ListView) findViewById(R.id.lvConversation);
        if (lvConversation != null) {
            lvConversation.setAdapter(_adapter);
        }
        ThinButton btSendMessage = (ThinButton) findViewById(R.id.btSendMessage);
        if (btSendMessage != null) {
            btSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        }
        updateTitle();
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent intent) {
        super.onGuardNewIntentSuccess(intent);
        // setIntent keeps getIntent in step with the new conversation, and the old list is cleared
        // so the previous conversation's messages don't stay under the new title while the new
        // ones load.
        setIntent(intent);
        readIntent(intent);
        updateTitle();
        if (_adapter != null) {
            _adapter.clear();
            _adapter.notifyDataSetChanged();
        }
        // Registered again because the observed URI contains the conversation id, which the new
        // intent may have changed.
        registerMessagesObserver();
        loadStoredMessages();
        downloadConversation();
    }

    /**
     * The id comes from CONVERSATION_ID_KEY or, failing that, from the last segment of the
     * intent's data URI.
     */
    private void readIntent(Intent intent) {
        String id = intent != null ? intent.getStringExtra(CONVERSATION_ID_KEY) : null;
        if ((id == null || id.isEmpty()) && intent != null && intent.getData() != null) {
            id = intent.getData().getLastPathSegment();
        }
        _conversationId = id;
        _additionalAvatarUri = intent != null ? intent.getStringExtra(ADDITIONAL_AVATAR_URI) : null;
        // The profile is read only when the intent carries extras; otherwise it stays null and the
        // title falls back.
        _profile = intent != null && intent.getExtras() != null ?
                CreatedProfiles.getProfileFromIntent(intent) : null;
    }

    private void updateTitle() {
        String name = _profile != null ? _profile.getProfileName() : null;
        // A missing profile or an empty name falls back to the conversation_title string.
        setTitle(name != null && !name.isEmpty() ? name : getString(R.string.conversation_title));
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        // The order matters: the observer comes first, so a store finished by this download is
        // also picked up.
        registerMessagesObserver();
        loadStoredMessages();
        downloadConversation();
    }

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        // While paused no changes are observed; loadStoredMessages on the next resume reads
        // whatever was stored meanwhile.
        getContentResolver().unregisterContentObserver(_messagesObserver);
    }

    private void registerMessagesObserver() {
        // Unregistering first means the observer never stays on a previous conversation's URI.
        getContentResolver().unregisterContentObserver(_messagesObserver);
        Uri uri = getConversationMessagesUri();
        if (uri != null) {
            getContentResolver().registerContentObserver(uri, false, _messagesObserver);
        }
    }

    /**
     * MessageSet notifies "MESSAGES/&lt;userId&gt;/&lt;conversationId&gt;" after it stored a
     * conversation.
     */
    @Nullable
    private Uri getConversationMessagesUri() {
        ISUser user = getCurrentUserOrNull();
        if (user == null || _conversationId == null) {
            return null;
        }
        // With user id 7 and conversation "42", this gives ALL_MESSAGES_URI followed by "/7/42".
        return Uri.withAppendedPath(AppContentProvider.ALL_MESSAGES_URI,
                user.getBaseData().getId() + AsciiStrings.STRING_SLASH + _conversationId);
    }

    @Nullable
    private ISUser getCurrentUserOrNull() {
        ISessionManager sm = peekSessionManager();
        // An IllegalStateException from getCurrentUser is treated like having no user, so callers
        // just return.
        try {
            return sm != null ? sm.getCurrentUser() : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Reads the stored messages of this conversation on the pool and shows them on the UI thread.
     */
    private void loadStoredMessages() {
        final ISessionManager sm = peekSessionManager();
        final ISUser user = getCurrentUserOrNull();
        if (sm == null || user == null || _conversationId == null) {
            return;
        }
        // The ids are copied into finals before going to the pool, so a new intent that changes
        // _conversationId meanwhile doesn't change this query.
        final String userId = String.valueOf(user.getBaseData().getId());
        final String conversationId = _conversationId;
        final Context appContext = getApplicationContext();
        getExecutorProcessor().execute(new Runnable() {
            @Override
            public void run() {
                List<IMessage> messages = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Selects rows by user and conversation and passes no sort order, so the order
                    // is the provider's.
                    cursor = appContext.getContentResolver().query(AppContentProvider.ALL_MESSAGES_URI,
                            null, "user_id=? AND message_conversationId=?",
                            new String[]{userId, conversationId}, null);
                    if (cursor != null) {
                        // the set refills one shared list on every read: reads from several
                        // pool threads take the set's own lock (addMessageArrayOfConversations')
                        synchronized (sm.getMessageSet()) {
                            List<? extends IMessage> stored =
                                    sm.getMessageSet().getMessageByIdFromCursor(UserMessage.class, appContext, cursor);
                            if (stored != null) {
                                messages.addAll(stored);
                            }
                        }
                    }
                } catch (Exception e) {
                    // After a failure the runnable still calls showMessages with whatever was
                    // gathered, possibly nothing.
                    getLogger().warn("{}: stored messages not read: {}", "ConversationActivityMainView", e.getMessage());
                } finally {
                    if (cursor != null) {
                        // The cursor is closed on every path, also when reading it threw.
                        cursor.close();
                    }
                }
                showMessages(messages);
            }
        });
    }

    private void showMessages(final List<IMessage> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the activity began finishing; then the adapter is
                // left alone.
                if (!isFinishing() && _adapter != null) {
                    _adapter.refresh(messages, true);
                    ListView lvConversation = (ListView) findViewById(R.id.lvConversation);
                    if (lvConversation != null && !messages.isEmpty()) {
                        // Scrolls to the newest message: five messages select position 4; an empty
                        // list keeps the current position.
                        lvConversation.setSelection(messages.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * Downloads the conversation page, parses and stores it on the pool; the stored messages are
     * shown when the provider notifies the change.
     */
    private void downloadConversation() {
        // Returns at once while a download runs or there is no conversation or user; callers don't
        // need to check.
        if (_downloading || _conversationId == null || getCurrentUserOrNull() == null) {
            return;
        }
        _downloading = true;
        setProgress(true);
        // For conversation "42" the query is "id=42".
        String query = "id=" + _conversationId;
        // The id travels wrapped with the request and comes back in the callback, so
        // storeConversation uses the id this request was made for even if _conversationId has
        // changed since.
        new GetRawSerializableResponse<GetRawSerializableResponse>(this,
                new GetRawSerializableResponse.SerializableWrapper(_conversationId),
                URLS.DatezoneUrls.GET_ALL_MESSAGES_FOR_USER_PAGE, query, REQUEST_DOWNLOAD_CONVERSATION) {
            @Override
            protected boolean onRawSerializableResponseInternal(int requestCode, HttpRawResponse rawResp, Serializable serializable) {
                // Parsing and storing run here, off the UI thread.
                storeConversation(rawResp, GetRawSerializableResponse.SerializableWrapper
                        .unwrapWrappedSerializable(String.class, serializable));
                return false;
            }
        }.executeSelfOnProcessor();
    }

    private void storeConversation(HttpRawResponse response, String conversationId) {
        ISessionManager sm = peekSessionManager();
        ISUser user = getCurrentUserOrNull();
        // A failed or non-200 response, or a missing user or id, leaves the store untouched; the
        // request callback still reloads the stored messages.
        if (sm == null || user == null || response == null || !response.isStatus200() || conversationId == null) {
            return;
        }
        IDocument document = response.getAsIDocumentForUTF8();
        // The parser gets the current user's id and login together with the conversation id.
        List<? extends IMessage> messages = document != null ? new MessagesParser().getMessageListFromIDocument(
                UserMessage.class, user.getBaseData().getId(), user.getBaseData().getLogin(), conversationId, document) : null;
        if (messages != null && !messages.isEmpty()) {
            // addMessageArrayOfConversations takes a list of conversations, so the single one is
            // wrapped.
            List<List<? extends IMessage>> conversations = new ArrayList<>();
            conversations.add(messages);
            // Per getConversationMessagesUri's comment, the set notifies this conversation's URI
            // after storing, and the observer then reloads the list.
            sm.getMessageSet().addMessageArrayOfConversations(UserMessage.class, sm, conversations);
        }
    }

    private void setProgress(boolean show) {
        ActivityViewHost mainView = getMainView();
        if (mainView != null) {
            if (show) {
                mainView.postSetProgress(getString(R.string.conversation_loading_text));
            } else {
                mainView.postHideProgress();
            }
        }
    }

    // region MessageSendListener

    /**
     * Sends the typed text to this conversation. Empty text is refused on the input.
     */
    @Override
    public void sendMessage() {
        EditText etMessage = (EditText) findViewById(R.id.etMessage);
        // A send in progress, a missing input or a missing conversation makes the call do nothing.
        if (etMessage == null || _sending || _conversationId == null) {
            return;
        }
        String text = etMessage.getText().toString();
        // Whitespace-only text is refused, but any other text is sent untrimmed.
        if (text.trim().isEmpty()) {
            etMessage.setError(getString(R.string.message_cant_be_empty_text));
            return;
        }
        _sending = true;
        // The input stays disabled until onMessageSend enables it again, on success or failure.
        etMessage.setEnabled(false);
        setProgress(true);
        // MessageToSend supplies its own URL and query and is also the serializable that comes
        // back with the response.
        MessageToSend messageToSend = new MessageToSend(_conversationId, text, null);
        new GetRawSerializableResponse<GetRawSerializableResponse>(this, messageToSend,
                messageToSend.getURL(), messageToSend.getQuery(), REQUEST_SEND_MESSAGE)
                .executeSelfOnProcessor();
    }

    @Override
    public void onMessageSend(int flags) {
        // This resets the flag, progress and input before branching, so both outcomes leave the
        // screen ready for a new send.
        _sending = false;
        setProgress(false);
        EditText etMessage = (EditText) findViewById(R.id.etMessage);
        if (etMessage != null) {
            etMessage.setEnabled(true);
            // The text is cleared only on success, so the user can retry a failed message as
            // typed.
            if (flags == MESSAGE_SENT) {
                etMessage.setText(null);
            }
        }
        if (flags == MESSAGE_SENT) {
            // Downloading after a successful send shows the sent message once it is stored.
            downloadConversation();
        } else {
            Toast.makeText(this, R.string.message_not_sent_text, Toast.LENGTH_LONG).show();
        }
    }

    // endregion

    // region RawSerializableProcessor

    @Override
    public void onRawResponseSerializable(int request_code, HttpRawResponse mainLoaded, Serializable original_serialized) {
        // Matched to the request code given when the request was built.
        if (request_code == REQUEST_DOWNLOAD_CONVERSATION) {
            _downloading = false;
            setProgress(false);
            // Shows the stored state also when the download changed nothing.
            loadStoredMessages();
        } else if (request_code == REQUEST_SEND_MESSAGE) {
            // A send counts as sent only with a non-null response of status 200.
            onMessageSend(mainLoaded != null && mainLoaded.isStatus200() ? MESSAGE_SENT : MESSAGE_NOT_SENT);
        }
    }

    @Override
    public void onError(int request_code, Serializable original_serialized, Exception e) {
        // e may be null here, so the logged message is then null.
        getLogger().warn("{}: request {} failed: {}", "ConversationActivityMainView", request_code,
                e != null ? e.getMessage() : null);
        // A failed download only clears its flag and progress; the list keeps what was stored.
        if (request_code == REQUEST_DOWNLOAD_CONVERSATION) {
            _downloading = false;
            setProgress(false);
        } else if (request_code == REQUEST_SEND_MESSAGE) {
            onMessageSend(MESSAGE_NOT_SENT);
        }
    }

    @Override
    public String getCookies() {
        // Cookies of the current user's web part, in the user's content language or the supported
        // default; unlike getCurrentUserOrNull, this calls getCurrentUser directly.
        ISessionManager sm = getSessionManager();
        return sm.getCurrentUser().getUserWebPart()
                .getCookieStringForLang(sm.getSettings().getUserContentLangOrDefaultSupported());
    }

    @Override
    public Context getRRContext() {
        return this;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // The same pool runs both requests and the stored-message reads of loadStoredMessages.
        return PoolApp.pEx(this);
    }

    // endregion
}
