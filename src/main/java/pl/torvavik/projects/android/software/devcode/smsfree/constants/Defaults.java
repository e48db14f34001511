/*
 * Holds shared default values: a false flag, an empty int array and an empty string.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.constants;

public class Defaults {
    public static final boolean FLAG = false;
    public static final int[] EMPTY_INTS = new int[0];
    public static String defaultString="";
}
