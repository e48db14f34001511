package pl.torvavik.base.android.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.styles.StyledAttributes;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.ui.base.TextSizes;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;

/**
 * TextView class which is inherits prom common {@link android.widget.TextView}
 * and overrides accessibility class implementing {@link #getAccessibilityClassName() }
 * If enabled, defined margins are set on {@link ViewGroup.MarginLayoutParams} in {@link #setLayoutParams },
 * or can be applied later by {@link #applyMarginsOnLayoutParams() }
 */
@SuppressLint("AppCompatCustomView")
public class TextView extends android.widget.TextView {

    /**
     * Off by default. When on, setLayoutParams overwrites the margins of MarginLayoutParams with
     * the stored values.
     */
    private boolean _applyMargin = false;

    /**
     *
     * @param applyMargin if true will set margins which has been defined on margin layout params.
     */
    public void setApplyMargin(boolean applyMargin) {
        _applyMargin = applyMargin;
    }

    public boolean applyMargin(){
        return _applyMargin;
    }


    public TextView(Context context) {
        this(context,null);
    }

    public TextView(Context context, AttributeSet attrs) {
        // Defaults to R.attr.textStyle. The three-argument constructor then adds
        // R.style.ButtonStyle as the default style resource.
        this(context, attrs,R.attr.textStyle);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs,defStyleAttr, R.style.ButtonStyle);
    }

    @TargetApi(21)
    @RequiresApi(api = 21)
    public TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private int _marginStart;
    private int _marginEnd;
    private int _marginTop;
    private int _marginBottom;

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleResId) {
            // The getters below read by position in this array, from 0 textColor to 9
            // apply_margin. Reordering or inserting entries shifts every index.
            int[] styleable = new int[]{
                    R.attr.textColor,
                    R.attr.style_enabled,
                    R.attr.minWidth,
                    R.attr.minHeight,
                    R.attr.layout_margin,
                    R.attr.background,
                    R.attr.paddingStart,
                    R.attr.paddingEnd,
                    R.attr.apply_padding,
                    R.attr.apply_margin};
            //get usual theme from context
            Resources.Theme theme = context.getTheme();
            //get attributes set
            StyledAttributes styledAttributes = new StyledAttributes(theme, attrs, defStyleAttr, defStyleResId, styleable);
            try {
            // apply_margin is read on its own, so margins can be stored without style_enabled.
            boolean applyMargin  = styledAttributes.getBoolean(9, false);
            setApplyMargin(applyMargin);
            boolean style_enabled = styledAttributes.getBoolean(1,false);
            if(style_enabled){
                Drawable background = styledAttributes.getDrawable(5);
                setBackground(background);
                int textColor = styledAttributes.getColorInt(0, R.color.white);
                setTextColor(textColor);
                // The dimensions are truncated to int. For example, 15.7 becomes 15.
                float _buttonMinWidth = styledAttributes.getDimension(2, 50);
                setMinWidth((int) _buttonMinWidth);
                float _buttonMinHeight = styledAttributes.getDimension(3, 15);
                setMinHeight((int) _buttonMinHeight);
            }
            // A single layout_margin value is used for all four sides, so 8 gives 8 on each side.
            // These values are only stored. They reach the layout params only while applyMargin()
            // is true.
            if(style_enabled || applyMargin) {
                int _buttonMargin = (int) styledAttributes.getDimension(4, 0);
                setMarginStart(_buttonMargin);
                setMarginEnd(_buttonMargin);
                setMarginTop(_buttonMargin);
                setMarginBottom(_buttonMargin);
            }
            boolean bPadding = styledAttributes.getBoolean(8 ,
                    false);
            if(style_enabled || bPadding) {
                float paddingStart = styledAttributes.getDimension(6 , 0);
                float paddingEnd = styledAttributes.getDimension(7 , 0);
                // Start and end padding are passed as left and right. Top and bottom are forced to
                // 0, which replaces any vertical padding set earlier.
                setPadding((int) paddingStart, 0, (int) paddingEnd, 0);
            }
        } finally {
            // In finally, so the attributes are released even when a getter throws.
            styledAttributes.recycle();
        }

    }

    /**
     * Only MarginLayoutParams, or a subclass, are changed. Null or other params are ignored. Start
     * and end are written as left and right.
     */
    private void applyMargins(ViewGroup.LayoutParams params, int start, int top, int end, int bottom){
        if(params != null  &&
                ViewGroup.MarginLayoutParams.class
                        .isAssignableFrom(params.getClass())) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(start, top, end, bottom);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services see this class's name rather than android.widget.TextView.
        return TextView.class.getName();
    }


    private void invalidateLayerDrawable(){
        Drawable background = getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.invalidateSelf();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The caller's params object is changed in place before super, so the margins are in place
        // for the layout it requests.
        applyLayoutParams(params);
        super.setLayoutParams(params);
    }

    private void applyLayoutParams(ViewGroup.LayoutParams params){
        if(applyMargin()) {
            applyMargins(params, getMarginStart(), getMarginTop(), getMarginEnd(), getMarginBottom());
        }
    }

    /**
     * apply margins for parent of {@link ViewGroup.MarginLayoutParams}
     */
    public void applyMarginsOnLayoutParams(){
        // For when margins were enabled after params were set. It changes the params in place and
        // does not request layout itself. With no params set, nothing happens.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        applyLayoutParams(layoutParams);
    }

    /**
     * @return {@link #_marginStart}
     */
    public int getMarginStart() {
        return _marginStart;
    }

    /**
     * @return {@link #_marginEnd}
     */
    public int getMarginEnd() {
        return _marginEnd;
    }

    /**
     * @param marginStart set {@link #_marginStart}
     */
    public void setMarginStart(int marginStart) {
        _marginStart = marginStart;
    }

    /**
     * @param marginEnd  set {@link #_marginEnd}
     */
    public void setMarginEnd(int marginEnd) {
        _marginEnd = marginEnd;
    }

    /**
     * @return {@link #_marginTop}
     */
    public int getMarginTop() {
        return _marginTop;
    }

    /**
     * @return {@link #_marginBottom}
     */
    public int getMarginBottom() {
        return _marginBottom;
    }

    /**
     * @param marginTop set {@link #_marginTop}
     */
    public void setMarginTop(int marginTop) {
        _marginTop = marginTop;
    }

    /**
     * @param marginBottom set {@link #_marginBottom}
     */
    public void setMarginBottom(int marginBottom) {
        _marginBottom = marginBottom;
    }


    /**
     * apply non null theme without copy
     *
     * @param extDrawable theme to apply
     */
    public void applyNonNullThemeNoCopy(IExtDrawable extDrawable) {
        // Passing this picks the android.widget.TextView overload, not the View one.
        applyNonNullThemeNoCopy(this, extDrawable);
    }

    /**
     * apply non null theme by optional copy
     *
     * @param extDrawable theme to apply
     * @param asCopy      if true will copy
     */
    public void applyNonNullTheme(IExtDrawable extDrawable, boolean asCopy) {
        applyNonNullTheme(this, extDrawable, asCopy);
    }

    /**
     * apply theme without copy
     *
     * @param extDrawable theme to apply
     */
    public void applyThemeNoCopy(IExtDrawable extDrawable) {
        // Uses the null-checked path, so a null extDrawable changes nothing.
        applyNonNullThemeNoCopy(extDrawable);
    }

    /**
     * apply theme by optional copy
     *
     * @param extDrawable theme to apply
     * @param asCopy      if true will copy
     */
    public void applyTheme(IExtDrawable extDrawable, boolean asCopy) {
        applyTheme(this, extDrawable, asCopy);
    }

    /**
     * apply background field to this view
     *
     * @param drawable to apply
     */
    public void applyBackground(IExtDrawable drawable) {
        applyBackground(this, drawable);
    }

    /**
     * apply bounded color of drawable as text color of this View
     *
     * @param drawable drawable from which colors will be applied
     */
    public void applyTextColor(IExtDrawable drawable) {
        applyBoundedColor(this, drawable);
    }

    /**
     * apply theme or colors to view unless its id is in excluded ids
     *
     * @param maybeTextView maybe textview to apply style or colors
     * @param excludedIds   to be excluded
     * @param bgColor       color to set
     * @param textColor     color to set
     * @param extDrawable       colors to set
     */
    public static void applyTextView(
            View maybeTextView,
            int[] excludedIds,
            int bgColor,
            int textColor,
            IExtDrawable extDrawable) {
        // Null views and views whose id is in excludedIds are left untouched. Views for which
        // isExactTextView holds take background and text color from extDrawable. All others get
        // bgColor and textColor.
        if (UtilsObjects.nonNull(maybeTextView)) {
            int id = UtilsViewsBase.getId(maybeTextView);
            boolean isExcluded = ArraysManipulation.contains(excludedIds, Integer.valueOf(id));
            //skip if was in excluded ids
            if (!(isExcluded)) {
                if (isExactTextView(maybeTextView)) {
                    applyNonNullThemeNoCopy(maybeTextView, extDrawable);
                } else {
                    setBackgroundColor(maybeTextView, bgColor);
                    setTextColor(maybeTextView, textColor);
                }
            }
        }
    }

    /**
     * apply text view colors optionally traversing children
     *
     * @param maybeViewGroup from which will be traversal by method {@link #applyTextView(View, int[], int, int, IExtDrawable)}
     *                       is applied if {@code isViewGroup}
     * @param doTraversal    if traversal applied
     * @param excludedIds    ids for color
     * @param bgColor        color to apply
     * @param textColor      color to apply
     * @param extDrawable        colors to apply
     */
    public static void applyTraversalTextView(
            View maybeViewGroup,
            boolean doTraversal,
            final int[] excludedIds,
            final int bgColor,
            final int textColor,
            final IExtDrawable extDrawable) {
        ViewGroup maybeGroup = UtilsViewsBase.asViewGroup(maybeViewGroup);
        if (doTraversal && UtilsObjects.nonNull(maybeGroup)) {
            // The first pass targets this class, the second android.widget.TextView.
            UtilsViewsBase.onTraversalFor(maybeGroup, new UtilsViewsBase.IOnChild<TextView>() {
                @Override
                public void onViewGroup(ViewGroup viewGroup) {
                }

                @Override
                public void onView(TextView maybeView, ViewGroup parent) {
                    applyTextView(maybeView, excludedIds, bgColor, textColor, extDrawable);
                }
            }, TextView.class);
            UtilsViewsBase.onTraversalFor(maybeGroup, new UtilsViewsBase.IOnChild<android.widget.TextView>() {
                @Override
                public void onViewGroup(ViewGroup viewGroup) {
                }

                @Override
                public void onView(android.widget.TextView maybeView, ViewGroup parent) {
                    if (UtilsObjects.isAssignableToClass(maybeView, android.widget.TextView.class)) {
                        applyTextView(maybeView, excludedIds, bgColor, textColor, extDrawable);
                    }
                }
            }, android.widget.TextView.class);
        } else {
            // Without traversal, or when the view is not a ViewGroup, only the given view is
            // handled.
            applyTextView(maybeViewGroup, excludedIds, bgColor, textColor, extDrawable);
        }
    }

    /**
     * Resolves the string through the view's own context, then sets it like the String overload.
     */
    public static <T extends View> boolean setText(T maybeTextView, int res) {
        Context context = UtilsViewsBase.getContext(maybeTextView);
        String string = UtilsResources.getString(context, res);
        return setText(maybeTextView, string);

    }


    /**
     * Returns false when the view cannot be used as an android.widget.TextView, and nothing is
     * set.
     */
    public static <T extends View> boolean setText(T maybeTextView, String text) {
        android.widget.TextView textView = asBase(maybeTextView);
        if (UtilsObjects.nonNull(textView)) {
            textView.setText(text); return true;
        }
        return false;
    }

    public static <T extends View> boolean setTextColor(T maybeTextView, int textColor) {
        android.widget.TextView textView = asBase(maybeTextView);
        if (UtilsObjects.nonNull(textView)) {
            textView.setTextColor(textColor);
            return true;
        }
        return false;
    }

    /**
     * The second argument is applied as the background color.
     */
    public static <T extends View> boolean setBackgroundColor(T maybeTextView, int textColor) {
        android.widget.TextView textView = asBase(maybeTextView);
        if (UtilsObjects.nonNull(textView)) {
            textView.setBackgroundColor(textColor);
            return true;
        }
        return false;
    }

    public static <T extends View> boolean setBackground(T maybeTextView, Drawable background) {
        android.widget.TextView textView = asBase(maybeTextView);
        if (UtilsObjects.nonNull(textView)) {
            textView.setBackground(background);
            return true;
        }
        return false;
    }

    public static <V extends View> android.widget.TextView asBase(V maybeTextView) {
        return as(maybeTextView, android.widget.TextView.class);
    }


    public static <V extends View> TextView asThis(V maybeTextView) {
        return asThisExtending(maybeTextView, TextView.class);
    }


    public static <V extends View, T extends TextView> T asThisExtending(V maybeTextView, Class<T> forClass) {
        return as(maybeTextView, forClass);
    }


    public static boolean isAssignable(View maybeTextView, Class<? extends TextView> forClass) {
        return UtilsObjects.isAssignableFrom(maybeTextView, forClass);
    }


    public static boolean isExactThis(View maybeTextView, Class<? extends TextView> forClass) {
        return UtilsObjects.isAssignableToClass(maybeTextView, forClass);
    }


    public static boolean isExactTextView(View maybeTextView) {
        return UtilsObjects.isAssignableToClass(maybeTextView, TextView.class);
    }


    public static <V extends View, T extends android.widget.TextView> T as(V maybeTextView, Class<T> forClass) {
        return UtilsViewsBase.as(maybeTextView, forClass);
    }

    /**
     * set bounded colors and background from drawable without copy
     *
     * @param maybeTextView main view to apply theme
     * @param extDrawable   theme to apply
     */
    public static <T extends View> void applyNonNullThemeNoCopy(T maybeTextView, IExtDrawable extDrawable) {
        // Narrows to this class first. A View argument resolves here, and android.widget.TextView
        // arguments resolve to the overload below.
        applyNonNullTheme(TextView.asThis(maybeTextView), extDrawable, false);
    }

    /**
     * set bounded colors and background from drawable without copy
     *
     * @param textView    main target to apply theme
     * @param extDrawable theme to apply
     */
    public static <T extends android.widget.TextView> void applyNonNullThemeNoCopy(T textView, IExtDrawable extDrawable) {
        applyNonNullTheme(textView, extDrawable, false);
    }

    /**
     * set bounded colors and background from drawable by optional coping drawable
     *
     * @param textView    main target to apply theme
     * @param extDrawable theme to apply
     * @param copy        if true will be copied
     */
    public static <T extends android.widget.TextView> void applyNonNullTheme(T textView, IExtDrawable extDrawable, boolean copy) {
        if (extDrawable != null) {
            applyTheme(textView, extDrawable, copy);
        }
    }

    /**
     * set background and bounded color from drawable
     *
     * @param textView    target to apply theme
     * @param extDrawable theme to apply
     * @param asCopy      if true drawable will be copied first
     */
    public static <T extends android.widget.TextView> void applyTheme(T textView, IExtDrawable extDrawable, boolean asCopy) {
        Context context = UtilsViewsBase.getContext(textView);
        // With asCopy the given extDrawable is left unchanged. Background and text color always
        // come from the same instance.
        IExtDrawable applyInstance = asCopy ? UtilsThemes.copy(extDrawable, context) : extDrawable;
        applyBackground(textView, applyInstance);
        applyBoundedColor(textView, applyInstance);
    }

    public static <T extends android.widget.TextView> void applyBackground(T textView, IExtDrawable extDrawable) {
        Drawable drawable = UtilsThemes.getDrawable(extDrawable);
        setBackground(textView, drawable);
    }

    public static <T extends android.widget.TextView> void applyBoundedColor(T textView, IExtDrawable extDrawable) {
        // 0 is fully transparent, so without a bounded color the text becomes invisible.
        int boundedColor = UtilsThemes.getBoundedColorOf(extDrawable, 0);
        setTextColor(textView, boundedColor);
    }
    public static <T extends android.widget.TextView> void setTextSpSize(T textView,@TextSizes.TextSizeUnit int unit) {
        if(UtilsObjects.nonNull(textView)){
            // The value is taken as scaled pixels, so 14 gives 14sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unit);
        }
    }

}
