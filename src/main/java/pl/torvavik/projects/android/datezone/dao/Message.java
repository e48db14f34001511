package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.Map;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.maps.EmojiEntry;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.managers.sessions.UserAccess;

public abstract class Message implements IMessage {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private final static long MESSAGE_MS_TOLLERANT = (5 * 60 * 1000); // 5 minutes

    /**
     * Marks a status that was never assigned.
     */
    private final static int UNSET = -1;
    // message attachment
    public IAttachment _message_attachment;

    // user IDb
    private long _user_id;
    // message ID : dbId or messageId
    private long _message_id;
    // ID of message paired-conversation: sorted to and from
    private String _message_conversationId;
    // text message
    private String _text;
    // message to
    private String _to_login;
    // message from
    private String _from_login;
    // message to avatar picture last id
    private String _to_avatar_link;
    // message from avatar picture last id
    private String _from_avatar_link;
    // message timestamp !!!long decrypted, long encrypted , date encrypted as string - compared while retrieve decrypt if encrypted so comparations for encrypted and not returned sorting
    private long _message_timestamp;
    // message status
    private Integer _status;
    // default one
    public static final Message EMPTY = new Message() {
        @Override
        public CharSequence getEncodedCachedText(UserAccess currentUser, Context context, boolean reencode_emoji, int textSize, Map<Integer, EmojiEntry> emoji_hex_entries) {
            return null;
        }
    };
    // cached date as string
    private String _converted_timestamp_as_date;

    /**
     * Ids start at -1 and strings start empty, not null. The timestamp stays 0 and the cached date
     * string stays null.
     */
    public Message() {
        _user_id = -1;
        _message_id = -1;
        _message_conversationId = AsciiStrings.STRING_EMPTY;
        _text = AsciiStrings.STRING_EMPTY;
        _to_login = AsciiStrings.STRING_EMPTY;
        _from_login = AsciiStrings.STRING_EMPTY;
        _to_avatar_link = AsciiStrings.STRING_EMPTY;
        _from_avatar_link = AsciiStrings.STRING_EMPTY;
        _status = UNSET;
    }

    /**
     * Only the cached date string is set here; _message_timestamp stays 0 until a store method
     * runs or getMessageTimestampForDb derives it. The to-login, to-avatar and status stay null.
     */
    public Message(long user_id, long message_id, String message_conversationId, String message_from, String message_text, long message_timestamp, String message_last_avatar_pic_id) {
        _user_id = user_id;
        _message_id = message_id;
        _message_conversationId = message_conversationId;
        _from_login = message_from;
        _text = message_text;
        _converted_timestamp_as_date = UtilsManipulation.long2string(message_timestamp);
        _from_avatar_link = message_last_avatar_pic_id;
    }

    /**
     * message_to is passed in the conversation-id position, with -1 as the message id and an empty
     * avatar id. Null Integer or Long arguments fail on unboxing.
     */
    public Message(Integer user_id, String message_to, String message_from, String message_text, Long message_timestamp) {
        this(user_id, -1L, message_to, message_from, message_text, message_timestamp, "");
    }

    /**
     * Returns a new mutable instance on each call, unlike EMPTY.
     */
    public static IMessage getNewDefault() {
        return new Message() {
            @Override
            public CharSequence getEncodedCachedText(UserAccess currentUser, Context context, boolean reencode_emoji, int textSize, Map<Integer, EmojiEntry> emoji_hex_entries) {
                return null;
            }
        };
    }

    /**
     * Message get message date - compare with string (in sqlite as timestamp)
     *
     * @return timestamp as long
     */
    @Override
    public long getMessageTimestampForDb() {
        // While the long is 0 (no store method has run) it is derived from the cached date string,
        // as the timestamp constructor sets only that.
        if (_message_timestamp == 0L) _message_timestamp = UtilsManipulation.string2long(_converted_timestamp_as_date);
        return _message_timestamp;
    }

    /**
     * store timestamp and cache it as date string
     *
     * @param timestamp_as_string timestamp to be converted
     */
    @Override
    public void storeTimestampAsDateString(long timestamp_as_string) {
        // Keeps the long and the string form in step.
        _message_timestamp = timestamp_as_string;
        _converted_timestamp_as_date = UtilsManipulation.long2string(timestamp_as_string);
    }

    /**
     * store time as string
     *
     * @param date string to be converted
     * @throws IllegalStateException when the date is out of range
     */
    @Override
    public void storeDateForDb(String date) throws IllegalStateException {
        // The long is overwritten before the check. If the check throws, the old date string
        // remains beside the new long.
        _message_timestamp = UtilsManipulation.string2long(date); // to work with string sorting in sql
        if (_message_timestamp > 0L || _message_timestamp <= (System.currentTimeMillis() + MESSAGE_MS_TOLLERANT)) {
            // The string is kept exactly as given so that SQL sorting compares the same text.
            _converted_timestamp_as_date = date;
        } else throw new IllegalStateException("Bad message date TIMESTAMP!!!");
    }


    @Override
    public String getTimestampAsString() {
        return _converted_timestamp_as_date;
    }

    @Override
    public void setAttachment(IAttachment attachment) {
        _message_attachment = attachment;
    }

    @Override
    public IAttachment getAttachment() {
        return _message_attachment;
    }

