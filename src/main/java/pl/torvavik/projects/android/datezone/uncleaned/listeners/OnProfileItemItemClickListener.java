/*
 * Click handler for one gallery item that opens ShowMediaGalleryActivity at that item. It stores
 * the item's position in the shared holder, then sends the holder and the SHOW_GALLERY_ITEM action
 * as intent extras.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionsActivity;

public class OnProfileItemItemClickListener implements View.OnClickListener {

    private final Context _context;
    private final GalleryItemHolder _galleryItemHolder;
    private final GalleryItem _galleryItem;
    private final int _position;

    public OnProfileItemItemClickListener(Context context, GalleryItemHolder galleryItemHolder, GalleryItem galleryItem, int position) {
        this._context = context;
        this._galleryItem = galleryItem;
        this._galleryItemHolder = galleryItemHolder;
        this._position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(_context, ShowMediaGalleryActivity.class);
        // The position is set before the holder goes into the intent, so the gallery opens at this
        // item. Listeners sharing one holder overwrite each other's position, and the last click
        // wins.
        _galleryItemHolder.setCurrentPosition(_position);
        intent.putExtra(ProfileActionsActivity.profileActionKey, Profile.ProfileActions.SHOW_GALLERY_ITEM);
        // The same extra key must be the one the gallery activity reads to recover the holder and
        // its position.
        intent.putExtra(GalleryItemHolder.EXTRAS_KEY, _galleryItemHolder);
        _context.startActivity(intent);
    }
}
