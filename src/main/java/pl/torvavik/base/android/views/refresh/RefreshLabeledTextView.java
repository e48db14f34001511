/*
 * Builds a horizontal row, entirely in code, in which an inner LinearLayout holds an icon, a label
 * that takes the leftover width, and a refresh button. Clicking the button calls refresh, which
 * hands the stored IOn callback to the stored IRefresh callback. Each callback is set separately,
 * and either may be null. The theming methods either copy or reuse an IExtDrawable and derive a
 * bounded variant of it for the button. They then paint the inner row's background and colour the
 * label. Label touches can be forwarded to the outer view, and many overrides only call super
 * under @Keep.
 */
package pl.torvavik.base.android.views.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.annotations.res.StyleRes;
import pl.torvavik.base.android.drawables.WrappedBoundsDrawable;
import pl.torvavik.base.android.listeners.IRefresh;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.android.views.TextView;
import pl.torvavik.base.common.interfaces.on.IOn;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;

@Keep
public class RefreshLabeledTextView<T, R> extends LinearLayout {
    private ImageView _ivIcon;
    /**
     * Inner row that owns all three children. Theme backgrounds go on this layout, not on the
     * outer view, which only gets a background when whitenBack is set.
     */
    private LinearLayout _parent;
    private TextView _tvLabel;
    private Button _btRefresh;
    /**
     * Null until setIRefreshCallback is called; while it is null, refresh and button clicks do
     * nothing.
     */
    private IRefresh<T, R> _btIRefresh;

    public final ImageView getIconView() {
        return _ivIcon;
    }

    public final TextView getLabelView() {
        return _tvLabel;
    }

    public final Button getRefreshButton() {
        return _btRefresh;
    }

    public final IRefresh<T, R> getIRefresh() {
        return _btIRefresh;
    }

    /**
     * May stay null; refresh passes it to the IRefresh callback exactly as stored, null included.
     */
    private IOn<T, R> _btIOnRefresh;

    public final IOn<T, R> getIRefreshIOn() {
        return _btIOnRefresh;
    }

    public RefreshLabeledTextView(Context context) {
        this(context, null);
    }

