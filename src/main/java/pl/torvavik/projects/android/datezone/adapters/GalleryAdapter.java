/*
 * Shows gallery images as a grid of thumbnails and opens ShowMediaGalleryActivity when one is
 * tapped. The constructor wraps the item list in one GalleryItemHolder of FILM type. Every click
 * sets that holder's current position to the tapped item before the holder is sent as an intent
 * extra, so the opened screen knows which item was picked. The context may be left out, in which
 * case it is taken from the parent the first time a row is built.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.ion.Ion;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;

public class GalleryAdapter extends BaseAdapter {

    static class GalleryItemViewHolder {

        ImageView imageView;

        public GalleryItemViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.image);
        }
    }

    private Context context;

    /**
     * Either the caller's list itself or a new empty list when null is passed, so getCount is 0
     * rather than failing.
     */
    private final List<GalleryItem> galleryItems;
    private final GalleryItemHolder galleryItemHolder;

    private GalleryItemHolder getGalleryItemHolder() {
        return galleryItemHolder;
    }

    public GalleryAdapter(List<GalleryItem> imgSrcList) {
        this(null, imgSrcList);
    }

    public GalleryAdapter(Context context, List<GalleryItem> imgSrcList) {
        this.context = context;
        if (imgSrcList != null) {
            galleryItems = imgSrcList;
        } else {
            galleryItems  = new ArrayList<>();
        }
        galleryItemHolder = new GalleryItemHolder(galleryItems,GalleryItemHolder.HolderItemTypeId.FILM);
    }

    @Override
    public int getCount() {
        return galleryItems.size();
    }

    @Override
    public GalleryItem getItem(int position) {
        return galleryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The one-argument constructor leaves context null, so it is taken from the parent here
        // and kept for later rows and image loads.
        if(this.context==null) {
            this.context = parent.getContext();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View _view;
        final GalleryItemViewHolder viewHolder;
        if (convertView == null) {
            _view = layoutInflater.inflate(
                    R.layout.item_grid, parent, false);
            viewHolder = new GalleryItemViewHolder(_view);
            _view.setTag(viewHolder);
        } else {
            _view = convertView;
            viewHolder = (GalleryItemViewHolder) _view.getTag();
        }
        GalleryItem galleryItem = getItem(position);
        // The GalleryItem.BIG marker is replaced by GalleryItem.SMALL, and all whitespace anywhere
        // in the link is removed, not only at its ends.
        String url = galleryItem.getImageSrc().replace(GalleryItem.BIG,GalleryItem.SMALL).replaceAll("\\s+","");
        Ion.with(context).load(url).withBitmap().intoImageView(viewHolder.imageView);
        viewHolder.imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UtilsIntent.getFinishIntentWithAppCode(v.getContext(), ShowMediaGalleryActivity.class);
                // All rows share one holder; its position is set just before it is put into the
                // intent so the extra carries the position captured for this row.
                GalleryItemHolder galleryItemHolder = getGalleryItemHolder();
                galleryItemHolder.setCurrentPosition(position);
                intent.putExtra(GalleryItemHolder.EXTRAS_KEY,galleryItemHolder);
                intent.putExtra("profile_action_key",2);
                v.getContext().startActivity(intent);
            }
        });
        return _view;
    }
}
