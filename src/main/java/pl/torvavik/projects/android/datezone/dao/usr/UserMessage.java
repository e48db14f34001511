package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;

import java.util.Map;

import pl.torvavik.base.common.maps.EmojiEntry;
import pl.torvavik.os.managers.sessions.UserAccess;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

/**
 * Implements a Message bean
 */
public class UserMessage extends Message {

	private CharSequence _cachedString;

	/**
	 * Instantiates a new User message.
	 */
	public UserMessage() {
	}

	/**
	 * Instantiates a new User message.
	 *
	 * @param user_id          the user id
	 * @param message_id       the message id
	 * @param message_to       the conversation id
	 * @param message_from     the message from
	 * @param message_txt      the message txt
	 * @param message_ts       the message ts
	 * @param message_s_av_url the last avatar pic id
	 */
	public UserMessage(Integer user_id, Long message_id, String message_to, String message_from, String message_txt, Long message_ts,
					   String message_s_av_url) {
		super(user_id, message_id, message_to, message_from, message_txt, message_ts, message_s_av_url);
	}

	/**
	 * Instantiates a new User message.
	 *
	 * @param userId     the user id
	 * @param to_cid     the to cid
	 * @param from_cid   the from cid
	 * @param text       the text
	 * @param timestamps the timestamps
	 */
	public UserMessage(Integer userId,
					   String to_cid,
					   String from_cid,
					   String text, Long timestamps) {
		super(userId, to_cid, from_cid, text, timestamps);
	}

	/**
	 * OnDemand cached method for messages
	 *
	 * @param user               the user
	 * @param context            the context
	 * @param bUseEmoji          the b use emoji
	 * @param emojiMessageHeight the emoji message height
	 * @param emojiMap           the emoji map
	 * @return cached string from replacments text opr
	 */
	@Override
	public CharSequence getEncodedCachedText(UserAccess user, Context context, boolean bUseEmoji, int emojiMessageHeight, Map<Integer, EmojiEntry> emojiMap) {
		// Built once on first call. Later calls return the same text even if emoji settings,
		// height, map or context differ. A null result is rebuilt on the next call.
		if (_cachedString == null) {
			_cachedString =
					IHtmlParts.getReplacedText(user, context, bUseEmoji,
							getText(), emojiMessageHeight, emojiMap);
		}
		return _cachedString;
	}
}
