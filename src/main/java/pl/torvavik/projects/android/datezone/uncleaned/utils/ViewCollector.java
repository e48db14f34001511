/*
 * A ViewProcessor that keeps, in visiting order, each visited view whose runtime type is the given
 * class or a subclass.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewCollector<T extends View> implements ViewTreeWalker.ViewProcessor {

    private final Class<T> viewType;
    private final List<T> views;

    public ViewCollector(Class<T> type) {
        this.viewType = type;
        views = new ArrayList<>();
    }

    @Override
    public void process(View view) {
        // isInstance is false for null, so a null view is never added.
        if (viewType.isInstance(view)) {
            views.add((T) view);
        }
    }

    /**
     * Returns the internal list itself, so later process calls keep adding to a list already
     * handed out.
     */
    public List<T> getViews() {
        return views;
    }
}
