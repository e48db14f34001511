/*
 * A serializable cursor over a list of gallery items, passed between screens inside a Bundle and
 * moved forward or back through that list. Each constructor ends in the list-based one, which
 * marks every item with this holder as its parent. The next and prev methods move currentPosition
 * and read the item there. movedIntoBundle moves the cursor and then packs the whole holder under
 * EXTRAS_KEY, and getHolderFromExtras reads it back. Static helpers map the string holder type ids
 * to numeric item types and back, and the nested interfaces set the contracts for content views
 * and for load, save and display callbacks.
 */
package pl.torvavik.projects.android.datezone.adapters.holders;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.utils.math.Sampling;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;

public class GalleryItemHolder implements Serializable {
    /**
     * The one key used by holderIntoBundle, movedIntoBundle and getHolderFromExtras, so a holder
     * written by either writer can be read back by getHolderFromExtras.
     */
    public static final String EXTRAS_KEY = "galleryItemHolderKey";


    /**
     * intent extras to bundle
     *
     * @return saved holder into bundle
     */
    public Bundle holderIntoBundle() {
        Bundle holderExtras = new Bundle();
        // The holder itself is serialized, so its item list, current position, flags and sampling
        // travel with it.
        holderExtras.putSerializable(EXTRAS_KEY, this);
        return holderExtras;
    }

    public void setFlags(int flags) {
        // Flags are OR-ed in, so calling setFlags(2) and then setFlags(4) leaves 6, and no call
        // here clears a bit.
        this.flags |= flags;
    }


    public boolean detach(GalleryItem item) {
        List<GalleryItem> list = getGalleryItemList();
        // List.remove drops only the first equal item and returns false when none matches.
        // currentPosition is not changed, so removing an item at or before the cursor changes what
        // getCurrent returns.
        return list != null && list.remove(item);
    }

    public boolean attach(GalleryItem item) {
        List<GalleryItem> list = getGalleryItemList();
        // Unlike the constructors, this does not call setParentHolder on the added item.
        return list != null && list.add(item);
    }

    /**
     * String ids for holder types. Item types 1, 2 and 4 all map to PICTURE, and PICTURE maps back
     * only to 1, so 2 and 4 do not survive a round trip.
     */
    public @interface HolderItemTypeId {
        String PICTURE = "galleryItemPicture";
        String FILM = "galleryItemFilm";
        String RANKS = "profileItemRanks";
    }


    public int getAsItemType() throws UnsupportedOperationException {
        // A null itemType makes the string switch throw NullPointerException, not
        // UnsupportedOperationException.
        return getFromHolderItemType(getItemType());
    }

    /**
     * @return list of items
     */
    public @NonNull
    List<GalleryItem> getGalleryItemList() {
        return galleryItemList;
    }

    /**
     * @return holderItem type id {@link HolderItemTypeId}
     */
    public @HolderItemTypeId
    String getItemType() {
        return itemType;
    }

    /**
     * @param itemTypeId item type {@link GalleryItem.ItemType}
     * @return holder type id {@link HolderItemTypeId}
     * @throws UnsupportedOperationException if the item type is not supported
     */
    public static @HolderItemTypeId
    String getFromItemType(@GalleryItem.ItemType int itemTypeId) throws UnsupportedOperationException {
        String result;
        // Example: 3 gives FILM, 2 gives PICTURE, 7 gives RANKS, and 5 throws.
        switch (itemTypeId) {
            case 3:
                result = HolderItemTypeId.FILM;
                break;
            case 1:
            case 2:
            case 4:
                result = HolderItemTypeId.PICTURE;
                break;
            case 7:
                result = HolderItemTypeId.RANKS;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported gallery holder media type");
        }
        return result;
    }

    /**
     * @param holderTypeId the id from holderItemList choice
     * @return converted by mapping to GalleryItem.ItemType
     * @throws UnsupportedOperationException if HolderItemTypeId is not supported
     */
    public static @GalleryItem.ItemType
    int getFromHolderItemType(@HolderItemTypeId String holderTypeId) throws UnsupportedOperationException {
        int result;
        // Reverse mapping. PICTURE always yields 1, whichever picture type it was built from.
        switch (holderTypeId) {
            case HolderItemTypeId.PICTURE:
                result = 1;
                break;
            case HolderItemTypeId.FILM:
                result = 3;
                break;
            case HolderItemTypeId.RANKS:
                result = 7;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported gallery holder media type");
        }
        return result;
    }


