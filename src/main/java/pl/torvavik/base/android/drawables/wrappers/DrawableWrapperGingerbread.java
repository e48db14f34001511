/*
 * Wraps another drawable and forwards drawing, sizing, state, level and visibility to it, acting
 * as its callback so its invalidations and scheduling reach whatever hosts the wrapper. The tint
 * lives in a constant state that wrappers built from it share, and while compat tinting is on,
 * each state or tint change turns it into a colour filter on the wrapped drawable. The state also
 * records the wrapped drawable's own constant state, so newDrawable builds a fresh wrapper around
 * a fresh copy. mutate gives the wrapper a private state before anything in it can change.
 */
package pl.torvavik.base.android.drawables.wrappers;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import pl.torvavik.base.android.drawables.TintAwareDrawable;

/**
 * Drawable wrapping another drawable: every call goes to the wrapped one, which it is the
 * callback of; the tint is applied here, through a colour filter of the wrapped drawable, and its
 * constant state lets the wrapper be cloned and mutated.
 */
public class DrawableWrapperGingerbread extends Drawable
        implements Drawable.Callback, IDrawableWrapper, TintAwareDrawable {

    /**
     * SRC_IN keeps the wrapped drawable's alpha and replaces its colours with the tint colour.
     */
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Colour and mode of the last filter set by updateTint, so repeated state changes don't
     * rebuild an identical filter.
     */
    private int mCurrentColor;
    private PorterDuff.Mode mCurrentMode;
    private boolean mColorFilterSet;

    /**
     * Shared with every wrapper created from the same constant state until mutate replaces it.
     */
    DrawableWrapperState mState;
    /**
     * Guards mutate so the state is copied only once per wrapper.
     */
    private boolean mMutated;

    Drawable mDrawable;

    /**
     * Used by the state's newDrawable: the state is taken as it is, not copied, and a new wrapped
     * drawable is built from its recorded constant state.
     */
    DrawableWrapperGingerbread(DrawableWrapperState state, Resources res) {
        mState = state;
        updateLocalState(res);
    }

    /**
     * Creates a new wrapper around the specified drawable.
     *
     * @param dr the drawable to wrap
     */
    public DrawableWrapperGingerbread(Drawable dr) {
        // mState is still null here, so the new state copies nothing and starts with no tint and
        // SRC_IN. It must exist before setWrappedDrawable, which stores the drawable's constant
        // state into it.
        mState = mutateConstantState();
        // Now set the drawable...
        setWrappedDrawable(dr);
    }

    /**
     * Creates a new drawable of the state's constant state, or keeps the wrapped one unset.
     */
    private void updateLocalState(Resources res) {
        if (mState != null && mState.mDrawableState != null) {
            final Drawable dr = newDrawableFromState(mState.mDrawableState, res);
            setWrappedDrawable(dr);
        }
    }

    /**
     * Allows us to call ConstantState.newDrawable(*) in a API safe way
     */
    protected Drawable newDrawableFromState(Drawable.ConstantState state, Resources res) {
        return res != null ? state.newDrawable(res) : state.newDrawable();
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setChangingConfigurations(int configs) {
        mDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        // Combines the base drawable's mask, the state's mask and the wrapped drawable's mask with
        // bitwise OR.
        return super.getChangingConfigurations()
                | (mState != null ? mState.getChangingConfigurations() : 0)
                | mDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        mDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        final ColorStateList tintList = isCompatTintEnabled() && mState != null ? mState.mTint : null;
        // Stateful if the tint colour can vary with state, even when the wrapped drawable itself
        // is not stateful.
        return (tintList != null && tintList.isStateful()) || mDrawable.isStateful();
    }

    @Override
    public boolean setState(final int[] stateSet) {
        boolean handled = mDrawable.setState(stateSet);
        // updateTint is put first in the OR so it always runs; the result is true when either the
        // wrapped drawable or the tint changed.
        handled = updateTint(stateSet) || handled;
        return handled;
    }

    @Override
    public int[] getState() {
        return mDrawable.getState();
    }

    @Override
    public Drawable getCurrent() {
        return mDrawable.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || mDrawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return mDrawable.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }

    @Override
    public ConstantState getConstantState() {
        // Only a state that can rebuild the wrapped drawable is returned; the changing
        // configurations are refreshed just before it is handed out.
        if (mState != null && mState.canConstantState()) {
            mState.mChangingConfigurations = getChangingConfigurations();
            return mState;
        }
        return null;
    }

    @Override
    public Drawable mutate() {
        // After this block mState is a new copy, so later tint changes no longer reach wrappers
        // sharing the old state. The wrapped drawable is mutated first, then its resulting
        // constant state is recorded.
        if (!mMutated && super.mutate() == this) {
            mState = mutateConstantState();
            if (mDrawable != null) {
                mDrawable.mutate();
            }
            if (mState != null) {
                mState.mDrawableState = mDrawable != null ? mDrawable.getConstantState() : null;
            }
            mMutated = true;
        }
        return this;
    }

    /**
     * Mutates the constant state and returns the new state.
     * <p>
     * This method should never call the wrapped drawable's mutate() method.
     */
    DrawableWrapperState mutateConstantState() {
        // Copies the current state's fields; the resources argument is not used by the state.
        return new DrawableWrapperStateBase(mState, null);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Redirects the wrapped drawable's callbacks to the wrapper's own callback.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return mDrawable.setLevel(level);
    }

    /**
     * By default the tint is applied here; subclasses on newer platforms let the wrapped
     * drawable tint itself.
     */
    protected boolean isCompatTintEnabled() {
        return true;
    }

    @Override
    public void setTint(int tint) {
        // A single colour becomes a list with that colour for every state.
        setTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mState.mTint = tint;
        // The tint is applied at once against the current state rather than waiting for the next
        // state change.
        updateTint(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mState.mTintMode = tintMode;
        updateTint(getState());
    }

    private boolean updateTint(int[] state) {
        // The return value says whether a new colour filter was set, which setState passes on as a
        // change.
        if (!isCompatTintEnabled() || mState == null) {
            // If compat tinting is not enabled, fail fast
            return false;
        }
        final ColorStateList tintList = mState.mTint;
        final PorterDuff.Mode tintMode = mState.mTintMode;
        if (tintList != null && tintMode != null) {
            // With a list whose default is red and whose pressed colour is blue, a pressed state
            // set yields blue and any unmatched state falls back to red.
            final int color = tintList.getColorForState(state, tintList.getDefaultColor());
            if (!mColorFilterSet || color != mCurrentColor || tintMode != mCurrentMode) {
                // Drawable's setColorFilter(int, Mode) builds a PorterDuff filter and passes it to
                // the overridden setColorFilter, so it lands on the wrapped drawable.
                setColorFilter(color, tintMode);
                mCurrentColor = color;
                mCurrentMode = tintMode;
                mColorFilterSet = true;
                return true;
            }
        } else {
            // Without a tint list or mode the filter is removed and the flag reset, so a later
            // tint is applied even when it equals the old colour.
            mColorFilterSet = false;
            clearColorFilter();
        }
        return false;
    }

    /**
     * Returns the wrapped {@link Drawable}
     */
    @Override
    public final Drawable getWrappedDrawable() {
        return mDrawable;
    }

    /**
     * Sets the current wrapped {@link Drawable}
     */
    @Override
    public final void setWrappedDrawable(Drawable dr) {
        if (mDrawable != null) {
            // Detaches the previous drawable so its invalidations no longer reach this wrapper.
            mDrawable.setCallback(null);
        }
        mDrawable = dr;
        if (dr != null) {
            dr.setCallback(this);
            // Only call setters for data that's stored in the base Drawable.
            setVisible(dr.isVisible(), true);
            // Copies the new drawable's state, level and bounds into the wrapper; setBounds calls
            // onBoundsChange, which passes the same bounds back to it.
            setState(dr.getState());
            setLevel(dr.getLevel());
            setBounds(dr.getBounds());
            if (mState != null) {
                // Recorded so the constant state can clone the wrapped drawable later.
                mState.mDrawableState = dr.getConstantState();
            }
        }
        invalidateSelf();
    }

    /**
     * Constant state of the wrapper: the wrapped drawable's constant state and the tint.
     */
    protected static abstract class DrawableWrapperState extends Drawable.ConstantState {
        int mChangingConfigurations;
        Drawable.ConstantState mDrawableState;

        ColorStateList mTint = null;
        PorterDuff.Mode mTintMode = DEFAULT_TINT_MODE;

        /**
         * Copies every field of the original, so a mutated wrapper keeps its tint; the resources
         * argument is ignored.
         */
        DrawableWrapperState(DrawableWrapperState orig, Resources res) {
            if (orig != null) {
                mChangingConfigurations = orig.mChangingConfigurations;
                mDrawableState = orig.mDrawableState;
                mTint = orig.mTint;
                mTintMode = orig.mTintMode;
            }
        }

        @Override
        public Drawable newDrawable() {
            return newDrawable(null);
        }

        @Override
        public abstract Drawable newDrawable(Resources res);

        @Override
        public int getChangingConfigurations() {
            return mChangingConfigurations
                    | (mDrawableState != null ? mDrawableState.getChangingConfigurations() : 0);
        }

        boolean canConstantState() {
            // Without the wrapped drawable's constant state no clone can be built, so
            // getConstantState returns null.
            return mDrawableState != null;
        }
    }

    private static class DrawableWrapperStateBase extends DrawableWrapperState {
        DrawableWrapperStateBase(DrawableWrapperState orig, Resources res) {
            super(orig, res);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            // The new wrapper shares this state object until it is mutated.
            return new DrawableWrapperGingerbread(this, res);
        }
    }
}
