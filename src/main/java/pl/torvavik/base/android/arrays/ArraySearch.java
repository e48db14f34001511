/*
 * Binary search over the first size elements of an ascending int or long array; it returns the
 * index of a match or, when there is none, the bitwise complement of the insertion point.
 */
package pl.torvavik.base.android.arrays;

public class ArraySearch {

	/**
	 * Only indexes 0 to size-1 are read. A size of 0 skips the loop and returns ~0, which is -1.
	 */
	static int binarySearch(final int[] array, final int size, final int value) {
		int lo = 0;
		int hi = size - 1;

		while (lo <= hi) {
			// The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
			final int mid = (lo + hi) >>> 1;
			final int midVal = array[mid];

			if (midVal < value) {
				lo = mid + 1;
			} else if (midVal > value) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		// Example: searching 5 in {1,3,7} moves lo to 2, so the result is ~2 = -3, and ~(-3) gives
		// back insertion point 2.
		return ~lo;
	}

	static int binarySearch(final long[] array, final int size, final long value) {
		int lo = 0;
		int hi = size - 1;

		while (lo <= hi) {
			final int mid = (lo + hi) >>> 1;
			final long midVal = array[mid];
			if (midVal < value) {
				lo = mid + 1;
			} else if (midVal > value) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return ~lo;
	}
}
