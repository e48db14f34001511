package pl.torvavik.os.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import java.util.List;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.annotations.IntDef;
import pl.torvavik.base.android.drawables.ExtTransformation;
import pl.torvavik.base.common.annotations.InRange;

/**
 * Interface for extended drawable object
 */
@Keep
public interface IExtDrawable {

    /**
     * No color flag
     */
    @ColorInt
    int NO_COLOR = 0;
    /**
     * Black color code
     */
    @ColorInt
    int COLOR_BLACK = 0xFF000000;

    /**
     * Border color exception
     */
    @ColorInt
    int DEF_BOUNDED_EX_COLOR = Color.WHITE;
    /**
     * Background color def value
     */
    @ColorInt
    int DEF_COLOR_1 = Color.parseColor("#2c7299");
    /**
     * Secondary background color
     */
    @ColorInt
    int DEF_COLOR_2 = Color.GRAY;

    /**
     * Third background color
     */
    @ColorInt
    int DEF_COLOR_3 = Color.parseColor("#426d9e");
    /**
     * Color for caution situation
     */
    @ColorInt
    int DEF_COLOR_CAUTION = Color.parseColor("#de4a00");

    /**
     * Color for neutral situation
     */
    @ColorInt
    int DEF_COLOR_NEUTRAL = Color.parseColor("#f7d896");
    /**
     * Color for positive situation
     */
    @ColorInt
    int DEF_COLOR_POSITIVE = Color.parseColor("#3EBA3E");
    /**
     * Color for negative situation
     */
    @ColorInt
    int DEF_COLOR_NEGATIVE = Color.parseColor("#EA271F");

    /**
     * Color for toolbar
     */
    @ColorInt
    int DEF_COLOR_TOOLBAR = Color.parseColor("#2c7299");
    /**
     * No color set flag
     */
    @ColorInt
    int NO_COLOR_SET = 0;

    /*
     * Additional Colors
     */
    @ColorInt
    int COLOR_ORANGE = Color.parseColor("#de4a00");
    /**
     * Kolor brązowy (kawiarniany)
     */
    @ColorInt
    int COLOR_BROWN = Color.parseColor("#6e4604");
    //Kolory fioletu
    /**
     * Color light purple
     */
    @ColorInt
    int COLOR_CARMAZ = Color.parseColor("#93005d");
    /**
     * Kolor szary tytułów
     */
    @ColorInt
    int COLOR_GRAY = Color.parseColor("#5c5c5c");
    /**
     * Kolor szary tekstu
     */
    @ColorInt
    int COLOR_GRAY_LIGHT = Color.parseColor("#ff9b9b9b");
    /**
     * Kolor żółty
     */
    @ColorInt
    int COLOR_YELLOW_DARK = Color.parseColor("#FF827717");
    /**
     * Primary text size
     */
    int DEF_PRIM_TEXT_SIZE = 14;

    /**
     * Zero marks no resource, since Android never assigns 0 as a resource id. NO_COLOR,
     * NO_COLOR_SET and DEF_BOUNDED_EX_TRANS_COLOR are zero too. As a color int that is 0x00000000,
     * fully transparent black, so a real transparent-black color cannot be told apart from these
     * markers.
     */
    int NO_RESID = 0;

    /**
     * Remove status
     */
    int NONE = 0;
    /**
     * Set status
     */
    int SET = 1;
    /**
     * Unset status
     */
    int UNSET = -1;
    /**
     * Bounds of the alpha range used by Drawable.setAlpha: 0 is fully transparent and 255 fully
     * opaque. The InRange annotations on getAlpha, getBoundedExAlpha and getBoundedTransExAlpha
     * refer to these two values.
     */
    int ALPHA_MIN_DRAWABLE = 0;
    int ALPHA_MAX_DRAWABLE = 255;
    /**
     * Negative, so it lies outside 0–255 and cannot be mistaken for a real alpha. The bounded
     * alpha getters document it as a possible result, so check for it before handing the value to
     * Drawable.setAlpha. Window alpha uses a separate 0.0–1.0 float scale (ALPHA_MIN_WINDOW,
     * ALPHA_MAX_WINDOW), and the two scales must not be mixed.
     */
    int ALPHA_NOT_SET = -3;

