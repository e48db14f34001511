package pl.torvavik.base.android.utils.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.android.instrumentations.CycleInstrumentation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.xml.UtilsXml;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

/**
 * Class UtilsViewsBase for android views bound actions.
 * Intended for organize view actions
 */
@SuppressWarnings("WeakerAccess,unused")
public class UtilsViewsBase {

    /**
     * Column indices into each row returned by getListenerInfoTraversal. LI_TRAVERSAL_COUNT is the
     * row width and must stay one above the highest index.
     */
    public static final int LI_TRAVERSAL_OTL = 4;
    public static final int LI_TRAVERSAL_OCL = 3;
    public static final int LI_TRAVERSAL_LI = 2;
    public static final int LI_TRAVERSAL_PARENT = 1;
    private static final int LI_TRAVERSAL_TOSTR = 0;
    public static final int LI_TRAVERSAL_COUNT = 5;

    @SuppressWarnings("RedundantCast")
    public static int generateViewId() {
        // Generate a non-zero ID
        final int maxViewIdMask = (1 << 24) - 1;
        // If another thread changes the counter between get and compareAndSet, the set fails and
        // the loop retries, so two callers never get the same value from one counter state.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // clamp to the range under the high byte
            int newValue = result + 1;
            // The stored counter stays in 1..16777215 ((1 << 24) - 1), which keeps the high byte
            // clear. aapt resource IDs carry a non-zero package byte there, so the two cannot
            // collide. After 16777215 the next stored value is 1, so 0 is never produced.
            if (newValue > maxViewIdMask) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                // Returns the value read before the increment. A counter holding 5 returns 5 and
                // leaves 6 stored.
                return result;
            }
        }
    }

    /**
     * Starts at 1, so the first generated ID is 1 and 0 is never handed out.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private static final AtomicInteger sNextGeneratedShifted24Id = new AtomicInteger(0x03000000);

    public static ImageView getFirstChildImageView(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup customViewGroup = (ViewGroup) v;
            // Checks direct children only and returns the first match in index order. Nested
            // ImageViews are not found, and a non-group view yields null.
            for (int i = 0; i < customViewGroup.getChildCount(); i++) {
                if (customViewGroup.getChildAt(i) instanceof ImageView) {
                    return (ImageView) customViewGroup.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Try get activity from view context.
     *
     * @param view the view
     * @return the activity or null
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Walks down the wrapper chain until an Activity is found. A base context that is not a
        // ContextWrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Add 1px wide border to view
     *
     * @param view        the view.
     */
    public static void addBorderToView(View view) {
        addBorderToView(view, Color.BLACK, 1);
    }
    /**
     * Add border to view
     *
     * @param view        the view.
     * @param borderColor the border color.
     * @param borderWidth the border width.
     */
    @SuppressWarnings("deprecation")
    public static void addBorderToView(View view, int borderColor, int borderWidth) {
        if (view != null) {
            // getCurrent() takes the drawable shown right now, such as one state of a
            // StateListDrawable. The new background then keeps that single state and no longer
            // follows view state changes.
            Drawable currentDrawable = view.getBackground();
            if (currentDrawable != null) {
                currentDrawable = currentDrawable.getCurrent();
            }
            LayerDrawable outlinedDrawable = createLayerBorderDrawable(currentDrawable, borderColor, borderWidth);
            // Each call wraps the current background again, so repeated calls stack another border
            // layer.
            view.setBackgroundDrawable(outlinedDrawable);
        }
    }

    /**
     * Creates a layer drawable with a border over the given drawable.
     *
     * @param bottomLayerDrawable the drawable under the border.
     * @param borderColor      the border color.
     * @param borderWidth      the border width.
     * @return the layer drawable.
     */
    public static LayerDrawable createLayerBorderDrawable(Drawable bottomLayerDrawable,
                                                          int borderColor, int borderWidth) {
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        //get border color and style parameters
        border.getPaint().setColor(borderColor);
        // STROKE paints only the outline, so the layer underneath stays visible inside the border.
        border.getPaint().setStyle(Paint.Style.STROKE);
        //define border width
        border.getPaint().setStrokeWidth(borderWidth);
        //existing drawable goes below the border
        int numLayers = 1 + (bottomLayerDrawable != null ? 1 : 0);
        // LayerDrawable draws index 0 first, so the given drawable sits below and the border on
        // top. With a null drawable, only the border layer exists.
        Drawable[] drawables = new Drawable[numLayers];
        drawables[0] = (numLayers > 1 ? bottomLayerDrawable : border);
        if(numLayers > 1) { drawables[1] = border; }
        return new LayerDrawable(drawables);
    }

    /**
     * Set view background from res prim color or default.
     *
     * @param <V>         the type parameter of view.
     * @param view        the view.
     * @param res         the gradient drawable xml res id.
     * @param colorResDef the default color.
     * @param alpha       the alpha (0-255) or (-1) for default
     */
    public static <V extends View> void setViewBackgroundFromResPrimColorOrDefault(V view,
                                                                                   int res,
                                                                                   @ColorRes int colorResDef,
                                                                                   int alpha) {
        if (view != null) {
            Context context = view.getContext();
            UtilsXml.Gradient g;
            try {
                // If the gradient xml cannot be read, a fallback gradient uses colorResDef as its
                // start color.
                g = UtilsXml.tryReadGradient(UtilsXml.readFromXml(context, res));
            } catch (Exception ex){
                ex.printStackTrace();
                g = new UtilsXml.Gradient(
                        colorResDef,0,0,0);
            }
            int color;
            try {
                // The start color is looked up as a color resource ID. If no such resource exists,
                // colorResDef is used as a raw color value. colorResDef therefore serves as both a
                // resource ID and a color in the two fallbacks.
                color = context.getResources().getColor(g.getStartColor());
            } catch (Resources.NotFoundException ignored){
                color = colorResDef;
            }
            view.setBackgroundColor(color);
            // setBackgroundColor leaves a color drawable as the background, so getBackground is
            // non-null here. The alpha applies to that drawable only, not to the view's content.
            if(alpha != -1) { view.getBackground().setAlpha(alpha); }
        }
    }

    /**
     * Set toolbar double lined title.
     *
     * @param toolbar the toolbar view.
     */
    public static void setToolbarDoubleLineTitle(View toolbar) {
        // Looks up the platform's action bar title ID by name. 0 means the running platform
        // defines no such ID.
        int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        //set double line title
        if (resId > 0) {
            TextView actionBarTV =
                    (TextView) toolbar.findViewById(resId);
            if (actionBarTV != null) {
                actionBarTV.setSingleLine(false);
                actionBarTV.setMaxLines(2);
            }
        }
    }

    /**
     * Perform cast if there is a views type.
     *
     * @param <T>       the castable type parameter.
     * @param view      the viws to cast to class.
     * @param asViewClass the cast to view class.
     * @return the castTo object or null.
     */
    public static <T extends View> T as(View view, Class<? extends T> asViewClass) {
        // Checks the runtime class, so subclasses of asViewClass match. A null view or class
        // yields null rather than an exception.
        return view != null && asViewClass != null && asViewClass.isAssignableFrom(view.getClass())
                ? (T)view : null;
    }

    /**
     * Id object a view assignable to ViewGroup.
     * @param view the view to check.
     * @return the ViewGroup cast.
     */
    public static ViewGroup asViewGroup(View view) {
        return as(view, ViewGroup.class);
    }

    /**
     * Returns View.VISIBLE state or Gone.
     *
     * @param visible the visible state.
     * @return the integer state of Gone or Visible.
     */
    public static int visibleGone(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Gets invisible view state if visible state is false.
     *
     * @param visible the visible (true) or invisible (false).
     * @return the integer visible or invisible state
     */
    public static int visibleInvisible(boolean visible) {
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Try cast a view to TextView.
     *
     * @param <T>   the castTo object type parameter.
     * @param <V>   the source object type parameter.
     * @param view  the source object.
     * @param textViewClass the cast to class.
     * @return the castTo object or null.
     */
    public static <T extends TextView,V extends View> T tryGetAsTextView(V view,
                                                                         Class<T> textViewClass) {
        return as(view, textViewClass);
    }

    /**
     * Try get textView content as string object if possible.
     *
     * @param <V>  the text view type param.
     * @param view the view may be returned as text view.
     * @return the string from text view.
     */
    public static <V extends View> String tryGetText(V view) {
        return getText(as(view,TextView.class));
    }

    /**
     * Try get char sequence from a {@link TextView}.
     *
     * @param textView the text view to get char sequence from.
     * @return the char sequence or null.
     */
    public static CharSequence getCharSequence(TextView textView) {
        return textView != null ? textView.getText() : null;
    }

    /**
     * Try get char sequence as String from {@link TextView}.
     *
     * @param textView the text view to get char sequence as String from.
     * @return the string object or null
     */
    public static String getText(TextView textView) {
        CharSequence text = getCharSequence(textView);
        return (text != null ? text.toString() : null);
    }
    /**
     * Gets root view from view or null if view is null.
     *
     * @param view the view.
     * @return the root or null if view is null.
     */
    public static View getRootView(View view) {
        return view != null ? view.getRootView() : null;
    }

    /**
     * Try to find a view with id in view
     * and perform cast to the view type class
     * type param.
     *
     * @param <V>      the view type param.
     * @param view     the view to find the view in
     * @param viewId   the view id to find.
     * @param viewType the view type.
     * @return the view casted to given type.
     */
    public static <V> V findById(View view, int viewId, Class<V> viewType) {
        return UtilsObjects.aS(UtilsObjects.nonNull(view) ? view.findViewById(viewId) : null, viewType);
    }

    /**
     * Try to find a view with id in view
     * and perform cast to the view type class.
     *
     * @param <V>      the view type param.
     * @param view     the view to find the view in
     * @param viewId the view id
     * @param viewType the view type.
     * @return the view casted.
     */
    public static <V extends View> V findViewById(View view, int viewId,
                                                  Class<V> viewType) {
        return findById(view, viewId, viewType);
    }

    /**
     * Try to find a view with id in view
     * and perform cast to the {@link View} type.
     *
     * @param <V>      the view type param.
     * @param view     the view to find the view in
     * @param viewId the view id
     * @return the view casted.
     */
    public static <V extends View> V findViewById(View view, int viewId) {
        return (V) findViewById(view, viewId, View.class);
    }

    /**
     * Try find a view in the
     * hierarchy by peek activity decor view root.
     *
     * @param <V>      the viewType parameter.
     * @param activity the activity
     * @param viewId   the view identifier.
     * @return the view asView object or null.
     */
    public static <V extends View> V findViewByIdByDecorRoot(Activity activity, int viewId) {
        View decor = UtilsActivitiesBase.peekDecor(activity);
        View root = getRootView(decor);
        View got = findViewById(root,viewId);
        //noinspection unchecked
        return (V)got;
    }


    /**
     * Try to find a view with id in activity
     * and perform cast to the {@link View} type.
     * @param <V>        the view type param.
     * @param activity   the activity to find the view in
     * @param viewId     the view id
     * @return the view casted.
     */
    public static <V extends View> V findViewById(Activity activity, int viewId) {
        return (V) findViewById(activity, viewId, View.class);
    }
    /**
     * Try to find a view with id in activity
     * and perform cast to the view type class
     * type param.
     *
     * @param <V>        the view type param.
     * @param activity   the activity to find the view in
     * @param viewId     the view id
     * @param viewClass the view type class.
     * @return the view casted to given type.
     */
    public static <V extends View> V findViewById(Activity activity, int viewId,
                                                  Class<V> viewClass) {
        return activity != null ? activity.findViewById(viewId) : null;
    }

    /**
     * Method to measure view and create Point with its bounds method as wrapped.
     *
     * @param view the view.
     * @return the point with width and height.
     */
    public static Point measureViewAsWrap(View view) {
        return measureViewAsWrap(null, view);

    }
    /**
     * Method to measure view and create Point with its bounds method as wrapped.
     *
     * @param parent the parent group of measured view. For unspecified pass null
     * @param view the view.
     * @return the point with width and height.
     */
    public static Point measureViewAsWrap(ViewGroup parent, View view) {
        // UNSPECIFIED lets the view report its desired size. The size part of the spec, the parent
        // size or WRAP_CONTENT, is only passed along with that mode.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec((parent != null ?
                parent.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT),
                View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec((parent != null ?
        parent.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT),
                View.MeasureSpec.UNSPECIFIED);
        // Measures the view directly without laying it out. The measured values are read straight
        // afterwards.
        view.measure(measureSpecWidth,measureSpecHeight);

        int mViewPortWidth = view.getMeasuredWidth();
        int mViewPortHeight = view.getMeasuredHeight();
        return new Point(mViewPortWidth,mViewPortHeight);

    }

    /**
     * Measure view as match parent with measureSpecAtMost.
     *
     * @param view the view.
     * @return the point with measured width and height.
     */
    public static Point measureViewAsMatchAtMost(View view) {

        return measureViewAsMatch(view, View.MeasureSpec.AT_MOST,View.MeasureSpec.AT_MOST);
    }
    /**
     * Measure view as match parent with measureSpecExactly.
     *
     * @param view the view.
     * @return the point with measured width and height.
     */
    public static Point measureViewAsMatchExactly(View view) {

        return measureViewAsMatch(view, View.MeasureSpec.EXACTLY,View.MeasureSpec.EXACTLY);
    }
    /**
     * Measure view as match parent with measureSpecUnspecified.
     *
     * @param view the view.
     * @return the point with measured width and height.
     */
    public static Point measureViewAsMatchUnspecified(View view) {

        return measureViewAsMatch(view, View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Measure view as match parent.
     *
     * @param view the view.
     * @param measureSpecWidthSpecValue the measure spec width spec value.
     * @param measureSpecHeightSpecValue the measure spec height spec value.
     * @return the point with measured width and height.
     */
    public static Point measureViewAsMatch(View view, int measureSpecWidthSpecValue,
                                            int measureSpecHeightSpecValue) {
        // Matching the parent, the spec size is the parent's size (0 for a view without one).
        View parent = getParentAs(view, View.class);
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(parent != null ? parent.getWidth() : 0,
                measureSpecWidthSpecValue);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(parent != null ? parent.getHeight() : 0,
                measureSpecHeightSpecValue);
        view.measure(measureSpecWidth, measureSpecHeight);
        int mViewPortWidth = view.getMeasuredWidth();
        int mViewPortHeight = view.getMeasuredHeight();
        return new Point(mViewPortWidth, mViewPortHeight);

    }


    /**
     * Returns full height of view or 0.
     *
     * @param view the view.
     * @return the full height.
     */
    public static int getFullHeight(View view){

        return getFullHeight(view, true);
    }
    /**
     * Returns visible height of view or 0.
     *
     * @param view the view.
     * @return the full height.
     */
    public static int getVisibleHeight(View view){

        // Passing false leaves every view's visibility unchanged while measuring.
        return getFullHeight(view, false);

    }

    /**
     * Returns full height of view or 0.
     * @param view the view.
     * @param recursive measure views as visible while measuring.
     * @return the full height.
     */
    public static int getFullHeight(View view, boolean recursive) {
        // This first UNSPECIFIED measure lets the view take its desired size. For a group it is
        // the only measure of the group itself.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int maxHeight = 0;
        int lastVisibility = view.getVisibility();
        // Visibility is forced to VISIBLE only while this subtree is measured. It is restored
        // below, after the children have been processed.
        if(recursive) {
            view.setVisibility(View.VISIBLE);
        }
        // A group contributes only the sum of its children's heights, as if they were stacked
        // vertically. The group's own padding and margins are not added. Leaves of 40, 60 and 20
        // px give 120.
        if (ViewGroup.class.isAssignableFrom(view.getClass())) {
            ViewGroup vg = (ViewGroup) view;
            int vs = vg.getChildCount();
            for (int i = 0; i < vs; i++) {
                View m = vg.getChildAt(i);
                maxHeight += getFullHeight(m, recursive);
            }
        }
        else {
            // A leaf is re-measured with its current width as the upper bound, and a view not laid
            // out yet has width 0. The height spec 0 is an UNSPECIFIED spec of size 0, since
            // UNSPECIFIED has mode bits 0.
            spec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);
            view.measure(spec, 0);
            maxHeight += view.getMeasuredHeight();
        }
        if(recursive) {
            view.setVisibility(lastVisibility);
        }
        return maxHeight;
    }


    /**
     * Find views with given description in view traversal.
     *
     * @param out the list to add found views with given description.
     * @param root the traverse starting viewGroup root.
     * @param description the description for views lookup.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void findViewsWithText(List<View> out, ViewGroup root, String description) {
        findViewsWithText(out,root,description,false);
    }

    /**
     * Find views with given description in view traversal.
     *
     * @param out the list to add found views with given description.
     * @param root the traverse starting viewGroup root.
     * @param description the description for views lookup.
     * @param checkVisible the ignore view if not visible.
     */
    public static void findViewsWithText(List<View> out, ViewGroup root,
                                  String description, boolean checkVisible) {
        if(root != null) {
            // A null or empty description adds nothing. The root itself is never tested, only its
            // descendants, depth-first in child order.
            if(!TextUtils.isEmpty(description)) {
                final int cc = root.getChildCount();
                for (int i = 0; i < cc; i++) {
                    final View o = root.getChildAt(i);
                    final CharSequence d = o != null ? o.getContentDescription() : null;
                    if(!TextUtils.isEmpty(d)) {
                        // Matches the content description, not the displayed text, by exact
                        // case-sensitive comparison.
                        if(description.equals(d.toString())) {
                            out.add(o);
                        }
                    }
                    if(o != null && ViewGroup.class.isAssignableFrom(o.getClass())) {
                        // checkVisible only stops descent into a non-VISIBLE group. The group
                        // itself was already tested above and may have been added.
                        if(!checkVisible || o.getVisibility() == View.VISIBLE)
                        findViewsWithText(out, (ViewGroup) o, description,checkVisible);
                    }
                }
            }
        }
    }

    /**
     * Find text view.
     *
     * @param out  the list to add found views with given description.
     * @param root the traverse starting viewGroup root.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void findTextView(List<View> out, ViewGroup root) {
        findTextView(out,root,false);
    }

    /**
     * Find text view.
     *
     * @param out  the list to add found views with given description.
     * @param root the traverse starting viewGroup root.
     * @param checkVisible the ignore view if not visible.
     */
    public static void findTextView(List<View> out, ViewGroup root,boolean checkVisible) {
        if(root != null) {
            final int cc = root.getChildCount();
            for (int i = 0; i < cc; i++) {
                final View o = root.getChildAt(i);
                // Button and EditText extend TextView, so they are collected here too.
                if (o != null && TextView.class.isAssignableFrom(o.getClass())) {
                    out.add(o);
                }
                if (o != null && ViewGroup.class.isAssignableFrom(o.getClass())) {
                    if (!checkVisible || o.getVisibility() == View.VISIBLE)
                    findTextView(out, (ViewGroup) o, checkVisible);
                }
            }
        }
    }
    /**
     * Find button view.
     *
     * @param out  the list to add found views with given description.
     * @param root the traverse starting viewGroup root.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void findButtonView(List<View> out, ViewGroup root) {
        findButtonView(out,root,false);
    }

    /**
     * Find button view.
     *
     * @param out  the list to add found views with given description.
     * @param root the traverse starting viewGroup root.
     * @param checkVisible the ignore not visible subgroups.
     */
    public static void findButtonView(List<View> out, ViewGroup root,boolean checkVisible) {
        if(root != null) {
            final int cc = root.getChildCount();
            for (int i = 0; i < cc; i++) {
                final View o = root.getChildAt(i);
                // Subclasses of Button are collected as well, since the runtime class is checked
                // for assignability.
                if (o != null && Button.class.isAssignableFrom(o.getClass())) {
                    out.add(o);
                }
                if (o != null && ViewGroup.class.isAssignableFrom(o.getClass())) {
                    if (!checkVisible || o.getVisibility() == View.VISIBLE)
                    findButtonView(out, (ViewGroup) o, checkVisible);
                }
            }
        }
    }
    /**
     * Find image view in root.
     *
     * @param out  the list the collect image views to.
     * @param root the traverse starting viewGroup root.
     */
    public static void findImageView(List<View> out, ViewGroup root) {
        findImageView(out,root,false);
    }
    /**
     * Find image view in root.
     *
     * @param out  the list the collect image views to.
     * @param root the traverse starting viewGroup root.
     */
    public static void findImageView(List<View> out, ViewGroup root,boolean checkVisible) {
        if(root != null) {
            final int cc = root.getChildCount();
            for (int i = 0; i < cc; i++) {
                final View o = root.getChildAt(i);
                if (o != null && ImageView.class.isAssignableFrom(o.getClass())) {
                    out.add(o);
                }
                if (o != null && ViewGroup.class.isAssignableFrom(o.getClass())) {
                    if (!checkVisible || o.getVisibility() == View.VISIBLE)
                    findImageView(out, (ViewGroup) o, checkVisible);
                }
            }
        }
    }

    /**
     * Find views group in root.
     *
     * @param out  the list the add views to.
     * @param root the traverse starting viewGroup root.
     */
    public static void findView(List<View> out, ViewGroup root) {
        findView(out,root,false);
    }
    /**
     * Find views group in root.
     *
     * @param out  the list the add views to.
     * @param root the traverse starting viewGroup root.
     * @param checkVisible the filter for visible views from subgroups.
     */
    public static void findView(List<View> out, ViewGroup root, boolean checkVisible) {
        if(root != null) {
            final int cc = root.getChildCount();
            for (int i = 0; i < cc; i++) {
                final View o = root.getChildAt(i);
                // Always true for a non-null child, so every descendant is added, groups included,
                // in depth-first pre-order.
                if (o != null && View.class.isAssignableFrom(o.getClass())) {
                    out.add(o);
                }
                if (o != null && ViewGroup.class.isAssignableFrom(o.getClass())) {
                    // With checkVisible, a non-VISIBLE group is still added above, but its
                    // children are skipped.
                    if(!checkVisible || o.getVisibility() == View.VISIBLE)
                        findView(out,(ViewGroup)o, checkVisible);
                }
            }
        }
    }

    /**
     * Set safely text size to all TextView children of ViewGroup root.
     *
     * @param <T>    the textView parameter.
     * @param root   the root viewGroup.
     * @param spSize the size in sp.
     */
    public static <T extends TextView> void setTextSizeToAllChild(ViewGroup root, int spSize) {
        //noinspection ConstantConditions
        if(root != null) {
            final int cc = root.getChildCount();
            for (int i = 0; i < cc; i++) {
                final View o = root.getChildAt(i);
                if(o != null) {
                    // Only TextViews receive the size, and other groups are recursed into. The
                    // size is in sp, so it follows the user's font scale.
                    if (TextView.class.isAssignableFrom(o.getClass())) {
                        ((T)o).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                spSize);
                    } else if (ViewGroup.class.isAssignableFrom(o.getClass())) {
                        setTextSizeToAllChild((ViewGroup) o, spSize);
                    }
                }
            }
        }
    }


    /**
     * On children log log traversal as phase
     *
     * @param root traversal start root
     * @param tag  phase tag
     */
    public static void onChildLog(ViewGroup root, final String tag) {
        // Groups are logged through onViewGroup before their children, and leaves through onView.
        // Output goes to standard output.
        onTraversal(root, new IOnChild<View>() {
            @Override
            public void onView(View child, ViewGroup parent) {
                logForTag(child, tag);
            }

            @Override
            public void onViewGroup(ViewGroup parent) {
                logForTag(parent, tag);
            }
        });
    }

    /**
     * Inner log of children
     *
     * @param child child to log
     * @param tag   tag on log
     */
    private static void logForTag(View child, String tag) {
        // A null child is still logged, with placeholder text instead of its class and ID.
        System.out.println(tag + AsciiStrings.STRING_COLON + (child != null ? child.getClass().getSimpleName() : "view null") + AsciiStrings.STRING_SPACE +
                "id" + AsciiStrings.STRING_COLON + AsciiStrings.STRING_SPACE + (child != null ? child.getId() : "can't eval as view is null"));
    }

    /**
     * On traversal.
     *
     * @param root root touchable traversal
     * @param iOnChild callbacks on traversal event
     */
    public static <V extends View> void onTraversalFor(final ViewGroup root, final IOnChild<V> iOnChild, final Class<V> forClass) {
        onTraversal(root, new IOnChild<View>() {
            // Group events are dropped; only matching leaves reach the caller's callback.
            @Override
            public void onViewGroup(ViewGroup view) {

            }

            @Override
            public void onView(View view, ViewGroup parent) {
                // Only non-group views reach this point, so forClass is matched against leaves
                // only.
                if(UtilsObjects.isAssignableFrom(view, forClass)) {
                    // The parent passed on is the traversal root, not the child's direct parent.
                    iOnChild.onView((V) view, root);
                }
            }
        });
    }

    /**
     * the events callbacks for View.
     * @param <V> the view type.
     */
    public interface IOnChild<V> {

        /**
         * On view group.
         * @param parent the parent view.
         */
        void onViewGroup(ViewGroup parent);

        /**
         * On view.
         * @param child the child view.
         * @param parent the parent view group.
         */
        void onView(V child, ViewGroup parent);
    }

    /**
     * Apply neutral or caution colors theme ant traverse childs.
     *
     * @param root the view tree root.
     * @param state the caution or neutral state
     * @param i settings provider.
     */
    @SuppressWarnings("ConstantConditions")
    public static void applyNeutralOrCautionTheme(View root, ISettings i, int[] excludeIds,@CycleInstrumentation.State int state){
         ITheme theme = UtilsThemes.get(i);
         applyNeutralOrCautionTheme(root,theme,excludeIds,state);
    }

    /**
     * Apply neutral or caution colors theme ant traverse childs.
     *
     * @param root the view tree root.
     * @param state the caution or neutral state
     * @param theme themes provider.
     */
    @SuppressWarnings("ConstantConditions")
    public static void applyNeutralOrCautionTheme(View root, ITheme theme, int[] excludeIds,@CycleInstrumentation.State int state){
        // load themes drawable
        IExtDrawable neutralOrCaution = ExtDrawable.getStatedDrawable(theme, state);
        // get background color depending on display theme
        int colorBackground = ExtDrawable.getExtDrawableColor(neutralOrCaution, 0,false);
        // get foreground color
        int colorText = ExtDrawable.getExtDrawableColor(neutralOrCaution, IExtDrawable.DEF_COLOR_1,true);
        // apply background to selected views
        pl.torvavik.base.android.views.TextView.applyTraversalTextView(root, true, excludeIds,
                colorBackground,
                colorText, neutralOrCaution);
    }

    /**
     * Gets context of view.
     *
     * @param view the view.
     * @return the context or null.
     */
    public static Context getContext(View view) {
        return UtilsObjects.nonNull(view) ? view.getContext() : null;
    }

    /**
     * Sets visibility state for view. (a null safe operation)
     *
     * @param view    the view.
     * @param visible new state is visible (true) or invisible(false).
     */
    public static void setVisibleGone(View view, boolean visible) {
        // The visibility value is computed first but applied only to a non-null view.
        final int visibility = visibleGone(visible);
        if (UtilsObjects.nonNull(view)) {
            view.setVisibility(visibility);
        }
    }
    /**
     * Sets visibility state for view. (a null safe operation)
     *
     * @param view    the view.
     * @param visible new state is visible (true) or invisible(false).
     */
    public static void setVisibleInvisible(View view, boolean visible) {
        final int visibility = visibleInvisible(visible);
        if (UtilsObjects.nonNull(view)) {
            view.setVisibility(visibility);
        }
    }
    /**
     * Sets view is enabled or not. (a null safe operation)
     *
     * @param view    the view.
     * @param enabled the enabled state.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (UtilsObjects.nonNull(view)) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Gets view id or -1 if no view.
     *
     * @param view the view.
     * @return the id or -1.
     */
    public static
    int getId(View view) {
        // View.NO_ID is also -1, so a null view and a view without an ID give the same result.
        return UtilsObjects.nonNull(view) ? view.getId() : -1;
    }

    /**
     * Sets view tag.
     *
     * @param view the view.
     * @param tag  the tag.
     * @return the view.
     */
    public static View setTag(View view, Object tag) {
        if (view != null) { view.setTag(tag); }
        // Returns the same view for chaining, and null stays null.
        return view;
    }

    /**
     * Gets view tag.
     *
     * @param view the view.
     * @return the tag or null.
     */
    public static Object getTag(View view) {
        return view != null ? view.getTag() : null;
    }

    /**
     * Gets tag as view or null.
     *
     * @param tag the tag object.
     * @return the view or null.
     */
    public static View getAs(Object tag) {
        return getAs(tag,View.class);
    }

    /**
     * Gets tag as view or null.
     *
     * @param <T> the type parameter of viewClass (limited to {@link View} class).
     * @param viewClass the view class
     * @param tag the tag object.
     * @return the view or null.
     */
    public static <T extends View> T getAs(Object tag, Class<T> viewClass) {
        return UtilsObjects.aS(tag,viewClass);
    }

    /** Return view tag object as Type or null.
     *
     * @param view the view having tag.
     * @param cast the cast to type.
     * @param <T> the type.
     * @return the type tag or null.
     */
    @SuppressWarnings("unused")
    public static <T> T getTagAs(View view, Class<T> cast) {
        Object tag = getTag(view);
        return UtilsObjects.aS(tag, cast);
    }

    /**
     * Sets view is clickable or not. (a null safe operation)
     *
     * @param view      the view.
     * @param clickable new view state is clickable (true) or not(false).
     */
    public static void setClickable(View view, boolean clickable) {
        if (UtilsObjects.nonNull(view)) {
            view.setClickable(clickable);
        }
    }
    /**
     * Sets view is long clickable or not. (a null safe operation)
     *
     * @param view      the view.
     * @param clickable new view state is clickable (true) or not(false).
     */
    public static void setLongClickable(View view, boolean clickable) {
        if (UtilsObjects.nonNull(view)) {
            view.setLongClickable(clickable);
        }
    }

    /**
     * Sets view focusable or not. (a null safe operation)
     *
     * @param view      the view.
     * @param focusable new view state is focusable (true) or not(false).
     */
    public static void setFocusable(View view, boolean focusable) {
        if (UtilsObjects.nonNull(view)) {
            view.setFocusable(focusable);
        }
    }
    /**
     * Sets view focusable in touching mode or not. (a null safe operation)
     *
     * @param view      the view.
     * @param focusable new view state is focusableInTM (true) or not(false).
     */
    public static void setFocusableInTM(View view, boolean focusable) {
        if (UtilsObjects.nonNull(view)) {
            view.setFocusableInTouchMode(focusable);
        }
    }
    /**
     * Sets view save enabled or not. (a null safe operation)
     *
     * @param view      the view.
     * @param enabled the enabled state.
     */
    public static void setSaveEnabled(View view, boolean enabled) {
        if (UtilsObjects.nonNull(view)) {
            view.setSaveEnabled(enabled);
        }
    }
    /**
     * Sets view save from parent enabled or not. (a null safe operation)
     *
     * @param view      the view.
     * @param enabled the enabled state.
     */
    public static void setSaveFromParentEnabled(View view, boolean enabled) {
        if (UtilsObjects.nonNull(view)) {
            view.setSaveFromParentEnabled(enabled);
        }
    }
    /**
     * Gets view parent object from view or null.
     *
     * @param view the view to get parent from.
     * @return the parent or null.
     */
    public static ViewParent getParent(View view) {
        return view != null ? view.getParent() : null;
    }

    /**
     * Gets view parent as object of declared class type or null.
     *
     * @param <T> the parent type.
     * @param view the view to get parent from.
     * @param asViewParent the view parent declared type class.
     * @return the parent object or null.
     */
    public static <T> T getParentAs(View view, Class<T> asViewParent) {
        ViewParent p = getParent(view);
        return UtilsObjects.aS(p,asViewParent);
    }

    /**
     * Gets view visible rect.
     *
     * @param view the view to get rect for.
     * @return the visible rect.
     */
    public static Rect getVisibleRect(View view) {
        // Always returns a non-null Rect, which stays empty for a null view.
        Rect r = new Rect();
        if(view != null) {
            view.getGlobalVisibleRect(r);
        }
        return r;
    }

    /**
     * Disallow intercept touch event of in a view assignable to ViewGroup.
     *  Casts the view object to ViewGroup failed does nothing. (Nullsafe).
     * @param view the view to disallow intercept touch for.
     * @param disallowInterceptTouch the disallowed (true) and allowed (false) touch.
     */
    public static void disallowInterceptTouchEvents(View view, boolean disallowInterceptTouch) {
        ViewGroup s = asViewGroup(view);
        UtilsViewGroup.disallowInterceptTouchEvents(s, disallowInterceptTouch);
    }

    /**
     * Sets view listener to on hierarchy change if the view tested assignable to ViewGroup.
     * Casts the view object to ViewGroup failed does nothing. (Nullsafe)
     * @param view the view on which to set listener
     * @param changeListener the on hierarchy changes listener.
     */
    public static void setOnHierarchyChangeListener(View view,
                                                    ViewGroup.OnHierarchyChangeListener changeListener) {
        ViewGroup g = asViewGroup(view);
        UtilsViewGroup.setOnHierarchyChangeListener(g, changeListener);
    }

    /**
     * Find a view in root and tries to perform cast to viewType.
     *
     * @param <F>      the casted view type param.
     * @param <V>      the existing view type param.
     * @param view     the existing view.
     * @param viewId   the view id to find.
     * @param viewType the viewType class to cast to.
     * @return the casted view.
     */
    @Keep public static <F, V extends View> F findByIdInRoot(V view, int viewId, Class<F> viewType) {
        // The search starts from the root of the view's tree, so views outside the given view's
        // own subtree are found too.
        View root = getRootView(view);
        return findById(root,viewId,viewType);
    }

    /**
     * Find a view in root with viewId and tries to cast ot viewType.
     *
     * @param <F>      the viewType parameter.
     * @param <V>      the existing view param.
     * @param view     the existing view object.
     * @param viewId   the view id to find.
     * @param viewType the class to cast viewType.
     * @return the asView object or null.
     */
    @Keep public static <F extends View, V extends View> F findViewByIdInRoot(V view, int viewId, Class<F> viewType) {
        return findByIdInRoot(view, viewId, viewType);
    }

    /**
     * Apply action on view hierarchy.
     *
     * @param root     the starting point of traversal
     * @param iOnChild the interface of callbacks on children
     */
    public static void onTraversal(ViewGroup root, IOnChild<View> iOnChild) {
        if (root != null) {
            // Pre-order: a group is reported before its children. A ViewGroup child is only
            // recursed into and reported through onViewGroup, never through onView.
            iOnChild.onViewGroup(root);
            int cc = root.getChildCount();
            for (int i = 0; i < cc; i++) {
                View v = root.getChildAt(i);
                final Class<?> c = v != null ? v.getClass() : null;
                if (c != null && ViewGroup.class.isAssignableFrom(c)) {
                    onTraversal((ViewGroup) v, iOnChild);
                } else {
                    // A null child also lands here and is passed to onView as null, so callbacks
                    // must accept a null view.
                    iOnChild.onView(v, root);
                }
            }
        }
    }


    /**
     * Gets view visible rect.
     *
     * @param view the view to get frame rect for.
     * @return the visible frame rect.
     */
    public static Rect getVisibleFrame(View view) {
        // Always returns a non-null Rect, which stays empty for a null view.
        Rect r = new Rect();
        if (UtilsObjects.nonNull(view)) {
            view.getWindowVisibleDisplayFrame(r);
        }
        return r;
    }

    /**
     * Make a complete width reduction from view to parent till display window root.
     *
     * @param view the starting reduction of frame view.
     * @param apply the view.RequestLayout after operation on view.
     */
    @SuppressWarnings("unused")
    public static void forceWrapContent(View view, boolean apply) {
        View v = view;
        // do-while: the starting view is set before any parent is checked, then each ViewGroup
        // ancestor in turn until no further group parent is returned.
        do { setWidth(v, ViewGroup.LayoutParams.WRAP_CONTENT);
        } while (UtilsObjects.nonNull(v = UtilsViewGroup.getViewParentAsViewGroup(v)));
        // The layout params are only mutated in place. requestLayout is needed for the new widths
        // to take effect, and it is requested from the starting view only.
        if(UtilsObjects.nonNull(view) && apply) { view.requestLayout(); }
    }

    /**
     * Set view's layout params width to required.
     *
     * @param view the view.
     * @param width to set.
     * @return true if view layout param not null.
     */
    public static boolean setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        boolean ok = UtilsObjects.nonNull(lp);
        // Changes the existing params object in place and requests no layout pass. It returns
        // false when the view or its params are null.
        if (ok) { lp.width = width; }
        return ok;
    }
    /**
     * Set view's layout params height to required.
     *
     * @param view the view.
     * @param height to set.
     * @return true if view layout param not null.
     */
    public static boolean setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        boolean ok = UtilsObjects.nonNull(lp);
        if (ok) { lp.height = height; }
        return ok;
    }

    /**
     * Gets layout params of view or null.
     *
     * @param view the view to get layout params.
     * @return the layout params object or null
     */
    public static ViewGroup.LayoutParams getLayoutParams(View view) {
        return UtilsObjects.nonNull(view) ? view.getLayoutParams() : null;
    }

    /**
     * Is touch occurred outside hit reset of view.
     *
     * @param view the touching view.
     * @param event the motion event having touch point.
     * @return the check result.
     */
    @SuppressWarnings("unused")
    public static boolean isTouchOutsideHitRect(View view, MotionEvent event) {
        //Get the view's hit rect.
        Rect outRect = new Rect();
        // The hit rect is in the parent's coordinates, while getX is relative to the view that
        // received the event. The event should therefore be one delivered to this view's parent.
        view.getHitRect(outRect); // gets hit rect
        //Get the touch location
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Coordinates are truncated to int. Rect.contains excludes the right and bottom edges, so
        // a touch exactly on them counts as outside.
        return !outRect.contains(touchX, touchY);
    }

    /**
     * Is touch occurred outside global visible rect of view.
     *
     * @param view the touching view.
     * @param event the motion event having touch point.
     * @return the check result.
     */
    public static boolean isTouchOutsideGlobalVisibleRect(View view, MotionEvent event) {
        //Get the view's location on the screen.
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect); // gets visible frame
        //Get the touch location
        int touchX = (int)event.getRawX();
        // Raw coordinates are screen-based, while the global visible rect is relative to the
        // window's root. The two agree when the window sits at the screen origin.
        int touchY = (int)event.getRawY();
        return !outRect.contains(touchX,touchY);
    }

    /**
     * Gets listener info on views on traversal.
     *
     * @param root     the root
     * @param viewsFor the views filter
     * @return the listener info.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Keep  public static <T extends Class<? extends View>> Object[][] getListenerInfoTraversal(ViewGroup root,
                                                                                              final T[] viewsFor) {
        // traversed stays null for a null root. It stays empty when viewsFor is null or empty.
        List<View> traversed = null;
        if(root != null) {
            traversed = new ArrayList<>();
        }
        if(UtilsObjects.nonNull(root) && UtilsArrays.nonNullOrEmpty(viewsFor)) {
            final List<View> collected = traversed;
            // onTraversal passes only non-ViewGroup views to onView, so a filter class that
            // extends ViewGroup never matches anything here.
            onTraversal(root, new IOnChild<View>() {
                            @Override
                            public void onViewGroup(ViewGroup view) {

                            }

                            @Override
                            public void onView(View view, ViewGroup parent) {

                                // A view matching several entries of viewsFor is added once per
                                // match, so the result can hold duplicate rows for one view.
                                for(Class<? extends View> f: viewsFor){
                                    if(UtilsObjects.isAssignableToClass(view,f)){
                                        collected.add(view);
                                    }
                                }

                            }
                        });
        }
        // a is null when nothing was collected, which makes tc non-positive and li null. Callers
        // get null for a null root, an empty filter or no matches.
        View[] a = UtilsArrays.nonEmpty(traversed)
                ? traversed.toArray(new View[0]) : null;
        final int tc = UtilsArrays.lengthOrNegative(a);
        // One row per collected view, each LI_TRAVERSAL_COUNT wide. Three matched views give a 3 x
        // 5 array.
        Object[][] li = tc > 0 ? new Object[tc][LI_TRAVERSAL_COUNT] : null;
        if(UtilsObjects.nonNull(a) && UtilsObjects.nonNull(li)) {
            int i = 0;
            // a has max li length
            for (View o : a) {
                Exception suppressed = null;
                // i is of li length
                if (i < tc) { try {
                    li[i][LI_TRAVERSAL_TOSTR] = o.toString();
                    // Each reflective read can throw. The multi-catch below keeps one failing view
                    // from stopping the rows for the remaining views.
                    li[i][LI_TRAVERSAL_PARENT] = UtilsReflections.invokeMethod(true,"getParent",
                            o, new Class[0],new Object[0]);
                    // getListenerInfo is not part of the public View API and is reached
                    // reflectively. The mOnClickListener and mOnTouchListener columns are read
                    // from its result, so they depend on this call succeeding.
                    li[i][LI_TRAVERSAL_LI] = UtilsReflections.invokeMethod(true,"getListenerInfo",
                            o, new Class[0],new Object[0]);
                    li[i][LI_TRAVERSAL_OCL] = ReflectionsBase.getFromClassObjectRecursiveUnchecked(li[i][LI_TRAVERSAL_LI],"mOnClickListener");
                    li[i][LI_TRAVERSAL_OTL] = ReflectionsBase.getFromClassObjectRecursiveUnchecked(li[i][LI_TRAVERSAL_LI],"mOnTouchListener");
                } catch (IllegalAccessException |  NoSuchMethodException | InvocationTargetException | IndexOutOfBoundsException ex) {
                    // After a failure the row keeps the columns filled before the exception and
                    // null in the rest. The exception is logged below and the loop moves on to the
                    // next view.
                    suppressed = ex;
                }}
                if (UtilsObjects.nonNull(suppressed)) { new LoggableException(suppressed).warnS(); }
                i++;
            }
        }
        return li;
    }
}
