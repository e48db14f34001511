/*
 * Feeds an adapter view with album entries, each shown as a half-transparent row holding an image
 * and a block of statistics text. One backing list is changed in place by the IListAdapter methods
 * and read by getCount, getItem and getView. Colours are fixed at construction, while the context
 * and inflater are taken from the parent on the first getView call and reused afterwards.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.adapters.interfaces.IListAdapter;
import pl.torvavik.projects.android.datezone.dao.AlbumItem;

public class AlbumItemListAdapter extends BaseAdapter implements IListAdapter<AlbumItem> {

    private final int primaryColor;
    private final int accentColor;
    private final int textColor;

    private ArrayList<AlbumItem> items;

    private Context context;

    private LayoutInflater inflater;

    /**
     * A null list becomes a new empty ArrayList; otherwise the given list itself is kept, so
     * changes made through the caller's reference change what the adapter reports. Missing
     * settings or a missing primary colour give a background of 0 and the text colour -7829368.
     */
    public AlbumItemListAdapter(ArrayList<AlbumItem> albumContentItems, ISettings settings) {

        if(albumContentItems != null)
            this.items = albumContentItems;
        else
            this.items = new ArrayList<>();
        primaryColor = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getColorOfDrawable() : 0;
        accentColor= settings != null && settings.getSecColor() != null ? settings.getSecColor().getBoundedColor() : IExtDrawable.DEF_COLOR_1;
        textColor = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getBoundedColor() : -7829368;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public AlbumItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public List<AlbumItem> getList(boolean asCopy) {
        // The backing list itself is returned for either asCopy value, so edits through it change
        // the adapter's data.
        return this.items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        final AlbumItem album = getItem(position);

        AlbumItemViewHolder viewHolder;

        if (this.context == null) {
            this.context = parent.getContext();
        }

        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(this.context);
        }

        // Background, alpha and text colour are set only when a row is inflated, because a
        // recycled row already carries them; only the image and text below are rebound. Alpha 128
        // of 255 makes the background about half transparent.
        if (view == null) {
            view = inflater.inflate(R.layout.album_photoitem_item_layout, parent, false);
            view.setBackgroundColor(primaryColor);
            view.getBackground().setAlpha(128);
            viewHolder = new AlbumItemViewHolder(view);
            viewHolder.statisticsView.setTextColor(textColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AlbumItemViewHolder) view.getTag();
        }

        Ion.with(this.context).load(album.getImageSrc()).withBitmap().intoImageView(viewHolder.imageView);

        // Every statistics line gets a newline after it: lines "a" and "b" give "a\nb\n", trailing
        // newline included, and no lines give an empty text.
        String cs = "";
        for(String s : album.getStatistics()) {
            cs += s + "\n";
        }

        viewHolder.statisticsView.setText(cs);
        return view;
    }

    @Override
    public void add(AlbumItem listElement) {
        this.items.add(listElement);
    }

    @Override
    public void addAll(List<AlbumItem> listOfElements) {
        this.items.addAll(listOfElements);
    }

    @Override
    public void clear() {
        this.items.clear();
    }

    @Override
    public void remove(AlbumItem listElement) {
        this.items.remove(listElement);
    }

    static class AlbumItemViewHolder {

        ImageView imageView;

        TextView nameView;

        TextView statisticsView;

        public AlbumItemViewHolder(View v) {
            this.imageView = (ImageView) v.findViewById(R.id.ivImage);
            this.nameView = (TextView) v.findViewById(R.id.tvAlbumItemName);
            this.statisticsView = (TextView) v.findViewById(R.id.tvStatistics);
        }
    }
}
