/*
 * Empty class with no fields or methods.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

public class Placeholder
{
}
