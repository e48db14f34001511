/*
 * Saves the downloaded bytes of a gallery item to a file and tells the listener. On HTTP 200 with
 * a body, the bytes are written under a name derived from the item's type, and the file is
 * attached to the item. Then onContentLoaded is posted to the view's UI thread. A non-200 status,
 * a null body or an IOException all fall through to one failure path. That path logs, clears the
 * downloading flag and calls onContentLoadFailed on the current thread.
 */
package pl.torvavik.base.android.network.loaders;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class GetRawSerializableResponseLoaderFile extends GetRawSerializableResponseLoader {

    //constructors
    public GetRawSerializableResponseLoaderFile(GalleryItemHolder.ContentHolder iGalleryParentView,
                                                GalleryItem galleryItem,
                                                GalleryItemHolder.ContentLoadListener iContentLoaded,
                                                int requestCode) {
        super(iGalleryParentView, galleryItem, iContentLoaded, requestCode);
    }

    @Override
    protected void onLoaderSerializable(int requestCode, HttpRawResponse httpRawResponse,
                                     Serializable serializable,
                                     GalleryItemHolder.ContentLoadListener iContentLoaded) {
        getLogger().debug("Serializable raw response from loader received...");
        String errorMessage = "";
        // The job's payload is taken to be a GalleryItem; any other type throws ClassCastException
        // here.
        final GalleryItem galleryItem = ((GalleryItem)serializable);
        int statusCode = httpRawResponse.getStatusCode();
        if(statusCode==HttpURLConnection.HTTP_OK) {    // 200 - OK
            getLogger().debug("HttpResponse status ok processing save content for item id: {} ...",galleryItem.getItemId());
            try {
                byte[] bArray = httpRawResponse.getBinaryData();
                if (bArray != null) {
                    File savedFile = UtilsFiles
                            .saveBytesToFile(getIParenView().getView()
                                            .getContext(), bArray,
                                    galleryItem.getFileNameBasedFromType());
                    galleryItem.setFile(savedFile);
                    galleryItem.setisDownloading(false);
                    getLogger().debug("Serializable raw response item file set loading content via loader... ");
                    final int _requestCode = requestCode;
                    // View.post runs onContentLoaded on the UI thread later, after this method has
                    // already returned.
                    getIParenView().getView().post(new Runnable() {
                        @Override
                        public void run() {
                            getIContentLoaded().
                                    onContentLoaded(getIParenView(), galleryItem, _requestCode);
                        }
                    });
                    // Returning here skips the shared failure path below.
                    return;
                } else {
                    errorMessage = "Binary data from raw response in" + getClass().getSimpleName() + " is null! Skipping file creation";
                }
            } catch (IOException e) {
                errorMessage = e.getMessage();
            }
        } else {
            // For example, a 404 response gives a message naming the item id and the status 404.
            errorMessage = "HttpResponse status for gallery item: "+galleryItem.getItemId()+" is:  "+statusCode+" while processing save content...";
        }
        // error log and return with error status
        getLogger().error(errorMessage);
        galleryItem.setisDownloading(false);
        this.getIContentLoaded().onContentLoadFailed(getIParenView(),galleryItem,requestCode,errorMessage);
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
        // exception must be non-null here, since its message is read both in this log line and in
        // the failure report.
        getLogger().error("Serializable raw response from loader not received - exception {}.",exception.getMessage());
        super.onError(requestCode, errorObject, exception);
        // The error payload is cast to GalleryItem as well, and its flag is cleared in addition to
        // the one super clears on this loader's own item.
        GalleryItem item = (GalleryItem)errorObject;
        item.setisDownloading(false);
        // Unlike the success path, the failure is reported directly on the calling thread, not
        // posted to the view.
        this.getIContentLoaded().onContentLoadFailed(getIParenView(),item,requestCode,exception.getMessage());
    }
}
