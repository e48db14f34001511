/*
 * Drawable wrapper for Honeycomb and later. It forwards state jumps to the wrapped drawable and
 * supplies its own constant state, so drawables rebuilt from that state are again this wrapper
 * rather than the parent type.
 */
package pl.torvavik.base.android.drawables.wrappers;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@RequiresApi(Build.VERSION_CODES.HONEYCOMB)
public class DrawableWrapperHoneycomb extends DrawableWrapperGingerbread {

    public DrawableWrapperHoneycomb(Drawable drawable) {
        super(drawable);
    }

    DrawableWrapperHoneycomb(DrawableWrapperState state, Resources resources) {
        super(state, resources);
    }

    @Override
    public void jumpToCurrentState() {
        // Lets the wrapped drawable skip any running state-change animation and show its current
        // state at once.
        mDrawable.jumpToCurrentState();
    }

    @Override
    @NonNull
    DrawableWrapperState mutateConstantState() {
        // Copies the current state, with null resources, into the Honeycomb state subclass so
        // later newDrawable calls build this wrapper type.
        return new DrawableWrapperStateHoneycomb(mState, null);
    }

    private static class DrawableWrapperStateHoneycomb extends DrawableWrapperState {
        DrawableWrapperStateHoneycomb(@Nullable DrawableWrapperState orig, @Nullable Resources res) {
            super(orig, res);
        }

        @Override
        public Drawable newDrawable(@Nullable Resources res) {
            // Each drawable made from this state is a new Honeycomb wrapper over this state and
            // the given resources.
            return new DrawableWrapperHoneycomb(this, res);
        }
    }
}
