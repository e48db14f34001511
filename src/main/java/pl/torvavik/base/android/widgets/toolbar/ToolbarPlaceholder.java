/*
 * Empty class with no fields or methods.
 */
package pl.torvavik.base.android.widgets.toolbar;

public class ToolbarPlaceholder  {
}
