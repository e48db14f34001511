/*
 * Animation drawable built from a list of drawables. Each one becomes a frame lasting
 * DEF_FRAME_DURATION_MS, in list order.
 */
package pl.torvavik.base.android.drawables;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

public class ListAnimationDrawable extends AnimationDrawable {
    private static final int DEF_FRAME_DURATION_MS = 100;

    public List<Drawable> getDrawableList() {
        return _drawableList;
    }

    protected List<Drawable> _drawableList;
    public ListAnimationDrawable(List<Drawable> animationDrawable) {
        _drawableList=animationDrawable;
        // Frames are added once, from the list as it stands now.
        addFrames();

    }

    ListAnimationDrawable addFrames() {

        List<Drawable> drawableList = getDrawableList();

        // A null list leaves the animation with no frames.
        if(drawableList!=null) {
            for (Drawable drawable : drawableList) {
                addFrame(drawable,DEF_FRAME_DURATION_MS);
            }
        }
        return this;
    }
}
