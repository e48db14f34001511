/*
 * Static helpers over boolean values: testing that exactly one or at least two flags are true,
 * reading a Boolean or a "true"/"false" string as a nullable Boolean with an optional default, and
 * turning a flag into fixed words for messages.
 */
package pl.torvavik.base.common.utils;

import android.support.annotation.Keep;

@Keep
public class UtilsBoolean {
	/**
	 * checks if exactly one is true
	 * 
	 * @param elms
	 *            - elms to eval
	 * @return true if exactly one is true
	 */
	public static boolean exactlyOneOf(boolean... elms) {
		boolean isOne = false;
		// Returns false as soon as a second true is seen, so (false, true, true) stops at the
		// third value; an empty or all-false list ends with isOne still false.
		for (boolean they : elms) {
			if (they) {
				if (isOne) {
					return false;
				} else {
					isOne = true;
				}
			}
		}
		return isOne;
	}

	/**
	 * defValue is used whenever the object is neither a Boolean nor a "true"/"false" string,
	 * including null.
	 */
	public static boolean toBoolean(Object maybePrimBoolean, boolean defValue) {
		Boolean aBoolean = toBoolean(maybePrimBoolean);
		return aBoolean != null ? aBoolean : defValue;
	}

	public static Boolean toBoolean(Object maybePrimBoolean) {
		if (maybePrimBoolean != null && Boolean.class.isAssignableFrom(maybePrimBoolean.getClass())) {
			return (Boolean) maybePrimBoolean;
		}
		// The string check ignores case, so "TRUE" gives true; any other string, other type or
		// null falls through to null.
		if (maybePrimBoolean != null && String.class.isAssignableFrom(maybePrimBoolean.getClass())) {
			String stringValue = (String) maybePrimBoolean;
			if ("true".equalsIgnoreCase(stringValue)) {
				return true;
			}
			if ("false".equalsIgnoreCase(stringValue)) {
				return false;
			}
		}
		return null;
	}

	public static String disabledEnabledLC(boolean boolValue) {
		return enabledDisabledLC(!boolValue);
	}

	public static String enabledDisabledLC(boolean boolValue) {
		return boolValue ? "enabled" : "disabled";
	}

	public static String disabledEnabledUC(boolean boolValue) {
		return enabledDisabledUC(!boolValue);
	}

	public static String enabledDisabledUC(boolean boolValue) {
		return boolValue ? "ENABLED" : "DISABLED";
	}

	public static String expiredUnexpiredLC(boolean boolValue) {
		return boolValue ? "expired" : "unexpired";
	}

	public static String expiredUnexpiredUC(boolean boolValue) {
		return boolValue ? "EXPIRED" : "UNEXPIRED";
	}

	public boolean checkWithCifB(boolean a, boolean b, boolean c) {
		// True only when a holds and b does not hold without c; for example (true, true, false)
		// gives false and (true, false, false) gives true.
		return a ? !b || c : false;
	}

	public static boolean atLastTwoOfThree(boolean a, boolean b, boolean c) {
		// The non-short-circuit & and | evaluate every pair, and the result is true when at least
		// two of the three flags are true.
		return (a & b) | (b & c) | (a & c);
	}
}
