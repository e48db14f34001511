/*
 * Base for loaders that fetch one gallery item over HTTP and hand the raw response to a subclass.
 * The constructor builds one GetRawSerializableResponse job for the item's download URL, and load
 * submits it to the pooled priority executor at priority 10. The job calls back here for the
 * context, settings, cookies and executor, then ends in onRawResponseSerializable or onError. The
 * item's downloading flag keeps the same item from being submitted twice: load sets it, and it is
 * cleared on error or after the subclass has handled the response.
 */
package pl.torvavik.base.android.network.loaders;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public abstract class GetRawSerializableResponseLoader
        implements GetRawSerializableResponse.RawSerializableProcessor {
    //fields
    private final GalleryItemHolder.ContentHolder _iGalleryParentView;
    /**
     * May be null; getSettings then returns null.
     */
    private final GalleryItemHolder.ContentLoadListener _iContentLoaded;
    private final GalleryItem _iGalleryItem;
    private final GetRawSerializableResponse _getRawResponseSerializable;

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }
    //constructors
    public GetRawSerializableResponseLoader(GalleryItemHolder.ContentHolder iGalleryParentView, GalleryItem galleryItem,
                                            GalleryItemHolder.ContentLoadListener iContentLoaded,
                                            int requestCode) {
        this._iGalleryParentView = iGalleryParentView;
        this._iContentLoaded = iContentLoaded;

        this._iGalleryItem = galleryItem;
        // The request code selects which URL of the item is fetched and is passed to the job as
        // well; galleryItem must be non-null here.
        String requestUrl =  galleryItem.getDownloadUrl(requestCode);

        // Built once, so every load call submits this same job object.
        this._getRawResponseSerializable = new GetRawSerializableResponse<>(this, galleryItem,
                requestUrl,requestCode);
    }

    @Override
    public ISettings getSettings() {
        return this._iContentLoaded!=null?
                this._iContentLoaded.getSettings():null;
    }

    //methods
    /**
     * Execute load
     */
    public void load() {
        // While the flag is set, load only logs a warning. The flag is set before execute, so a
        // load made after this point is refused even before the job starts.
        if(!_iGalleryItem.isDownloading()) {
            getLogger().debug("Executing Serializable raw response load");
            _iGalleryItem.setisDownloading(true);
            PriorityExecutor executor = PoolApp.pEx(this._iGalleryParentView.getView().getContext());
            // execute using priority 10
            executor.execute(this._getRawResponseSerializable, 10);
        } else {
            getLogger().warn("Trying to download {} element which is marked as in downloading ",_iGalleryItem.toString());
        }
    }

    // fields getters

    /**
     * get parent gallery view holder {@link GalleryItemHolder.ContentHolder} object
     * @return parent gallery view holder
     */
    public GalleryItemHolder.ContentHolder getIParenView() {
        return this._iGalleryParentView;
    }

    /**
     * get content {@link GalleryItemHolder.ContentLoadListener} object
     * @return contentLoaded object
     */
    public GalleryItemHolder.ContentLoadListener getIContentLoaded() {
        return this._iContentLoaded;
    }


    /**
     * @return get context for raw response
     */
    @Override
    public Context getRRContext() {
        return this._iGalleryParentView.getView().getContext();
    }

    /**
     * get request cookies
     * @return request cookies for uri
     */
    @Override
    public String getCookies() {
        // Walks from session manager to current user to its web part to build the cookie string
        // for the user's content language; each link in the chain must be non-null.
        ISessionManager iSessionManager = this
                ._iGalleryParentView.getView()
                .getMainViewBaseActivity().getSessionManager();
        return iSessionManager
                .getCurrentUser()
                .getUserWebPart()
                .getCookieStringForLang(
                        iSessionManager.getSettings().getUserContentLangOrDefaultSupported());
    }


    /**
     * on error getting raw serializable
     *
     * @param requestCode request code
     * @param errorObject object
     * @param exception exception
     */
    @Override
    public void onError(int requestCode, Serializable errorObject, Exception exception) {
        // Clears the flag on this loader's own item so that it can be loaded again.
        _iGalleryItem.setisDownloading(false);
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getRRContext());
    }

    @NonCallerThread
    @Override
    public void onRawResponseSerializable(int requestCode, final HttpRawResponse httpRawResponse, final Serializable serializable) {
        this.onLoaderSerializable(requestCode, httpRawResponse, serializable, this.getIContentLoaded());
        // Runs after the subclass hook and clears the flag on the returned object when it is a
        // GalleryItem; a null or other payload leaves the flags as the subclass left them.
        if(serializable !=null && GalleryItem.class.isAssignableFrom(serializable.getClass())) {
            GalleryItem item = (GalleryItem) serializable;
            item.setisDownloading(false);
        }
    }

    /**
     * Subclass hook. On the success path the base class tells the listener nothing, so results
     * reach it only through this method.
     */
    abstract protected void onLoaderSerializable(int requestCode, HttpRawResponse httpRawResponse,
                                                 Serializable serializable,
                                                 GalleryItemHolder.ContentLoadListener iContentLoaded);


}
