/*
 * Null-aware equality, null tests and type checks on objects, plus reflective lookups of generic
 * type parameters and interface type arguments. Most methods build on isNull/nonNull and on
 * isAssignableFrom, which compares an object's runtime class with an expected class and is false
 * when either is null. The generic lookups chain UtilsArrays accessors over reflection arrays
 * before a final assignability check.
 */
package pl.torvavik.base.common.utils;

import android.support.annotation.Keep;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.UtilsClassesBase;

@Keep
public class UtilsObjects {

	@Keep
	public static boolean equalsOrNulls(Object object1,Object object2) {
		boolean result;
		// Two nulls count as equal; otherwise object1.equals decides, so the result follows
		// object1's equals and can change when the arguments are swapped.
		if(isNull(object1)) {
			result = isNull(object2);
		} else {
			result = object1.equals(object2);
		}
		return result;
	}

	@Keep
	public static boolean equalsNonNulls(Object object1,Object object2) {
		return nonNull(object1) && object1.equals(object2);
	}

	public static boolean equal(Object o1, Object o2) {
		return o1 == o2 || (o1 != null && o1.equals(o2));
	}


	@Keep
	public static boolean equalsOrOnlyOneNull(Object object1,Object object2) {
		// Together the two tests require two non-null objects that are equal; any null argument
		// gives false.
		return equalsNonNulls(object1,object2) && bothNonNull(object1,object2);
	}

	@Keep
	public static boolean equalsOrAnyNull(Object object1,Object object2) {
		// Any null argument gives true, since either both are null or exactly one is; two non-null
		// objects fall back to equals.
		return equalsOrNulls(object1, object2) || oneNull(object1,object2);
	}

	@Keep
	public static boolean bothNonNull(Object object1, Object object2) {
		return !bothNull(object1, object2) && !oneNull(object1, object2);
	}

	@Keep
	public static boolean bothNull(Object object1, Object object2) {
		// True only when both are null.
		return isNull(object1) && isNull(object2);
	}

	@Keep
	public static boolean oneNull(Object object1, Object object2) {
		return isNull(object1) != isNull(object2);
	}

	@Keep
	public static <T> T getFirstAs(Object[] tab, Class<T> classT4) {
		if (tab != null) {
			for (Object obj : tab) {
				// Null elements are skipped, because a null has no class to test.
				if (isAssignableFrom(obj, classT4)) {
					return (T) obj;
				}
			}
		}
		return null;
	}

	@Keep
	public static <T> T aS(Object maybeT, Class<T> expectedT) {
		return isAssignableFrom(maybeT,expectedT) ? (T) maybeT : null;

	}

	/**
	 * Same as {@link #aS(Object, Class)}: maybeT as T when it is one, else null.
	 */
	@Keep
	public static <T> T castIfAssignable(Object maybeT, Class<T> expectedT) {
		return aS(maybeT, expectedT);
	}

	@Keep
	private static Class<?> getClass(Object maybeClass) {
		return maybeClass != null ? maybeClass.getClass() : null;
	}

	@Keep
	public static <T> boolean isAssignableFrom(Object maybeClass, Class<T> expectedClass) {
		// A null object yields a null class here, so the check returns false.
		Class<?> thatClass = getClass(maybeClass);
		return isClassAssignableFrom(thatClass, expectedClass);
	}

	@Keep
	public static <T> boolean isClassAssignableFrom(Class<?> maybeClass, Class<T> expectedClass) {
		return maybeClass != null && expectedClass != null && expectedClass.isAssignableFrom(maybeClass);
	}

	@Keep
	public synchronized static boolean nonNull(Object obj) {
		return obj != null;
	}
	@Keep
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	@Keep
	public static boolean nonNullDifferent(Object o1, Object o2) {
		return nonNull(o1) && !equalsOrNulls(o1, o2);
	}

	@Keep
	public static String toStringOrNull(Object maybeT) {
		return nonNull(maybeT) ? maybeT.toString() : null;
	}



	@Keep
	public static int identityHash(Object o) {
		// System.identityHashCode ignores any overridden hashCode and returns 0 for null.
		return getHash(o);
	}

	@Keep
	private static <T> int getHash(T t) {
		return System.identityHashCode(t);
	}




	@Keep
	public static boolean isAssignableToClass(Object obj, Class<?> class_) {
		Class<?> thatClass = getClass(obj);
		return UtilsClassesBase.isClassAssignableTo(thatClass, class_);
	}

	public static <T> boolean isClassGenericTypeAssignableTo(Class<?> maybeClass, Class<T> class_, int classParamIndex,
															 int paramBoundIndex) {
		// Takes the declared type parameter at classParamIndex, then that parameter's bound at
		// paramBoundIndex.
		TypeVariable[] maybeParamsTab = nonNull(maybeClass) ? maybeClass.getTypeParameters():null;
		TypeVariable maybeParam = UtilsArrays.getAtSafe(maybeParamsTab, classParamIndex, TypeVariable.class);
		Type maybeBound = UtilsArrays.getAtSafe(nonNull(maybeParam) ? maybeParam.getBounds():null,
				paramBoundIndex, Type.class);
		// This checks the runtime class of the bound Type object itself (for a plain bound that is
		// Class), not the type the bound names.
		return isAssignableFrom(maybeBound, class_);
	}

	public static <T> boolean isClassGenericInterfaceTypeAssignableTo(Class<?> maybeClass, Class<T> class_,
																	  int ifaceIndex, int typeIndex) {
		Type[] maybeInterfaceParamsTab = nonNull(maybeClass) ?
				maybeClass.getGenericInterfaces():null;
		// Only a parameterized interface qualifies here; for a class implementing
		// Comparable<String>, ifaceIndex 0 and typeIndex 0 reach String.
		ParameterizedType maybeInterfaceParam = UtilsArrays.getAtMixedSafe(maybeInterfaceParamsTab,
				ifaceIndex, ParameterizedType.class);
		Type[] maybeActualTypeArguments = nonNull(maybeInterfaceParam)?
				maybeInterfaceParam.getActualTypeArguments():null;
		Type maybeType = UtilsArrays.getAtSafe(maybeActualTypeArguments,
				typeIndex, Type.class);
		// A type argument that is not a plain Class, such as a wildcard or a type variable,
		// becomes null, and the result is then false.
		Class maybeTypeAsClass = aS(maybeType,Class.class);
		return isClassAssignableFrom(maybeTypeAsClass, class_);
	}

	@Keep
	public static <T> T whenNonNullOr(T maybeT, T otherT) {
		// otherT is returned only when maybeT is null, and otherT may itself be null.
		return nonNull(maybeT) ? maybeT : otherT;
	}
}
