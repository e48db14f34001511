/*
 * Adapter for ContentLoadListener whose load callbacks do nothing, so subclasses override only the
 * ones they need; allowDownloadBeforeShow answers false for every item type.
 */
package pl.torvavik.base.android.network.loaders;

import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public abstract class SimpleLoader implements
        GalleryItemHolder.ContentLoadListener {
    @Override
    public void onContentLoaded(GalleryItemHolder.ContentHolder iGalleryParentView, GalleryItem item, int requestCode) {

    }

    @Override
    public void onContentLoadFailed(GalleryItemHolder.ContentHolder iGalleryParentView, GalleryItem item, int requestCode, String reason) {

    }

    @Override
    public boolean allowDownloadBeforeShow(@GalleryItem.ItemType int itemType) {
        return false;
    }
}
