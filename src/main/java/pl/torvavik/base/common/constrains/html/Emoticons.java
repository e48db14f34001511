/*
 * Builds one shared table of emoticon entries keyed by small integers, each pairing an escaped
 * Unicode string, an image selector, a text emoticon and a drawable id. getEmoticonReplaceMap
 * creates the map on its first call, fills it through initEmojiMap, and returns that same instance
 * on each later call. setEmojiReplaceScrUrl walks the map and pushes one value into every entry.
 * The class lock guards creation, and the map's own monitor guards both filling and the walk.
 */
package pl.torvavik.base.common.constrains.html;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.R;
import pl.torvavik.base.common.maps.EmojiEntry;

/**
 * Class{@link Emoticons} - an emoticons repository for html cleaner/parser/css template replacement/etc...
 */
@SuppressWarnings({"unused", "all"})
public class Emoticons {
    // Stays null until the first getEmoticonReplaceMap call; after that it refers to one map,
    // which this class never replaces or clears.
    @Nullable
    private static Map<Integer, EmojiEntry> emoticonMap = null;

    // Holds the class lock, so concurrent first calls build the map only once. The field is
    // assigned before initEmojiMap runs because that method fills nothing while the field is null.
    // Callers get the live shared map, not a copy, so their changes are seen everywhere.
    @NonNull
    public static synchronized Map<Integer, EmojiEntry> getEmoticonReplaceMap() {
        if (Emoticons.emoticonMap == null) {
            Emoticons.emoticonMap = new HashMap<>();
            initEmojiMap();
        }
        return Emoticons.emoticonMap;
    }

