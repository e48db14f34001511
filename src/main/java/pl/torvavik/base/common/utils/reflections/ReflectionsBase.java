/*
 * Reads and writes fields by name through reflection, as a layer of overloads over two cores.
 * getFromClassInter looks a field up on a given class and reads it from an optional receiver,
 * where null serves static fields. getFromObjectClassInter looks the field up on an object's class
 * and reads it from that object. Both cores delegate lookup and value extraction to UtilsFields,
 * forwarding a recursive-lookup flag, a target class and a checkClassExactAccess flag. Writes go
 * through setInternal, which rethrows failures as IllegalStateException, or through setStatic,
 * which reports failure as false. No state is kept between calls.
 */
package pl.torvavik.base.common.utils.reflections;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.classes.UtilsClassesBase;

public final class ReflectionsBase {

    /** get chained field value
     *
     * @param object            object for retrieve field value
     * @param fieldName         obj fieldName
     * @param fieldSubName      this field value will become next level object
     * @param <V>               sub level field value type
     * @return                  field value (or null if not found (on error))
     * @throws IllegalStateException    on non catched Exception (i.e. IllegalArgumentException,
     *                                  SecurityException
     */
    @Nullable
    public static <V> V getSubUnchecked(@Nullable Object object, @NonNull String fieldName,
                                        @NonNull String fieldSubName) throws IllegalStateException {
        // Two chained reads: the value of fieldName becomes the object on which fieldSubName is
        // read. Both reads use recursive lookup and pass no target class.
        return (V) getFromClassObjectRecursiveUnchecked(
                getFromClassObjectRecursiveUnchecked(object, fieldName)
                , fieldSubName);
    }

    /** get chained field value of class
     *  class is a condition if true  - for returning value
     *
     * @param object            object for retrieve field value
     * @param fieldName         obj fieldName
     * @param fieldSubName      this field value will become next level object
     * @param forClass          class of field (to be returned as V)
     * @param <V>               sub level field value type
     * @return                  field value (or null if not found (on error))
     * @throws IllegalStateException    on non catched Exception (i.e. IllegalArgumentException,
     *                                  SecurityException
     */
    @Nullable
    public static <V> V getSubForObj(@Nullable Object object, @NonNull String fieldName,
                                     @NonNull String fieldSubName,Class<V> forClass) throws IllegalStateException {
        V get = (V) getSubUnchecked(object, fieldName, fieldSubName);
        // Filters by type: with forClass Number, an Integer value is returned and a String value
        // gives null. A null value or a null forClass also gives null.
        return get!=null && forClass!=null && forClass.isAssignableFrom(get.getClass())?get:null;
    }

    /** get chained field value
     *
     * @param object            object for retrieve field value
     * @param fieldName         obj fieldName
     * @param fieldSubName      this field value will become next level object
     * @param defaultValue      boolean to return if not found or not a boolean
     * @return                  field value (or defaultValue if not found or not a boolean)
     * @throws IllegalStateException    on non catched Exception (i.e. IllegalArgumentException,
     *                                  SecurityException
     */
    public static boolean getSubForBoolean(@Nullable Object object, @NonNull String fieldName,
                                           @NonNull String fieldSubName,boolean defaultValue)
            throws IllegalStateException {
        Object get = (getSubUnchecked(object, fieldName, fieldSubName));
        // Only a value whose runtime class is Boolean is unboxed and returned; null or any other
        // type yields defaultValue.
        return get!=null && (Boolean.class.isAssignableFrom(get.getClass()) ||
                boolean.class.isAssignableFrom(get.getClass()))
                ?(boolean)get: defaultValue;
    }

    /*****************************************
     ***** GET STATIC FIELD VALUE *************
     *****************************************/


    public static Object getFromClassNameViaCCLStaticAsObject(String className, String fieldName) {
        // Object.class as the result class lets a value of any type through.
        return getFromClassNameViaCCLStaticFor(Object.class,className,fieldName);
    }

    public static <R> R getFromClassNameViaCCLStaticFor(Class<R> resultClass,String className,
                                                        String fieldName){
        Class cclClass = UtilsReflections
                .getClassForNameViaStackClassLoaderOrNull(className,true);
        // The class comes from the stack class loader lookup alone; the next method differs only
        // in using the resolver that also tries the closest loader.
        return getFromClassStaticFor(resultClass, cclClass, fieldName);
    }

    public static <R> R getFromClassNameViaCCLorUCLStaticFor(Class<R> resultClass, String className,
                                                             String fieldName) {
        Class cclClass = UtilsReflections
                .getClassForNameViaStackClassLoaderOrClosestOrNull(className,true);
        return getFromClassStaticFor(resultClass, cclClass, fieldName);
    }

