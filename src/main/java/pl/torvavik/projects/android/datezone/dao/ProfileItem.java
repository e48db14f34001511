/*
 * Describes one album of a profile gallery and turns its fetched page into GalleryItem objects.
 * The constructor copies the owner's id, name and access flag from a UserProfile2, and the access
 * fields then decide both getContentAccess and whether getQuery adds the private flag. getUrl and
 * getUrlFromItemId choose the pictures or films address, and parseForHolder dispatches to
 * parseFromDocument, which reads each list entry of the gallery markup into a GalleryItem.
 * Selection and the post-process message are transient and are not written when the item is
 * serialized.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.common.dao.AlbumItem2;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;

/**
 * Klasa elementów profilu
 */
public class ProfileItem implements Serializable, AlbumItem2 {
    public static final String ALBUM = "album=";
    public static final String ID = "&id=";
    public static final String PRIV_ON = "&priv=on";
    public static final String PUBLIC_LABEL = "publiczny";
    public static final String SRC_PRIVATE = "galeriaprywatna.png";
    private String _href;

    /**
     * A thumbnail URL with neither the private query flag nor the private-gallery image marks the
     * item public; a null URL or a private one leaves the access fields unchanged, so this never
     * makes an item private.
     */
    public void setAccessLevel(String itemThumbnailUrl) {
        if(itemThumbnailUrl != null && !itemThumbnailUrl.contains(PRIV_ON) && !itemThumbnailUrl.contains(SRC_PRIVATE)) {
            setAccessLevelAsPublic();
        }
    }

    @Override
    public String getName() {
        // Removes the size enclosed in the STRING_OP and STRING_CP markers from the stored name;
        // _itemName must have been set first.
        return _itemName.replace(AsciiStrings.STRING_OP + _size + AsciiStrings.STRING_CP,AsciiStrings.STRING_EMPTY);
    }

    @Override
    public void setName(String name) {
        _itemName = name;
    }

    @Override
    public String getHref() {
        return _href;
    }

    @Override
    public void setHref(String des) {
        _href = des;
    }

    public String getThumbnailSourceURL() {
        return _itemThumbnailURL;
    }

