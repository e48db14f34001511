package pl.torvavik.projects.android.datezone.parsers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.constrains.html.Emoticons;
import pl.torvavik.base.common.maps.EmojiEntry;
import pl.torvavik.base.common.parsers.IElement;

/**
 * Replaces the site's emoticon images (see {@link Emoticons}) in parsed message and comment text
 * by their unicode emoji, so that text() of the element gives them as characters.
 */
public class EmojiParser {

    private final Map<Integer, EmojiEntry> _replaceMap = Emoticons.getEmoticonReplaceMap();

    /**
     * Each emoticon img (matched by the entry's jsoup tag) inside the element is replaced, in
     * place, by a text node with the entry's unicode. Images of no known emoticon stay.
     *
     * @param element the element, may be null
     * @return the same element (null for null)
     */
    public IElement replaceImg(IElement element) {
        Element root = element != null ? element.asElement() : null;
        if (root != null) {
            for (EmojiEntry entry : _replaceMap.values()) {
                for (Element img : root.select(entry.getJsoupTag())) {
                    img.replaceWith(new TextNode(entry.getUnicode()));
                }
            }
        }
        return element;
    }

    /**
     * Input filter that drops the emoji the site can't show: every emoji outside the emoticon map
     * is removed from the typed text.
     */
    public static class EmojiFilter implements InputFilter {

        private final Pattern _notAllowedEmoji =
                BaseHtmlParser.getEMOJI_PATTERN(Emoticons.getEmoticonReplaceMap());

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence typed = source.subSequence(start, end);
            Matcher matcher = _notAllowedEmoji.matcher(typed);
            // null keeps the typed text as it is
            return matcher.find() ? matcher.replaceAll("") : null;
        }
    }
}