    public static Object getFromClassStaticAsObject(Class<?> clazz,
                                                    @NonNull String fieldName) {
        return getFromClassStaticFor(Object.class, clazz, fieldName);
    }

    public static <R> R getFromClassStaticFor(Class<R> resultClass, Class<?> clazz,
                                                    @NonNull String fieldName) {
        // Static reads through this overload use non-recursive lookup, so only fields declared on
        // clazz itself are found.
        return getFromClassUncheckedStatic(clazz, fieldName,resultClass,false);
    }

    /*****************************************
     ***** GET STATIC OBJECT FIELD VALUE ******
     *****************************************/

    public static Object getFromClassObjectStaticAsObject(@NonNull Object from,
                                                          @NonNull String fieldName)
            throws IllegalStateException {
        // Defaults to a non-recursive lookup.
        return getFromClassObjectStaticAsObject(from, fieldName,false);
    }

    public static Object getFromClassObjectStaticAsObject(@NonNull Object from,
                                                          @NonNull String fieldName,
                                                          boolean recursive)
            throws IllegalStateException {
        return getFromClassObjectUncheckedStatic(from,fieldName,Object.class, recursive);
    }

    public static  <V> V getFromClassObjectUncheckedStatic(@NonNull Object from,
                                                           @NonNull String fieldName,
                                                           @NonNull Class<?> forClass,
                                                           boolean recursive)
            throws IllegalStateException {
        // The object is used only to pick its class; the value is read with a null receiver, so
        // this path is meant for static fields.
        Class<?> aClass = UtilsClassesBase.getObjectClass(from);
        return (V) getFromClassUncheckedStatic(aClass, fieldName,forClass, recursive);
    }

    public static <V> V getFromClassUncheckedStatic(@NonNull Class<?> from,
                                                    @NonNull String fieldName,
                                                    @NonNull Class<?> forClass,
                                                    boolean recursive)
            throws IllegalStateException {
        // Passes a null receiver and checkClassExactAccess true, which every static-read overload
        // above inherits.
        return  (V) ReflectionsBase.getFromClassInter(from, null, fieldName,forClass, recursive, true);
    }

     /*****************************************
     ***** GET OBJECT FIELD ********************
     *****************************************/

    public static Object getFromClassObjectRecursivelyAsObject(@NonNull Object object,
                                                        @NonNull String fieldName)
            throws IllegalStateException {
        // Recursive lookup with Object.class, so any value type is accepted.
        return getFromClassObjectForRecursively(object, fieldName,Object.class);
    }

    public static <V> V getFromClassObjectForRecursively(@NonNull Object object,
                                                         @NonNull String fieldName,Class<V> forClass)
            throws IllegalStateException {
        return getFromClassObjectCheckedFor(object, fieldName,forClass,true);
    }

    public static Object getFromClassObjectAsObjec(@NonNull Object object,
                                                         @NonNull String fieldName)
            throws IllegalStateException {
        // Same as getFromClassObjectRecursivelyAsObject but without recursive lookup.
        return getFromClassObjectCheckedFor(object, fieldName,Object.class,false);
    }

    public static <V> V getFromClassObjectFor(@NonNull Object object,@NonNull String fieldName,
                                              Class<V> forClass)
            throws IllegalStateException {
        return getFromClassObjectCheckedFor(object, fieldName,forClass,false);
    }

    public static <V> V getFromClassObjectCheckedFor(@NonNull Object object,
                                                     @NonNull String fieldName,
                                                     @NonNull Class<V> forClass,
                                                     boolean recursive)
            throws IllegalStateException {
        // The checked object-read overloads all pass checkClassExactAccess false to the core,
        // while the Unchecked ones pass true.
        return getFromObjectClassInter(object,fieldName,forClass,recursive,false);
    }

    public static <V> V getFromClassObjectRecursiveUnchecked(@NonNull Object object,
                                                        @NonNull String fieldName)
            throws IllegalStateException {
        // Recursive lookup with no target class; the result is cast to whatever V the caller
        // expects.
        return  (V) getFromObjectClassUnchecked(object,fieldName, true);
    }


    public static <V> V getFromObjectClassUnchecked(@NonNull Object object,
                                                    @NonNull String fieldName,
                                                    boolean recursivelyClass)
            throws IllegalStateException {
        // forClass is null here, leaving any type handling of the value to
        // UtilsFields.getFieldValueInter.
        return ReflectionsBase.getFromObjectClassInter(object,fieldName, null,recursivelyClass,true);
    }

    public static Object getFromClassAsObject(@NonNull Class<?> from,
                                              @Nullable Object receiver,
                                              @NonNull String fieldName) throws IllegalStateException {
        // Non-recursive; receiver may be null to read a static field of from.
        return ReflectionsBase.getFromClassRecursivelyAsObject(from, receiver, fieldName, false);
    }

