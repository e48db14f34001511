/*
 * Shows albums as rows that alternate between two background colours, each row holding the album
 * description and an icon marking private albums. The backing list, given or created empty, is
 * changed in place by the IListAdapter methods and read by getCount, getItem and getView. The
 * context and inflater are taken from the parent on the first getView call.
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
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.adapters.interfaces.IListAdapter;
import pl.torvavik.projects.android.datezone.dao.Album;

public class AlbumListAdapter extends BaseAdapter implements IListAdapter<Album> {

    private int primaryColor;

    private int secondaryColor;

    private List<Album> albums;

    private Context context;

    private LayoutInflater inflater;


    public AlbumListAdapter(List<Album> albums) {
        this(albums,null);
    }

    /**
     * With settings, both colours come from getPrimColor and getSecColor; without them the
     * defaults are IExtDrawable.DEF_COLOR_1 and -7829368. A null album list is replaced by an
     * empty ArrayList, while a given list is kept as it is rather than copied.
     */
    public AlbumListAdapter(List<Album> albums,
                            ISettings settings) {
        primaryColor = settings != null?settings.getPrimColor ().getColorOfDrawable() : IExtDrawable.DEF_COLOR_1;
        secondaryColor = settings != null?settings.getSecColor ().getColorOfDrawable() : -7829368;
        this.albums = albums == null ? new ArrayList<Album>() : albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public List<Album> getList(boolean asCopy) {
        // Returns the backing list itself for either asCopy value.
        return this.albums;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        final Album album = getItem(position);
        AlbumViewHolder viewHolder;
        if (this.context == null) {
            this.context = parent.getContext();
        }
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(context);
        }

        // The holder caches the child views in the row's tag, so recycled rows skip findViewById.
        if(_view == null) {
            _view = inflater.inflate(R.layout.album_item_layout, parent, false);
            viewHolder = new AlbumViewHolder(_view);
            _view.setTag(viewHolder);
        }else{
            viewHolder = (AlbumViewHolder) _view.getTag();
        }
        // Odd positions take the secondary colour and even ones the primary: position 3 gives 3 %
        // 2 == 1 and so the secondary colour. It is set on every bind because a recycled row may
        // come from a position of the other parity.
        final int background_color = position % 2 == 1 ? this.secondaryColor : this.primaryColor;
        _view.setBackgroundColor(background_color);
        viewHolder.descriptionView.setText(album.getAlbumDescription());
        // INVISIBLE rather than GONE keeps the icon's space, so descriptions line up whether or
        // not an album is private.
        viewHolder.privateIcon.setVisibility(album.isAlbumPrivate() ? View.VISIBLE : View.INVISIBLE );
        return  _view;
    }

    @Override
    public void add(Album listElement) {
        this.albums.add(listElement);
    }

    @Override
    public void addAll(List<Album> listOfElements) {
        // A null list is ignored.
        if(listOfElements!=null)
        this.albums.addAll(listOfElements);
    }

    @Override
    public void clear() {
        this.albums.clear();
    }

    @Override
    public void remove(Album listElement) {
        this.albums.remove(listElement);
    }

    static class AlbumViewHolder{

        private final ImageView privateIcon;

        private final TextView descriptionView;


        public AlbumViewHolder(View v) {
            this.descriptionView = (TextView) v.findViewById(R.id.tvAlbumName);
            this.privateIcon = (ImageView) v.findViewById(R.id.ivAlbumPrivate);

        }
    }
}
