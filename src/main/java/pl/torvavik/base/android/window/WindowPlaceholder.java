/*
 * Empty package-private class with no members or behavior.
 */
package pl.torvavik.base.android.window;

class  WindowPlaceholder {
}
