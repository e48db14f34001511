/*
 * Abstract list of animation frames that fills itself during construction. It calls the subclass's
 * init with a frame index range, which is 0 to 5 by default.
 */
package pl.torvavik.os.android.frames;

import android.content.Context;

import java.util.ArrayList;

/**
 * kolekcja klatek animacji
 * @param <T> typ klatki animacji
 */
@SuppressWarnings("unchecked")
public abstract class FrameDrawableList<T> extends ArrayList<T> {

    private static final int defaultFrameMin = 0;
    private static final int defaultFrameMax = 5;

    /**
     * FrameDrawableList constructor
     *
     */
    public FrameDrawableList(Context context) {
        this(context,defaultFrameMin,defaultFrameMax);
    }

    /**
     * FrameDrawableList constructor
     *
     */
    public FrameDrawableList(Context context, int frameMin,int frameMax) {
        super();
        // init runs from this constructor, so subclass field initializers have not run yet when it
        // executes.
        init(context,frameMin,frameMax);
    }

    public abstract void init(Context context, int frameMin,int frameMax);
}
