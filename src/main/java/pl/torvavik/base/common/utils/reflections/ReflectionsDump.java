/*
 * Turns classes and objects into debug text: method lists, a class's field names with static
 * values, and an indented tree of an object's field values. The object dump alternates between
 * dumpFields and appendSafeToStr. Each field value is either dumped again one level lower or
 * rendered with toStringOrNull. It descends only while the level is positive and doStopRecursion
 * returns false. Indentation comes from maxLevel minus the current level. Failures while reading
 * fields or methods are mostly written into the text instead of being thrown.
 */
package pl.torvavik.base.common.utils.reflections;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.Keep;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsWrappers;

@Keep
public class ReflectionsDump {

    /**
     * Default classes checked by isExcludedLowerBoundsType; the four-argument dumpFields always
     * appends them after any caller-supplied classes.
     */
    @Keep
    @SuppressWarnings("RedundantArrayCreation")
    private final static Class<?>[] _excludedLowerBoundsTypesDef = {Object.class, AccessibleObject.class, Class.class,
            String.class, AtomicInteger.class, Resources.class, Configuration.class};

    /**
     * Field names whose values are never descended into, matched exactly by isExcludedFieldName.
     */
    @Keep
    private final static String[] _excludedTypeNamesDef = {"this$0","shadow$_klass_"};

    @Keep
    public static void printMethods(String className, boolean staticOrNot){
    	// Output goes to standard output; a null result from the dump prints as "null".
    	String s = staticOrNot?ReflectionsDump.dumpStaticMethods(className):dumpNonStaticMethods(className);
    	System.out.println(s);
    }

    @Keep
    public static String dumpStaticMethods(String className){
    	return ReflectionsDump.dumpMethods(className,true,true);
    }

    @Keep
    public static String dumpNonStaticMethods(String className){
    	// Passing false disables the static filter in dumpMethods, so this lists every method,
    	// static ones included.
    	return dumpMethods(className,false,true);
    }
    
	@Keep
    public static String dumpMethods(String className,boolean staticOrNot,boolean suppressed) {
		// A name that cannot be resolved yields a null class, which is passed on as is.
		Class<?> c = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(className);
        return dumpMethods(c,staticOrNot,suppressed);
    }

	@Keep
    public static String dumpMethods(Class<?> c,boolean staticOrNot,boolean suppressed) {
        try {
            Method[] declaredMethods = UtilsReflections.getDeclaredMethods(c);
            return dumpMethods(declaredMethods,staticOrNot);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Only the three caught reflection exceptions end up here; when suppressed is false
            // they are logged through LoggableException. Either way the method returns null.
            if(!suppressed && UtilsObjects.nonNull(e))
                new LoggableException(e).error();
        }
        
        return null;
    }

    @Keep
    public static String dumpMethods(Method[] methods,boolean staticOrNot){
    	// A null or empty array gets no builder and falls through to a fixed message at the end.
    	StringBuilder sb=UtilsArrays.nonNullOrEmpty(methods)?new StringBuilder():null;
        if(UtilsObjects.nonNull(sb))
            for(Method m:methods) {
                if(UtilsObjects.nonNull(m))
                    try {
                        int modifiers = m.getModifiers();
                        // Skips a method only when staticOrNot is true and the method is not
                        // static.
                        if(!(staticOrNot==true && !Modifier.isStatic(modifiers))) {
                        	// Methods are appended back to back with no separator, each as its
                        	// toStringOrNull text.
                        	appendSafeToStr(m,sb);
                        }
                    } catch (Exception e){
                        // A failing method is identified by its identity hash, and the loop goes
                        // on.
                        sb.append("failed get modifiers for: ").append(UtilsObjects.identityHash(m));
                    }
            }
        return sb!=null?sb.toString():UtilsObjects.isNull(methods)?"null method list":"empty method lis";
    }

    @Keep
    public static String dumpFieldsL3(Object object) {
        // Each Ln shortcut skips static fields, uses only the default exclusions and starts at
        // level n.
        return dumpFields(object,3);
    }

    @Keep
    public static String dumpFieldsL4(Object object) {
        return dumpFields(object,4);
    }

    @Keep
    public static String dumpFieldsL5(Object object) {
        return dumpFields(object,5);
    }

    @Keep
    public static String dumpFieldsL6(Object object) {
        return dumpFields(object,6);
    }

