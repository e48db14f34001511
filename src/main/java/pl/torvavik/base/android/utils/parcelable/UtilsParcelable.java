package pl.torvavik.base.android.utils.parcelable;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;


/**
 * UtilsParcelable
 */
public class UtilsParcelable {

    /**
     * Log tag
     */
    private static final String UP_TAG = "U.PARCEL";

    /**
     * cast parcelable array to descendant
     *
     * @param array parcelable array
     * @param <T> type
     * @return array typed
     */
    public static <T> T[] to(Parcelable[] array, Class<T[]> type) {
        // Builds a new array of the requested component type. Any element not of that type raises
        // ArrayStoreException. A null input gives null.
        return array != null ? Arrays.copyOf(array,array.length,type) : null;
    }


    /**
     * Try create parcelable from bytes via reflectionsw
     * @param from array bytes
     * @param <T> type should be parcelable object
     * @return created parcelable or null
     * @throws RuntimeException
     */
    public static <T extends Parcelable> T unmarshallViaReflections(byte[] from, Class<T> typeOf) throws RuntimeException {
        // unmarshall
        Parcel p = unmarshall(from);
        try {
            // get creator for type
            @SuppressWarnings("unchecked")
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) typeOf.getField("CREATOR").get(null);
            return creator.createFromParcel(p);
        } catch (NoSuchFieldException e) {
            throw new BadParcelableException(e);
        } catch (IllegalAccessException e) {
            throw new BadParcelableException(e);
        } finally {
            p.recycle();
        }
    }

    /**
     * The creator reads from position 0. The bytes must therefore come straight from
     * writeToParcel, as marshall() below produces, with no class-name header.
     */
    public static <T extends Parcelable> T unmarshall(byte[] from, Parcelable.Creator<T> creator) throws RuntimeException {
        // obtain parcel
        Parcel p = unmarshall(from);
        try {
            return creator.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /**
     * Returns a parcel rewound to the start. The caller owns it and is responsible for recycling
     * it.
     */
    public static Parcel unmarshall(byte[] from) {
        Parcel p = Parcel.obtain();
        p.unmarshall(from, 0,from.length);
        p.setDataPosition(0);
        return p;
    }

    /**
     * Flags 0 writes the object as a plain value, not as a return value. The parcel is recycled
     * once the bytes are copied out.
     */
    public static byte[] marshall(Parcelable parcelable) {
        Parcel p = Parcel.obtain();
        parcelable.writeToParcel(p, 0);
        byte[] result = p.marshall();
        p.recycle();
        return result;
    }

    /**
     * Read and return a new Parcelable from the parcel.
     * @param p The Parcel in which the object should be read.
     * @param loader The class loader used to instantiate the parcelable
     *               object.  If this is null, the default class loader (returned
     *               by {@link Class#getClassLoader Class.getClassLoader}) is used.
     * @return
     * Returns the newly created Parcelable.
     *
     * @throws BadParcelableException
     * Throws BadParcelableException if there was an error trying to
     * instantiate the Parcelable.
     */
    public final <T extends Parcelable> T readParcelable(Parcel p, ClassLoader loader) {
        // Consumes the class-name string first, then lets the resolved creator read the object
        // fields that follow it.
        Parcelable.Creator<?> creator = getParcelableCreator(p,loader);
        return readParcelable(p, creator,loader);
    }

    /**
     * mimic Parcel.readParcelable creator. Added ability to call specified creator or default
     * @param p The Parcel in which the object should be read.
     * @param loader The class loader used to instantiate the parcelable
     *               object.  If this is null, the default class loader (returned
     *               by {@link Class#getClassLoader Class.getClassLoader}) is used.
     * @param <T> type of parcelable
     * @return T object or null
     */
    public static final <T extends Parcelable> T readParcelable(Parcel p, Parcelable.Creator<?> creator, ClassLoader loader) {
        // A ClassLoaderCreator receives the loader. A plain creator ignores it. A null creator
        // gives null, not an exception.
        return isClassLoaderCreator(creator)
                ? (T) ((Parcelable.ClassLoaderCreator<?>)creator).createFromParcel(p, loader)
                : creator != null ? (T)creator.createFromParcel(p):null;
    }

    /**
     * Is creator from of class loader creator
     * @param creator PArcelable creator
     * @return true if is of class loader creator type
     */
    public static boolean isClassLoaderCreator(Parcelable.Creator<?> creator) {
        // Tests the runtime class, so a creator held as Creator that actually implements
        // ClassLoaderCreator is still detected.
        return creator != null && Parcelable.ClassLoaderCreator.class.isAssignableFrom(creator.getClass());
    }

    @SuppressWarnings("unchecked")
    public static Parcelable.Creator<?> getParcelableCreator(Parcel p, ClassLoader loader) {
        // Reads a class name from the current parcel position. The parcel must therefore sit at a
        // string written with writeString. Runs under a lock on this class.
        synchronized (UtilsParcelable.class) {
            String name = p.readString();
            Field f;
            try {
                Class<? extends Parcel> parcelObjClass = (Class<? extends Parcel>) p.getClass();
                // Falls back to the class loader of the Parcel implementation when no loader is
                // given.
                final ClassLoader cl = (loader == null) ? parcelObjClass.getClassLoader() : loader;
                final Class<Parcelable> parcelableClass = Parcelable.class;
                // initialize=false, so the class is only loaded here. Its static initializer runs
                // later, on the first access to CREATOR.
                Class<?> parcelClass = Class.forName(name, false /* initialize */, cl);
                if (!parcelableClass.isAssignableFrom(parcelClass)) {
                    throw new BadParcelableException("Parcelable protocol requires that the "
                            + "class implements Parcelable");
                }
                f = parcelClass.getField("CREATOR");
                // Each check enforces part of the Parcelable protocol: the class implements
                // Parcelable, and CREATOR is static, of Creator type and non-null. Every failure
                // surfaces as BadParcelableException.
                if ((f.getModifiers() & Modifier.STATIC) == 0) {
                    throw new BadParcelableException("Parcelable protocol requires "
                            + "the CREATOR object to be static on class " + name);
                }
                Class<Parcelable.Creator> creatorClass = Parcelable.Creator.class;
                Class<?> creatorType = f.getType();
                if (!creatorClass.isAssignableFrom(creatorType)) {
                    throw new BadParcelableException("Parcelable protocol requires a "
                            + "Parcelable.Creator object called "
                            + "CREATOR on class " + name);
                }
                Parcelable.Creator<?> creator = (Parcelable.Creator<?>) f.get(null);
                if (creator == null) {
                    throw new BadParcelableException("Parcelable protocol requires a "
                            + "non-null Parcelable.Creator object called "
                            + "CREATOR on class " + name);
                }
                return creator;
            } catch (IllegalAccessException e) {
                Log.e(UP_TAG, "Illegal access when unmarshalling: "
                        + name, e);
                throw new BadParcelableException(
                        "IllegalAccessException when unmarshalling: " + name);
            } catch (ClassNotFoundException e) {
                Log.e(UP_TAG, "Class not found when unmarshalling: " + name, e);
                throw new BadParcelableException(
                        "ClassNotFoundException when unmarshalling: " + name);
            } catch (NoSuchFieldException e) {
                throw new BadParcelableException("Parcelable protocol requires a "
                        + "Parcelable.Creator object called "
                        + "CREATOR on class " + name);
            }
        }
    }


}
