/*
 * Shows one picture or film from a set of gallery items, lets the user swipe to neighbouring
 * items, and turns toolbar and popup actions into item tasks whose HTTP results come back through
 * onItemRawTaskDone. The gallery item holder is read from the intent extras when
 * onNewProfileAction receives action 2. onNewItem then builds or reuses the gallery view delegate,
 * and onMainViewCreated adds the item view and an ad banner. checkReady either attaches content at
 * once or loads it first, and ends in onItemDisplayed or onItemDisplayFailed. Rating and comment
 * responses are parsed as HTML with jsoup and reported as messages through the inform handler.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.activities.actionactivity.exactionitem.ExActionMenuItem;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.android.views.GalleryView;
import pl.torvavik.base.android.views.ImageGalleryView;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.VideoGalleryView;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.android.widgets.menu.MenuBuilder;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView;
import pl.torvavik.base.android.window.BasePopupWindow;
import pl.torvavik.base.android.window.IListPopupWindow;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.ForbiddenCall;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.adapters.lists.ActionsAdapter;
import pl.torvavik.os.android.adapters.actions.Action;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.adapters.actions.TitledActionsProvider;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.activities.MainViewProvider;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.datezone.adapters.CommentListAdapter;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.adapters.holders.ImageGalleryActivity;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskedItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnActionExecutedCallback;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.SimpleOnActionExecuteCallback;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

/**
 * Activity that displays gallery items in a view of type G. It listens for action menu clicks and
 * for content save results from the gallery item holder. All gallery state goes through the single
 * galleryItemHolder field, which is assigned in onNewProfileAction.
 */
