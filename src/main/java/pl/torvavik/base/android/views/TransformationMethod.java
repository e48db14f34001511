/*
 * Contract for turning a view's source text into displayed text and reacting to focus changes.
 */
package pl.torvavik.base.android.views;

import android.graphics.Rect;
import android.view.View;

public interface TransformationMethod {
    CharSequence getTransformation(CharSequence source, View view);

    void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect);
}
