/*
 * Wraps one drawable source (a drawable name, colour resource, drawable resource, ready Drawable
 * or colour int) and turns it into a real Drawable when build(context) is called. build resolves
 * the source and keeps the first result as the write-once original. It then installs a mutated
 * constant-state copy as the current drawable and runs the queued post-build runnables, which
 * replace the current drawable through setPostDrawable. Lazily created static presets pair a fill
 * colour with two "bounded" companion ExtDrawables, and copies are rebuilt from the original with
 * every recorded transformation replayed. Static helpers create shape, layer and gradient
 * drawables and read a colour back out of nested drawables.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.android.drawables.ExtTransformation;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.annotations.InRange;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.Unused;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.gradient.GradientColorsDrawable;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ITheme;

public class ExtDrawable implements IExtDrawable {

    /**
     * Creates a new object on every call, with no caching: a transparent fill whose two companions
     * both carry the given colour. Each part is built with a null context, which works because
     * FROM_COLOR_INT becomes a ColorDrawable without touching resources.
     */
    public static IExtDrawable getNewTRANSPARENT(int color) {
        return new ExtDrawable(Color.TRANSPARENT,true)
                .setBoundedExDrawable(new ExtDrawable(color,true).build(null))
                .setBoundedTransExDrawable(new ExtDrawable(color,true).build(null))
                .build(null);
    }

    /**
     * Optional override for getTRANSPARENT; while it is null the black preset is returned instead.
     */
    private static IExtDrawable TRANSPARENT_DEFAULT;

    public static IExtDrawable getTRANSPARENT() {
        return TRANSPARENT_DEFAULT == null ? getBlackTRANSPARENT() : TRANSPARENT_DEFAULT;
    }

    /**
     * Passing null here restores the fallback to getBlackTRANSPARENT.
     */
    protected static void setDefaultTRANSPARENT(IExtDrawable defaultTRANSPARENT) {
        ExtDrawable.TRANSPARENT_DEFAULT = defaultTRANSPARENT;
    }

    /**
     * Created on the first call of its getter and then reused for every later call.
     */
    private static IExtDrawable TRANSPARENT_WHITE;
    private static IExtDrawable TRANSPARENT_BLACK;


    public static IExtDrawable getWhiteTRANSPARENT() {
        if(TRANSPARENT_WHITE == null) {
            TRANSPARENT_WHITE = getNewTRANSPARENT(Color.WHITE);
        }
        return TRANSPARENT_WHITE;
    }

    public static IExtDrawable getBlackTRANSPARENT() {
        if(TRANSPARENT_BLACK == null) {
            TRANSPARENT_BLACK = getNewTRANSPARENT(Color.BLACK);
        }
        return TRANSPARENT_BLACK;
    }

    private static IExtDrawable DEFAULT_CAUTION;

    /**
     * Caution preset: the caution fill colour with white for both companions, built once and then
     * cached.
     */
    public static IExtDrawable getDefaultCaution() {
        if(DEFAULT_CAUTION == null) {
            DEFAULT_CAUTION = new ExtDrawable(IExtDrawable.DEF_COLOR_CAUTION,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .build(null);
        }
        return DEFAULT_CAUTION;
    }

    private static IExtDrawable DEFAULT;

    public static IExtDrawable getDEFAULT() {
        if(DEFAULT == null) {
            DEFAULT = new ExtDrawable(IExtDrawable.DEF_COLOR_1,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .build(null);
        }
        return DEFAULT;
    }

    private static IExtDrawable NEUTRAL;


    /**
     * Neutral preset: unlike most presets, its companions are black, which suits a light neutral
     * fill.
     */
    public static IExtDrawable getNEUTRAL() {
        if(NEUTRAL == null) {
            NEUTRAL = new ExtDrawable(IExtDrawable.DEF_COLOR_NEUTRAL,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.BLACK,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(Color.BLACK,true).build(null))
                    .build(null);
        }
        return NEUTRAL;
    }

    private static IExtDrawable DEFAULT_POSITIVE;

    /**
     * Unlike DEFAULT, the translucent companion repeats the positive fill colour instead of white,
     * so getBoundedTransExColor returns the fill colour itself.
     */
    public static IExtDrawable getPOSITIVE() {
        if(DEFAULT_POSITIVE == null) {
            DEFAULT_POSITIVE = new ExtDrawable(IExtDrawable.DEF_COLOR_POSITIVE,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(IExtDrawable.DEF_COLOR_POSITIVE,true).build(null))
                    .build(null);
        }
        return DEFAULT_POSITIVE;
    }

    private static IExtDrawable DEFAULT_NEGATIVE;

    /**
     * Same shape as getPOSITIVE: white text companion, and a translucent companion that reuses the
     * negative fill colour.
     */
    public static IExtDrawable getNEGATIVE() {
        if(DEFAULT_NEGATIVE == null) {
            DEFAULT_NEGATIVE = new ExtDrawable(IExtDrawable.DEF_COLOR_NEGATIVE,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(IExtDrawable.DEF_COLOR_NEGATIVE,true).build(null))
                    .build(null);
        }
        return DEFAULT_NEGATIVE;
    }


    private static IExtDrawable TOOLBAR;

    public static IExtDrawable getToolbar() {
        if(TOOLBAR == null) {
            TOOLBAR = new ExtDrawable(IExtDrawable.DEF_COLOR_TOOLBAR,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(Color.WHITE,true).build(null))
                    .build(null);
        }
        return TOOLBAR;
    }

    private static final int UNSET = -1;
    private static IExtDrawable WHITE;

    /**
     * Inverse of the coloured presets: a white fill with black companions.
     */
    public static IExtDrawable getWhite() {
        if(WHITE == null) {
            WHITE = new ExtDrawable(Color.WHITE,true)
                    .setBoundedExDrawable(new ExtDrawable(Color.BLACK,true).build(null))
                    .setBoundedTransExDrawable(new ExtDrawable(Color.BLACK,true).build(null))
                    .build(null);
        }
        return WHITE;
    }
    private static IExtDrawable EMPTY;

    /**
     * The DUMMY type marks the container as built at construction, so it is never resolved and its
     * drawable stays null; transformations added to it run at once against that null drawable.
     */
    public static IExtDrawable getEMPTY() {
        if(EMPTY == null) {
            EMPTY = new ExtDrawable() ;
        }
        return EMPTY;
    }

    /**
     * Selects which field the private constructor fills and which branch getDrawableForExType
     * uses; DUMMY is the only value that means "already built, nothing to resolve".
     */
    @Keep
    public @interface ExType {
        int DUMMY = -1;
        int FROM_STRING_DRAWABLE_NAME = 0;
        int FROM_COLOR_RES_ID = 1;
        int FROM_DRAWABLE_RES_ID = 2;
        int FROM_DRAWABLE = 4;
        int FROM_COLOR_INT = 5;
    }

    /**
     * Set by build after a successful resolve, or directly for DUMMY; addPostBuildRunnable reads
     * it to decide between queueing and running at once.
     */
    private boolean _isBuild;

    @Nullable
    private String _drawableName;
    @Nullable
    private Drawable _drawable;
    private int _drawableResId;
    /**
     * Filled only during build for FROM_STRING_DRAWABLE_NAME, so getDrawableResId reports 0 for
     * that type until the first build.
     */
    private int _storedResFromName;
    /**
     * First resolved drawable, kept through setOriginal's write-once rule; copies are rebuilt from
     * a mutable copy of it rather than from the transformed current drawable.
     */
    private Drawable _drawableOrg;
    @ColorRes
    private int _colorRes;
    @ColorInt
    private int _colorInt;

    /**
     * Companion whose colour getBoundedColor reports, falling back to white when it is absent.
     */
    private IExtDrawable _defaultBoundedTextExDrawable;

    /**
     * Companion whose colour getBoundedTransExColor reports, falling back to transparent when it
     * is absent.
     */
    private IExtDrawable _defaultBoundedTransExDrawable;

    private IExtDrawable _layerBackground;

    /**
     * Stored in sp; setTextSize converts pixel input before storing it.
     */
    private float _defaultTextSizeSp;

    @ExType
    private int _exType;

    /**
     * Runnables still waiting for the next build; applyPostRunnables empties this list as it runs
     * them.
     */
    private List<ExtDrawableRunnable> _onPostBuildRunnables = new ArrayList<>();

    /**
     * Complete record of every runnable ever added, never cleared, so copies can replay
     * transformations that have already run here.
     */
    private List<ExtDrawableRunnable> _onPostBuildRunnablesCopy =  new ArrayList<>();

    public boolean isBuild() {
        return _isBuild;
    }

    /**
     * Only written by the constructor and setBuilderAlpha, and neither of them clamps the value to
     * the annotated range.
     */
    @InRange(from = 0, to = 255)
    private int _alpha = 255;

    /**
     * Each type stores only its own input. FROM_STRING_DRAWABLE_NAME stores nothing here because
     * the public name constructor sets the name afterwards. Any value outside ExType ends in
     * ExceptionInInitializerError.
     */
    private ExtDrawable(@Nullable Drawable drawable, @ColorInt int colorInt, int resId,@ExType int resType) throws ExceptionInInitializerError {
        _alpha = 255;
        _exType = resType;
        switch (_exType) {
            case ExType.DUMMY:
                _isBuild = true;
                break;
            case ExType.FROM_STRING_DRAWABLE_NAME:
                break;
            case ExType.FROM_COLOR_RES_ID:
                _colorRes = resId;
                break;
            case ExType.FROM_COLOR_INT:
                _colorInt = colorInt;
                break;
            case ExType.FROM_DRAWABLE_RES_ID:
                setDrawableResId(resId);
                break;
            case ExType.FROM_DRAWABLE:
                setOriginal(drawable);
                break;
            default:
                throw new ExceptionInInitializerError("Need supply valid res type for container");
        }
    }

    private boolean hasUnscheduledTransformation() {
        return !_onPostBuildRunnables.isEmpty();
    }

    /**
     * Returns the live pending list rather than a snapshot, so entries vanish from it once build
     * has run them.
     */
    public List<ExtDrawableRunnable> getPostRunnables() {
        return _onPostBuildRunnables;
    }

    @Keep
    public ExtDrawable addPostBuildRunnable(ExtDrawableRunnable transformation) {
        if (transformation != null) {
            //remembered for copies
            _onPostBuildRunnablesCopy.add(transformation);
            //not build yet so run it on build
            if(!isBuild()) _onPostBuildRunnables.add(transformation);
            //if already build run it now
            else transformation.run();

        }
        return this;
    }

    @Override
    public IExtDrawable addTransformations(List<ExtTransformation> collection) {
        if(UtilsObjects.nonNull(collection)) {
            for (ExtTransformation ex :
                    collection) {
                addTransformation(ex);
            }
        }
        return this;
    }

    @Override
    public IExtDrawable addTransformation(ExtTransformation extTransformation) {
        // A null transformation becomes a null runnable, which addPostBuildRunnable drops.
        addPostBuildRunnable(extTransformation != null ? new TransformationRunnable(this,extTransformation) : null);
        return this;
    }


    @Override
    public void setPostDrawable(Drawable drawable) {
        setDrawable(drawable);
    }

    @Override
    public IExtDrawable addBackgroundLayer(IExtDrawable drawable) {
        // -3 is the sentinel that means "leave the alpha alone".
        return addBackgroundLayer(drawable,-3);
    }

    @Override
    public IExtDrawable addBackgroundLayer(IExtDrawable drawable, int alpha) {
        // Only the reference is kept; nothing in this class merges it into the drawable during
        // build.
        _layerBackground = drawable;
        if(alpha != -3) this.setBuilderAlpha(alpha);
        return this;
    }

    @Override
    public IExtDrawable addPostBuildBorder(@ColorInt int borderColor, int sizeValue) {
        return addPostBuildBorder(this,null, borderColor, sizeValue);
    }

    @Override
    public IExtDrawable addPostBuildBorder(IExtDrawable copyColorFrom, int sizeValue) {
        // Passes 0, which is Color.TRANSPARENT, as the fixed colour, so no border appears unless
        // copyColorFrom supplies a non-transparent colour when the transformation runs.
        return addPostBuildBorder(this, copyColorFrom,0, sizeValue);
    }

    @Override
    public IExtDrawable addPostBuildBorder(IExtDrawable target, final IExtDrawable copyColorFrom, @ColorInt final int borderColor, final int sizeValue) {
        return addPostBuildRunnable(new TransformationRunnable(this
                /*add transformation on this*/
                , new ExtTransformation() {
            @Override
            public Drawable transform(Drawable toTransform) {
                //returned drawable
                Drawable d = toTransform;
                //init with border
                int colorOfDrawable = borderColor;
                //if we have color supplier
                if(copyColorFrom != null) {
                    //determine color of its drawable in regular way
                    colorOfDrawable = copyColorFrom.getColorOfDrawable();
                }
                //do not apply default transparent color as border
                if(colorOfDrawable != Color.TRANSPARENT) {
                    //create new drawable with border
                    d = addBorderToView(toTransform,colorOfDrawable,sizeValue);
                }
                return d;
            }
        }));
    }

    @Override
    public IExtDrawable setBoundedExDrawable(IExtDrawable exDrawable) {
        this._defaultBoundedTextExDrawable = exDrawable;
        return this;
    }

    @Override
    public IExtDrawable getBoundedExDrawable() {
        return _defaultBoundedTextExDrawable;
    }

    @Override
    public boolean hasBoundedExDrawable() {
        return _defaultBoundedTextExDrawable != null;
    }

    @Override @ColorInt
    public int getBoundedColor() {
        // White is the fallback when no text companion is set, which keeps text readable on the
        // coloured presets.
        return hasBoundedExDrawable() ? getBoundedExDrawable().getColorOfDrawable() : Color.WHITE;
    }

    /**
     * Has no null check: call hasBoundedExDrawable first, or a missing companion throws
     * NullPointerException.
     */
    @Override
    public int getBoundedExAlpha() {
        return getBoundedExDrawable().getAlpha();
    }

    @Override
    public IExtDrawable setBoundedTransExDrawable(IExtDrawable exDrawable) {
        this._defaultBoundedTransExDrawable = exDrawable;
        return this;
    }

    @Override
    public IExtDrawable getBoundedTransExDrawable() {
        return _defaultBoundedTransExDrawable;
    }

    @Override
    public int getBoundedTransExColor() {
        // The fallback is transparent here, unlike the white fallback of getBoundedColor.
        return hasBoundedTransExDrawable() ?
                getBoundedTransExDrawable().getColorOfDrawable() : Color.TRANSPARENT;
    }

    /**
     * Like getBoundedExAlpha, this needs hasBoundedTransExDrawable to be true first.
     */
    @Override
    public int getBoundedTransExAlpha() {
        return getBoundedTransExDrawable().getAlpha();
    }

    @Override
    public boolean hasBoundedTransExDrawable() {
        return _defaultBoundedTransExDrawable != null;
    }

    @Override
    public boolean isSolidDrawable() {
        // True when the current drawable is a ColorDrawable; layer or gradient drawables count as
        // not solid even if they hold one colour.
        return tryGetAsColorDrawable() != null;
    }

    @Override
    public Drawable getAsNewColorDrawable(Context context, int indexAt) {
        // The index picks a layer or a gradient stop, as in getColorOfDrawable. A resolved colour
        // of Color.TRANSPARENT maps to null, so a deliberately transparent colour cannot be told
        // apart from "no colour found".
        int colorOfDrawable = getColorOfDrawable(indexAt);
        return colorOfDrawable != Color.TRANSPARENT ?
                new ColorDrawable(colorOfDrawable) : null;
    }

    public Drawable getNewDrawableTransNull(Context context) {
        // Before build this yields a transparent ColorDrawable rather than null.
        return getNewStateDrawable(context,Color.TRANSPARENT);
    }

    private ExtDrawable() {
       this(null,Color.TRANSPARENT,0,ExType.DUMMY);
    }

    public ExtDrawable(String drawableNameStr) throws ExceptionInInitializerError {
        this(null,Color.TRANSPARENT,0,ExType.FROM_STRING_DRAWABLE_NAME);
        setDrawableName(drawableNameStr);
    }

    public ExtDrawable(Drawable drawable) throws ExceptionInInitializerError {
        this(drawable,Color.TRANSPARENT,0,ExType.FROM_DRAWABLE);
    }

    public ExtDrawable(int drawableResId) throws ExceptionInInitializerError {
        this(null,Color.TRANSPARENT,drawableResId,ExType.FROM_DRAWABLE_RES_ID);
    }

    /**
     * The boolean only picks this overload over the int drawable-resource constructor; its value
     * is never read.
     */
    public ExtDrawable(@ColorInt int colorInt, boolean isIntColor) throws ExceptionInInitializerError {
        this(null,colorInt,0,ExType.FROM_COLOR_INT);
    }

    /**
     * The id is interpreted according to type. With FROM_COLOR_INT it is discarded and the colour
     * becomes Color.TRANSPARENT, because this path passes TRANSPARENT as the colour.
     */
    public ExtDrawable(int colorRes, @ExType int type) throws ExceptionInInitializerError {
        this(null,Color.TRANSPARENT,colorRes,type);
    }

    /**
     * Write-once: for FROM_DRAWABLE the constructor's argument wins over build's later call. For
     * other types the first build's resolved drawable stays the original even across rebuilds.
     */
    protected void setOriginal(Drawable original) {
        if(_drawableOrg == null) _drawableOrg = original;
    }

    @Override
    @Nullable
    public Drawable getDrawable() {
        // Null until build succeeds; after transformations it holds their final output.
        return _drawable;
    }

    protected void setDrawable(Drawable drawable) {
        this._drawable = drawable;
    }

    @Override
    public Drawable getDrawableMutableCopy() {
        Drawable d = peekDrawable();
        return getDrawableMutableCopy(d);
    }

    public Drawable getDrawableOriginalMutableCopy() {
        Drawable original = getOriginal();
        return getDrawableMutableCopy(original);
    }

    @Nullable
    private Drawable peekDrawable() {
        return _drawable;
    }

    @NonNull
    public Drawable buildDrawable(Context context) throws ExceptionInInitializerError {
        Drawable drawable = peekDrawable();
        if(drawable == null) {
             build(context);
             drawable = peekDrawable();
        }
        return drawable;
    }

    /**
     * Reports the id that matches the source type: the name-resolved id (0 before build), the
     * colour resource or the drawable resource; every other type reports 0.
     */
    public int getDrawableResId() {
        int typeOfRes;
        switch (_exType) {
            case ExType.FROM_STRING_DRAWABLE_NAME: typeOfRes = _storedResFromName; break;
            case ExType.FROM_COLOR_RES_ID: typeOfRes = _colorRes; break;
            case ExType.FROM_DRAWABLE_RES_ID: typeOfRes = _drawableResId; break;
            default: typeOfRes = 0;
        }
        return typeOfRes;
    }

    private Drawable getDrawableFromDrawableResId(Context context,int drawableResId) {
       return UtilsDrawable.getDrawableFromDrawableResId(context,drawableResId);
    }

    @SuppressLint("NewApi")
    private ColorDrawable getNewColorDrawable(Context context, @ColorRes int colorResId) {
        int color = getColorFromResId(context,colorResId,IExtDrawable.DEF_COLOR_1);
        return new ColorDrawable(color);
    }

    /**
     * A null context yields defColor. API 23 and above uses the theme-aware getColor with a null
     * theme, and older levels use the deprecated single-argument form.
     */
    protected int getColorFromResId(Context context, @ColorRes int colorRes, int defColor) {
        Resources res = context != null ? context.getResources() : null;
        return res!= null ? Build.VERSION.SDK_INT>=23 ?
                res.getColor(colorRes,null) : res.getColor(colorRes) : defColor;
    }


    @Override
    public float getTextSizeSp() {
        return _defaultTextSizeSp;
    }

    @Override
    public void setTextSize(Context context, float fontPixelSize) {
        setTextSize(context,fontPixelSize,true);
    }

    @Override
    public void setTextSize(Context context, float fontSize, boolean isFontPxSize) {
        // Pixel input is divided by scaledDensity; for example 32px at scaledDensity 2.0 is stored
        // as 16sp.
        this._defaultTextSizeSp = isFontPxSize ? pxToSp(fontSize,context) : fontSize;
    }

    /**
     * A null context divides by 1, so the pixel value is returned unchanged.
     */
    public static float pxToSp(float px,Context c){
        return px / (c != null ? c.getResources().getDisplayMetrics().scaledDensity : 1.f);
    }

    @Nullable
    public ColorDrawable tryGetAsColorDrawable() {
        Drawable drawableInternal = peekDrawable();
        return tryGetColorDrawable(drawableInternal);
    }

    @ColorInt @Override
    public int getColorOfDrawable() {
        Drawable drawable = peekDrawable();
        return getColorOfDrawable(drawable, 0);
    }

    @ColorInt
    public int getColorOfDrawable(Drawable drawable) {
        return getColorOfDrawable(drawable,0);
    }

    @ColorInt
    public int  getColorOfDrawable(int gradientColorIdxToFind) {
        Drawable drawable = peekDrawable();
        return getColorOfDrawable(drawable,gradientColorIdxToFind);
    }

    /**
     * Unwraps the drawable by type in a fixed order. A ColorDrawable gives its colour. A
     * LayerDrawable recurses into the layer at the index. A GradientColorsDrawable gives
     * colors[index]. A plain GradientDrawable is wrapped in a new GradientColorsDrawable, without
     * replacing the current drawable, and searched again. Anything else, or an index past the
     * layers or stops, gives Color.TRANSPARENT.
     */
    @ColorInt
    public int getColorOfDrawable(Drawable drawable, int gradientColorIdxToFind) {
        //the possible result color
        int color = Color.TRANSPARENT;
        //try get it as color drawable
        Drawable result = tryGetColorDrawable(drawable);
        //not color drawable?
        if(result == null) {
            //is it layer drawable?
            result = tryGetAsLayerDrawable(drawable);
            //nope
            if(result == null) {
                //try this as colors gradient
                result = tryGetAsColorGradientDrawable(drawable);
                //still null?
                if(result == null) {
                    //try get as gradient
                    drawable = tryGetAsGradientDrawable(drawable);
                    //is it?
                    if(drawable != null) {
                        //build it as color gradient
                        result = buildAsColorGradientDrawable(drawable,false);
                        //then try again
                    }
                }
                else {
                    //was color gradient drawable
                    GradientColorsDrawable gradientColorsDrawable = (GradientColorsDrawable) result;
                    //no further search
                    result = null;
                    //determine color from gradient
                    int[] colors = gradientColorsDrawable.getColors();
                    //determine properly and provide fallback colors
                    color = colors != null && colors.length > gradientColorIdxToFind ? colors[gradientColorIdxToFind] : Color.TRANSPARENT;
                }
            }
            else {
                //was layer drawable
                LayerDrawable layerDrawable = (LayerDrawable) result;
                //no further search unless layer found
                result = null;
                //determine proper and try recursive
                result = layerDrawable.getNumberOfLayers() > gradientColorIdxToFind ? layerDrawable.getDrawable(gradientColorIdxToFind) : result;
            }
        }
        else {
            //was colored drawable
            ColorDrawable colorDrawable = (ColorDrawable) result;
            //no further search
            result = null;
            //read color
            color = colorDrawable.getColor();
        }
        // The same index is reused at every level. For a LayerDrawable [ColorDrawable(red), X] and
        // index 0 the recursion reaches layer 0 and returns red, while index 2 stops at once with
        // transparent.
        if(result != null) {
            //recursive search
            return getColorOfDrawable(result,gradientColorIdxToFind);
        }
        return color;
    }

    /**
     * Returns a mutable copy when built, otherwise a fresh ColorDrawable of defColor.
     */
    public Drawable getNewStateDrawable(Context context, int defColor) {
        Drawable d = peekDrawable();
        return  d != null ? getDrawableMutableCopy() : new ColorDrawable(defColor);
    }

    private int getDrawableResIdForName(Context context, String drawableNameStr) {
        return UtilsResources.getDrawableResId(context, drawableNameStr);
    }

    @Keep
    private GradientColorsDrawable buildAsColorGradientDrawable(Drawable drawable, boolean setDrawable) {
        GradientColorsDrawable gradientColorsDrawable = new GradientColorsDrawable(drawable);
        if(setDrawable) setDrawable(gradientColorsDrawable);
        return gradientColorsDrawable;
    }

    /**
     * toCopyColor matters only when this object has no original and is not a colour type.
     */
    protected IExtDrawable buildAsCopy(Context context,@ColorInt int toCopyColor) throws ExceptionInInitializerError {
        return buildAsCopyFrom(context, this, toCopyColor);
    }

    @Keep
    protected static final IExtDrawable buildAsCopyFrom(Context context, IExtDrawable from, Drawable fromOrg) throws ExceptionInInitializerError {
        IExtDrawable out = null;
        if(from != null) {
            ExtDrawable ex = new ExtDrawable(fromOrg);
            copyTransformations(from, ex);
            copyBoundedFromTo(context, from, ex);
            copyBoundedTransFromTo(context, from, ex);
            out = ex.build(context,true);
        }
        return out;
    }

    @Keep
    protected static final IExtDrawable buildAsCopyFrom(Context context, IExtDrawable from, @ColorInt int toCopyColor) throws ExceptionInInitializerError {
        IExtDrawable out = null;
        if(from != null) {
            ExtDrawable extDrawableFrom = UtilsObjects.castIfAssignable(from, ExtDrawable.class);
            if(extDrawableFrom != null) extDrawableFrom.buildDrawable(context);
            out = buildAsCopyFrom(context,from,getOriginFrom(context,from,toCopyColor));
        }
        return out;
    }

    @Keep
    private static Drawable getOriginFrom(Context context, IExtDrawable from, int toCopyColor) {
        ExtDrawable ex = UtilsObjects.castIfAssignable(from,ExtDrawable.class);
        Drawable drawable = ex != null ? ex.getDrawableOriginalMutableCopy() : null;
        int colorFromRes = determineColorOrDefault(context, from, toCopyColor);
        return drawable != null ? drawable : new ColorDrawable(colorFromRes);
    }

    @Keep
    private static int determineColorOrDefault(Context context, IExtDrawable from, @ColorInt int toCopyColor) {
        ExtDrawable ex = UtilsObjects.castIfAssignable(from,ExtDrawable.class);
        if(ex != null) {
            if(ex._exType == ExType.FROM_COLOR_RES_ID) {
                toCopyColor = ex.getColorFromResId(context,ex._colorRes,toCopyColor);
            } else if(ex._exType == ExType.FROM_COLOR_INT) {
                toCopyColor = ex._colorInt;
            }
        }
        return toCopyColor;
    }

    @Keep
    private static IExtDrawable copyTransformations(IExtDrawable from, IExtDrawable to) {
        if(to != null && from != null) {
            ExtDrawable extDrawable = UtilsObjects.castIfAssignable(from,ExtDrawable.class);
            List<ExtDrawableRunnable> toCopyList = extDrawable != null ?
                     extDrawable._onPostBuildRunnablesCopy :null;
            List<ExtTransformation> t = getTransformations(toCopyList);
            to.addTransformations(t);
        }
        return to;
    }

    /**
     * Returns null rather than an empty list when nothing qualifies, which addTransformations
     * accepts. Runnables added directly through addPostBuildRunnable are not
     * TransformationRunnables and are left out.
     */
    private static List<ExtTransformation> getTransformations(List<ExtDrawableRunnable> _onPostBuildRunnables) {
        List<ExtTransformation> transformations = null;
        for (ExtDrawableRunnable o:_onPostBuildRunnables
             ) {
            if(o != null) {
                TransformationRunnable transformationRunnable = UtilsObjects.castIfAssignable(o,TransformationRunnable.class);
                if(transformationRunnable != null) { //do not copy non transformation runnables
                    ExtTransformation transformation = transformationRunnable.getTransformation();
                    if(transformation != null) {
                        if(transformations == null)
                            transformations = new ArrayList<>();

                        transformations.add(transformation);
                    }
                }
            }
        }
        return transformations;
    }

    @Keep
    private static IExtDrawable copyBoundedTransFromTo(Context context, IExtDrawable from, IExtDrawable to) {
        if(to != null && from != null && from.hasBoundedExDrawable()) {
            IExtDrawable copy = from.getBoundedExDrawable().asCopy(context);
            to.setBoundedExDrawable(copy);
        }
        return to;
    }

    @Keep
    private static IExtDrawable copyBoundedFromTo(Context context, IExtDrawable from, IExtDrawable to) {
        if(to != null && from != null && from.hasBoundedTransExDrawable()) {
            IExtDrawable copy = from.getBoundedTransExDrawable().asCopy(context);
            to.setBoundedTransExDrawable(copy);
        }
        return to;
    }

    @Override
    public IExtDrawable asCopy(Context context) {
        return buildAsCopy(context,IExtDrawable.DEF_COLOR_1);
    }

    @Override
    public Drawable copy(Context context, int toCopyColor) {
        IExtDrawable drawables = buildAsCopy(context, toCopyColor);
        return drawables.getDrawable();
    }

    @Override
    public Drawable copy(Context context) {
        return copy(context, Color.WHITE);
    }

    @Keep
    protected Drawable getOriginal() {
        return _drawableOrg;
    }

    @Override @InRange(from = 0,to = 255)
    public int getAlpha() {
        return _alpha;
    }

    @Override
    public IExtDrawable build(Context context) throws ExceptionInInitializerError {
        return build(context,true);
    }

    @Override
    public IExtDrawable build(Context context,boolean applyTransformations) throws ExceptionInInitializerError {
        Drawable drawable = getDrawableForExType(context,_exType);
        if(drawable == null) throw new ExceptionInInitializerError("ExDrawable build failed! as drawable null for type " + _exType);
        else {
            //the very first drawable stays as original
            setOriginal(drawable);
            Drawable build = getNewConstantStateDrawable(drawable);
            Drawable mutate = build.mutate();
            setDrawable(mutate);
            // With false the runnables stay queued and run on the next build that passes true.
            // Runnables added while this pass runs are also only queued, because _isBuild is still
            // false.
            if (applyTransformations) {
                applyPostRunnables();
            }
        }
        this._isBuild = true;
        return this;
    }

    /**
     * Name resolution stores the found id for getDrawableResId. FROM_DRAWABLE returns the original
     * kept from the constructor. DUMMY falls to the default branch and throws.
     */
    private Drawable getDrawableForExType(Context context, @ExType int type) {
        Drawable drawable = null;
        switch (type) {
            case ExType.FROM_STRING_DRAWABLE_NAME:
                _storedResFromName = getDrawableResIdForName(context,_drawableName);
                drawable = getDrawableFromDrawableResId(context,_storedResFromName);
                break;
            case ExType.FROM_COLOR_RES_ID:
                drawable = getNewColorDrawable(context,_colorRes);
                break;
            case ExType.FROM_DRAWABLE_RES_ID:
                drawable = getDrawableFromDrawableResId(context,_drawableResId);
                break;
            case ExType.FROM_DRAWABLE:
                drawable = getOriginal();
                break;
            case ExType.FROM_COLOR_INT:
                drawable = new ColorDrawable(_colorInt);
                break;
            default: throw new ExceptionInInitializerError("Need supply valid res type for container before build ExDrawable!");
        }
        return drawable;
    }

    /**
     * Runs over a snapshot because entries are removed during the loop. The finally clause drops a
     * throwing runnable before the exception propagates, which leaves later runnables queued for
     * the next build.
     */
    private void applyPostRunnables() {
        List<ExtDrawableRunnable> postRunnables = getPostRunnables();
        if (UtilsArrays.nonEmpty(postRunnables)) {
            //iterate over a copy as runs are removed from the list
            List<ExtDrawableRunnable> runnables = new ArrayList<>(postRunnables);
            for (ExtDrawableRunnable r :
                    runnables) {
                if (r!= null) {
                    try {
                        r.run();
                    } finally {
                        postRunnables.remove(r);
                    }
                }
            }
        }
    }


    private ExtDrawable setDrawableResId(int drawableResId) {
        this._drawableResId = drawableResId;
        return this;
    }

    private ExtDrawable setDrawableName(String drawableNameStr) {
        this._drawableName = drawableNameStr;
        return this;
    }

    @Deprecated @Unused
    public ExtDrawable setBuilderAlpha(int alpha) {
        this._alpha = alpha;
        return this;
    }

    @Keep
    @SuppressWarnings("deprecation")
    protected static final class TransformationRunnable extends ExtDrawableRunnable {

        /*initial Transformation*/
        private final ExtTransformation _extTransformation;

        @Keep
        public TransformationRunnable(IExtDrawable target, ExtTransformation transformation) {
            super(target);
            _extTransformation = transformation;
        }

        @Override
        @Keep
        public void run() {
            Drawable drawable = getTargetDrawable(this);
            ExtTransformation transformation = getTransformation();
            if (transformation != null) {
                Drawable d = transformation.transform(drawable);
                IExtDrawable target = getTarget(this);
                if (target != null)
                    target.setPostDrawable(d);
            }
        }

        @Keep
        protected ExtTransformation getTransformation() {
            return _extTransformation;
        }
    }

    @Keep
    public static Drawable createMutableDrawable(Drawable drawable) {
        Bitmap bitmap = BitmapDrawable.class.isAssignableFrom(drawable.getClass()) ? ((BitmapDrawable)drawable).getBitmap() : null;
        return new BitmapDrawable(bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
    }

    @Keep
    public static boolean isMutable(Drawable drawable) {
        return  BitmapDrawable.class.isAssignableFrom(drawable.getClass()) ?
                        ((BitmapDrawable)drawable).getBitmap() == null ||   ((BitmapDrawable)drawable).getBitmap().isMutable()
                        : true;
    }

    @Deprecated @Keep
    public static Drawable getDrawableMutableCopy(Drawable drawable) {
        Drawable out = getNewConstantStateDrawable(drawable);
        return drawable != null ? out.mutate() : out;
    }

    @Keep
    public static Drawable getNewConstantStateDrawable(Drawable drawable) {
        Drawable.ConstantState constantState = getConstantState(drawable);
        return getNewDrawableFromConstantState(constantState);
    }

    @Keep
    public static Drawable.ConstantState getConstantState(Drawable drawable) {
        return drawable != null ? drawable.getConstantState() : null;
    }

    @Keep
    public static Drawable getNewDrawableFromConstantState(Drawable.ConstantState d) {
        return d != null ? d.newDrawable() : null;
    }

    @Keep
    public static Drawable getOrNewColorDrawable(Drawable drawable, @ColorInt int ifNull) {
        return drawable != null ? getNewConstantStateDrawable(drawable) : new ColorDrawable(ifNull);
    }

    @Keep
    public static ShapeDrawable getShapeDrawable(int mWidth, int mHeight, @ColorInt int color, Shape shape) {
        ShapeDrawable mDrawable = getShapeDrawable(mWidth,mHeight,color);
        mDrawable.setShape(shape);
        return mDrawable;
    }

    @Keep
    public static ShapeDrawable getShapeDrawable(int mWidth, int mHeight, @ColorInt int color) {
        ShapeDrawable mShapeDrawable = new ShapeDrawable();
        mShapeDrawable.setIntrinsicHeight(mHeight);
        mShapeDrawable.setIntrinsicWidth(mWidth);
        mShapeDrawable.getPaint().setColor(color);
        return mShapeDrawable;
    }


    /**
     * Get oval drawing.
     *
     * @param width  Oval bound width.
     * @param height Oval bound height.
     * @param color  Color.
     * @return Oval drawable.
     */
    @Keep
    public static ShapeDrawable getOvalDrawable(int width, int height, @ColorInt int color) {
        OvalShape oShape = new OvalShape();
        return getShapeDrawable(width,height,color,oShape);
    }


    /**
     * Get circle drawing.
     *
     * @param diameter Circle is bound with two equals sized sides.
     * @param color    Color.
     * @return Circle drawable.
     */
    @Keep
    public static ShapeDrawable getCircleDrawable(int diameter, @ColorInt int color) {
        return getOvalDrawable(diameter,diameter,color);
    }


    /**
     * Get rectangle drawing.
     *
     * @param width  Rectangle has unequal bounds of sides.
     * @param height Rectangle has unequal bounds of sides.
     * @param color    Color.
     * @return Rectangle drawable.
     */
    @Keep
    public static ShapeDrawable getRectDrawable(int width, int height, @ColorInt int color) {

        RectShape oShape = new RectShape();
        ShapeDrawable shape = getShapeDrawable(width,height,color);
        shape.setShape(oShape);
        return shape;
    }


    @Keep
    public static ShapeDrawable getExampleRoundedRectDrawable(int width, int height,
                                        @ColorInt int color)
    {

        float outerRadii[] = new float[]{
                6, 6, 6, 6, 6, 6, 6, 6
        };
        RectF insetRect = new RectF(10,10,10,10);
        float innerRadii[] = new float[]{
                16, 16, 16, 16, 16, 16, 16, 16
        };

        return getRoundedRectDrawable(width,height,color,outerRadii,innerRadii,insetRect);

    }


    /**
     * Gets rounded rect drawable with outer and inner radius.
     *
     * @param width The width.
     * @param height The height.
     * @param color The color.
     * @param outerRadii the outer radii.
     * @param innerRadii the inner radii.
     * @param insetRect the inset rect.
     * @return rounded rectangle with rect parameters.
     */
    @Keep
    public static ShapeDrawable getRoundedRectDrawable(int width, int height,
                                                @ColorInt int color, float[] outerRadii
            , float[] innerRadii, RectF insetRect)
    {
        RoundRectShape rectShape = new RoundRectShape(outerRadii,insetRect,innerRadii);
        ShapeDrawable shape = getShapeDrawable(width,height,color);
        shape.setShape(rectShape);
        return shape;
    }


    /**
     * Get arc drawing.
     *
     * @param width  Bound width.
     * @param height Bound height.
     * @param startDegree The starting angle in degrees.
     * @param sweepDegree The sweep angle in degrees. Positive values will sweep
     *                    clockwise and negative values counter-clockwise.
     * @return Arc drawable.
     */
    @Keep
    public static ShapeDrawable getOvalDrawable(int width, int height, @ColorInt int color, float startDegree, float sweepDegree) {
        ArcShape shape = new ArcShape(startDegree,sweepDegree);
        ShapeDrawable drawable = getShapeDrawable(width,height,color);
        drawable.setShape(shape);
        return drawable;
    }


    @Keep
    public static ShapeDrawable getExampleDrawingPathDrawable(int width, int height,
                                        @ColorInt int color) {

        android.graphics.Path p = new android.graphics.Path();
        //Star
        p.moveTo(50, 0);
        p.lineTo(25, 100);
        p.lineTo(100, 50);
        p.lineTo(0, 50);
        p.lineTo(75, 100);
        p.lineTo(50, 0);
        ShapeDrawable drawing = getDrawingPathDrawable(width,height,color,p);
        drawing.getPaint().setStyle(Paint.Style.STROKE);

        return drawing;

    }

    @Keep
    public static ShapeDrawable getDrawingPathDrawable(int width, int height,
                                                @ColorInt int color,Path p) {
        // width and height double as the path's standard size, so path coordinates map one to one
        // at intrinsic size and scale with the bounds otherwise.
        PathShape pShape = new PathShape(p, width, height);
        ShapeDrawable pathDrawable = getShapeDrawable(width,height,color);
        pathDrawable.setShape(pShape);
        return pathDrawable;
    }

    @Keep
    public static Drawable enforceNonTranslucentColorDrawable(Drawable drawable, boolean windowTranslucent) {
        Drawable out = drawable;
        // if not translucent window, make translucent color drawables fully opaque
        if (!windowTranslucent && drawable instanceof ColorDrawable) {
            ColorDrawable color = (ColorDrawable) drawable;
            int colorValue = color.getColor();
            int alpha = Color.alpha(colorValue);
            if (alpha != 255) {
                // opaque copy of the same color
                out = (ColorDrawable) color.getConstantState().newDrawable().mutate();
                ((ColorDrawable) out).setColor(Color.argb(255, Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue)));
            }
        }
        return out;
    }

    /**
     * Check whether the given <var>drawable</var>'s opacity is opaque.
     * This is equivalent to calling {@link Drawable#getOpacity() Drawable.getOpacity()} and
     * comparing the result with {@link android.graphics.PixelFormat#OPAQUE PixelFormat.OPAQUE}.
     */
    @Keep
    public static boolean isOpaque(Drawable drawable) {
        return drawable != null && drawable.getOpacity() == android.graphics.PixelFormat.OPAQUE;
    }

    @Keep
    public static boolean isTransparent(Drawable drawable) {
        return drawable != null && drawable.getOpacity() == android.graphics.PixelFormat.TRANSPARENT;
    }

    @Keep
    public static boolean isTranslucent(Drawable drawable) {
        return drawable != null && drawable.getOpacity() == android.graphics.PixelFormat.TRANSLUCENT;
    }

    @Keep
    public static int getExtDrawableColor(IExtDrawable iExtDrawable, int defColor,boolean bounded) {
        int out = defColor;
        if(iExtDrawable != null) {
            out = bounded ? iExtDrawable.getBoundedColor() : iExtDrawable.getColorOfDrawable();
        }
        return out;
    }


    /**
     * Determine state drawable
     */
    @Keep
    public static IExtDrawable getStatedDrawable(ITheme theme, int state) {
        //default
        int stateToGetDrawable = theme != null ? state : 0;
        IExtDrawable out;
        switch (stateToGetDrawable) {
            case -1: out = theme.getCautionExDrawable(); break;
            case 1: out = theme.getNeutralExDrawable(); break;
            default: out = getTRANSPARENT();
        }
        return out;
    }


    /**
     * Create drawable layer stack with background, border and clip layers.
     *
     * @param color      the color of clip layer.
     * @param color1    the color of border.
     * @param color2    the color of background.
     * @return layer composition of stack.
     */
    @Keep
    public static LayerDrawable createLayerElevationDrawable(@ColorInt int color, @ColorInt int color1, @ColorInt int color2) {
        ShapeDrawable mShapeDrawable = new ShapeDrawable();
        mShapeDrawable.getPaint().setColor(color);
        return createLayerElevationDrawable(mShapeDrawable,color1,color2);
    }

    @Keep
    public static LayerDrawable createLayerElevationDrawable(Drawable drawable, @ColorInt int color1, @ColorInt int color2) {
        ShapeDrawable mShapeDrawable2 = new ShapeDrawable();
        mShapeDrawable2.getPaint().setColor(color1);
        ShapeDrawable mShapeDrawable1 = new ShapeDrawable();
        mShapeDrawable1.getPaint().setColor(color2);

        Drawable[] layers = new Drawable[3];
        layers[0] = mShapeDrawable1;
        layers[1] = mShapeDrawable2;
        layers[2] = drawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 2, 2, 2, 2);
        layerDrawable.setLayerInset(2, 0, 0, 0, 5);
        return layerDrawable;
    }

    /**
     * Create rounded vertical gradient drawable.
     *
     * @param color      the bottom color.
     * @param color1    the top color.
     * @return gradient drawable.
     */
    @Keep
    private static GradientDrawable createShadowDrawable(@ColorInt int color, @ColorInt int color1) {

        // BOTTOM_TOP places the first colour at the bottom and the second at the top; 45px rounds
        // each corner.
        GradientDrawable shad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, color1});
        shad.setShape(GradientDrawable.RECTANGLE);
        shad.setCornerRadius(45f);


        return shad;
    }

    @Keep
    public static GradientDrawable createRoundedStroke(int argb, int i) {
        int stk = 5;
        int rad = 15;
        GradientDrawable grad2 = new GradientDrawable();
        grad2.setColor(argb); // Changes this drawable to use a single color instead of a gradient
        grad2.setCornerRadius(rad);
        grad2.setStroke(stk, i);
        return grad2;
    }


    /**
     * Tints the first compound drawable of the button
     * @param colorToSet
     * @return returns tinted wrapped drawable.
     */
    @Keep
    public Drawable convertToDrawableTintCompat(Button imageButton, int colorToSet) {
        Drawable drawable = imageButton.getCompoundDrawables()[0];
        Drawable mutate = drawable.mutate();
        Drawable wrappedDrawable = DrawableCompat.wrap(mutate);
        DrawableCompat.setTint(wrappedDrawable, colorToSet);
        return wrappedDrawable;
    }

    @Keep
    public static LayerDrawable addBorderToView(Drawable viewDrawable,@ColorInt int colorInt,int size) {
        ShapeDrawable s = new ShapeDrawable(new RectShape());
        s.getPaint().setColor(colorInt);
        s.getPaint().setStyle(Paint.Style.STROKE);
        s.getPaint().setStrokeWidth(size);
        Drawable mutateBordered = s;
        Drawable mutatedCopyDrawable = viewDrawable;
        return createLayerDrawable(mutateBordered, mutatedCopyDrawable);
    }

    @Keep
    public static LayerDrawable createNonTransparentLayerDrawable(Drawable semiDrawable,@ColorInt int defaultInt) {
        ColorDrawable colorDrawable = new ColorDrawable(defaultInt);
        return createLayerDrawable(semiDrawable, colorDrawable);
    }

    @Keep
    public static LayerDrawable createLayerDrawable(Drawable semiDrawable, Drawable defaultDrawable) {
        Drawable[] drawables = new Drawable[2];
        Drawable semiAlphaIconCurrent =  defaultDrawable;
        drawables[0] = semiAlphaIconCurrent;
        drawables[1] = semiDrawable;
        return new LayerDrawable(drawables);
    }


    @Keep
    public static void setRunnablesTarget(List<ExtDrawableRunnable> runnables,IExtDrawable extDrawable) {
        if(UtilsObjects.nonNull(runnables)) {
            for (ExtDrawableRunnable runnable:
                    runnables) {
                setRunnableTarget(runnable,extDrawable);
            }
        }
    }

    @Keep
    public static void setRunnableTarget(ExtDrawableRunnable runnable, IExtDrawable extDrawable) {
        if(UtilsObjects.nonNull(runnable)) {
            runnable.setTarget(extDrawable);
        }
    }




    @Keep @Nullable
    public static GradientColorsDrawable tryGetAsColorGradientDrawable(Drawable drawable) {
        return UtilsObjects.castIfAssignable(drawable,GradientColorsDrawable.class);
    }

    @Keep @Nullable
    public static GradientDrawable tryGetAsGradientDrawable(Drawable drawable) {
        return UtilsObjects.castIfAssignable(drawable,GradientDrawable.class);
    }

    @Keep @Nullable
    public static LayerDrawable tryGetAsLayerDrawable(Drawable drawable) {
        return UtilsObjects.castIfAssignable(drawable,LayerDrawable.class);
    }


    @Keep @Nullable
    public static ColorDrawable tryGetColorDrawable(Drawable drawable) {
        return UtilsObjects.castIfAssignable(drawable,ColorDrawable.class);
    }

    @Keep
    public static ExtTransformation getOpaqueTransformation(@ColorInt int defaultOpaqueColor) {
        return new ExtTransformation() {
                @Override
                public Drawable transform(Drawable drawable) {
                    Drawable out = drawable;
                    if(UtilsObjects.nonNull(drawable)) {
                        out = createNonTransparentLayerDrawable(drawable,defaultOpaqueColor);
                    }
                    return out;
                }
            };
    }


    @Keep
    public static IExtDrawable addOpaqueTransfomaion(IExtDrawable extDrawable,@ColorInt int defaultOpaqueColor) {
        if(UtilsObjects.nonNull(extDrawable)) {
            ExtTransformation opaqueTransformation = getOpaqueTransformation(defaultOpaqueColor);
            extDrawable.addTransformation(opaqueTransformation);
        }
        return extDrawable;
    }

}