public class ShowMediaGalleryActivity<G extends View,I extends Item> 
		extends ImageGalleryActivity<G>
			implements ActionMenuView.OnActionMenuItemClickListener,
				GalleryItemHolder.ContentSaveListener {

	public static final String ANCHOR_KEY = "mAnchor";
	
	/**
	 * if nullable then use intent to init
	 */
	private @Nullable GalleryItemHolder galleryItemHolder;
	
	/**
	 * Returns the field as it is, so callers depend on onNewProfileAction having stored a holder
	 * first. Every gallery accessor below goes through this method.
	 */
	private @NonNull GalleryItemHolder getGalleryItemHolder() {
		return galleryItemHolder;
	}

	@Override
	public @Nullable
	GalleryItem getGalleryItem() {
		// Current item of the holder. It may be null, as the annotation says.
		return getGalleryItemHolder().getCurrent();
	}

	@Override
	public @GalleryItemHolder.HolderItemTypeId
	String getGalleryItemType() {
		// Type id of the holder, compared against HolderItemTypeId.PICTURE and FILM in
		// onNewItemInternal.
		return getGalleryItemHolder().getItemType();
	}

	@Override
	public @NonNull GalleryItemHolder getGalleryItemHolder(Bundle extras)  throws NoSuchElementException {
		// Declared to throw NoSuchElementException when the extras carry no holder.
		// onNewProfileAction catches that exception, logs it and stops.
		return GalleryItemHolder.getHolderFromExtras(extras);
	}

	public boolean isFromProfile() {
		// Defaults to false when the extra is absent. onPreferredActionViewCreated uses it to
		// decide whether to add a show-profile action.
		return getIntent().getBooleanExtra(ShowProfileActivity.FROM_PROFILE_ITEM_SENT_EXTRA,false);
	}

    @Override
    protected Serializable getItemForExEntry(ExActionMenuItem item) {
		Serializable retval = null;
		int itId = item.getItemId();
 			if(itId == R.id.itemShowProfile
				|| itId == R.menu.rate_menu ||
				itId == R.id.itemRate ||
				itId == R.id.itemLike ||
				itId == R.id.itemDefaultRate ||
				itId == R.menu.comments_menu ||
				itId == R.id.itemAddComment ||
				itId == R.id.itemShowComments ||
				itId == R.id.itemSave) {
				retval = getGalleryItem();
 			} else if(itId == R.id.itemEmail ||
				itId == R.id.itemSendInvitation ||
				itId == R.id.itemAddToFollowing ||
				itId == R.id.itemAddToOwnFollowing) {
				try {
					retval = CreatedProfiles.getProfileForName(getGalleryItem(), Classes.CLASS_PROFILE);
				} catch (Exception e) {
					e.printStackTrace();
				}
 			}
 
		return retval;
	}

	@Override
	public void onItemRawTaskDone(int taskCode, TaskedItem sourceItem, IHttpRawResponse rawResponse) {
        super.onItemRawTaskDone(taskCode,sourceItem,rawResponse);
		if(sourceItem != null && GalleryItem.class.isAssignableFrom(sourceItem.getClass())) {
			GalleryItem item = (GalleryItem) sourceItem;
			getEventsInterface(getActivity())
					.sendProfileActivityEvent(String.valueOf(taskCode), item.getUserName(), getSessionManager().getCurrentUser().getBaseData().getLogin());
		}
		switch (taskCode) {
			// Code 9 comes from the itemRate action. The response message is stored under key 0
			// and then reported through the profile inform handler.
			case 9: {
				getSetMessage(rawResponse,0);
				onProfileTaskInformHandler(taskCode, null);
			}
				break;
			case 10:
			// Codes 10 (default rate) and 12 (like) share one check. The result counts as a like
			// when any span.like element has the class "liked". For example, a body with <span
			// class="like liked"> gives hasLiked true and a positive liked_ok message. A missing
			// span, an unparsable body or a span without that class gives a negative liked_error
			// message.
			case 12: {
				Document doc = rawResponse.getAsDocumentForUTF8();
				Elements links = null;
				boolean hasLiked = false;
				if(doc != null) {
                    links = doc.select("span.like");
                }
                if(links !=null && links.size() > 0) {
					hasLiked = links.hasClass("liked");
				}
				int msgRes = hasLiked ? R.string.liked_ok : R.string.liked_error;
				String rateAdded = getResources().getString(msgRes);
				final MessageManager.TextMessage retMsg = hasLiked ?
                        MessageManager.ErrorMessages.createNewPositiveMessage(rateAdded) :
                        MessageManager.ErrorMessages.createNewNegativeMessage(rateAdded);
				// The message bar shows an OK label. A click returns false, and handler errors are
				// ignored.
				LinerListener likeListener = new LinerListener() {

                    @Override
                    public String onLinerShow(Liner liner) {
                        View v = liner.getView();
                        return v.getContext().getResources().getString(R.string.OK);
                    }

                    @Override
                    public boolean onLinerClick(Liner liner) {
                        return false;
                    }

					@Override
					public void onErrorFromHandler(MessageManager.TextMessage m) {

					}
				};
				sendErrorMessageViaInformHandler(
						15, retMsg, likeListener
				);
			}
				break;
			case 14 : {
                // Code 14 comes from the add-comment action.
                checkCommentAdded(rawResponse, sourceItem);
			}
				break;
			case 15 : {
				// Code 15 comes from the show-comments action. It opens a dialog only for an HTTP
				// OK response.
				showComments(rawResponse);
			}
				break;
			default:break;
		}
	}

	@Override
	protected void onNewProfileAction(@Profile.ProfileActions int action) {
		switch (action) {
			case 2 : {
				try {
					Bundle extras = getIntent().getExtras();
					galleryItemHolder = getGalleryItemHolder(extras);
				} catch (NoSuchElementException e) {
					getLogger().error("Error!!! Missing gallery item holder in extras in {}",getClass().getSimpleName());
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onNewItem(getSessionManager(), getGalleryItem(),getGalleryItemType());
					}
				});
			}
				break;
		}
	}

    @Override
    final protected void onNewItem(ISessionManager sessionManager,GalleryItem item,@GalleryItemHolder.HolderItemTypeId String type) {
		onNewItemInternal(sessionManager,item,type);
    }

    @Override
    public void onItemSet(@Nullable GalleryItem item) {
		if(getSessionManager().getCurrentUser().getSession().isLoggedIn()) {
			String cType = EventsInterfaces.UserContentEvent.USER_CONTENT_OPENED;
			getEventsInterface(getActivity()).sendContentEvent(cType,getGalleryItemHolder().getItemType());
		} else {
			String cType = EventsInterfaces.UserContentEvent.UNAUTH_USER_CONTENT_OPENED;
			getEventsInterface(getActivity()).sendContentEvent(cType,getGalleryItemHolder().getItemType());
		}
	}

	/**
	 * Reports the item, then finds the gallery view delegate. On the first item there is no
	 * delegate, so one is built from the type: PICTURE gives an image gallery, FILM gives a video
	 * gallery, and any other type throws IllegalStateException. The new view gets the profile
	 * navigation drawer, aligned right. On later items, such as after a swipe, the delegate is
	 * reused and only logged. Both paths update the subtitle and type and then continue in
	 * onMainViewCreated.
	 */
	final protected void onNewItemInternal(ISessionManager sessionManager,GalleryItem item,@GalleryItemHolder.HolderItemTypeId String type) {
		onItemSet(item);
		GalleryItemHolder.ContentHolder<GalleryView, G> childView = findViewDelegate();
		if(childView == null) {
			switch (type) {
				case GalleryItemHolder.HolderItemTypeId.PICTURE: {
					childView = new ImageGalleryView(this,  true).getViewDelegate();
					childView.setTitle(R.string.user_picture_title);
					setTitle(R.string.user_picture_title);
				}
					break;
				case GalleryItemHolder.HolderItemTypeId.FILM: {
					childView = new VideoGalleryView(this, true).getViewDelegate();
					childView.setTitle(R.string.user_film_title);
					setTitle(R.string.user_film_title);
				}
					break;
				default: throw new IllegalStateException("View type was not determine and galery view was not initialized");

			}
			setHeadsAsUpLeft(true);
			NavigationAdapter adapter = new NavigationMenuAdapter(sessionManager,
					ShowProfileActivity.getNavMenuVector(this, true)
			);

			GalleryView mainView = childView.getView();
			mainView.setToolbarExDrawable(peekSettings());
			mainView.setProgressIndeterminateDrawable(peekSettings());
			AbsListView lv = mainView.getMainDrawerListView();
			if(lv != null) {
				lv.setAdapter(adapter);
			}
			mainView.setNavListViewGravity(Gravity.RIGHT);
		} else {
			getLogger().info("View delegate exist for item type: {} targeting {}",childView.getGalleryItemType(),type);
		}

		// item must be non-null here, or getUserName throws NullPointerException.
		String text = item.getUserName();
        childView.setSubTitle(text);
        // On reuse, this keeps the type stored in the delegate in step with the newly shown item.
        childView.setGalleryItemType(type);
 		onMainViewCreated(childView,item);
    }

	@Override
	@pl.torvavik.base.common.annotations.NonNull
    public GalleryItemHolder.ContentHolder<GalleryView,G> onPreSetContentView(
			GalleryItem galleryItem,
			GalleryItemHolder.ContentHolder<GalleryView,G> childView) {
		// Restricts the preferred action view to access level 0 for guests and level 1 for
		// logged-in users. It then returns the same holder, which onMainViewCreated requires to be
		// non-null.
		ISUser user = getSessionManager().getCurrentUser();
        // if not logged in - restrict  some menu items in action basePopup menu
        if(!user.getSession().isLoggedIn()) {
            getPreferredActionView(childView.getView())
                    .restrictAccessTo(0);
        } else {
            getPreferredActionView(childView.getView())
                    .restrictAccessTo(1);
        }
        return childView;
	}

	@Override
	protected void onMainViewCreated(final GalleryItemHolder.ContentHolder<GalleryView,G> iGalleryParentView,final GalleryItem galleryItem) {
        final GalleryItemHolder.ContentHolder<GalleryView,G> newItemHolder =
				onPreSetContentView(galleryItem, iGalleryParentView);
		// A null holder here would leave nothing to attach content to, so it fails fast.
		if (newItemHolder == null) {
			throw new IllegalStateException("onPreSetContentView method returns null but need return valid view!!!");
		}
		final GalleryView parentView = newItemHolder.getView();
		if(!parentView.isShown()) {
			setContentView(parentView);
		}
		parentView.postSetProgress(
                parentView.getResources().getString(R.string.preparing_media_please_wait_text)
		);

		parentView.post(new Runnable() {
			@Override
			public void run() {

				G childView = newItemHolder.findItemView();
				if(childView == null) {
					childView = newItemHolder.getItemView(galleryItem);
					parentView.addToContentView(childView);
					ViewGroup.LayoutParams lp = childView.getLayoutParams();
				} else {
					newItemHolder.cleanupForNewContent(galleryItem);
				}
				addAdView(parentView.getContentView(),childView);
				String type = newItemHolder.getGalleryItemType();
				switch (type) {
					case GalleryItemHolder.HolderItemTypeId.PICTURE :
						break;
					default:
						break;
				}
				// onPreSetContentView returns its argument, so both holder arguments here are the
				// same object.
				checkReady(iGalleryParentView, galleryItem,newItemHolder);
			}
		});
	}

	/**
	 * Adds a banner below the content, posted on the content view. It runs only when the
	 * runnable's activity is an IActivity that is also a MainViewProvider, and whose main view has
	 * no advert footer yet. That check lets each host get at most one banner.
	 */
	private void addAdView(ViewGroup contentView, final View childView) {
		contentView.post(new ActivityRunnable(this) {
			@Override
			public void run() {
                IActivity activity = getAsOrNull(IActivity.class);
				if(activity != null) {
					// must be instanceof main view provider
					Class<MainViewProvider> mvCls =
                            MainViewProvider.class;
					Class<? extends IActivity> actCls = activity.getClass();
					if(mvCls.isAssignableFrom(actCls)) {
						ActivityViewHost mv = ((MainViewProvider)activity).getMainView();
						if(mv.getAdvertFooterView() == null ) {
							Activity useActivity = activity.getActivity();
                            View bannerAddView = null;
                            AdsInterfaces adsInterface = getAdsInterface(useActivity);
							if(adsInterface != null) {
								bannerAddView = adsInterface.includeAndGetBannerAddView(
										activity,
                                        getAdsInterface(activity.getActivity()).getDelegateSafe().getMoPubUnit("mopub_b1b"),
										contentView);
							}
                            // When a banner was added and the params are RelativeLayout params,
                            // the banner loses its BELOW rule and the item view is placed ABOVE
                            // the banner's id. This keeps the item from lying under the banner.
                            // Params of other layout types are left as they are.
                            if(bannerAddView != null && childView != null) {
								ViewGroup.LayoutParams ovlgp = bannerAddView.getLayoutParams();
								ViewGroup.LayoutParams ivlgp = childView.getLayoutParams();
								if(ovlgp !=null && RelativeLayout.LayoutParams.class.isAssignableFrom(ovlgp.getClass())) {
									RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ovlgp;
									rlp.removeRule(RelativeLayout.BELOW);
								}
								if(ivlgp != null && RelativeLayout.LayoutParams.class.isAssignableFrom(ivlgp.getClass())) {
									RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivlgp;
									rlp.addRule(RelativeLayout.ABOVE,bannerAddView.getId());
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onItemDisplayed(@NonNull GalleryItemHolder.ContentHolder<GalleryView,G> iGalleryParentView, @NonNull GalleryItem item) {
        final G itemView = iGalleryParentView.findItemView();
		try {
			getSessionManager();
			boolean sample = getGalleryItemHolder().getCurrentItemSamplingBoolean();
			if(sample) {
				itemView.post(new Runnable() {
					@Override
					public void run() {
						AdsInterfaces adsInterface = getAdsInterface(itemView.getContext());
						IActivity activity = UtilsActivities.unwrapAs(ShowMediaGalleryActivity.this,IActivity.class);
						if(activity != null && adsInterface != null)
							adsInterface.loadAndShowInterstitialAds(activity,
									adsInterface.getDelegateSafe().getMoPubUnit("mopub_i2p"));
					}
				});

			}
			boolean isSaved = item.isInMediaDir(item,iGalleryParentView.getUserVirtualDisc());
			if(isSaved) {
				setAlreadySaved(iGalleryParentView.getView());
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemDisplayFailed(@NonNull GalleryItemHolder.ContentHolder<GalleryView,G> iGalleryParentView,@NonNull GalleryItem item) {
        onItemTaskError(200,
				item,
				new Exception(
                        iGalleryParentView != null ?
                        iGalleryParentView.getView().getContext().getResources().getString(R.string.error_while_fetching_item) :
                        "Wyst\u0105pi\u0142 problem z wy\u015bwietleniem elementu"
				));
	}

	@Override
	public void onItemTaskError(int taskCode, TaskedItem item, Exception e) {
        super.onItemTaskError(taskCode,item,e);

		GalleryItem receiver;
		if(isFinishing()) return;
		if(GalleryItem.class.isAssignableFrom(item.getClass())) {
			receiver = (GalleryItem) item;
		} else {
			return;
		}
		boolean handled = handleGalleryItemError(taskCode,e,receiver);
		if(!handled) {
			e.printStackTrace();
			getSetMessage(e.getMessage(), 0);
			onProfileTaskInformHandler(taskCode, null);
		}
	}

	/**
	 * Only code 200 is handled, and only then is true returned. It shows the error under key -2
	 * with a "next" label. A click on that label sends swipe event 4, which moves to the next item
	 * exactly like a forward swipe. At the last item, that swipe finishes the activity.
	 */
	private boolean handleGalleryItemError(int taskCode, Exception e, GalleryItem receiver) {
		boolean retval = false;
		switch (taskCode) {
			case 200 : {
				getSetMessage(e.getMessage(), -2);
				onProfileTaskInformHandler(taskCode, new LinerListener() {
					@Override
					public void onErrorFromHandler(MessageManager.TextMessage m) {

					}

					@Override
					public String onLinerShow(Liner liner) {
						return liner.getView().getContext().getResources().getString(R.string.next);
					}

					@Override
					public boolean onLinerClick(Liner liner) {
						onSwipeEvent(getMainView(),4);
						return false;
					}
				});
				retval = true;
			}
				break;
		}
		return retval;
	}

	// check item is ready to get content
	private void checkReady(GalleryItemHolder.ContentHolder<GalleryView,G> iGalleryParentView, GalleryItem item,
							GalleryItemHolder.ContentHolder<GalleryView,G> childHolder) {
        // Ready items are attached at once. Other items are loaded asynchronously with this
        // activity as the callback, and the result arrives in onContentLoaded or
        // onContentLoadFailed.
        if(item.isReady()) {
			onContentReady(childHolder,item);
		} else {
			onContentNotReady(childHolder, item);
		}
	}

	@Override
	protected void onContentReady(GalleryItemHolder.ContentHolder<GalleryView,G> iGalleryParentView, GalleryItem item) {
		// set content from item
		boolean content = iGalleryParentView.attachContent(item);
		final GalleryView view = iGalleryParentView.getView();
		if(view.isShown()) {
			boolean showingProgress = view.isShowingProgress();
			if(showingProgress) {
				view.postHideProgress();
			}
			view.cancelPendingProgress();
		} else {
			view.cancelPendingProgress();
			setContentView(view);
		}

		onContent(iGalleryParentView, item, content);
	}

	private void onContent(GalleryItemHolder.ContentHolder<GalleryView, G> iGalleryParentView, GalleryItem item, boolean content) {
		// Single place that turns an attach result into the displayed or failed callback, shared
		// by onContentReady and onContentLoadFailed.
		if(content) {
			onItemDisplayed(iGalleryParentView, item);
		} else {
			onItemDisplayFailed(iGalleryParentView, item);
		}
	}

	@Override
	protected void onContentNotReady(GalleryItemHolder.ContentHolder<GalleryView,G> iGalleryParentView, GalleryItem item) {
		// must get media first
		MainView view = iGalleryParentView.getView();
		final boolean showingProgress = view.isShowingProgress();
		if(!showingProgress) {
			view.postSetProgress(
                    view.getContext().getResources().getString(R.string.preparing_media_please_wait_text)
			);
		}
        iGalleryParentView.loadContent(item,this);
	}

	@Override
	public void onContentLoaded(GalleryItemHolder.ContentHolder<GalleryView, G> iGalleryParentView, GalleryItem item,int requestCode) {
		onContentReady(iGalleryParentView, item);
	}

	@Override
	public void onContentLoadFailed(GalleryItemHolder.ContentHolder<GalleryView, G> iGalleryParentView, GalleryItem item,int requestType,String receiver) {
		onContent(iGalleryParentView, item, false);
	}

	@Override
	public boolean allowDownloadBeforeShow(@GalleryItem.ItemType int itemType) {
		return getSettings().allowDownloadBeforeShow();
	}

	@Override
	public boolean onSwipeEvent(ActivityViewHost root, int swipeEvent) {
		boolean retval = true;
		try {
			switch (swipeEvent) {
				case 6: {
					GalleryItem previousItem = getGalleryItemHolder().prevOrThrow();
					getPreferredActionView(root.getRootView()).requestSoftReset();
					onNewItem(getSessionManager(), previousItem, getGalleryItemType());
				} break;
				case 4: {
					GalleryItem nextItem = getGalleryItemHolder().nextOrThrow();
					getPreferredActionView(root.getRootView()).requestSoftReset();
					onNewItem(getSessionManager(), nextItem, getGalleryItemType());
				} break;
                default:
                    retval = false;
			}
		} catch (NoSuchElementException | NullPointerException e) {
			finish();
		}
		return retval;
	}


	@Override
	public android.content.Context getContext() {
		return this;
	}

    @Override
    protected boolean onExActionMenuItem(ExActionMenuItem item) {
		Serializable serializable = item.getSerializable();
		if(serializable != null && GalleryItem.class.isAssignableFrom(serializable.getClass())) {
			return onGalleryExActionMenuItem(item,(GalleryItem)serializable);
		} else {
			return super.onExActionMenuItem(item);
		}
    }

    private boolean onGalleryExActionMenuItem(ExActionMenuItem item, GalleryItem itemReceiver) {
		// Maps the action id to a step and returns false for ids not listed. Rating gives task 9.
		// Like first stores -10 as the current item's rate and then runs task 12. Default rating
		// stores the configured default value and runs task 10. Add comment runs task 14 and show
		// comments runs task 15. Each task reports back through onItemRawTaskDone or
		// onItemTaskError.
		boolean retval = true;
        int itemId = item.getItemId();
		if (itemId == R.id.itemShowProfile) {
			Serializable serializable = item.getSerializable();
			if(serializable != null) {
				GalleryItem profile = (GalleryItem) serializable;
				item.setEnabledAfterExAction(true);
				runOnUiThread(new ShowProfileByName(this,itemReceiver.getUserName()));
			}
		} else if (itemId == R.menu.rate_menu) {
			retval = showRateMenu(item);
		} else if (itemId == R.id.itemRate) {
			// The double cast through the raw ItemTaskCallbacks type lets this activity be passed
			// as ItemTaskCallbacks<GalleryItem>. It relies on an unchecked conversion.
			itemReceiver.executeTask(9,(ItemTaskCallbacks<GalleryItem>) (ItemTaskCallbacks) this);
        } else if (itemId == R.id.itemLike) {
			getGalleryItem().setRate(-10);
			itemReceiver.executeTask(12,(ItemTaskCallbacks<GalleryItem>) (ItemTaskCallbacks) this);
        } else if (itemId == R.id.itemDefaultRate) {
			itemReceiver.setRate(getSettings().getDefaultRateValue());
			itemReceiver.executeTask(10,(ItemTaskCallbacks<GalleryItem>) (ItemTaskCallbacks) this);
        } else if (itemId == R.menu.comments_menu) {
			item.setEnabledAfterExAction(true);
			retval = showCommentsMenu(item);
        } else if (itemId == R.id.itemAddComment) {
			itemReceiver.executeTask(14,(ItemTaskCallbacks<GalleryItem>) (ItemTaskCallbacks) this);
        } else if (itemId == R.id.itemShowComments) {
			item.setEnabledAfterExAction(true);
			itemReceiver.executeTask(15, (ItemTaskCallbacks<GalleryItem>) (ItemTaskCallbacks) this);
		} else if ( itemId == R.id.itemSave) {
			// Saving needs a view delegate. The result comes back through onContentSaved.
			GalleryItemHolder.ContentHolder<GalleryView, G> childHolder = findViewDelegate();
			if(childHolder != null) {
				childHolder.saveContent(itemReceiver, this);
			}
        } else {
			retval = false;
		}
		return retval;
	}

	/**
	 * Sets up the toolbar only while it has no children, so later calls change nothing. It
	 * inflates the profile menu, puts a progress view at index 0, makes the email, invitation,
	 * following, rate and comments items visible, and routes clicks to this activity. It always
	 * returns true.
	 */
	private boolean setBottomToolbar(Toolbar bottomToolbar) {
		int count = bottomToolbar.getChildCount();
		if(count == 0) {
			bottomToolbar.inflateMenu(R.menu.user_profile_menu);
			View progressView = getLayoutInflater().inflate(R.layout.work_bar_layout,null,false);

			bottomToolbar.addView(progressView,0);

			Menu menu = bottomToolbar.getMenu();

			MenuItem mi = menu.findItem(R.id.itemEmail);
			mi.setVisible(true);

            mi = menu.findItem(R.id.itemSendInvitation);
			mi.setVisible(true);


            mi = menu.findItem(R.id.itemAddToFollowing);
			mi.setVisible(true);

            mi = menu.findItem(R.id.itemRate);
			mi.setVisible(true);


			mi = menu.findItem(R.id.itemComments);
			mi.setVisible(true);


			bottomToolbar.setOnMenuItemClickListener(this);
		}
		return true;
	}

	public boolean showCommentsMenu(ChainableMenuItem itemTarget) {
		// Shows the popup anchored at the view that has the same id as the given menu item.
		return showCommentsMenu(itemTarget.getItemId());
	}

	/**
	 * Builds a popup with two rows, show and add, that forward to onMenuItemClick with items from
	 * a freshly inflated comments menu. The popup is anchored to the view with id itId and is as
	 * wide as that view's parent, so that view must exist. A handled action dismisses the popup.
	 * An unhandled action, or a dismiss with nothing touched, re-enables item itId in the action
	 * view. It always returns false.
	 */
	private boolean showCommentsMenu(int itId) {
		MenuInflater menuInflater = getMenuInflater();
		MenuBuilder menu = new MenuBuilder(this);
		menuInflater.inflate(R.menu.comments_menu, menu);
		final ChainableMenuItem showComments = menu.findItem(R.id.itemShowComments);
		final ChainableMenuItem addComment = menu.findItem(R.id.itemAddComment);

		boolean retval = false;
		final View target = findViewById(itId);
                IListPopupWindow popupMenu = new IListPopupWindow(this);
		final View actionView = (View) target.getParent();
		popupMenu.setAnchorView(target);
		popupMenu.setWidth(actionView.getWidth());

		final ActionsAdapter itemAdapter =
				new ActionsAdapter<>(this,new TitledActionsProvider() {

					@Override
					public String getTitleForDialog(Context context) {
						return context.getResources().getString(R.string.itemRate_title);
					}

					@Override
					public List<Action> buildActions(Context context) {
						final Resources res = context.getResources();
						String title = res.getString(R.string.itemCommentsShow_title);
						Action showRate = new ActionItem(R.id.itemShowComments, title, new Action.ActionCallback() {

							@Override
							public boolean onActionItemClick(View view, Action targetAction) {
								return onMenuItemClick(showComments);
							}
						});
						title = res.getString(R.string.itemCommentsAdd_title);
						Action addCommentAction = new ActionItem(R.id.itemAddComment,title,new Action.ActionCallback() {
							@Override
							public boolean onActionItemClick(View view, Action targetAction) {
								return onMenuItemClick(addComment);
							}
						});

						// The order of adds sets the row order: show comments first, add comment
						// second.
						return new ArrayList<Action>() {{
							add(showRate);
							add(addCommentAction);
						}};
					}
				});
		itemAdapter.setOnActionExecutedCallback(new SimpleOnActionExecuteCallback() {
			@Override
			public void onActionExecuted(boolean handled,Action action) {
				if(handled) {
					popupMenu.dismiss();
				} else {
					onActionCanceled(action);
				}
			}

			@Override
			public void onActionCanceled(Action action) {
				ActionView preferredActionView = getPreferredActionView(actionView.getRootView());
				preferredActionView.enableActionItem(itId);
			}
		});
		popupMenu.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(itemAdapter.isUntouched()) {
					final IOnActionExecutedCallback onActionExecutedCallback = itemAdapter.getOnActionExecutedCallback();
					if(onActionExecutedCallback != null) {
						onActionExecutedCallback.onActionCanceled(null);
					}
				}
			}
		});
		// Each row is 40 dp tall, converted to pixels and rounded.
		float h = AndroidConversions.convertDpToPixel(40,this);
		itemAdapter.setHeight(Math.round(h));
		popupMenu.setAdapter(itemAdapter);
		popupMenu.show();
		return retval;
    }

	public boolean showRateMenu(ChainableMenuItem itemTarget) {
		return showRateMenu(itemTarget.getItemId());
	}

	/**
	 * With default rating turned off, this clicks the rate item directly and returns that result.
	 * With it on, it shows a popup anchored to view itId and returns false. The popup has a
	 * default-rate row titled with the configured value appended after the separators and a plain
	 * rate row. Dismiss and cancel handling match the comments popup: an unhandled or untouched
	 * popup re-enables item itId.
	 */
	public boolean showRateMenu(int itId) {
		MenuInflater menuInflater = getMenuInflater();
		MenuBuilder menu = new MenuBuilder(this);
		menuInflater.inflate(R.menu.rate_menu, menu);
		final ChainableMenuItem rateItem = menu.findItem(R.id.itemRate);
		final ChainableMenuItem rateDefaultItem = menu.findItem(R.id.itemDefaultRate);
		getSettings().getDefaultRateValue();
		boolean defaultRateEnabled = getSettings().isDefaultRateEnabled();
		boolean retval = true;
		if(defaultRateEnabled) {
			final View target = findViewById(itId);
			IListPopupWindow popupMenu = new IListPopupWindow(this);
			final View actionView = (View) target.getParent();
			popupMenu.setAnchorView(target);
			popupMenu.setWidth(actionView.getWidth());

			final ActionsAdapter itemAdapter = new ActionsAdapter<>
					(this, new TitledActionsProvider() {

						@Override
						public String getTitleForDialog(Context context) {
							return context.getResources().getString(R.string.itemRate_title);
						}

						@Override
						public List<Action> buildActions(Context context) {
							// The value is read again when the rows are built, so the title shows
							// the setting in force at that moment.
							int defaultRate = getSettings().getDefaultRateValue();
							final Resources res = context.getResources();
							String title =
									res.getString(R.string.itemDefaultRate_title)
											+ AsciiStrings.STRING_SPACE
											+ AsciiStrings.STRING_HYP
											+ AsciiStrings.STRING_SPACE
											+ defaultRate;
							Action rateDefault = new ActionItem(R.id.itemDefaultRate, title, new Action.ActionCallback() {

								@Override
								public boolean onActionItemClick(View view, Action targetAction) {
									return onMenuItemClick(rateDefaultItem);
								}
							});
							title = res.getString(R.string.itemRate_title);
							Action showRate = new ActionItem(R.id.itemRate, title, new Action.ActionCallback() {
								@Override
								public boolean onActionItemClick(View view, Action targetAction) {
									return onMenuItemClick(rateItem);
								}
							});

							return new ArrayList<Action>() {{
								add(rateDefault);
								add(showRate);
							}};
						}
					});

			itemAdapter.setOnActionExecutedCallback(new SimpleOnActionExecuteCallback() {
                @Override
                public void onActionExecuted(boolean handled,Action action) {
					if(handled) {
						popupMenu.dismiss();
					} else {
						onActionCanceled(action);
					}
                }

                @Override
                public void onActionCanceled(Action action) {
					ActionView preferredActionView = getPreferredActionView(actionView.getRootView());
					preferredActionView.enableActionItem(itId);
                }
			});
			popupMenu.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(itemAdapter.isUntouched()) {
						final IOnActionExecutedCallback onActionExecutedCallback = itemAdapter.getOnActionExecutedCallback();
                        if(onActionExecutedCallback != null) {
							onActionExecutedCallback.onActionCanceled(null);
                        }
                    }
                }
			});
			float h = AndroidConversions.convertDpToPixel(40,this);
			itemAdapter.setHeight(Math.round(h));
			popupMenu.setAdapter(itemAdapter);
			popupMenu.show();
			retval = false;
		} else {
			retval = onMenuItemClick(rateItem);
		}
		return retval;
	}

    /**
     * Disables the save action but keeps it visible, then redraws the action view. It does nothing
     * when there is no preferred action view or no save item. The lookup uses the activity root
     * view.
     */
    private void setAlreadySaved(View rootView) {
        NavigationMenuItem saveItem = null;
		ActionView actionView = getPreferredActionView(getRootView());
		if(actionView != null ) {
			saveItem = actionView.getItemById(R.id.itemSave);
		}
        if(saveItem != null) {
			saveItem.setDisableButVisible();
			actionView.invalidateView(true);
        }
    }

	/**
	 * A successful save also disables the save action. A fixed positive or negative text is queued
	 * under key 25 with duration 0 and then shown through the inform handler.
	 */
	public void onContentSaved(View rootView, boolean result) {
		if(result) {
			setAlreadySaved(rootView);
		}
        MessageManager.TextMessage message =
        result ?
                MessageManager.ErrorMessages.createNewPositiveMessage("Zapisano tre\u015b\u0107 do pliku") :
				MessageManager.ErrorMessages.createNewNegativeMessage("Wyst\u0105pi\u0142 b\u0142\u0105d zapisu tre\u015bci do pliku");
		message.setDuration(0);

        MessageManager.ErrorMessages.addNew(25, message);

        useInformHandlerToCheckError(25);
	}

	@Override
	public void onContentSaved(GalleryItemHolder.ContentHolder iGalleryParentView, GalleryItem item, boolean result) {

		if(item.isShowAfterDownload()) {
			onContentReady(iGalleryParentView,item);
		}
        onContentSaved(iGalleryParentView.getView(), result);
	}

	@ForbiddenCall("getPreferredActionView(View)")
	@Override
	public void onPreferredActionViewCreated(ActionView actionView) {
		super.onPreferredActionViewCreated(actionView);
        NavigationMenuItem showItem = actionView.getItemById(R.id.itemShowProfile);
        if(!isFromProfile() && showItem == null) {
			NavigationMenuItem showProfile = new NavigationMenuItem(getContext(),R.id.itemShowProfile, R.string.itemShowProfile_title,R.drawable.user_man_draw_32);
			actionView.addItem(showProfile);
        }
	}

	@Override
	protected void onGuardPauseSuccess() {
		super.onGuardPauseSuccess();
		GalleryItemHolder.ContentHolder<GalleryView,G> contentHolder = findViewDelegate();
		if(contentHolder != null) {
			contentHolder.pauseContent(getGalleryItem());
		}
	}


	/**
	 * Reports the result of add-comment task 14. The message is a fixed positive text or the
	 * predefined not-added message, with duration 0, queued under key 19 and then shown.
	 */
	private void checkCommentAdded(IHttpRawResponse rawResponse, TaskedItem item) {
		Document doc = rawResponse.getAsDocumentForUTF8();
		boolean added = isAddedComment(doc, item);
		MessageManager.TextMessage message =
		added ? MessageManager.ErrorMessages.createNewPositiveMessage("Tw\u00f3j komentarz zosta\u0142 dodany!") :
				MessageManager.ErrorMessages.MESSAGE_COMMENT_NOT_ADDED;
		message.setDuration(0);
        MessageManager.ErrorMessages.addNew(19,message);
		useInformHandlerToCheckError(19);
	}

	/**
	 * Counts a comment as added only when the first parsed comment's author equals the current
	 * login, ignoring case. For example, an author "ABC" and a login "abc" give true. A null
	 * document, or one with no comments, gives false.
	 */
	private boolean isAddedComment(Document doc, TaskedItem item) {
		boolean retval = false;
		if(doc != null) {
			ArrayList<Comment> comments = Comment.getComments(this, doc, "comments.class.other");
			if(comments !=null && !comments.isEmpty()) {
				// check the user name ..
				retval = comments.get(0).getUserName().equalsIgnoreCase(getSessionManager()
						.getCurrentUser().getBaseData().getLogin());
			}
		}
		return retval;
	}

	/**
	 * Only an HTTP OK response with a parsed document opens the dialog. The dialog lists the
	 * parsed comments under the uploader's name, with emoji display taken from the current user's
	 * settings. Any other case only logs a warning.
	 */
	private void showComments(IHttpRawResponse rawResponse) {
		if(rawResponse.getStatusCode() ==
				HttpURLConnection.HTTP_OK) {
			Document doc = rawResponse.getAsDocumentForUTF8();
			if(doc != null) {
				ArrayList<Comment> comments = Comment.getComments(this, doc, "comments.class.other");
				ExtendedDialog dialog = ExtendedDialog.createThemedDialog(this,
						getResources().getString(R.string.user_picture_title),
						getGalleryItem().getUserName());
				ListView cmntsLw = new ListView(this);
                CommentListAdapter commentAdapter = new CommentListAdapter(this, getSessionManager(), getSettings(), comments, getSessionManager().getCurrentUser().isEmoji(getSettings()));
				cmntsLw.setAdapter(commentAdapter);
				dialog.setCancelableAll(true);
				dialog.addAdapterView(cmntsLw);
				dialog.show();
                return;
            }
		}
        getLogger().warn("Document in show comments null / or http raw response status code != OK!!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isFinishing()) {
			AdsInterfaces iads = getAdsInterface(getActivity());
			IActivity activity = UtilsActivities.unwrapAs(this, IActivity.class);
			if(activity != null && iads != null) {
				iads.destroyInterstitial(activity,
						iads.getDelegateSafe().getMoPubUnit("mopub_i2p"));
			}
		}
		GalleryItemHolder.ContentHolder<GalleryView,G> view = findViewDelegate();
		if(view != null ) {
			view.cleanupContent(getGalleryItem());
		}
	}


}
