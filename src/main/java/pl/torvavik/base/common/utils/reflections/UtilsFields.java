/*
 * Looks up fields by name with Java reflection, either among one class's own declared fields or up
 * its superclass chain, and reads, writes and inspects them. The name searches start from
 * getClassDeclaredFields or getDeclaredField, and the search methods built on them pass the fields
 * they find through UtilsAccessible before returning them. Most methods treat a null class, object
 * or field as "nothing found" and return null or false instead of throwing. The ...OrNull lookups
 * wrap unexpected reflection failures in IllegalStateException.
 */
package pl.torvavik.base.common.utils.reflections;

import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.classes.UtilsClassesBase;

@Keep
public class UtilsFields {

	@Keep
	public static Field getClassFieldForNameAt0(Class<?> clazz, String fieldName, boolean setAccessible) {
		return getClassFieldForNameAt(clazz, fieldName, setAccessible, 0);
	}

	/**
	 * Picks the match at position index from getClassFieldsForName. An index at or past the number
	 * of matches, or no match at all, gives null. index must not be negative, since only the upper
	 * bound is checked before the array access.
	 */
	@Keep
	public static Field getClassFieldForNameAt(Class<?> clazz, String fieldName, boolean setAccessible, int index) {
		Field field = null;
		Field[] fields = getClassFieldsForName(clazz, fieldName, setAccessible);
		if (fields != null && fields.length > index) {
			field = fields[index];
		}
		return field;
	}

	/**
	 * Searches only the fields declared by clazz itself, not inherited ones, and returns null
	 * rather than an empty array when nothing matches.
	 */
	@Keep
	public static Field[] getClassFieldsForName(Class<?> clazz, String fieldName, boolean setAccessible) {
		Field[] fields = getClassDeclaredFields(clazz);
		fields = findFieldsForName(fields, fieldName, setAccessible);
		return fields;
	}

	/**
	 * Keeps the fields whose name equals fieldName. The result list is created on the first match,
	 * so a null array, a null fieldName or no match all yield null.
	 */
	@Keep
	public static Field[] findFieldsForName(Field[] fields, String fieldName, boolean setAccessible) {
		List<Field> fieldsArry = null;
		if (fields != null) {
			for (Field field : fields) {
				// Accessibility is changed on every field scanned, matching or not, before the
				// name test.
				UtilsAccessible.setAccessible(field, setAccessible);
				if (fieldName != null && field != null && fieldName.equals(field.getName())) {
					if (fieldsArry == null) {
						fieldsArry = new ArrayList<>();
					}
					fieldsArry.add(field);
				}
			}
		}
		Field[] fieldsToReturn = null;
		if (fieldsArry != null && fieldsArry.size() > 0) {
			fieldsToReturn = fieldsArry.toArray(new Field[0]);
		}
		return fieldsToReturn;
	}

	@Keep
	public static Class<?> getType(Field field) {
		return (field != null) ? field.getType() : null;
	}

