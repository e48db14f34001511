/*
 * Holds either one jsoup Document or a list of them, as chosen by the constructor, and hands back
 * either form as a new ArrayList.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;

public class DocumentHolder {
    final Document document;
    final List<Document> documentList;
    @NonNull
    public ArrayList<Document> getList() {
        ArrayList<Document> list = new ArrayList<>();
        // A non-null document yields a one-element list; otherwise the stored list's elements are
        // copied in, so changing the result leaves the holder unchanged.
        if(document != null) list.add(document); else list.addAll(documentList);
        return list;
    }
    public DocumentHolder(Document doc) {
        document = doc;
        documentList = null;
    }

    public DocumentHolder(List<Document> docList) {
        document = null;
        documentList = docList;
    }

    public boolean isAsList() {
        return documentList != null;
    }
}
