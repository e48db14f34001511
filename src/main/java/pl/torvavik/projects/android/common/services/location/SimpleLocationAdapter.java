/*
 * Shows a list of ISimpleLocation items as padded single-line text rows, each labelled by the
 * toString of its SimpleLocation form. A null list is treated as empty, and a position outside the
 * list gives a null item, which is shown as an empty row.
 */
package pl.torvavik.projects.android.common.services.location;

import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of places: one text row per place, showing its name, or its coordinates when it
 * has none.
 */
@Keep
public class SimpleLocationAdapter extends BaseAdapter {

    private final List<ISimpleLocation> _locations;

    @Keep
    public SimpleLocationAdapter(List<ISimpleLocation> locations) {
        // The given list is held, not copied, so getCount and getItem always read its current
        // contents, and the null fallback spares both of them null checks.
        _locations = locations != null ? locations : new ArrayList<ISimpleLocation>();
    }

    @Override
    public int getCount() {
        return _locations.size();
    }

    @Override
    public ISimpleLocation getItem(int position) {
        // A position outside the list returns null instead of throwing, and getView turns that
        // into empty text.
        return position >= 0 && position < _locations.size() ? _locations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other kind is replaced by a
        // new TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Converts 12 density-independent pixels to pixels, so at density 2.0 this is 24, and the
        // cast truncates any fraction.
        int padding = (int) (12 * parent.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        ISimpleLocation location = getItem(position);
        view.setText(location != null ? String.valueOf(SimpleLocation.from(location)) : "");
        return view;
    }
}