    /**
     * @param whoFrom         who the item is from
     * @param imgSrc          image source
     * @param galleryItemType item type
     * @return url holder
     */
    public static GalleryItemHolder urlFrom(String whoFrom, String imgSrc,
                                            @GalleryItem.ItemType int galleryItemType) {
        // The item is built before the type is checked, so an unsupported type throws only when
        // the holder's type id is computed.
        GalleryItem item = new GalleryItem(galleryItemType, whoFrom, imgSrc);
        return new GalleryItemHolder(item, getFromItemType(galleryItemType));
    }

    /**
     * Passed to Sampling together with the list size.
     */
    private static final int SAMPLING_SIZE = 10;

    /**
     * Index into galleryItemList, starting at 0. setCurrentPosition does no range check, so a bad
     * value surfaces only when getCurrent is called.
     */
    private int currentPosition;
    private int flags;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * Created lazily by getCurrentItemSamplingBoolean and never rebuilt, so it keeps the list size
     * from its first use.
     */
    private Sampling sampling;

    private final @NonNull
    List<GalleryItem> galleryItemList;
    private @HolderItemTypeId
    String itemType;

    public GalleryItemHolder(@NonNull List<GalleryItem> itemsList, @GalleryItem.ItemType int itemType) {
        this(itemsList, getFromItemType(itemType));
    }

    public GalleryItemHolder(@NonNull GalleryItem item, @HolderItemTypeId String itemType) {
        // Wrapped in a new ArrayList because Collections.singleton is immutable, and attach and
        // detach need a list they can change.
        this(new ArrayList<>(Collections.singleton(item)), itemType);
    }

    public GalleryItemHolder(@NonNull List<GalleryItem> itemsList, @HolderItemTypeId String itemType) {
        // The caller's list is stored as is, not copied, so changes the caller makes to it show
        // through this holder.
        setAsParent(itemsList);
        this.galleryItemList = itemsList;
        this.itemType = itemType;
    }

    private void setAsParent(List<GalleryItem> itemsList) {
        for (GalleryItem item : itemsList) {
            item.setParentHolder(this);
        }
    }

    public boolean hasNext() {
        // True while an item follows the cursor. With size 3, position 1 gives 3-1=2>1, which is
        // true, and position 2 gives 1, which is false. An empty list gives -1, which is false.
        return galleryItemList.size() - currentPosition > 1;
    }

    public boolean hasPrev() {
        return currentPosition > 0;
    }

    public GalleryItem next() {
        // Returns null at the end and leaves the position unchanged.
        GalleryItem result = null;
        if (hasNext()) {
            ++currentPosition;
            result = getCurrent();
        }
        return result;
    }

    public GalleryItem prev() {
        GalleryItem result = null;
        if (hasPrev()) {
            --currentPosition;
            result = getCurrent();
        }
        return result;
    }

    public GalleryItem nextOrThrow() throws NoSuchElementException {
        // Same move as next, but the end of the list is reported by an exception instead of a
        // null.
        if (!hasNext()) throw new NoSuchElementException("No next item found!");
        ++currentPosition;
        return getCurrent();
    }

    public GalleryItem prevOrThrow() throws NoSuchElementException {
        if (!hasPrev()) throw new NoSuchElementException("No next item found!");
        --currentPosition;
        return getCurrent();
    }

    /**
     * The list index is not checked, so an empty list or an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public @Nullable
    GalleryItem getCurrent() throws IndexOutOfBoundsException {
        return galleryItemList.get(currentPosition);
    }

    /**
     * The cursor moves as a side effect before packing, and the Bundle holds this holder at its
     * new position. A move past either end, or an action value not in MoveAction, leaves item null
     * and throws. CURRENT at a bad position throws IndexOutOfBoundsException instead.
     */
    public Bundle movedIntoBundle(@MoveAction int action) throws NoSuchElementException {
        Bundle extras = new Bundle();
        GalleryItem item = null;
        switch (action) {
            case MoveAction.NEXT:
                item = next();
                break;
            case MoveAction.PREV:
                item = prev();
                break;
            case MoveAction.CURRENT:
                item = getCurrent();
                break;
        }
        if (item == null) throw new NoSuchElementException("No Item for action: " + action);
        extras.putSerializable(EXTRAS_KEY, this);
        return extras;
    }

