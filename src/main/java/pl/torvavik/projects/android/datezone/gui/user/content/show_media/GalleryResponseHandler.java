/*
 * Turns the raw HTTP responses of a multiple request into GalleryItem objects and wraps them, with
 * the request code, in a GalleryItemHolder. That holder is then handed to the listener on the UI
 * thread through the listener's executor processor.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

import android.support.annotation.NonNull;

import java.util.List;

import pl.torvavik.base.common.network.runnables.GetMultipleRawResponse;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class GalleryResponseHandler extends GetMultipleRawResponse {

	private final GalleryResultListener listener;

	public GalleryResponseHandler(@NonNull GalleryResultListener iOnRawResp, int requestCode, @NonNull String ua, int finishedCode) {
		super(iOnRawResp, requestCode, ua, finishedCode);
		// Kept with its gallery type so onGalleryHolder can be called; the superclass receives the
		// same object.
		listener = iOnRawResp;
	}

	@Override
	protected boolean onMultipleRawResponseInternal(final int requestCode, List<IHttpRawResponse> responses) {
		// convert to object
		final List<GalleryItem> galleryItems = GalleryItem.getFromRawResponses(responses,requestCode);
		// Conversion happens on the calling thread; only the callback is posted, capturing the
		// holder and request code.
		final GalleryItemHolder galleryItemsHolder = new GalleryItemHolder(galleryItems,requestCode);
		listener.getExecutorProcessor().executeOnUIThread(new Runnable() {
			@Override
			public void run() {
				listener.onGalleryHolder(galleryItemsHolder,requestCode);
			}
		});
		return true;
	}

	public interface GalleryResultListener extends GetMultipleRawResponse.ProgressListener {
		void onGalleryHolder(GalleryItemHolder holder, int requestCode);
	}
}