    @Keep
    public static String dumpFieldsL7(Object object) {
        return dumpFields(object,7);
    }

    @Keep
    public static String dumpFields(Object object,int maxLevel) {
        return dumpFields(object,true,maxLevel,null);
    }

    @Keep
    public static String dumpFields(Object object,boolean skipStatic, int maxLevel,
                                    Class<?>[] excludedTypesLowerBounds) {
        // Starts with level equal to maxLevel, lookup through superclasses and one field per line.
        return dumpFields(object, skipStatic,UtilsObjects.nonNull(excludedTypesLowerBounds)?
                ArraysManipulation.concatAll(excludedTypesLowerBounds, _excludedLowerBoundsTypesDef):_excludedLowerBoundsTypesDef,true,true, maxLevel,maxLevel);
    }

    @Keep
    public static String dumpFields(Object object,boolean skipStatic,Class<?>[] excludedTypesLowerBoundsCombined,
            boolean fieldsClassRecursively,boolean fieldCRLF, int level,
            int maxLevel) {
        // With fieldsClassRecursively the fields come from the object's class hierarchy; otherwise
        // only from its own class.
        Field fields[] = fieldsClassRecursively? UtilsFields.getDeclaredFieldsClassRecursievely(object)
                : UtilsFields.getDeclaredFields(object);

        StringBuilder sb = new StringBuilder();
        Class<?> classFromObject = UtilsClassesBase.getObjectClass(object);
        String className = UtilsClassesBase.getSimpleName(classFromObject);
        // Indentation grows as level falls: with maxLevel 3, the top call writes its fields at 2
        // tabs and closes at 1. A child at level 2 writes at 3 tabs and closes at 2.
        int maxTabCount = maxLevel - level;
        sb.append(className).append('{');

        boolean first=true;

        if(fields!=null) for(Field f: fields){
            // The line break and tabs, or the comma, are written before the read, so they stay in
            // the text even when the read fails.
            if(fieldCRLF){
                sb.append(AsciiStrings.STRING_CRLF);
                for(int i=0;i<maxTabCount+2;i++) sb.append('\t');
            } else {
                if(!first) sb.append(", ");
                first=false;
            }
            try {
                Object fieldObj = UtilsFields.get(f, object,true);
                appendName(f,sb).append('=').append('\'');
                // A stopped field gets i = 0 and then -1, so it is printed with toString. A field
                // at level 1 is passed 0 and is also printed, so maxLevel 3 nests dumps at levels
                // 3, 2 and 1.
                int i = level > 0 && !doStopRecursion(f,fieldObj,
                        excludedTypesLowerBoundsCombined, skipStatic) ? level : 0;
                appendSafeToStr(sb, fieldObj,skipStatic,excludedTypesLowerBoundsCombined,
                        fieldsClassRecursively,fieldCRLF,i-1,maxLevel);
                sb.append('\'');
            } catch (IllegalAccessException ignored) {

            }
        } else {
            // A null field array prints a marker inside the braces instead of field entries.
            if(fieldCRLF) {
                sb.append(AsciiStrings.STRING_CRLF);
                for (int i = 0; i < maxTabCount + 2; i++) sb.append('\t');
            }
            sb.append("null fields list");
        }
        if(fieldCRLF) {
            sb.append(AsciiStrings.STRING_CRLF);
            // The closing brace sits one tab left of the field lines.
            for(int i =0;i<maxTabCount+1;i++) sb.append('\t');
        }
        sb.append('}');

        return sb.toString();
    }

    @Keep
    public static String dumpFields(Class<?> clazz,boolean staticOrNot) {
        StringBuilder sb = null;
        final Field[] classDeclaredFields = UtilsFields.getClassDeclaredFields(clazz);
        if(UtilsArrays.nonNullOrEmpty(classDeclaredFields))
            sb = new StringBuilder();
        if(UtilsObjects.nonNull(sb)) {
            for (Field f : classDeclaredFields)
                if (UtilsObjects.nonNull(f)) {
                    sb.append(AsciiStrings.STRING_CRLF);
                    try {
                        int modifiers = f.getModifiers();
                        boolean isStatic = Modifier.isStatic(modifiers);
                        if(!(staticOrNot==true && !isStatic)) {
                            sb.append(UtilsFields.getName(f));
                            if (isStatic) {
                                sb.append(AsciiStrings.STRING_COLON);
                                sb.append(AsciiStrings.STRING_SPACE);
                                // A null receiver works here because this branch runs only for
                                // static fields.
                                sb.append(UtilsObjects.toStringOrNull(UtilsFields.getFieldValueInter(null, f,
                                        Object.class, false)));
                            }
                        }
                    } catch (Exception e){
                        sb.append("failed get modifiers for: ").append(UtilsObjects.identityHash(f));
                    }
                }
        }
        return sb!=null?sb.toString():UtilsObjects.isNull(classDeclaredFields)?"null fields list":"empty fields lis";
    }

