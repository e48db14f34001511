/*
 * Copies an object by reflection: it takes the object's class, gets a constructor from
 * UtilsClassesBase with that class as both arguments, and invokes it with the original.
 */
package pl.torvavik.base.common.utils.generics;

import android.support.annotation.Keep;

import java.lang.reflect.Constructor;

import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.classes.UtilsConstructors;

@Keep
public class CopyGenerics {


    @SuppressWarnings("unchecked")
    public static <E> E createCopy(E object) throws UnsupportedOperationException {
        try {
            Class<?> objClass = UtilsClassesBase.getObjectClass(object);
            Constructor<?> constructor = UtilsClassesBase.getConstructor(objClass,objClass);
            Object newObj = UtilsConstructors.newInstance(constructor,object);
            return (E) newObj;
        } catch (Exception exception) {
            // Only the cause is kept, so a failure thrown without a cause becomes an exception
            // whose cause is null.
            throw new UnsupportedOperationException(exception.getCause());
        }

    }
}
