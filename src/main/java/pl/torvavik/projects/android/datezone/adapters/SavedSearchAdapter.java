/*
 * Lists saved search names as text rows with alternating background colors, which are taken once
 * from the settings' primary and secondary colors. The names are copied into a mutable list, so
 * remove can take an entry out by value, and getCount, getItem and getView then read the shortened
 * list.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;

public class SavedSearchAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> savedSearches;
    private final LayoutInflater inflater;
    private final ISettings settings;
    private final IExtDrawable primDrawable;
    private final IExtDrawable secDrawable;

    public SavedSearchAdapter(Context context, ISettings settings,String[] savedSearchList) {
       this.context = context;
       this.inflater = LayoutInflater.from(this.context);
       // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
       // reject remove; the array itself must not be null.
       this.savedSearches  = new ArrayList<String>(
               Arrays.asList(savedSearchList));
       this.settings = settings;
       this.primDrawable = this.settings.getPrimColor().getBoundedTransExDrawable();
       this.secDrawable = this.settings.getSecColor().getBoundedTransExDrawable();
    }

    /**
     * String.valueOf turns a null name into the string "null" before the lookup. The name must be
     * present, because otherwise indexOf returns -1 and remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public String remove(String name) {
        String sName = String.valueOf(name);
        int index = this.savedSearches.indexOf(sName);
        return this.savedSearches.remove(index);
    }

    @Override
    public int getCount() {
        return this.savedSearches.size();
    }

    @Override
    public String getItem(int i) {
        return this.savedSearches.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v = view == null
                ?this.inflater.inflate(R.layout.saved_search_item_layout,viewGroup,false)
                : view;
        final TextView tvSearchName = (TextView)v.findViewById(R.id.tvSearchName);
        tvSearchName.setText(this.getItem(i));
        // set background
        tvSearchName.setBackgroundColor(i % 2 == 1?primDrawable.getColorOfDrawable():secDrawable.getColorOfDrawable());
        return v;
    }


}
