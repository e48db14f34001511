package pl.torvavik.base.common.constrains.html;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.HtmlTextCodes;
import pl.torvavik.base.common.constrains.codepage.SelectorSeparators;
import pl.torvavik.base.common.constrains.codepage.TextConstants;
import pl.torvavik.base.common.maps.EmojiEntry;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.projects.android.common.parsers.IOnEnsureUrl;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;

/**
 * Holds selector and text constants plus static helpers for parsing pages with jsoup; subclasses
 * supply the navigation parsing for a given page layout.
 */
public abstract class BaseHtmlParser implements AsciiStrings, HtmlTextCodes, TextConstants {

    public static final String NEW_LINE = STRING_CRLF;
    public static final String LINE_FEED = STRING_LF;
    public static final Character ONLINE_DOT = (char) 9679;
    public static final String ONLINE_DOT_STRING = ONLINE_DOT + STRING_EMPTY;
    public static final String PAGE_DELIMITER = "page" + STRING_EMPTY;
    public static final String LAST_DELIMITER = STRING_EQUAL;
    public static final String GO_TO_NEXT_PAGE_ELEMENT_TEXT = "\u203a";
    public static final String GO_TO_LAST_PAGE_ELEMENT_TEXT = "\u00bb";
    public static final String NAV = "nav";
    public static final String NONE = "";
    /**
     * A sentinel that getElement resolves to the final index, so -1 never reaches the element list
     * as a real index.
     */
    public static final int LAST_ITEM = -1;
    public static final int POSITION_LAST = LAST_ITEM;
    public static final String ID_PHOTO_CONTAINER = "photo-container";
    public static final String ID_PHOTO_TOP_LAYER = "photo-top-layer";
    public static final String ID_PHOTO_BTM_LAYER = "photo-bottom-layer";
    public static final String ID_MESSAGE_TABLE = "tabela_wiadomosci";
    public static final String ID_TABLE_USER_PANEL_NET = "user_panel_net";
    public static final String TBODY_TR = "tbody>tr";
    public static final String MESSAGE_TABLE = "table#tabela_wiadomosci";
    public static final String DIV_PHOTO_CONTAINER = "div#photo-container";
    public static final String DIV_PHOTO_LAYER = "div#photo-top-layer";
    public static final String IMG_PHOTO_BTM_LAYER = "img#photo-bottom-layer";
    public static final String TABLE_TD = "table>td";
    public static final String TABLE_TBODY_TR = "table>tbody>tr";
    public static final String TABLE_TR = "table>tr";
    public static final String TABLE_TBODY = "table>tbody";
    public static final String DIV_FRIENDS_ID = "div#friends";
    public static final String FRIENDS = "friends";
    public static final String DIV_P = "div>p";
    public static final String IMG_CLASS_PHOTO_TOP_LAYER = "img" + SelectorSeparators.CLASS_SEPARATOR + ID_PHOTO_BTM_LAYER;
    public static final String TD_CLASS_TD_PAGINATION = "td" + SelectorSeparators.CLASS_SEPARATOR + "td-pagination";
    public static final List<String> ARRAY_A_SPAN = Arrays.asList("a", "span");
    public static final List<String> ARRAY_A_OWN = Arrays.asList("a", NONE);
    public static final String DIV_SEP = "div" + SelectorSeparators.CLASS_SEPARATOR;
    public static final String CLASS_NAVIGATION = "nawigacja";
    public static final String CLASS_FRIENDS_INVITATIONS_NAVIGATION = CLASS_NAVIGATION + "." + "navigation_top";
    public static final String CLASS_TOP_NAVIGATION = CLASS_NAVIGATION + "." + "navigation_top";
    public static final String DIV_CLASS_TOP_NAVIGATION = DIV_SEP + CLASS_TOP_NAVIGATION;
    public static final String CLASS_FRIENDS_NAVIGATION = CLASS_NAVIGATION + "." + "navigation_bottom";
    public static final String CLASS_BOTTOM_NAVIGATION = CLASS_NAVIGATION + "." + "navigation_bottom";
    public static final String DIV_CLASS_BOTTOM_NAVIGATION = DIV_SEP + CLASS_BOTTOM_NAVIGATION;
    public static final String CLASS_BOTTOM_NAWIGACJA = CLASS_NAVIGATION + "." + "nawigacja_bottom";
    public static final String DIV_CLASS_BOTTOM_NAWIGACJA = DIV_SEP + CLASS_BOTTOM_NAWIGACJA;
    public static final String CLASS_ACCOUNT_MAIL = "account-mail";
    public static final String CLASS_MESSAGE_TABLE_ROW = "message";
    public static final String DIV_CLASS_ACCOUNT_MAIL = DIV_SEP + CLASS_ACCOUNT_MAIL;
    public static final String MESSAGE_TABLE_TBODY_TR = TABLE_TBODY_TR + SelectorSeparators.CLASS_SEPARATOR + CLASS_MESSAGE_TABLE_ROW;
    public static final String CLASS_LOGIN = "login";
    public static final String DIV_LOGIN = DIV_SEP + CLASS_LOGIN;
    public static final String CLASS_NEW_MESSAGE = "new_message";
    public static final String DIV_CLASS_NEW_MESSAGE = DIV_SEP + CLASS_NEW_MESSAGE;
    public static final String DIV_NOTIFICATION_NAVIGATION = DIV_SEP + CLASS_NAVIGATION;
    public static final String CLASS_PAGINATION = "pagination";
    public static final String CLASS_TD_PAGINATION = "td-pagination";
    public static final String VAL_ONLINE_CIRCLE = "online-circle";
    public static final String SPAN_ONLINE_CIRCLE = "span" + SelectorSeparators.CLASS_SEPARATOR + VAL_ONLINE_CIRCLE;
    public static final String NAV_UL_CLASS_PAGINATION = "nav>ul" + SelectorSeparators.CLASS_SEPARATOR + CLASS_PAGINATION;

