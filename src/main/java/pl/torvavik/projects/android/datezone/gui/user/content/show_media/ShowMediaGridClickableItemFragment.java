/*
 * Grid page of gallery items, built from a GalleryItemHolder read from the fragment's arguments.
 * The grid layout's span count sets the adapter's column count, and the adapter sizes each cell
 * from the screen width and loads a small image with Ion. A click sets the holder's current
 * position. For item type 7 it then opens the item owner's profile by user name; for any other
 * type it starts ShowMediaGalleryActivity with the holder in the intent extras.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.android.adapters.recycler.RecyclerClickableAdapter;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.ion.Ion;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.RecyclerClickableItemFragment;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class ShowMediaGridClickableItemFragment
		extends RecyclerClickableItemFragment<ShowMediaGridClickableItemFragment.GalleryGridAdapter.GalleryViewHolder,GalleryItem> {

	@Override
	protected RecyclerView.LayoutManager getNewLayoutManager(Context context) {
		// Column count comes from getMaxColumns with the activity and 150.
		return new GridLayoutManager(context, determineColumnCount());
	}

	@Nullable
	@Override
	protected RecyclerClickableAdapter getNewRecyclerClickableAdapter(Context context, RecyclerView.LayoutManager lm) {
		Bundle args = getArguments();
		GalleryItemHolder holderFromExtras = GalleryItemHolder.getHolderFromExtras(args);
		int columnCount = determineColumnCount();
		// When the manager is a grid, its span count wins over a freshly computed count, so the
		// adapter and the grid agree on columns.
		if(GridLayoutManager.class.isAssignableFrom(lm.getClass()))
			columnCount = ((GridLayoutManager)lm).getSpanCount();
		return new GalleryGridAdapter(context,holderFromExtras,columnCount);
	}

	private int determineColumnCount() {
		return ShowProfileListingActivityMainView.getMaxColumns(getActivity(), 150);
	}


	/**prosze uwzględnic że jesteśmy w fragemencie
	 * aby móc porównać typ adaptera np
	 * if(adapter instanceof ProfileImageListAdapter);
	 * zgodność dla danego typu można uzyskać tylko po
	 * castingu na dany typ
	 * ProfileImageListAdapter pa = (ProfileImageListAdapter) adapter;
	 * bo metoda onItemClick będzie wysłana prez klasę Adapter
	 * z dostępem tylko do metod adaptera i widoków
	 * narzucanych przez RecyclerView. wszelkie metody
	 * custom muszą być rozszerzane w adapterze
	 *
	 *
	 * @param adapter
	 * @param rawView
	 */
	@Override
	public void onRecyclerViewItemClicked(RecyclerClickableAdapter<GalleryGridAdapter.GalleryViewHolder, GalleryItem> adapter,
											 GalleryGridAdapter.GalleryViewHolder rawView, View view, int position) {
		// The cast holds only for adapters built by getNewRecyclerClickableAdapter. Its holder is
		// shared with the adapter, so setting the position changes what getCurrent returns.
		GalleryGridAdapter a = (GalleryGridAdapter) adapter;
		Context context = a.getContext();
		switch (a.getGalleryHolder().getAsItemType()){
			case 7:
				a.getGalleryHolder().setCurrentPosition(position);
				ShowProfileByName cmd = new ShowProfileByName(context, a.getGalleryHolder().getCurrent().getUserName());
				cmd.run();
				break;
			default:
				Intent intent = getIntent(context, a, position);
				context.startActivity(intent);
				break;
		}
	}

	@Override
	public String onGetTitle(Context c) {
		// A null context gives a null title instead of an exception.
		return c!=null?c.getResources().getString(R.string.media_grid_fragment_tittle):null;
	}

	/**
	 * Mutates the adapter's shared holder, setting the clicked position and flags 1, before
	 * putting it in the extras, so the grid's holder keeps these values after the activity starts.
	 */
	public Intent getIntent(Context c, GalleryGridAdapter a, int position) {
		Intent i = UtilsIntent.getFinishIntentWithAppCode(c, ShowMediaGalleryActivity.class);
		GalleryItemHolder galleryHolder = a.getGalleryHolder();
		galleryHolder.setCurrentPosition(position);
		galleryHolder.setFlags(1);
		i.putExtra("profile_action_key", 2);
		i.putExtra(GalleryItemHolder.EXTRAS_KEY,galleryHolder);
		i.putExtra(ShowProfileActivity.FROM_PROFILE_ITEM_SENT_EXTRA,false);
		return i;
	}

	/**
	 * Adapter over the holder's item list; cell size and view ids are fixed at construction, so a
	 * change in column count needs a new adapter.
	 */
	protected class GalleryGridAdapter extends RecyclerClickableAdapter<GalleryGridAdapter.GalleryViewHolder,GalleryItem>{

		private final Context context;
		private final GalleryItemHolder galleryHolder;
		private final int columns;
		private final DisplayMetrics displayMetrics;
		private final int itemWidth;
		private final int imageSize;
		private final Drawable placeholderDrawable;
		private final String likesLabel;
		/**
		 * Padding in pixels on all four sides of each cell; the image is shrunk by twice this
		 * value.
		 */
		private final int defaultPadding = 10;

		/**
		 * Ids are generated per adapter and shared by every cell it creates, so each holder finds
		 * its views by them.
		 */
		@IdRes
		private int imageViewId =  UtilsViewsBase.generateViewId();
		@IdRes
		private int descriptionViewId =  UtilsViewsBase.generateViewId();
		@IdRes
		private int votesViewId =  UtilsViewsBase.generateViewId();

		public GalleryItemHolder getGalleryHolder() {
			return galleryHolder;
		}
		public GalleryGridAdapter(Context context, GalleryItemHolder galleryHolder, int columns) {
			super(galleryHolder.getGalleryItemList());
			this.context = context;
			this.galleryHolder = galleryHolder;
			this.columns = columns;
			displayMetrics = UtilsGraphics.getDisplayMetrics(this.context);
			// Integer division: with a 1080-pixel-wide screen and 3 columns, itemWidth is 360 and
			// imageSize is 360 - 20 = 340; columns must not be zero.
			itemWidth = displayMetrics.widthPixels/columns;
			imageSize = itemWidth - ( 2 * defaultPadding);
			placeholderDrawable = this.context.getResources().getDrawable(R.drawable.wait_picture_draw_128);
			likesLabel = this.context.getResources().getString(R.string.likes_count_label);
		}

		@Override
		protected GalleryViewHolder getViewHolder(ViewGroup parent, int viewType) {
			// Cells are built in code, not inflated: a vertical LinearLayout holding the square
			// placeholder image, the description text and the votes text, in that order.
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			view.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
			LinearLayout.LayoutParams llIvParams = new LinearLayout.LayoutParams(imageSize, imageSize);
			ImageView ivImage = new ImageView(context);
			ivImage.setLayoutParams(llIvParams);
			ivImage.setId(imageViewId);
			ivImage.setImageDrawable(placeholderDrawable);
			view.addView(ivImage);

			TextView tvDescription = new TextView(context);
			tvDescription.setId(descriptionViewId);
			view.addView(tvDescription);

			TextView tvVotesCount = new TextView(context);
			tvVotesCount.setId(votesViewId);
			view.addView(tvVotesCount);

			return new GalleryViewHolder(view);
		}

		public Context getContext() {
			return context;
		}



		@Override
		public void onBindViewHolder(GalleryViewHolder holder, int position) {
			// getItem reads the position reported by the holder, not the passed argument.
			position = holder.getAdapterPosition();
			GalleryItem item = getItem(position);
			// The thumbnail URL swaps every occurrence of GalleryItem.BIG for GalleryItem.SMALL
			// and strips all whitespace.
			String url = item.getImageSrc().replace(GalleryItem.BIG,GalleryItem.SMALL).replaceAll("\\s+", AsciiStrings.STRING_EMPTY);
			String name = item.getUserName();
			holder.nameView.setText(name);
			// Votes text depends on item type: 7 shows the likes label, a space and the rate; 3
			// shows the length; any other type hides the view.
			if(item.getItemType()== 7) {
				String format = likesLabel + " " + item.getRate();
				holder.votesView.setText(format);
				holder.votesView.setVisibility(View.VISIBLE);
			} else if(item.getItemType()==3){
				holder.votesView.setText(item.getLength());
				holder.votesView.setVisibility(View.VISIBLE);
			} else {
				holder.votesView.setVisibility(View.GONE);
			}
			// Ion loads the bitmap into the image view, replacing the placeholder set when the
			// cell was built.
			Ion.with(context).load(url).withBitmap().intoImageView(holder.imageView);
		}

		class GalleryViewHolder extends RecyclerView.ViewHolder {

			private final ImageView imageView;
			private final TextView nameView;
			private final TextView votesView;

			/**
			 * Looks up the three child views by the adapter's generated ids.
			 */
			public GalleryViewHolder(View v) {
				super(v);
				imageView = (ImageView) v.findViewById(imageViewId);
				nameView = (TextView) v.findViewById(descriptionViewId);
				votesView = (TextView) v.findViewById(votesViewId);
			}

		}
	}

}
