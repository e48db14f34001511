/*
 * Shows gallery video items in one reusable SwipeVideoView. getItemView builds that player once,
 * wrapped in a centred FrameLayout, with a MediaController and a playback-error dialog. attachFilm
 * plays an item's local file, or its URL when there is no file, and records it as the playing item
 * so the error dialog can offer to download it. The pause and cleanup hooks act on whatever item
 * view findItemView returns. Swipes on the player are forwarded through getView().
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.File;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.runnables.Fling2Swipe;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class VideoGalleryView
                    extends GalleryView<SwipeVideoView> implements Fling2Swipe.IOnViewSwipeListener {

    /**
     * Created on the first playback error and reused for later errors.
     */
    private ExtendedDialog _themedDialog;

    /**
     * Item most recently passed to attachFilm. The error dialog prefers it over the item captured
     * when the player was built.
     */
    private GalleryItem _playingItem;

    @SuppressWarnings("unused")
    public VideoGalleryView(@NonNull Context context) {
        // Defaults mainDrawer to false.
        this(context,false);
    }

    @Override
    public boolean addToContentView(View child) {
        // When the child sits inside a ViewGroup, that group is added instead. The video view is
        // then added together with the FrameLayout wrapper that getItemView puts around it.
        View parentView = null;
        if (child != null) {
            child.setId(GalleryView.GALLERY_ITEM_VIEW_ID);
        }
        ViewParent parent = child != null ? child.getParent() : null;
        // add the child's parent group instead of the child when it has one
        if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
            parentView = (ViewGroup) parent;
        }
        RelativeLayout contentView = getContentView();
        return addViewAsParentLast(contentView, parentView == null ? child : parentView);
    }

    @SuppressWarnings("WeakerAccess")
    public <G extends View> VideoGalleryView(@NonNull Context context, boolean mainDrawer) {
        super(context, mainDrawer);
    }
    @Override
    public SwipeVideoView getItemView(GalleryItem galleryItem) {
        // An existing player is reused, so the wrapper, controller and error listener are created
        // only when no item view is found.
        SwipeVideoView itemView = findItemView();
        if (itemView == null) {
            FrameLayout vv = new FrameLayout(getContext());
            // The wrapper fills the RelativeLayout content area, and the video is centred inside
            // it by gravity.
            vv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout.LayoutParams vvLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vvLp.gravity = Gravity.CENTER;
            itemView = new SwipeVideoView(getContext());
            itemView.setLayoutParams(vvLp);
            itemView.setOnSwipeListener(this);
            vv.addView(itemView);
            MediaController mc = new MediaController(getContext());
            mc.setAnchorView(itemView);
            itemView.setMediaController(mc);

            // Returning true marks the error as handled for MediaPlayer, so the dialog replaces
            // the default error handling.
            itemView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    Context view = getContext();
                    String title = view.getResources().getString(R.string.video_play_error_title);
                    String errTxt = view.getResources().getString(R.string.video_play_error_text);
                    String downloadTxt = view.getResources().getString(R.string.download_text);
                    String cancelTxt = view.getResources().getString(R.string.cancel_text);

                    // The dialog and its cancel button are built only once. Later errors reuse
                    // them.
                    if (_themedDialog == null) {
                        _themedDialog =
                                ExtendedDialog.createThemedDialog(view,
                                        getMainViewBaseActivity().getSessionManager(),
                                        title,
                                        errTxt
                                );
                        _themedDialog.setButton(23, cancelTxt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                    // The player outlives the item it was built for, so galleryItem may be stale.
                    // The last attached item is chosen when there is one.
                    final GalleryItem failedItem = _playingItem != null ? _playingItem : galleryItem;
                    // Set again on every error so the download listener targets the item that just
                    // failed.
                    _themedDialog.setButton(22, downloadTxt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the item to be shown once downloaded. Saving happens only if
                            // the delegate view's context implements ContentSaveListener; the
                            // dialog is dismissed either way.
                            GalleryItemHolder.ContentHolder<GalleryView, View> viewDel = getViewDelegate();
                            failedItem.setShowAfterDownload(true);
                            Context context = viewDel.getView().getContext();
                            if (context != null && GalleryItemHolder.ContentSaveListener.class.isAssignableFrom(context.getClass())) {
                                GalleryItemHolder.ContentSaveListener<GalleryView, View> saveListener = (GalleryItemHolder.ContentSaveListener<GalleryView, View>) context;
                                viewDel.saveContent(failedItem, saveListener);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Prevents a second show while repeated errors arrive on a dialog that is
                    // already visible.
                    if (!_themedDialog.isShowing()) {
                        _themedDialog.show();
                    }
                    return true;
                }
            });
        }
        return itemView;
    }

    @Override
    public boolean attachContent(GalleryItem galleryItem) {
        return attachFilm(galleryItem,this);
    }

    @Override
    public void pauseContent(GalleryItem galleryItem) {
        SwipeVideoView vv = findItemView();
        if(vv != null) {
            vv.pause();
        }
    }

    @Override
    public void cleanupContent(GalleryItem galleryItem) {
        SwipeVideoView vv = findItemView();
        if(vv != null) {
            // Playback is stopped before the source is replaced, so the player lets go of the
            // previous item's video.
            vv.stopPlayback();
            vv.setVideoURI(Uri.parse(AsciiStrings.STRING_EMPTY));
        }
    }

    @Override
    public void cleanupForNewContent(GalleryItem galleryItem) {
        SwipeVideoView vv = findItemView();
        if(vv != null) {
            vv.reset();
        }
    }

    @Override
    public void loadFromUrl(final GalleryItem galleryItem, GalleryItemHolder.ContentLoadListener iContentLoaded) {
        // If the listener refuses to download before showing, the item is reported loaded at once
        // and nothing is downloaded here.
        boolean downloadForShow = iContentLoaded.allowDownloadBeforeShow(galleryItem.getItemType());
        if(!downloadForShow) {
            iContentLoaded.onContentLoaded(this,galleryItem,galleryItem.getItemType());
        } else {
            downloadFromUrl(galleryItem, iContentLoaded);
        }
    }

    /**
     * Returns false when no item view exists yet. Otherwise the item's file path is preferred,
     * falling back to getVideoUrl. _playingItem is updated before playback starts.
     */
    private boolean attachFilm(GalleryItem galleryItem, GalleryItemHolder.ContentHolder<GalleryView, SwipeVideoView> holder) {
        SwipeVideoView videoView = holder.findItemView();
        if(videoView != null) {
            File file = galleryItem.getFile();
            String path = file != null ? file.getAbsolutePath() : galleryItem.getVideoUrl();
            Uri uri = Uri.parse(path);
            _playingItem = galleryItem;
            videoView.setVideoURI(uri);
            videoView.start();
            return true;
        }
        return false;
    }

    @Override
    public boolean onSwipe(View view, int swipeDirection) {
        // Returns false when there is no view to forward the swipe to.
        return getView() != null && getView().dispatchOnSwipe(view,swipeDirection);
    }
}
