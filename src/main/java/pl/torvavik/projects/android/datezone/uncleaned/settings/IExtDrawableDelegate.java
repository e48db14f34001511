/*
 * Wraps another IExtDrawable and forwards every interface call to it, passing arguments through
 * unchanged and returning its result as is. Subclasses can override single methods and keep the
 * rest forwarded. No state is kept here beyond the wrapped instance, so building, layering,
 * borders, text size and bounded drawables all live in the delegate.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import java.util.List;

import pl.torvavik.base.android.drawables.ExtTransformation;
import pl.torvavik.os.settings.IExtDrawable;

/**
 * Class IExtDrawableDelegate for overriding as Replacement
 */
@Keep
public class IExtDrawableDelegate implements IExtDrawable {

	/**
	 * The one instance every call goes to; it is assigned only in the constructor, so it stays
	 * fixed for the wrapper's lifetime.
	 */
	private IExtDrawable _delegate;

	/**
	 * Instantiates a new ext drawable delegate.
	 *
	 * @param instance the delegated instance
	 */
	@Keep
	public IExtDrawableDelegate(IExtDrawable instance) {
		// No null check is done, so a null instance makes every later forwarded call throw
		// NullPointerException.
		_delegate = instance;
	}

	@Override
	public IExtDrawable build(Context context, boolean recycle) {
		// Builder-style calls return whatever the delegate returns, so chained calls continue on
		// that object and not on this wrapper, unless the delegate hands the wrapper back.
		return _delegate.build(context, recycle);
	}

	@Override
	public IExtDrawable build(Context context) {
		return _delegate.build(context);
	}

	@Override
	public IExtDrawable asCopy(Context context) {
		// The copy is made by the delegate, so it reflects the delegate's state, not any override
		// added in a subclass.
		return _delegate.asCopy(context);
	}

	@Override
	public IExtDrawable addBackgroundLayer(IExtDrawable drawable) {
		return _delegate.addBackgroundLayer(drawable);
	}

	@Override
	public IExtDrawable addBackgroundLayer(IExtDrawable drawable, int index) {
		return _delegate.addBackgroundLayer(drawable, index);
	}

	@Override
	public IExtDrawable addTransformations(List<ExtTransformation> transformations) {
		return _delegate.addTransformations(transformations);
	}

	@Override
	public IExtDrawable addTransformation(ExtTransformation transformation) {
		return _delegate.addTransformation(transformation);
	}

	@Override
	public IExtDrawable addPostBuildBorder(int color, int borderWith) {
		// The spelling of the width parameter is passed through as is; only the value matters to
		// the delegate.
		return _delegate.addPostBuildBorder(color, borderWith);
	}

	@Override
	public IExtDrawable addPostBuildBorder(IExtDrawable border, int width) {
		return _delegate.addPostBuildBorder(border, width);
	}

	@Override
	public IExtDrawable addPostBuildBorder(IExtDrawable border, IExtDrawable mask, int width, int type) {
		return _delegate.addPostBuildBorder(border, mask, width, type);
	}

	@Override
	public void setPostDrawable(Drawable drawable) {
		// Void setters change only the delegate; the wrapper holds no copy that could go stale.
		_delegate.setPostDrawable(drawable);
	}

	@Override
	public Drawable copy(Context context) {
		return _delegate.copy(context);
	}

	@Override
	public Drawable copy(Context context, int alpha) {
		return _delegate.copy(context,alpha);
	}

	@Override
	public Drawable getDrawable() {
		// Getters read straight from the delegate on each call, so values change whenever the
		// delegate changes.
		return _delegate.getDrawable();
	}

	@Override
	public Drawable getDrawableMutableCopy() {
		return _delegate.getDrawableMutableCopy();
	}

	@Override
	public Drawable getAsNewColorDrawable(Context context, int color) {
		return _delegate.getAsNewColorDrawable(context, color);
	}

	@Override
	public int getAlpha() {
		return _delegate.getAlpha();
	}

	@Override
	public int getColorOfDrawable() {
		return _delegate.getColorOfDrawable();
	}

	@Override
	public boolean isSolidDrawable() {
		return _delegate.isSolidDrawable();
	}

	@Override
	public float getTextSizeSp() {
		return _delegate.getTextSizeSp();
	}

	@Override
	public void setTextSize(Context context, float textSize) {
		// This overload is forwarded to the delegate's own two-argument form, not to the
		// three-argument form here.
		_delegate.setTextSize(context, textSize);
	}

	@Override
	public void setTextSize(Context context, float textSize, boolean useSpScale) {
		_delegate.setTextSize(context, textSize, useSpScale);
	}

	@Override
	public boolean hasBoundedExDrawable() {
		return _delegate.hasBoundedExDrawable();
	}

	@Override
	public IExtDrawable getBoundedExDrawable() {
		return _delegate.getBoundedExDrawable();
	}

	@Override
	public int getBoundedColor() {
		return _delegate.getBoundedColor();
	}

	@Override
	public int getBoundedExAlpha() {
		return _delegate.getBoundedExAlpha();
	}

	@Override
	public IExtDrawable setBoundedExDrawable(IExtDrawable borderDrawable) {
		// The border drawable is stored by the delegate, and the delegate's return value comes
		// back unchanged.
		return _delegate.setBoundedExDrawable(borderDrawable);
	}

	@Override
	public boolean hasBoundedTransExDrawable() {
		return _delegate.hasBoundedTransExDrawable();
	}

	@Override
	public IExtDrawable getBoundedTransExDrawable() {
		return _delegate.getBoundedTransExDrawable();
	}

	@Override
	public int getBoundedTransExColor() {
		return _delegate.getBoundedTransExColor();
	}

	@Override
	public IExtDrawable setBoundedTransExDrawable(IExtDrawable drawable) {
		return _delegate.setBoundedTransExDrawable(drawable);
	}

	@Override
	public int getBoundedTransExAlpha() {
		// Like every method here, this holds no logic, so overriding it in a subclass replaces
		// only this one value.
		return _delegate.getBoundedTransExAlpha();
	}
}
