/*
 * An empty class with no fields or methods beyond the default constructor.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

public class Placeholder {
}
