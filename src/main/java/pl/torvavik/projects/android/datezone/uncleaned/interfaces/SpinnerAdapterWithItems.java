package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.widget.SpinnerAdapter;

import java.util.List;

import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

/**
 * Spinner adapter that exposes the spinner items it shows, so a selected position can be mapped
 * back to its item.
 *
 * @param <T> type of the spinner items
 */
public interface SpinnerAdapterWithItems<T extends BaseSpinnerItem> extends SpinnerAdapter {
    List<T> getSpinnerItems();
}
