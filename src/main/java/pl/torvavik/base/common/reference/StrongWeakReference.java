package pl.torvavik.base.common.reference;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * Weak reference that can also pin its referent, so get() survives garbage collection while
 * strong.
 */
public class StrongWeakReference<T> extends WeakReference<T> {

	public boolean isStrong() {
		return strong;
	}

	public T getStrong() {
		return strongReferent;
	}

	/**
	 * The strong flag stays set, so get() returns null from here on, even if the weak referent is
	 * still alive.
	 */
	public void destroyStrong() {
		this.strongReferent = null;
	}

	private final boolean strong;

	private T strongReferent;

	/**
	 * Creates a new weak reference that refers to the given object.  The new
	 * reference is not registered with any queue.
	 *
	 * @param referent object the new weak reference will refer to
	 * @param asWeak   hold the referent only as weak reference
	 */
	public StrongWeakReference(T referent, boolean asWeak) {
		super(referent);
		this.strong = !asWeak;
		this.strongReferent = asWeak ? null : referent;
	}

	@Override
	public T get() {
		// A strong holder answers from its own field and never consults the weak slot.
		return isStrong() ? getStrong() : super.get();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when obj equals the referent itself, or is another StrongWeakReference whose
		// referent equals this one.
		T get = get();
		boolean result = UtilsObjects.equalsNonNulls(get, obj);
		if (!result) {
			//noinspection unchecked
			StrongWeakReference<T> holdWeakReference = UtilsObjects.aS(obj, StrongWeakReference.class);
			T ref = UtilsObjects.nonNull(holdWeakReference) ? holdWeakReference.get() : null;
			result = UtilsObjects.nonNull(ref) && UtilsObjects.equalsNonNulls(get, ref);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Matches equals(): the hash of the current referent, or 0 when there is none.
		T get = get();
		return get == null ? 0 : get.hashCode();
	}
}
