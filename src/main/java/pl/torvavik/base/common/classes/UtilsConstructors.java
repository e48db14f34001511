/*
 * Invokes a reflected constructor and returns null when the constructor is null. The
 * single-argument form wraps its argument in a one-element array and calls the array form, so
 * exceptions from Constructor.newInstance reach the caller unchanged.
 */
package pl.torvavik.base.common.classes;

import android.support.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import pl.torvavik.base.common.utils.UtilsObjects;

/***
 * Null-safe helpers for creating instances through constructors.
 *
 */
@Keep
public class UtilsConstructors {


    @Keep
    public static Object newInstance(Constructor<?> constructor, Object param) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return newInstance(constructor, new Object[]{param});
    }

    @Keep
    public static Object newInstance(Constructor<?> constructor, Object[] params) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        // An exception thrown inside the constructor body arrives wrapped in
        // InvocationTargetException.
        return UtilsObjects.nonNull(constructor) ? constructor.newInstance(params) : null;
    }


}
