/*
 * Shows album cards in a list. Each card has a title, a description, and a block below them that
 * depends on the album's item state and whether it is selected: a progress row, an error row with
 * retry and an optional password field, or a nested horizontal RecyclerView of thumbnails loaded
 * with Ion. When a selected album is new, binding marks it as processing. A posted task then
 * either flags that a password is missing, or asks the OnItem callback to download the album's
 * content. Retry resets the album to the new state and rebinds its row. The Context is taken from
 * the first parent seen, and ensureColors supplies the title background.
 */
package pl.torvavik.base.android.adapters.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.AlbumItem2;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.SpaceItemDecoration;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnProfileItemItemClickListener;
import pl.torvavik.projects.android.datezone.utils.ViewColorUtils;

/**
 * Click wiring comes from RecyclerClickableAdapter. This class keeps its own reference to the same
 * list so that getItemCount, getItem and getItemPosition tolerate a null list.
 */
public class ProfileItemCardAdapter
        extends
        RecyclerClickableAdapter<ProfileItemCardAdapter.ViewHolder, AlbumItem2> {
    public static final int POSITION_INVALID = -10;
    /**
     * Receives download requests from the task posted in onRecyclerHolderChildNewItem, when the
     * password check does not block the album.
     */
    private final OnItem _onItem;
    private List<AlbumItem2> _itemList;
    /**
     * Passed to every nested ItemRecyclerViewAdapter, and through it to each GalleryItemHolder.
     */
    @GalleryItemHolder.HolderItemTypeId
    private final String _itemHolderType;
    /**
     * Created lazily once and shared by every album that lacks a password. ensureShowErrorMessage
     * and RetryDownload compare an item's message to it with equals to decide whether the password
     * field applies.
     */
    private MessageManager.TextMessage _wrongPasswordMessage;

    /**
     * Stays 0 until ensureColors finds a primary color. A value of 0 passed to setBackgroundColor
     * gives a transparent title background.
     */
    private int _titleBg;
    private int _blue_1;

    /**
     * Null until the first getViewHolder call. Binding uses it in createDescription, and
     * createAndAttachAdapter uses it for the layout manager and the decoration.
     */
    private Context _context;

    public Context getContext() {
        return _context;
    }

    /**
     * Called with the adapter, the album and the row position captured when the row was bound.
     */
    public interface OnItem {
        void requestDownloadItemContent(ProfileItemCardAdapter adapter,
                                        AlbumItem2 item,int position);
    }

    /**
     * Looks up every card subview once. The state handlers then only toggle the progress block,
     * the error block (llError, tvError, tvRetry, etErrorInput) and the nested rvItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private final View topRecyclerChildView;
        private final TextView tvItemTitle;
        private final TextView tvItemDescription;
        private final RecyclerView rvItem;
        private final ImageView ivItemThumbnail;
        private final LinearLayout llProgress;
        private final LinearLayout llError;
        private final TextView tvError;
        private final TextView tvRetry;
        private final ProgressBar pb;
        private final TextView pbText;
        private final EditText etErrorInput;


        public ViewHolder(View v) {
            super(v);
            this.topRecyclerChildView = v;
            tvItemTitle = ((TextView) v.findViewById(R.id.tvProfileItemTitle));
            tvItemDescription = ((TextView) v.findViewById(R.id.tvProfileItemDescription));
            ivItemThumbnail = ((ImageView) v.findViewById(R.id.ivProfileItemThumbnail));
            rvItem = (RecyclerView) v.findViewById(R.id.itemRecyclerView);
            llProgress = (LinearLayout) v.findViewById(R.id.llProgress);
            pb = (ProgressBar) v.findViewById(R.id.progressBar);
            // The progress caption is fixed here for each holder, because binding never changes
            // it.
            pbText = (TextView) v.findViewById(R.id.tvProgressBar);pbText.setText("proszę czekać pobieram album...");
            llError = (LinearLayout) v.findViewById(R.id.llError);
            tvError = (TextView) v.findViewById(R.id.tvError);
            tvRetry = (TextView) v.findViewById(R.id.tvRetry);
            etErrorInput = (EditText) v.findViewById(R.id.etErrorInput);
        }
    }

    /**
     * Wraps the bare ImageView that ItemRecyclerViewAdapter creates for each thumbnail.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View _itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            _itemView = itemView;
        }
    }

    /**
     * Thumbnail adapter for one album. ensureSameAdapter identifies it by the album name returned
     * from getItemName.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * Generated separately for each adapter instance and set on every ImageView it creates.
         */
        public final int HOLDER_IMAGE_VIEW_ID =  UtilsViewsBase.generateViewId();
        private static final float PERCENT_OF_Y =  .2f;
        private final GalleryItemHolder _galleryItemHolder;
        private final List<GalleryItem> _galleryItems;
        private final String _itemName;
        private final Context _context;
        private final Point _percentToPx;
        private final int _finalItemHW;

        public ItemRecyclerViewAdapter(
                Context context,List<GalleryItem> galleryItems,String itemName
                ,@GalleryItemHolder.HolderItemTypeId String holderType) {
            _galleryItems = galleryItems;_itemName = itemName;
            _galleryItemHolder = new GalleryItemHolder(galleryItems,holderType);
            _context = context;
            // _finalItemHW is the larger of the two pixel values, so cells are square. For
            // example, x=144 and y=256 gives 256x256 cells.
            _percentToPx = UtilsGraphics.getPercentToPx(_context,PERCENT_OF_Y);
            _finalItemHW = _percentToPx.x > _percentToPx.y ? _percentToPx.x : _percentToPx.y;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

             // Every cell is a plain ImageView with no layout file, sized _finalItemHW on both
             // sides.
             RecyclerView.LayoutParams layoutParams =
                     new RecyclerView.LayoutParams(_finalItemHW, _finalItemHW);
            ImageView imageView = new ImageView(_context);
            imageView.setId(HOLDER_IMAGE_VIEW_ID);
            imageView.setLayoutParams(layoutParams);
            return new ItemViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The list lookup uses the holder's adapter position, while the click listener
            // receives the position argument.
            final int adapterPosition = holder.getAdapterPosition();
            final GalleryItem galleryItem = _galleryItems.get(adapterPosition);
            ImageView itemView = (ImageView) holder._itemView;
            itemView.setOnClickListener(new OnProfileItemItemClickListener(_context,_galleryItemHolder,galleryItem,position));
            // Replaces every "big_" with "small_", then removes all whitespace. For example,
            // "a/big_ 1.jpg" becomes "a/small_ 1.jpg" and then "a/small_1.jpg".
            String url = galleryItem.getImageSrc().replace("big_", "small_").replaceAll("\\s+","");
            Ion.with(_context).load(url)
                    .withBitmap()
                    .intoImageView(itemView);
        }

        @Override
        public int getItemCount() {
            // A null gallery list gives an empty strip rather than an exception.
            return _galleryItems != null ? _galleryItems.size() : 0;
        }

        public String getItemName() {
            return _itemName;
        }
    }

    /**
     * The same list goes to the base class and to _itemList, so both see the same changes.
     */
    public ProfileItemCardAdapter(OnItem onItem, List<AlbumItem2> profileItems,
                                  @GalleryItemHolder.HolderItemTypeId String itemHolderType) {
        super(profileItems);
        this._onItem = onItem;
        this._itemList = profileItems;
        _itemHolderType = itemHolderType;
    }

    @Override
    protected ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Must run before inflating, because the inflater is built from _context.
        ensureContext(parent);
        View v = LayoutInflater.from(_context).inflate(R.layout.profile_tab_card_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    /**
     * Only the first parent's Context is kept; later parents are ignored.
     */
    private void ensureContext(ViewGroup parent) {
        if(_context==null) {
            this._context = parent.getContext();
        }
    }

    /**
     * Computes the title color once and returns this for chaining. If the settings or their
     * primary color are null, _titleBg stays 0 and a later call tries again.
     */
    public ProfileItemCardAdapter ensureColors(ISettings appData) {
        if(_titleBg == 0) {
            _titleBg = appData != null && appData.getPrimColor() != null ?
                    appData.getPrimColor().getBoundedTransExColor() : 0;
        }
        return this;
    }




    /**
     * Clears the nested strip so that a reused holder does not keep the previous album's
     * thumbnails attached.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        detachChildAdapterAndCleanup(holder);
    }

    private void detachChildAdapterAndCleanup(ViewHolder holder) {
        if(holder != null) {
            RecyclerView rvItem = holder.rvItem;
            if(rvItem!=null) {
                // The adapter and the layout manager are cleared together; createAndAttachAdapter
                // sets both again when the album is shown.
                rvItem.setAdapter(null);
                rvItem.setLayoutManager(null);
                holder.llError.setVisibility(View.GONE);
                holder.llProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int adapterPosition =  holder.getAdapterPosition();
        final AlbumItem2 cardViewItem = getItem(adapterPosition);
        // Changes the thumbnail's existing params in place so that it takes the title's declared
        // height.
        ViewGroup.LayoutParams layoutParams = holder.ivItemThumbnail.getLayoutParams();
        layoutParams.height = holder.tvItemTitle.getLayoutParams().height;
        holder.tvItemTitle.setText(cardViewItem.getName());
        holder.tvItemTitle.setBackgroundColor(this._titleBg);
        holder.tvItemDescription.setText(createDescription(_context, cardViewItem));
        holder.tvItemDescription.setTextColor(Color.WHITE);
        // The text color is white in both branches. Only the background differs: green for public
        // albums, red for private ones.
        if (cardViewItem.isPublic()) {
            holder.tvItemDescription.setBackgroundResource(R.color.green_positive);
            holder.tvItemDescription.setTextColor(Color.WHITE);
        }
        else {
            holder.tvItemDescription.setBackgroundResource(R.color.red_negative_alpha);
            holder.tvItemDescription.setTextColor(Color.WHITE);
        }
        // The album's own selection flag, not the holder's, decides which block is visible.
        determineChildState(cardViewItem, holder,adapterPosition, cardViewItem.isSelected());
    }

    /**
     * Flips the album's selection and reapplies the state view straight away, with the new value
     * passed explicitly.
     */
    private void onViewHolderClicked(RecyclerView.ViewHolder viewHolder, int position) {
        AlbumItem2 item = getItem(position);
        boolean selected = item.isSelected();
        item.setSelected(!selected);
        determineChildState(item, (ViewHolder) viewHolder,position,!selected);
    }

    /**
     * States outside -1..3 leave every block as it was.
     */
    private void determineChildState(AlbumItem2 cardViewItem, ViewHolder holder, int position,boolean selected) {
        int holderState = cardViewItem.getItemState();
        switch (holderState) {
            case -1 : // error
                onRecyclerHolderChildError(cardViewItem, holder,selected);break;
            case 0 : // new item
                onRecyclerHolderChildNewItem(cardViewItem, holder,position,selected);break;
            case 1 : // items processing
                onRecyclerHolderChildItemsProcessing(cardViewItem, holder,selected);break;
            case 2 : // no items
                onRecyclerHolderChildShowNoItems(cardViewItem, holder,selected);break;
            case 3 : // has items
                onRecyclerHolderChildHasItems(cardViewItem, holder,selected);break;
            default:
                break;
        }
    }

    /**
     * An error uses the same layout as no items. The message text makes the difference.
     */
    private void onRecyclerHolderChildError(AlbumItem2 cardViewItem, ViewHolder holder,boolean selected) {
        onRecyclerHolderChildShowNoItems(cardViewItem, holder,selected);
    }

    /**
     * The thumbnail strip and the progress row are both hidden. The error row appears only while
     * the album is selected.
     */
    private void onRecyclerHolderChildShowNoItems(AlbumItem2 cardViewItem, ViewHolder holder,boolean selected) {
        RecyclerView recyclerItemView = holder.rvItem;
        View progressItemView = holder.llProgress;
        View errorView = holder.llError;
        recyclerItemView.setVisibility(View.GONE);
        progressItemView.setVisibility(View.GONE);
        if(selected) {
            ensureShowErrorMessage(cardViewItem,holder);
            errorView.setVisibility(View.VISIBLE);
        }
        else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the album has no message, so the row keeps its earlier texts. The password
     * field is shown only for the shared password message. Each call installs a new RetryDownload
     * tied to this holder and album.
     */
    private void ensureShowErrorMessage(AlbumItem2 profileItem, ViewHolder holder) {
        MessageManager.TextMessage message = profileItem.getPostProcessMessage();
        if(message!=null) {
            //set proper color for error message
            ViewColorUtils.setViewBgBaseOnErrorMessage(holder.llError, message);
            TextView tvError = holder.tvError;
            EditText etErrorInput = holder.etErrorInput;
            if(message.equals(_wrongPasswordMessage)) {
                etErrorInput.setVisibility(View.VISIBLE);
                etErrorInput.setHint(etErrorInput.getContext().getResources()
                        .getString(R.string.enter_password_hint));

            }
            else {
                etErrorInput.setVisibility(View.GONE);
            }
            tvError.setText(message.getMessageText());
            tvError.setTextColor(message.getPreferredTextColor());
            TextView tvRetry = holder.tvRetry;
            tvRetry.setOnClickListener(new RetryDownload(holder,profileItem));
            Drawable[] compoundDrawables = tvRetry.getCompoundDrawables();
            // Index 0 is the left drawable. RetryDownload clears the drawables, so the icon,
            // padding, text and color are applied again on the next error.
            if(compoundDrawables[0]==null) {// no retry image set
                tvRetry.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh_draw_32,0,0,0);
                tvRetry.setCompoundDrawablePadding(20);tvRetry.setText(R.string.retry);
                tvRetry.setTextColor(message.getPreferredTextColor());
            }
        }
    }

    /**
     * The progress row is shown only while the album is selected; every other block is hidden.
     */
    private void onRecyclerHolderChildItemsProcessing(AlbumItem2 cardViewItem, ViewHolder holder,boolean selected) {
        RecyclerView recyclerItemView = holder.rvItem;
        View progressItemView = holder.llProgress;
        View errorView = holder.llError;
        View tvErrorInput = holder.etErrorInput;
        recyclerItemView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        tvErrorInput.setVisibility(View.GONE);
        if(selected) {
            progressItemView.setVisibility(View.VISIBLE);
        }
        else {
            progressItemView.setVisibility(View.GONE);
        }
    }

    /**
     * The nested adapter is attached lazily, only when the album is selected and shows its
     * thumbnails.
     */
    private void onRecyclerHolderChildHasItems(AlbumItem2 cardViewItem, ViewHolder holder,boolean selected) {
        RecyclerView recyclerItemView = holder.rvItem;
        View progressItemView = holder.llProgress;
        View errorView = holder.llError;
        View tvErrorInput = holder.etErrorInput;
        progressItemView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        tvErrorInput.setVisibility(View.GONE);
        if(selected) {
            ensureAdapterAttachedForChildRecycler(cardViewItem,recyclerItemView,holder);
            recyclerItemView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Holders move between cards, so a new adapter is attached when there is none or when it
     * belongs to an album with a different name.
     */
    private void ensureAdapterAttachedForChildRecycler(AlbumItem2 cardViewItem, RecyclerView recyclerItemView, ViewHolder holder) {
        RecyclerView.Adapter adapter = recyclerItemView.getAdapter();
        if (adapter== null || !ensureSameAdapter(cardViewItem, adapter)) {
            createAndAttachAdapter(recyclerItemView, cardViewItem, _itemHolderType);
        }
    }

    /**
     * Matches by album name only. Two albums with equal names count as the same, and the existing
     * adapter is kept.
     */
    private boolean ensureSameAdapter(AlbumItem2 profileItem, RecyclerView.Adapter adapter) {
        String itemName = profileItem.getName();
        return  adapter != null && ItemRecyclerViewAdapter.class.isAssignableFrom(adapter.getClass())
                && itemName.equals(((ItemRecyclerViewAdapter) adapter).getItemName());
    }

    /**
     * Builds a fresh thumbnail adapter with a horizontal LinearLayoutManager and 20 units of
     * spacing.
     */
    private void createAndAttachAdapter(RecyclerView recyclerItemView,
                                        AlbumItem2 profileItem,@GalleryItemHolder.HolderItemTypeId String itemHolderType
    ) {
        List<GalleryItem> galleryItems = profileItem.getGalleryItems();
        String itemName = profileItem.getName();
        ItemRecyclerViewAdapter itemRecyclerViewAdapter =
                new ItemRecyclerViewAdapter(recyclerItemView.getContext(),
                        galleryItems,itemName,itemHolderType);

        recyclerItemView.setAdapter(itemRecyclerViewAdapter);
        LinearLayoutManager exLinearLayoutManager =  new LinearLayoutManager(_context);
        exLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerItemView.setLayoutManager(exLinearLayoutManager);
        // The previous decoration is kept in a tag keyed by R.id.itemRecyclerView, so repeated
        // attaches replace the spacing instead of stacking it.
        Object oldDecoration = recyclerItemView.getTag(R.id.itemRecyclerView);
        if (oldDecoration instanceof RecyclerView.ItemDecoration) {
            recyclerItemView.removeItemDecoration((RecyclerView.ItemDecoration) oldDecoration);
        }
        RecyclerView.ItemDecoration spaceDecoration = new SpaceItemDecoration(_context)
                .setSpace(20);
        recyclerItemView.addItemDecoration(spaceDecoration);
        recyclerItemView.setTag(R.id.itemRecyclerView, spaceDecoration);
    }

    /**
     * Acts only when the album is selected; otherwise the views are left untouched. The state is
     * set to 1 at once, so a rebind before the posted task runs goes to the processing branch
     * instead of requesting again.
     */
    private void onRecyclerHolderChildNewItem(final AlbumItem2 cardViewItem, final ViewHolder holder,
                                              final int position, boolean selected) {
        if(selected) {
            cardViewItem.setItemState(1);
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // A private, password-protected album without a password becomes an error
                    // carrying the shared message. notifyItemChanged rebinds the row, so the error
                    // row and the password field appear.
                    if(!cardViewItem.isPublic() && cardViewItem.isPasswordProtected() && !cardViewItem.hasPassword()) { //confirm password
                        cardViewItem.setItemState(-1);
                        if(_wrongPasswordMessage==null) {
                            _wrongPasswordMessage = MessageManager.SYSTEM
                                    .createMessageById(-1,
                                    getContext().getResources().getString(R.string.private_album_need_password));
                        }
                        cardViewItem.setPostProcessMessage(_wrongPasswordMessage);
                        notifyItemChanged(position);
                    }
                    else {
                        _onItem.requestDownloadItemContent(ProfileItemCardAdapter.this, cardViewItem, position);
                    }
                }
            });
            }
    }

    /**
     * Handles a tap on retry. If the album's message is the password message, the typed text
     * becomes its password. The handler then clears the error texts, listener and icon, and resets
     * the message and the state to 0. The rebind therefore restarts either the password check or
     * the download.
     */
    private class RetryDownload implements View.OnClickListener {

        private final ViewHolder _viewHolder;
        private final AlbumItem2 _item;
        public RetryDownload(ViewHolder viewHolder, AlbumItem2 item) {
            this._viewHolder = viewHolder;
            this._item = item;
        }

        @Override
        public void onClick(View v) {
            View llError = _viewHolder.llError;
            TextView tvError = _viewHolder.tvError;
            TextView tvRetry = _viewHolder.tvRetry;
            EditText etErrorInput = _viewHolder.etErrorInput;
            RecyclerView recyclerItemView = _viewHolder.rvItem;
            llError.setVisibility(View.GONE);

            if(etErrorInput!=null) {
                if (_item.getPostProcessMessage() != null && _item.getPostProcessMessage()
                        .equals(_wrongPasswordMessage)) {
                    etErrorInput.setVisibility(View.GONE);
                    Editable text = etErrorInput.getText();
                    // The password is stored only when the field returns a non-null Editable. The
                    // field is then cleared and its hint restored.
                    if (text != null) {
                        String password = text.toString();
                        _item.setPassword(password);
                        etErrorInput.setText(null);
                        etErrorInput.setHint(v.getContext().getResources()
                                .getString(R.string.enter_password_hint));
                    }
                }
            }

            if(tvError != null) { tvError.setText(null); }
            if(tvRetry != null) {tvRetry.setText(null);tvRetry.setOnClickListener(null);
                tvRetry.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0); }
            _item.setPostProcessMessage(null);
            // State 0 makes the next bind treat the album as new; if it is still selected, it is
            // requested again.
            _item.setItemState(0);
            recyclerItemView.setAdapter(null);
            // The row is found again by looking up the album in the list, instead of reusing a
            // position captured when the listener was made.
            int itemPositionByName = getItemPosition(_item);
            notifyItemChanged(itemPositionByName);

        }
    }

    /**
     * Builds three lines separated by STRING_CRLF: a name label and the name, a type label and
     * public or private, then a count label and getSize().
     */
    private String createDescription(Context context, AlbumItem2 cardViewItem) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getResources().getString(R.string.album_name_label))
                .append(AsciiStrings.STRING_SPACE).append(cardViewItem.getName()).append(AsciiStrings.STRING_CRLF)
                .append(context.getResources().getString(R.string.album_type_label))
                .append(AsciiStrings.STRING_SPACE)
                .append(cardViewItem.isPublic() ?
                        context.getResources().getString(R.string.item_public) :
                        context.getResources().getString(R.string.item_private))
                .append(AsciiStrings.STRING_CRLF)
                .append(context.getResources().getString(R.string.album_item_count))
                .append(AsciiStrings.STRING_SPACE).append(cardViewItem.getSize());
        return sb.toString();
    }



    /**
     * Overrides the base count so that a null list gives 0 instead of an exception.
     */
    @Override
    public int getItemCount() {
        return _itemList!=null ?_itemList.size() : 0;
    }


    @Override
    public AlbumItem2 getItem(int childAdapterPosition) {
        // Returns null when there is no list.
        return _itemList!=null ? _itemList.get(childAdapterPosition) : null;
    }

    /**
     * Returns -1 when the album is not in the list or the list is null.
     */
    public int getItemPosition(AlbumItem2 profileItem) {
        return _itemList != null ? _itemList.indexOf(profileItem) : -1;
    }

    @GalleryItemHolder.HolderItemTypeId
    public String getHolderType() {
        return _itemHolderType;
    }
}
