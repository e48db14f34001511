package pl.torvavik.base.android.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import pl.torvavik.base.android.network.loaders.GetRawSerializableResponseLoaderFile;
import pl.torvavik.base.android.utils.views.UtilViews;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualDiscHelper;

/**
 * Main view showing one item of a gallery (a picture or a film) in its item view: it loads the
 * item from its file, or downloads it first, attaches it to the item view, and saves it to the
 * user's virtual disc.
 *
 * @param <G> the item view type
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class GalleryView<G extends View> extends MainView
        implements GalleryItemHolder.ContentHolder<GalleryView, G> {

    /**
     * Id of the item view in the content view.
     */
    public static final int GALLERY_ITEM_VIEW_ID = UtilViews.generateViewId();

    /**
     * Id of the gallery view itself: the main view's id, as it is the activity's main view.
     */
    public static final int GALLERY_VIEW_ID = MAIN_VIEW_ID;

    @GalleryItemHolder.HolderItemTypeId
    private String _galleryItemType;

    public GalleryView(@NonNull Context context, boolean mainDrawer) {
        super(context, mainDrawer);
    }

    /**
     * @return this view as the content holder of its item view type
     */
    public <T extends View> GalleryItemHolder.ContentHolder<GalleryView, T> getViewDelegate() {
        return (GalleryItemHolder.ContentHolder) this;
    }

    @Override
    public GalleryView getView() {
        return this;
    }

    /**
     * An item view inside a wrapper (the film's frame) is added through its wrapper, and a view
     * already in the content view is not added twice.
     */
    @Override
    public boolean addToContentView(View childView) {
        View toAdd = childView;
        if (toAdd != null && toAdd.getParent() instanceof View && toAdd.getParent() != getContentView()) {
            toAdd = (View) toAdd.getParent();
        }
        return toAdd != null && toAdd.getParent() == getContentView() || super.addToContentView(toAdd);
    }

    @Override
    public G findItemView() {
        RelativeLayout content = getContentView();
        View view = content != null ? content.findViewById(GALLERY_ITEM_VIEW_ID) : null;
        return (G) view;
    }

    @Override
    public String getGalleryItemType() {
        return _galleryItemType;
    }

    @Override
    public void setGalleryItemType(@GalleryItemHolder.HolderItemTypeId String galleryItemType) {
        _galleryItemType = galleryItemType;
    }

    /**
     * Loads the item: from its file when it has one on the device, from its url otherwise.
     */
    @Override
    public void loadContent(GalleryItem galleryItem, GalleryItemHolder.ContentLoadListener<GalleryView, G> listener) {
        File file = galleryItem != null ? galleryItem.getFile() : null;
        if (file != null && file.exists()) {
            loadFromFile(galleryItem, listener);
        } else {
            loadFromUrl(galleryItem, listener);
        }
    }

    /**
     * The item's file is on the device: it is loaded as it is.
     */
    @Override
    public void loadFromFile(GalleryItem galleryItem, GalleryItemHolder.ContentLoadListener<GalleryView, G> listener) {
        if (listener != null) {
            listener.onContentLoaded(this, galleryItem, galleryItem.getItemType());
        }
    }

    /**
     * Downloads the item to its file; the listener is told when the file is there (or the
     * download failed).
     */
    public void downloadFromUrl(GalleryItem galleryItem, GalleryItemHolder.ContentLoadListener listener) {
        // load() marks the item as downloading itself (and skips one already marked)
        new GetRawSerializableResponseLoaderFile(this, galleryItem, listener, galleryItem.getItemType()).load();
    }

    /**
     * Saves the item to the user's virtual disc.
     *
     * @return true if saved
     */
    @Override
    public boolean saveContent(GalleryItem galleryItem, GalleryItemHolder.ContentSaveListener<GalleryView, G> listener) {
        boolean saved;
        try {
            IUserVirtualDisc disc = getUserVirtualDisc();
            saved = disc != null && galleryItem.save(disc);
        } catch (InstantiationException e) {
            getLogger().warn("GalleryView:saveContent() no virtual disc: {}", e.getMessage());
            saved = false;
        }
        if (listener != null) {
            listener.onContentSaved(this, galleryItem, saved);
        }
        return saved;
    }

    /**
     * @return the virtual disc of the current user of the host's session manager
     * @throws InstantiationException when the disc can't be made
     */
    @Override
    public IUserVirtualDisc getUserVirtualDisc() throws InstantiationException {
        MainViewActivity activity = getMainViewBaseActivity();
        ISessionManager sm = activity != null ? activity.getSessionManager() : null;
        ISUser user = sm != null ? sm.getCurrentUser() : null;
        if (user == null) {
            throw new InstantiationException("GalleryView: no current user for the virtual disc");
        }
        return VirtualDiscHelper.getVirtualDisc(user, getContext());
    }

    @Override
    public void setTitle(int text) {
        setTitle(getResources().getString(text));
    }

    @Override
    public void setTitle(String text) {
        if (getToolBar() != null) {
            getToolBar().setTitle(text);
        }
    }

    @Override
    public void setSubTitle(int text) {
        setSubTitle(getResources().getString(text));
    }

    @Override
    public void setSubTitle(String text) {
        if (getToolBar() != null) {
            getToolBar().setSubtitle(text);
        }
    }
}