    protected static final String CLASS_REFFERENCE_OFF = "refferenceOff";

    private static final int POSITION_FIRST = 0;
    @Nullable
    private static String[] _allowedEmoji;
    /**
     * The surrogate pairs sit inside a character class, and Java regex reads a pair as one code
     * point, so these ranges cover supplementary emoji as well as the BMP symbol blocks.
     */
    private static final String EMOJI_RANGE_REGEX = "[\uD83C\uDF00-\uD83D\uDDFF\uD83D\uDE00-\uD83D\uDE4F\uD83D\uDE80-\uD83D\uDEFF\u2600-\u26FF\u2700-\u27BF]";

    @NonNull
    public static String P_EMPTY = STRING_EMPTY;
    @NonNull
    private static final Pattern EMOJI_PATTERN = Pattern.compile(EMOJI_RANGE_REGEX);
    @NonNull
    private String _IHtmlBasePartsString;
    @NonNull
    private int _navigationItemNumber;
    private static String _allowedEmojiAsString;

    /**
     * Gets i html parts string.
     *
     * @return the i html parts string
     */
    @NonNull
    public String getIHtmlBasePartsString() {
        return _IHtmlBasePartsString;
    }

    /**
     * Gets navigation element number.
     *
     * @return the navigation element number
     */
    @NonNull
    public int getNavigationElementNumber() {
        return _navigationItemNumber;
    }

    /**
     * Instantiates a new Html parts.
     */
    public BaseHtmlParser(@NonNull String IHtmlBasePartsString, int navigationItemNumber) {
        _IHtmlBasePartsString = IHtmlBasePartsString;
        _navigationItemNumber = navigationItemNumber;
    }

    public static boolean hasSpanBreak(IElement pTag) {
        return pTag != null && pTag.select("span.break").size() > 0;
    }

    @NonNull
    public static Pattern getEMOJI_PATTERN(Map<Integer, EmojiEntry> pReplaceMap) {
        // matches emoji from the ranges that are not among the allowed ones
        String allowed = getEmojiString(pReplaceMap);
        if (allowed == null || allowed.isEmpty()) {
            return EMOJI_PATTERN;
        }
        return Pattern.compile("(?![" + allowed + "])[\uD83C\uDF00-\uD83D\uDDFF\uD83D\uDE00-\uD83D\uDE4F\uD83D\uDE80-\uD83D\uDEFF\u2600-\u26FF\u2700-\u27BF]");
    }

    private static String getEmojiString(Map<Integer, EmojiEntry> pReplaceMap) {
        // Called only for its side effect of filling the cached string that is returned next.
        getAllowedEmoji(pReplaceMap);
        return _allowedEmojiAsString;
    }

    @NonNull
    public static String[] getAllowedEmoji(Map<Integer, EmojiEntry> pReplaceMap) {
        // The cache is static and built once. The first call with a non-null map decides the
        // result, and maps passed later are ignored. A null map on the first call fixes an empty
        // array for good.
        if (_allowedEmoji == null && pReplaceMap != null) {
            Set<Map.Entry<Integer, EmojiEntry>> mapEntrySet = pReplaceMap.entrySet();
            Iterator<Map.Entry<Integer, EmojiEntry>> mapEntryIterator = mapEntrySet.iterator();
            Map.Entry<Integer, EmojiEntry> mapEntry;
            int _count = 0;
            // Sized from the entry set so each entry gets exactly one slot, filled in the map's
            // iteration order.
            _allowedEmoji = new String[mapEntrySet.size()];
            StringBuilder _allowedEmojiAsStringBuilder = new StringBuilder();
            while (mapEntryIterator.hasNext()) {
                mapEntry = mapEntryIterator.next();
                String unicode = mapEntry.getValue().getUnicode();
                _allowedEmoji[_count] = unicode;
                _allowedEmojiAsStringBuilder.append(unicode);
                _count++;
            }
            _allowedEmojiAsString = _allowedEmojiAsStringBuilder.toString();
        } else if (_allowedEmoji == null) {
            _allowedEmoji = new String[0];
        }
        return _allowedEmoji;
    }