    /**
     * Message set to whom the message was (user performed instance)
     *
     * @param messageTo user id to whom message was!!!
     */
    @Override
    public void setToLogin(String messageTo) {
        _to_login = messageTo;
    }

    /**
     * Message set from whom the message was (user performed instance)
     *
     * @param message_from user id from whom message was!!!
     */
    @Override
    public void setFromLogin(String message_from) {
        _from_login = message_from;
    }

    /**
     * get login to who the message was
     */
    @Override
    public String getToLogin() {
        // Login getters never return null. The avatar getters below may return null.
        return _to_login != null ? _to_login : AsciiStrings.STRING_EMPTY;
    }

    /**
     * get login from who the message was
     */
    @Override
    public String getFromLogin() {
        return _from_login != null ? _from_login : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public void setToAvatarLink(String avatar_pic_id_to) {
        _to_avatar_link = avatar_pic_id_to;
    }

    @Override
    public void setFromAvatarLink(String messageAvatarPicLastId) {
        _from_avatar_link = messageAvatarPicLastId;
    }

    @Override
    public String getToAvatarLink() {
        return _to_avatar_link;
    }

    @Override
    public String getFromAvatarLink() {
        return _from_avatar_link;
    }

    /**
     * set message text
     */
    @Override
    public void setText(String messageText) {
        _text = messageText;
    }

    /**
     * get message text
     */
    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void setMessageId(long messageId) {
        _message_id = messageId;
    }

    /**
     * get message id
     */
    @Override
    public long getMessageId() {
        return _message_id;
    }

    @Override
    public void setUserId(long userId) {
        _user_id = userId;
    }

    /**
     * get user id
     */
    @Override
    public long getUserId() {
        return _user_id;
    }

    public void setStatus(Integer status) {
        _status = status;
    }

    public Integer getStatus() {
        return _status;
    }

    @Override
    public void setConversationId(String message_conversationId) {
        _message_conversationId = message_conversationId;
    }

    /**
     * get message conversation id - as user and talk_userId ID
     *
     * @return message converslation ID
     */
    @Override
    public String getMessageConversationId() {
        return _message_conversationId;
    }

    /**
     * Append changed row items
     */
    @Override
    public void append(String text, int status, IAttachment attachment) {
        // Replaces all three values; nothing is merged with the old ones.
        setText(text);
        setStatus(status);
        setAttachment(attachment);
    }

    @Override
    public String getNotFromUserAvatarLink(String loggedUserTag) {
        // loggedUserTag must be non-null. If the user is the recipient, the sender's avatar is
        // returned, otherwise the recipient's.
        return loggedUserTag.equalsIgnoreCase(getToLogin()) ? getFromAvatarLink() : getToAvatarLink();
    }

    /**
     * Compares the sender login with useName
     *
     * @return true when the sender login differs from useName
     */
    @Override
    public boolean isFrom(String useName) {
        // Only the sender login is trimmed; useName is compared as given.
        return getFromLogin().trim().compareToIgnoreCase(useName) != 0;
    }

    public abstract CharSequence getEncodedCachedText(UserAccess currentUser, Context context, boolean reencode_emoji, int textSize, Map<Integer, EmojiEntry> emoji_hex_entries);

    /**
     * id becomes the user id, not the message id.
     */
    public static <M extends IMessage, C extends Class<M>> IMessage getForClassOrDefault(C buildForClass, long id, String login_to, String login_from, String decrypted_msg, Long enc_msg_timestamp) {
        IMessage forClass = getForClassOrDefault(buildForClass);
        fillForClass(forClass, id, login_to, login_from, decrypted_msg, enc_msg_timestamp);
        return forClass;
    }

    /**
     * Falls back to an anonymous default when the class cannot be built reflectively, for example
     * when it lacks an accessible no-arg constructor.
     */
    public static <M extends IMessage, C extends Class<M>> IMessage getForClassOrDefault(C buildForClass) {
        IMessage message = getForClass(buildForClass);
        message = message == null ? getNewDefault() : message;
        return message;
    }

    /**
     * Returns null when instantiation fails with either caught exception.
     */
    public static <M extends IMessage, C extends Class<M>> M getForClass(C buildForClass) {
        M message = null;
        try {
            message = buildForClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Uses -1 as the user id.
     */
    public static <M extends IMessage, C extends Class<M>> M getAndFillForClass(C buildForClass, String login_to, String login_from, String decrypted_msg, long enc_msg_timestamp) {
        return getAndFillForClass(buildForClass, -1L, login_to, login_from, decrypted_msg, enc_msg_timestamp);
    }

    public static <M extends IMessage, C extends Class<M>> M getAndFillForClass(C buildForClass, long id, String login_to, String login_from, String decrypted_msg, long enc_msg_timestamp) {
        M forClass = getForClass(buildForClass);
        return fillForClass(forClass, id, login_to, login_from, decrypted_msg, enc_msg_timestamp);
    }

    /**
     * A null message is returned unchanged. The message id and conversation id are not touched.
     */
    public static <M extends IMessage, C extends Class<M>> M fillForClass(M forClass, long id, String login_to, String login_from, String decrypted_msg, long enc_msg_timestamp) {
        if (forClass != null) {
            forClass.setUserId(id);
            forClass.setToLogin(login_to);
            forClass.setFromLogin(login_from);
            forClass.setText(decrypted_msg);
            forClass.storeTimestampAsDateString(enc_msg_timestamp);

        }
        return forClass;
    }
}
