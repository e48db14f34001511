/*
 * Sets up the shared gallery fragment for a profile's pictures. It returns the PICTURE holder
 * type, which the base class uses to pick the album list and build request URLs. Errors are
 * reported under sender id 17. Parsing of each downloaded page is left to the album item itself.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;

import java.util.List;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.AlbumItem2;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder.HolderItemTypeId;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

/**
 * ProfilePicturesClickableItemFragment kontrolujący zdjęcia z profilu użytkownika
 */
public class ProfilePicturesClickableItemFragment
        extends ProfileGalleryItemClickableItemFragment
                                <GalleryItemHolder.HolderItemTypeId> {


    @Override
    protected int getErrorSenderId() {
        return 17;
    }

    @Override
    protected String getGalleryHolderType() {
        return HolderItemTypeId.PICTURE;
    }

    @Override
    protected List<GalleryItem> parseGallery(@HolderItemTypeId String galleryHolderType,
                                             AlbumItem2 profileItem,
                                             Document asDocumentForUTF8) {
        // The album passes itself as the second argument, so parsing works on the same item that
        // issued the request.
        return profileItem.parseForHolder(galleryHolderType, profileItem,asDocumentForUTF8);
    }

    @Override
    public String onGetTitle(Context context) {
        // Tab title shown for the pictures list.
        return context.getResources().getString(R.string.profile_pictures_fragment_title);
    }



}
