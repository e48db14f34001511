/*
 * Builds a list of IMessage objects, one per row of a conversation page's message table.
 * getMessageListFromIDocument finds the rows, checks that the conversation-partner heading exists,
 * and then handles each row. For each row it decides direction from td.text-left or td.text-right,
 * creates a forClass instance by reflection, and fills in logins, avatars, date and ids.
 * appendMessageFromColumn then reads the text column's paragraphs, and getStatus and getAttachment
 * supply the status and attachment. A missing table, missing rows or a short row makes the whole
 * call log and return null. An exception while building one row is logged, and only that row is
 * skipped.
 */
package pl.torvavik.projects.android.datezone.parsers;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.html.AttachmentConstants;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.TraceDumper;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.common.parsers.IElementWrapper;
import pl.torvavik.projects.android.common.parsers.IElementsWrapper;
import pl.torvavik.projects.android.datezone.dao.Attachment;
import pl.torvavik.projects.android.datezone.dao.IMessage;

public class MessagesParser {


    /**
     * A row needs at least three td cells: index 1 holds the message text and index 2 (this value
     * minus one) holds the date.
     */
    private static final int MIN_CONVERSATION_ROW_TD_SIZE = 3;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Returns null, via logMissingElement, when the table, its rows, the partner heading or a
     * well-formed row is missing. Otherwise it returns the messages in row order.
     */
    @NonNull
    public List<? extends IMessage> getMessageListFromIDocument(
            Class<? extends IMessage> forClass,
            long user_id,
            String user_login,
            String conversation_id,
            IDocument document
    ) throws NoSuchElementException {
        getLogger().trace("Parsing from JSoup CV id: {}", conversation_id);
        List<IMessage> messageList = new ArrayList<>();
        // A null document is treated the same as a page without the message table.
        IElements messageTable = document != null ? document.select(BaseHtmlParser.MESSAGE_TABLE) : null;
        if (messageTable == null || messageTable.isEmpty()) {
            return logMissingElement(BaseHtmlParser.MESSAGE_TABLE, conversation_id);
        }
        IElements messageTRs = messageTable.select(BaseHtmlParser.MESSAGE_TABLE_TBODY_TR);
        if (messageTRs == null || messageTRs.isEmpty()) {
            return logMissingElement(BaseHtmlParser.MESSAGE_TABLE_TBODY_TR, conversation_id);
        }
        // wiadomosc do username
        String writing_with_login = getWritingWithLogin(document);
        if (writing_with_login == null) {

            return logMissingElement("writing_with_login element", conversation_id);
        }
        String writing_with_avatar_link;
        {
            String from_login, to_login;
            String user_login_avatar_link;

            // The row whose id contains this marker is the "load older messages" row; it is
            // skipped without logging.
            String INFO_IT_IS_FIRST_ROW = "load_old_messages";// do not log skip

            for (IElement message_tr : messageTRs) {
                boolean isTheFirst = message_tr.getElementsByAttributeValueContaining("id", INFO_IT_IS_FIRST_ROW).size() > 0;
                if (isTheFirst) {
                    continue;
                }
                IElements message_tr_tds = message_tr.select("td");
                // A single short row aborts the whole parse and returns null, discarding messages
                // already built.
                if (message_tr_tds == null || message_tr_tds.size() < MIN_CONVERSATION_ROW_TD_SIZE) {
                    return logMissingElement(" tr-tds count in message row", conversation_id);
                }
                // Reset for each row so that one row's login or avatar cannot carry over into the
                // next message.
                from_login = to_login = null;
                writing_with_avatar_link = user_login_avatar_link = null;
                // A left-aligned cell fills from_login and the sender avatar; a right-aligned cell
                // fills to_login and the recipient avatar. A row with neither keeps both logins
                // null and only checks that an avatar lookup is possible.
                if (!message_tr.select("td.text-left").isEmpty()) {//from login
                    from_login = getLoginByAHrefLastPart(message_tr);
                    writing_with_avatar_link = message_tr != null ? message_tr.select("div.avatar-message>img").attr("src") : null;
                    if (writing_with_avatar_link == null) {
                        return logMissingElement("writing_with_avatar_link element", conversation_id);
                    }
                } else if (!message_tr.select("td.text-right").isEmpty()) {
                    to_login = getLoginByAHrefLastPart(message_tr);
                    user_login_avatar_link = message_tr != null ? message_tr.select("div.avatar-message>img").attr("src") : null;
                    if (user_login_avatar_link == null) {
                        return logMissingElement(" user_login_avatar_link element", conversation_id);
                    }
                } else {
                    String avatar_link = message_tr != null ? message_tr.select("div.avatar-message>img").attr("src") : null;
                    if (avatar_link == null) {
                        return logMissingElement(" user_login_avatar_link element", conversation_id);
                    }
                }
                try {
                    // newInstance needs an accessible no-argument constructor. Any failure in this
                    // block is caught below, so that row is dropped and the loop continues.
                    IMessage message = forClass.newInstance();
                    message_tr_tds.get(0);
                    IElement message_column_element = message_tr_tds.get(1);
                    IElement received_date_column_element = message_tr_tds.get(MIN_CONVERSATION_ROW_TD_SIZE - 1);
                    String message_date = received_date_column_element.text();
                    message.setFromLogin(from_login);
                    message.setToLogin(to_login);
                    // The raw date text from cell 2 is passed through unparsed; converting it is
                    // left to the message class.
                    message.storeDateForDb(message_date);
                    message.setUserId(user_id);
                    message.setConversationId(conversation_id);
                    message.setFromAvatarLink(writing_with_avatar_link);
                    message.setToAvatarLink(user_login_avatar_link);
                    appendMessageFromColumn(message, message_column_element);
                    messageList.add(message);
                } catch (Exception e) {
                    // The stack trace goes to TraceDumper as a string built from the stack
                    // elements, separate from the logged message.
                    getLogger().error("Error. Cant build message id: {} from document {}", conversation_id, e.getMessage());
                    TraceDumper.get().dumpTrace(Arrays.toString(e.getStackTrace()));
                }
            }
        }
        return messageList;
    }

