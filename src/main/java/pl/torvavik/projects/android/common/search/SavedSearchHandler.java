/*
 * Contract for named saved searches: listing stored names, saving the current form from an
 * activity, reloading or running one by name, and deleting one with a dialog callback.
 */
package pl.torvavik.projects.android.common.search;

import android.app.Activity;
import android.content.Context;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;

public interface SavedSearchHandler {
    boolean isSearchSaved();
    String[] getSavedSearchList(Context context);
    void saveSearchData(Activity act);
    void loadAndSearch(String searchName);
    void search();
    void setSearchFormFromStoredData(String searchName);
    void deleteSearch(String savedSearchKey, IOnInput<ExtendedDialog> onInput);
}
