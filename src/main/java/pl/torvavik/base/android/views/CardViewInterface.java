/*
 * Declares one method returning a View, for layouts to implement.
 */
package pl.torvavik.base.android.views;

import android.view.View;

/**
 * layout interface
 */
public interface CardViewInterface {
    View getInternalOuterView();
};
