/*
 * Checks one component name against an array of component names and reports true at the first
 * entry that matches by package, by class, or by the full package/class pair, with each test
 * switched on by its own flag. A separate flag lets a null component match without any comparison.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.content.ComponentName;
import android.support.annotation.Keep;

@Keep
public class UtilsComponentCompare {
    private static final String U_CMP_TAG = "U.CMP";

    public static boolean isAnyComponentMatch(ComponentName toCompare,
                                              ComponentName[] components,
                                              boolean matchOnNull,
                                              boolean matchOnPkg,
                                              boolean matchOnClass,
                                              boolean matchOnCmp) {

        logMatchingFor(toCompare,matchOnNull,matchOnPkg,matchOnClass,matchOnCmp);
        /*
            check null
         */
        boolean isMatch = true;
        // With matchOnNull set, a null toCompare matches without looking at the array, even a null
        // or empty one, and the initial true is returned.
        if(matchOnNull && toCompare == null) {
            // match any if match null but null given as component
            logMatchNull();
        } else {
            if(components!=null) {
                // component list not null - match it
                for (ComponentName cmp : components) {
                    logLoopOnToMatch(cmp);

                    // For each entry the tests run in the order package, class, whole pair, and
                    // the first hit ends the search. Example: a.b/a.b.X against [a.b/a.b.Y] is
                    // true with matchOnPkg, but false with only matchOnClass or matchOnCmp.
                    if (matchOnPkg &&
                            toCompare != null &&
                            cmp != null &&
                            toCompare.getPackageName() != null &&
                            toCompare.getPackageName().equals(cmp.getPackageName())) {
                        // match if package names are equal
                        logFoundMatchFor("pkg", cmp.getPackageName());
                        return true;
                    } else if (matchOnClass &&
                            toCompare != null &&
                            cmp != null &&
                            toCompare.getClassName() != null &&
                            toCompare.getClassName().equals(cmp.getClassName())) {
                        // match if class are equal
                        logFoundMatchFor("class", cmp.getClassName());
                        return true;
                    } else if (matchOnCmp &&
                            toCompare != null &&
                            toCompare.equals(cmp)) {
                        // match if pkg/class pair is the same
                        logFoundMatchFor("cmp", cmp.toShortString());
                        return true;
                    }
                }
                // Reached when no entry matched. This includes an empty array, and a null
                // toCompare without matchOnNull, because every test needs a non-null toCompare.
                isMatch = false;
            } else {
                // no component to match with and we gave component to compare
                logNoLoopFor(toCompare);
                // A null array matches nothing, whatever the flags.
                isMatch = false;
            }

        }
        return isMatch;
    }

    @SuppressWarnings("unused")
    private static void logMatchingFor(ComponentName toCompare, boolean matchOnNull, boolean matchOnPkg, boolean matchOnClass, boolean matchOnCmp) {
        getMatchOn("null",matchOnNull);
        getMatchOn("pkg",matchOnPkg);
        getMatchOn("class",matchOnClass);
        getMatchOn("cmp",matchOnCmp);
    }

    private static void logMatchNull() {
    }

    private static void logNoLoopFor(ComponentName toCompare) {
    }

    private static void logLoopOnToMatch(ComponentName cmp) {
    }

    private static void logFoundMatchFor(String key,String forCmp) {
    }

    /**
     * Formats one flag; for example ("pkg", true) gives "|pkg->yes|".
     */
    private static String getMatchOn(String key,boolean val) {
        return "|"+key+"->"+((val)?"yes":"no")+"|";
    }

    private static String getIsMatch(String key,boolean val,String on) {
        return "|"+key+"->"+((val)?"match":"no match")+"|"+on+"|";
    }
}
