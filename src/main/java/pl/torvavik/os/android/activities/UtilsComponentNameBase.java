/*
 * Null-tolerant helpers that build a ComponentName from a package and class name, or read those
 * names back. Two building paths exist. The FullOrNull methods require both strings to pass
 * UtilsManipulation.nonEmpty, while the LengthUnchecked methods only reject null and so accept a
 * class name of any length. The Context overloads first resolve the package name through
 * UtilsContext and then take the matching path. Each getter returns null for a null ComponentName.
 */
package pl.torvavik.os.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Narzędzia componentName
 *
 */
@Keep
public class UtilsComponentNameBase {

    public static ComponentName getContextComponentNameFullOrNull(Context packContext , Class<?> className) {
        return getContextComponentNameFullOrNull(packContext, UtilsClassesBase.getName(className));
    }

    public static ComponentName getContextComponentNameFullOrNull(Context packContext , String className) {
        String packageName = UtilsContext.getContextPackageName(packContext);
        return getComponentNameFullOrNull(packageName,className);
    }

    public static ComponentName getComponentNameFullOrNull(String packageName , String className) {
        // Either string failing nonEmpty gives null instead of a ComponentName, so callers must
        // check the result.
        if(!UtilsManipulation.nonEmpty(packageName) || !UtilsManipulation.nonEmpty(className)) {
            return null;
        }
        return new ComponentName(packageName, className);
    }

    public static ComponentName getContextNoClassComponentNameOrNull(Context packContext) {
        String packageName = UtilsContext.getContextPackageName(packContext);
        // Sends AsciiStrings.STRING_EMPTY as the class name through the unchecked path, which only
        // tests for null, so the result is null only when the context yields no package name.
        return getComponentNameLengthUnchecked(packageName, AsciiStrings.STRING_EMPTY);
    }

    public static ComponentName getContextComponentNameLengthUnchecked(Context packContext , String className) {
        String packageName = UtilsContext.getContextPackageName(packContext);
        return getComponentNameLengthUnchecked(packageName,className);
    }

    public static ComponentName getComponentNameLengthUnchecked(String packageName , String className) {
        if(!UtilsObjects.nonNull(packageName) || !UtilsObjects.nonNull(className)) {
            return null;
        }
        return new ComponentName(packageName, className);
    }


    public static String getComponentClassName(ComponentName componentName) {
        String className;
        if(componentName!=null) {
           className = componentName.getClassName();
        } else {
           className = null;
        }
        return className;
    }


    public static String getComponentPackageName(ComponentName componentName) {
        String packageName;
        if(componentName!=null) {
            packageName = componentName.getPackageName();
        } else {
            packageName = null;
        }
        return packageName;
    }

    public static String componentNameToShortOrNull(ComponentName componentName) {
        // toShortString gives the braces form, with the class abbreviated relative to the package:
        // package a.b with class a.b.C yields {a.b/.C}.
        return UtilsObjects.nonNull(componentName) ? componentName.toShortString() : null;
    }
}
