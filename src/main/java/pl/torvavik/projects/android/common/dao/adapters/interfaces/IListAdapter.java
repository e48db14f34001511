/*
 * Contract for list adapters over items of T: adding, removing and clearing items, indexed access,
 * the backing list with or without a copy, and change notification.
 */
package pl.torvavik.projects.android.common.dao.adapters.interfaces;

import android.support.annotation.Keep;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Generic list adapter interface for method use
 */
@Keep
public interface IListAdapter<T> extends ListAdapter {

    void add(T appDetail);

    void addAll(List<T> appsDetailBaseList);

    void notifyDataSetChanged();

    void clear();

    void remove(T appUpdatesDetails);

    T getItem(int index);

    List<T> getList(boolean b);
}