	/**
	 * A null class yields null, while a class lacking the field throws NoSuchFieldException; the
	 * recursive lookup below relies on that exception to move up the hierarchy.
	 */
	@Keep
	public static Field getDeclaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		return (clazz != null) ? clazz.getDeclaredField(fieldName) : null;
	}

	@Keep
	protected static Field[] getClassDeclaredFields(Class<?> clazz) {
		return (clazz != null) ? clazz.getDeclaredFields() : null;
	}

	/**
	 * A null field gives null; for a static field Field.get ignores the receiver.
	 */
	@Keep
	public static Object get(final Field field, final Object receiver) throws IllegalAccessException {
		return (field != null) ? field.get(receiver) : null;
	}

	/**
	 * Applies the accessibility flag first so that, when isAccessible is true, the read that
	 * follows can reach a private field.
	 */
	@Keep
	public static Object get(final Field field, final Object receiver, boolean isAccessible) throws IllegalAccessException {
		UtilsAccessible.setAccessible(field, isAccessible);
		return get(field, receiver);
	}

	/**
	 * Returns true only when the field is non-null and Field.set returned normally; a failed set
	 * propagates IllegalAccessException instead of returning false.
	 */
	@Keep
	public static boolean set(Field field, Object receiver, Object fieldValue) throws IllegalAccessException {
		boolean fieldWasSet = false;
		if (field != null) {
			field.set(receiver, fieldValue);
			fieldWasSet = true;
		}
		return fieldWasSet;
	}

	@Keep
	public static Field getFieldFromObjectClassOrNull(Object object, String fieldName) throws IllegalStateException {
		return getFieldFromObjectClassRecursivelyOrNull(object, fieldName, false);
	}

	@Keep
	public static Field getFieldFromObjectClassRecursivelyOrNull(Object object, String fieldName, boolean recursively) throws IllegalStateException {
		Class<?> clazz = UtilsClassesBase.getObjectClass(object);
		return getFieldClassRecursivelyOrNull(clazz, fieldName, recursively);
	}

	@Keep
	public static Field getFieldClassOrNull(Class<?> clazz, String fieldName) throws IllegalStateException {
		return getFieldClassRecursivelyOrNull(clazz, fieldName, false);
	}

	/**
	 * Tries getDeclaredField on clazz and, when recursively is true, on each superclass in turn
	 * until a field is found or the chain ends; with recursively false only clazz is tried. For
	 * example, with B extending A and field x declared in A, a recursive search fails on B, moves
	 * to A and returns A's x made accessible.
	 */
	@Keep
	public static Field getFieldClassRecursivelyOrNull(Class<?> clazz, String fieldName, boolean recursively) throws IllegalStateException {

		Field resultField = null;
		Class<?> classToSearch = clazz;
		while (classToSearch != null && resultField == null) {
			try {
				resultField = getDeclaredField(classToSearch, fieldName);
				UtilsAccessible.setAccessible(resultField, true);
			}
			catch (NoSuchFieldException e) {
				// NoSuchFieldException decides whether to continue or stop; setting classToSearch
				// to null ends the loop with resultField still null.
				if (recursively) {
					classToSearch = classToSearch.getSuperclass();
				} else {
					classToSearch = null;
				}
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return resultField;
	}

	/**
	 * Always walks the superclass chain and applies setAccessible to the field it finds. Unlike
	 * the ...OrNull lookups, it throws NoSuchFieldException naming the field and class when no
	 * class declares it, and also when object is null.
	 */
	@Deprecated
	@Keep
	public static Field findField(Object object, String fieldName, boolean setAccessible) throws NoSuchFieldException {
		Class<?> clazz = (object != null) ? object.getClass() : null;
		while (clazz != null) {
			try {
				final Field field = getDeclaredField(clazz, fieldName);
				UtilsAccessible.setAccessible(field, setAccessible);
				return field;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
		throw new NoSuchFieldException(
				"Field " + fieldName + " not found in " + ((object != null) ? object.getClass() : null));
	}

	/**
	 * Reads the field from receiver with an unchecked cast to V. The cast is erased at run time,
	 * so a type mismatch only shows up where the caller uses the result. A null field gives null,
	 * and reflection errors are rethrown as IllegalStateException.
	 */
	public static <V> V getFieldValueInter(Object receiver, Field field, Class<V> forClass, boolean sameClass) throws IllegalStateException {
		V result = null;
		try {
			if (field != null) {
				result = (V) get(field, receiver);
				boolean matchOnType = sameClass || matchOnType(field, forClass);
				if (!matchOnType) {
					result = null;
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private static <V> boolean matchOnType(Field field, Class<V> forClass) {
		return true;
	}

	/**
	 * Only an object whose class is declared inside a method has an enclosing method; for any
	 * other object, and for null, the result is null.
	 */
	@Keep
	public static Class<?> getEnclosingMethodClass(Object object) {
		Method objectMethod = (object != null) ? object.getClass().getEnclosingMethod(): null;
		return (objectMethod != null) ? objectMethod.getDeclaringClass() : null;
	}

	/**
	 * The lookup in the enclosing method's declaring class is not recursive, and a null class
	 * skips the search loop and gives null.
	 */
	@Keep
	public static Field getEnclosingMethodClassField(Object object, String fieldName) {
		Method objectMethod = (object != null) ? object.getClass().getEnclosingMethod(): null;
		Class<?> objectClass = (objectMethod != null) ? objectMethod.getDeclaringClass() : null;
		return getFieldClassOrNull(objectClass, fieldName);
	}

	@Keep
	public static Class<?> getEnclosingMethodClassFieldClass(Object object, String fieldName) {
		Field field = getEnclosingMethodClassField(object,fieldName);
		return getType(field);
	}

	/**
	 * Starts from an empty array and climbs from the object's class through every superclass,
	 * ending after Object. At each step it passes that class's declared fields ahead of those
	 * already collected to concatAll; for C extending B, it visits C, then B, then Object.
	 */
	@Keep
	public static Field[] getDeclaredFieldsClassRecursievely(Object object) {
		Field[] fields = new Field[0];
		Class<?> objectClass = UtilsClassesBase.getObjectClass(object);
		while (objectClass != null) {
			Field[] objectClassFields = getClassDeclaredFields(objectClass);
			fields = ArraysManipulation.concatAll(objectClassFields, fields);
			objectClass = objectClass.getSuperclass();
		}
		return fields;
	}

	@Keep
	public static Field[] getDeclaredFields(Object object) {
		Class<?> objectClass = UtilsClassesBase.getObjectClass(object);
		return getClassDeclaredFields(objectClass);
	}

	@Keep
	public static String getName(Field field) {
		return (field != null) ? field.getName() : null;
	}

	/**
	 * A null field counts as not static.
	 */
	@Keep
	public static boolean isStatic(Field field) {
		return field != null && Modifier.isStatic(field.getModifiers());
	}

	@Keep
	public static boolean isPrimitive(Field field) {
		Class<?> type = getType(field);
		return UtilsClassesBase.isPrimitive(type);
	}
}
