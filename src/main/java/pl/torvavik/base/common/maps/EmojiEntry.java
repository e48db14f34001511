/*
 * Holds one emoji's data: its unicode text, a jsoup tag, an ASCII form and a drawable resource id,
 * all final and set once by the constructor. A replacement src URL is the only field that can
 * change after construction.
 */
package pl.torvavik.base.common.maps;

import pl.torvavik.base.android.annotations.res.AnyRes;

public class EmojiEntry
{
    private final String unicode;

    private final String jsoupTag;

    private final String asciiRepresentation;

    private final int drawableResId;

    /**
     * Stays null until setEmojiReplaceScrUrl is called, so getReplaceSrcUrl can return null.
     */
    private String replaceSrcUrl;

    public String getJsoupTag()
    {
        return jsoupTag;
    }

    public int getDrawableResId()
    {
        return drawableResId;
    }

    public String getASCIIRepresentation()
    {
        return asciiRepresentation;
    }

    public String getUnicode()
    {
        return unicode;
    }

    public EmojiEntry(String unicode, String jSoupTag, String asciiRepresentation, @AnyRes int drawableResId)
    {
        this.unicode = unicode;
        this.jsoupTag = jSoupTag;
        this.asciiRepresentation = asciiRepresentation;
        this.drawableResId = drawableResId;
    }

    /**
     * Gets replace src url
     *
     * @return the replace src url
     */
    public String getReplaceSrcUrl() {
        return replaceSrcUrl;
    }

    /**
     * Sets replace src url
     *
     * @param emojiReplaceScrUrl the replace src url
     */
    public void setEmojiReplaceScrUrl(String emojiReplaceScrUrl) {
        this.replaceSrcUrl = emojiReplaceScrUrl;
    }
}