    /**
     * Default minimal alpha for window
     */
    float ALPHA_MIN_WINDOW = 0.0f;
    /**
     * Default maximal alpha for window
     */
    float ALPHA_MAX_WINDOW = 1.0f;

    /**
     * Default exception color for bounded drawable
     */
    @ColorInt
    int DEF_BOUNDED_EX_TRANS_COLOR = 0;

    /**
     * Build and return copy of Drawable with paramters from this object
     *
     * @param context application context
     * @return Drawable object for mutation with custom color or alpha
     */
    Drawable copy(final Context context);

    /**
     * Build and return copy of Drawable with paramters from this object
     *
     * @param context application context
     * @return IExtDrawable object which has been extends drawable parameters
     */
    IExtDrawable asCopy(final Context context);

    /**
     * Build and return copy of Drawable with paramters from this object
     *
     * @param context application context
     * @param alpha   0-255 transparent
     * @return Drawable object for mutation with custom color or alpha
     */
    Drawable copy(final Context context, final int alpha);

    /**
     * Build new instance of itself from builder
     *
     * @param context contextApp (preferable)
     * @return nw instance of self
     */
    IExtDrawable build(final Context context);

    /**
     * Build new instance of itself from builder
     *
     * @param context contextApp (preferable)
     * @param post    inject postBuildDrawable
     * @return nw instance of self
     */
    IExtDrawable build(final Context context, final boolean post);

    /**
     * Get drawable from object or builder
     *
     * @return instance of own drawable object or builder
     */
    Drawable getDrawable();

    /**
     * Accept simple or post build drawable
     *
     * @param drawable to replace current post build drawable in drawable builder
     */
    void setPostDrawable(final Drawable drawable);

    /**
     * Checks whether the drawable is a solid one
     *
     * @return true if solid
     */
    boolean isSolidDrawable();

    /**
     * Getter for current alpha of own or own builder inner drawable
     *
     * @return alpha of own or builder inner drawable
     */
    @InRange(from = ALPHA_MIN_DRAWABLE, to = ALPHA_MAX_DRAWABLE)
    int getAlpha();

    /**
     * Getter for primary text size when using text drawables
     *
     * @return text size
     */
    float getTextSizeSp();

    /**
     * Set text size for text drawables
     *
     * @param context
     * @param size    simple size in scalable pixels
     */
    void setTextSize(final Context context, final float size);

    /**
     * Set text size for text drawables with context
     *
     * @param context context of application or activity as preffered
     * @param size    simple size
     * @param is_sp   size will be converted from sp if true otherwise from dp
     */
    void setTextSize(final Context context, final float size, final boolean is_sp);

    /**
     * Transform drawable with {@link android.graphics.Canvas}
     *
     * @param transformation transformer to apply
     * @return self
     */
    IExtDrawable addTransformation(final ExtTransformation transformation);

    /**
     * Add all transformers to self drawable transformer list
     *
     * @param transformations list of transformations
     * @return self
     */
    IExtDrawable addTransformations(final List<ExtTransformation> transformations);

    /**
     * Sets bounded ex drawable for this drawable object
     *
     * @param extDrawable IExtDrawable
     */
    IExtDrawable setBoundedExDrawable(IExtDrawable extDrawable);

    /**
     * Delivers a bounded exception drawable if not null or defaults.
     *
     * @return border exception drawable
     */
    IExtDrawable getBoundedExDrawable();

    /**
     * Gets if has a custom bounded exception drawable
     *
     * @return is custom bounded exception drawable set
     */
    boolean hasBoundedExDrawable();

