/*
 * Item-click handler that passes the tapped position and the list's context to the list's
 * NavigationFragmentAdapter through select.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import pl.torvavik.base.android.adapters.navigation.NavigationFragmentAdapter;

public class OnNavigationItemClickListener implements AdapterView.OnItemClickListener {

    private static final int ID_NONE = -1;

    private int _currentNavItemPosition = ID_NONE;
    private Context _tmpContext;
    private String _tmpTitle;

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        NavigationFragmentAdapter adapter = (NavigationFragmentAdapter)parent.getAdapter();
        adapter.select(parent.getContext(),pos);
    }
}
