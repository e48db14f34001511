package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import pl.torvavik.os.settings.IExtDrawable;

/**
 * Abstract Class ExtDrawableRunnable
 * holds reference to Drawable
 * uses this in Runnable
 */
@Keep
abstract class ExtDrawableRunnable implements Runnable {

	/**
	 * May hold null. The static helpers below treat a null runnable or a null target as having no
	 * drawable.
	 */
	private IExtDrawable _target;

	/**
	 * Instantiates a new ext drawable runnable.
	 *
	 * @param target the target drawable
	 */
	public ExtDrawableRunnable(IExtDrawable target) {
		setTarget(target);
	}

	/**
	 * Sets the target.
	 *
	 * @param value the new target
	 */
	public final void setTarget(IExtDrawable value) {
		_target = value;
	}


	/**
	 * Gets the target.
	 *
	 * @return the target
	 */
	public final IExtDrawable getTarget() {
		return _target;
	}

	/**
	 * Gets the target.
	 *
	 * @param runnable the runnable
	 * @return the target
	 */
	public static IExtDrawable getTarget(ExtDrawableRunnable runnable) {
		return runnable != null ? runnable.getTarget() : null;
	}

	/**
	 * Gets the target drawable.
	 *
	 * @param runnable the runnable
	 * @return the target drawable
	 */
	public static Drawable getTargetDrawable(ExtDrawableRunnable runnable) {
		IExtDrawable t = getTarget(runnable);
		// Returns null when either the runnable or its target is null, so callers need only one
		// null check.
		return t != null ? t.getDrawable() : null;
	}

}
