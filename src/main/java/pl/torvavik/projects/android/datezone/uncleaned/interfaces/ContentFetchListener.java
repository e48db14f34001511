/*
 * Callback contract for a content fetch: it supplies the Context to fetch with, then receives the
 * GalleryItemHolder or an Exception, each tagged with the caller's requestCode.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;

import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;

public interface ContentFetchListener {
    public Context getFetchContext();
    public void onContentDownload(GalleryItemHolder downLoadHolder, int requestCode);
    public void onError(Exception exception, int requestCode);
}
