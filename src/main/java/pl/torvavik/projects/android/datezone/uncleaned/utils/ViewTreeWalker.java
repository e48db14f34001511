/*
 * Walks a view hierarchy depth-first, handing each descendant of the given group to one
 * ViewProcessor, such as ViewCollector. The root group itself is never passed to the processor.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {

    private final ViewProcessor processor;

    private ViewTreeWalker(ViewProcessor processor) {
        this.processor = processor;
    }

    public static ViewTreeWalker build(ViewProcessor processor) {
        return new ViewTreeWalker(processor);
    }

    public void traverse(ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);

            processor.process(child);

            if (child instanceof ViewGroup) {
                // A child is processed before its own children: a root holding A, which contains
                // B, followed by C visits A, B, C.
                traverse((ViewGroup) child);
            }
        }
    }

    public interface ViewProcessor {
        void process(View v);
    }
}
