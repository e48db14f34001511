/*
 * Contract for an album within a profile. It covers the album's name, size, link and password
 * state, the gallery items parsed from a jsoup Document, and a loading state taken from
 * ItemStates. It also carries a message to post after processing and can turn an HTTP response
 * into an error message.
 */
package pl.torvavik.projects.android.common.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.IElement;

public interface AlbumItem2 extends IElement, Serializable {

    void setName(String albumName);

    void setSize(String albumSize);

    String getSize();

    void invalidateAccess(boolean invalidate);

    List<GalleryItem> getGalleryItems();

    void setGalleryItems(List<GalleryItem> items);

    void setHref(String href);

    void setPassword(String eAlbumPwd);

    /**
     * Parses a fetched jsoup Document into gallery items for the given parent album and URL
     * scheme.
     */
    List<GalleryItem> parseForHolder(String scheme, AlbumItem2 parent, Document doc);

    String getUrl(String pasteUrlToBeginning);

    void setPostProcessMessage(MessageManager.TextMessage messageToPost);

    MessageManager.TextMessage getPostProcessMessage();

    String getUserName();

    String getUserId();

    void setAccessLevelAsPublic();

    /**
     * Values for getItemState and setItemState: -1 marks failure, 0 idle, then ready, loading and
     * done in increasing order.
     */
    interface ItemStates {
        int STATE_FAILED = -1;
        int STATE_IDLE = 0;
        int STATE_READY = 1;
        int STATE_LOADING = 2;
        int STATE_DONE = 3;
    }

    void setPasswordProtected(boolean passwordProtected);

    String getQuery();

    boolean isPublic();

    boolean isPasswordProtected();

    boolean hasValidContent();

    boolean hasPassword();

    boolean isSelected();

    void setSelected(boolean selected);

    void setHrefData(Collection<Connection.KeyVal> hrefData);

    void accessCheckingWasDisabled(boolean disabled);

    int getItemState();

    void setItemState(int state);

    MessageManager.TextMessage tryGetErrorMessage(HttpRawResponse httpRawResponse);
}
