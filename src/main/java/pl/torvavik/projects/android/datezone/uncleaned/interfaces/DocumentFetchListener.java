/*
 * Fetch callback for jsoup Documents: it supplies a Context, then receives the Document or an
 * Exception, keyed by requestCode.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;

import org.jsoup.nodes.Document;

public interface DocumentFetchListener {
    public Context getFetchContext();
    public void onDownload(Document document, int requestCode);
    public void onError(Exception exception, int requestCode);
}
