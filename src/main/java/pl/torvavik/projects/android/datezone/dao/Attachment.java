/*
 * Stores an attachment's URL together with the two content strings returned by
 * getAttachmentContentBeforeSmall and getAttachmentContentAfterSmall. The message id is not given
 * to a constructor and is set later through setMessageId.
 */
package pl.torvavik.projects.android.datezone.dao;

public class Attachment implements IAttachment{

	private final String _attachment_url;
	private Integer _attachment_id;

	private final String _attachment_content_beforeSmall;
	private final String _attachment_content_afterSmall;
	/**
	 * Holds 0 until setMessageId is called.
	 */
	private long _message_id;


	/**
	 * Without a URL argument, getAttachmentUrl returns null.
	 */
	public Attachment(String content_beforeSmall, String _content_afterSmall) {
		this(content_beforeSmall, _content_afterSmall,null);
	}

	public Attachment(String content_beforeSmall, String _content_afterSmall, String url) {
		_attachment_url = url;
		_attachment_content_beforeSmall = content_beforeSmall;
		_attachment_content_afterSmall = _content_afterSmall;
	}

	@Override
	public long getMessageId() {
		return _message_id;
	}
	public String getAttachmentUrl() {
		return _attachment_url;
	}

	@Override
	public String getAttachmentContentBeforeSmall() {
		return _attachment_content_beforeSmall;
	}

	@Override
	public String getAttachmentContentAfterSmall() {
		return _attachment_content_afterSmall;
	}

	@Override
	public void setMessageId(long message_id) {
		_message_id = message_id;
	}
}