    @Keep
    private static boolean doStopRecursion(Field field,Object object,Class<?>[] excludedTypesLowerBounds,
                                           boolean skipStatic) {
        // The checks are chained with ||, so recursion stops at the first match. In order: a
        // static field when static fields are skipped, an excluded type, an excluded name, a
        // wrapper type, a primitive.
        boolean exclStatic = skipStatic &&  UtilsFields.isStatic(field);
        Class<?> type = UtilsFields.getType(field);
        boolean exclLowerBounds = exclStatic || isExcludedLowerBoundsType(excludedTypesLowerBounds, type);
        String fieldName=UtilsFields.getName(field);
        boolean exclByName = exclLowerBounds || isExcludedFieldName(_excludedTypeNamesDef,fieldName);
        return exclByName || UtilsWrappers.isWrapperType(field) ||
                UtilsFields.isPrimitive(field);

    }

    @Keep
    private static boolean isExcludedLowerBoundsType(Class<?>[] excludedTypesLowerBounds, Class<?> type) {
        if(UtilsObjects.nonNull(excludedTypesLowerBounds))
            for(Class<?> excludedType : excludedTypesLowerBounds) {
                // True on the first matching class; a null array means no exclusion.
                if(UtilsClassesBase.isClassAssignableTo(type, excludedType)) return true;
            }
        return false;
    }

    @Keep
    private static boolean isExcludedFieldName(String[] excludedTypesLowerBounds, String type) {
        // Exact string match of the field name against the list.
        return ArraysManipulation.contains(excludedTypesLowerBounds,type);
    }

    @Keep
    private static StringBuilder appendSafeToStr(Method m,StringBuilder sb) {
        // Level 0 means a method is never expanded and is always rendered with toStringOrNull.
        return appendSafeToStr(sb, m, true,null, false, false,0,0);
    }

    @Keep
    private static StringBuilder appendSafeToStr(StringBuilder sb, Object o,boolean skipStatic,
                                                 Class<?>[] excludedTypesLowerBoundsCombined,
                                                 boolean fieldsClassRecursively,
                                                 boolean fieldCRLF,int level,int maxLevel) {
        boolean nonNull = UtilsObjects.nonNull(sb);
        try {
            // A positive level recurses into dumpFields; otherwise the value is printed with
            // toStringOrNull.
            if (nonNull)
                sb.append(level > 0 ?
                        dumpFields(o, skipStatic, excludedTypesLowerBoundsCombined,
                                fieldsClassRecursively,fieldCRLF, level,maxLevel)
                        : UtilsObjects.toStringOrNull(o));
        } catch (Exception e){
            // A failure is written inline with the value's identity hash and the exception message
            // instead of propagating.
            sb.append("FAILED GET INFO FOR: ").append(UtilsObjects.identityHash(o))
                    .append(AsciiStrings.STRING_SPACE)
                    .append(e.getMessage());
        }
        return sb;
    }

    @Keep
    private static StringBuilder appendName(Field f,StringBuilder sb) {
        if(UtilsObjects.nonNull(sb)){
            try {
                // The name is always read through UtilsFields.getName; a failure is written inline
                // instead of thrown.
                sb.append(UtilsFields.getName(f));
            } catch (Exception e){
                sb.append("FAILED GET toString() INFO FOR: ").append(UtilsObjects.identityHash(f))
                        .append(AsciiStrings.STRING_SPACE)
                        .append(e.getMessage());
            }
        }
        return sb;
    }

    @Keep
    public static void testDump() {
        try {
            // Dumps an empty String at depth 3; only Errors are caught and printed.
            String s = dumpFieldsL3(new String());
            System.out.println(s);
        } catch (Error e) {
            e.printStackTrace();
        }
    }


}
