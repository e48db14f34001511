/*
 * Converts emoji between their text forms using a map of EmojiEntry values. In the forward
 * direction each entry's tag is searched literally in the text, and every occurrence gets an
 * ImageSpan with a square drawable of emojiSize; the characters themselves are left unchanged. In
 * the inverse direction each entry's unicode sequence is replaced by its tag or by an img element.
 * The public helpers only fix the flags, and they pass a null UserAccess or Context where the
 * chosen branch does not need it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.parsers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.maps.EmojiEntry;
import pl.torvavik.os.managers.sessions.UserAccess;

public abstract class IHtmlParts extends BaseHtmlParser
{
    public IHtmlParts(@NonNull String htmlString, int itemsPerPage) {
        super(htmlString, itemsPerPage);
    }

    @NonNull
    public static CharSequence replaceTagsWithEmojiOrInverse(UserAccess userAccess, Context context, CharSequence inputText,
                                                 int emojiSize, boolean inversed, boolean inversedWrapWithTagImg,
                                                             Map<Integer, EmojiEntry> entryMap) {
        // Wrapping the input in a SpannableString lets the forward branch attach spans. The cast
        // below holds because only the inverse branch reassigns resultText, and one call takes the
        // same branch for every entry.
        CharSequence resultText = new SpannableString(inputText);
        if(entryMap != null) {
            // Entries are handled in the map's iteration order. In the inverse branch each
            // replacement works on the text left by the one before.
            for (Map.Entry<Integer, EmojiEntry> entry : entryMap.entrySet()) {
                //regex text to match
                String r = null;
                if (inversed) {
                    r = entry.getValue().getUnicode();
                } else {
                    r = entry.getValue().getJsoupTag();
                }
                if(inversed) {
                    // \Q...\E quotes the unicode text so the whole sequence matches as one unit.
                    r = "\\Q" + r + "\\E";
                } else {
                    // Tags are quoted the same way, so any regex metacharacters in them match
                    // literally.
                    r = "\\Q" + r + "\\E";
                }
                Pattern patternEmoji = Pattern.compile(r);
                Matcher matcher = patternEmoji.matcher(resultText);

                String replacedTag = null;
                ImageSpan imageSpan = null;
                if (inversed) {
                    // emoji characters back to their tags, optionally as an img element
                    EmojiEntry emojiEntry = entry.getValue();

                    String relativeFilePath = emojiEntry.getReplaceSrcUrl();
                    replacedTag = entry.getValue().getJsoupTag();
                    // Takes the tag minus its first nine characters and its final character; this
                    // is appended to the entry's source path to form the img src.
                    String ourSearchTag = replacedTag.substring(9, replacedTag.length() - 1);

                    if(inversedWrapWithTagImg) {
                        // Matcher.replaceAll returns a String, so from here on the text carries no
                        // spans.
                        resultText = matcher.replaceAll("<img src=\"" + relativeFilePath + ourSearchTag + "\" alt=\"\" />");
                    } else {
                        // quoteReplacement stops any $ or \ in the tag from being read as a group
                        // reference.
                        resultText = matcher.replaceAll(Matcher.quoteReplacement(replacedTag));
                    }
                } else {
                    while (matcher.find()) {
                        // A fresh span is created for each match, because setting an already
                        // attached span object again moves it instead of adding a second one.
                        imageSpan = createSpanFromCahcedDrawable(userAccess, context,
                                entry.getValue().getDrawableResId(), emojiSize);
                        ((SpannableString) resultText).setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return resultText;

    }

    @NonNull
    private static ImageSpan createSpan(Context context, int drawableResId, int emojiSize) {
        return createSpanFromCahcedDrawable(null,context,drawableResId,emojiSize);
    }

    @NonNull
    private static ImageSpan createSpanFromCahcedDrawable(UserAccess userAccess, Context context, int drawableResId, int emojiSize) {
        Drawable drawable = null;
        // With a UserAccess the drawable comes from its avatar's cache; without one it is loaded
        // from the app resources.
        if(userAccess != null) {
            drawable = userAccess.getAvatar().getCachedDrawableAsBitmap(context, drawableResId);
        } else {
            drawable = context.getResources().getDrawable(drawableResId);
        }
        // Drawables start with empty bounds, so ImageSpan would draw nothing without this
        // emojiSize square.
        drawable.setBounds(0, 0,emojiSize,emojiSize);
        return new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    public static CharSequence getReplacedText(Context context, boolean withEmojis, CharSequence text, int emojiSize, Map<Integer, EmojiEntry> entryMap) {
       return getReplacedText(null,context,withEmojis,text,emojiSize,entryMap);
    }

    /**
     * Attaches image spans when withEmojis is set; otherwise it hands the text to
     * replaceTagsWithASCII.
     */
    public static CharSequence getReplacedText(UserAccess userAccess, Context context, boolean withEmojis, CharSequence text, int emojiSize, Map<Integer, EmojiEntry> entryMap) {

        return withEmojis ?
                replaceTagsWithEmojiOrInverse(userAccess,context, text, emojiSize,false,false,entryMap) :
                replaceTagsWithASCII(text,entryMap);
    }

    public static CharSequence encodeEmojiTagsToNonURLString(CharSequence text, Map<Integer, EmojiEntry> entryMap) {
          // Uses inverse mode without wrapping, so unicode emoji become their tags. The context
          // and the size are not used in that branch.
          return replaceTagsWithEmojiOrInverse(null, text, 0,true,false, entryMap);
    }

    public static CharSequence encodeEmojiTagsToURLString(CharSequence text, boolean encodeForHTML, Map<Integer, EmojiEntry> entryMap) {
        // encodeForHTML decides whether each unicode emoji becomes an img element or a plain tag.
        return replaceTagsWithEmojiOrInverse(null, text,0,true,encodeForHTML,entryMap);
    }

    @NonNull
    public static CharSequence replaceTagsWithEmojiOrInverse(Context context, CharSequence inputText,
                                                             int emojiSize, boolean inversed, boolean wrapWithTagImg,
                                                             Map<Integer, EmojiEntry> entryMap) {
        return replaceTagsWithEmojiOrInverse(null,context,inputText,emojiSize,inversed,wrapWithTagImg,entryMap);
    }




}
