/*
 * Wraps one chat message for delivery, together with its retry bookkeeping. The message is built
 * either from a Firebase data map (decrypted with the current user's RSA key when the "encrypted"
 * flag is 1), from a JSON object whose "enc_msg" is always decrypted, or taken as given. The first
 * constructor marks it remote and the other two mark it local. Callers that fail to deliver call
 * retryDelivery() and then setDeliveryFailed(), in that order, to advance the counter. Before
 * sending, encrypt(PublicKey) stores the RSA-encrypted text for getEncryptedMessageText().
 */
package pl.torvavik.monitoring;

import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

/**
 * An {@link IExMessage}
 */
public class ExMessage implements IExMessage {
    private static final String FROM = "user_from";
    private static final String TO = "user_to";
    private static final String ENC_MESSAGE = "enc_msg";
    private static final String MESSAGE = "msg";
    private static final String MSG_TSTAMP = "msg_tstamp";
    private static final String ENC_MSG_TSTAMP = "enc_msg_tstamp";
    private static final String ENCRYPTED = "encrypted";
    /**
     * Default wait between delivery attempts, read by callers through getRetryDelay(), for example
     * when ExMessageRunnable reschedules itself.
     */
    private static final long DEFAULT_DELIVERY_RETRY_DELAY_MS = 10000L;
    /**
     * With this default, retryDelivery() allows 10 increments of the counter, so a message gets at
     * most 11 delivery attempts: the first one plus 10 retries.
     */
    private static final int DEFAULT_MAX_DELIVERY_RETRY_COUNT = 10;
    private final IMessage _message;
    private String _encryptedMessage;
    private final boolean _isFromRemote;
    /**
     * Starts at 0 and only grows, through setDeliveryFailed().
     */
    private int _deliveryReTryCount;
    private long _retryDelay = DEFAULT_DELIVERY_RETRY_DELAY_MS;
    private int _maxDeliveryRetryCount = DEFAULT_MAX_DELIVERY_RETRY_COUNT;

    public void setRetryDelay(long msDelay) {
        this._retryDelay = msDelay;
    }

    @Override
    public long getRetryDelay() {
        return _retryDelay;
    }

    /**
     * text wiadomości zaszyfrowany kluczem publicznym odbiorcy
     *
     * @return zaszyfrowana wiadomość
     */
    @Override
    public String getEncryptedMessageText() {
        return _encryptedMessage;
    }

    @Override
    public IMessage getMessage() {
        return _message;
    }

    @Override
    public boolean isRemote() {
        return _isFromRemote;
    }

    public int getMaxDeliveryReTryCount() {
        return _maxDeliveryRetryCount;
    }

    /**
     * A value of 0 or less makes retryDelivery() false from the start, so there is only the first
     * attempt.
     */
    public void setMaxDeliveryReTryCount(int maxRetryCount) {
        this._maxDeliveryRetryCount = maxRetryCount;
    }

    @Override
    public int getDeliveryRetryCount() {
        return this._deliveryReTryCount;
    }

    @Override
    public void setDeliveryFailed() {
        ++this._deliveryReTryCount;
    }

    @Override
    public boolean retryDelivery() {
        // Strict comparison. With max 10, counts 0 to 9 allow another try and count 10 stops.
        return getDeliveryRetryCount() < getMaxDeliveryReTryCount();
    }

    /**
     * Konstruktor z obiektu z Firebase
     *
     * @param remoteMessage - obiekt z firebase
     * @throws GeneralSecurityException     - wyjątek klucza publicznego
     * @throws UnsupportedEncodingException - nieobsługiwane kodowanie
     */
    public <M extends IMessage> ExMessage(Class<M> messageFor, ISUser currentUser, RemoteMessage remoteMessage) throws GeneralSecurityException, UnsupportedEncodingException {
        // Can leave _message null when remoteMessage or currentUser is null.
        this._message = createFromRemoteMessage(messageFor, currentUser, remoteMessage);
        this._isFromRemote = true;
    }

    /**
     * Konstruktor z obiektu Json - wysłanie wiadomości
     *
     * @param jsonObject - json
     * @throws JSONException                - wyjątek json
     * @throws GeneralSecurityException     - wyjątek klucza publicznego
     * @throws UnsupportedEncodingException - nieobsługiwane kodowanie
     */
    public <M extends IMessage> ExMessage(Class<M> messageFor, ISUser currentUser, JSONObject jsonObject) throws JSONException, GeneralSecurityException, UnsupportedEncodingException {
        this._message = createFromJsonObject(messageFor, currentUser, jsonObject);
        this._isFromRemote = false;
    }

    /**
     * Wraps an existing message as local; no decryption happens here.
     */
    public ExMessage(ISUser currentUser, IMessage message) {
        this._message = message;
        this._isFromRemote = false;
    }

