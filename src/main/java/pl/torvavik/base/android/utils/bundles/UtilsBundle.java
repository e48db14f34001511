/*
 * Wraps android Bundle with helpers that accept a null bundle: factories, typed getters and
 * putters that forward to the Bundle API, and an untyped put that writes straight into the
 * bundle's internal mMap. The untyped path runs put, then checkApplicable, then putUnchecked;
 * putUnchecked calls getBundleMapTryUnparcel, which sets the class loader if one is given, calls
 * the bundle's unparcel method reflectively and then reads mMap reflectively. The value is stored
 * in that map directly, so any Object can be inserted, not only the types Bundle's own put methods
 * accept. The read side can fetch a typed value, or a nested Bundle's map, from mMap without
 * unparcelling.
 */
package pl.torvavik.base.android.utils.bundles;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class UtilsBundle {

    @Keep
    public static Bundle newBundle(ClassLoader classLoader) {
        return newBundle(classLoader, 0);
    }

    /**
     * Sets the loader right after creation; setClassLoader only guards against a null bundle, so a
     * null loader is passed on to Bundle.setClassLoader as is.
     */
    @Keep
    public static Bundle newBundle(ClassLoader classLoader, int capacity) {
        Bundle b = newBundle(capacity);
        setClassLoader(b, classLoader);
        return b;
    }

    @Keep
    public static Bundle newBundle() {
        return newBundle(0);
    }

    @Keep
    public static Bundle newBundle(int capacity) {
        return new Bundle(capacity);
    }

    /**
     * newBundle always returns a fresh non-null bundle, so each forPair overload skips put's null
     * check and calls putUnchecked with no class loader; the overloads differ only in the value's
     * static type.
     */
    @Keep
    public static Bundle forPair(String key, String value) {
        Bundle b = newBundle();
        putUnchecked(b, key, value, null);
        return b;
    }

    @Keep
    public static Bundle forPair(String key, String[] value) {
        Bundle b = newBundle();
        putUnchecked(b, key, value, null);
        return b;
    }

    @Keep
    public static Bundle forPair(String key, int value) {
        Bundle b = newBundle();
        putUnchecked(b, key, value, null);
        return b;
    }

    @Keep
    public static Bundle forPair(String key, boolean value) {
        Bundle b = newBundle();
        putUnchecked(b, key, value, null);
        return b;
    }

    @Keep
    public static Bundle forPair(String key, Parcelable value) {
        Bundle b = newBundle();
        putUnchecked(b, key, value, null);
        return b;
    }

    /**
     * Returns the same bundle, or null, so calls can be chained.
     */
    @Keep
    public static Bundle setClassLoader(Bundle bundle, ClassLoader classLoader) {
        if(UtilsObjects.nonNull(bundle)) {
            bundle.setClassLoader(classLoader);
        }
        return bundle;
    }

    @Keep
    public static void put(Bundle bundle, String key, Serializable serializable) {
        // The cast to Object is needed: without it, overload resolution picks this Serializable
        // method again and it recurses until the stack overflows.
        put(bundle,key,(Object) serializable);
    }

    @Keep
    public static Bundle put(Bundle bundle, String key,Object value) throws IllegalArgumentException {
        return put(bundle,key,value,null);
    }

    /**
     * When bundle is null nothing is stored and null is returned; otherwise the same bundle is
     * returned after the value is written into its internal map.
     */
    @Keep
    public static Bundle put(Bundle bundle, String key,Object value,ClassLoader toUnmarshallLoader) throws IllegalArgumentException {
        if(UtilsObjects.nonNull(bundle)) {
            checkApplicable(bundle,value);
            putUnchecked(bundle, key, value, toUnmarshallLoader );
        }
        return bundle;
    }

    @Keep
    private static void checkApplicable(Bundle bundle, Object value) throws IllegalArgumentException {
    }

    /**
     * If the reflective read of mMap gives null, the value is silently dropped; an existing entry
     * under the same key is replaced, as with Map.put.
     */
    @Keep
    private static void putUnchecked(Bundle bundle, String key, Object value,
                                     ClassLoader classLoader ) {
        Map<String,Object> map = getBundleMapTryUnparcel(bundle,classLoader);
        if(map != null ) {
            map.put(key, value);
        }
    }

    /**
     * The loader is set before unparcelling so that parcelled entries are read with it; a null
     * loader keeps whatever loader the bundle already has.
     */
    @Keep
    private static void tryUnparcel(Bundle bundle, ClassLoader classLoader) {
        if(classLoader != null) {
            setClassLoader(bundle, classLoader);
        }
        UtilsReflections
                .invokeMethodOrNull(true, "unparcel", bundle, new Class[0], new Object[0]);
    }

    @Keep
    private static Map<String, Object> getBundleMapTryUnparcel(
            Bundle extras, ClassLoader classLoader ) {
        // unpack any parcelled data so that mMap holds the actual entries
        tryUnparcel(extras,classLoader);
        Map<String,Object> bundleMapPostTryUnparcel = getBundleMapDontTryUnparcel(extras);
        return bundleMapPostTryUnparcel;
    }

    /**
     * Reads mMap exactly as it stands, so parcelled entries that have not been unparcelled may not
     * be present in it yet.
     */
    @Keep
    private static Map<String, Object> getBundleMapDontTryUnparcel(Bundle extras) {
        @SuppressWarnings("unchecked")
        final Map<String, Object> map = (Map<String, Object>)
                ReflectionsBase.getFromClassObjectRecursiveUnchecked(extras, "mMap");
        return map;
    }

    @Keep
    private static Object getBundleMapObjecTryUnparcel(
            Bundle extras, String objKeyName, ClassLoader classLoader ) {
        Map<String, Object> map = getBundleMapTryUnparcel(extras,classLoader);
        return UtilsMaps.getMapObject(map,objKeyName);
    }

    /**
     * Used by getBundleMapObjectAs to look up one key in mMap through UtilsMaps, without
     * unparcelling.
     */
    @Keep
    private static Object getBundleMapObjectDontTryUnparcel(Bundle extras, String objKeyName) {
        Map<String, Object> map = getBundleMapDontTryUnparcel(extras);
        return UtilsMaps.getMapObject(map,objKeyName);
    }

    /**
     * The value is returned only if it is an instance of objClassFor; a missing value, a null
     * class or a mismatched type all give null. Example: an Integer stored under the key with
     * Number.class is returned, and with String.class the result is null.
     */
    @Keep
    public static <O> O getBundleMapObjectAs(Bundle extras,
                                    String objKeyName, Class<O> objClassFor) {
        Object obj = getBundleMapObjectDontTryUnparcel(extras,objKeyName);
        return  ((obj != null) && objClassFor != null &&
                objClassFor.isAssignableFrom(obj.getClass()))? (O) obj : null;
    }

    /**
     * Fetches the nested Bundle stored under mapName, then reads that bundle's internal mMap
     * reflectively.
     */
    @Keep
    public static Map<String, Object> getBundleMapBundleMap(Bundle extras, String mapName) {
        Bundle bundle = getBundleMapObjectAs(extras, mapName, Bundle.class);
        @SuppressWarnings("unchecked")
        final Map<String, Object> map = (Map<String, Object>)
                ReflectionsBase.getFromClassObjectRecursiveUnchecked(bundle, "mMap");
        return map;
    }

    /**
     * Copies both inputs into a new bundle, with extras copied second so it wins on duplicate
     * keys; neither input is changed. Example: intentExtras {a=1} and extras {a=2} give {a=2}.
     */
    @Keep
    public static Bundle mergeBundles(Bundle intentExtras, Bundle extras) {
        Bundle result = UtilsBundle.newBundle();
        if (intentExtras != null) {
            result.putAll(intentExtras);
        }
        if (extras != null) {
            result.putAll(extras);
        }
        return result;
    }

    /**
     * The wrappers from here on forward to the matching Bundle method when the bundle is non-null;
     * otherwise getters return null or the given default, and putters do nothing and return the
     * null bundle.
     */
    @Keep
    public static Bundle getBundle(Bundle bundle,String key) {
        return UtilsObjects.nonNull(bundle) ? bundle.getBundle(key) : null;
    }

    @Keep
    public static Object get(Bundle bundle, String key) throws RuntimeException {
        return UtilsObjects.nonNull(bundle) ? bundle.get(key) : null;
    }

    @Keep
    public static Parcelable getParcelable(Bundle bundle, String key) {
        return UtilsObjects.nonNull(bundle) ? bundle.getParcelable(key) : null;
    }

    @Keep
    public static Bundle putParcelable(Bundle bundle, String key, Parcelable parcelable) {
        if(UtilsObjects.nonNull(bundle)) {
            bundle.putParcelable(key,parcelable);
        }
        return bundle;
    }

    @Keep
    public static Serializable getSerializable(Bundle bundle, String key) throws RuntimeException {
        return UtilsObjects.nonNull(bundle) ? bundle.getSerializable(key) : null;
    }

    @Keep
    public static Bundle putSerializable(Bundle bundle, String key, Serializable serializable) {
        if(UtilsObjects.nonNull(bundle)) {
            bundle.putSerializable(key,serializable);
        }
        return bundle;
    }

    @Keep
    public static Bundle putString(Bundle bundle, String key, String string) {
        if(UtilsObjects.nonNull(bundle)) {
            bundle.putString(key,string);
        }
        return bundle;
    }

    @Keep
    public static Bundle putInt(Bundle bundle, String key, int val) {
        if(UtilsObjects.nonNull(bundle)) {
            bundle.putInt(key,val);
        }
        return bundle;
    }

    /**
     * For a non-null bundle, Bundle.getInt itself returns defValue when the key is missing or
     * holds another type.
     */
    @Keep
    public static int getInt(Bundle bundle, String key, int defValue) {
        return UtilsObjects.nonNull(bundle) ? bundle.getInt(key, defValue) : defValue;
    }

    @Keep
    public static long getLong(Bundle bundle, String key, long defValue) {
        return UtilsObjects.nonNull(bundle) ? bundle.getLong(key, defValue) : defValue;
    }

    @Keep
    public static Bundle putBoolean(Bundle bundle, String key, boolean val) {
        if(UtilsObjects.nonNull(bundle)) {
            bundle.putBoolean(key,val);
        }
        return bundle;
    }

    @Keep
    public static boolean getBoolean(Bundle bundle, String key, boolean defValue) {
        return UtilsObjects.nonNull(bundle) ? bundle.getBoolean(key, defValue) : defValue;
    }

    @Keep
    public static String getString(Bundle bundle, String key) {
        return UtilsObjects.nonNull(bundle) ? bundle.getString(key) : null;
    }

    /**
     * Falls back to defaultStr when the bundle is null, the key is missing, or the stored value is
     * null or not a String.
     */
    @Keep
    public static String getString(Bundle bundle, String key, String defaultStr) {
        String s = getString(bundle,key);
        if(!UtilsObjects.nonNull(s)) {
            s = defaultStr;
        }
        return s;
    }

    @Keep
    public static String[] getStrings(Bundle bundle, String key) {
        return UtilsObjects.nonNull(bundle) ? bundle.getStringArray(key) : null;
    }
    /**
     * Same fallback rule as getString, applied to string arrays.
     */
    @Keep
    public static String[] getStrings(Bundle bundle, String key, String[] defaultStr) {
        String[] s = getStrings(bundle,key);
        if(!UtilsObjects.nonNull(s)) {
            s = defaultStr;
        }
        return s;
    }

    /**
     * A null bundle counts as containing no keys.
     */
    @Keep
    public static boolean containsKey(Bundle extras, String key) {
        //noinspection SimplifiableIfStatement
        if( UtilsObjects.nonNull(extras)) {
            return  extras.containsKey(key);
        }
        return false;
    }
}