    // Puts 29 entries under keys 0 to 30. Keys 9 and 17 are never put, so get(9) or get(17)
    // returns null. A HashMap ignores insertion order, so the out-of-order puts further down do
    // not change lookup.
    private static void initEmojiMap() {
        if (Emoticons.emoticonMap != null) {
            synchronized (Emoticons.emoticonMap) {
                // Arguments are, in order: an escaped Unicode string, a CSS attribute selector
                // matching img elements whose src ends with the given file name, a text emoticon,
                // and a drawable resource id.
                Emoticons.emoticonMap.put(0, new EmojiEntry("\uD83D\uDE00", "img[src$=smile.gif]", ":)", R.drawable.e1f600));//Smile
                Emoticons.emoticonMap.put(1, new EmojiEntry("\uD83D\uDE0A", "img[src$=happy.gif]", ":))", R.drawable.e1f60a));//Happy
                Emoticons.emoticonMap.put(2, new EmojiEntry("\uD83D\uDE05", "img[src$=wink.gif]", ";-)", R.drawable.e1f605));//Wink
                Emoticons.emoticonMap.put(3, new EmojiEntry("\uD83D\uDE1B", "img[src$=tongue.gif]", ":P", R.drawable.e1f61b));//Tongue
                Emoticons.emoticonMap.put(4, new EmojiEntry("\uD83D\uDE31", "img[src$=w00t.gif]", "(*•*)", R.drawable.e1f631));//w00t
                Emoticons.emoticonMap.put(5, new EmojiEntry("\uD83D\uDE0D", "img[src$=wub.gif]", "(V)(;,,;)(V)", R.drawable.e1f60d));//wub
                Emoticons.emoticonMap.put(6, new EmojiEntry("\uD83D\uDE0E", "img[src$=cool.gif]", "8-)", R.drawable.e1f60e));//Cool
                Emoticons.emoticonMap.put(7, new EmojiEntry("\uD83D\uDE29", "img[src$=sad.gif]", ":(", R.drawable.e1f625));//Sad
                Emoticons.emoticonMap.put(8, new EmojiEntry("\uD83D\uDE0C", "img[src$=rolleyes.gif]", ">.> <.<", R.drawable.e1f60c));//Rolleyes

                Emoticons.emoticonMap.put(11, new EmojiEntry("\uD83D\uDE02", "img[src$=laugh.gif]", ":-D", R.drawable.e1f602));//Laugh
                Emoticons.emoticonMap.put(12, new EmojiEntry("\uD83D\uDE20", "img[src$=mad.gif]", ":-L", R.drawable.e1f620));//Mad
                Emoticons.emoticonMap.put(13, new EmojiEntry("\uD83D\uDE15", "img[src$=unsure.gif]", ":-/", R.drawable.e1f615));//Unsure
                Emoticons.emoticonMap.put(14, new EmojiEntry("\uD83D\uDE35", "img[src$=wacko.gif]", ":wacko:", R.drawable.e1f635));//Wacko
                Emoticons.emoticonMap.put(15, new EmojiEntry("\uD83D\uDE09", "img[src$=blink.gif]", ";;)", R.drawable.e1f609));//Blink
                Emoticons.emoticonMap.put(16, new EmojiEntry("\uD83D\uDE37", "img[src$=ph34r.gif]", "X", R.drawable.e1f637));//Ph34r
                Emoticons.emoticonMap.put(18, new EmojiEntry("\uD83D\uDE01", "img[src$=biggrin.gif]", "xD", R.drawable.e1f601));//Biggrin
                Emoticons.emoticonMap.put(19, new EmojiEntry("\uD83D\uDE06", "img[src$=blush.gif]", ":$", R.drawable.e1f604));//Blush
                Emoticons.emoticonMap.put(21, new EmojiEntry("\uD83D\uDE2D", "img[src$=crying.gif]", ":`(", R.drawable.e1f62d));//Crying
                Emoticons.emoticonMap.put(22, new EmojiEntry("\uD83D\uDE32", "img[src$=ohmy.gif]", ":O", R.drawable.e1f632));//Ohmy
                Emoticons.emoticonMap.put(24, new EmojiEntry("\uD83D\uDE46", "img[src$=yes.gif]", "\u01aa(\u02c6\u25bd\u02c6)\u0283", R.drawable.e1f646));//Yes
                Emoticons.emoticonMap.put(25, new EmojiEntry("\uD83D\uDE45", "img[src$=no.gif]", "(*￣m￣)", R.drawable.e1f645));//No
                Emoticons.emoticonMap.put(20, new EmojiEntry("\uD83E\uDD17", "img[src$=huh.gif]", ">:D<", R.drawable.e1f917));//Huh
                Emoticons.emoticonMap.put(28, new EmojiEntry("\uD83D\uDE18", "img[src$=kisshug2.gif]", "=*", R.drawable.e1f618));//Kisshug2
                Emoticons.emoticonMap.put(27, new EmojiEntry("\uD83C\uDF7B", "img[src$=beer.gif]", "Σ(ﾟДﾟ)", R.drawable.e1f37b));//Beer
                Emoticons.emoticonMap.put(26, new EmojiEntry("\uD83D\uDE1A", "img[src$=kiss.gif]", "=*", R.drawable.e1f61a));//Kiss
                // Keys 28 and 29 share the same selector and text form, and key 26 shares that
                // text form too, so matching by selector or text alone does not single out one
                // entry.
                Emoticons.emoticonMap.put(29, new EmojiEntry("\uD83D\uDE19", "img[src$=kisshug2.gif]", "=*", R.drawable.e1f619));//Kisshug2
                Emoticons.emoticonMap.put(30, new EmojiEntry("\uD83D\uDD95", "img[src$=fuckyou.gif]", "P", R.drawable.e1f595));//Fuckyou
                Emoticons.emoticonMap.put(10, new EmojiEntry("\uD83D\uDE07", "img[src$=saint.gif]", "(W)", R.drawable.e1f607));//Saint
                Emoticons.emoticonMap.put(23, new EmojiEntry("\uD83D\uDE48", "img[src$=thumbup.gif]", "|-)", R.drawable.e1f64b));//Thumbup
            }
        }
    }

    // Builds the map first if needed, then calls setEmojiReplaceScrUrl with the same argument on
    // every entry. Holding the map's monitor keeps this loop from running alongside initEmojiMap
    // or any other code that locks the map.
    public static void setEmojiReplaceScrUrl(String replaceSrcImgUrl) {
        Map<Integer, EmojiEntry> map = getEmoticonReplaceMap();
        if (map!=null) {
            synchronized (map) {
                Set<Map.Entry<Integer,EmojiEntry>> set = map.entrySet();
                for(Map.Entry<Integer,EmojiEntry> entry : set) {
                    EmojiEntry enty = entry.getValue();
                    enty.setEmojiReplaceScrUrl(replaceSrcImgUrl);
                }
            }
        }
    }
}
