/*
 * Holds one outgoing chat message, with its text, target conversation and optional file, and turns
 * it into the request forms the sender needs. With no file, the text goes to an ajax endpoint as a
 * URL-encoded form query; with a file, the page endpoint is used and the body is built as
 * multipart parts. After sending, compare matches this message against a message element parsed
 * from the conversation page. setError records a failure in a transient field, which serialization
 * leaves out.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.html.AttachmentConstants;
import pl.torvavik.base.common.constrains.http.FormFields;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.os.message.Message2;
import pl.torvavik.projects.android.common.parsers.IElementWrapper;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StringSimilarity;

/** data wrapper to send messages */
public class MessageToSend implements Serializable {


    /**
     * error created when there is an error with sending this message
     */
    private transient Message2 _messageError;

    public Message2 getMessageError() {
        return _messageError;
    }

    /**
     * The endpoint is fixed here by whether a file is given, and getURL appends the conversation
     * id to it.
     */
    public MessageToSend(String toConversationId, String messageText, File messageBitmap) {

        _nonEncodedMessageText = messageText;

        _file = messageBitmap;
        _conversationId = toConversationId;

        if(_file !=null) {
            _partUrl = URLS.DatezoneUrls.SEND_MESSAGE_PART_LINK_PAGE;
        } else {
            _partUrl = URLS.DatezoneUrls.SEND_MESSAGE_PART_LINK_AJAX_PAGE;
        }
    }

    public String getURL() {
        return _partUrl +getToConversationId();
    }

    /**
     * Emoji tags are encoded and the trimmed text is wrapped in <p>…</p>, then URL-encoded as
     * UTF-8, giving tresc=<encoded>. Returns null only if UTF-8 is reported unsupported.
     */
    public String getQuery() {
        String quoted=null;
        try {
            String preEncoded = encodeMessageEmoji(getMessageText(),true);
            quoted = PARAM_NAME_TRESC + AsciiStrings.STRING_EQUAL + URLEncoder.encode(preEncoded,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return quoted;
    }

    /**
     * The text is trimmed first, so leading and trailing spaces never reach the server. Both shown
     * callers pass true, so the text is always wrapped in a paragraph.
     */
    private String encodeMessageEmoji(String text, boolean inParagraph) {
        String stringText =
                IHtmlParts.encodeEmojiTagsToURLString(text.trim(), true, null).toString();
        if (inParagraph) {
            stringText = "<p>" + stringText + "</p>";
        }
        return stringText;
    }


    /**
     * send message multipart parameter
     */
    private static final String PARAM_NAME_TRESC = "tresc";


    /**
     * send message url differs depending on whether a file is set or not (sent as ajax or not)
     */
    private String _partUrl;

    /**
     * message in conversation id
     */
    private String _conversationId;

    /**
     * message string
     */
    private String _nonEncodedMessageText;

    /**
     * messageBitmap in message
     */
    private File _file;

    public String getMessageText() {
        return _nonEncodedMessageText;
    }

    public File getMessageBitmap() {
        return _file;
    }

    public String getToConversationId() {
        return _conversationId;
    }

    /**
     * parts of message multipart (text, file)
     */
    private List<MultipartPart> _multiParts;


    /**
     * Built on the first call and cached, so both parts reflect the text and file as they were
     * then. The file part is added even when no file is set.
     */
    public List<MultipartPart> getMultiParts() {
        if (_multiParts == null) {
            _multiParts = new ArrayList<>();
            String message = encodeMessageEmoji(getMessageText(), true);
            _multiParts.add(new MultipartPart(PARAM_NAME_TRESC, message, "text/plain", "UTF-8", false));
            _multiParts.add(new MultipartPart(FormFields.DATAFILE, getMessageBitmap(), true, false));
        }
        return _multiParts;
    }

    /**
     * compare message
     * @param messageToCompare from conversation messages
     * @return true if this message is this sent mesage
     */


    public boolean compare(org.jsoup.nodes.Element messageToCompare) {
        // Takes the paragraphs under message-post elements. Three or fewer of those makes it fall
        // back to every paragraph in the element, and only the first paragraph is compared.
        boolean result = false;
        Elements messageColumn = messageToCompare.select("message-post>p");
        if (messageColumn.size() <= 3) {
            messageColumn = messageToCompare.select("p");
        }
        String messageToCompareText = null;

        if (!messageColumn.isEmpty()) {
            messageToCompareText = messageColumn.first().text();
        }

        if (messageToCompareText != null) {
            MessagesParser messageParser = new MessagesParser();
            // Both sides go through emoji encoding without URL encoding and are trimmed, so the
            // similarity test compares text in the same form.
            messageToCompareText =
                    messageParser.getMessageText(new IElementWrapper(messageColumn.first())).trim();
            String thisMessageText =
                    IHtmlParts.encodeEmojiTagsToNonURLString(getMessageText(), null).toString().trim();

            // The score must be strictly above 0.9, so a score of 0.9 counts as different and 0.95
            // as the same.
            boolean messageTextIsEqual = StringSimilarity.similarity(
                                                            messageToCompareText,thisMessageText) > 0.9d;
            // if message parts are similar
            if (this.getMessageBitmap() == null && messageTextIsEqual) {
                result = true;
            } else if (this.getMessageBitmap() != null) {
                // With a file, the text similarity is not used. A match needs a button carrying
                // the attachment link attribute inside the first paragraph.
                Elements buttonLink = messageColumn.first().select("button");
                // button with the attachment link attribute
                if(!buttonLink.isEmpty() && buttonLink.hasAttr(AttachmentConstants.ATTACHMENT_LINK_ATTRIBUTE)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * set error for this message (problem with sending)
     * @param error error to store
     */
    public void setError(Message2 error) {
        this._messageError = error;
    }

    /**
     * check if this message contain file
     * @return true if file is contained
     */
    public boolean hasFile() {
        return this.getMessageBitmap()!=null;
    }
}