    public RefreshLabeledTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLabeledTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init reads none of its context, attrs or style arguments, so the XML attributes and
        // style reach only the LinearLayout constructor.
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api=Build.VERSION_CODES.LOLLIPOP)
    public RefreshLabeledTextView(Context context,  AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleAttr);
    }

    @Keep
    private void init(Context context,  AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The outer view and all three children are made non-focusable, so the row takes no
        // keyboard focus; the button still reacts to touch clicks.
        setOrientation(HORIZONTAL);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setGravity(Gravity.CENTER_VERTICAL);
        // Anonymous subclass whose single override only calls super.
        _parent = new LinearLayout(context) {
            @Keep
            @Override
            public View findFocus() {
                return super.findFocus();
            }
        };
        // LayoutParams resolves to LinearLayout.LayoutParams here. MATCH_PARENT makes the inner
        // row fill the outer view, so the outer background shows only where the inner background
        // is transparent.
        _parent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        _parent.setOrientation(HORIZONTAL);
        _parent.setFocusable(false);
        _parent.setFocusableInTouchMode(false);
        _parent.setGravity(Gravity.CENTER_VERTICAL);
        _ivIcon = new ImageView(context);
        _ivIcon.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anonymous subclass of the library TextView whose every override only calls super, so its
        // behaviour is the base class's.
        _tvLabel = new TextView(context) {

            @Keep
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }

            @Keep
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return super.dispatchKeyEvent(event);
            }

            @Keep
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return super.dispatchTouchEvent(event);
            }

            @Keep
            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return super.dispatchTrackballEvent(event);
            }

            @Keep
            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return super.dispatchGenericMotionEvent(event);
            }

            @Keep
            @Override
            protected boolean dispatchGenericPointerEvent(MotionEvent event) {
                return super.dispatchGenericPointerEvent(event);
            }

            @Keep
            @Override
            protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
                return super.dispatchGenericFocusedEvent(event);
            }

            @Keep
            @Override
            public boolean hasExplicitFocusable() {
                return super.hasExplicitFocusable();
            }

            @Keep
            @Override
            public boolean hasFocusable() {
                return super.hasFocusable();
            }

            @Keep
            @Override
            public View findFocus() {
                return super.findFocus();
            }

            @Keep
            @Override
            public ArrayList<View> getTouchables() {
                return super.getTouchables();
            }

            @Keep
            @Override
            public TouchDelegate getTouchDelegate() {
                return super.getTouchDelegate();
            }

            @Keep
            @Override
            public int getFocusable() {
                return super.getFocusable();
            }

            @Keep
            @Override
            public ArrayList<View> getFocusables(int direction) {
                return super.getFocusables(direction);
            }

            @Keep
            @Override
            public void setFocusable(boolean focusable) {
                super.setFocusable(focusable);
            }

            @Keep
            @Override
            public void setFocusable(int focusable) {
                super.setFocusable(focusable);
            }

            @Keep
            @Override
            public void setFocusableInTouchMode(boolean focusableInTouchMode) {
                super.setFocusableInTouchMode(focusableInTouchMode);
            }

            @Keep
            @Override
            public void addFocusables(ArrayList<View> views, int direction) {
                super.addFocusables(views, direction);
            }

            @Keep
            @Override
            public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
                super.addFocusables(views, direction, focusableMode);
            }

            @Keep
            @Override
            public boolean isFocused() {
                return super.isFocused();
            }

            @Keep
            @Override
            public boolean dispatchUnhandledMove(View focused, int direction) {
                return super.dispatchUnhandledMove(focused, direction);
            }

        };
        // Width 0 with weight 1 gives the label all horizontal space left after the icon and
        // button take their wrapped sizes.
        _tvLabel.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        // The gravity supplies vertical centering, while the next line separately asks for
        // centered text alignment.
        _tvLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        _tvLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        _tvLabel.setFocusable(false);
        _tvLabel.setFocusableInTouchMode(false);
        _btRefresh = new Button(context) {
            @Keep
            @Override
            public View findFocus() {
                return super.findFocus();
            }
        };
        _btRefresh.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A button click goes through the public refresh, so it behaves exactly like a direct
        // refresh() call.
        _btRefresh.setOnClickListener(new OnClickListener() {
            @Keep
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        _btRefresh.setFocusable(false);
        _btRefresh.setFocusableInTouchMode(false);
        // The order of insertion fixes the layout: icon, then label, then button, from start to
        // end; the outer view holds only the inner row.
        _parent.addView(_ivIcon);
        _parent.addView(_tvLabel);
        _parent.addView(_btRefresh);
        addView(_parent);
    }

    @Keep
    public void refresh() {
        IRefresh<T, R> refresh = getIRefresh();
        if (refresh != null) {
            IOn<T, R> iOn = getIRefreshIOn();
            refresh.refresh(iOn);
        }
    }

    @Keep
    public void allowRefresh(boolean allow) {
        // Only the button's visibility is passed to the helper; refresh() itself stays callable
        // whatever allow is.
        UtilsViewsBase.setVisibleInvisible(getRefreshButton(), allow);
    }

    @Keep
    public void setIRefreshCallback(IRefresh<T, R> callback) {
        _btIRefresh = callback;
    }

    @Keep
    public void setIOnRefreshCallback(IOn<T, R> callback) {
        _btIOnRefresh = callback;
    }

    @Keep
    public final void setIcon(int resId) {
        // Resolves the resource through the drawable utility, then goes through the Drawable
        // overload, so resource icons are wrapped and sized the same way.
        Drawable drawable = UtilsDrawable.getDrawableFromDrawableResId(getContext(),
                resId);
        setIcon(drawable);
    }

    @Keep
    public final void setIcon(Drawable drawable) {
        ImageView iconView = getIconView();
        // _ivIcon is assigned in init, so this check matters only for calls made during superclass
        // construction.
        if (UtilsObjects.nonNull(iconView)) {
            // The drawable is wrapped and the bounds are set on the wrapper, so the icon size
            // comes from the display rather than from the drawable.
            WrappedBoundsDrawable wrappedBoundsDrawable =
                    new WrappedBoundsDrawable(drawable);
            Point point = UtilsGraphicBase.getDisplayMetricsAsPoint(getContext());
            // Integer division by 15 truncates. For example, a y of 1920 gives a 128 by 128 box,
            // and a y of 1000 gives 66 by 66. The size is recomputed on every call.
            int quarter = (point.y / 15);
            wrappedBoundsDrawable.setBounds(0, 0, quarter, quarter);
            iconView.setImageDrawable(wrappedBoundsDrawable);
        }
    }

    @Keep
    public final void setLabel(@StyleRes.StringRes int resId) {
        // Resolves the string resource, then uses the CharSequence overload, so both paths share
        // its null check.
        String text = UtilsResources.getString(getContext(), resId);
        setLabel(text);
    }

    public final void setLabel(CharSequence label) {
        TextView tv = getLabelView();
        if (UtilsObjects.nonNull(tv)) {
            tv.setText(label);
        }
    }

    @Keep
    public void setForwardLabelTouch(boolean forward) {
        TextView tv = getLabelView();
        if (UtilsObjects.nonNull(tv)) {
            // This click listener is installed whatever forward is. A click on a clickable label
            // runs this view's performClick, which reaches any click listener set on the outer view.
            tv.setOnClickListener(new OnClickListener() {
                @Keep
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            // Set after the listener, which makes the label clickable, so forward off leaves
            // label clicks unforwarded.
            tv.setClickable(forward);
            // The outer view's onTouchEvent gets the same event object as the label. When it
            // returns true, the label's own onTouchEvent does not run for that event, and neither
            // does the click path set above. Passing null removes a listener left by an earlier
            // call with forward true.
            tv.setOnTouchListener(forward ? new OnTouchListener() {
                @Keep
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchEvent(event);
                }
            } : null);
        }
    }

    @Keep
    public final void setLabelTextColor(@ColorInt int color) {
        TextView tv = getLabelView();
        if (UtilsObjects.nonNull(tv)) {
            // Theming sets this colour too, so a later applyTheme call replaces a colour chosen
            // here.
            tv.setTextColor(color);
        }
    }

    @Keep
    public final void setRefreshButton(@StyleRes.StringRes int resId) {
        String text = UtilsResources.getString(getContext(), resId);
        setRefreshButton(text);
    }

    @Keep
    public final void setRefreshButton(CharSequence label) {
        Button btr = getRefreshButton();
        if (UtilsObjects.nonNull(btr)) {
            // Sets the button text only; visibility stays under allowRefresh.
            btr.setText(label);
        }
    }

    @Keep
    public final void setRefreshButtonTextColor(@ColorInt int color) {
        Button btr = getRefreshButton();
        // Same guard as the other setters, written as a plain null comparison.
        if (btr != null) {
            btr.setTextColor(color);
        }
    }

    @Keep
    public final void applyThemeNoCopy(IExtDrawable drawable,
                                       boolean whitenBack) {
        // Hands the caller's drawable object directly to the theme steps.
        applyTheme(drawable, false, whitenBack);
    }

    @Keep
    public final void applyThemeCopy(IExtDrawable drawable,
                                     boolean whitenBack) {
        // Goes through UtilsThemes.copy with this view's context before any theme step uses the
        // drawable.
        applyTheme(drawable, true, whitenBack);
    }

    @Keep
    public final void applyTheme(IExtDrawable drawable,
                                 boolean copy, boolean whitenBack) {
        // dh serves the background and the label colour. dbh is derived from dh for the button, so
        // a copy, when made, is made once and feeds both.
        IExtDrawable dh = copy ? UtilsThemes.copy(drawable,
                getContext()) : drawable;
        IExtDrawable dbh = UtilsThemes.getBoundedTransIExtDrawable(dh);
        applyThemeInter(dh, dbh, whitenBack);
    }

    @Keep
    private void applyThemeInter(IExtDrawable drawable,
                                 IExtDrawable drawableButton, boolean whitenBack) {
        // Order: the inner row background is set first, then the optional white outer background.
        // The white sits under the inner row and shows only through its transparent parts.
        Drawable dw = UtilsThemes.getDrawable(drawable);
        setParenBackGround(dw);
        if (whitenBack) {
            setBackgroundColor(Color.WHITE);
        }
        // The colour comes from the full drawable, not the button variant, with DEF_COLOR_1 as the
        // second argument to the lookup.
        int color = UtilsThemes.getBoundedColorOf(drawable, IExtDrawable.DEF_COLOR_1);
        setLabelTextColor(color);
        // copy is false because any copying already happened in applyTheme before the button
        // variant was derived.
        setRefreshButtonTheme(drawableButton, false);
    }

    private void setParenBackGround(Drawable dr) {
        if (UtilsObjects.nonNull(_parent)) {
            _parent.setBackground(dr);
        }
    }

    @Keep
    private void setRefreshButtonTheme(IExtDrawable drawable, boolean copy) {
        Button btRefresh = getRefreshButton();
        // Static helper of the library Button class, written fully qualified; it receives the
        // button, the bounded drawable and the copy flag.
        pl.torvavik.base.android.views.Button.
                applyTheme(btRefresh, drawable, copy);
    }

    /**
     * From here to the end, every override only calls super, so the outer view behaves as a plain
     * LinearLayout for focus, touch and drawable state.
     */
    @Keep
    @Override
    public boolean hasExplicitFocusable() {
        return super.hasExplicitFocusable();
    }

    @Keep
    @Override
    public boolean hasFocusable() {
        return super.hasFocusable();
    }

    @Keep
    @Override
    public ArrayList<View> getTouchables() {
        return super.getTouchables();
    }

    @Keep
    @Override
    public TouchDelegate getTouchDelegate() {
        return super.getTouchDelegate();
    }

    @Keep
    @Override
    public View findFocus() {
        // All children were made non-focusable in init, so focus searches here go only through the
        // framework's own handling.
        return super.findFocus();
    }

    @Keep
    @Override
    public int getFocusable() {
        return super.getFocusable();
    }

    @Keep
    @Override
    public ArrayList<View> getFocusables(int direction) {
        return super.getFocusables(direction);
    }

    @Keep
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
    }

    @Keep
    @Override
    public void setFocusable(int focusable) {
        super.setFocusable(focusable);
    }

    @Keep
    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
    }

    @Keep
    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
        super.addFocusables(views, direction);
    }

    @Keep
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Forwarded label touches arrive here when label forwarding is on, so overriding this also
     * changes how those touches are handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Sets a listener on the outer view only; the label's forwarding listener from
        // setForwardLabelTouch is a separate listener on the label.
        super.setOnTouchListener(l);
    }

    @Override
    public void setTouchDelegate(TouchDelegate delegate) {
        super.setTouchDelegate(delegate);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches on the icon, label or button are dispatched through here before they reach those
        // children.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void addTouchables(ArrayList<View> views) {
        super.addTouchables(views);
    }

    @Override
    public void setFilterTouchesWhenObscured(boolean enabled) {
        super.setFilterTouchesWhenObscured(enabled);
    }

    @Override
    public boolean isInTouchMode() {
        return super.isInTouchMode();
    }

    /**
     * Always false after init unless focusability is later turned back on through setFocusable.
     */
    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
    }

    @Override
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
        return super.dispatchGenericFocusedEvent(event);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void focusableViewAvailable(View v) {
        super.focusableViewAvailable(v);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Pass-through; the drawable state includes whatever states the framework derives, such as
        // pressed when the outer view is clickable.
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        // Visibility changes of this view or its ancestors reach the children through this
        // inherited dispatch.
        super.dispatchVisibilityChanged(changedView, visibility);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    @Override
    public void refreshDrawableState() {
        // Inherited refresh of drawable state; this is unrelated to the refresh callback triggered
        // by the button.
        super.refreshDrawableState();
    }
}
