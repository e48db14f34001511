/*
 * Abstract base for an activity that shows a profile gallery and listens both for content loads
 * and for holder events, with C as the type of the item view. It finds the gallery view by a fixed
 * id and treats it as the ContentHolder. Subclasses supply the callbacks for when the main view is
 * created, a new item arrives, and content becomes ready or not ready.
 */
package pl.torvavik.projects.android.datezone.adapters.holders;

import android.view.View;

import pl.torvavik.base.android.views.GalleryView;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder.ContentHolder;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder.ContentLoadListener;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder.HolderItemTypeId;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder.HolderListener;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;

public abstract class ImageGalleryActivity<C extends View> extends ShowProfileActivity implements
        ContentLoadListener<GalleryView, C>,
        HolderListener<GalleryView, C> {


    @SuppressWarnings("unchecked")
    public final ContentHolder<GalleryView, C> findViewDelegate(){
        // The cast is unchecked. A view under GALLERY_VIEW_ID that is not a ContentHolder throws
        // ClassCastException, and C is never checked at runtime. If no view has that id, the
        // result is null.
        return (ContentHolder<GalleryView, C>) findViewById(GalleryView.GALLERY_VIEW_ID);
    }

    protected abstract void onMainViewCreated(ContentHolder<GalleryView, C> mainView, GalleryItem galleryItem);

    protected abstract void onNewItem(ISessionManager sessionManager,GalleryItem galleryItem, @HolderItemTypeId String itemType);

    protected abstract void onContentNotReady(ContentHolder<GalleryView, C> contentHolder, GalleryItem item);

    protected abstract void onContentReady(ContentHolder<GalleryView, C> contentHolder, GalleryItem item);

}