    /**
     * For each element under the rows that matches `which`, the parent is collected and wrapped.
     * With "td.text-left", for example, this yields the rows that contain such a cell.
     */
    protected List<IElement> getAs(IElements messageTRs, String which) {
        List<IElement> left = new ArrayList<>();
        for (IElement tdLeft : messageTRs.select(which)) {
            Element parent = tdLeft.asElement().parent();
            left.add(new IElementWrapper(parent));
        }
        return left;
    }

    /**
     * Always returns null, so callers can write `return logMissingElement(...)` to log and abort
     * in one step. appendMessageFromColumn ignores the result.
     */
    private List<? extends IMessage> logMissingElement(String elementName, String conversation_id) {
        final String er_txt = "Cant locate element {} while parsing message id {} ";
        getLogger().error(er_txt, elementName, conversation_id);
        return null;
    }

    /**
     * Returns the src of the first rounded small avatar inside the write-message box, or null when
     * the box or the image is absent.
     */
    private String getUserLoginAvatar(IDocument document) {
        String avatarSrc = null;
        IElements write_msg_box = document.select("div.v-offset-xl.text-center.hidden-xs-down");
        IElements elements = !write_msg_box.isEmpty() ? write_msg_box.select("img.img-rounded.avatar-sm") : null;
        avatarSrc = (elements != null && !elements.isEmpty()) ? elements.attr("src") : avatarSrc;
        return avatarSrc;
    }

    /**
     * Reads the partner's login from the link in the first ".v-offset-lg.text-center" element.
     * When that element is absent it returns the empty string rather than null.
     */
    private String getWritingWithLogin(IDocument document) {
        IElements writing_with_element = document.select(".v-offset-lg.text-center");
        return !writing_with_element.isEmpty() ? getLoginByAHrefLastPart(writing_with_element.first()) : AsciiStrings.STRING_EMPTY;
    }

    private String getWritingWithAvatar(IDocument document) {
        IElements writing_with_element = document.select(".v-offset-lg.text-center");
        return !writing_with_element.isEmpty() ? writing_with_element.select("img").attr("src") : null;
    }

    /**
     * When the sender is not the partner, the recipient is the partner; otherwise it is the user.
     * from_login must be non-null.
     */
    private String getLoginTo(String writing_with_login, String from_login, String user_login) {
        return !from_login.equals(writing_with_login) ? writing_with_login : user_login;
    }

    /**
     * Returns the user's avatar unless the sender avatar is non-null and equals it, in which case
     * it returns the partner's avatar.
     */
    private String getAvatarLinkTo(String writing_with_avatar_link, String from_avatar_link, String user_login_avatar_link) {
        return from_avatar_link == null || !from_avatar_link.equals(user_login_avatar_link) ? user_login_avatar_link : writing_with_avatar_link;
    }

    /**
     * Takes the first link's href and passes it to UtilsManipulation.getLastPathNonDelimiter with
     * '/' as the delimiter.
     */
    private String getLoginByAHrefLastPart(IElement element) {
        return UtilsManipulation.getLastPathNonDelimiter(element.select("a").attr("href"), '/');
    }

