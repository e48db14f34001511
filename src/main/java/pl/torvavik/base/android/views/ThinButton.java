/*
 * A Button that can be held to a fixed physical height and can force its width to wrap its
 * content. Every constructor ends in init, which reads the ThinButton styleable attributes once:
 * optional uniform margins, the wrap flag, and a height in millimetres that is converted to pixels
 * when thinness is on. onMeasure then applies that pixel height as an exact height spec.
 * setLayoutParams applies the wrap rule to each params object the button receives.
 */
package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;

public class ThinButton extends Button implements ExtendedDialog.IOnShowListener {
    /**
     * Pixel height computed in init from maxHeight_mm; it is read only while _isThinEnabled is
     * true.
     */
    private int _newHeight;
    private boolean _isThinEnabled;

    private static final boolean DISALLOW_WRAP_DEFAULTS = true;
    /**
     * init overwrites this starting value with the disallowWrap attribute, which defaults to false
     * there.
     */
    private boolean _disallowWrap = DISALLOW_WRAP_DEFAULTS;

    @SuppressWarnings("unused")
    public ThinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The thin button style resource is the fallback when neither the XML nor the theme
        // attribute supplies a value.
        init(context,attrs,defStyleAttr,R.style.ButtonStyle_Thin);

    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("unused")
    public ThinButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs,defStyleAttr,defStyleRes);
    }

    @SuppressWarnings("unused")
    public ThinButton(Context context, IExtDrawable iExtDrawableCopy) {
        this(context);
        applyThemeNoCopy(iExtDrawableCopy);
    }

    @SuppressWarnings("unused")
    public ThinButton(Context context) {
        this(context,(AttributeSet) null);
    }

    @SuppressWarnings("unused")
    public ThinButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyleThin);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleResId) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThinButton, defStyleAttr, defStyleResId);
        try {
            boolean isStyleEnabled = ta.getBoolean(R.styleable.ThinButton_style_enabled,false);

            boolean applyMargins = ta.getBoolean(R.styleable.ThinButton_apply_margin,false);
            setApplyMargin(applyMargins);

            // One layout_margin dimension is applied to all four sides, and only when
            // style_enabled is set. getDimension returns pixels, and the int cast truncates them,
            // so 7.8 px becomes 7.
            if(isStyleEnabled) {
                int layout_margin =
                        (int) ta.getDimension(
                            R.styleable.ThinButton_layout_margin, 0.0f
                        );
                setMarginStart(layout_margin);
                setMarginEnd(layout_margin);
                setMarginTop(layout_margin);
                setMarginBottom(layout_margin);

            }
            _isThinEnabled = ta.getBoolean(R.styleable.ThinButton_isThinEnabled, false);
            _disallowWrap = ta.getBoolean(R.styleable.ThinButton_disallowWrap,false);
            // When maxHeight_mm is absent the height is 6.2 mm. The pixel value is truncated once
            // here and then used both as the max height and in onMeasure.
            if(_isThinEnabled){
                float maxHeight =
                        ta.getFloat(R.styleable.ThinButton_maxHeight_mm, 6.2f);
                float i = AndroidConversions.mm2px(context,maxHeight);
                _newHeight = (int) i;
                setMaxHeight(_newHeight);
            }
        } finally {
            ta.recycle(); // TypedArrays are a shared resource.
        }
    }
    @Override
    public void isShowing() {

    }

    /**
     * Re-applies the current params so the width rule takes effect at once. If there are no params
     * yet, that call does nothing, but the flag still applies to later params.
     */
    public void disallowWrap() {
        _disallowWrap = true;
        setLayoutParams(getLayoutParams());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Null params are dropped rather than passed to the superclass.
        if(params!=null){
            if(_disallowWrap) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            super.setLayoutParams(params);
        }
    }

    /**
     * Only the height spec is replaced. With thinness on, the button is measured exactly
     * _newHeight pixels tall whatever the parent offers, and the width is measured normally.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* Apply new height value */
        super.onMeasure(widthMeasureSpec,
            _isThinEnabled ?
                android.view.View.MeasureSpec.makeMeasureSpec(_newHeight , android.view.View.MeasureSpec.EXACTLY ):
                    heightMeasureSpec);
    }
}
