/*
 * Shows each ShowMediaGridClickableItemFragment of a Vector as a plain Button in a grid, labelled
 * with the item's title. The Vector given at construction is kept and changed in place by the
 * IListAdapter methods, and getView reads it. The context comes from the parent on the first
 * getView call.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;
import java.util.Vector;

import pl.torvavik.projects.android.common.dao.adapters.interfaces.IListAdapter;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;

public class ShowMediaGridAdapter extends BaseAdapter implements IListAdapter<ShowMediaGridClickableItemFragment>{

    private Context context;

    private final Vector<ShowMediaGridClickableItemFragment> fragments;

    /**
     * The Vector itself is stored, not copied, and a null argument is not replaced.
     */
    public ShowMediaGridAdapter(Vector<ShowMediaGridClickableItemFragment> previousFragmentSearchList) {
        fragments = previousFragmentSearchList;
    }

    @Override
    public void add(ShowMediaGridClickableItemFragment listElement) {
        fragments.add(listElement);
    }

    @Override
    public void addAll(List<ShowMediaGridClickableItemFragment> listOfElements) {
        fragments.addAll(listOfElements);
    }

    @Override
    public void clear() {
        fragments.clear();
    }

    @Override
    public void remove(ShowMediaGridClickableItemFragment listElement) {
        fragments.remove(listElement);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public ShowMediaGridClickableItemFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View searchView = convertView;
        ShowMediaGridClickableItemFragment item = getItem(position);
        if(context == null) {
            context = parent.getContext();
        }
        // Buttons are built in code only when there is no view to recycle; a recycled one keeps
        // its layout and padding, and only the text is reset below. Width matches the grid cell
        // and height wraps the text, with 20 pixels of padding per side.
        if(searchView == null) {
            searchView = new Button(context);
            searchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Not clickable, so a tap is not consumed by the button as a click of its own.
            searchView.setClickable(false);
            searchView.setPadding(20, 20, 20, 20);
        }
        ((Button)searchView).setText(item.getTitle(context));
        return searchView;
    }

    @Override
    public List<ShowMediaGridClickableItemFragment> getList(boolean asCopy) {
        return  fragments;
    }
}