    private void appendMessageFromColumn(IMessage message, IElement message_column_element) {
        IElements paragraphs = message_column_element.select("p");
        // The paragraph count picks the layout. One paragraph is plain text, set with setText. Two
        // or three paragraphs carry status and attachment, added with append. Any other count is
        // logged, and the message is still added without text.
        switch (paragraphs.size()) {
            case 1: {
                IElement element = paragraphs.get(0);
                String messageText = getMessageText(element);
                message.setText(messageText);
                break;
            }
            case 2:
            case 3: {
                // getAttachment runs before getMessageText because it removes the attachment
                // button from the tree, which keeps the button's text out of the message text.
                int status = getStatus(message_column_element);
                Attachment attachment = getAttachment(paragraphs);
                String msg = getMessageText(paragraphs.get(0));
                // An empty first paragraph becomes "..." so that an attachment-only message still
                // has visible text.
                if (msg.equals(AsciiStrings.STRING_EMPTY)) {
                    msg = "...";
                }
                message.append(
                        msg,
                        status,
                        attachment
                );
                break;
            }
            default: {
                final String er_txt = "NO <P> TAG IN PARSED MSG TEXT COLUMN";
                logMissingElement(er_txt, message.getMessageConversationId());
                break;
            }
        }
    }

    private int getStatus(IElement message_column) {
        int statusCode = -1;
        String tag_status = "data-message-status";
        // Evaluator.Tag matches elements by tag name, so this collects elements named
        // "data-message-status" inside the column. Text "przeczytana" gives 1, "nieprzeczytana"
        // gives 0, and any other text, or no such element, leaves -1.
        Elements collect = Collector.collect(new Evaluator.Tag(tag_status), message_column.asElement());
        IElements statusElement = new IElementsWrapper(collect);
        String status = !statusElement.isEmpty() ? statusElement.text() : null;
        status = (status == null) ? "unknown" : status;
        switch (status) {
            case "przeczytana": {
                statusCode = 1;
                break;
            }
            case "nieprzeczytana": {
                statusCode = 0;
                break;
            }
            case "unknown": {
                //status message error
            }
        }
        return statusCode;
    }

    private void trGetStatus(Elements ps) {
    }

    private String getAvatarLinkFrom(IElement avatar_column_element) {
        IElements img = avatar_column_element.select("img");
        return !img.isEmpty() ? img.attr("src") : null;
    }

    /**
     * Looks for exactly one button among the paragraphs; if there is not exactly one, it looks
     * among their ancestors instead. The button is removed from the document even when it lacks
     * the link attribute. Any exception is printed, and the method returns null.
     */
    private Attachment getAttachment(IElements message_column_element) {
        try {
            IElements attachment_button = message_column_element.select("button");
            if (attachment_button.size() != 1) {
                attachment_button = message_column_element.parents().select("button");
            }
            if (attachment_button.size() == 1) {
                try {
                    for (IElement e : attachment_button) {
                        if (e.hasAttr(AttachmentConstants.ATTACHMENT_LINK_ATTRIBUTE)) {
                            return getAttachmentFromImgSrcString(e);
                        }
                    }
                } finally {
                    attachment_button.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When any paragraph inside the column contains an image, the column first goes through
     * EmojiParser.replaceImg and its text is read from the result.
     */
    public String getMessageText(IElement message_column) {
        String messageText;
        IElements imgParagraphs = message_column.select("p:has(img)");
        if (!imgParagraphs.isEmpty()) {
            messageText = new EmojiParser().replaceImg(message_column).text();
        } else {
            messageText = message_column.text();
        }
        return messageText != null ? messageText.replaceAll("\u00a0", AsciiStrings.STRING_EMPTY) : null;
    }

    @Nullable
    private Attachment getAttachmentFromImgSrcString(IElement button_a) {
        Attachment attachment = null;
        String data_zalacznik_link = button_a.attr(AttachmentConstants.ATTACHMENT_LINK_ATTRIBUTE);
        String img_src = button_a.select("img").attr("src");
        String attachmentsSplit = AttachmentConstants.ATTACHMENTS_PATH;
        String smallSplit = AttachmentConstants.SMALL_PREFIX;
        // String.split treats ATTACHMENTS_PATH and SMALL_PREFIX as regular expressions. The src
        // must split into exactly two pieces around the path, and the second piece into exactly
        // two around the prefix. Those two pieces and the link attribute build the Attachment; any
        // other shape returns null.
        String[] split = img_src.split(attachmentsSplit);
        String[] nameParts = (split.length == 2) ? split[1].split(smallSplit) : null;
        getLogger().trace("Creating attachment for single message...");
        return nameParts != null && nameParts.length == 2 ? new Attachment(nameParts[0], nameParts[1], data_zalacznik_link) : attachment;
    }
}
