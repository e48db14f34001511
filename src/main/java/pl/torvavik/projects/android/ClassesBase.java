package pl.torvavik.projects.android;

import android.support.annotation.Keep;

import java.lang.reflect.Field;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.projects.common.classes.IClassLoaderHolder;

/**
 * Class ClassesBase.
 */
@Keep
@SuppressWarnings("CanBeFinal")
public class ClassesBase implements IClassLoaderHolder {
    /**
     * Process-wide holder. Classes.getInstance stores its singleton here, and the value is null
     * until then.
     */
    @Keep
    @Nullable
    private static IClassLoaderHolder _instance = null;
    /**
     * Per-instance loader. It is null until setClassLoader is called.
     */
    @Keep
    @Nullable
    private ClassLoader _classLoader;

    /**
     * Sets the loader holder.
     *
     * @param holder the new loader holder
     */
    @Keep
    protected static final void setLoaderHolder(IClassLoaderHolder holder) {
        // Overwrites any earlier holder without a check.
        _instance = holder;
    }

    /**
     * Gets the class loader holder.
     *
     * @return the class loader holder
     */
    @Keep
    @Nullable
    public static final IClassLoaderHolder getClassLoaderHolder() {
        // Returns null until setLoaderHolder has run, which Classes.getInstance does.
        return _instance;
    }

    /**
     * Gets the classloader.
     *
     * @return the class loader
     * @throws SecurityException the security exception
     */
    @Keep
    @Nullable
    @Override
    public ClassLoader getClassLoader() throws SecurityException {
        return _classLoader;
    }

    /**
     * Gets the classloader.
     *
     * @param forClass for class
     * @return the class loader
     * @throws SecurityException the security exception
     */
    @Keep
    @Nullable
    @Override
    public <T extends ClassLoader> T getClassLoader(Class<T> forClass) throws SecurityException {
        // Returns the stored loader only when it passes the assignability check against forClass.
        // Otherwise it returns null.
        @SuppressWarnings("unchecked") T loader = UtilsObjects.isAssignableToClass(_classLoader, forClass) ? (T) _classLoader : null;
        return loader;
    }

    /**
     * Sets the class loader.
     *
     * @param cl the new class loader
     */
    @Keep
    @Override
    public void setClassLoader(@Nullable ClassLoader cl) {
        this._classLoader = cl;
    }


    /**
     * Set by class and field name of an int value.
     *
     * @param rClass    container for resource ID
     * @param fieldName field name
     * @param value     changed ID value
     */
    public static void setRColor(Class rClass, String fieldName, Object value) {
        setR(rClass, "color", fieldName, value);
    }

    /**
     * Set by class and field name of an int value.
     *
     * @param rClass    container for resource ID
     * @param fieldName field name
     * @param value     changed ID value
     */
    public static void setRString(Class rClass, String fieldName, Object value) {
        setR(rClass, "string", fieldName, value);
    }

    /**
     * Set by class and field name of an int value.
     *
     * @param rClass     container for resource ID
     * @param rClassName name of the inner resource class, e.g. color or string
     * @param fieldName  field name
     * @param value      changed ID value
     */
    public static void setR(Class rClass, String rClassName, String fieldName, Object value) {
        // Joining with STRING_DOLAR forms the binary name of the nested class, which Class.forName
        // expects. For example, rClass com.example.R with "color" gives "com.example.R$color".
        final String containerClassName = rClass.getName() + AsciiStrings.STRING_DOLAR + rClassName;
        setStatic(containerClassName, fieldName, value);
    }

    /**
     * Sets the static.
     *
     * @param aClassName      the p class name
     * @param staticFieldName the static field name
     * @param toSet           the to set
     * @return the boolean
     */
    public static boolean setStatic(String aClassName, String staticFieldName, Object toSet) {
        boolean vWas = false;

        try {
            // Class.forName resolves the name through the defining loader of this class, not
            // _classLoader. It also runs the target's static initializers before the field is
            // written. A class that is not found yields false.
            vWas = setStatic(Class.forName(aClassName), staticFieldName, toSet);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            vWas = false;
        }

        return vWas;
    }

    /**
     * Sets the static.
     *
     * @param aClass          the a class
     * @param staticFieldName the static field name
     * @param toSet           the to set
     * @return true, if successful
     */

    public static boolean setStatic(Class<?> aClass, String staticFieldName, Object toSet) {
        boolean vWas = true;
        try {
            // getDeclaredField finds only fields declared on aClass itself, not inherited ones.
            Field face = aClass.getDeclaredField(staticFieldName);
            face.setAccessible(true);
            // The receiver is null because the field is static. A boxed value is unwrapped for a
            // primitive field, for example an Integer into an int resource id.
            face.set(null, toSet);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing field or a value of the wrong type, is printed and
            // reported as false instead of being thrown.
            vWas = false;
        }
        return vWas;
    }
}
