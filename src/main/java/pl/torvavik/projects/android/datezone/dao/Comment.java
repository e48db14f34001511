/*
 * Parses user comments from a jsoup Document into Comment objects. getComments picks a CSS
 * selector from the AutoTags comment tags based on the comment type and skips rows that contain
 * the pagination cell. It passes each remaining row to the parser for that layout: the table
 * layout reads td cells and the other layout reads div elements. Both parsers take the avatar src,
 * derive the online flag through ProfileItem2.determineOnlineFlag, and let EmojiParser replace
 * emoji images before the comment text is read.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.SelectorSeparators;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.common.parsers.IElementWrapper;
import pl.torvavik.projects.android.datezone.parsers.EmojiParser;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;
import pl.torvavik.projects.android.datezone.utils.DatezoneConstants;

public class Comment{

    private int _onlineFlag;
    private String _username;
    private String _seenDate;
    private String _commentText;
    private String _avatarLink;

    public Comment(String username, String avatarLink, String date, String comment, int onlineFlag) {
        _username = username;
        _avatarLink = avatarLink;
        _seenDate = date;
        _commentText = comment;
        _onlineFlag = onlineFlag;
    }


    public String getText() {
        return _commentText;
    }

    public String getAvatarLink() {
        return _avatarLink;
    }

    public String getUserName() {
        return _username;
    }

    public String getSeenDate() {
        return _seenDate;
    }

    public int getOnlineFlag() {return _onlineFlag; }

    /**
     * An unknown commentType still selects rows with the "other" item selector, but neither parser
     * case matches it in the loop, so a null entry is added for each of those rows.
     */
    public static ArrayList<Comment> getComments(Context context, Document doc, @AutoTags.CommentsKeys String commentType){
        ArrayList<Comment> comments = new ArrayList<>();
        String elementClass = null;
        switch (commentType){
            default:
            case "comments.class.other":
                elementClass = AutoTags.getInstance(context).getCommentsTags().commentItemSelector;
                break;
            case "comments.class.base":
                // For the table layout, the row selector is the table selector followed directly
                // by the row selector.
                elementClass = AutoTags.getInstance(context).getCommentsTags().commentsTableSelector+
                        AutoTags.getInstance(context).getCommentsTags().commentRowSelector;
                break;
        }

        Elements elements = doc.select(elementClass);
        Comment	c;
        // One parser instance is reused for every row of the page.
        EmojiParser emojiParser = new EmojiParser();
        for(Element e: elements) {
            // rows holding the pagination cell are not comments
            if(e.select(IHtmlParts.TD_CLASS_TD_PAGINATION).isEmpty()){
                c = null;
                switch (commentType){
                    case "comments.class.other":
                          c = getCommentFromOther(e, emojiParser);
                        break;
                    case "comments.class.base":
                          c = getCommentFromUser(e,emojiParser);
                        break;
                    default:
                        break;
                }
                comments.add(c);
            }
        }
        return comments;
    }

    /**
     * Cell positions in a comment row: in the table layout the avatar is at 0, the online state at
     * 1, and the text and date at 2; the div layout reads its text from element 0, the same
     * element as the avatar.
     */
    private static final int COMMENT_INDEX_TD_AVATAR = 0;
    private static final int COMMENT_INDEX_TD_ONLINE = 1;
    private static final int COMMENT_INDEX_TD_TEXT = 0;
    private static final int COMMENT_INDEX_TD_DATETEXT = 2;

    /**
     * Inside the text-and-date cell, the first p holds the comment and the second holds the date.
     */
    private static final int COMMENT_INDEX_TD_DATETEXT_P = 0;
    private static final int COMMENT_INDEX_TD_DATETEXT_DATE = 1;


    /**
     * Every lookup is guarded by a size check or a null check, so a row with missing cells gives a
     * Comment with null fields instead of throwing. The user name is taken from the href of the
     * anchor inside the avatar cell's .login element.
     */
    private static Comment getCommentFromUser(Element commentElement,EmojiParser emojiParser) {
        Elements comment = commentElement.select("td");
        Element avatar = comment != null && comment.size() > COMMENT_INDEX_TD_AVATAR ? comment.get(COMMENT_INDEX_TD_AVATAR) : null;
        Elements avatarLink = avatar != null ? avatar.select("a") : null;
        Element avatarImg = avatarLink != null ? avatarLink.select("img").first() : null;
        String src = avatarImg !=null ? avatarImg.attr("src") : null;
        Element onlineTd = comment != null && comment.size() > COMMENT_INDEX_TD_ONLINE ? comment.get(COMMENT_INDEX_TD_ONLINE) : null;
        IElementWrapper ew = new IElementWrapper(onlineTd);
        int onlineFlag = ProfileItem2.determineOnlineFlag(2,ew,true);
        Elements commentAndDate =  comment != null && comment.size() > COMMENT_INDEX_TD_DATETEXT ? comment.get(COMMENT_INDEX_TD_DATETEXT).select("p") : null;
        Element commentTextEl = commentAndDate != null && commentAndDate.size() > COMMENT_INDEX_TD_DATETEXT_P ? commentAndDate.get(COMMENT_INDEX_TD_DATETEXT_P) : null;
        IElement comment_elementLw= new IElementWrapper(commentTextEl);
        // The wrapper returned by the emoji replacement is the one the text is read from, and it
        // is null-checked before use.
        comment_elementLw = emojiParser.replaceImg(comment_elementLw);
        final String commentDate = commentAndDate != null && commentAndDate.size() > COMMENT_INDEX_TD_DATETEXT_DATE  ?  commentAndDate.get(COMMENT_INDEX_TD_DATETEXT_DATE).text() : null;
        final String text =comment_elementLw != null ? comment_elementLw.text() : null;
        String thisElementAvatarAndUserName = avatar  != null ? avatar.select(SelectorSeparators.CLASS_SEPARATOR + "login").select("a").attr("href") : null;
        String userUrlBase = DatezoneConstants.USERS_PATH;
        // user name is the path part after "/users/" up to the next slash
        String usernanme = UtilsManipulation.getStringAfterLast(thisElementAvatarAndUserName, userUrlBase);
        // For example, if the text after the last USERS_PATH is "jan/zdjecia", only "jan" is kept.
        usernanme =  UtilsManipulation.leaveBeforeChar(usernanme,AsciiStrings.STRING_SLASH);
        return new Comment(usernanme, src, commentDate, text, onlineFlag);
    }
    /**
     * Reads the div layout: div 0 holds the avatar, the .login link and the comment span, and div
     * 1 holds the online state. The text of div 1 also serves as the date.
     */
    private static Comment getCommentFromOther(Element commentElement,EmojiParser emojiParser) {
        Elements comment = commentElement.select("div");
        Element avatar = comment != null && comment.size() > COMMENT_INDEX_TD_AVATAR ? comment.get(COMMENT_INDEX_TD_AVATAR) : null;
        Elements avatarLink = avatar != null ? avatar.select("a") : null;
        Element avatarImg = avatarLink != null ? avatarLink.select("img").first() : null;
        String src = avatarImg !=null ? avatarImg.attr("src") : null;
        Element onlineTd = comment != null && comment.size() > COMMENT_INDEX_TD_ONLINE ? comment.get(COMMENT_INDEX_TD_ONLINE) : null;
        IElementWrapper ew = new IElementWrapper(onlineTd);
        int onlineFlag = ProfileItem2.determineOnlineFlag(2,ew,true);
        Element commentTextEl = comment  !=null && comment.size() > COMMENT_INDEX_TD_TEXT ? comment.get(COMMENT_INDEX_TD_TEXT) : null;
        // The user name comes from the title attribute of the login anchor. The .login elements
        // are then removed from the parsed document, which changes the tree that the following
        // lookups on this row work with.
        String userName = commentTextEl != null ? commentTextEl.select(SelectorSeparators.CLASS_SEPARATOR + "login").remove().select("a").attr("title") : null;
        commentTextEl =  comment != null && comment.size() > COMMENT_INDEX_TD_TEXT ? comment.get(COMMENT_INDEX_TD_TEXT) : null;
        Elements commentTextElements = commentTextEl  !=null ? commentTextEl.select("span" + SelectorSeparators.CLASS_SEPARATOR + "word-break") : null;
        Element commentTextElement = commentTextElements != null ? commentTextElements.first() : null;
        IElement comment_elementLw = new IElementWrapper(commentTextElement);
        comment_elementLw = emojiParser.replaceImg(comment_elementLw);
        final String text =comment_elementLw != null ? comment_elementLw.text() : null;
        // The date is the text of the same div that determines the online flag.
        final String commentDate = onlineTd != null ? onlineTd.text() : null;
        return new Comment(userName, src, commentDate, text, onlineFlag);
    }
}