    public void setThumbnailSourceURL(String thumbnailURL) {
        _itemThumbnailURL = thumbnailURL;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    private String _itemName;
    private String _description;
    private String _itemThumbnailURL;
    private String _userId;
    private String _userName;
    private String _size;
    private String _password;
    private boolean _passwordProtected;
    private boolean _accesCheckingWasDisabledByUser;
    private int _albumPartId;
    private boolean _accessLevelPublic;
    private boolean _hasAccess;
    private List<GalleryItem> _galleryItems;
    private int _itemState;
    private transient boolean _selected;
    /**
     * Wiadomość do wyświetlenia przy odpowiednim stanie pobierania tego elementu
     */
    private transient MessageManager.TextMessage _postProcessMessage;

    /**
     * Private no-argument constructor; the public one copies owner data.
     */
    private ProfileItem() {

    }

    /**
     * A null profile leaves the owner id and name null and access false.
     */
    public ProfileItem(UserProfile2 profile) {
        if(profile != null) {
            _userId = profile.getId();
            _hasAccess = profile.hasAccess();
            _userName = profile.getProfileName();
        }
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public String getUserName() {
        return _userName;
    }

    @Override
    public boolean hasPassword() {
        // Any non-null password counts, including an empty string.
        return _password != null;
    }

    @Override
    public void setPassword(String password) {
        _password = password;
    }

    @Override
    public boolean isPasswordProtected() {
        return _passwordProtected;
    }

    @Override
    public void setPasswordProtected(boolean protect) {
        _passwordProtected = protect;
    }

    @Override
    public void setHrefData(Collection<Connection.KeyVal> data) {

    }

    @Override
    public MessageManager.TextMessage tryGetErrorMessage(HttpRawResponse httpRawResponse) {
        // The response is read as a UTF-8 document and searched for an error text in
        // div.v-offset-lg.
        final Document asDocumentForUTF8 = httpRawResponse.getAsDocumentForUTF8();
        return MessageManager.ErrorMessages.tryGetMessage(asDocumentForUTF8, "div.v-offset-lg");
    }


    /**
     * A public item keeps this true even after invalidateAccess(false), since that call changes
     * only _hasAccess.
     */
    public boolean getContentAccess() {
        return _hasAccess || _accessLevelPublic;
    }

    @Override
    public void setAccessLevelAsPublic() {
        _hasAccess = _accessLevelPublic = true;
    }

    @Override
    public boolean hasValidContent() {
        return _galleryItems != null && _galleryItems.size() > 0;
    }

    @Override
    public boolean isPublic() {
        return _accessLevelPublic;
    }

    @Override
    public void invalidateAccess(boolean hasAccess) {
        _hasAccess = hasAccess;
    }

    @Override
    public void accessCheckingWasDisabled(boolean wasDisabled) {
        _accesCheckingWasDisabledByUser = wasDisabled;
    }

    public boolean wasAccessCheckingDisabled() {
        return _accesCheckingWasDisabledByUser;
    }

    /**
     * Takes the text that trimAfterAndBefore cuts between ALBUM and an ampersand and parses it as
     * the album id; when it is not a number the previous id is kept. The boolean argument is not
     * read.
     */
    public void setAlbumPartId(String href, boolean def) {
        final String s = UtilsManipulation.trimAfterAndBefore(href, ALBUM, AsciiStrings.STRING_AMPERSAND);
        try {
            setAlbumPartId(Integer.parseInt(s));
        } catch (NumberFormatException e) {

        }
    }

    public void setAlbumPartId(int partId) {
        _albumPartId = partId;
    }

    public String getAlbumId() {
        // Gives "0" while no album id has been set.
        return String.valueOf(_albumPartId);
    }

    @Override
    public void setSize(String size) {

        _size = size;
    }

    @Override
    public String getSize() {
        return _size;
    }

    /**
     * Builds the album query; album 12 of user "5" that is not public gives
     * "album=12&id=5&priv=on", and a public one drops the priv part.
     */
    @Override
    public String getQuery() {
        String baseQ = ALBUM + getAlbumId() + ID + getUserId();
        if(!isPublic()) {
            baseQ += PRIV_ON;
        }
        return baseQ;
    }

    @Override
    public String getUrl(@GalleryItemHolder.HolderItemTypeId String galleryHolderType) {
        String url;
        switch (galleryHolderType) {
            case GalleryItemHolder.HolderItemTypeId.PICTURE:
                    url = URLS.DatezoneUrls.PICTURES_LINKS;
            break;
            case GalleryItemHolder.HolderItemTypeId.FILM:
                    url = URLS.DatezoneUrls.FILM_LINKS;
                break;
            default:
                throw new UnsupportedOperationException("Cant get url for holder type : " + galleryHolderType);
        }
        return url;
    }

    /**
     * Uses the same int keys as Profile: 4 for pictures and 3 for films; other ids throw.
     */
    public static String getUrlFromItemId(int itemId) {
        String url;
        switch (itemId) {
            case 4:
                    url = URLS.DatezoneUrls.PICTURES_LINKS;
            break;
            case 3:
                    url = URLS.DatezoneUrls.FILM_LINKS;
                break;
            default:
                throw new UnsupportedOperationException("Cant get url for item id type : " + itemId);
        }
        return url;
    }

    /**
     * Both handled ids return the same profileMenuSelector from AutoTags; other ids throw.
     */
    public static String getSelectDivFromItemId(Context context, int itemId) {
        String url;
        switch (itemId) {
            case 4:
                    url = AutoTags.getInstance(context).getProfileTags().profileMenuSelector;
            break;
            case 3:
                    url = AutoTags.getInstance(context).getProfileTags().profileMenuSelector;
                break;
            default:
                throw new UnsupportedOperationException("Cant get url for item id type : " + itemId);
        }
        return url;
    }

    @Override
    public List<GalleryItem> getGalleryItems() {
        return _galleryItems;
    }

    @Override
    public void setGalleryItems(List<GalleryItem> items) {
        _galleryItems = items;
    }

    @Override
    public void setItemState(int state) {
        _itemState = state;
    }

    public boolean isProcessing() {
        // State 1 is the only one treated as processing.
        return _itemState == 1;
    }

    @Override
    public void setSelected(boolean selected) {
        _selected = selected;
    }

    @Override
    public boolean isSelected() {
        return _selected;
    }

    public boolean hasMessage() {
        return _postProcessMessage!=null;
    }

    /**
     * A null message is accepted; a message whose text starts with the fixed private-pictures
     * prefix has its type changed to -1.
     */
    @Override
    public void setPostProcessMessage(MessageManager.TextMessage message) {
        _postProcessMessage = message;
        if (_postProcessMessage!=null && _postProcessMessage.getMessageText().indexOf("Zdjęcia prywatne są") == 0) {
            _postProcessMessage.setNewMessageType(-1);
        }
    }


    @Override
    public MessageManager.TextMessage getPostProcessMessage() {
        return _postProcessMessage;
    }

    @Override
    public int getItemState() {
        return _itemState;
    }

    /**
     * The passed item, not this one, supplies the user id, name and public flag written into each
     * parsed GalleryItem.
     */
    @Override
    public List<GalleryItem> parseForHolder(@GalleryItemHolder.HolderItemTypeId String galleryHolderType, AlbumItem2 item, Document document) {
        List<GalleryItem> list;
        switch (galleryHolderType) {
            case GalleryItemHolder.HolderItemTypeId.PICTURE:
                    list = parseToPicturesFromDocument(item, document);
            break;
            case GalleryItemHolder.HolderItemTypeId.FILM:
                    list = parseToFilmsFromDocument(item, document);
                break;
            default:
                throw new UnsupportedOperationException("Cant get gallery item list for holder type : " + galleryHolderType);
        }
        return list;
    }

    /**
     * Each li.no-visible in the gallery gives one GalleryItem: the first img's data-src as
     * thumbnail and the first link's href as link, plus the part of that href after the type's
     * path up to a slash. A null document or no matches gives an empty list; every matched entry
     * must hold both an img and a link.
     */
    private List<GalleryItem> parseFromDocument(AlbumItem2 item, @GalleryItem.ItemType int forType, Document document) {
        Elements elements = null;
        String imgData,data,hrefData,videoData;
        List<GalleryItem> items = new ArrayList<>();
        if(document != null) {
            elements = document.select("div.galeria>div>ul>li.no-visible");
        }
        if(elements != null && !elements.isEmpty()) {
            GalleryItem fi;
            String uId = item.getUserId();
            String uName = item.getUserName();
            boolean itemAccessLevel = item.isPublic();
            final String cropD = getTrim(forType);
            for(Element elm : elements) {
                final Elements dataImg = elm.select("img");
                imgData = dataImg.first().attr("data-src");
                final Elements dataA = elm.select("a");
                data = dataA.first().attr("href");
                hrefData = data;
                videoData = UtilsManipulation.trimAfterAndBefore(data, cropD, AsciiStrings.STRING_SLASH);
                fi = new GalleryItem(forType,uId,uName,hrefData,imgData,videoData,itemAccessLevel);
                items.add(fi);
            }
        }
        return items;
    }

    /**
     * GalleryItem type 3 cuts after FILMS_PATH, type 1 after IMAGES_PATH, and any other type uses
     * an empty string.
     */
    private String getTrim(@GalleryItem.ItemType int forType) {
        String cropD;
        switch (forType) {
            default:
                    cropD = AsciiStrings.STRING_EMPTY;
                break;
            case 3:
                    cropD = URLS.DatezonePaths.FILMS_PATH;
                break;
            case 1:
                    cropD = URLS.DatezonePaths.IMAGES_PATH;
                break;
        }
        return cropD;
    }


    private List<GalleryItem> parseToPicturesFromDocument(AlbumItem2 item, Document document) {
        // Pictures are parsed as GalleryItem type 1, not the page key 4 used by Profile.
        return parseFromDocument(item, 1, document);
    }

    private List<GalleryItem> parseToFilmsFromDocument(AlbumItem2 item, Document document) {
        return parseFromDocument(item, 3, document);
    }
}
