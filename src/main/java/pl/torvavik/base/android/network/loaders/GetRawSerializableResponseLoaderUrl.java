/*
 * Handles the first step of a two-step download, in which the item's URL points to an HTML page
 * rather than to the picture. On HTTP 200 the page is parsed as UTF-8. For item type 4, the item's
 * CSS selector then picks the element whose src attribute holds the image URL. A deep copy of the
 * item with that URL is fetched by a new GetRawSerializableResponseLoaderFile, which reports to
 * the same listener with the same request code. A non-200 status or any exception along the way
 * ends in onContentLoadFailed.
 */
package pl.torvavik.base.android.network.loaders;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class GetRawSerializableResponseLoaderUrl extends GetRawSerializableResponseLoader {
    //constructors
    public GetRawSerializableResponseLoaderUrl(GalleryItemHolder.ContentHolder iGalleryParentView,
                                               GalleryItem galleryItem,
                                               GalleryItemHolder.ContentLoadListener iContentLoaded,
                                               int requestCode) {
        super(iGalleryParentView, galleryItem, iContentLoaded, requestCode);
    }

    /**
     * executed after getting response raw
     *  @param requestCode
     * @param httpRawResponse    {@link HttpRawResponse} Object
     * @param serializable
     * @param iContentLoaded    data loader
     */
    @Override
    protected void onLoaderSerializable(int requestCode,
                                     HttpRawResponse httpRawResponse,
                                     Serializable serializable,
                                     GalleryItemHolder.ContentLoadListener iContentLoaded) {

        GalleryItem galleryItem = (GalleryItem) serializable;
        // Non-200 responses are reported through the failure callback.
        boolean response = httpRawResponse.isStatus(HttpURLConnection.HTTP_OK);
        try {
            if (response) {
                Document document = httpRawResponse
                        .getAsDocumentForUTF8();
                GalleryItem modelF = galleryItem;
                switch (modelF.getItemType()) {
                    case 4: // picture page item
                        String urlSelector = modelF.getUrlSelector();
                        Elements elements = document.select(urlSelector);
                        // jsoup's Elements.attr returns the value from the first matched element
                        // that has the attribute, or an empty string when none has it, so a
                        // selector with no match is caught by the check below.
                        final String imgSrcUrl = elements.attr("src");

                        if (imgSrcUrl == null || imgSrcUrl.isEmpty()) {
                            // Thrown only to reach the catch block, which reports it to the
                            // listener as a load failure with this message.
                            throw new NoSuchElementException("Can't get new url for PIC" +
                                    " type item for selector: " + urlSelector);
                        }
                        // create a deep item copy
                        GalleryItem newGalleryItem = modelF.deepCopyFrom(imgSrcUrl, true);
                        // kill on-line getter
                        modelF.detach();
                        // create a new file loader
                        GetRawSerializableResponseLoaderFile fileLoader =
                                new GetRawSerializableResponseLoaderFile(this.getIParenView(), newGalleryItem,
                                        this.getIContentLoaded(), requestCode);
                        // start file download
                        fileLoader.load();
                        break;
                    // Other item types get no callback at all, neither success nor failure.
                    default:
                        // not implemented other on line types
                }
            } else {
                iContentLoaded.onContentLoadFailed(this.getIParenView(), galleryItem, requestCode,
                        "Picture page request did not return HTTP OK");
            }
        } catch (Exception e) {
            // Catches anything raised by parsing, selection, copying or starting the file load,
            // and reports it with the exception's message.
            iContentLoaded.onContentLoadFailed(this.getIParenView(),galleryItem,requestCode,e.getMessage());
            e.printStackTrace();
        }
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
        // super clears the downloading flag; the exception must be non-null, since its message is
        // passed to the listener.
        super.onError(requestCode, errorObject, exception);
        this.getIContentLoaded().onContentLoadFailed(getIParenView(), (GalleryItem) errorObject, requestCode,
                exception.getMessage());
    }
}
