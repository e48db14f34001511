/*
 * Collects the views under a root that match an id, a tag or a class. Each find builds a
 * processor, hands it to ViewTreeWalker.build(...).traverse(root) and returns the list that
 * processor filled during the walk. Every call uses a fresh processor, so results never carry over
 * between calls.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewFinder {

    public static List<View> find(ViewGroup root, Object tag) {
        ViewTagFinder finderByTag = new ViewTagFinder(tag);
        ViewTreeWalker.build(finderByTag).traverse(root);
        return finderByTag.getViews();
    }

    public static <T extends View> List<T> find(ViewGroup root, Class<T> type) {
        ViewCollector<T> finderByType = new ViewCollector<T>(type);
        ViewTreeWalker.build(finderByType).traverse(root);
        return finderByType.getViews();
    }

    public static List<View> find(ViewGroup root, final int viewId) {
        ViewIdFinder finderById = new ViewIdFinder(viewId);
        ViewTreeWalker.build(finderById).traverse(root);
        return finderById.getViews();
    }
    

    private static class ViewIdFinder implements ViewTreeWalker.ViewProcessor {

        private final int viewId;
        private final List<View> views = new ArrayList<View>();

        private ViewIdFinder(final int viewId) {
            super();
            this.viewId = viewId;
        }

        @Override
        public void process(View view) {
            // Passing View.NO_ID matches every visited view that has no id.
            if (view.getId() == viewId) {
                views.add(view);
            }
        }

        private List<View> getViews() {
            return views;
        }
    }


    private static class ViewTagFinder implements ViewTreeWalker.ViewProcessor {

        private final Object searchTag;
        private final List<View> views = new ArrayList<View>();

        private ViewTagFinder(final Object searchTag) {
            super();
            this.searchTag = searchTag;
        }

        @Override
        public void process(final View view) {
            final Object viewTag = view.getTag();
            // Views without a tag never match, so a null search tag finds nothing. Matching uses
            // the view tag's equals.
            if (viewTag != null && viewTag.equals(searchTag)) {
                views.add(view);
            }
        }

        private List<View> getViews() {
            return views;
        }
    }
}
