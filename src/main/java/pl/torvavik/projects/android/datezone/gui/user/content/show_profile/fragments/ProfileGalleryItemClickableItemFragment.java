/*
 * Shows a profile's albums of one gallery type as a vertical list of clickable cards and fetches
 * each album's contents on demand. The adapter is built from the profile in the fragment
 * arguments. When a card asks for content, a GetRawSerializableResponse runs on the app's priority
 * executor with the album as its tag. The response or error callback then stores gallery items, or
 * a message and item state, on that album and refreshes its card. Subclasses supply the holder
 * type, error sender id, parser and title.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.Serializable;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.adapters.recycler.ProfileItemCardAdapter;
import pl.torvavik.base.android.adapters.recycler.RecyclerClickableAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.common.dao.AlbumItem2;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder.HolderItemTypeId;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.ProfileItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;

/**
 * ProfileGalleryItemClickableItemFragment klasa bazowa dla zdjęć i filmów opartych o
 * klikanie na recycleview
 */
public abstract class ProfileGalleryItemClickableItemFragment
                                    <I extends GalleryItemHolder.HolderItemTypeId>
                extends RecyclerClickableItemFragment<ProfileItemCardAdapter.ViewHolder,AlbumItem2>
                implements ProfileItemCardAdapter.OnItem,GetRawSerializableResponse.RawSerializableProcessor {


    /**
     * Request code given to every download. The callbacks receive it but do not branch on it.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    protected RecyclerClickableAdapter getNewRecyclerClickableAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        // Returns null when the arguments yield no profile.
        UserProfile2 profile = CreatedProfiles.getProfileFromBundle(getArguments());
        List<AlbumItem2> profileItemList;
        ProfileItemCardAdapter adapter = null;
        if(profile != null) {
            profileItemList = profile.getProfileElementItemList(getGalleryHolderType());
            // The holder type picks the list and is kept by the adapter, which
            // requestDownloadItemContent reads back to build the URL.
            adapter = new ProfileItemCardAdapter(this, profileItemList, getGalleryHolderType())
                    .ensureColors(getSettings());
        }
        return adapter;

    }

    @Override
    protected RecyclerView.LayoutManager getNewLayoutManager(Context context) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public void onRecyclerViewItemClicked(RecyclerClickableAdapter<ProfileItemCardAdapter.ViewHolder,AlbumItem2> clickableAdapter,
                                          ProfileItemCardAdapter.ViewHolder holder,
                                          View view, int position) {
        // Only toggles the selected flag in the model and redraws that one row. No request is made
        // here.
        AlbumItem2 item = clickableAdapter.getItem(position);
        boolean selected = item.isSelected();
        item.setSelected(!selected);
        clickableAdapter.notifyItemChanged(position);
    }

    @Override
    public void requestDownloadItemContent(ProfileItemCardAdapter profileItemCardAdapter, AlbumItem2 cardViewItem, int position) {
        GetRawSerializableResponse getRawResponse;
        // A download starts only for albums without valid content. Otherwise the item goes
        // straight to state 3, the same state set after a successful parse.
        if(!cardViewItem.hasValidContent()) {
            String query = cardViewItem.getQuery();
            String url = cardViewItem.getUrl(profileItemCardAdapter.getHolderType());
            // The album is the serializable tag, so the callbacks know which item the response
            // belongs to. The executor is given priority 10.
            getRawResponse = new GetRawSerializableResponse(this, cardViewItem, url,query, REQUEST_CODE);
            getExecutorProcessor().execute(getRawResponse, 10);
        } else {
            cardViewItem.setItemState(3);
        }
        // Redraws the card at once so it shows the new state before the request completes.
        profileItemCardAdapter.notifyItemChanged(position);
    }
    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable serializable) {
        Document atDocument = httpRawResponse.getAsDocumentForUTF8();
        AlbumItem2 profileItem = (AlbumItem2) serializable;
        List<GalleryItem> galleryItems = parseGallery(getGalleryHolderType(),profileItem,atDocument);
        // An empty parse result counts as failure: the message taken from the response is stored
        // and state 2 is set, as in onError.
        if(galleryItems.isEmpty()) {
            profileItem.setPostProcessMessage(profileItem.tryGetErrorMessage(httpRawResponse));
            profileItem.setItemState(2);
        } else {
            profileItem.setGalleryItems(galleryItems);
            profileItem.setItemState(3);
        }
        // The response can arrive after the view is gone, so the refresh goes through the
        // attachment, view and adapter checks.
        notifyAdapterItemChanged(profileItem);
    }

    /**
     * Looks up the album's current position in the adapter instead of reusing the position from
     * the request, then redraws that row.
     */
    private void notifyAdapterItemChanged(AlbumItem2 profileItem) {
        if(isAttached()) {
            RecyclerView recyclerView = getRecyclerView();
            if(recyclerView != null) {
                ProfileItemCardAdapter profileCardAdapter = (ProfileItemCardAdapter) recyclerView.getAdapter();
                if(profileCardAdapter != null) {
                    int itemPositionByName = profileCardAdapter.getItemPosition(profileItem);
                    profileCardAdapter.notifyItemChanged(itemPositionByName);
                }
            }
        }
    }

    /**
     * Files the message extracted from the document under this fragment's sender id and asks the
     * inform handler to check it. If no message can be created or found, the exception text is
     * only logged as a warning.
     */
    private void displayNoItemsInternal(Document atDocument) {
        try {
            MessageManager.ErrorMessages.addNew(getErrorSenderId(), MessageManager.ErrorMessages.tryGetMessageOrThrow(atDocument));
            useInformHandlerToCheckError(getErrorSenderId());
        } catch (java.lang.InstantiationException e) {
            getLogger().warn(e.getMessage());
        } catch (NoSuchElementException nse) {
             getLogger().warn(nse.getMessage());
        }
    }

    @Override
    public void onError(int requestCode, Serializable serializable, Exception e) {

        ProfileItem profileItem = (ProfileItem) serializable;
        // The exception text becomes a negative message on the item and state 2 is set, the same
        // result as an empty parse.
        profileItem.setPostProcessMessage(MessageManager.ErrorMessages.createNewNegativeMessage(e.getMessage()));
        profileItem.setItemState(2);
        notifyAdapterItemChanged(profileItem);
    }


    /**
     * Sender id under which displayNoItemsInternal files error messages.
     */
    protected abstract int getErrorSenderId() ;

    /**
     * Holder type used both to pick the album list from the profile and to build download URLs.
     */
    @HolderItemTypeId
    protected abstract String getGalleryHolderType();

    @Override
    public Context getRRContext() {
        return getActivity();
    }

    @Override
    public String getCookies() {
        // Cookies come from the current user's web session for the content language in the
        // settings, so requests run as that user in that language.
        ISessionManager fragmentSessionManager = getFragmentSessionManager();
        return fragmentSessionManager.getCurrentUser().getUserWebPart()
                .getCookieStringForLang(fragmentSessionManager.getSettings().getUserContentLangOrDefaultSupported());
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // All downloads share the executor that PoolApp.pEx returns for the activity context.
        return PoolApp.pEx(getRRContext());
    }

    /**
     * Turns a downloaded page into gallery entries for the given holder type. The response
     * callback treats an empty list as failure.
     */
    protected abstract List<GalleryItem> parseGallery(@HolderItemTypeId String galleryHolderType,
                                                      AlbumItem2 profileItem,
                                                      Document asDocumentForUTF8);
}