    /**
     * tworzy wiadomość z Json'a
     *
     * @param messageClass - klasa wiadomości
     * @param currentUser  - aktualnie zalogowany {@link ISUser} użytkownik
     * @param jsonObject   - json z danymi
     * @throws JSONException                - wyjatek Json
     * @throws GeneralSecurityException     - wyjątek zabezpieczeń
     * @throws UnsupportedEncodingException - wyjątek kodowania
     */
    private <M extends IMessage> IMessage createFromJsonObject(Class<M> messageClass, ISUser currentUser, JSONObject jsonObject) throws JSONException, GeneralSecurityException, UnsupportedEncodingException {
        IMessage message = null;
        if (jsonObject != null) {
            // getString and getLong throw JSONException when a key is missing, so all four fields
            // are required even when currentUser is null.
            String login_from = jsonObject.getString(ExMessage.FROM);//"user_from"
            String login_to = jsonObject.getString(ExMessage.TO);// "user_to"
            String enc_msg = jsonObject.getString(ExMessage.ENC_MESSAGE);///"enc_msg"
            Long enc_msg_timestamp = jsonObject.getLong(ExMessage.ENC_MSG_TSTAMP);///"enc_msg_tstamp"
            // Without a current user there is no private key to decrypt with, so the method
            // returns null.
            if (currentUser != null) {
                // The JSON path has no plain-text variant: "enc_msg" is always treated as RSA
                // ciphertext for the current user.
                String decrypted_msg = currentUser.getPasswordStorage().decryptWithRSA(enc_msg);
                IBaseData baseData = currentUser.getBaseData();
                message = Message.getForClassOrDefault(
                        messageClass,
                        baseData.getId(),
                        login_to,
                        login_from,
                        decrypted_msg,
                        enc_msg_timestamp);
            }
        }
        return message;
    }

    /**
     * tworzy wiadomość z obiektu z firebase'a
     *
     * @param messageClass  - klasa wiadomości
     * @param currentUser   - aktualnie zalogowany {@link ISUser} użytkownik
     * @param remoteMessage - wiadomość z firebase
     * @throws GeneralSecurityException     - wyjątek zabezpieczeń
     * @throws UnsupportedEncodingException - wyjątek kodowania
     */
    private <M extends IMessage> IMessage createFromRemoteMessage(Class<M> messageClass, ISUser currentUser, RemoteMessage remoteMessage) throws GeneralSecurityException, UnsupportedEncodingException {
        IMessage message = null;
        if (remoteMessage != null) {
            String login_from = get(remoteMessage, FROM);
            String login_to = get(remoteMessage, TO);
            String enc_msg = getMessage(remoteMessage, ENC_MESSAGE);

            String messageText;
            Long enc_msg_timestamp;
            // Encrypted payloads carry their timestamp under "enc_msg_tstamp" and plain ones under
            // "msg_tstamp". A missing or non-numeric value gives a null timestamp.
            if (isEncrypted(remoteMessage)) {
                enc_msg_timestamp = getLong(remoteMessage, ENC_MSG_TSTAMP);
            } else {
                enc_msg_timestamp = getLong(remoteMessage, MSG_TSTAMP);
            }
            // Decrypts only when all three hold: "enc_msg" is present, the flag is 1 and a user is
            // known. Otherwise the plain "msg" entry is used, which is null if absent.
            messageText = enc_msg != null && isEncrypted(remoteMessage) && currentUser != null
                    ? currentUser.getPasswordStorage().decryptWithRSA(enc_msg)
                    : getMessage(remoteMessage, MESSAGE);
            if (currentUser != null) {
                IBaseData baseData = currentUser.getBaseData();

                message = Message.getForClassOrDefault(
                        messageClass,
                        baseData.getId(),
                        login_to,
                        login_from,
                        messageText,
                        enc_msg_timestamp);
                // login_to is passed to the factory and also set explicitly on the created message
                // through setToLogin.
                message.setToLogin(login_to);
            }
        }
        return message;
    }

    /**
     * Returns null instead of throwing. A missing key makes Long.parseLong(null) throw
     * NumberFormatException, which is caught here, and so is text like "12a". "1500" gives 1500.
     */
    private Long getLong(RemoteMessage remoteMessage, String key) {
        String value = get(remoteMessage, key);
        Long result = null;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
        }
        return result;

    }

    private String get(RemoteMessage remoteMessage, String key) {
        // Treats a null data map the same as a missing key, so every lookup yields null.
        return remoteMessage.getData() != null ? remoteMessage.getData().get(key) : null;

    }

    private String getMessage(RemoteMessage remoteMessage, String msgKey) {
        return get(remoteMessage, msgKey);
    }

    protected boolean isEncrypted(RemoteMessage remoteMessage) {
        // The key must be present and its value must parse to exactly 1; "0" or "2" means plain
        // text. A non-numeric value makes Integer.parseInt throw NumberFormatException to the
        // caller.
        return remoteMessage.getData() != null
                && remoteMessage.getData().containsKey(ENCRYPTED)
                && Integer.parseInt(remoteMessage.getData().get(ENCRYPTED)) == 1;
    }

    /*
     * szyfruje wiadomość {@link IExMessage#getEncryptedMessageText()}
     * */
    @Override
    public ExMessage encrypt(PublicKey publicKey) throws GeneralSecurityException, UnsupportedEncodingException {
        // A null _message encrypts the constant AsciiStrings.STRING_EMPTY instead. Returns this so
        // that the result can be chained into sending.
        this._encryptedMessage = encryptMessage(_message != null ? _message.getText() : AsciiStrings.STRING_EMPTY, publicKey);
        return this;
    }

    /**
     * szyfruje wiadomość zwykły tekst podanym kluczem publicznym
     *
     * @param messageText - wiadomość do zaszyfrowania
     * @param publicKey   - kluc publiczny
     * @return zaszyfrowana wiadomosć
     * @throws GeneralSecurityException     - wyjątek bezpieczeństwa
     * @throws UnsupportedEncodingException - wyjątek kodowania
     */
    private String encryptMessage(String messageText, PublicKey publicKey) throws GeneralSecurityException, UnsupportedEncodingException {
        // A new PasswordStorage is built around the given public key on each call; nothing is kept
        // between calls.
        PasswordStorage passwordStorage = new PasswordStorage(publicKey);
        return passwordStorage.encryptWithRSA(messageText);
    }
}