    public static Object getFromClassRecursivelyAsObject(@NonNull Class<?> from,
                                                         @Nullable Object receiver,
                                                         @NonNull String fieldName,
                                                         boolean recursively)
            throws IllegalStateException {
        return ReflectionsBase.getFromClassInter(from,receiver,fieldName,Object.class,recursively,true);
    }

    public static <V> V getFromClassInter(@NonNull Class<?> from,
                                          @Nullable Object receiver,
                                          @NonNull String fieldName,
                                          @NonNull Class<V> forClass,
                                          boolean recursively,boolean checkClassExactAccess)
            throws IllegalStateException {
        // The lookup may return null for a missing field; that null goes straight to
        // getFieldValueInter.
        Field field = UtilsFields.getFieldClassRecursivelyOrNull(from,fieldName,recursively);
        return UtilsFields.getFieldValueInter(receiver,field,forClass,checkClassExactAccess);
    }

     /**
      * Unlike getFromClassInter, the same object serves both for the class lookup and as the
      * receiver of the read.
      */
     public static <V> V getFromObjectClassInter(@NonNull Object object,
                                          @NonNull String fieldName,
                                          @NonNull Class<V> forClass,
                                          boolean recursively,
                                          boolean checkClassExactAccess)
            throws IllegalStateException {
        Field  field = UtilsFields.getFieldFromObjectClassRecursivelyOrNull(object, fieldName, recursively);
        return  UtilsFields.getFieldValueInter(object,field,forClass,checkClassExactAccess);
    }

    public static boolean setRecursive(Object object, String fieldName,
                                       Object fieldValue)
            throws IllegalStateException  {
        // Recursive lookup, so a field declared in a superclass of object's class can also be set.
        return setInternal(object,fieldName,fieldValue,true);
    }

    public static boolean set(Object object, String fieldName,
                                       Object fieldValue)
            throws IllegalStateException  {
        return setInternal(object,fieldName,fieldValue,false);
    }

    public static boolean setInternal(Object object, String fieldName,
                                      Object fieldValue, boolean recursively)
            throws IllegalStateException  {
        try {
            Field field = UtilsFields.getFieldFromObjectClassRecursivelyOrNull(object,
                    fieldName, recursively);
            // The boolean result comes from UtilsFields.set.
            return UtilsFields.set(field, object,fieldValue);
        } catch (Exception e) {
            // Every failure, lookup or write, reaches the caller as one unchecked
            // IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
    }

    public static boolean setStatic(String aClassName, String staticFieldName, Object toSet) {
        // The class is resolved by name through the stack class loader, and a null result is
        // passed on unchanged.
        Class<?> classViaStackLoaderOrNull = UtilsReflections.getClassViaStackLoaderOrNull(aClassName);
        return setStatic(classViaStackLoaderOrNull,staticFieldName,toSet);
    }

    public static boolean setStatic(Class<?> aClass, String staticFieldName, Object toSet) {
        boolean set=false;
        try {
            // Non-recursive, so only fields declared on aClass itself are found.
            Field field = UtilsFields.getFieldClassRecursivelyOrNull(aClass, staticFieldName,false);
            // A null receiver fits only static fields; an instance field, a missing field or a
            // null class makes this throw.
            field.set(null, toSet);
            set = true;
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers learn of failure only through the
            // false result.
            e.printStackTrace();
        }
        return set;
    }


    @Deprecated
    public static Class getForClass(String className){
        Class c=null;
        try {
            // Resolves with Class.forName; a missing class is printed and gives null, while
            // linkage or initializer errors still propagate.
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

    @NonNull
    public static <T> List<T> lookupObjectsByClass(@NonNull Object o, @NonNull Class<T> aClass,
                                                   boolean exact) {

        final Field[] declaredFields =
                UtilsFields.getClassDeclaredFields(o != null ? o.getClass() : null);
        List<T> allTypeObjectList = new ArrayList<T>();
        if(declaredFields!=null)
            for(Field f: declaredFields) {
                try {
                    // Access is forced on each field before reading, changing that Field object's
                    // accessibility flag.
                    UtilsAccessible.setAccessible(f,true);
                    Object fo = UtilsFields.get(f, o);
                    // Null field values are never collected.
                    if(fo!=null) {
                        // Exact mode compares runtime classes with equals: for aClass Number an
                        // Integer value is skipped, while non-exact mode accepts it through
                        // isAssignableFrom.
                        if(exact){
                            if(!aClass.equals(fo.getClass())){
                                continue;
                            }
                        }
                        else if(!aClass.isAssignableFrom(fo.getClass())) {
                            continue;
                        }
                        // The cast follows the class check above, so a collected value is of type
                        // T.
                        allTypeObjectList.add((T) fo);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }


        return allTypeObjectList;
    }
}
