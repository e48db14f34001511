/*
 * Supplies the notifying operations of ListAdapterUpdater on top of BaseAdapter. Each method
 * changes the data through clear, addAll or remove, left to the subclass, and then calls
 * notifyDataSetChanged once, so refresh replaces the contents with a single redraw.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.widget.BaseAdapter;

import java.util.List;

import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;

public abstract class BaseListAdapter<A>
        extends BaseAdapter
            implements ListAdapterUpdater<A> {

    @Override
    public void cleanup() {
        this.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void refresh(List<A> element) {
        this.clear();
        this.addAll(element);
        this.notifyDataSetChanged();
    }

    @Override
    public void removeAndNotify(A element) {
        this.remove(element);
        this.notifyDataSetChanged();
    }

    @Override
    public void addAndNotify(List<A> elements) {
        this.addAll(elements);
        this.notifyDataSetChanged();
    }
}
