/*
 * Models one gallery entry (picture, video, attachment or ranked profile) read from HTML list
 * pages. From its fields it builds the URLs, query strings and file names needed to download,
 * cache and save it. The static parsers turn each li.media element of a raw response into an item,
 * reading user and item ids from numeric runs in the img src or link href. Once a file is set
 * through setFile, setFileFromName or isInCache, isReady turns true and save can copy that file
 * into a per-user folder under the media-type directory. The identity fields are final; the
 * download flags, file, rate and parent holder are mutable and shared with the adapter holder.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.sets.Tasks;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;

public class GalleryItem implements Serializable,TaskedItem<GalleryItem> {


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * True when a file is set or a download has already been attempted, so callers skip both
     * finished and failed items; nothing in this class clears _triedToDownload once set.
     */
    public boolean allReadyDownloaded() {
        return isReady() || _triedToDownload;
    }

    public void setTriedToDownload() {
        this._triedToDownload = true;
    }

    public void setShowAfterDownload(boolean showAfterDownload) {
        this._showAfterDownload=showAfterDownload;
    }
    public boolean isShowAfterDownload() {
        return this._showAfterDownload;
    }

    /**
     * Returns this so the flag can be chained onto a constructor call, as deepCopyFrom does.
     */
    public GalleryItem setisDownloading(boolean isDownloading) {
        this._isDownloading=isDownloading;
        return this;
    }

    public boolean isDownloading() {
        return this._isDownloading;
    }


    /**
     * The codes are plain ints, so each switch below lists the codes it handles and sends every
     * other value to a default branch that throws or returns nothing.
     */
    @IntDef({ItemType.UNKNOWN, ItemType.UNKNOWN,ItemType.PIC,ItemType.VID,ItemType.PIC_ATTACHMENT,ItemType.PROFILE,ItemType.PROFILE_RANKS, ItemType.PIC_PAGE,ItemType.ALL})
    public @interface ItemType {
        int UNKNOWN = -1;
        int PIC = 1;
        int VID = 3;
        int PIC_ATTACHMENT = 2;
        int PROFILE = 6;
        int PROFILE_RANKS = 7;
        int PIC_PAGE =4;
        int ALL = 5;
    }

    public void setParentHolder(GalleryItemHolder galleryItemsHolder) {
        _parentHolder = galleryItemsHolder;
    }

    public GalleryItemHolder getParentHolder() {
        return _parentHolder;
    }

    @Nullable
    public File getFile() {
        return this._file;
    }

    /**
     * getFile may be null, so call this only after isReady reports true.
     */
    public Bitmap getBitmap() throws IOException{
        File file = getFile();
        return UtilsFiles.decodeFileToBitmap(file);
    }

    /**
     * Only builds a path under the app cache dir; the file is not checked for existence.
     */
    public void setFileFromName(Context context,String file) {
        this._file = tryGetFromName(context,file);
    }

    public void setFile(File file) {
        this._file = file;
    }

    /**
     * Looks for the type-derived file name in the cache dir and treats a zero-length file as
     * absent, so a truncated download is not taken as cached. With withSet, a hit is adopted as
     * _file, which makes isReady true. UnsupportedOperationException for non-file types is not
     * caught here and reaches the caller.
     */
    public boolean isInCache(Context context,boolean withSet) {
        boolean result;
        try {
            String name = this.getFileNameBasedFromType();
            File file = tryGetFromName(context,name);
            result = file.exists() && file.length()>0;
            if (withSet && result) this._file=file;
        } catch (NoSuchElementException nse) {
            getLogger().error(nse.getMessage());
            result=false;
        } catch (UnsupportedEncodingException ude) {
            getLogger().error(ude.getMessage());
            result=false;
        }
        return result;
    }

    /**
     * Dispatches on the given item's type, not on this item's type.
     */
    private IVirtualFile getMediaTypeDir(GalleryItem item,IVirtualFile parent) {
        return item.getMediaFileDir(parent);
    }

    /**
     * Runs saveTestOrOverride in test mode: true only if the user subfolder and the type-derived
     * file already exist under the media-type dir. Nothing is created or copied.
     */
    public boolean isInMediaDir(GalleryItem item,IUserVirtualDisc usrVirtualDisc) throws InstantiationException {
        IVirtualFile mediaDir = usrVirtualDisc.getUserMediaDir();
        IVirtualFile typeDir = this.getMediaTypeDir(item,mediaDir);
        return saveTestOrOverride(item,typeDir,false,true);
    }
    /**
     * Copy mode without overwrite: an existing file of the same name is kept and still counts as
     * success.
     */
    protected boolean saveToMediaDir(GalleryItem item, IVirtualFile dir) {
        return this.saveTestOrOverride(item,dir,false,false);
    }
    /**
     * The target is dir/<userName>/<name>. In test mode the item needs no file and the name comes
     * from getFileNameBasedFromType; in copy mode the cached file's own name is used. orWay forces
     * a copy over an existing file. Returns true when the file already exists or the copy
     * finished. Returns false for a null item, a missing file in copy mode, a path outside its
     * parent, a failed mkdir, or an IOException, whose stack trace is printed.
     */
    protected boolean saveTestOrOverride(GalleryItem item, IVirtualFile dir, boolean orWay, boolean isTest) {
        boolean result = false;
        if (item!=null) {
            File save = item.getFile();
            if (save!=null || isTest) {
                try {
                    File base = dir.getAsFile();
                    File into = new File(base, item.getUserName());
                    File significate,didFileExists;
                    // Rejects a user name that, once canonicalized, resolves outside base, for
                    // example one with '..' segments.
                    if(!isWithinDir(base,into)) return false;
                    if(!into.exists()) {
                        if(isTest) return false;
                        // mkdir creates one level only, so base must already exist.
                        if(!(result = into.mkdir()))return false;
                    }
                    // Test mode has no file to take a name from, so it uses the type-derived name.
                    didFileExists = new File(into,isTest ?item.getFileNameBasedFromType() : save.getName());
                    if(!isWithinDir(into,didFileExists)) return false;
                    // An absent file is a miss in test mode; in copy mode it, or any file when
                    // orWay is set, is copied.
                    if(!didFileExists.exists() || orWay) {
                        if (isTest) return false;
                        significate = didFileExists;
                        UtilsFiles.copyFile(save,significate);
                    }
                    // Also reached when the file already existed and no copy was made.
                    result = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The separator is appended so that a sibling sharing a prefix fails. With base /a/b, child
     * /a/bc/x would pass a plain startsWith but fails against "/a/b/". A child equal to base fails
     * as well.
     */
    private static boolean isWithinDir(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath();
        String childPath = child.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return childPath.startsWith(prefix);
    }

    /**
     * Pure path building; no file is created.
     */
    private File tryGetFromName(Context context,String fileName) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir,fileName);
    }

    /**
     * Deletes the file but keeps the _file reference, so isReady still reports true afterwards.
     */
    public void invalidateCache() {
        if(_file!=null && _file.exists())_file.delete();
    }

    /**
     * resources is passed straight to Tasks.getItemTask to pick the task. An IllegalStateException
     * from building or starting the task is only logged as a warning.
     */
    @Override
    public void executeTask(int resources, ItemTaskCallbacks<GalleryItem> iOnItemTask) {
        try {
            ItemTask<GalleryItem> itemTask = Tasks.getItemTask(resources,this,iOnItemTask);
            itemTask.execute();
        } catch (IllegalStateException ise) {
           getLogger().warn(ise.getMessage());
        }
    }

    /**
     * With force-secure set, an http image source is upgraded to https; otherwise the raw source
     * is returned.
     */
    private String getImgSrcCheckSecure() {
        return this.isForceSecure() ? this.getImgSrcEnsureProtocol(true): this.getImageSrc();
    }

    /**
     * PIC prefers the big-image variant through tryTransform. Attachments and picture pages use
     * the image source as is. VID derives an mp4 link. The other types throw
     * UnsupportedOperationException after logging.
     */
    @NonNull
    public String getDownloadUrl(@ItemType int type) throws NoSuchElementException {
        String url;
        switch (type) {
            case GalleryItem.ItemType.PIC:
                url=this.tryTransform(this.getHref(),this.getImgSrcCheckSecure(),this.getItemId());
                break;
            case GalleryItem.ItemType.PIC_ATTACHMENT:
                url=this.getImgSrcCheckSecure();
                break;
            case GalleryItem.ItemType.VID:
                url =  this.getVideoUrl();
                break;
            case GalleryItem.ItemType.PIC_PAGE:
                url=this.getImgSrcCheckSecure();
                break;
            case GalleryItem.ItemType.PROFILE:
            case GalleryItem.ItemType.PROFILE_RANKS:
            case GalleryItem.ItemType.ALL:
            default:
                String err = "Wrong Item type to obtain download  url in gallery item!"+type;
                getLogger().error(err);
                throw new UnsupportedOperationException(err);
        }
        return url;
    }

    /**
     * Returns the big variant of imgSrc. If that fails (no small_/big_ marker, or a null imgSrc),
     * it falls back to the database URL built from the item id, but only when href contains
     * AsciiStrings.STRING_HASH; otherwise the original exception is rethrown.
     */
    private String tryTransform(String href,String imgSrc,String id) {
        String result;
        try {
            result = this.transformToBigUrl(imgSrc);
        } catch (Exception e) {
            if(href==null || !href.contains(AsciiStrings.STRING_HASH)) throw e;
            result = this.transformRef(URLS.App.ImgDataBaseUrl,id);
        }
        return result;
    }

    /**
     * Plain concatenation, so base must carry its own trailing separator. For id "123" the result
     * is base + "123.jpg".
     */
    private String transformRef(String base,String id) {
        return base+id+JPG;
    }



    /**
     * Codes 9, 10 and 12 map both PIC and VID to the review page. Codes 14 and 15 pick the photo
     * or film add-comment or show-comments page by type and isPublic, then append "&id=" and the
     * user id. For example, code 14 on a public VID with user id "77" gives
     * FILM_ADD_COMMENT_PUBLIC_PAGE + "&id=77". Any other pairing falls through to the
     * IllegalArgumentException.
     */
    @Override
    public String getTaskUrl(int taskCode) {
        switch (taskCode) {
            case 9:
            case 10:
            case 12:
                switch (this.getItemType()) {
                    case ItemType.PIC:
                        return URLS.DatezoneUrls.REVIEW_PICTURE_PAGE;
                    case ItemType.VID:
                        return URLS.DatezoneUrls.REVIEW_PICTURE_PAGE;
                    default:
                        break;
                }
                break;
            case 14:
                switch (this.getItemType()) {
                    case GalleryItem.ItemType.PIC:
                        return this.isPublic() ?
                                URLS.DatezoneUrls.PHOTO_ADD_COMMENT_PUBLIC_PAGE+"&id="+this.getUserId():
                                URLS.DatezoneUrls.PHOTO_ADD_COMMENT_PRIVATE_PAGE+"&id="+this.getUserId();
                    case GalleryItem.ItemType.VID:
                        return this.isPublic() ?
                                URLS.DatezoneUrls.FILM_ADD_COMMENT_PUBLIC_PAGE+"&id="+this.getUserId():
                                URLS.DatezoneUrls.FILM_ADD_COMMENT_PRIVATE_PAGE+"&id="+this.getUserId();
                    default:
                        break;
                }
                break;
            case 15:
                switch (this.getItemType()) {
                    case GalleryItem.ItemType.PIC:
                        return this.isPublic() ?
                                URLS.DatezoneUrls.PHOTO_SHOW_COMMENTS_PUBLIC_PAGE+"&id="+this.getUserId():
                                URLS.DatezoneUrls.PHOTO_SHOW_COMMENTS_PRIVATE_PAGE+"&id="+this.getUserId();
                    case GalleryItem.ItemType.VID:
                        return this.isPublic() ?
                                URLS.DatezoneUrls.FILM_SHOW_COMMENTS_PUBLIC_PAGE+"&id="+this.getUserId():
                                URLS.DatezoneUrls.FILM_SHOW_COMMENTS_PRIVATE_PAGE+"&id="+this.getUserId();
                    default:
                        break;

                }
                break;
            default:
                break;
        }
        String msg = "Bad type of task: "+taskCode;
        getLogger().error(msg);
        throw new IllegalArgumentException(msg);
    }

    /**
     * Codes 9 and 10 return null for PIC and VID, meaning no query. Code 12 builds a mode value
     * chosen by type and isPublic, plus the user and item ids. Codes 14 and 15 send only the item
     * id, for example "id_photo=5" for a PIC with item id "5". Null ids are concatenated as the
     * text "null".
     */
    @Override
    public String getTaskQuery(int taskCode) {
        switch (taskCode) {
            case 9:
            case 10:
                switch (this.getItemType()) {
                    case GalleryItem.ItemType.PIC:
                    case GalleryItem.ItemType.VID:
                        return null;
                    default:
                        break;
                }
                break;
            case 12:
                switch (this.getItemType()) {
                    case GalleryItem.ItemType.PIC:
                        return "mode="+ (this.isPublic() ? "ocen_fotke_publiczna" : "ocen_fotke_prywatna") +
                                "&id="+this.getUserId()+"&id_fotki="+this.getItemId();
                    case GalleryItem.ItemType.VID:
                        return "mode="+ (this.isPublic() ? "ocen_film_publiczny" : "ocen_film_prywatny") +
                                "&id="+this.getUserId()+"&id_filmu="+this.getItemId();
                    default:
                        break;
                }
                break;
            case 14:
            case 15:
                switch (this.getItemType()) {
                    case ItemType.PIC:
                        return "id_photo="+this.getItemId();
                    case ItemType.VID:
                        return "id_film="+this.getItemId();
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        String msg = "Bad type of task: "+taskCode;
        getLogger().error(msg);
        throw new IllegalArgumentException(msg);
    }


    public boolean isHrefSet() {
        return this.getHref()!=null && !this.getHref().isEmpty();
    }

    /**
     * Maps PIC, VID, PIC_ATTACHMENT and UNKNOWN to their media subdirectories. A null dir yields
     * null, and every other type throws UnsupportedOperationException.
     */
    public IVirtualFile getMediaFileDir(IVirtualFile dir) {
        switch (this.getItemType()) {
            case GalleryItem.ItemType.PIC:
                return getAsVirtualFile(dir,VirtualMediaFile.MEDIA_PICTURES_DIR_NAME);
            case GalleryItem.ItemType.VID:
                return getAsVirtualFile(dir,VirtualMediaFile.MEDIA_FILMS_DIR_NAME);
            case GalleryItem.ItemType.PIC_ATTACHMENT:
                return getAsVirtualFile(dir,VirtualMediaFile.MEDIA_ATTACHMENTS_DIR_NAME);
            case GalleryItem.ItemType.UNKNOWN:
                return getAsVirtualFile(dir,VirtualMediaFile.MEDIA_OTHERS_DIR_NAME);
            case GalleryItem.ItemType.PIC_PAGE:
            case GalleryItem.ItemType.PROFILE:
            case GalleryItem.ItemType.ALL:
            case GalleryItem.ItemType.PROFILE_RANKS:
            default:
                break;}
        throw new UnsupportedOperationException("Can't create name from given item type: "+this.getItemType());
    }

    /**
     * Null-tolerant: a null parent gives null instead of throwing.
     */
    private IVirtualFile getAsVirtualFile(IVirtualFile dir,String name) {
        return dir!=null?dir.getVirtualFileOrDir(name):null;
    }
    private File getAsFile(IVirtualFile dir,String name) {
        IVirtualFile virtual = getAsVirtualFile(dir,name);
        return virtual!=null?virtual.getAsFile():null;
    }

    /**
     * Path markers that transformToBigUrl and transformToSmallUrl swap to switch between image
     * sizes.
     */
    public final static String SMALL="small_";
    public final static String BIG="big_";


    /**
     * Uses this item both as the source and as the type selector for the media subdirectory.
     */
    public boolean save(IUserVirtualDisc disc) {
        IVirtualFile mediaDir = disc.getUserMediaDir();
        IVirtualFile mediaTypeDir=this.getMediaTypeDir(this,mediaDir);
        return this.saveToMediaDir(this,mediaTypeDir);
    }

    @Nullable
    private final String _userId;
    @Nullable
    private final String _userName;
    @Nullable
    private final String _aHref;
    @Nullable
    private final String _imgSrc;
    @Nullable
    private final String _itemId;

    /**
     * Builds a new PIC item from only the user name and the given url. Ids, href, the public flag,
     * file and rate are not carried over. The downloading flag is copied, and the new item is
     * attached to the same holder when one is set.
     */
    public GalleryItem deepCopyFrom(String url,boolean orWay) {
        GalleryItemHolder holder = this.getParentHolder();
        boolean isLoading = this.isDownloading();
        GalleryItem item = new GalleryItem(ItemType.PIC,getUserName(),url).setisDownloading(isLoading);
        if(holder!=null) holder.attach(item);
        return item;
    }

    /**
     * Only PIC_PAGE has a child selector; every other type throws.
     */
    public String getUrlSelector() {
        switch (this.getItemType()) {
            case GalleryItem.ItemType.PIC_PAGE:
                return IHtmlParts.IMG_CLASS_PHOTO_TOP_LAYER;
            case GalleryItem.ItemType.PIC:
            case GalleryItem.ItemType.VID:
            case GalleryItem.ItemType.PIC_ATTACHMENT:
            case GalleryItem.ItemType.PROFILE:
            case GalleryItem.ItemType.PROFILE_RANKS:
            case GalleryItem.ItemType.UNKNOWN:
            default:
                throw new UnsupportedOperationException(
                        "Cant select child item for parent item type:"+this.getItemType()
                );
        }
    }

    public void detach() {
        final GalleryItemHolder holder = this.getParentHolder();
        if(this.getParentHolder()!=null) holder.detach(this);
    }

    public String getImgSrcEnsureProtocol(boolean isSecure) {
        String scheme,raw = this.getImageSrc();
        if(raw!=null)
            try {
                Uri uri = Uri.parse(raw);
                if ((scheme = uri.getScheme()).equals("http") && isSecure) {
                    raw = raw.substring(raw.indexOf(scheme) + scheme.length(), raw.length());
                    raw = replaceCdnDot("https" + raw);
                }
            } catch (Exception ignored){}
        return raw;
    }

    /**
     * Replaces every occurrence of the dotted CDN host, not just the first.
     */
    private String replaceCdnDot(String src) {
        return src.replace(URLS.WebServer.IMG_DOT_CDN_HOST,URLS.WebServer.IMG_CDN_HOST);
    }


    /**
     * Selects public or private pages in getTaskUrl and the mode value in getTaskQuery.
     */
    private final boolean _isPublic;
    /**
     * Drives every type switch in this class; only the constructors set it.
     */
    private @ItemType int _itemType;

    /**
     * Every string field may be null; the parsers pass null ids when the src or href holds too few
     * numbers.
     */
    public GalleryItem(@ItemType int type, @Nullable String userId, @Nullable String userName, @Nullable String aHref, @Nullable String imgSrc, @Nullable String  id, boolean isPublic) {
        _itemType=type;
        this._userId=userId;
        this._userName=userName;
        this._aHref=aHref;
        this._imgSrc=imgSrc;
        this._itemId=id;
        this._isPublic=isPublic;
    }

    /**
     * Suffix appended by transformRef when building database image URLs.
     */
    public String JPG = ".jpg";

    public @ItemType int getItemType() {
        return _itemType;
    }

    public int getRate() {
        return _rate;
    }

    public void setRate(int _rate) {
        this._rate = _rate;
    }

    /**
     * Stays 0 when the profile votes cannot be parsed.
     */
    private int _rate = 0;

    public String getLength() {
        return _length;
    }

    public void setLength(String _length) {
        this._length = _length;
    }

    /**
     * Raw text from the .video-time element, set only for films and kept unparsed.
     */
    private String _length;
    @Nullable
    private File _file;
    private boolean _triedToDownload;
    private boolean _isDownloading;
    private GalleryItemHolder _parentHolder;

    /**
     * Leaves the ids and href null and marks the item private.
     */
    public GalleryItem(@ItemType int type,String userName, String imgSrc) {
        this(type,null,userName,null, imgSrc,null,false);
    }


    /**
     * True when the image source contains small_ or big_, because transformToBigUrl throws
     * NoSuchElementException otherwise.
     */
    public boolean hasBigUrl() {
        boolean result;
        try {
            this.transformToBigUrl(this.getImageSrc());
            result=true;
        } catch (NoSuchElementException e) {
            result = false;
        }
        return result;
    }

    public String getItemId() {
        return this._itemId;
    }

    public String getUserId() {
        return this._userId;
    }

    public @Nullable String getUserName() {
        return this._userName;
    }

    public @Nullable String getHref() {
        return this._aHref;
    }

    public @Nullable String getImageSrc() {
        return this._imgSrc;
    }

    public boolean isPublic() {
        return this._isPublic;
    }

    /**
     * Picture types use the last segment of the image source; VID uses the last segment of the
     * derived mp4 link. Any other type throws UnsupportedOperationException, which isInCache does
     * not catch.
     */
    public String getFileNameBasedFromType() throws UnsupportedEncodingException {
        switch (this.getItemType()) {
            case GalleryItem.ItemType.PIC:
            case GalleryItem.ItemType.PIC_ATTACHMENT:
            case GalleryItem.ItemType.PIC_PAGE:
                return this.getImageNameFromImgSrc();
            case GalleryItem.ItemType.VID:
                return this.getVideoNameFromHref();
            case GalleryItem.ItemType.UNKNOWN:
            case GalleryItem.ItemType.PROFILE:
            case GalleryItem.ItemType.ALL:
            case GalleryItem.ItemType.PROFILE_RANKS:
            default:
                break;}
        throw new UnsupportedOperationException("Can't create name from given item type: "+this.getItemType());
    }

    /**
     * String.split drops trailing empty strings, so "a/b/small_1.jpg" gives "small_1.jpg" and
     * "a/b/" gives "b".
     */
    public String getFileName(String str) {
        String[] params = str.split(AsciiStrings.STRING_SLASH);
        return params[params.length-1];
    }

    /**
     * The big variant is preferred, so ".../small_9.jpg" is cached as "big_9.jpg".
     */
    private String getImageNameFromImgSrc() {
        return this.getFileName(this.hasBigUrl() ? this.transformToBigUrl(this.getImageSrc()):this.getImageSrc());
    }


    private String getVideoNameFromHref() {
        return this.getFileName(this.getVideoUrl());
    }

    public String getVideoUrl() {
        return this.transformImgSrcToVideoUrl();
    }

    private String transformImgSrcToVideoUrl() {
        return transformLinkToMp4VideoUrl(this.getImageSrc(),this);
    }

    /**
     * Joins every segment but the last with "/", then trims the trailing slash unless
     * addSlashAtEnd is set and at least two characters remain. For "a/b/c" that gives "a/b"
     * without and "a/b/" with addSlashAtEnd.
     */
    private String removeLastPathSegment(String path,boolean addSlashAtEnd) {
        String[] segments = path.split("/");
        String result ="";
        for(int seg=0;seg<segments.length-1;seg++) {
            result+=segments[seg]+"/";
        }
        if(!addSlashAtEnd || result.length()<2) {
            result = result.substring(0,result.length()-1);
        }
        return result;
    }

    /**
     * Depends only on the file reference, not on whether the file still exists on disk.
     */
    public boolean isReady() {
        return this._file!=null;
    }


    /**
     * Index 1 of the numbers found in the img src is read as the user id and index 2 as the item
     * id, with no length check, so the src must yield at least three numbers. The anchor title
     * goes into the userName slot. A missing .video-time element only leaves the length unset.
     */
    public static List<GalleryItem> parseAddFilmsFromElement(Elements elements, List<GalleryItem> list) {
        for(Element el : elements) {
            Element anchor = el.select("a").first();
            Element img = el.select("img").first();
            String imgSrc = img.attr("src");
            long[] place=TextUtils2.tryGetLongPrimArrayFromStrDefPattern(imgSrc);
            String foundUserId = String.valueOf(place[1]);
            String id = String.valueOf(place[2]);
            String ref = anchor.attr("href");
            String title = anchor.attr("title");
            GalleryItem item = new GalleryItem(ItemType.VID,foundUserId,title,ref,imgSrc,id,true);
            try {
                String len = el.select(".video-time").first().text();
                item.setLength(len);
            } catch (Exception ignored){}

            list.add(item);
        }
        return list;
    }

    /**
     * The user id is the second number in the img src when there are at least two. The item id is
     * the last number in the href. Either stays null when those numbers are missing. The anchor
     * title goes into the userName slot and each item is marked public.
     */
    public static List<GalleryItem> parseAddPhotosFromElement(Elements elements, List<GalleryItem> list) {
        for (Element el : elements) {
            Element anchor = el.select("a").first();
            Element img = el.select("img").first();
            String imgSrc = img.attr("src");
            long[] place=TextUtils2.tryGetLongPrimArrayFromStrDefPattern(imgSrc);
            String foundUserId = null;
            if(place.length>=2) foundUserId=String.valueOf(place[1]);
            String ref = anchor.attr("href");
            place = TextUtils2.tryGetLongPrimArrayFromStrDefPattern(ref);
            String id = null;
            if (place.length>0) {
                id = String.valueOf(place[place.length - 1]);
            }
            String title = anchor.attr("title");
            GalleryItem item = new GalleryItem(ItemType.PIC,foundUserId,title,ref,imgSrc,id,true);
            list.add(item);
        }
        return list;
    }

    /**
     * Same id extraction as the photo parser, plus the positive-vote count, which toRate turns
     * into the item's rate.
     */
    public static List<GalleryItem> parseAddProfileFromElement(Elements elements, List<GalleryItem> list) {
        for (Element el : elements) {
            Element anchor = el.select("a").first();
            Element img = el.select("img").first();
            String imgSrc = img.attr("src");
            long[] place=TextUtils2.tryGetLongPrimArrayFromStrDefPattern(imgSrc);
            String foundUserId = null;
            if(place.length>=2) foundUserId=String.valueOf(place[1]);
            String ref = anchor.attr("href");
            place = TextUtils2.tryGetLongPrimArrayFromStrDefPattern(ref);
            String id = null;
            if (place.length>0) {
                id = String.valueOf(place[place.length - 1]);
            }
            String title = anchor.attr("title");
            String rate = getVotes(el);
            GalleryItem item = new GalleryItem(ItemType.PROFILE_RANKS,foundUserId,title,ref,imgSrc,id,true);
            item.toRate(rate);
            list.add(item);
        }
        return list;
    }

    /**
     * Removes the <i> children before reading the text so only the count remains. This changes the
     * parsed document. A missing element throws inside the try and yields null.
     */
    private static String getVotes(Element el) {
        String votes;
        try {
            Element select = el.select(".glosy-pozytywne").first();
            select.select("i").remove();
            votes = select.text();
        } catch (Exception e) {
            e.printStackTrace();
            votes = null;
        }
        return  votes;
    }
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, so the rate then
     * keeps its previous value.
     */
    private void toRate(String rate) {
        try {
            int parsed = Integer.parseInt(rate);
            this.setRate(parsed);
        }catch (NumberFormatException nfe){}
    }

    public static String transformLinkToMp4VideoUrl(String imgSrc,GalleryItem item) {
        // cuts the link right after the item id, swaps "img" for "mov" and appends "/<itemId>.mp4"
        String found;
        String itemId = item.getItemId();
        if(itemId==null || itemId.isEmpty()) itemId = getIdStringFromSecondLastSegment(imgSrc);
        imgSrc = imgSrc.replaceAll("\\s+", AsciiStrings.STRING_EMPTY);
        int keyIndex = imgSrc.indexOf(itemId);
        found = imgSrc.substring(0,itemId.length()+keyIndex).replace("img","mov");
        found=found.concat(AsciiStrings.STRING_SLASH+itemId+".mp4");
        return found;
    }

    /**
     * Falls back to the second-last path segment only when the source has more than seven
     * segments; otherwise it returns an empty string.
     */
    private static String getIdStringFromSecondLastSegment(String imgSrc) {
        String[] split=imgSrc!=null?imgSrc.split("/"):null;
        return (split!=null && split.length>7 ? split[split.length-2] : "");
    }


    /**
     * "a/small_1.jpg" becomes "a/big_1.jpg". A link that already has big_ only loses its
     * whitespace. A link with neither marker throws, which hasBigUrl and tryTransform rely on.
     */
    public static String transformToBigUrl(String link) throws NoSuchElementException {
        final String result;
        if (link.contains(SMALL)) {
            result = link.replace(SMALL, BIG).replaceAll("\\s+", AsciiStrings.STRING_EMPTY);
        } else if (link.contains(BIG)) {
            result= link.replaceAll("\\s+", AsciiStrings.STRING_EMPTY);
        } else {
            throw new NoSuchElementException("No big img Url found");
        }
        return result;
    }
    /**
     * SMALL is checked first, so a link with both markers is returned with only its whitespace
     * removed.
     */
    public static String transformToSmallUrl(String link) throws NoSuchElementException {
        final String result;
        if (link.contains(SMALL)) {
            result = link.replaceAll("\\s+", AsciiStrings.STRING_EMPTY);
        } else if (link.contains(BIG)) {
            result=link.replace(BIG,SMALL).replaceAll("\\s+", AsciiStrings.STRING_EMPTY);
        } else {
            throw new NoSuchElementException("No small img Url found");
        }
        return result;
    }

    private boolean _showAfterDownload;
    private boolean _forceSecure;

    /**
     * Each response is parsed as a UTF-8 document and its li.media elements go to the parser for
     * typeMask. Any other mask adds nothing. Items from every page accumulate in one new list,
     * which is never null.
     */
    @NonNull
    public static List<GalleryItem> getFromRawResponses(List<IHttpRawResponse> rawResponseList, int typeMask) {
        List<GalleryItem> list = new ArrayList<>();
        int toGo = rawResponseList.size();
        int currPage=1;

        for (IHttpRawResponse res : rawResponseList) {
            // currPage is advanced inside the log call, so the warning below uses currPage-1 to
            // report the same page.
            getLogger().debug("... parsing {}/{} raw response to GalleryItem list...",currPage++,toGo);
            Document doc = res.getAsDocumentForUTF8();
            Elements elements = doc.select("li.media");
            if (elements!=null && elements.size()>0) {
                switch (typeMask) {
                    case ItemType.PIC:
                        parseAddPhotosFromElement(elements, list);
                        break;
                    case ItemType.VID:
                        parseAddFilmsFromElement(elements, list);
                        break;
                    case ItemType.PROFILE_RANKS:
                        parseAddProfileFromElement(elements, list);
                break;
                }
            } else {
                getLogger().warn("... no results (li.media class items) while parsing list raw responses page {} to GalleryItem ...",currPage-1);

            }
        }
        getLogger().debug("... returning parsed list {}/{} raw responses to GalleryItem ...",toGo, list.size());
        return  list;
    }

    /**
     * When set, getDownloadUrl upgrades http image sources to https.
     */
    public boolean isForceSecure() {
        return _forceSecure;
    }

    public void setForceSecure(boolean forceSecure) {
        this._forceSecure = forceSecure;
    }
}