    /**
     * Getter for interior bounded drawable color if exists
     *
     * @return color code or NO_COLOR_SET if not determined or NO_COLOR if no interior
     */
    @ColorInt
    int getBoundedColor();

    /**
     * Getter for bounded drawable alpha if exists
     *
     * @return alpha code or ALPHA_NOT_SET if not determined or ALPHA_MIN_DRAWABLE if no interior
     */
    @InRange(from = ALPHA_MIN_DRAWABLE, to = ALPHA_MAX_DRAWABLE)
    int getBoundedExAlpha();

    /**
     * Build bounded exception drawable to this builder if not null
     *
     * @param extDrawable IExtDrawable for an interior
     * @param color       color as int
     * @param width       width in px
     */
    IExtDrawable addPostBuildBorder(final IExtDrawable extDrawable,
                                    IExtDrawable extException,
                                    final @ColorInt int color, final int width);

    /**
     * Build bounded exception drawable to this builder if not null
     *
     * @param color color as int
     * @param width width in px
     */
    IExtDrawable addPostBuildBorder(final @ColorInt int color, final int width);

    /**
     * Build bounded exception drawable to this builder if not null
     *
     * @param extDrawable IExtDrawable for an interior
     * @param width       width in px
     */
    IExtDrawable addPostBuildBorder(final IExtDrawable extDrawable, final int width);

    /**
     * Sets bounded trans ex drawable for this drawable object
     *
     * @param extDrawable IExtDrawable
     */
    IExtDrawable setBoundedTransExDrawable(IExtDrawable extDrawable);

    /**
     * Delivers a bounded transparent exception drawable if not null or defaults.
     *
     * @return border exception drawable
     */
    IExtDrawable getBoundedTransExDrawable();

    /**
     * Gets if has a custom bounded trans exception drawable
     *
     * @return is custom bounded exception drawable set
     */
    boolean hasBoundedTransExDrawable();

    /**
     * Getter for interior bounded transparent drawable color if exists
     *
     * @return color code or NO_COLOR_SET if not determined or NO_COLOR if no interior
     */
    @ColorInt
    int getBoundedTransExColor();

    /**
     * Getter for bounded transparent drawable alpha if exists
     *
     * @return alpha code or ALPHA_NOT_SET if not determined or ALPHA_MIN_DRAWABLE if no interior
     */
    @InRange(from = ALPHA_MIN_DRAWABLE, to = ALPHA_MAX_DRAWABLE)
    int getBoundedTransExAlpha();

    /* * * * * * * * *
     * ADD ON LAYER  *
     * * * * * * * * */

    /**
     * Add current self IExtDrawable as a background for other given IExtDrawable drawable
     *
     * @param bottomDrawable extended drawable object to add as bottom layer
     */
    IExtDrawable addBackgroundLayer(final IExtDrawable bottomDrawable);

    /**
     * Add current self IExtDrawable as a background for other given IExtDrawable drawable
     *
     * @param bottomDrawable extended drawable object to add as bottom layer
     * @param offSet         size of offSet between self and this drawable
     * @return self as top layer
     */
    IExtDrawable addBackgroundLayer(final IExtDrawable bottomDrawable, final int offSet);

    /**
     * Get main color of drawable
     *
     * @return main color of drawable
     */
    int getColorOfDrawable();

    /**
     * Get unsharable drawable for different color or alpha
     *
     * @param context application context
     * @param color   color to use to set as result drawable overlay
     * @return drawable object with changed color possible
     */
    Drawable getAsNewColorDrawable(final Context context, final int color);

    /**
     * Get drawable as mutable
     *
     * @return null in NO_SET or cant mutate otherwise the mutable instance of drawable
     */
    Drawable getDrawableMutableCopy();

    /**
     * Color setter flag for solid color changes
     */
    @IntDef({SET, UNSET, NONE})
    @interface DrawableSetMode {
    }

}
