package pl.torvavik.base.common.utils.classes;

import android.support.annotation.Keep;

import java.lang.reflect.Field;

/**
 * Lookups by type among objects and fields.
 */
@Keep
public class UtilsClasses {

    /**
     * The first element that is an instance of clazz, else null.
     */
    @Keep
    @SuppressWarnings("unchecked")
    public static <T> T lookupFirstAssignableObject(Class<T> clazz, Object[] objects) {
        if (clazz != null && objects != null) {
            for (Object o : objects) {
                if (clazz.isInstance(o)) {
                    return (T) o;
                }
            }
        }
        return null;
    }

    /**
     * Type of the field declared by clazz, or null (no class, no such field).
     */
    @Keep
    public static Class<?> getClassFieldTypeOrNull(Class<?> clazz, String fieldName) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            return field.getType();
        } catch (NoSuchFieldException | SecurityException e) {
            return null;
        }
    }
}
