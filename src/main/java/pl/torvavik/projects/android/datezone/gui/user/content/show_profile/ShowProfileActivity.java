/*
 * Shows one user's profile, chosen by the profile name in the intent, and runs that profile's
 * actions from a side menu and an action view. showProfile first creates the main view, then
 * fetches the profile from CreatedProfiles and either shows it at once or starts load task 1 with
 * this activity as the callback. Menu clicks map to numeric task codes run on the profile. Results
 * come back through onItemTaskDone, onItemRawTaskDone and onItemTaskError, which update favorites,
 * add friends or groups tabs, register messages and notify the service inform handler. setupView
 * stores the shown profile in currentProfile, and getItemForExEntry hands that profile to extended
 * menu actions.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.activities.actionactivity.exactionitem.ExActionMenuItem;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.ForbiddenCall;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.http.ErrorCodes;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.message.Message2;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskedItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileFriendsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileGroupsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

/**
 * Klasa aktywności pokazującej profil
 */
public class ShowProfileActivity<T extends TaskedItem<I>, I extends UserProfile2> extends ProfileActionsActivity
		implements ItemTaskCallbacks<T> {
	private static final String PN_TAG = "pn";

	/**
	 * Shown as a short toast by onProfileInfo on its negative path, just before the activity
	 * finishes.
	 */
	public static final String PROFILE_NOT_EXIST_MESSAGE = "Profil nie istnieje lub został usunięty.";

	public static final String NO_PHOTO_MESSAGE = "Użytkownik nie posiada zdjęć.";

	/**
	 * Klucz znaczącego wywołania aktywności z komentarza czyli otwarcie profilu z komentarza
	 */
	public static final String FROM_COMMENT_OPENED_EXTRA = "profile_from_comment_opened";

	/**
	 * Passed to onProfileTaskInformHandler after a confirmed invitation or follow, so the handler
	 * also flags the user's friend and invitation lists for revalidation. Negative, so it differs
	 * from every positive task code used here.
	 */
	public static final int REFRESH_PROFILE_CODE=-3;

	/**
	 * Serves two purposes: it is the inform code for notifying only, without a refresh, and it is
	 * the task code that itemUpdate runs on the profile.
	 */
	public static final int NO_TASK_CODE =-1;

	/**
	 * Klucz ekstry
	 */
	public static final String FROM_PROFILE_ITEM_SENT_EXTRA = "fromProfileItemSent";

	/**
	 * Kod zadania wczytania profilu i jego zawartości
	 */
	public static final int PROFILE_INFO_TASK_CODE = 1;

	/**
	 * checkLocalized looks for these words in the server reply; finding either language's word
	 * counts as confirmation of an invitation or follow.
	 */
	public static final String AUTOMATIC_MARKER_PL = "automatycznie";
	public static final String AUTOMATIC_MARKER_EN = "automatically";

	/**
	 * handleError compares this marker case-insensitively with a NoSuchElementException message to
	 * detect a missing profile.
	 */
	public static final String NOT_EXISTS_MARKER_PL = "nie istnieje";
	/**
	 * Removed from the last-login text before it goes into the toolbar subtitle, so "Ostatnia X"
	 * becomes "X".
	 */
	public static final String LAST_LOGIN_PREFIX = "Ostatnia ";

	/**
	 * Statyczna metoda pobierająca wektor opcji z bocznego menu
	 *
	 * @param context kontekst
	 * @param isExpanded podwyrzony profil
	 * @return wektor opcji z menu
	 */
	public static Vector<NavigationMenuItem> getNavMenuVector(final Context context,
			final boolean isExpanded) {
		// With isExpanded false the vector holds, in this order: invitation, follow, own
		// favorites, friends, groups, email, refresh. With true it holds invitation, follow, own
		// favorites, email, like, comments, save. Each case has seven items.
		Vector<NavigationMenuItem> navigationMenuItems = new Vector<NavigationMenuItem>();
		// A null context gives null resources, so the method returns an empty vector instead of
		// throwing.
		Resources res = context != null ? context.getResources() : null;
		if (res != null) {
			// dodaj wyslij zaproszenie
			navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemSendInvitation,
					res.getString(R.string.itemSendInvitation_title),
					R.drawable.friends_draw_32));

			// dodaj do obserwowanych
			navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemAddToFollowing,
					res.getString(R.string.itemAddToFollowing_title),
					R.drawable.add_to_following_draw_green_32));

			// zapisz w ulubionych
			navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemAddToOwnFollowing,
					res.getString(R.string.itemAddToOwnFollowing_title),
					R.drawable.add_to_following_draw_own_green_32));

			// pokaż przyjaciół
			if (!isExpanded)
				navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemShowFriends,
						res.getString(R.string.itemShowFriends_title),
						R.drawable.show_friends_draw_32));
			if (!isExpanded)
				navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemShowGroups,
						res.getString(R.string.itemShowGroups_title),
						R.drawable.groups_draw_32));
			// email
			navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemEmail,
					res.getString(R.string.itemMail_title),
					R.drawable.mail_draw_32));
			// dodatkowo oceny oraz komentarze
			if (isExpanded) {
				// dodaj reakcję
				navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemLike,
						res.getString(R.string.itemLike_title),
						R.drawable.rate_draw_32));

				// dodaj komentarz
				navigationMenuItems.add(new NavigationMenuItem(context, R.menu.comments_menu, true,
						res.getString(R.string.itemComments_title),
						R.drawable.comments_rate_draw_32));

				// pobierz multimedia
				navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemSave,
						res.getString(R.string.itemSave_title),
						R.drawable.save_media_draw_32));
			}
			// refresh
			if (!isExpanded)
				navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemUpdate,
						res.getString(R.string.itemRefresh_title),
						R.drawable.refresh_draw_32));
		}
		return navigationMenuItems;
	}

	/**
	 * Null until setupView has shown a profile. getItemForExEntry returns it, and
	 * onExActionMenuItem later unwraps it as a UserProfile2.
	 */
	private Serializable currentProfile;

	// obserwator zamykający aktywność po kliknięciu
	private LinerListener informObserver = new LinerListener() {
		@Override
		public String onLinerShow(Liner liner) {
			// Label text for the liner sent by sendProfileError on a load timeout.
			return liner.getView().getContext().getResources().getString(R.string.finish_text);
		}

		@Override
		public boolean onLinerClick(Liner liner) {
			// Tapping the liner closes the whole activity. The method returns false after finish
			// has been requested.
			finish();
			return false;
		}

		@Override
		public void onErrorFromHandler(MessageManager.TextMessage errorForSender) {
		}
	};

	@ForbiddenCall("getPreferredActionView(View)")
	@Override public void onPreferredActionViewCreated(ActionView actionView) {
		super.onPreferredActionViewCreated(actionView);
		if (actionView != null) {
			// The access definition table from settings is set on the action view. setupView then
			// restricts it to group 0 or 1.
			int[][] def = getSettings().getACL_DEF();
			actionView.setDef(def);
		}
		// The own-favorites item is matched against the stored favorites, so its label and icon
		// reflect the current state as soon as the action view is created.
		NavigationMenuItem itemAddOwnFavorites = actionView != null ? actionView.getItemById(R.id.itemAddToOwnFollowing) : null;

		if (itemAddOwnFavorites != null) {
			UserFavorites favorites = getSessionManager().getCurrentUser().getProfile().getFavorites();
			boolean isInFavorites = false;
			if (favorites != null) {
				isInFavorites = favorites.isInFavorites(getProfileNameFromIntent());
			}

			// inverseItem shows the opposite action. Passing save_add_green_32, meaning the
			// profile is already a favorite, shows the remove label and red icon. Passing
			// save_remove_red_32 shows the add label and green icon.
			inverseItem(actionView,isInFavorites?
							R.drawable.save_add_green_32: // dodawaj
							R.drawable.save_remove_red_32,// remove
					true);

		}
	}

	@Override
	public void requestInvalidateActionView(View rootView) {
		// Requests a soft reset of the action view found from the given root. setupView calls this
		// before it applies access restrictions.
		ActionView actionView = getPreferredActionView(rootView);
		actionView.requestSoftReset();
	}

	@Override
	public void setProgress(final PriorityExecutor priorityExecutorProcessor,
			final  String progressText) {
		// The progress text is applied on the UI thread through the executor. Nothing happens if
		// the main view does not exist yet.
		priorityExecutorProcessor.executeOnUIThread(new Runnable() {
			@Override
			public void run() {
				ActivityViewHost mainView = getMainView();
				if(mainView!=null) {
					mainView.postSetProgress(progressText);
				}
			}
		});

	}

	@Override @SuppressWarnings("unchecked")
	public void onItemTaskDone(int itemTaskCode, T item) {
		// profile
		if(isFinishing()) { return; }
		// Only UserProfile2 items are handled; results for other item types are dropped.
		if(UserProfile2.class.isAssignableFrom(item.getClass())) {
			UserProfile2 profile = (UserProfile2) item;
			// Every completion is reported as an event with the task code as a string, the profile
			// name and the current user's login.
			getEventsInterface(this).sendProfileActivityEvent(String.valueOf(itemTaskCode),profile.getProfileName(),getSessionManager().getCurrentUser().getBaseData().getLogin());
			// These defaults matter at the final check. If a code adds no fragment and leaves the
			// message empty, as code 1 does, the inform handler is not called.
			int itemIcon = -1;
			PagerFragment toPack = null;
			String message = AsciiStrings.STRING_EMPTY;
			switch (itemTaskCode) {
				// Code 1 is the load started by checkIfReady; a successful load ends in
				// onProfileInfo(true) and the profile is shown.
				case 1:
					onProfileInfo(true, profile);
					break;
				case 6:
					toPack = new ProfileGroupsFragment();
					itemIcon = R.id.itemShowGroups;
					getSetMessage(getActivity().getResources().getString(
							R.string.groups_list_added), Toast.LENGTH_SHORT);
					break;
				case 7:
					toPack = new ProfileFriendsFragment();
					itemIcon = R.id.itemShowFriends;
					getSetMessage(getActivity().getResources().getString(
							R.string.friends_list_added), Toast.LENGTH_SHORT);
					break;
				// Code 300 stores the profile name, avatar source and current timestamp in
				// favorites, saves them to a file and flips the menu item to its remove state. If
				// saving throws, the message becomes the exception text and the item is not
				// flipped.
				case 300:
					itemIcon=R.drawable.save_add_green_32;
					message = AsciiStrings.STRING_EMPTY;

					UserFavorites favorites = getSessionManager().getCurrentUser().getProfile().getFavorites();
					if(favorites!=null) {
						favorites.addToFavorite(profile.getProfileName(),profile.getUserAvatarSrc(),
								UtilsTime.getNow_DDmmYYYY_HHmmSS());
						try {
							favorites.saveInFavoritesDirAsFile(this, getSessionManager().getCurrentUser());
							message = getActivity().getResources().getString(R.string.profile_saved);
							ActionView preferredActionView = getPreferredActionView(getRootView());
							inverseItem(preferredActionView,itemIcon,true);
						} catch (InstantiationException e) {
							message = e.getMessage();
							e.printStackTrace();
						}
					}
					getSetMessage(message, Toast.LENGTH_SHORT);
					break;
				// Code 301 mirrors code 300: it removes the name, saves the file and flips the
				// item back to its add state.
				case 301:
					itemIcon = R.drawable.save_remove_red_32;
					UserFavorites favorites2 = getSessionManager().getCurrentUser().getProfile().getFavorites();
					if(favorites2!=null) {
						favorites2.removeFromFavorite(profile.getProfileName());
						try {
							favorites2.saveInFavoritesDirAsFile(this, getSessionManager().getCurrentUser());
							message = getActivity().getResources().getString(R.string.profile_removed);
							ActionView preferredActionView = getPreferredActionView(getRootView());
							inverseItem(preferredActionView,itemIcon,true);
						} catch (InstantiationException e) {
							e.printStackTrace();
							message = e.getMessage();
						}
					}
					getSetMessage(message, Toast.LENGTH_SHORT);
					break;
			}
			final ActionView<View> actionView = getPreferredActionView(getRootView());
			if(toPack!=null) {
				final PagerFragment fragment = toPack;
				final int finalItemIcon = itemIcon;
				// The profile's data is packed into the new fragment before the pager adds it as a
				// tab.
				profile.packProfileToFragment(fragment);
				getPager().addNewFragment(fragment);
				actionView.disableActionItemPermanent(finalItemIcon);
			}

			// The service handler is notified only when something visible changed: a new tab, or a
			// non-empty message.
			if (toPack!=null || (message!=null && !message.equals(AsciiStrings.STRING_EMPTY))) {
				// informuj o zakończeniu zadania
				onProfileTaskInformHandler(NO_TASK_CODE, null);
			}
		}

	}

	/**
	 * Updates only the own-favorites item. The label and icon are both derived from
	 * forIconNotReversed, and the item is then enabled or disabled according to retItemEnabled.
	 */
	private void inverseItem(ActionView preferredActionView, int forIconNotReversed, boolean retItemEnabled) {
		if(preferredActionView!=null) {
			NavigationMenuItem itemAddOwnFollowing = preferredActionView.getItemById(R.id.itemAddToOwnFollowing);
			if(itemAddOwnFollowing!=null) {
				itemAddOwnFollowing.setMenuLabel(preferredActionView.getRootView().getContext().getResources().getString(getReversedMsgId(forIconNotReversed)));
				itemAddOwnFollowing.setIcon(getReversed(forIconNotReversed));
				itemAddOwnFollowing.setEnabled(retItemEnabled);
			}
		}
	}

	/**
	 * For example, save_add_green_32 maps to the remove-from-favorites title; any other value,
	 * including -1, maps to the add title.
	 */
	private int getReversedMsgId(int forIconNotReversed) {
		return forIconNotReversed==R.drawable.save_add_green_32 ?
				R.string.itemRemoveFromOwnFollowing_title:
				R.string.itemAddToOwnFollowing_title;
	}

	/**
	 * save_add_green_32 maps to the red remove icon; any other value maps to the green add icon.
	 */
	private int getReversed(int forIconNotReversed) {
		return forIconNotReversed==R.drawable.save_add_green_32 ?
				R.drawable.save_remove_red_32:
				R.drawable.save_add_green_32;
	}


    /**
	 * wykonywane po zakończeniu zadania na podanym elemencie
	 *
	 * @param itemTaskCode
	 *            kod zadania
	 * @param item
	 *            pozycja
	 * @param rawResponse
	 * 				obiekt odpowiedzi
     */
	@Override @SuppressWarnings("unchecked")
	public void onItemRawTaskDone(int itemTaskCode, T item, IHttpRawResponse rawResponse) {
		// Results that arrive while the activity is finishing are ignored, so no view is touched.
		if(isFinishing()) { return; }
		// profile
		if(UserProfile2.class.isAssignableFrom(item.getClass())) {
			UserProfile2 profile = (UserProfile2) item;
			getEventsInterface(this).sendProfileActivityEvent(String.valueOf(itemTaskCode),profile.getProfileName(),getSessionManager().getCurrentUser().getBaseData().getLogin());
			// Only codes 4 (invitation) and 5 (follow) are acted on here; other codes produce only
			// the event.
			switch (itemTaskCode) {
				case 4:
				case 5:
					// The message is parsed from the raw HTML response and registered. Its text
					// then decides which path follows.
					String message = getSetMessage(rawResponse, Toast.LENGTH_SHORT).getMessageText();
					// If a marker is found, the refresh code is sent and the refresh menu item is
					// fired; otherwise the handler is only notified.
					if (checkLocalized(message)) {
						// invite send
						onProfileTaskInformHandler(REFRESH_PROFILE_CODE, null); // refresh profile
						final ActionView preferredActionView = getPreferredActionView(getMainView().getRootView());
						if (preferredActionView != null) {
							// setup menu
							final View rootView = preferredActionView.getRootView();
							// The refresh is posted to the root view so it runs on the UI thread
							// after the current work. The update item is looked up only when the
							// posted code runs.
							rootView.post(new Runnable() {
								@Override
								public void run() {
									NavigationMenuItem item = preferredActionView.getItemById(R.id.itemUpdate);
									if (item != null) {
										fireMenuActionManual(rootView.getContext(), item);
									}
								}
							});
						}
					} else {
						// no inform
						onProfileTaskInformHandler(NO_TASK_CODE, null); // refresh
					}
					break;
			}
		}
	}

	private boolean checkLocalized(String  message) {
		// A null message gives false. The match is a case-sensitive substring check, unlike the
		// lowercase comparison in handleError.
		return (message !=null &&
				(message.contains(AUTOMATIC_MARKER_PL) ||
				message.contains(AUTOMATIC_MARKER_EN)));
	}

	/**
	 * Informuje obsługę serwisu bocznego (default impl.) by wyconawć intrukcje code
	 *
	 * @param code kod
	 * @param handlerListObserver konkretny listener
     */
	public void onProfileTaskInformHandler(int code, LinerListener handlerListObserver) {
		// without an observer the activity itself is sent
		Message m = new Message();
		// The message is passed to handleMessage directly, not queued through sendMessage as in
		// sendProfileError, so the handler has processed it before the refresh steps below run.
		m.what = 9;
		// When no observer is given, this activity is sent as the message object.
		m.obj = handlerListObserver != null ? handlerListObserver : this;
		(getServiceInformHandler()).handleMessage(m);
		// Only the refresh code flags the current user's friend and invitation lists and asks the
		// default pager to redraw.
		if(code==REFRESH_PROFILE_CODE) {
			UserDetails profile = getSessionManager().getCurrentUser().getProfile();
			profile.setRequestToValidateFriendList();
			profile.setRequestToValidateInvitationsList(true);
			// invalidate invits
			try {
				// If the default view pager cannot be found, the InstantiationException is only
				// logged.
				ViewPager viewPager = UtilsActivities.getDefaultViewPager(getRootView());
				viewPager.postInvalidate();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}



    /**
	 * event ze stroną błędu profilu
	 *
     * @param itemTaskCode code
	 * @param item pozycja
	 * @param e wyjątek który wystąpił
     */
	@Override @SuppressWarnings("unchecked")
	public void onItemTaskError(int itemTaskCode, T item, Exception e) {
		// Errors that arrive while finishing are dropped.
		if(isFinishing()) { return; }
		// The check uses Profile here rather than UserProfile2, so errors for items of other types
		// are ignored.
		if(Profile.class.isAssignableFrom(item.getClass())) {
			Profile profile = (Profile) item;
			// An unhandled error prints its stack trace, shows the exception message as a toast
			// and notifies the handler with the failing task code.
			boolean isHandledProperly = handleError(itemTaskCode, e, profile);
			if(!isHandledProperly) {
				e.printStackTrace();
				getSetMessage(e.getMessage(), Toast.LENGTH_SHORT);
				onProfileTaskInformHandler(itemTaskCode, null);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public boolean handleError(int code, Exception e, Profile profile) {
		boolean isHandledProperly = false;
		Class<? extends Exception> exClass = e.getClass();
		// A ConnectException counts only when its message contains the timed-out error text; other
		// connection errors return false.
		if (ConnectException.class.isAssignableFrom(exClass)) {
			// timeout connection
			if (e.getMessage().toLowerCase().contains(ErrorCodes.ERROR_TIMED_OUT.toLowerCase())) {
				isHandledProperly = handleTimeOut(code);

			}
		} else if(NoSuchElementException.class.isAssignableFrom(exClass)) {
			if(e.getMessage() != null && e.getMessage().toLowerCase().contains(NOT_EXISTS_MARKER_PL.toLowerCase())) {
				// profil nie istnieje
				isHandledProperly=onProfileInfo(false, profile);
			}
		}
		return isHandledProperly;
	}



	private boolean handleTimeOut(int code) {
		boolean isHandledProperly;
		// Only a timeout of the load task is handled: a negative message plus a finish-on-click
		// liner. Any other code returns false, and onItemTaskError falls back to its generic
		// toast.
		switch (code) {
			case PROFILE_INFO_TASK_CODE:
				isHandledProperly = sendProfileError(informObserver,
						"Przekroczono czas połączenia z serwerem. Spróbuj ponownie wczytać profil!");
				break;
			default:
				isHandledProperly = false;
				break;
		}
		return isHandledProperly;
	}


	/**
	 * Dodatkowa obsługa akcji menu dla profilu, do nadpisania
	 *
	 * @param exActionMenuItem item
	 * @param profile profil
	 * @return czy wykonano akcje
	 */
	public boolean onProfileExActionMenuItem(ExActionMenuItem exActionMenuItem, UserProfile2 profile) {
		// dla profili domyślnie nie zamykamy akcji
		return false;
	}

	@Override
	protected Serializable getItemForExEntry(ExActionMenuItem menuItemId) {
		// zwracaj obecny profil
		return currentProfile;
	}

	@Override
	protected boolean onExActionMenuItem(ExActionMenuItem exActionMenuItem) {
		// The internal mapping runs first. The overridable hook runs only when the internal
		// mapping returns false, because || stops at the first true.
		Serializable serializable = exActionMenuItem.getSerializable();
		if(serializable!=null && UserProfile2.class.isAssignableFrom(serializable.getClass())) {
			UserProfile2 profile = (UserProfile2) serializable;
			return onProfileExActionMenuItemInternal(exActionMenuItem,profile) || onProfileExActionMenuItem(exActionMenuItem,profile);
		}
		return false;
	}

	@NonNull @Override
	public Toolbar setupActionsToolbar(@NonNull Toolbar actionToolbar) {
		actionToolbar.getChildCount();

		return actionToolbar;
	}

	private boolean onProfileExActionMenuItemInternal(ExActionMenuItem exActionMenuItem, UserProfile2 profile) {
		// The result stays true for every recognized menu id, even when profile is null and no
		// task is started; it is false only when no id matches.
		boolean isHandledProperly = true;
		int itemId = exActionMenuItem.getItemId();
		// Mapping: update runs NO_TASK_CODE, email 3, invitation 4, own favorites 300 or 301,
		// follow 5, friends 7, groups 6. Results for 4 and 5 arrive in onItemRawTaskDone, the
		// others in onItemTaskDone.
		if(itemId==R.id.itemUpdate) {
			if (profile != null) {
				profile.executeTask(NO_TASK_CODE,this);
			}
		}// wyślij email
		else if(itemId==R.id.itemEmail) {
			if (profile != null) {
				// The email item stays enabled after its action runs.
				exActionMenuItem.setEnabledAfterExAction(true);
				profile.executeTask(3, this);
			}
		}// wyślij zaproszenie
		else if(itemId==R.id.itemSendInvitation) {
			if (profile != null) {
				profile.executeTask(4, this);
			}
		}// zapiasz w ulubionych
		else if(itemId==R.id.itemAddToOwnFollowing) {
			if (profile != null) {
				// check if menu contains it
				ActionView preferredActionView = getPreferredActionView(getRootView());
				NavigationMenuItem addremoveownfavorites=null;
				if(preferredActionView!=null) {
					addremoveownfavorites = preferredActionView.getItemById(itemId);
				}
				// The item's current icon decides the direction: the green add icon runs 300, the
				// red remove icon runs 301. Any other icon starts no task, but the click still
				// counts as handled.
				final int iconResId = addremoveownfavorites.getIconResId(this);
				// is reversed
				if (iconResId == R.drawable.save_add_green_32) {
					// not in los
					profile.executeTask(300, this);
				} else // is in los
				if (iconResId==R.drawable.save_remove_red_32) {
					profile.executeTask(301, this);
				}
			}
		}// dodaj do obserwowanych
		else if(itemId==R.id.itemAddToFollowing) {
			if (profile != null) {
				profile.executeTask(5, this);
			}
		}// pokaż przyjaciół
		else if(itemId==R.id.itemShowFriends) {
			if (profile != null) {
				profile.executeTask(7, this);
			}
		}// pokaż grupy
		else if(itemId==R.id.itemShowGroups) {
			if (profile != null) {
				profile.executeTask(6, this);
			}
		} else {
			isHandledProperly = false;
		}
		return isHandledProperly;
	}

	@Override public PriorityExecutor getExecutorProcessor() {
		// Tasks run on the executor pool provided by the application.
		return PoolApp.pEx(this);
	}

	@Override public Context getContext() {
		// The activity itself is the context given to task callbacks.
		return this;
	}



	@Override public String getCookies() {
		// The cookie string is chosen for the user content language from settings, or its
		// supported default.
		return getSessionManager()
				.getCurrentUser()
				.getUserWebPart().getCookieStringForLang(getSettings().getUserContentLangOrDefaultSupported());
	}

	private static final String UNUSED_PRIVATE_TEXT = "pexac";
	private static final int UNUSED_ONE = 1;
/**
 * obsługuje akcje zada dla podanej akcji profilu
 *
 * @param profileAction akcja typu profilu
 *
 */
	@Override protected void onNewProfileAction(@Profile.ProfileActions int profileAction) {
		// Here codes 1 and 106 both show the profile. onGuardNewIntentSuccess instead restarts the
		// activity for 106.
		switch (profileAction) {
			case 1:
			case 106:
				showProfile(Classes.CLASS_PROFILE);
				break;
		}
	}

	/**
	 * Metoda wykonywana w momencie pozytywnego przejścia metody kontrolowanej
	 *
	 * @param intent intent
	 */
	@Override protected void onGuardNewIntentSuccess(Intent intent) {
		// setIntent replaces the activity's stored intent before the action code is read from it.
		super.onGuardNewIntentSuccess(intent);
		setIntent(intent);
		if(intent!=null) {
			int intentProfileAction = getProfileActionFromIntent();
			switch (intentProfileAction) {
				case 1:
					showProfile(Classes.CLASS_PROFILE);
					break;
				case 106:
					onProfileFromComment(intent);
					break;
			}
		}
	}

	/***
	 * Zostaje wywołany gdy uruchamiane jest okno profilu z okna komentarza
	 *
	 * @param intent intent z danymi z okna komenntarzy
     */
	private void onProfileFromComment(Intent intent) {
		// This instance closes, and a new one starts with the intent passed in from the comment
		// screen.
		this.finish();
		startActivity(intent);
	}

	/**
	 * Metoda służąca do wczytania profilu o nazwie podanej w intencie. Zapewnia widok profilu, a gdy profil
	 * nie jest w trakcie walidacji sprawdza czy jest gotowy do wyświetlenia
	 *
	 * @param iProfileClass klasa profilu
	 */
	private void showProfile(Class<UserProfile2> iProfileClass) {
		// The view must exist before loading, so the progress text shows and setupView has a main
		// view to fill.
		ensureView();
		String profileName = getProfileNameFromIntent();
		try {
			// Any exception from the lookup or readiness check leads to onProfileInfo(false),
			// which shows a toast and finishes.
			UserProfile2 userProfile = CreatedProfiles.<UserProfile2>getProfileForName(profileName, iProfileClass);
			// A profile that is still validating starts nothing here.
			if(!userProfile.isValidating()) {
				checkIfReady(userProfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onProfileInfo(false, null);
		}
	}



	private void ensureView() {
		// The view is created only once; later intents reuse the existing main view.
		View mainViewById = findViewById(MainView.MAIN_VIEW_ID);
		if(mainViewById==null) {
			// create profile view
			createProfileView();
			// informujemy o wczytywaniu profilu
			getMainView().postSetProgress(getString(R.string.pd_profile_parse_info));

		}
	}

	private void createProfileView() {
		// The main view is inflated from the profile layout, and its toolbar and progress
		// drawables come from settings.
		MainView newMainView = new MainView(this, R.layout.profile_layout, true)
				.<MainView>setToolbarExDrawable(peekSettings())
				.<MainView>setProgressIndeterminateDrawable(peekSettings());

		setContentView(newMainView);
		// Banner inclusion is posted to the view so it runs later on the UI thread. It runs only
		// if both the unwrapped activity and the ads interface are non-null.
		newMainView.post(new ActivityRunnable(this){
			@Override public void run() {
				// check for banners
				IActivity mainAObj = UtilsActivities.unwrapAs(ShowProfileActivity.this.getActivity(), IActivity.class);
				AdsInterfaces adsInterface = ShowProfileActivity.this.getAdsInterface(getActivityOrNull());
				if(mainAObj!=null && adsInterface!=null) {
					adsInterface.includeBannerAddView(mainAObj, adsInterface.getDelegateSafe().getMoPubUnit("mopub_b2t"));
				}
			}
		});
		// lista nawigacyjna bocznego menu
		NavigationAdapter navMenuAdapter
				= new NavigationMenuAdapter(getSessionManager(), getNavMenuVector(this, false));
		// The side menu uses the non-expanded seven-item vector and opens from the right.
		getMainView().getMainDrawerListView().setAdapter(navMenuAdapter);
		getMainView().setNavListViewGravity(Gravity.RIGHT);
	}
	/**
	 * Sprawdza czy obiekt profilu jest gotowy i przetwarza fragmenty, w przeciwnym wypadku uruchamia zadanie wczytywania profilu.
	 *
	 * @param userProfile profil
	 */
	private void checkIfReady(UserProfile2 userProfile) {
		// A ready profile is shown at once. Otherwise task 1 starts, and its completion returns
		// through onItemTaskDone case 1 to onProfileInfo(true).
		if (userProfile.isReady()) {
			onProfileInfo(true, userProfile);
		} else {
			// profil nie jest gotowy - wczytaj go
			userProfile.executeTask(1, this);
		}
	}


	/**
	 * metoda akcji po otrzymaniu danych profilowychj
	 * @param isPosOrNeg czy sa pozytywne
	 * @param profile profil
	 */
	public boolean onProfileInfo(boolean isPosOrNeg, UserProfile2 profile) {
		// next step from here
		if (isPosOrNeg) {
			// Access is invalidated first, then the fragment vector is set. setupView must come
			// after that, because it builds the pager from returnFragmentsVector.
			profile.invalidateAccess();
			// ustawiamy fragmenty kart do wyświetlenia
			setFragmentVector(profile.createFragments());
			// ustawiamy caly task view
			setupView(profile);
		} else {
			// On the negative path the toast is shown and the activity finishes. The method
			// returns true in both cases, so handleError reports the error as handled.
			DialogUtils.threadShortToast(this,PROFILE_NOT_EXIST_MESSAGE);
			finish();
		}
		return true;
	}

	public Message2 getSetMessage(IHttpRawResponse response, int duration) {
		return getSetMessage(null,response,duration);
	}

	public Message2 getSetMessage(@NonNull String string, int duration) {
		return getSetMessage(string,null,duration);
	}


	@NonNull
	private Message2 getSetMessage(String string, IHttpRawResponse response, int duration) {
		// Starts from the default message. A non-null string wins over a response; a response is
		// parsed as a UTF-8 document.
		Message2 message= MessageManager.ErrorMessages.DEFAULT_MESSAGE;
		try {
			if(string!=null) {
				message = MessageManager.ErrorMessages.createNewPositiveMessage(string).setDuration(duration);
			}// z odpowiedzi
			else if(response!=null) {
				Document document = response.getAsDocumentForUTF8();
				message = MessageManager.ErrorMessages.tryGetMessageOrThrow(document)
						.setDuration(duration);
			}
		} catch (NoSuchElementException e) {
			// A null response or a 404 status gives the not-found message; any other status keeps
			// the default message. Either way a warning is logged.
			if(response==null || response.getStatusCode()==404) {
				// not found
				message = MessageManager.ErrorMessages.NOT_FOUND_MESSAGE;
			}
			getLogger().warn(e.getMessage());
		}

		// The resulting message is registered under key 7 on every path, including the default
		// one.
		MessageManager.ErrorMessages.addNew(7, message);
		return message;
	}

	/**
	 * metoda konfigurująca widok po wczytaniu profilu (ustawia i uruchamia  viewpager i jego fragmenty)
	 * @param profile profil
	 */
	private void setupView(UserProfile2 profile) {
		// real total view setup
		ToolbarActionBar toolbarActionBar = getTBAB();
		// The title is sized 14 and the two-line subtitle 12.
		toolbarActionBar.setSizedTitle(getResources().getString(R.string.showProfileActivity_title), 14L);
		// set color
		int colorResId = getResources().getColor(ProfileItem2.getOnlineFlagColor(profile.getOnlineFlag(),
						false));
		// set subtitle
		String subTitleOnly = profile.getProfileName() + IHtmlParts.STRING_SPACE + IHtmlParts.ONLINE_DOT;
		// For example, name "user1" gives "user1", a space and the online dot. If a last login
		// exists, it is added on a new line without its prefix.
		if (profile.getLasLogin() != null) {
			subTitleOnly+=IHtmlParts.LINE_FEED+profile.getLasLogin().replace(LAST_LOGIN_PREFIX, AsciiStrings.STRING_EMPTY);
		}
		String subTitle = subTitleOnly;
		// The span colours only the online dot inside the subtitle.
		SpannableStringBuilder coloredTitle = UtilsGraphics.getSpan(subTitle, String.valueOf(IHtmlParts.ONLINE_DOT),  colorResId);
		toolbarActionBar.setSizedSubTitle2Lines(coloredTitle, 12L);
		// wlaczam zamykanie dzieki temu i zewnetrznie ustawionemu kolorowi
		setHeadsAsUpLeft(true);
		// ustawiam viewpager
		try {
			// The pager is built from the fragments set by onProfileInfo. If an
			// InstantiationException is thrown, it is logged and the pager is not set.
			ViewPager viewPager = UtilsActivities.setupDefaultViewPagerAndTabLayout(this, returnFragmentsVector());
			setViewPager(viewPager);
			UtilsActivities.setDefaultTaLayoutDesign(getMainView().getRootView(), getSettings());
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		ActionView preferredActionView = getPreferredActionView(getMainView().getRootView());
		// ustawiam uprawnienia
		if(preferredActionView!=null) {
			requestInvalidateActionView(getRootView());
			// Logged-out users are restricted to option group 0, logged-in users to group 1.
			if(!getSessionManager().getCurrentUser().getSession().isLoggedIn()) {
				// niezalogowani widzą pierwsza grupę opcji
				preferredActionView.restrictAccessTo(0);
			}// else
			else {
				// zalogowani widzą druga grupę opcji
				preferredActionView.restrictAccessTo(1);
			}
		}
		// zapamiętaj bieżący profil
		currentProfile = profile;
		// The progress indicator is hidden last, after currentProfile has been stored.
		getMainView().postHideProgress();
	}


	private boolean sendProfileError(LinerListener informObserver, String message) {
		// A negative message is registered under key 8, then the liner observer is queued to the
		// handler with sendMessage. The method always returns true.
		MessageManager.ErrorMessages.addNew(8,
				MessageManager.ErrorMessages.createNewNegativeMessage(message));
		Message m = new Message();
		m.what = 11;
		m.obj = informObserver;
		(getServiceInformHandler()).sendMessage(m);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getAdsInterface(this);
	}
}
