/*
 * Exposes an Android Filter so the implementer's data can be filtered.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.widget.Filter;

public interface FilterProvider {
    Filter getFilter();
}
