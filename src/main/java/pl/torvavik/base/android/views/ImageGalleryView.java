package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

/**
 * Gallery view of pictures: a picture is downloaded to its file, then shown fitted in the
 * content view.
 */
public class ImageGalleryView extends GalleryView<ImageView> {

    public ImageGalleryView(@NonNull Context context) {
        this(context, false);
    }

    public ImageGalleryView(@NonNull Context context, boolean mainDrawer) {
        super(context, mainDrawer);
    }

    @Override
    public ImageView getItemView(GalleryItem galleryItem) {
        ImageView itemView = findItemView();
        if (itemView == null) {
            // The picture sits in a frame that measures it once, with the frame's own size:
            // FitImageView copies its parent's measured size, and the content view above the
            // frame is measured twice a pass (first at the full height, then below the toolbar).
            FrameLayout frame = new FrameLayout(getContext());
            frame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            itemView = new FitImageView(getContext());
            itemView.setId(GALLERY_ITEM_VIEW_ID);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.setAdjustViewBounds(true);
            // swipes on the picture go to the gallery, as the film's do
            itemView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                @Override
                public void onSwipe(View view, int direction) {
                    dispatchOnSwipe(view, direction);
                }
            });
            frame.addView(itemView);
            // adds the frame (GalleryView adds an item view through its wrapper)
            addToContentView(itemView);
        }
        return itemView;
    }

    /**
     * Shows the picture of the item's file.
     *
     * @return true when shown
     */
    @Override
    public boolean attachContent(GalleryItem galleryItem) {
        ImageView imageView = getItemView(galleryItem);
        Bitmap bitmap;
        try {
            bitmap = galleryItem.getFile() != null ? galleryItem.getBitmap() : null;
        } catch (IOException e) {
            getLogger().warn("ImageGalleryView:attachContent() can't read the picture: {}", e.getMessage());
            bitmap = null;
        }
        if (bitmap == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Pictures are always downloaded to their file before they are shown.
     */
    @Override
    public void loadFromUrl(GalleryItem galleryItem, GalleryItemHolder.ContentLoadListener listener) {
        downloadFromUrl(galleryItem, listener);
    }

    @Override
    public void pauseContent(GalleryItem galleryItem) {
        // a picture has nothing to pause
    }

    @Override
    public void cleanupContent(GalleryItem galleryItem) {
        ImageView imageView = findItemView();
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void cleanupForNewContent(GalleryItem galleryItem) {
        cleanupContent(galleryItem);
    }
}