    public boolean getCurrentItemSamplingBoolean() {
        if (sampling == null) {
            // Uses the size at the first call, so items attached or detached later do not change
            // the sampling.
            sampling = new Sampling(galleryItemList.size(), SAMPLING_SIZE);
        }
        return sampling.getCurrentItemSamplingBoolean(currentPosition);
    }

    /**
     * Interface for content holder
     *
     * @param <P> type of view
     * @param <G> type of item view
     */
    public interface ContentHolder<P extends MainView, G extends View> {

        G findItemView();

        public P getView();

        String getGalleryItemType();

        void setGalleryItemType(@HolderItemTypeId String galleryItemType);

        G getItemView(GalleryItem item);

        boolean attachContent(GalleryItem galleryItem);

        void loadContent(GalleryItem galleryItem, ContentLoadListener<P, G> listener);

        void loadFromFile(GalleryItem galleryItem, ContentLoadListener<P, G> listener);

        void loadFromUrl(GalleryItem galleryItem, ContentLoadListener<P, G> listener);

        void cleanupForNewContent(GalleryItem galleryItem);

        void cleanupContent(GalleryItem galleryItem);

        boolean saveContent(GalleryItem galleryItem, ContentSaveListener<P, G> listener);

        public void pauseContent(GalleryItem galleryItem);

        IUserVirtualDisc getUserVirtualDisc() throws InstantiationException;

        void setSubTitle(@StringRes int text);

        void setSubTitle(String text);

        void setTitle(@StringRes int text);

        void setTitle(String text);

    }

    /**
     * Receives the results of ContentHolder loads. ImageGalleryActivity implements it.
     */
    public interface ContentLoadListener<P extends MainView, G extends View> {
        ISettings getSettings();

        void onContentLoaded(ContentHolder<P, G> contentHolder, GalleryItem item, int flags);

        void onContentLoadFailed(ContentHolder<P, G> contentHolder, GalleryItem item, int tryParts, String showException);

        boolean allowDownloadBeforeShow(@GalleryItem.ItemType int itemType);
    }

    public interface ContentSaveListener<P extends MainView, G extends View> {
        ISettings getSettings();

        void onContentSaved(ContentHolder<P, G> contentHolder, GalleryItem item, boolean result);
    }

    public interface HolderListener<P extends MainView, G extends View> {
        void onItemDisplayed(@NonNull ContentHolder<P, G> contentHolder, @NonNull GalleryItem item);

        void onItemDisplayFailed(@NonNull ContentHolder<P, G> contentHolder, @NonNull GalleryItem item);

        ContentHolder<P, G> onPreSetContentView(GalleryItem galleryItem, ContentHolder<P, G> contentHolder);

        void onItemSet(@Nullable GalleryItem item);

        /**
         * Expected to throw NoSuchElementException when the Bundle holds no holder, as
         * getHolderFromExtras does.
         */
        @NonNull
        GalleryItemHolder getGalleryItemHolder(Bundle bundle) throws NoSuchElementException;

        @HolderItemTypeId
        String getGalleryItemType();

        @Nullable
        GalleryItem getGalleryItem();


    }

    /**
     * Adds no members, so it has the same contract as HolderListener under a separate type.
     */
    public interface ExtendedHolderListener<P extends MainView, G extends View> extends HolderListener<P, G> {


    }

    public static GalleryItemHolder getHolderFromExtras(Bundle extras) throws NoSuchElementException {
        // A null Bundle or a missing key throws NoSuchElementException. A key stored with a null
        // value returns null, and a value of another type fails the cast.
        if (extras != null && extras.containsKey(EXTRAS_KEY)) {
            return (GalleryItemHolder) extras.getSerializable(EXTRAS_KEY);
        }
        throw new NoSuchElementException("No gallery item holder in extras!");
    }


    public void invalidateCache() {
        // Passes the call on to each item in list order.
        for (GalleryItem item : galleryItemList) {
            item.invalidateCache();
        }
    }

    /**
     * Values read by movedIntoBundle. Any other int makes it throw.
     */
    public @interface MoveAction {
        int NEXT = 1;
        int PREV = -1;
        int CURRENT = 0;
    }
}