    public static CharSequence replaceTagsWithASCII(CharSequence pString,
                                                    Map<Integer, EmojiEntry> pReplaceMap) {
        // A null map, a null input or an empty input returns pString unchanged.
        if (pReplaceMap != null && pString != null && pString.length() > 0) {
            Pattern _pattern;
            String _replacment;
            Matcher _contentMatcher;
            for (Map.Entry<Integer, EmojiEntry> mapEntry : pReplaceMap.entrySet()) {
                // Quoting with \Q...\E makes the tag match as literal text, so regex
                // metacharacters in a tag are not interpreted.
                _pattern = Pattern.compile("\\Q" + mapEntry.getValue().getJsoupTag() + "\\E");
                _contentMatcher = _pattern.matcher(pString);
                _replacment = mapEntry.getValue().getASCIIRepresentation();
                // Each pass runs on the previous result, so entry order matters when one tag's
                // replacement contains another entry's tag.
                pString = _contentMatcher.replaceAll(Matcher.quoteReplacement(_replacment));
            }
        }
        return pString;
    }

    /**
     * Gets element from given tag at position. If pPosition is bigger than size of elements of
     * pTag, it will throw {@link NoSuchElementException}, For position from last element on tag list,
     * use {@link #POSITION_LAST} as pPosition. For pPosition start from begin, use
     * {@link #POSITION_FIRST}
     *
     * @param pTag      the tag
     * @param pPosition the position
     * @return the element from tag.
     * @throws NoSuchElementException if there is not enough elements in tag.
     */
    public static Element getElement(String pTag, int pPosition, Element pFromElement) throws NoSuchElementException {
        // A null source element passes null Elements, so the call ends in NoSuchElementException
        // rather than a NullPointerException.
        return getElement(pTag, pPosition, pFromElement != null?pFromElement.select(pTag):null);
    }

    /**
     * Gets element from given tag at position. If pPosition is bigger than size of elements of
     * pTag, it will throw {@link NoSuchElementException}, For position from last element on tag list,
     * use {@link #POSITION_LAST} as pPosition. For pPosition start from begin, use
     * {@link #POSITION_FIRST}
     *
     * @param pPosition the position
     * @return the element from tag.
     * @throws NoSuchElementException if there is not enough elements in tag.
     */
    public static Element getElement(String pTag, int pPosition, Elements pElements) throws NoSuchElementException {
        int realPosition = pPosition;
        int elementsCount = pElements != null?pElements.size() : 0;
        // With 3 elements, POSITION_LAST resolves to index 2. With 0 elements it resolves to -1,
        // which the check below rejects.
        if (pPosition == POSITION_LAST) {
            realPosition = elementsCount - 1;
        }
        // Rejects null input, an empty list, negative positions other than POSITION_LAST, and
        // positions at or past the size. Callers therefore never get null back.
        if (pElements == null || elementsCount <= realPosition || realPosition < 0) {
            throw new NoSuchElementException("No element: " + pTag + " on position: " + realPosition);
        }
        return pElements.get(realPosition);
    }

    /**
     * Gets tag as first on document.
     *
     * @param pTag the tag
     * @return the first tag on document
     * @throws NoSuchElementException if there is not enough elements in tag.
     */
    public static Element getFirstElement(String pTag, Element pFromElement) throws NoSuchElementException {
        // Throws when the tag has no match under pFromElement and never returns null.
        return getElement(pTag, POSITION_FIRST, pFromElement);
    }

    /**
     * Gets tag as last element on document.
     *
     * @return the last element
     */
    public static Element getLastElement(String pTag, Element pFromElement) throws NoSuchElementException {
        return getElement(pTag, POSITION_LAST, pFromElement);
    }

    /**
     * Gets next element for all navigations.
     *
     * @param pDocument d html document
     * @return the next element
     */
    public abstract Element getAllNextElementOnDocumentForNavigation(Document pDocument);

    /**
     * Gets pagination navigation from element.
     *
     * @param pElement the element
     * @return the url from element
     * @throws NoSuchElementException if cannot get element with desired tag.
     */
    public abstract NavigationUrl getNavUrlFromElement(Element pElement) throws NoSuchElementException;

    public abstract NavigationUrl getNavUrlFromElement(Element pElement, IOnEnsureUrl pEnsureUrlListener) throws NoSuchElementException;

    /**
     * Has next on navigation element.
     *
     * @param pDocument d html document
     * @return true if has next on navigation, else false
     */
    public abstract boolean hasNext(Document pDocument);
}
