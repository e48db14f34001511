/*
 * An image view that takes its size and frame from its parent rather than from its own content.
 * Whenever a drawable is set, onMeasure uses the parent's measured size, or a fresh measurement of
 * the parent when that is enabled, and can copy the result into the view's layout params; layout
 * replaces a zero right or bottom edge with the parent's size. A global layout listener is
 * registered in the constructor, re-registered on attach and removed on detach. It requests one
 * extra layout for each new parent size that differs from the view's own, and re-lays out bitmap
 * images through the superclass.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.ImageViewScaleTypeTopCrop;

import static pl.torvavik.base.android.utils.views.UtilsViewsBase.getParentAs;
import static pl.torvavik.base.android.utils.views.UtilsViewsBase.measureViewAsMatchUnspecified;
import static pl.torvavik.base.common.utils.UtilsObjects.nonNull;

@Keep
@SuppressWarnings("ALL")
public class FitImageView extends ImageViewScaleTypeTopCrop {
	    /**
	     * Parent size that last made the layout listener request a relayout; both values start at
	     * zero.
	     */
	    private int _lastWidth;
	    private int _lastHeight;


	    /**
	     * When set, onMeasure copies its result into the layout params through
	     * applyMeasuredLayoutParams.
	     */
	    private boolean _applyMeasuredLayoutParams = false;

	    private boolean _measureAtMost = false;

	    private boolean _doMeasureParent = false;

	    private ViewTreeObserver.OnGlobalLayoutListener _layoutListener;

	    private static Logger getLogger() {
		    return DLogger.get().getRootLogger();
	    }

	    public FitImageView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        addLayoutImageView();
	    }

	    public FitImageView(Context context) {
	        this(context, null);
	    }


	    public FitImageView(Context context, AttributeSet attrs) {
	        this(context,attrs,0);
	    }




	    @Override
	    @Keep
	    public void layout(int l, int t, int r, int b) {
		    // When the parent is already measured and the right or bottom edge is zero, both edges
		    // are replaced by the parent's measured width and height, e.g. layout(0, 0, 0, 0)
		    // under a 300x200 parent becomes layout(0, 0, 300, 200); left and top are kept.
		    View _parentView = getParentAs(this,View.class);

		    if(_parentView!=null) {
			    if( (_parentView.getMeasuredWidth()>0) && (_parentView.getMeasuredHeight()>0) && ((r==0)||(b==0))) {
				    r = _parentView.getMeasuredWidth();
				    b = _parentView.getMeasuredHeight();
			    }

		    }

		    super.layout(l, t, r, b);
	    }


	    @Keep
	    @Override
		protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {

		    boolean changed = super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
		    return changed;
	    }

	    @Keep
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		    final int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		    final int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);

		    // Without a drawable, or without a parent view, the view reports the sizes from the
		    // specs, whatever their mode.
		    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

		    if (doMeasure(widthMeasureSpec, heightMeasureSpec)) {
			    View _parentView = getParentAs(this,View.class);
		        if(_parentView!=null) {
			        // The parent is measured anew only when doMeasureParent is on and neither spec
			        // is in AT_MOST mode, which is what isModeUnspecified tests; otherwise the
			        // parent's last measured size is used.
			        final Point sxs = (doMeasureParent() && !isModeUnspecified(specModeWidth)&& !isModeUnspecified(specModeHeight))?measureViewAsMatchUnspecified(_parentView):null;
			        measuredHeight = nonNull(sxs) ? sxs.y : _parentView.getMeasuredHeight();
			        measuredWidth = nonNull(sxs) ? sxs.x : _parentView.getMeasuredWidth();
		        }
	        }

	        applyMeasuredLayoutParams(measuredWidth,measuredHeight);

		    setMeasuredDimension(measuredWidth, measuredHeight);
	    }




	    /**
	     * Only the presence of a drawable counts; the specs are not read.
	     */
	    private boolean doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    Drawable drawable = this.getDrawable();
		    boolean isDrawable = nonNull(drawable);
		    return isDrawable;
	    }


	    /**
	     * A measured size of zero becomes MATCH_PARENT, e.g. 0 by 480 sets width to MATCH_PARENT
	     * and height to 480; nothing changes when the flag is off or no layout params exist yet.
	     */
	    protected void applyMeasuredLayoutParams(int measuredWidth, int measuredHeight) {
	        if(isApplyMeasuredLayoutParams()) {
		        ViewGroup.LayoutParams lp = this.getLayoutParams();
		        if(nonNull(lp)) {
			        lp.width = measuredWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : measuredWidth;
			        lp.height = measuredHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : measuredHeight;
		        }
	        }
	    }

	    @Keep
	    public boolean doMeasureParent() {
		    return _doMeasureParent;
	    }

	    @Keep
	    public void doMeasureParent(boolean doMeasureParent) {
		    this._doMeasureParent = doMeasureParent;
	    }

	    @Keep
	    private boolean isMeasureAtMost(int specModeHeight) {
	        return (this.measureAtMost() || specModeHeight == MeasureSpec.AT_MOST);
	    }

	    @Keep
	    private boolean isModeUnspecified(int specModeWidth1) {
		    return specModeWidth1 == MeasureSpec.AT_MOST;
	    }

	    @Keep
	    private boolean isSpecMode(int specModeWidth) {
	        switch (specModeWidth) {
	            case MeasureSpec.AT_MOST:
	            case MeasureSpec.EXACTLY:
	            case MeasureSpec.UNSPECIFIED:
	                return true;
	        }
	        return false;
	    }

	    @Keep
	    public void setMeasureAtMost(boolean state) {
	        this._measureAtMost = state;
	    }

	    @Keep
	    public boolean measureAtMost() {
	        return _measureAtMost;
	    }


	    @Keep
	    public void isApplyMeasuredLayoutParams(boolean state){
	        this._applyMeasuredLayoutParams = state;
	    }

	    public boolean isApplyMeasuredLayoutParams() {
	        return _applyMeasuredLayoutParams;
	    }


	    private boolean sizesAreSet(){
	        return _lastWidth !=0 && _lastHeight != 0;
	    }

	    private boolean isNewSize(int measuredWidth, int measuredHeight) {
	        return measuredWidth != _lastWidth || measuredHeight!=_lastWidth;
	    }

	    private boolean isMeasured(int measuredWidth, int measuredHeight){
	        return !isNewSize(measuredWidth,measuredHeight) && sizesAreSet();
	    }

	    @Keep
	    public void addLayoutImageView(){
	        _layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Keep
	            public void onGlobalLayout() {

		            int width = getMeasuredParentWidth();
		            int height = getMeasuredParentHeight();

		            // Request a new layout when own size differs from the parent's, once per parent size
		            if ((height != getMeasuredHeight() || width != getMeasuredWidth()) && (width != _lastWidth || height != _lastHeight)) {
			            // E.g. with a 400x300 parent, a 400x250 view and a stored 0x0, it stores
			            // 400x300 and requests a layout; if the view stays 400x250, the next pass
			            // matches the stored size and requests nothing, which prevents a relayout
			            // loop.
			            _lastWidth = width;
			            _lastHeight = height;
			            requestLayout();
		            }

		            // The superclass image layout runs on every global layout pass, but only for
		            // bitmap drawables.
		            if (isBitmapDrawable()) {
			            layoutImageView();
		            }


	            }
	        };
	        getViewTreeObserver().addOnGlobalLayoutListener(_layoutListener);
	    }

	    /**
	     * Calculates the matrix only when a bitmap drawable is set.
	     */
	    @Keep
	    @Override
	    protected boolean calculateMatrix() {
	        boolean success = isBitmapDrawable() && super.calculateMatrix();
	        return success;
	    }

	    /**
	     * This override and the ones after it only delegate to the superclass.
	     */
	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	    }

	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	    }

	    @Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();
	        // Removing before adding keeps the listener registered only once on the observer in
	        // use while attached.
	        if (_layoutListener != null) {
	            getViewTreeObserver().removeOnGlobalLayoutListener(_layoutListener);
	            getViewTreeObserver().addOnGlobalLayoutListener(_layoutListener);
	        }
	    }

	    @Override
	    protected void onDetachedFromWindow() {
	        if (_layoutListener != null) {
	            getViewTreeObserver().removeOnGlobalLayoutListener(_layoutListener);
	        }
	        super.onDetachedFromWindow();
	    }

	    @Override
	    public void setVisibility(int visibility) {
	        super.setVisibility(visibility);
	    }

	    @Override
	    public void onVisibilityAggregated(boolean isVisible) {
	        super.onVisibilityAggregated(isVisible);
	    }

	    @Override
	    public void requestLayout() {
	        super.requestLayout();
	    }

	    @Override
	    public void invalidate() {
	        super.invalidate();
	    }

	    @Override
	    public void postInvalidate() {
	        super.postInvalidate();
	    }

	    @Override
	    protected void onVisibilityChanged(View changedView, int visibility) {
	        super.onVisibilityChanged(changedView, visibility);
	    }

	    @Override
	    protected void onWindowVisibilityChanged(int visibility) {
	        super.onWindowVisibilityChanged(visibility);
	    }

	    @Override
	    public void setImageDrawable(Drawable drawable) {
	        super.setImageDrawable(drawable);
	    }

	    @Override
	    public void setBackgroundDrawable(Drawable background) {
	        super.setBackgroundDrawable(background);
	    }

	    @Override
	    public void setLayoutParams(ViewGroup.LayoutParams params) {
	        super.setLayoutParams(params);
	    }

	    @Override
	    public ViewGroup.LayoutParams getLayoutParams() {
	        return super.getLayoutParams();
	    }

	}
