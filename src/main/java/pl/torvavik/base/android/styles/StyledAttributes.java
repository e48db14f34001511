/*
 * Reads theme-styled values for a list of attribute ids and keeps one TypedArray per id. Each
 * value is addressed by the id's position in the styleable array and read from slot 0 of its own
 * TypedArray. The constructor resolves the default style from defStyleAttr when one is given and
 * then obtains all the arrays at once. The getters return the caller's default when a position is
 * past the end of the list. Call recycle once the values have been read, and do not use the
 * getters after that.
 */
package pl.torvavik.base.android.styles;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public  class StyledAttributes {
    private List<TypedArray> typedArrays;

    /**
     * Reads values from the theme alone, with no XML attributes and no default style.
     */
    public StyledAttributes(Resources.Theme theme, int[] styleable){
        this(theme, null, 0, 0, styleable);
    }

    public StyledAttributes(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes, int[] styleable) {
        // A non-zero defStyleAttr takes precedence over the passed defStyleRes: the style it
        // points to in the theme replaces it, and the result is 0 when the theme does not set that
        // attribute.
        if (defStyleAttr != 0) {
            defStyleRes = resolveStyleResId(theme, defStyleAttr);
        }
        typedArrays = obtainStyledAttributes(theme, attrs, defStyleRes, styleable);
    }

    private int resolveStyleResId(Resources.Theme theme, int defStyleAttr) {
        TypedArray styledAttributes = theme.obtainStyledAttributes(new int[]{defStyleAttr});
        int styleRes = 0;
        try {
            styleRes = styledAttributes.getResourceId(0, 0);
        } finally {
            styledAttributes.recycle();
        }
        return styleRes;
    }

    private List<TypedArray> obtainStyledAttributes(Resources.Theme theme, AttributeSet attrs, int defStyleRes, int[] styleables) {
        final List<TypedArray> typedArrays = new ArrayList<>();
        for (int styledAttr : styleables) {
            // defStyleAttr is passed as 0 because the constructor has already resolved it into
            // defStyleRes.
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, new int[]{styledAttr}, 0, defStyleRes);
            typedArrays.add(typedArray);
        }
        return typedArrays;
    }

    public void recycle(){
        if(this.typedArrays != null) {
            for (TypedArray typedArray : this.typedArrays) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Example: with styleable {A, B}, index 1 reads B from the second TypedArray, while index 2
     * returns null.
     */
    public Drawable getDrawable(int index){
        return this.typedArrays != null && this.typedArrays.size() > index
                ? this.typedArrays.get(index).getDrawable(0) : null ;
    }


    public float getDimension(int index, float defValue) {
        return this.typedArrays != null && this.typedArrays.size() > index
                ? this.typedArrays.get(index).getDimension(0,defValue) : defValue;
    }

    public boolean getBoolean(int index, boolean defValue){
        return this.typedArrays != null && this.typedArrays.size() > index
                ? this.typedArrays.get(index).getBoolean((0), defValue)
                : defValue;
    }

    public int getColorInt(int index, int defValue) {
        return this.typedArrays != null && this.typedArrays.size() > index
                ? this.typedArrays.get(index).getColor(0,defValue)
                : defValue;
    }

    /**
     * Does not use the stored arrays: it resolves attr through the context's theme, following
     * references, and yields 0 when attr is 0 or no resource is found, since a new TypedValue
     * starts with resourceId 0.
     */
    public int getResIdFromAttribute(final Context context, final int attr) {
        if (attr == 0) {
            return 0;
        }
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }
}
