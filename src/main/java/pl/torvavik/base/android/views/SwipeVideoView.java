/*
 * Extends VideoView so that all touch input passes through an internal listener installed at
 * construction. Each event goes first to a gesture detector; its fling callback builds a
 * Fling2Swipe from the two fling events and runs it synchronously with the stored swipe listeners.
 * The internal listener keeps a shared touch state: DRAG on down, FLING after a fling, NONE on up.
 * It then forwards the event to the listener passed to setOnTouchListener and to the move
 * listener, and consumes it. Confirmed single taps and long presses are routed back to the view's
 * normal handling. reset stops playback and paints the video surface opaque black through a
 * short-lived EGL context.
 */
package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import pl.torvavik.base.android.views.runnables.Fling2Swipe;

/**
 * Extended VideoView class which overrides on touch listener to
 * detect swipe gestures and forward touch events to the user listener.
 */
public class SwipeVideoView extends VideoView {

    /**
     * Listener notified on every touch event
     */
    public interface OnTouchVideoViewListener {
        /**
         * Invoked on every touch event handled by this view
         */
        boolean onMove();
    }

    /** Touch handling state **/
    private enum  State{
        NONE,
        DRAG,
        ZOOM,
        FLING,
        ANIMATE_ZOOM
    }

    private OnTouchVideoViewListener _touchVideoViewListener =null;

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Only stores the listener, so the internal listener stays installed. That internal
        // listener calls this one after its own handling and ignores its return value.
        _userTouchListener = l;
    }

    public SwipeVideoView(Context context) {
        this(context,null);
    }

    public SwipeVideoView(Context context, AttributeSet attrs) {
        // Both shorter constructors end in the three-argument one with defStyleAttr 0, so every
        // constructor runs init.
        this(context, attrs,0);
    }

    @TargetApi(21)
    public SwipeVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public SwipeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private Fling2Swipe.IOnAbsViewSwipeListener _onAbsViewSwipeListener = null;
    private Fling2Swipe.IOnViewSwipeListener _onViewSwipeListener = null;

    private OnTouchListener _userTouchListener;


    /**
     * The stored listener is handed to each new Fling2Swipe when a fling occurs, so a change takes
     * effect from the next fling.
     */
    public void setOnSwipeListener(VideoGalleryView onSwipeListener) {
        _onViewSwipeListener = onSwipeListener;
    }

    /**
     * Calls the superclass setter directly, because this class's override would only store the
     * listener as the user listener.
     */
    private void init(Context context) {
        //set private touch listeneer....
        super.setOnTouchListener(new PrivateOnTouchListener( context ));
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final PrivateOnTouchListener _privateOnTouchListener;
        private Fling2Swipe _fling2Swipe;
        private View _view;

        public GestureListener(PrivateOnTouchListener privateOnTouchListener) {
            _privateOnTouchListener = privateOnTouchListener;
        }
        /**
         * Stops the running swipe and returns the touch state to NONE; it is reached on every
         * ACTION_DOWN through ViewGestureDetector.cancelSwipe.
         */
        protected void cancelSwype(){
            if(_fling2Swipe != null){
                _fling2Swipe.cancelSwipe();
            }
            if(_privateOnTouchListener != null){
                _privateOnTouchListener.setState(State.NONE);
            }
        }
        /* SingleTapConfirmed only!!! not TapUp !!!! */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // The installed listener consumes every event, which keeps VideoView's onTouchEvent
            // from running; a confirmed tap is the one path that hands an event to it.
            return SwipeVideoView.this.onTouchEvent(motionEvent);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            SwipeVideoView.this.performLongClick();
        }

        //Detecting flings/swipes
        @Override
        public boolean onFling(MotionEvent start, MotionEvent finish, float xVelocity, float yVelocity) {
            //cancel...
            if(_fling2Swipe != null){
                // Only one swipe is live at a time; a new fling stops the previous one before
                // replacing it.
                _fling2Swipe.cancelSwipe();
            }
            // The view was stored by ViewGestureDetector just before it dispatched this event, so
            // it is the view that received the touch.
            _fling2Swipe = new Fling2Swipe(getView(),start,finish,xVelocity,yVelocity);

            _fling2Swipe.setOnAbsViewSwipeListener(_onAbsViewSwipeListener);
            _fling2Swipe.setOnViewSwipeListener(_onViewSwipeListener);
            if(_privateOnTouchListener != null){
                _privateOnTouchListener.setState(State.FLING);
            }
            return _fling2Swipe.performSynchronous();
        }

        //Detecting doubleTaps
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return false;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        public void setView(View view) {
            _view = view;
        }

        public View getView() {
            return _view;
        }
    }

    private class ViewGestureDetector extends GestureDetector{
        private View _view;
        private final  GestureListener _gestureListener;

        public GestureListener getGestureListener() {
            return _gestureListener;
        }

        ViewGestureDetector(Context context, GestureListener gestureListener){
            super(context, gestureListener);
            _gestureListener = gestureListener;
        }

        public View getView() {
            return _view;
        }

        //used in callaback
        public boolean onTouchEvent(View view,MotionEvent ev){
            // The view is recorded before delegating so that callbacks fired inside
            // onTouchEvent(ev), such as onFling, can read it.
            this._view = view;
            _gestureListener.setView(view);
            return onTouchEvent(ev);
        }

        public void cancelSwipe() {
            if(_gestureListener != null){
                _gestureListener.cancelSwype();
            }
        }
    }

    private class PrivateOnTouchListener implements View.OnTouchListener{
        /**
         * Shared with GestureListener, which sets it to FLING or NONE while the detector runs
         * inside onTouch.
         */
        private State _state;
        private void setState(State state) {
            this._state = state;
        }

        private PointF last = new PointF();

        private final GestureListener _gestureListener;
        private final ViewGestureDetector _viewGestureDetector;

        public PrivateOnTouchListener(Context context) {
            setState(State.NONE);
            _gestureListener = new GestureListener(this);
            _viewGestureDetector = new ViewGestureDetector(context,_gestureListener);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The detector runs before the switch. On a fling's ACTION_UP the state therefore
            // becomes FLING first, and the switch then resets it to NONE.
            _viewGestureDetector.onTouchEvent(view,motionEvent);
            if( (_state == State.NONE)
                    || (_state == State.DRAG) || _state== State.FLING){
                // Masking removes the pointer index, so ACTION_POINTER_UP matches whichever finger
                // is lifted.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if(_viewGestureDetector != null){
                            // A new touch stops any swipe still animating before dragging starts.
                            _viewGestureDetector.cancelSwipe();
                        }
                        setState(State.DRAG);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (_state == State.DRAG) {
                            //dragging
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Another finger is still down, so the drag goes on.
                        break;
                    case MotionEvent.ACTION_UP:
                        setState(State.NONE);
                        break;
                }
            }
            //hit user touch listener
            if(_userTouchListener != null){
                _userTouchListener.onTouch(view,motionEvent);
            }
            //hit update event
            if(_touchVideoViewListener != null){
                _touchVideoViewListener.onMove();
            }
            // Returning true consumes every event, so the view's own onTouchEvent runs only
            // through onSingleTapConfirmed.
            return true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void reset(){
        // The surface is cleared only when the holder has a valid Surface; otherwise only playback
        // stops.
        stopPlayback();
        SurfaceHolder holder = getHolder();
        if(holder != null){
            Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                clearSurface(surface);
            }
        }

    }

    private void clearSurface(Surface surface) {
        // The steps run in a fixed order: initialize the display, choose an RGBA 8-bit ES2 config,
        // create an ES2 context and a window surface, make them current, clear and swap, then tear
        // everything down in reverse.
        EGL10 mEGL = (EGL10)EGLContext.getEGL();
        EGLDisplay mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        mEGL.eglInitialize(mEGLDisplay, null);

        int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };

        EGLConfig[] mEGLConfigs = new EGLConfig[1];
        int[] mNumConfigs = new int[1];
        mEGL.eglChooseConfig(mEGLDisplay, attribList, mEGLConfigs, mEGLConfigs.length, mNumConfigs);

        // The output array has length 1, so at most one matching config is written, and the first
        // is used.
        EGLConfig mEGLConfig = mEGLConfigs[0];

        int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        EGLContext ctx = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, attrib_list);

        EGLSurface mEGLSurface = mEGL.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, new int[] {
                EGL14.EGL_NONE
        });
        // Binding the context and surface to the calling thread makes the following GLES20 calls
        // draw into this Surface.
        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, ctx);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Swapping presents the cleared black buffer on the Surface.
        mEGL.eglSwapBuffers(mEGLDisplay, mEGLSurface);

        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        // The context is unbound from the thread before it is destroyed and the display
        // terminated.
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroyContext(mEGLDisplay, ctx);
        mEGL.eglTerminate(mEGLDisplay);
    }


}
