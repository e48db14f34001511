package pl.torvavik.base.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.activities.TrackStateActivity;
import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.android.annotations.res.StyleRes;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.localization.ResourceLocalizer;
import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.android.views.NoDefaultSpinner;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.views.listeners.IOnView;
import pl.torvavik.base.android.widgets.ExSwitch;
import pl.torvavik.base.android.window.UtilsWindow;
import pl.torvavik.base.android.window.WindowManagerGlobal;
import pl.torvavik.base.android.window.BinderWindow;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.HiddenOverride;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.Unused;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.interfaces.cancelable.IOnCancel;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.app.AndroidBaseApp;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.SpinnerAdapterWithItems;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnSwitchCallback;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

/**
 * Class ExtendedDialog2 extends base android Dialog
 */

public class ExtendedDialog2 extends Dialog implements TrackStateActivity.ITrackStateObserver {
	/**
	 * Field names used with reflection: M_TOKEN is read from an Activity, WINDOW, CREATED, SHOWING
	 * and CANCELED are written on the Dialog base class, and APP_TOKEN is written on Window.
	 * ID_NONE is the id a dialog carries until setId gets a non-empty value.
	 */
	final public static String M_TOKEN = "mToken";
	final public static String ID_NONE = "exN0ne";
	final public static String WINDOW = "mWindow";
	final public static String CREATED = "mCreated";
	final public static String SHOWING = "mShowing";
	final public static String CANCELED = "mCanceled";
	final public static String APP_TOKEN = "mAppToken";
	/**
	 *
	 */
	public final static int BUTTON_CONFIRM = 22;
	/**
	 * Extra "which" codes next to the DialogInterface ones. getButton maps 22, 23 and 24 to
	 * btnConfirm, btnCancel and btnAdd, and setButtonInternal picks the drawable for each from
	 * these codes.
	 */
	public static final int BUTTON_CANCEL = 23;
	public static final int BUTTON_ADD = 24;

	//---------
	private static final int MAX_TEXT_LINES = 5;
	/**
	 * SHOW_POSTPONE_DELAY_MS is 2000 ms, the delay showOrPostponeForPermissions uses while
	 * permissionWaitPending is set. MAX_LIST_LIMIT is the starting listLimit, so isReachedLimit
	 * reports true only once an adapter view holds Integer.MAX_VALUE items.
	 */
	private static final long SHOW_POSTPONE_DELAY_MS = 2 * 1000;
	private static final int MAX_LIST_LIMIT = Integer.MAX_VALUE;
	/**
	 * WHICH_NONE marks "no which code given": setButtonInternal then takes the code from the
	 * button's id, and getWhichOfButton returns it for views that are none of the dialog buttons.
	 * NO_ID is compared with the message view id in inflatePromptView.
	 */
	private static final int WHICH_NONE = -99;
	private static final int NO_ID = -1;
	private static final int ZERO_VALUE = 0;
	//---------
	private static final Object LOG_TAG = "EX.DI";
	/**
	 * All logging goes to the root logger of DLogger; isStrictDebugEnabled gates the extra
	 * warnings and stack traces written in onTackedEvent, onWindowDismissed and dismiss.
	 */
	private static Logger getLogger(){
		return DLogger.get().getRootLogger();		
	}
	
	boolean isStrictDebugEnabled(){
		return DLogger.get().isStrictDebugEnabled();
	}
	//---------
	protected static int MARGIN_STANDARD = 20;
	/**
	 * Static and not final, so a change affects every dialog built afterwards: MARGIN_STANDARD
	 * sets list, switch and expandable-view margins, BUTTON_PANEL_TOP_MARGIN and PROMPT_TOP_MARGIN
	 * are used when a prompt is added, and SPACER_HEIGHT is the height given to btnPanelSpacer.
	 */
	protected static int BUTTON_PANEL_TOP_MARGIN = 10;
	protected static int PROMPT_TOP_MARGIN = 10;
	protected static int SPACER_HEIGHT = 10;

	/**
	 *
	 */
	private static final int ROOT_VIEW_ID = UtilsViewsBase.generateViewId();
	/**
	 * Ids are generated once per class load, so every instance uses the same values: the root view
	 * gets ROOT_VIEW_ID when its layout has none, adapter views without an id get
	 * DEFAULT_ADAPTER_VIEW_ID, the prompt container gets PROMPT_VIEW_ID and the expandable list
	 * gets DATA_EXPANDABLE_VIEW_ID.
	 */
	private static final int DEFAULT_DIALOG_VIEW_ID = UtilsViewsBase
			.generateViewId();
	private static final int PROMPT_VIEW_ID = UtilsViewsBase.generateViewId();
	public static final int DEFAULT_ADAPTER_VIEW_ID = UtilsViewsBase
	.generateViewId();
	private static final int SECONDARY_VIEW_ID = UtilsViewsBase.generateViewId();
	private static final int DATA_EXPANDABLE_VIEW_ID = UtilsViewsBase.generateViewId();
	/**
	 *
	 */
	@Nullable
	private RelativeLayout contentRootLayout;
	/**
	 * contentRootLayout (rlRootContent) holds the message and, once added, the prompt row;
	 * contentLayout (rlContent) receives addToContentLayout views, switches, expandable lists and
	 * any adapter view that is not a ListView. Both stay null until the root is inflated.
	 */
	@Nullable
	private RelativeLayout contentLayout;
	private RelativeLayout titleLayout;
	private TextView titleView;
	private ImageView titleIcon;
	private TextView messageView;
	/**
	 * backgroundSet turns true once backgroundDrawable has been placed in backgroundView.
	 * setBackGround clears it so that ensureBackGround applies the new drawable, either at once if
	 * the root exists or later from onCreate.
	 */
	private boolean backgroundSet = false;
	private Drawable backgroundDrawable;
	private LinearLayout buttonPanel;
	@Nullable
	private AdapterView adapterView;
	/**
	 * True once ensureAdapterView has attached the current adapterView. ensureAdapterViewDetached
	 * resets it, and isRootContentListView needs it before treating the content as list header or
	 * footer.
	 */
	private boolean adapterViewEnsured;
	/**
	 *
	 */
	private IOnInput<ExtendedDialog2> promptListener;
	@Nullable
	private View promptView;
	private EditText promptInputView;
	private TextView promptLabelView;
	/**
	 *
	 */
	private float dialogWidth;
	private float dialogHeight;
	private ThinButton adapterActionButton;
	@Nullable
	private Parcelable parcelable;
	/**
	 * Set by dismiss after the first real dismissal and cleared again after super.show succeeds,
	 * so repeated dismiss calls between two shows do nothing. getDialogsById filters on it.
	 */
	private boolean dismissed = false;
	/**
	 * property to ignored intercepted on list 
	 */
	private boolean disallowInterceptOnList = true;
	private ImageView backgroundView;
	/**
	 * Read only by the pause branch of onTackedEvent.
	 */
	private boolean dismissOnPause;
	private IExtDrawable toolbarExDrawable;
	@Nullable
	private IExtDrawable backgroundExDrawable;
	@Nullable
	private IExtDrawable defaultExDrawable;
	@Nullable
	private IExtDrawable neutralExDrawable;
	@Nullable
	private IExtDrawable cautionExDrawable;
	/**
	 * Filled lazily by getRootDialogView; peekRootDialogView reads it without inflating, which
	 * ensureBackGround relies on.
	 */
	@Nullable
	private ViewGroup rootDialogView;
	/**
	 * Shared by every switch added with addSwitch; each call replaces it, and the switch listeners
	 * read the field at change time.
	 */
	private IOnSwitchCallback switchCallback;
	/**
	 * bool value for permission wait
	 */
	private boolean permissionWaitPending;

	/**
	 * button panel placed before content
	 */
	private boolean buttonPanelBeforeContent;

	/**
	 * private list limit
	 */
	private int listLimit = MAX_LIST_LIMIT;

	/**
	 * private dialog id
	 */
	private String dialogId = ExtendedDialog2.ID_NONE;

	/**
	 * is dismiss on stop but not finishing context activity
	 */
	private boolean dismissOnStopNotFinishing = true;

	/*framework dialog panel ids*/
	int topPanelId;
	/**
	 * Hard-coded integer ids set in the constructor and kept as given; getPanel can look any such
	 * id up in the decor.
	 */
	int customPanelId;
	int contentPanelId;
	int buttonPanelId;
	int titleId;
	int titleDividerId;

	/**
	 *
	 * @param id
	 */
	public void setId(String id) {
		// Null or empty ids fall back to ID_NONE, so dialogId is never null and hasId can call
		// equals on it. Example: setId("") makes hasId(ID_NONE) true.
		this.dialogId = (id == null || id.length() <= 0) ?
				ExtendedDialog2.ID_NONE : id;
	}

	/**
	 *
	 * @param id
	 * @return return true if an argument provided got id is equal
	 * dialog id
	 */
	protected boolean hasId(String id){
		// Returns false for a null argument, since equals on a non-null string with null is false.
		return dialogId.equals(id);
	}

	/**
	 *
	 * @param id
	 * @return filter dialogs for specific id
	 */
	public static List<ExtendedDialog2> getDialogsById(String id,
													                          boolean showing,
													                          boolean dismissed){
		// Reads every ExtendedDialog2 registered as a window callback and keeps those whose id
		// matches. Each true flag adds a filter and a false flag means no filter: (id, true,
		// false) keeps showing dialogs, (id, false, true) keeps dismissed ones and (id, false,
		// false) keeps all with that id. hasID drops null entries.
		List<ExtendedDialog2> callbacksAsDialog = getAllCallbackAsExtDialog();
		List<ExtendedDialog2> filtered = new ArrayList<>();
		if(callbacksAsDialog!=null){
			for (ExtendedDialog2 d:callbacksAsDialog) {
				boolean dShowing = (d!=null && d.isShowing());
				boolean dismissedFlag = (d!=null && d.dismissed);

				if(	   ExtendedDialog2.hasID(d, id)
					&& (!showing || dShowing)
					&& (!dismissed || dismissedFlag))
					filtered.add(d);
			}
		}
		return filtered;
	}

	public static boolean hasAnyDialogsById(String id) {
		// True if any registered dialog carries the id, whatever its showing or dismissed state.
		List<ExtendedDialog2> dialogsById = getDialogsById(id,
				false,
				false);
		return (dialogsById != null && dialogsById.size() > 0);
	}

	/**
	 * True if a registered dialog with this id has its dismissed flag set.
	 */
	public static boolean isDismissedAnyDialogsById(String id) {
		List<ExtendedDialog2> dialogsById = getDialogsById(id,
				false,
				true);
		return (dialogsById != null && dialogsById.size() > 0);
	}

	/**
	 * True if a registered dialog with this id is currently showing.
	 */
	public static boolean isShowingAnyDialogsById(String id) {
		List<ExtendedDialog2> dialogsById = getDialogsById(id,
				true,
				false);
		return (dialogsById != null && dialogsById.size() > 0);
	}

	/**
	 *
	 * @param ed
	 * @param id
	 * @return true if has that id
	 */
	public static boolean hasID(ExtendedDialog2 ed, String id){
		// Null-safe wrapper around hasId, used as the filter in getDialogsById.
		return (ed != null && ed.hasId(id));
	}

	/**
	 *
	 * @return
	 */
	public ImageView getBackgroundView(){
		return this.backgroundView;
	}

	public IBinder peekBinder(){
		// Returns the token given to the constructor, possibly null; show() puts it into the
		// window attributes only when useBinder is also set.
		return this.windowToken;
	}
	
	public static <T> T getActivityFieldObject(final Activity instance,
			final String fieldName,
			final Class<T> forClass) {
		// Delegates to ReflectionsBase to read the named field from the instance and type it as
		// forClass.
		return ReflectionsBase.getFromClassObjectForRecursively(instance, fieldName, forClass);
	}
	
	public static IBinder getToken(Activity activity) {
		// Reads the activity's "mToken" field as an IBinder.
		return getActivityFieldObject(activity, M_TOKEN, IBinder.class);
	}

	/**
	 *
	 * @param one
	 * @return  if one provide return adopted one instead
	 */
	public IBinder getBinder(boolean one){
		// one=true returns the token read from the activity behind getContext(); false returns the
		// token stored at construction.
		Context context = getContext();
		Activity activity = UtilsActivitiesBase.getActivityOnContext(context);
		return (one) ? ExtendedDialog2.getToken(activity) : peekBinder();
	}

	/**
	 * Writes the token into the Window's "mAppToken" field through reflection. Nothing happens
	 * without a window, and reflection failures are printed, not thrown.
	 */
	private void setBinder(IBinder token) {
		Window window  = getWindow();
		if(window!=null){
			try {
				Field field = Window.class.getDeclaredField(APP_TOKEN);

				UtilsAccessible.setAccessible(field, true);
				field.set(window, token);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * set any data
	 * @param object
	 */

	public void setParcelable(Parcelable object){
		// Arbitrary payload carried by the dialog for its callers; it is not saved or restored by
		// this class.
		this.parcelable = object;
	}

	/**
	 *
	 * @return
	 */
	@Nullable
	public Parcelable getParcelable(){
		return this.parcelable;
	}

	@Override
	public void onTackedEvent(TrackStateActivity activity, int state) {

		// Called by a TrackStateActivity this dialog observes. Nothing runs while
		// blockReceivingTrackedEvents(true) is in force, and showing is captured only for the log
		// lines.
		if(!isTrackedEventBlocked()){
			/*get if showing*/
			boolean showing = isShowing();
			/*switch for state*/
			switch (state){
				case 6: /*pause*/
					// Pause dismisses only after setDismissOnPause(true); by default the dialog
					// stays.
					if(isDismissOnPause()) {
						if(isStrictDebugEnabled()) {
							ExtendedDialog2.getLogger()
											.warn("{}:onTackedEvent() " +
															"AUTO DISMISSING SHOWING[{}] DIALOG " +
															"ON TRACKED STATE [PAUSE]",
											ExtendedDialog2.LOG_TAG,showing);
						}
						/*dismis if configured*/
						this.dismiss();
					}
					break;
				case 7: /*stop*/
					// Stop dismisses when isDismissOnStopWhenFinish is true, which by default
					// holds in every case, because dismissOnStopNotFinishing starts as true.
					if(isDismissOnStopWhenFinish(activity)){
						if(isStrictDebugEnabled()){
							ExtendedDialog2.getLogger().warn("{}:onTackedEvent() " +
											"AUTO DISMISSING SHOWING[{}] DIALOG " +
											"ON TRACKED STATE [STOP]",
									ExtendedDialog2.LOG_TAG,showing);
						}
						/*dismis if configured*/
						this.dismiss();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * to be visible in log
	 * @param activity
	 * @return
	 */
	@Keep
	private boolean isDismissOnStopWhenFinish(TrackStateActivity activity){
		// Example: activity null or finishing gives true; activity alive gives
		// dismissOnStopNotFinishing, so after setDoNotDismissWhenNotFinishingOnStop(true) a stop
		// without finishing keeps the dialog.
		return activity == null
				|| activity.isFinishing()
				|| (!activity.isFinishing()) && dismissWhenNotFinishingOnStop();
	}

	/**
	 * to be visible in log
	 * @return
	 */
	@Keep
	private boolean dismissWhenNotFinishingOnStop(){
		return this.dismissOnStopNotFinishing;
	}

	/**
	 * to be visible in log
	 * @param dontDismissOnStopNotFinishing
	 * @return
	 */
	@Keep
	public final ExtendedDialog2 setDoNotDismissWhenNotFinishingOnStop(boolean dontDismissOnStopNotFinishing){
		// Stores the inverse, so true here means "keep the dialog when the activity stops without
		// finishing".
		this.dismissOnStopNotFinishing = !dontDismissOnStopNotFinishing;
		return this;
	}
	/*------------------------------------------------------------------------------------------*/
	/**
	 * tracked events blocked
	 */
	private boolean trackedEventsBlocked = false;

	/*------------------------------------------------------------------------------------------*/

	/**
	 *
	 * @return
	 */
	private boolean isTrackedEventBlocked(){
		return this.trackedEventsBlocked;
	}

	/**
	 *
	 * @param block - if blocked or not event
	 * @return
	 */
	public ExtendedDialog2 blockReceivingTrackedEvents(boolean block){
		// While blocked, onTackedEvent ignores pause and stop, so neither setting can dismiss the
		// dialog.
		this.trackedEventsBlocked = block;
		return this;
	}

	/**
	 * automatically dismiss on paused activity
	 * @return true if dialog is dismissed when tracked activity pauses
	 */
	public boolean isDismissOnPause() {
		return this.dismissOnPause;
	}

	/**
	 * set if dialog should be dismissed when tracked activity is
	 * being paused
	 * @param dismissOnPause
	 */
	public void setDismissOnPause(boolean dismissOnPause) {
		this.dismissOnPause = dismissOnPause;
	}

	/**
	 * 
	 * @param onOutside
	 * @return
	 */
	public ExtendedDialog2 setCancelableAll(boolean onOutside){
		// Applies the same flag to back-key cancelling and to touches outside the window.
		this.setCancelable(onOutside);
		
		return this.setCancelableOnTouchOutside(onOutside);
	}

	/**
	 * 
	 * @param onOutside
	 * @return
	 */
	public ExtendedDialog2 setCancelableOnly(boolean onOutside){
		// Changes only back-key cancelling; outside-touch behaviour stays as it was.
		this.setCancelable(onOutside);
		
		return this;
	}	
	
	/**
	 * 
	 * @param onOutside
	 * @return
	 */	
	public ExtendedDialog2 setCancelableOnTouchOutside(boolean onOutside){
		this.setCanceledOnTouchOutside(onOutside);
		
		return this;
	}
	
	/**
	 * 
	 * @param id
	 * @return
	 */
	public ExtendedDialog2 setIcon(int id){
		this.setIcon(id, null);
		return this;
	}
	
	/**
	 * 
	 * @param id
	 * @param l
	 * @return
	 */
	public ExtendedDialog2 setIcon(int id, View.OnClickListener l){
		Drawable d;
		// An id of 0 yields a null drawable, which the Drawable overload turns into a hidden icon
		// with no image.
		if(id!=0){
			Context c = this.getContext();			
			d = c.getResources().getDrawable(id);	
		}else{
			d = null;
		}
		
		return this.setIcon(d, l);
	}	
	
	/**
	 * 
	 * @param d
	 * @return
	 */
	public ExtendedDialog2 setIcon(Drawable d){
		this.setIcon(d, null);
		return this;
	}
	/**
	 * 
	 * @param d
	 * @param l
	 * @return
	 */
	public ExtendedDialog2 setIcon(Drawable d, View.OnClickListener l){
		// getTitleIv inflates the root if needed, so the icon can be set before the dialog is
		// shown; visibility follows whether d is null through UtilsViewsBase.visibleGone.
		ViewGroup rootView = getRootDialogView();
		ImageView titleIv = getTitleIv();
		if(titleIv != null) {
			int vis = UtilsViewsBase.visibleGone(d != null);
			titleIv.setVisibility(vis);
			titleIv.setImageDrawable(d);
			titleIv.setOnClickListener(l);
		}
		return this;
	}

	/**
	 * show measure
	 * @param drawableResToShow
	 */
	public void setIconShowImageDrawableHelp(final int drawableResToShow){
		// Puts the info icon in the title with a click handler that starts
		// ShowImageDrawableActivity, passing drawableResToShow under RES_ID_KEY.
		this.setIcon(R.drawable.info_draw_32, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting to the clicked view starts the activity on a later pass of the message
				// queue, after the click has been handled.
				v.post(new Runnable() {
					@Override
					public void run() {
						Context context = v.getContext();
						Intent intent = UtilsIntent.getFinishIntentWithAppCode(
								context,
								ShowImageDrawableActivity.class);
						intent.putExtra(ShowImageDrawableActivity.RES_ID_KEY,drawableResToShow);
						context.startActivity(intent);
					}
				});
			}
		});
	}

	/**
	 * add to promp view below
	 * @param toAddToPrompt
	 * @param rule - rule of condition
	 * @return
	 */
	public boolean addToPromptView(View toAddToPrompt,int rule) {
		// Works only after addPromptView has created the prompt container and it has a child;
		// otherwise returns false. The new view must already carry RelativeLayout.LayoutParams,
		// because the rule (for example RelativeLayout.BELOW) is added relative to the container's
		// first child.
		ViewGroup promptView = (ViewGroup) getPromptView();
		if(promptView!=null && promptView.getChildCount() > 0){

			View childAt = promptView.getChildAt(0);

			RelativeLayout.LayoutParams lpnew  = (RelativeLayout.LayoutParams)
																			toAddToPrompt.getLayoutParams();

			lpnew.addRule(rule, childAt.getId());

			promptView.addView(toAddToPrompt);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 
	 * @return
	 */
	public Resources getResources() {
		// Resources of the constructor context, null when that context was null.
		return this.resources;
	}

	/**
	 * Shows only when not already showing; one overload takes the library's own Dialog type, the
	 * other the platform Dialog.
	 */
	public static void showDialog(pl.torvavik.base.android.Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void showDialog(Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Skips dialogs that are not showing, then dismisses through the DialogInterface overload.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dismissDialog((DialogInterface) dialog);
		}
	}

	public static void dismissDialog(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public CharSequence getString(@StyleRes.StringRes int resId) {
		// Returns null instead of throwing when the dialog has no resources.
		return (getResources() != null) ? getResources().getString(resId) : null;
	}

	public ExtendedDialog2 addPromptInputViewHint(int hintResId) {
		EditText promptInputView = getPromptInputView();
		if (promptInputView != null) {
			promptInputView.setHint(hintResId);
		}
		return this;
	}

	public void setButtonVisible(int which, boolean visible) {
		// Hides or shows the button that getButton picks for this code; unknown codes reach bt1
		// through getButton's default branch.
		ThinButton button = getButton(which);
		if (button != null) {
			int visibility = UtilsViewsBase.visibleGone(visible);
			button.setVisibility(visibility);
		}
	}
	
	/*------------------------------------------------------------------------------------------*/
	/*private iface*/
	private final List<IOnShowListener> showListeners;
	private final Context context;
	private CharSequence dialogTitle;
	private CharSequence dialogMessage;
	private final Resources resources;
	/**
	 * Token from the constructor; show() writes it into the window attributes when useBinder is
	 * set.
	 */
	private IBinder windowToken;
	@Nullable
	private final WindowManager windowManager;
	/**
	 * Asks WindowManagerGlobal whether the last registered window callback is an ExtendedDialog2.
	 */
	public static boolean isLastCallbackAsExtDialog(){
		return WindowManagerGlobal.isLastCallbackAs(ExtendedDialog2.class);
	}
	public static List<ExtendedDialog2> getAllCallbackAsExtDialog(){
		// Copies the registry values into a new list, so callers can change the result without
		// touching the registry.
		Map<Integer,ExtendedDialog2> allCallbackAs = WindowManagerGlobal.getCallbacksMapAs(ExtendedDialog2.class);
		return new ArrayList<>(allCallbackAs.values());
	}

	public static Map<Integer,ExtendedDialog2> getCallbacksMapkAsExtDialog(){
		Map<Integer,ExtendedDialog2> callbacksMap = WindowManagerGlobal.getCallbacksMapAs(ExtendedDialog2.class);
		return callbacksMap;
	}

	private void addWindow(Context context){
		WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		params.height = height/3;
		params.width = width;
		params.x = 0;
		params.y = 0;

		params.format = PixelFormat.TRANSLUCENT;

		LinearLayout ly1 = new LinearLayout(context);
		ly1.setOrientation(LinearLayout.HORIZONTAL);

		wm.addView(ly1, params);

	}

	/**
	 *
	 * @param context
	 * @param token
	 * @param dialogViewId
	 * @param title
	 * @param message
	 * @param cancelable
	 * @param cancelListener
	 */
	private ExtendedDialog2(Context context, IBinder token,int dialogViewId, CharSequence title,CharSequence message,boolean cancelable, OnCancelListener cancelListener){
		// Every constructor chain ends here. The chains through the (context, token, id, title,
		// message) constructor pass cancelable=false, while the protected (context, cancelable,
		// listener) constructor forwards its own values. Title and message are only stored here
		// and reach the views when the root is first inflated.
		super(context,cancelable,cancelListener);
		/*framework dialog panel ids*/
		this.topPanelId = 16909058;
		this.customPanelId = 16909056;
		this.contentPanelId = 16909053;
		this.buttonPanelId = 16909049;
		this.titleId = android.R.id.title;
		this.titleDividerId = 16908923;
		this.windowToken = token;
		// Taken from the context so it can be handed out by getWindowManager.
		this.windowManager = (context!=null)? (WindowManager)context.getSystemService(Context.WINDOW_SERVICE) : null;
		/*create list*/
		this.showListeners = new ArrayList<>();
		/*store context*/
		this.context = context;
		/*set title*/
		this.dialogTitle = title;
		/*set message*/
		this.dialogMessage = message;
		/*set resources*/
		this.resources = (context != null) ? context.getResources() : null;
	}

	/**
	 * Set by initializedDialog from the factory flag; show() uses the stored token only when this
	 * is true and the token is non-null.
	 */
	public void setUseBinder(boolean use){
		this.useBinder = use;
	}

	/**
	 *
	 */
	private boolean useBinder;

	/**
	 *
	 * @return
	 */
	private boolean useBinder(){
		return this.useBinder;
	}

	@NonNull
	public WindowManager getWindowManager() {
		// Can be null when the dialog was built with a null context.
		return this.windowManager;
	}

	@Override
	public Window getWindow() {
		return super.getWindow();
	}

	private void setWindow(Window window){
		try {
			Field field;
			// Replaces the Dialog base class's "mWindow" field through reflection; reflection
			// failures are printed, not thrown.
			field = Dialog.class.getDeclaredField(WINDOW);
			UtilsAccessible.setAccessible(field, true);
			field.set(this, window);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ustawia tło
	 * @param drawable
	 * @return
	 */
	public ExtendedDialog2 setBackGround(Drawable drawable){
		// Stores the drawable and clears backgroundSet so the new drawable is applied now if the
		// root exists, or later in onCreate.
		this.backgroundDrawable = drawable;
		this.backgroundSet = false;
		ensureBackGround();
		return this;
	}
	
	private void ensureBackGround(){
		// Uses peekRootDialogView so that setting a background never forces inflation; before
		// inflation the drawable only waits in backgroundDrawable.
		View root  = peekRootDialogView();
		if (root!=null && !this.backgroundSet) {
			ImageView bgV = getBackgroundView();
			if(bgV!=null){
				bgV.setImageDrawable(this.backgroundDrawable);
				this.backgroundSet = true;
			}
		}
	}

	/**
	 *
	 * @param dialog
	 */
	public static boolean postOnMainQue(final ExtendedDialog2 dialog, final Looper looper){
		// Passes no looper to showOnQueUnconditionally, which posts to the main looper.
		return dialog != null && dialog.showOnQueUnconditionally(null);
	}

	/**
	 *
	 * @param dialog
	 * @param looper
	 * @return
	 */
	public static boolean postOnQue(ExtendedDialog2 dialog, Looper looper) {
		return dialog != null && dialog.showOnQueUnconditionally(looper);
	}

	public static boolean postOnQue(final ExtendedDialog2 dialog,
									Looper looper,
									IOnCancel<Runnable> onCancel,
									final boolean onNullCancel,
									long delay) {

		return dialog != null && dialog.showOnQue(looper,onCancel, onNullCancel, delay);
	}

	/**
	 * show on given thread unconditionally
	 * @return true if message poster
	 */
	public boolean showOnMainQueUnconditionally(){
		return showOnQueUnconditionally(null);
	}

	/**
	 * unconditionally to given looper for immediate show
	 * @param looper
	 * @return true if posted
	 */
	public boolean showOnQueUnconditionally(Looper looper){
		return showOnQue(looper,null,true, 0L);
	}

	/**
	 * unconditionally to given looper for postponed delayed show
	 * @param looper
	 * @return true if posted
	 */
	public boolean showOnQueUnconditionally(Looper looper, long delay){
		return showOnQue(looper,null,true, delay);
	}

	/**
	 * show passed dialog showing on thread(looper)
	 * @param looper
	 * @param onCancel
	 * @param onNullCancel
	 * @return true if
	 */
	public boolean showOnQue(Looper looper, final IOnCancel<Runnable> onCancel,
							 final boolean onNullCancel, long delay) {
		// Posts to a Handler on the given looper, or the main looper when null, and returns
		// postDelayed's result, meaning the runnable was queued, not that the dialog showed.
		// Example: showOnQueUnconditionally(null, 500) queues a show on the main thread after at
		// least 500 ms.
		return new Handler(looper == null ? Looper.getMainLooper() : looper)
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Shows when no canceller is given and onNullCancel is true, or when the
						// canceller says this runnable is not cancelled; it receives the runnable
						// itself so it can tell posts apart. With onCancel null and onNullCancel
						// false, nothing is shown.
						if (/*confirm check for null listener*/
								(onCancel == null && onNullCancel)
										/*confirm canceled*/
										|| (onCancel != null && !onCancel.isCanceled(this))) {
							show();
						}
					}
				}, delay);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			int title) {
		// Resolves the title from resources, so context must be non-null.
		String stTitle = context.getResources().getString(title);
		return createThemedDialog(context,stTitle);
	}
	
	
	public static ExtendedDialog2 createThemedDialog(Context context,
			CharSequence name) {
		// Continues without a session manager and without the binder.
		return createThemedDialog(context,(ISessionManager)null,false,name, null);
	}
	
	/**
	 * 
	 * @param context kontekst activity
	 * @param title id zasobu stringowego tytułu
	 * @param message id zasobu stringowego tresci
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context,
			int title, int message) {
		String stTitle = context.getResources().getString(title);
		String stMessage = context.getResources().getString(message);
		return createThemedDialog(context,stTitle, stMessage);
	}
	
	/**
	 * 
	 * @param context kontekst activity
	 * @param title tytuł
	 * @param message treść
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context,
			CharSequence title, CharSequence message) {
		return createThemedDialog(context, (ISessionManager)null,false, title, message);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
													 ISessionManager iSessionManager, View contentView) {
		// Adds the view to the content layout right after creation, which inflates the root at
		// that point.
		return createThemedDialog(context, iSessionManager, false).addToContentLayout(contentView);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
													 ISessionManager iSessionManager) {
		return createThemedDialog(context,iSessionManager,false);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
													 ISessionManager iSessionManager,
													 boolean useBinder) {
		return createThemedDialog(context,iSessionManager,useBinder,null,null);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			ISessionManager iSessionManager,
			int title) {
		String stTitle = context.getResources().getString(title);
		return createThemedDialog(context,iSessionManager,stTitle);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			ISessionManager iSessionManager,
			CharSequence name) {
		return createThemedDialog(context,iSessionManager,false,name, null);
	}

	/**
	 *
	 * @param context kontekst activity
	 * @param iSessionManager - session manager
	 * @param title id zasobu stringowego tytułu
	 * @param message id zasobu stringowego tresci
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context,
			ISessionManager iSessionManager,
			int title, int message) {
		String stTitle = context.getResources().getString(title);
		String stMessage = context.getResources().getString(message);
		return createThemedDialog(context, iSessionManager, stTitle, stMessage);
	}

	/**
	 *
	 * @param context kontekst activity
	 * @param iSessionManager - session manager
	 * @param title tytuł
	 * @param messageTest treść
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context, ISessionManager
			iSessionManager, CharSequence title, CharSequence messageTest) {
		return createThemedDialog(context,iSessionManager,false, title, messageTest);
	}

	/**
	 *
	 * @param context
	 * @param iSessionManager
	 * @param useBinder
	 * @param title
	 * @param message
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context,
			ISessionManager iSessionManager,boolean useBinder, CharSequence title, CharSequence message) {
		// Tries the reflective path first; if it throws, a dialog is built with the private
		// (context, title, message) constructor, so the fallback has no token, and it is still
		// themed and flagged by initializedDialog.
		ExtendedDialog2 ed;
		try {
            ed = createThemedDialogOrThrow(ExtendedDialog2.class, context, iSessionManager,
										useBinder,title, message);
		} catch (InstantiationException e) {
			ed = initializedDialog(
					new ExtendedDialog2(context,title, message),
					iSessionManager,
					useBinder);
        }
		return ed;
	}

	/***
	 * create custom dialog or throw exceptionS
	 * @param context
	 * @param title
	 * @param message
	 * @return
	 * @throws InstantiationException
	 */
	public static <E extends ExtendedDialog2> E createThemedDialogOrThrow(Class<E> extendingClass,
			Context context,
	        ISessionManager iSessionManager,
	        boolean useBinder,
	        CharSequence title,
	        CharSequence message)
			throws InstantiationException {
        E ed;
        try {
            // The session manager's root binder is used only when useBinder is set and a manager
            // was given; otherwise the token is null.
            IBinder binderToUse = (iSessionManager != null && useBinder)
					? iSessionManager.getRootBinder() : null;
            // Inner subclasses are looked up with the enclosing type as first constructor
            // argument, and null is passed for it. A top-level or static nested class uses the
            // four-argument constructor.
            Class<?> outerType = Modifier.isStatic(extendingClass.getModifiers()) ? null : extendingClass.getEnclosingClass();
            // A subclass must declare a constructor taking (Context, IBinder, CharSequence,
            // CharSequence), plus the enclosing type first if it is an inner class; for
            // ExtendedDialog2 itself the public four-argument constructor matches.
            Constructor<E> constructor =  (outerType != null)
										? extendingClass.getDeclaredConstructor(outerType,
                                                                            Context.class,
                                                                            IBinder.class,
                                                                            CharSequence.class,
                                                                            CharSequence.class
															    )
										: extendingClass.getDeclaredConstructor(Context.class,
																			IBinder.class,
																			CharSequence.class,
																			CharSequence.class
																	);
            // getDeclaredConstructor can return a non-public constructor, so access is opened
            // before newInstance.
            UtilsAccessible.setAccessible(constructor, true);
            ed = (outerType != null)
                    ? constructor.newInstance(null, context, binderToUse, title, message)
                    : constructor.newInstance(context, binderToUse, title, message);
            initializedDialog(ed,iSessionManager, useBinder);
        } catch (Exception e) {
            // Any failure, including one thrown from inside initializedDialog, is printed and
            // rethrown as InstantiationException carrying only the message.
            e.printStackTrace();
            throw new InstantiationException("Cant instantiate dialog: "+e.getMessage());
        }
        return ed;
    }

	public static ExtendedDialog2 createThemedDialog(Context context,
													 ISettings iSettings, View contentView) {
		return createThemedDialog(context, iSettings, false).addToContentLayout(contentView);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			ISettings iSettings) {
		return createThemedDialog(context,iSettings,false);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			ISettings iSettings,
			boolean useBinder) {
		return createThemedDialog(context,iSettings,useBinder,null,null);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			ISettings iSettings,
			int title) {
		String stTitle = context.getResources().getString(title);
		return createThemedDialog(context,iSettings,stTitle);
	}

	public static ExtendedDialog2 createThemedDialog(Context context,
			ISettings iSettings,
			CharSequence name) {
		return createThemedDialog(context,iSettings,false,name, null);
	}

	/**
	 * 
	 * @param context kontekst activity
	 * @param iSettings - app settings
	 * @param title id zasobu stringowego tytułu
	 * @param message id zasobu stringowego tresci
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context, 
			ISettings iSettings,
			int title, int message) {
		String stTitle = context.getResources().getString(title);
		String stMessage = context.getResources().getString(message);
		return createThemedDialog(context, iSettings, stTitle, stMessage);
	}
	
	/**
	 * 
	 * @param context kontekst activity
	 * @param iSettings - app settings
	 * @param title tytuł
	 * @param messageTest treść
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialog(Context context, 
				ISettings iSettings, CharSequence title, CharSequence messageTest) {
		return createThemedDialog(context,iSettings,false,title, messageTest);
	}

	/**
	 *
	 * @param context
	 * @param iSettings
	 * @param title
	 * @param messageTest
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialogUsingBinder(
			Context context,
			ISettings iSettings,
			CharSequence title,
			CharSequence messageTest) {
		return createThemedDialog(context,iSettings,true, title, messageTest);
	}

	/**
	 *
	 * @param context
	 * @param iSettings
	 * @param title
	 * @param messageTest
	 * @return
	 */
	public static ExtendedDialog2 createThemedDialogUsingNoBinder(
			Context context,
			ISettings iSettings,
			CharSequence title,
			CharSequence messageTest) {
		return createThemedDialog(context,iSettings,false, title, messageTest);
	}

	/**
	 *
	 * @param context .
	 * @param iSettings .
	 * @param useBinder .
	 * @param title .
	 * @param message .
	 * @return .
	 */
	public static ExtendedDialog2 createThemedDialog(Context context,
			ISettings iSettings,boolean useBinder, CharSequence title, CharSequence message) {
		ExtendedDialog2 ed;
		try {
            ed = createThemedDialogOrThrow(ExtendedDialog2.class, context, iSettings,
										useBinder,title, message);
		} catch (InstantiationException e) {
			// Same fallback as the session-manager variant: direct construction without a token,
			// then theming.
			ed = initializedDialog(
					new ExtendedDialog2(context,title, message),
					iSettings,
					useBinder);
        }
		return ed;
	}

	/***
	 * create custom dialog or throw exceptionS
	 * @param context
	 * @param title
	 * @param message
	 * @return
	 * @throws InstantiationException
	 */
	public static <E extends ExtendedDialog2> E createThemedDialogOrThrow(Class<E> extendingClass,
			Context context,
	        ISettings iSettings,
	        boolean useBinder,
	        CharSequence title,
	        CharSequence message)
			throws InstantiationException {
        E ed;
        try {
            // The token comes from AndroidBaseApp whenever the settings resolve to one, whatever
            // useBinder says; useBinder only decides later in show() whether the token is applied.
            AndroidBaseApp baseApp = AndroidBaseApp.getAsAndroidApp(iSettings);
            IBinder binderToUse = (baseApp!= null) ? baseApp.getActivityBinder() : null;
            Class<?> outerType = Modifier.isStatic(extendingClass.getModifiers()) ? null : extendingClass.getEnclosingClass();
            Constructor<E> constructor =  (outerType != null)
                    ? extendingClass.getDeclaredConstructor(outerType,
                                                                            Context.class,
                                                                            IBinder.class,
                                                                            CharSequence.class,
                                                                            CharSequence.class
															    )
                    : extendingClass.getDeclaredConstructor(Context.class,
																			IBinder.class,
																			CharSequence.class,
																			CharSequence.class
																	);
            UtilsAccessible.setAccessible(constructor, true);
            ed = (outerType != null)
                    ? constructor.newInstance(null, context, binderToUse, title, message)
                    : constructor.newInstance(context, binderToUse, title, message);
            initializedDialog(ed,iSettings,useBinder);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationException("Cant instantiate dialog: "+e.getMessage());
        }
        return ed;
    }

	/**
	 *
	 * @param extendedDialog
	 * @param iSessionManager
	 * @param <E>
	 * @return
	 */
	public static <E extends ExtendedDialog2> E initializedDialog(final E extendedDialog,
													  ISessionManager iSessionManager,
													  boolean useBinder){
		// Turns the session manager into its settings, or null, and continues with the ISettings
		// variant.
		return initializedDialog(extendedDialog,
				(iSessionManager != null ? iSessionManager.getSettings() : null),
				useBinder
				);
	}

	public static <E extends ExtendedDialog2> E initializedDialog(final E extendedDialog,
			ISettings iSettings,
			boolean useBinder){
		// Theme choice: with no settings and the "S-D" state set, default settings are used;
		// otherwise the given settings, possibly null, go to UtilsThemes.get.
		try {
			/*get theme interface, from default settings if none provided and state set*/
			ITheme ITheme = UtilsThemes.get((iSettings == null && Settings.getState("S-D"))
					? Settings.getDefault() : iSettings);
			/*get settings objects based of drawable*/
			IExtDrawable primColor = (ITheme != null) ? ITheme.getPrimExDrawable() : null;
			IExtDrawable caution = (ITheme != null) ? ITheme.getCautionExDrawable() : null;
			IExtDrawable mainBackground = (ITheme != null) ? ITheme.getBackgroundExDrawable() : null;
			IExtDrawable toolbar = (ITheme != null) ? ITheme.getToolbarExDrawable() : null;
			extendedDialog.setDefaultExtDrawable(
					primColor);
			extendedDialog.setCautionExtBackground(
					caution);
			// Applied at once; since the root is not inflated yet, setBackGround only stores the
			// drawable and onCreate applies it.
			extendedDialog.setBackgroundExtDrawable(
					mainBackground,
					true);
			extendedDialog.setToolbarExtDrawable(
					toolbar);
			extendedDialog.setUseBinder(useBinder);
		}catch (IllegalStateException ise){
			// IllegalStateException and NullPointerException are logged, not thrown, so setters
			// after the failing one, including setUseBinder, are skipped.
			getLogger().warn(ise.getMessage());
		}catch(NullPointerException npx) {
			getLogger().warn(npx.getMessage());
		}
		return extendedDialog;
	}

	/**
	 * 
	 * @param context should be ensured not null by caller
	 * @param themeResId 
	 */
	private ExtendedDialog2(@NonNull Context context,int themeResId) {
	    // Forwards to the (context, dialogViewId, title, message) constructor with no title or
	    // message.
	    this(context,themeResId, null,null);
	}
	
	/**
	 *
	 * @param context
	 */
	public ExtendedDialog2(Context context) {
	    // No token, so show() always takes the context path for dialogs built this way.
	    this(context, null);
	}

	private ExtendedDialog2(Context context,CharSequence title,CharSequence message) {
		this(context,DEFAULT_DIALOG_VIEW_ID,title,message);
	}

	/**
	 * 
	 * @param context
	 * @param dialogViewId
	 */
	private ExtendedDialog2(Context context, int dialogViewId,CharSequence title,CharSequence message) {
	    this(context,null,dialogViewId,title,message);
	}

	/**
	 *
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 */
	protected ExtendedDialog2(@NonNull Context context,
	                          boolean cancelable,
	                          OnCancelListener cancelListener) {
	    // The only chain that passes cancelable and the cancel listener on to Dialog.
	    this(context,null,DEFAULT_DIALOG_VIEW_ID,null,null,cancelable, cancelListener);
	}

	public ExtendedDialog2(Context context,IBinder token){
		this(context,token,DEFAULT_DIALOG_VIEW_ID,null,null);
	}

	public ExtendedDialog2(Context context,IBinder token,CharSequence title){
		this(context,token,DEFAULT_DIALOG_VIEW_ID,title,null);
	}

	public ExtendedDialog2(Context context,IBinder token, CharSequence title,CharSequence message){
		this(context,token,DEFAULT_DIALOG_VIEW_ID,title,message);
	}

	private ExtendedDialog2(Context context,IBinder token, int dialogViewId,CharSequence title,CharSequence message) {
	    // Chains through here start non-cancelable with no cancel listener.
	    this(context,token,dialogViewId,title,message,false,null);
	}

	/**
	 * 
	 * @param c 
	 */
	protected void addTrackStateListener(Context c){
		// Registering and removing both go through setTrackStateListener, so the rules for which
		// contexts qualify are the same.
		setTrackStateListener(c, true);
	}

	/**
	 * 
	 * @param c
	 */
	protected void removeTrackStateListener(Context c){
		setTrackStateListener(c, false);
	}

	/**
	 * 
	 */
	protected void tryRemoveTrackStateListener(){
		// Exceptions are logged and swallowed, so dismiss, onStop and the show runnable continue
		// when removal fails.
		try{
			Context c = getContext();
			removeTrackStateListener(c);
		}catch(Exception e){
			getLogger().warn("{}:tryRemoveTrackStateListener() {} failed {}",
					LOG_TAG,
					this.hashCode(), 
					e.getMessage());
		}
	}

	/**
	 * 
	 */
	protected void tryAddTrackStateListener(){
		try{
			Context c = getContext();
			addTrackStateListener(c);
		}catch(Exception e){
			getLogger().warn("{}:tryAddTrackStateListener() {} failed {}",
					LOG_TAG,
					this.hashCode(), 
					e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param c activity context
	 * @param set value
	 */
	protected void setTrackStateListener(Context c,boolean set){
		// Acts only when the context resolves to an Activity that is a TrackStateActivity; any
		// other context makes both calls a no-op.
		Activity activity = UtilsActivities.getActivityOnContext(c);
		if(activity!=null){
			boolean trackState = (TrackStateActivity.class.isAssignableFrom(
					activity.getClass()));
			if(trackState){
				TrackStateActivity tsa = (TrackStateActivity) activity;
				if(set){
					tsa.addTrackStateObserver(this);
				}else{
					tsa.removeTackStateObserver(this);
				}
			}
		}		
	}

	/**
	 *
	 * @return
	 */
	private ViewGroup inflateContentView(Context context, ViewGroup parentVie,
										 CharSequence title,CharSequence message){	
		// The decor is passed only as the parent for layout parameters; the inflated root is not
		// attached here.
		RelativeLayout root_dialog_view = createDialogView(
				context,parentVie,title,message);
        
        // -1 is View.NO_ID; a root without an id gets ROOT_VIEW_ID so it can be found and named in
        // list header tags.
        if(root_dialog_view.getId()==-1){
            root_dialog_view.setId(ROOT_VIEW_ID);
        }
        return root_dialog_view;
	}
	
	/**
	 * 
	 * @param layout
	 * @return
	 */
	protected View addToContentLayout(int layout){
        // With attachToRoot true, inflate returns the content layout itself, not the inflated
        // child.
        return getLayoutInflater().inflate(layout, getContentLayout(), true);
    }

	/**
	 *
	 * @return
	 */
	public Point getMaxSize(){
		// Measures the content root as wrap-content within the decor through UtilsViewsBase.
		ViewGroup decor = (ViewGroup)getDecor();
		RelativeLayout rootContentLayout = getContentRootLayout();

		return UtilsViewsBase.measureViewAsWrap(decor, rootContentLayout);
	}

	/**
	 *
	 * @return
	 */
	public Point getMaxDecorSize(){
		return UtilsViewsBase.measureViewAsWrap(getDecor());
	}

	/**
	 *
	 * @return
	 */
	public Point getAvailSize(){
		// Example: a 1080×1920 screen with a measured 900×700 content gives (180, 1220).
		Point measuredSize = getMaxSize();
		Point screen = UtilsGraphics.getDisplayMetricsAsPoint(getContext());

		return new Point(screen.x - measuredSize.x, screen.y - measuredSize.y);
	}

	/**
	 *
	 * @return
	 */
	public int getAvailHeight(){
		// Screen height minus the visible height of the root view, so it inflates the root if
		// needed.
		int measuredVisibleHeight = UtilsViewsBase.getVisibleHeight(getRootDialogView());
		Point screen = UtilsGraphics.getDisplayMetricsAsPoint(getContext());

		return  screen.y - measuredVisibleHeight;
	}

	/**
	 *
	 * @return
	 */
	public Point getAvailSizePost(){
		// Uses the decor's laid-out size, so it is only meaningful after layout; before that width
		// and height are 0 and the full screen size is returned.
		int height = getDecor().getHeight();
		int width = getDecor().getWidth();
		Point screen = UtilsGraphics.getDisplayMetricsAsPoint(getContext());

		return new Point(screen.x - width, screen.y - height);
	}

	public Point shit(){
		// Measures the content root with AT_MOST specs equal to the decor's current size and
		// returns the measured size; before layout both limits are 0.
		int widthMaxMeasureSpec =
				View.MeasureSpec.makeMeasureSpec(getDecor().getWidth(), View.MeasureSpec.AT_MOST);
		int heightMaxMeasureSpec =
				View.MeasureSpec.makeMeasureSpec(getDecor().getHeight(), View.MeasureSpec.AT_MOST);

		getContentRootLayout().measure(widthMaxMeasureSpec, heightMaxMeasureSpec);

		int measuredWidth = getContentRootLayout().getMeasuredWidth();
		int MeasuredHeight = getContentRootLayout().getMeasuredHeight();

		Point point = new Point(measuredWidth, MeasuredHeight);
		return point;
	}

	/**
	 * 
	 * @return
	 */
	public View getTitleLayout(){
		return this.titleLayout;
	}
	
	@Override
	public void setTitle(int resourceId) {
		// Resolves the string, then follows the CharSequence path that ensures the title view.
		setTitle(getResources().getString(resourceId));
	}	
	
	@Override
	public void setTitle(CharSequence title){
		// Passes ensure=true so the root is inflated when the title is set before show().
		setTitleView(title, true);
	}
	/**
	 * 
	 * @param title
	 * @param ensureTitleView - only initialized views
	 */
	private void setTitleView(CharSequence title,boolean ensureTitleView){
		// setVisible is true only on the change from no title to a title. Example: a dialog built
		// without a title, then setTitle("Hi"), makes a GONE title bar visible; a later
		// setTitle("Bye") only changes the text. The ensure flag is false during createDialogView,
		// where titleView is already set and rootDialogView is still null, so ensuring there would
		// start a second inflation.
		boolean setVisible = (this.dialogTitle == null && title!=null);
		this.dialogTitle = title;
		TextView titleView = getTitleView(ensureTitleView);
		View titleLayoutView = getTitleLayout();
		if(titleView != null) {
			if(title != null){
				// A null title hides the title bar only when the title text view is visible.
				if(titleLayoutView != null && setVisible
						&&  titleLayoutView.getVisibility() == View.GONE) {
					titleLayoutView.setVisibility(View.VISIBLE);
				}
				titleView.setText(title);
			}else if(titleLayoutView != null
					&& titleView.getVisibility()==View.VISIBLE) {
				titleLayoutView.setVisibility(View.GONE);
			}
		}		
		// The window title follows the dialog title, null included.
		Window w = this.getWindow();
		if(w!=null){
			w.setTitle(title);
		}		
	}
	
	/**
	 * set custom message with apply theme
	 * @param message
	 * @return
	 */
	public ExtendedDialog2 setMessageApplyTheme(String message){
		return setMessage(message,true);
	}
	/**
	 * 
	 * @param message
	 * @return
	 */
	public ExtendedDialog2 setMessage(CharSequence message){
		return setMessage(message,false);
	}

	public ExtendedDialog2 setMessageClickable(boolean clickable){
		// Installs LinkMovementMethod whatever the clickable value is.
		TextView message = getMessageView();
		if(message !=null) {
			message.setClickable(clickable);
			message.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return this;
	}

	public ExtendedDialog2 setMessageFocusable(boolean v, boolean tM){
		TextView message = getMessageView();
		if(message !=null) {
			message.setFocusable(v);
			message.setFocusableInTouchMode(tM);
		}
		return this;
	}

	/**
	 * false removes any movement method, so links in the text stop reacting to touch.
	 */
	public ExtendedDialog2 setMessageMovementMethod(boolean v){
		TextView message = getMessageView();
		if(message !=null) {
			message.setMovementMethod((v) ? LinkMovementMethod.getInstance() : null);
		}
		return this;
	}

	/**
	 * 
	 * @param message
	 * @return
	 */
	public ExtendedDialog2 setMessage(CharSequence message,boolean applyTheme){
		// Stores and shows the text; applyTheme recolours it with the background drawable's
		// bounded colour. ensureMessageView then hides the view for empty text: setMessage("")
		// hides the message row.
		this.dialogMessage = message;
		TextView messageView = getMessageView();
		if(messageView!=null){
			messageView.setText(message);
			if(applyTheme){
				applyExDrawableColorToMessage();
			}
		}
		ensureMessageView();
		return this;
	}
	
	/**
	 *
	 * @param visible
	 */
	public ExtendedDialog2 setMessageVisibility(int visible){
		TextView messageView = getMessageView();
		if(messageView!=null){
			messageView.setVisibility(visible);
		}
		return this;
	}

	public ExtendedDialog2 setMessageColorRes(@ColorRes int resid){
		// The resource id is resolved to a colour value before it is applied.
		int color = getResources().getColor(resid);
		return setMessageColor(color);
	}

	public ExtendedDialog2 setMessageColor(@ColorInt int colorId){
		TextView messageView = getMessageView();
		if(messageView!=null){
			messageView.setTextColor(colorId);
		}
		return this;
	}

	/**
	 * apply background ex drawable color
	 * @return
	 */
	public ExtendedDialog2 applyExDrawableColorToMessage(){
		// Uses the background drawable's colour, which falls back to TRANSPARENT when none was
		// set; the DEFAULT branch is taken only if that getter returns null.
		IExtDrawable defaultExtDrawable = getBackgroundExtDrawable();
		setMessageColor((defaultExtDrawable !=null) ? defaultExtDrawable.getBoundedColor()
													: ExtDrawable.getDEFAULT().getBoundedColor());
		return this;
	}

	/**
	 * 
	 * @param resourceId
	 * @return
	 */
	public ExtendedDialog2 setMessage(@StyleRes.StringRes int resourceId){
		return setMessage(resourceId,false);
	}

	/**
	 * 
	 * @param resourceId
	 * @return
	 */
	public ExtendedDialog2 setMessageApplyTheme(@StyleRes.StringRes int resourceId){
		return setMessage(resourceId,true);
	}
	/**
	 * 
	 * @param resourceId
	 * @return
	 */
	public ExtendedDialog2 setMessage(@StyleRes.StringRes int resourceId,boolean applyTheme) {
		String str = getResources().getString(resourceId);
		return setMessage(str,applyTheme);		
	}
	
	/**
	 * 
	 * @return
	 */
	public CharSequence getMessage() {
		// Reads the text back from the view, not from dialogMessage.
		TextView view = getMessageView();
		CharSequence charSeq = UtilsViewsBase.getCharSequence(view);
		return charSeq;
	}

	public void setSize(float dialogWidth, int dialogHeight) {
		this.dialogWidth = dialogWidth;
		this.dialogHeight = dialogHeight;
	}
	/**
	 * 
	 * @param listener
	 * @return
	 */
	public ExtendedDialog2 setNewOnDismissListener(OnDismissListener listener){
		this.setOnDismissListener(listener);
		return this;
	}

	@HiddenOverride
	@Override
	public void onWindowDismissed(boolean finishSelf, boolean finishAffinity) {
		if(isStrictDebugEnabled()){
			getLogger().warn("DISMISSING DIALOG from onWindowDismissed CALLED by:{}{}",
					AsciiStrings.STRING_CRLF, StackTraceInfo.getLogTrace(3));
		}
		this.dismiss();
	}

	public void narrowSize() {
		// Stores width 0.75 and height 0 through setSize.
		this.setSize(0.75F, 0);
	}
	/**
	 * 
	 * @param verticalMargin
	 */
	public void setVertMargin(float verticalMargin){
		Window w = this.getWindow();
		if(w!=null){
			// Changes the object returned by getAttributes without calling setAttributes, unlike
			// setPosition.
			WindowManager.LayoutParams attr =  w.getAttributes();
			if(attr!=null){
				attr.verticalMargin = verticalMargin;
			}		
		}		
	}

	/**
	 * 
	 * @param horizontalMargin
	 */
	public void setHorMargin(float horizontalMargin){
		Window w = this.getWindow();
		if(w!=null){
			WindowManager.LayoutParams attr =  w.getAttributes();
			if(attr!=null){
				attr.horizontalMargin = horizontalMargin;
			}		
		}		
	}	
	/**
	 *
	 * @param v
	 */
	public void setPosition(int v){
		// Pins the dialog at top centre, v pixels from the top, and removes the dim behind it.
		Window window = this.getWindow();
		if(window!=null){
			WindowManager.LayoutParams param = window.getAttributes();
			param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			param.y = v;
			window.setAttributes(param);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	/**
	 *
	 */
	public int getToolBarBackgroundAlpha(){
		// Reads the alpha of the toolbar drawable, which falls back to ExtDrawable.getToolbar()
		// when none is set.
		return this.getToolbarBackgroundExDrawable().getAlpha();
	}
	/**
	 * 
	 * @return
	 */
	public IExtDrawable getToolbarBackgroundExDrawable(){
		// Fallback when no toolbar drawable was set.
		return (toolbarExDrawable==null) ? ExtDrawable.getToolbar() : toolbarExDrawable;
	}
	/**
	 * 
	 * @param toolBarBackgroundExDrawable
	 * @return
	 */
	public ExtendedDialog2 setToolbarExtDrawable(IExtDrawable toolBarBackgroundExDrawable) {
		this.toolbarExDrawable = toolBarBackgroundExDrawable;
		return this;
	}
	/**
	 * 
	 * @return
	 */
	public IExtDrawable getBackgroundExtDrawable(){
		// Fallback when no background drawable was set.
		return (backgroundExDrawable== null) ? ExtDrawable.getTRANSPARENT() : backgroundExDrawable;
	}

	/**
	 *
	 * @param bgExtDrawable
	 * @return
	 */
	public ExtendedDialog2 setBackgroundExtDrawableWithApply(IExtDrawable bgExtDrawable){
		return setBackgroundExtDrawable(bgExtDrawable,true);
	}
	
	/**
	 * 
	 * @param bgExtDrawable
	 * @return
	 */
	public ExtendedDialog2 setBackgroundExtDrawable(IExtDrawable bgExtDrawable,boolean apply) {
		this.backgroundExDrawable = bgExtDrawable;
		if(apply){
			applyFromBackgroundFromExDrawable();
		}
		return this;
	}
	
	/**
	 * apply background ex drawable as dialog background
	 */
	private void applyFromBackgroundFromExDrawable(){
		// Applies the drawable returned by getDrawableMutableCopy through setBackGround.
		IExtDrawable backgroundExtDrawable = getBackgroundExtDrawable();
		setBackGround((backgroundExtDrawable!=null)? backgroundExtDrawable.getDrawableMutableCopy() : null);		
	}
	
	/**
	 * 
	 * @return
	 */
	@NonNull
	public IExtDrawable getDefaultExtDrawable(){
		// This fallback colours the title and the confirm, add, positive and default-case buttons.
		return (defaultExDrawable==null) ? ExtDrawable.getDEFAULT() : defaultExDrawable;
	}
	/**
	 * 
	 * @param defaultExtDrawable
	 * @return
	 */
	public ExtendedDialog2 setDefaultExtDrawable(IExtDrawable defaultExtDrawable) {
		this.defaultExDrawable = defaultExtDrawable;
		return this;
	}
	
	/**
	 * 
	 * @return
	 */
	@NonNull
	public IExtDrawable getNeutralExtDrawable(){
		return (neutralExDrawable==null) ? ExtDrawable.getNEUTRAL() : neutralExDrawable;
	}
	/**
	 * 
	 * @param neutralExtDrawable
	 * @return
	 */
	public ExtendedDialog2 setNeutralExtDrawable(IExtDrawable neutralExtDrawable) {
		this.neutralExDrawable = neutralExtDrawable;
		return this;
	}	
	
	/**
	 * 
	 * @return
	 */
	@NonNull
	public IExtDrawable getCautionExtDrawable(){
		return (cautionExDrawable==null) ? ExtDrawable.getDefaultCaution() : cautionExDrawable;
	}
	/**
	 * 
	 * @param cautionExtDrawable
	 * @return
	 */
	public ExtendedDialog2 setCautionExtBackground(IExtDrawable cautionExtDrawable) {
		this.cautionExDrawable = cautionExtDrawable;
		return this;
	}

	/**
	 *
	 * @return
	 */

	public Drawable getToolbarBackground(){
		// Builds the title bar background from getDrawableMutableCopy of the toolbar drawable;
		// createDialogView then sets its alpha.
		return this.getToolbarBackgroundExDrawable().getDrawableMutableCopy();
	}

    /**
     * 
     * @param context
     * @param parentView
     *
     * @return
     */
    private final RelativeLayout createDialogView(Context context, ViewGroup parentView,
												  CharSequence title,CharSequence message){		
		// LF.from resolves to the static LayoutInflater.from. The layout root must be a
		// RelativeLayout, and later code assumes the ids looked up below exist in it.
		LayoutInflater inflater = LF.from(context);
		RelativeLayout root_dialog_view = (RelativeLayout)
				inflater.inflate(R.layout.dialog_root_layout, parentView, false);
		/*------------------------------------------------------------------------------------------*/		
		/*get background*/
		this.backgroundView = (ImageView)root_dialog_view.findViewById(R.id.ivBackground);
        /*------------------------------------------------------------------------------------------*/
        /*get title layout*/
        this.titleLayout = (RelativeLayout)root_dialog_view.findViewById(R.id.rlTitle);
		/*create drawable in toolbar picked color*/
		Drawable toolbarBackground = this.getToolbarBackground();
		// An alpha of -3 leaves the drawable's own alpha as it is.
		int toolBarBackgroundAlpha = this.getToolBarBackgroundAlpha();
		if(toolbarBackground!=null && toolBarBackgroundAlpha!=-3) {
			toolbarBackground.setAlpha(toolBarBackgroundAlpha);
		}
        UtilsGraphics.setViewBackgroundDrawable(this.titleLayout,toolbarBackground);
		/*------------------------------------------------------------------------------------------*/		
        /*get title view*/
        this.titleView = (TextView)root_dialog_view.findViewById(R.id.tvTitle);
		/*set title color*/
		int color = (getDefaultExtDrawable()!=null) ? getDefaultExtDrawable().getBoundedColor() :
					ExtDrawable.getToolbar().getBoundedColor();
		// Title colour and alpha come from the default drawable, whose getter falls back to
		// ExtDrawable.getDEFAULT().
		int alpha = (getDefaultExtDrawable()!=null) ? getDefaultExtDrawable().getBoundedExAlpha() :
				ExtDrawable.getToolbar().getBoundedExAlpha();
		this.titleView.setTextColor(color);
		this.titleView.setAlpha(alpha);
		
		// From Lollipop on, any background tint on the title text is removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.titleView.setBackgroundTintList(null);
			this.titleView.setBackgroundTintMode(PorterDuff.Mode.CLEAR);
		}		

		/*insert title text*/
		setTitleView(title,false);
        /*------------------------------------------------------------------------------------------*/		
        /*set title icon*/
        this.titleIcon = (ImageView)root_dialog_view.findViewById(R.id.ivTitle);
        /*------------------------------------------------------------------------------------------*/		
        /*set message view*/
        this.messageView = (TextView)root_dialog_view.findViewById(R.id.tvMessage);
		/*set message text*/
		this.messageView.setText(message);
		/*------------------------------------------------------------------------------------------*/		
		/*set content root layout*/
		this.contentRootLayout = (RelativeLayout)root_dialog_view.findViewById(R.id.rlRootContent);
		/*------------------------------------------------------------------------------------------*/		
		/*get reference to main content layout*/
		this.contentLayout = (RelativeLayout)root_dialog_view.findViewById(R.id.rlContent);
		/*------------------------------------------------------------------------------------------*/		
		/*add buttonPanel view*/		
		this.buttonPanel = (LinearLayout)root_dialog_view.findViewById(R.id.btnPanel);
		/*------------------------------------------------------------------------------------------*/		
		/*set designed spacer height*/
		View btnPanelSpacer = this.buttonPanel.findViewById(R.id.btnPanelSpacer);
        // Sets the spacer height in place on its existing layout params.
        if(btnPanelSpacer!=null){                
            ViewGroup.LayoutParams lpSpacer = btnPanelSpacer.getLayoutParams();
            lpSpacer.height = SPACER_HEIGHT;
		}				
		return root_dialog_view;
    }
    
    /**
     * sets root dialog view as content and prepares its views
     * @param savedInstanceState - the bundle state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Order matters: the root is made the window content first, then message and prompt label
    	// visibility are fixed, the button panel is placed, the background and adapter view are
    	// applied, and protectedOnShow is posted to run after this pass.
    	super.onCreate(savedInstanceState);
		/*get root view*/
    	ViewGroup root = getRootDialogView();
	    /*set layout as content of dialog*/
    	this.setContentView(root);
	    /*------------------------------------------------------------------------------------------*/
	    /*do initialize of Views*/
	    /*------------------------------------------------------------------------------------------*/
	    /*prepare message layout*/
	    ensureMessageView();
	    /*prepare prompt layout*/
        ensurePromptViewLabel();
		/*get configured button panel placement*/
		final boolean buttonPanelBeforeContent = this.isButtonPanelBeforeContent();
		/*reorder content and button panel*/
		swapContentWithButtonPanelIfNeed(buttonPanelBeforeContent);
        /*------------------------------------------------------------------------------------------*/
        /*set background*/
        ensureBackGround();
		/*------------------------------------------------------------------------------------------*/
		ensureAdapterView();
		/*dispatch private on show*/
        dispatchPrivateOnShow();
    }
    
    @Override
	public void show() {
		// The runnable built here does the real show; the branches only decide whether the window
		// first gets the stored token.
		getLogger().info("{}:show() {} begin",LOG_TAG,this.hashCode());
		/*get root view*/
		ViewGroup root = getRootDialogView();
		/*create show runnable*/
		final Runnable show = showRunnable();
		/*dispatch show with new window*/
		final IBinder binder = peekBinder();
		// The token path needs both a token and useBinder; otherwise the dialog is shown with its
		// context's window token.
		final boolean pickBinder = UtilsObjects.nonNull(binder) && useBinder();
		/*do show using screen*/
		if(pickBinder) {
			getLogger().info("{}:show() {} replacing binder",LOG_TAG,this.hashCode());
			/*get window*/
			Window window = getWindow();
			/*convert to binder element*/
			boolean hasWindow = UtilsObjects.nonNull(window);
			WindowManager.LayoutParams attributes = UtilsWindow.getAttributes(window);
			boolean hasAttributes = UtilsObjects.nonNull(attributes);
			// Writes the token into the window's attribute object so the base show adds the window
			// with it.
			if(hasAttributes) {
				attributes.token = this.windowToken;
			}
			// Without a window or attributes nothing is shown and only a warning is logged.
			if(hasAttributes && hasWindow){
				showOrPostponeForPermissions(root, show, "provided binder");
			}else{
				getLogger()
						.warn("{}:show() failed as can't assign provided binder to " +
											  "window [" + hasWindow + "] " +
									"attributes [" + hasAttributes +
							                 		        "]", LOG_TAG);
			}
		}else {
			showOrPostponeForPermissions(root,show,"provided context");
		}
		getLogger().info("{}:show() {} end",LOG_TAG,this.hashCode());
	}

	private void showOrPostponeForPermissions(@Nullable View root, Runnable show,
			String usingWhat) {
		/*do show using screen*/
		getLogger().info("{}:show() will try show using {} ...",LOG_TAG,usingWhat);
		// While a permission wait is pending, the show is posted 2000 ms later on the root view
		// and runs then without checking the flag again; with no root view it is dropped.
		if(this.permissionWaitPending){
			getLogger().error("{}:show() will try postpone to show using {} on permission wait request ",LOG_TAG,usingWhat);
			if(UtilsObjects.nonNull(root)) {
				root.postDelayed(show,SHOW_POSTPONE_DELAY_MS);
			}else{
				getLogger().error("{}:show() failed postpone to show using {} " +
						"as rootView null!",LOG_TAG,usingWhat);
			}
		}else{
			show.run();
		}
	}

	@Override 
	protected void onStop() {
		// Dialog calls onStop while being dismissed, so the activity observer goes away together
		// with the window.
		super.onStop();
		tryRemoveTrackStateListener();
	}

	/**
	 *
	 * @return
	 */
	private Runnable showRunnable(){
		// Registers as activity observer before the base show, so state events cover the whole
		// time the dialog is up.
		return new Runnable() {
			@Override
			public void run() {
				try {
					/*add state listener*/
					tryAddTrackStateListener();					
					// The first base show runs onCreate, which builds the content.
					ExtendedDialog2.super.show();
					// Cleared only after a successful show, so dismiss works again for this
					// showing.
					dismissed = false;
				}catch (WindowManager.BadTokenException bte){
					// On a bad token the observer is removed again and the dismissed flag stays as
					// it was.
					getLogger().error("{}:show() {} show using failed as: {}",
									LOG_TAG,
									bte.getMessage());
					/*remove listener since wasn't shown*/
					tryRemoveTrackStateListener();
				}
			}
		};	
	}

	/**
	 *
	 * @param token
	 */
	@Unused
	private boolean isTokenNotRemoved(IBinder token){
		
		if(token!=null){
			token.getClass().getInterfaces();
		}

    	try {
      	  	/*take class from descriptor*/
      	  	String interfaceDescriptor = token.getInterfaceDescriptor();

      	  	Class<?> aClass = Class.forName(interfaceDescriptor);
      	  
      	  	Field[] declaredFields = aClass.getDeclaredFields();
      	  	for (Field field : declaredFields) {
      	  		String name = field.getName();
      	  		System.out.print(name);
			}

			ClassLoader classLoader = Class.forName(interfaceDescriptor)
					.getClassLoader();
			Class<?>[] interfaces = new Class[] {

			};
	    	InvocationHandler itt = new InvocationHandler() {
				
				@Override
				public Object invoke(Object proxy, Method method, Object[] args)
						throws Throwable {
					return method.invoke(proxy, args);
				}
			};
			Proxy.newProxyInstance(classLoader, interfaces, itt);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
     * 
     */
    private void createWithBinder(IBinder binder, ViewGroup root) {

		if(!this.isCreated()) {
			Context context = this.getContext();
			BinderWindow binderWindow = new BinderWindow(context);
			binderWindow.setCallback(this);
			WindowManager windowManager = getWindowManager();
			binderWindow.setWindowManager(windowManager,binder, "Test");
			this.setWindow(binderWindow);
			this.setContentView(root);
			this.setCreated(true);
		}
		Window window = getWindow();
		View decor = UtilsActivitiesBase.peekWindowDecor(window);
		boolean isShowing = this.isShowing();
		if(isShowing){
			UtilsViewsBase.setVisibleGone(decor, true);
		}
		else {
			this.setCanceled(false);
			this.onStart();
			WindowManager windowManager = UtilsGraphicBase.getWindowWindowManager(window);
			WindowManager.LayoutParams mWindowAttributes =
					new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			mWindowAttributes.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
			if(windowManager!=null) {
				windowManager.addView(decor, mWindowAttributes);
			}
			this.setShowing(true);
		}
    }

    /**
     * invoke {@link #protectedOnShow() } with handled if message async invoke, enable overriding
     * @return true if order on message que
     */
    private boolean dispatchPrivateOnShow() {
    	// Posting to the decor runs protectedOnShow after the current message finishes; returns
    	// false when there is no decor yet or posting fails.
    	View decor = UtilsActivitiesBase.peekWindowDecor(getWindow());
    	
		return (decor!=null && decor.post(new Runnable() {							
			@Override
			public void run() {
				protectedOnShow();
			}
		}));    		
    }

	/**
     * protected on show event method, called on post decor
     */
    protected void protectedOnShow() {
		// adjustDecor only fetches the decor view.
		adjustDecor();
        if(this.showListeners!=null){
        	/*copy iterated list to ensure to avoid concurrent modification*/
        	ArrayList<IOnShowListener> listeners = new ArrayList<IOnShowListener>(this.showListeners);
        	// Iterates a copy, so a listener that changes showListeners does not disturb the loop;
        	// a button registered twice is called twice.
        	if(listeners!=null){
        		for (IOnShowListener bl : listeners) {
        			bl.isShowing();
        		}                	
        	}			                	
        }
    }

	/**
	 *
	 * @param view
	 */
	@Override
	public void setContentView(View view) {
		// Does not call super: every child of the decor is removed and the view is added alone
		// with wrap-content FrameLayout params. When the decor is not a ViewGroup nothing changes.
		View decor = this.getDecor();
		ViewGroup viewGroup = UtilsViewsBase.asViewGroup(decor);
		if (viewGroup != null) {
			viewGroup.removeAllViews();
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			viewGroup.addView(view);
		}
	}

	private void removeDecorShit(){
	}
	/**
	 *
	 */
	private void adjustDecor() {
		// Fetching the decor view makes the window install its decor if it has none yet.
		this.getDecor();
	}
	
	/**
	 * 
	 * @param showing
	 */
	private void setShowing(boolean showing){
		// Writes the base class's "mShowing" flag through UtilsReflections.
		UtilsReflections.setBoolRecursively(this,SHOWING, showing);
	}

	/**
	 *
	 * @param canceled
	 */
	private void setCanceled(boolean canceled){
		// Writes "mCanceled" the same way.
		UtilsReflections.setBoolRecursively(this,CANCELED, canceled);
	}

	/**
	 * 
	 * @param created
	 */
	public void setCreated(boolean created){
		// Writes "mCreated" the same way.
		UtilsReflections.setBoolRecursively(this,CREATED, created);
	}

	/**
	 * 
	 * @return
	 */
	public boolean isCreated(){
		// Reads "mCreated" from the base class.
		return UtilsReflections.getBool(this,CREATED);
	}

	/**
	 * 
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * dismiss once, removing track state listener, then set dismissed flag
	 */
	@Override
	public void dismiss() {
		// The lock is the class object, so dismiss calls on every instance are serialized, not
		// only those on this one.
		synchronized (ExtendedDialog2.class){
			// Later calls do nothing until a successful show clears the flag.
			if(!this.dismissed){
				if(isStrictDebugEnabled()){
					getLogger().info("{}:dismiss() REAL DISMISS DIALOG CALLED BY:{}{}",
						ExtendedDialog2.LOG_TAG, AsciiStrings.STRING_CRLF,
							StackTraceInfo.getLogTrace(5));
				}
				try {
					// An IllegalArgumentException from the base dismiss is logged as a warning,
					// and the observer removal and flag update below still run.
					super.dismiss();
				}catch (IllegalArgumentException e){
					new LoggableException(e).warn(true);
				}
				/*remove track state listener*/
				tryRemoveTrackStateListener();
				/*set dismissed flag*/
				this.dismissed = true;
			}
		}
	}


	/**
	 * Swaps the title icon for the progressBar view that sits in the icon's parent.
	 */
	public void setProgressInd(boolean progress){
		ViewGroup rootView = getRootDialogView();

		ImageView titleIv = getTitleIv();
		if(titleIv != null) {
			// progress=true hides the icon and, when that parent holds a progressBar, shows it;
			// false does the reverse.
			int vis = UtilsViewsBase.visibleGone(!progress);
			titleIv.setVisibility(vis);

			ViewGroup parent = (ViewGroup) titleIv.getParent();
			View pb = parent.findViewById(R.id.progressBar);

			if(pb != null) {
				vis = UtilsViewsBase.visibleGone(progress);
				pb.setVisibility(vis);
			}
		}
	}

	/**
	 * 
	 * @return
	 */
	private View getDecor() {
		// Null when the dialog has no window.
		Window w = this.getWindow();
		return (w != null) ? w.getDecorView() : null;
	}
	
	/**
	 * 
	 * @return
	 */
	private FrameLayout getFrameAndroidView(){
		View d = getDecor();
		return (d!=null) ? (FrameLayout) getDecor().findViewById(android.R.id.custom) : null;		
	}
	
	/**
	 * 
	 * @return
	 */
	private View getContentAndroidView(){
		View d = getDecor();
		return (d!=null) ? d.findViewById(android.R.id.content) : null;
	}	
	
	/**
	 * 
	 * @param id
	 * @return
	 */
	public View getPanel(int id){		
		// Finds any view id inside the decor; null without a decor or a match.
		View decor = getDecor();
		return (decor!=null) ? decor.findViewById(id) : null;		
	}

	/**
	 * 
	 * @param ids
	 */
	private void removePanels(int[] ids){
		for (int id : ids) {
			View panel = getPanel(id);
			if(panel!=null){
				ViewGroup parent = (ViewGroup) panel.getParent();
				parent.removeView(panel);
			}
		}
	}
	
	/**
	 * 
	 * @return
	 */
	@Nullable
	private View peekRootDialogView(){
		return this.rootDialogView;
	}
	
	/**
	 * ensure root view
	 * @return
	 */
	@NonNull
	protected ViewGroup getRootDialogView(){
		// First call inflates with the stored title and message; the field is set only after
		// inflateContentView returns, so code running inside inflation must not call this method.
		if(peekRootDialogView() == null){			
			 this.rootDialogView = inflateContentView(getContext(),(ViewGroup)
					 getDecor(),this.dialogTitle,this.dialogMessage);
		}
		return this.rootDialogView;
	}
	
	/**
	 * 
	 * @return
	 */
	@NonNull
	public RelativeLayout getContentRootLayout(){
		// Ensures inflation so the field is filled; it stays null only if the layout lacks
		// rlRootContent.
		getRootDialogView();
		return this.contentRootLayout;
	}
	
	/**
	 * if not exists will be created
	 * @return relative content layout
	 */
	@NonNull
    public RelativeLayout getContentLayout(){
        ViewGroup rootView = getRootDialogView(); 
        return this.contentLayout;
    }

	/**
	 *
	 * @param contentView
	 */
	private ExtendedDialog2 addToContentLayout(View contentView) {
		// Adds the view as-is; without RelativeLayout rules it is positioned by RelativeLayout's
		// defaults.
		RelativeLayout contentLayout = getContentLayout();
		if(contentLayout!=null){
			contentLayout.addView(contentView);
		}
		return this;
	}
	
	/**
	 * 
	 * @return
	 */
	@NonNull
	private TextView getTitleView(boolean ensure){
		// ensure=false reads the field as it is, which is null before inflation.
		if(ensure){
			getRootDialogView();
		}
		return this.titleView;
	}
	/**
	 * 
	 * @return
	 */
	@NonNull
	private TextView getMessageView(){
		getRootDialogView();
		return this.messageView;
	}
	
	
    /**
    *
    * @return
    */
	@NonNull
	public ImageView getTitleIv() {
		getRootDialogView();
	   	return this.titleIcon;
	}	
	
	private void ensureMessageView(){
		// Shows the message row only when it has text; hasText treats null as no text.
		if(this.messageView != null){
        	boolean hasText = hasText(this.messageView);
        	int visible = UtilsViewsBase.visibleGone(hasText);
            this.messageView.setVisibility(visible);
        }					
	}

	/**
	 *
	 * @return
	 */
	@NonNull
	private LinearLayout getButtonPanel(){
		// Ensures inflation before returning the panel field.
		getRootDialogView();
        return this.buttonPanel;     
	}

	/**
	 * reorder content with button panel
	 * @param btnAboveContent where default status is false e.g. content is a head
	 */
	public void reorderButtonPanelRow(boolean btnAboveContent){
		// Stores the choice for onCreate and applies it now as well.
		this.buttonPanelBeforeContent = btnAboveContent;
		swapContentWithButtonPanelIfNeed(btnAboveContent);
	}
	/**
	 * if button panel is before content by default Content is the head
	 * and button panel is a footer
	 * @return true if button panel is row before content where default status
	 * is content before button panel row e.g. false
	 */
	public boolean isButtonPanelBeforeContent(){
		return this.buttonPanelBeforeContent;
	}

	private boolean isRootContentListView(){
		// True only when the adapter view is a ListView that ensureAdapterView has attached.
		return getListView() != null && adapterViewEnsured;
	}

	/**
	 * button panel before content if flag set by  {@link #reorderButtonPanelRow(boolean)}
	 * and root layout is list cast to list and add
	 */
	private void swapContentWithButtonPanelIfNeed(boolean beforeContent){

		// With an attached ListView the content root is moved between list header and footer;
		// otherwise RelativeLayout rules swap the button panel and content layout.
		if(isRootContentListView()){
			swapInListViewFooterHeader(getAdapterView(), getContentRootLayout(),beforeContent);
		}else{
			LinearLayout buttonPanel = getButtonPanel();
			View contentView = getContentLayout();
			swapViewBelow(buttonPanel, contentView, beforeContent);
		}
	}

	/**
	 *
	 * @param v1
	 * @param v2
	 * @param below if v2 under v1
	 */
	private void swapViewBelow(View v1, View v2, boolean below){
		// The button panel gets left margin 20 and the content keeps its margin (-1).
		swapViewBelowSetMargin(v1,20,v2,-1,below);
	}

	/**
	 * Tag that finds the content root inside a ListView. Example: content root id 42 in a plain
	 * ExtendedDialog2 gives "ExtendedDialog2:header:42"; a subclass puts its own simple name
	 * first.
	 */
	private String genHeaderNameForViewId(int viewId){
		/*generate name of header*/
		return getClass().getSimpleName()
				+ ":header" + ":" + viewId;
	}

	private void swapInListViewFooterHeader(AdapterView adapterView, View v1,boolean v1IsHeader){

		// Only ListViews are handled; other adapter views are left alone.
		if(adapterView != null  && ListView.class.isAssignableFrom(adapterView.getClass())) {
			ListView listView = (ListView)adapterView;
			/*generate name of header*/
			String headerNameForViewId1 = genHeaderNameForViewId(v1.getId());
			/*try find with specified name*/
			View viewWithTag = listView.findViewWithTag(headerNameForViewId1);

			// Removing from both lists first keeps the view from being added twice.
			listView.removeHeaderView(viewWithTag);
			listView.removeFooterView(viewWithTag);
			// false puts the content root in the footer, true in the header.
			if(!v1IsHeader) {/*e. content layout*/
				listView.addFooterView(viewWithTag);
			}else {/*e. content layout*/
				listView.addHeaderView(viewWithTag);
			}
		}
	}


	/**
	 *
	 * @param v1
	 * @param v2
	 * @param newV1StartMargin
	 * @param newV2StartMargin
	 * @param v1IsFirst
	 */
	private void swapViewBelowSetMargin(View v1, int newV1StartMargin,
			View v2, int newV2StartMargin, boolean v1IsFirst){

		// Acts only when v1 is currently BELOW v2 and v1IsFirst is true; otherwise no rule
		// changes. Example: with content BELOW A and button panel BELOW content, the panel becomes
		// BELOW A with left margin 20 and the content moves BELOW the panel.
		if(v1!=null && v2!=null) {
			ViewGroup.LayoutParams v1LayoutParams = v1.getLayoutParams();

			// Both views need RelativeLayout.LayoutParams; getRules()[BELOW] is 0 when no BELOW
			// rule is set.
			if (v1LayoutParams != null &&
					RelativeLayout.LayoutParams.class.isAssignableFrom(v1LayoutParams.getClass())) {
				/*treat layout params as RelativeLayout params*/
				RelativeLayout.LayoutParams rlV1Params = (RelativeLayout.LayoutParams) v1LayoutParams;
				/*get v1 again bellow other*/
				int layoutV1BellowId = rlV1Params.getRules()[RelativeLayout.BELOW];
				/*check if proper direction of bellow*/
				if (layoutV1BellowId == v2.getId() && v1IsFirst) {
					/*obtain layout for v2 if not null*/
					ViewGroup.LayoutParams v2LayoutParams = v2.getLayoutParams();
					if (v2LayoutParams != null &&
							RelativeLayout.LayoutParams.class.isAssignableFrom(v2LayoutParams.getClass())) {
						/*treat as relative layout params*/
						RelativeLayout.LayoutParams rlV2LayoutParams = (RelativeLayout.LayoutParams) v2LayoutParams;
						/*get bellow id of v2, if v2 bellow any view, otherwise would be ID_NULL*/
						int layoutV2LayoutBeforeId = rlV2LayoutParams.getRules()[RelativeLayout.BELOW];

						/*add v1 to new location*/
						rlV1Params.addRule(RelativeLayout.BELOW, layoutV2LayoutBeforeId);
						// A margin of -1 keeps the current left margin.
						if (newV1StartMargin > -1)
							rlV1Params.leftMargin = newV1StartMargin;
						/*v2 to locaction bellow of v1*/
						rlV2LayoutParams.addRule(RelativeLayout.BELOW, v1.getId());
						if (newV2StartMargin > -1)
							rlV2LayoutParams.leftMargin = newV2StartMargin;
					}
				}
			}
		}
	}



	/**
	 * 
	 * @param whichButton
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	private ExtendedDialog2 setButtonInternal(
			int whichButton,
			CharSequence text, 
			DialogInterface.OnClickListener onClickListener,
			View.OnClickListener onViewButtonClick,
			IOnView onView) {
		
		// The button is located by its which code, since no reference is passed.
		setButtonInternal(null,whichButton, text, onClickListener, onViewButtonClick, onView);
		
		return this;
	}
	
	/**
	 * 
	 * @param buttonRef
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	private ExtendedDialog2 setButtonInternal(ThinButton buttonRef, 
			CharSequence text, 
			DialogInterface.OnClickListener onClickListener,
			View.OnClickListener onViewButtonClick,
			IOnView onView) {
		final int noneWhichCode = WHICH_NONE;

		// The which code is taken from the reference's id, so a view that is none of the dialog
		// buttons gets WHICH_NONE and skips the styling block.
		setButtonInternal(buttonRef, noneWhichCode, text, onClickListener, onViewButtonClick, onView);
		
		return this;
	}

	/**
	 * configures button look, text and click handling
	 * @param buttonRef
	 * @param whichButton
	 * @param text
	 * @param onClickListener
	 * @param onViewButtonClick
	 */
	private void setButtonInternal(ThinButton buttonRef,
			int whichButton,
			CharSequence text,
			DialogInterface.OnClickListener onClickListener,
			View.OnClickListener onViewButtonClick,
			IOnView onView){
		/*get which button*/
		final int which = (whichButton!=WHICH_NONE) ? whichButton : getWhichOfButton(buttonRef);
		/*get to work or apply ref*/
		final ThinButton buttonView = (buttonRef!=null) ? buttonRef : getButton(which);
		/*----------------------------------------------------*/
		/*dispatch on view*/
		if(onView!=null){
			// which is the given code, or for WHICH_NONE the code from getWhichOfButton, and the
			// button is the reference or what getButton finds; onView sees it before styling and
			// may receive null.
			onView.provided(buttonView);
		}
		/*----------------------------------------------------*/
        /*add as listener as interested in onShow state*/
        if(buttonView!=null && IOnShowListener.class.isAssignableFrom(buttonView.getClass())){
        	// Each call adds again, since the list has no duplicate check.
        	this.showListeners.add((IOnShowListener) buttonView);
        }
        /*----------------------------------------------------*/
        /*which button handling*/
        if(buttonView != null && which!=WHICH_NONE){
        	/*var for background drawable*/
        	Drawable d;
        	int textColor;
            /*switch modes*/
            switch (which) {
	            // Confirm, add, positive and unknown codes use the default drawable, cancel and
	            // negative the caution drawable, neutral the neutral one; copy gives each button
	            // its own drawable.
	            case BUTTON_ADD: {
	            	d = this.getDefaultExtDrawable().copy(getContext());
	            	textColor = this.getDefaultExtDrawable().getBoundedColor();
	            	break;
	            }
	            case BUTTON_CANCEL: {
	            	// Setting up the cancel button makes the whole dialog non-cancelable by back
	            	// key and outside touch.
	            	this.setCancelable(false);
	                this.setCanceledOnTouchOutside(false);	                
	                d = this.getCautionExtDrawable().copy(getContext());
	                textColor = this.getCautionExtDrawable().getBoundedColor();
	            	break;
	            } 
	            case BUTTON_CONFIRM: {
	            	d = this.getDefaultExtDrawable().copy(getContext());
	            	textColor= this.getDefaultExtDrawable().getBoundedColor();
	                break;
	            }
	            case BUTTON_NEUTRAL: {
	            	d = this.getNeutralExtDrawable().copy(getContext());
	            	textColor = this.getNeutralExtDrawable().getBoundedColor();
	                break;
	            }
	            /**
	             * dismiss
	             */
                case BUTTON_NEGATIVE:{
	            	d = this.getCautionExtDrawable().copy(getContext());
	            	textColor = this.getCautionExtDrawable().getBoundedColor();
	            	break;
                }
	            case BUTTON_POSITIVE: {
	            	d = this.getDefaultExtDrawable().copy(getContext());
	            	textColor= this.getDefaultExtDrawable().getBoundedColor();
	                break;
	            }
	            default:{
	            	d = this.getDefaultExtDrawable().copy(getContext());
	            	textColor = this.getDefaultExtDrawable().getBoundedColor();
	            	break;
	            }
            }        	
			/*----------------------------------------------------*/
            /*set ex drawable*/
            buttonView.setBackground(d);
            // Text colour is the bounded colour of the same drawable used for the background.
            buttonView.setTextColor(textColor);
            /*----------------------------------------------------*/
            buttonView.setText(text);
            // The button is made visible whatever its state before.
            buttonView.setVisibility(View.VISIBLE);
            /*disallow wrapping of control*/
            buttonView.disallowWrap();
			/*----------------------------------------------------*/
			if(onViewButtonClick == null){
				// Without a View listener the click calls the DialogInterface listener with this
				// dialog and the resolved code; if that is null too, the click does nothing.
				final int buttonWhich = which;
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog is not dismissed here; closing is left to the listener.
						if (onClickListener != null)
							onClickListener.onClick(ExtendedDialog2.this, buttonWhich);
					}
				});
			}else {	/*if set single take only view*/
				// A View listener replaces the DialogInterface path completely.
				buttonView.setOnClickListener(onViewButtonClick);
			}
			/*----------------------------------------------------*/
			/*setup parent if is as Visual Grouping Parent*/
			ViewParent parent = buttonView.getParent();
			// The button's parent is made visible, along with the child just before the button.
			// Example: a button at index 2 reveals child 1; at index 0 only the parent changes.
			if(parent!=null && ViewGroup.class.isAssignableFrom(parent.getClass())){
				ViewGroup buttonParent = (ViewGroup) parent;
				buttonParent.setVisibility(View.VISIBLE);
				/*set left sibling of button*/
				int isOnBp1 = buttonParent.indexOfChild(buttonView);
				if(isOnBp1>0){/*at index > 0*/
					View leftSibling = buttonParent.getChildAt(isOnBp1-1);
					if(leftSibling!=null) {/*visibility*/
						leftSibling.setVisibility(View.VISIBLE);
					}
				}
			}
        }
	}
	
	/**
	 * 
	 * @param whichButton
	 * @param textId
	 * @param onClickListener
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, int textId,
			final DialogInterface.OnClickListener onClickListener) {
		return setButton(whichButton, textId, onClickListener,(IOnView) null);
	}

	/**
	 *
	 * @param whichButton
	 * @param textId
	 * @param onClickListener
	 * @param onView
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, int textId,
									 final DialogInterface.OnClickListener onClickListener,
									 IOnView onView) {
		// Text is resolved through UtilsResources.getStringNull before the CharSequence overload
		// runs.
		String text = UtilsResources.getStringNull(getResources(), textId);
		return setButton(whichButton, text, onClickListener, onView);
	}

	/**
	 * 
	 * @param whichButton
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, CharSequence text,
			final DialogInterface.OnClickListener onClickListener) {
		return setButton(whichButton,text,onClickListener,(IOnView)null);
	}

	/**
	 *
	 * @param whichButton
	 * @param text
	 * @param onClickListener
	 * @param onView
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, CharSequence text,
									 final DialogInterface.OnClickListener onClickListener,
									 IOnView onView) {
		// DialogInterface listener path; no View listener is passed.
		return setButtonInternal(whichButton, text, onClickListener,null, onView);
	}

	/**
	 * 
	 * @param whichButton
	 * @param textId
	 * @param onClickListener
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, int textId,
			final View.OnClickListener onClickListener) {
		return setButton(whichButton, textId, onClickListener,(IOnView) null);
	}

	/**
	 *
	 * @param whichButton
	 * @param textId
	 * @param onClickListener
	 * @param onView
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, int textId,
									 final View.OnClickListener onClickListener,
									 IOnView onView) {
		String text = UtilsResources.getStringNull(getResources(), textId);
		return setButton(whichButton, text, onClickListener, onView);
	}

	/**
	 * 
	 * @param whichButton
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, CharSequence text,
			final View.OnClickListener onClickListener) {
		return setButton(whichButton,text,onClickListener,(IOnView)null);
	}

	/**
	 *
	 * @param whichButton
	 * @param text
	 * @param onClickListener
	 * @param onView
	 * @return
	 */
	public ExtendedDialog2 setButton(final int whichButton, CharSequence text,
									 final View.OnClickListener onClickListener,
									 IOnView onView) {
		// View listener path; no DialogInterface listener is passed.
		return setButtonInternal(whichButton, text,null, onClickListener, onView);
	}

	/**
	 * 
	 * @param buttonRef
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	public ExtendedDialog2 setButton(ThinButton buttonRef,CharSequence text,
			final DialogInterface.OnClickListener onClickListener) {
		return setButton(buttonRef,text,onClickListener,(IOnView)null);

	}

	/**
	 *
	 * @param buttonRef
	 * @param text
	 * @param onClickListener
	 * @param onView
	 * @return
	 */
	public ExtendedDialog2 setButton(ThinButton buttonRef,CharSequence text,
									 final DialogInterface.OnClickListener onClickListener,
									 IOnView onView) {
		// Button taken by reference, so its which code comes from its id.
		return setButtonInternal(buttonRef, text, onClickListener,null, onView);
	}

	/**
	 * 
	 * @param messageId
	 * @return
	 */
	public ExtendedDialog2 setDismissButton(@StyleRes.StringRes int messageId){
		// Passes no context, so the button only dismisses.
		return setDismissFinishContextActivityButton(messageId, null);
	}
	
	/**
	 * 
	 * @param dismissText
	 * @return
	 */
	public ExtendedDialog2 setDismissButton(CharSequence dismissText){
		return setDismissFinishContextActivityButton(dismissText, null);
	}
	
	
	/**
	 * 
	 * @param messageId
	 * @return
	 */
	public ExtendedDialog2 setDismissFinishContextActivityButton(@StyleRes.StringRes int messageId, final Context contextOwingActivity){
		// Resolves the text, then builds the negative button.
		String text = UtilsResources.getStringNull(getResources(),messageId);
		return setDismissFinishContextActivityButton(text, contextOwingActivity);
	}
	
	
	/**
	 * 
	 * @param dismissText
	 * @return
	 */	
	public ExtendedDialog2 setDismissFinishContextActivityButton(CharSequence dismissText,
			final Context context){
		// Occupies the negative button (bt3): a click dismisses first, then finishes the activity
		// behind the given context.
		setButton(DialogInterface.BUTTON_NEGATIVE, dismissText, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ExtendedDialog2.this.dismiss();
				// A failure while finishing is logged as an error and not rethrown.
				try {
					tryFinishContextActivity(context);
				} catch (Exception e) {
					new LoggableException(e).error();
				}
			}
		});
		return this;
	}

	@Keep
	public static void tryFinishContextActivity(Context context) {
		// Skips when the context has no activity or it is already finishing.
		Activity ctx = UtilsActivities.getActivityOnContext(context);
		if (UtilsObjects.nonNull(ctx) && !ctx.isFinishing()) {
			ctx.finish();
		}
	}

	/**
	 * 
	 * @param messageId
	 * @return
	 */
	public ExtendedDialog2 setCancelButton(@StyleRes.StringRes int messageId,DialogInterface.OnCancelListener listener){
		String text = UtilsResources.getStringNull(getResources(),messageId);
		return setCancelButton(text,listener);
	}
	
	/**
	 * 
	 * @param messageId
	 * @return
	 */
	public ExtendedDialog2 setCancelButton(@StyleRes.StringRes int messageId){
		String text = UtilsResources.getStringNull(getResources(),messageId);
		return setCancelButton(text);
	}
	
	/**
	 * 
	 * @param dismissText
	 * @return
	 */	
	public ExtendedDialog2 setCancelButton(CharSequence dismissText){
		setCancelButton(dismissText, null);
		return this;
	}
	/**
	 *
	 * @param dismissText
	 * @param listener
	 * @return
	 */
	public ExtendedDialog2 setCancelButton(CharSequence dismissText,
			OnCancelListener listener){
		// A null listener keeps any cancel listener set earlier.
		if(listener!=null) {
			this.setOnCancelListener(listener);
		}
		// cancel() runs the OnCancelListener and then dismisses; because this uses BUTTON_CANCEL,
		// the dialog also stops being cancelable by back key or outside touch.
		setButton(BUTTON_CANCEL, dismissText, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ExtendedDialog2.this.cancel();
			}
		});
		return this;
	}
	/**
	 * 
	 * @param whichButton
	 */	
	public void removeButton (int whichButton){
		// Hides the button with GONE; its slot in the panel collapses.
		ThinButton button = getButton(whichButton);
		if(button!=null){
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @param which
	 * @return
	 */
	public ThinButton getButton(int which){
		// Ensures inflation, then maps the code to a view in the panel; null only if the panel is
		// missing or lacks that id.
		LinearLayout buttonPanel = this.getButtonPanel();
		ThinButton button = null;
		if(buttonPanel==null){
			return button;
		}
		// Example: BUTTON_NEGATIVE finds bt3, BUTTON_POSITIVE bt2 and BUTTON_CONFIRM btnConfirm.
		switch (which) {
        case DialogInterface.BUTTON_NEGATIVE: {
        	button = (ThinButton) buttonPanel.findViewById(R.id.bt3);
            break;
        }
        case DialogInterface.BUTTON_POSITIVE: {
        	button = (ThinButton) buttonPanel.findViewById(R.id.bt2);
            break;
        }
        
        case BUTTON_ADD: {
        	button = (ThinButton) buttonPanel.findViewById(R.id.btnAdd);
            break;
        }
        case BUTTON_CONFIRM: {
        	button = (ThinButton) buttonPanel.findViewById(R.id.btnConfirm);
        	break;
        }
        case BUTTON_CANCEL: {
        	button = (ThinButton) buttonPanel.findViewById(R.id.btnCancel);
            break;
        } 
		/*it's is default for button that could be used as neutral button*/
        default: {
        	// Any other code, BUTTON_NEUTRAL and WHICH_NONE included, lands on bt1.
        	button = (ThinButton) buttonPanel.findViewById(R.id.bt1);        	
            break;
        }
    }
		return button;
	}	
	
	/**
	 * 
	 * @param button button of this dialog
	 * @return which code of the button or WHICH_NONE if not one of the dialog buttons
	 */
	public int getWhichOfButton(ThinButton button){
		// Reverse of getButton: a null button or a foreign id yields WHICH_NONE.
		int id = (button!=null) ? button.getId() : WHICH_NONE;
		int which = WHICH_NONE;
		
				// bt1 maps back to BUTTON_NEUTRAL, so getButton(WHICH_NONE) followed by this
				// returns BUTTON_NEUTRAL.
				if(id ==  R.id.bt1){
					which = DialogInterface.BUTTON_NEUTRAL;
				}else if(id ==  R.id.bt2){
					which = DialogInterface.BUTTON_POSITIVE;
				}else if(id ==  R.id.bt3){
					which = BUTTON_NEGATIVE;
				}else if(id == R.id.btnAdd){
					which = BUTTON_ADD;
				}else if(id ==  R.id.btnConfirm){
					which = BUTTON_CONFIRM;
				}else if(id ==  R.id.btnCancel){
					which = BUTTON_CANCEL;
				}
		return which;
	}

	/**
	 * 
	 * @return
	 */
	public ThinButton getAdapterActionButton() {
		return adapterActionButton;
	}

	/**
	 * 
	 * @param button
	 */
	public void setAdapterActionButton(int button) {
		// Stores whatever getButton finds for the code, possibly bt1 for an unknown code.
		this.adapterActionButton = getButton(button);
	}

	/**
	 * 
	 * @return
	 */
	public boolean isReachedLimit(){
		// Example: with setListLimit(3) and an adapter view whose getCount() is 3, this returns
		// true; with no adapter view it is false.
		return (this.adapterView!=null 
				&&	this.adapterView.getCount() >= this.listLimit);
	}	
	/**
	 * 
	 * @param inputListener
	 * @return
	 */
	public ExtendedDialog2 addPromptView(IOnInput inputListener,CharSequence confirmBtnText,CharSequence cancelBtnTex){
		return this.addPromptView(inputListener,confirmBtnText,cancelBtnTex,null);
	}

	/**
	 *
	 * @param inputListener
	 * @param confirmBtnRes
	 * @param cancelBtnRes
	 * @return
	 */
	public ExtendedDialog2 addPromptView(IOnInput inputListener, int confirmBtnRes,int cancelBtnRes){
		String cancelBtnStr = UtilsResources.getStringNull(getResources(), cancelBtnRes);
		String confirmBtnStr = UtilsResources.getStringNull(getResources(), confirmBtnRes);
		// Both texts are resolved through getStringNull, and no add button is set.
		return this.addPromptView(inputListener, confirmBtnStr, cancelBtnStr,null);
	}

	public ExtendedDialog2 addPromptView(IOnInput inputListener,CharSequence confirmBtnText){
		this.addPromptView(inputListener,confirmBtnText,null,null);
		return this;
	}

	/**
	 * add prompt view with buttons for not null texts
	 * @param inputListener .
	 * @param confirmBtnText .
	 * @param cancelBtnText .
	 * @return .
	 */
	public ExtendedDialog2 addPromptView(IOnInput inputListener,
													       CharSequence confirmBtnText,
													       CharSequence cancelBtnText,
													       CharSequence addBtnText){		
		// Replaces any earlier prompt listener; the container is created once and reused on later
		// calls.
		this.promptListener = inputListener;
		// ensurePromptView only reads the field, so the field is assigned here to make later calls
		// reuse the container.
		this.promptView = ensurePromptView();
		this.promptInputView = (EditText) promptView.findViewById(R.id.userInput);
		this.promptLabelView = (TextView) promptView.findViewById(R.id.etInputLabel);
		// Only non-null texts wire buttons; a null text leaves that button untouched.
		if(confirmBtnText!=null){
			setAsPromptBtn(BUTTON_CONFIRM,confirmBtnText.toString());			
		}
		if(cancelBtnText!=null){			
			setAsPromptBtn(BUTTON_CANCEL,cancelBtnText.toString());
		}
		if(addBtnText!=null){
			setAsPromptBtn(BUTTON_ADD,addBtnText.toString());
		}

		// Replaces any dismiss listener set earlier with one that forwards to the prompt listener.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(promptListener !=null) {
					promptListener.onDismiss(ExtendedDialog2.this);
				}
			}
		});
		return this;
	}

	/**
	 *
	 * @param hide
	 * @return
	 */
	public ExtendedDialog2 hideConfirmBtn(boolean hide){
		// Each hide helper goes through hideBtn with its code; hideDismissBtn uses BUTTON_NEGATIVE
		// (bt3).
		return hideBtn(BUTTON_CONFIRM,hide);
	}

	/**
	 *
	 * @param hide
	 * @return
	 */
	public ExtendedDialog2 hideCancelBtn(boolean hide){
		return hideBtn(BUTTON_CANCEL, hide);
	}

	/**
	 *
	 * @param hide
	 * @return
	 */
	public ExtendedDialog2 hideAddBtn(boolean hide){
		return hideBtn(BUTTON_ADD,hide);
	}
	/**
	 *
	 * @param hide
	 * @return
	 */
	public ExtendedDialog2 hideDismissBtn(boolean hide){
		return hideBtn(BUTTON_NEGATIVE,hide);
	}
	/**
	 *
	 * @param btnId .
	 * @param hide .
	 * @return
	 */
	protected ExtendedDialog2 hideBtn(int btnId,boolean hide){
		// hide=true sets GONE and false sets VISIBLE, through visibleGone.
		ThinButton btButton = getButton(btnId);
		if(btButton!=null){
			btButton.setVisibility(UtilsViewsBase.visibleGone(!hide));
		}
		return this;
	}

	/**
	 *
	 * @param buttonFor .
	 * @return .
	 */
	private View.OnClickListener getIOnInputListenerFor(int buttonFor){
		View.OnClickListener listener;
		
		// Confirm and add dismiss when the listener returns true or there is no listener, and stay
		// open on false; cancel tells the listener and then always cancels.
		switch (buttonFor) {
		
		case BUTTON_CONFIRM: {
			 listener = new View.OnClickListener() {					

				 @Override
					public void onClick(View v) {
						if(promptListener !=null){                  	
		                   	String gotAdetInput = UtilsViewsBase.getText(promptInputView);
							// The current text of the input is passed, so a false return can keep
							// the dialog open for invalid input.
							if(promptListener.onInputGathered
									(ExtendedDialog2.this,
											gotAdetInput)){
								dismiss();
							}
		                }else{
		                	dismiss();
		                }
					}
			 };
			 
		    	break;
		   }
		case BUTTON_ADD: {
			 listener = new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(promptListener !=null){
			                   	if(promptListener.onAdd(ExtendedDialog2.this)){
			                   		dismiss();
			                   	}
			                }else{
			                	dismiss();
			                }
					}
			 };		    	
		    break;
		}
		case BUTTON_CANCEL: {
			 listener = new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					 if(promptListener !=null){
		                   	promptListener.onCancel(ExtendedDialog2.this);
		                }
					 cancel();
				}
			 };
			 
			 break;
		}
		default:{
			// Other codes get no listener, which later leaves the button's click doing nothing.
			listener=null;
		}

	   }
		return listener;		
	}
	
	/**
	 * 
	 * @param btnToSwap
	 * @param btnText
	 */
	public void setAsPromptBtn(int btnToSwap,String btnText){
		// Uses the same code for the behaviour and the button it goes on.
		this.setAsPromptBtn(btnToSwap,btnToSwap,btnText);
	}	
	/**
	 * 
	 * @param btnToSwap
	 * @param swapFor
	 * @param btnText
	 */
	public void setAsPromptBtn(int btnToSwap,int swapFor,String btnText){
		// btnToSwap picks the behaviour and swapFor the button. Example:
		// setAsPromptBtn(BUTTON_CONFIRM, BUTTON_POSITIVE, "OK") puts confirm handling on bt2,
		// styled with the default drawable.
		View.OnClickListener listener = getIOnInputListenerFor(btnToSwap);
		setButtonInternal(swapFor,btnText,null,listener,null);
	}
	/**
	 * ensure prompt io
	 * @return
	 */
	private View ensurePromptView(){		
		// Builds the container only when none is stored; the root row is created through
		// getContentRootLayout.
		View promptView = peekPromptView();
		if(promptView == null){
			/*get content root layout*/
			ViewGroup contentRoot = getContentRootLayout();
			/*get message view*/
			TextView messageView = getMessageView();
			// Without a message view the id is -1, so inflatePromptView adds no BELOW rule.
			int messageViewId = (messageView!=null) ? messageView.getId() : -1;
			/*inflate rel prompt container*/
			promptView = inflatePromptView(contentRoot,messageViewId);
			/*add as row*/
			contentRoot.addView(promptView);
			/*move button panel to new side*/				
			LinearLayout buttonPanel = this.getButtonPanel();
			// The button panel moves below the prompt with BUTTON_PANEL_TOP_MARGIN, provided its
			// params are RelativeLayout ones.
			if(buttonPanel!=null && promptView!=null){
				ViewGroup.LayoutParams buttonPanelLayoutParams =  buttonPanel.getLayoutParams();
				if(buttonPanelLayoutParams!=null &&
						RelativeLayout.LayoutParams.class.isAssignableFrom(buttonPanelLayoutParams.getClass())){
					RelativeLayout.LayoutParams btnPanelLp =
							(RelativeLayout.LayoutParams) buttonPanelLayoutParams;
					btnPanelLp.addRule(RelativeLayout.BELOW,promptView.getId());
					btnPanelLp.topMargin = BUTTON_PANEL_TOP_MARGIN;
				}
			}				
		}		
		return promptView;
	}

	/**
	 *
	 * @param parent .
	 * @param bellow .
	 * @return .
	 */	
	private View inflatePromptView(ViewGroup parent,int bellow){
		// Always gets RelativeLayout params here, which ensureAdapterView relies on when it casts
		// them later.
		View promptContainer = getLayoutInflater().inflate(R.layout.prompt_layout,parent,false);
		promptContainer.setId(PROMPT_VIEW_ID);
		RelativeLayout.LayoutParams lpC = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only a real anchor id gives the top margin and the BELOW rule.
		if(bellow!=NO_ID){
			lpC.topMargin = PROMPT_TOP_MARGIN;
			lpC.addRule(RelativeLayout.BELOW,bellow);
		}
		promptContainer.setLayoutParams(lpC);
		return promptContainer;
	}

	/**
	 *
	 * @return .
	 */
	@Nullable
	private View peekPromptView() {		
		return this.promptView;
	}		
	
	/**
	 * 
	 * @return
	 */
	@Nullable
	private View getPromptView() {		
		return this.promptView;
	}		
	
	/**
	 * 
	 * @return
	 */
	@Nullable
	public EditText getPromptInputView(){
		return this.promptInputView;
	}	
	
	
	/**
	 * 
	 * @return
	 */
	@Nullable
	public TextView getPromptLabelView(){
		return this.promptLabelView;
	}	
	
	/**
	 * ensure prompt label view visibility status due
	 * to has text or not
	 */
	public void ensurePromptViewLabel(){
		// Hides the label when it has no text, including before any prompt exists.
		boolean hasText = hasText(this.promptLabelView);
		UtilsViewsBase.setVisibleGone(this.promptLabelView,hasText);
	}

	/**
	 *
	 * @param view
	 * @return
	 */
	private boolean hasText(TextView view) {
		CharSequence text = UtilsViewsBase.getCharSequence(view);
		// A null view or null text gives -1 and an empty text 0, so both count as no text.
		int textLength = (text!=null) ? text.length() : -1;
		return textLength > 0;
	}
	
	/**
	 * set list limit
	 * @param listLimit
	 */
	public void setListLimit(int listLimit) {
		// Compared with the adapter view's count by isReachedLimit; it is not checked when items
		// are added.
		this.listLimit = listLimit;
	}

	/**
	 *
	 * @param adapterView
	 * @param <A>
	 */
	public <A extends AdapterView>void addAdapterView(A adapterView){
		/*detach unassigned if is*/
		ensureAdapterViewDetached();
		// The previous adapter view comes out of the content layout and its flag is reset before
		// the new one is attached.
		this.adapterView = adapterView;
		ensureAdapterView();
	}

	/**
	 *
	 */
	private void ensureAdapterViewDetached(){
		// Removal touches only the content layout, and only when an adapter view is set.
		final AdapterView adapterView = getAdapterView();
		if(adapterView!=null){
			RelativeLayout contentLayout = this.getContentLayout();
			if(contentLayout!=null){
				contentLayout.removeView(adapterView);
			}
			/*reset added flag*/
			this.adapterViewEnsured = false;
		}
	}

	/**
	 *
	 * @param absViewCLass
	 * @param <A>
	 * @return
	 */
	public <A extends AdapterView>A addAdapterViewForClass(Class<A> absViewCLass){
		// Builds the view reflectively and attaches it, replacing any current adapter view.
		A absListVIew = instantiateAbsListVIew(absViewCLass);
		addAdapterView(absListVIew);
		return absListVIew;
	}

	/**
	 *
	 * @param absViewCLass
	 * @param <A>
	 * @return
	 */
	private <A extends AdapterView> A instantiateAbsListVIew(Class<A> absViewCLass)
			throws IllegalStateException{
		Map<Class,Object> typeValues = new HashMap<>();
		typeValues.put(Context.class,getContext());
		A absInstance;
		try {
			 // UtilsReflections.instantiateDefPos gets getContext() as the value for a Context
			 // parameter; any failure becomes IllegalStateException.
			 absInstance = UtilsReflections.instantiateDefPos(absViewCLass, typeValues);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "{}:instantiateAbsListVIew() cant instantiate AdapterView " +
					"for given class type: {}";
			getLogger().error(msg,LOG_TAG,absViewCLass);
			throw new IllegalStateException(msg);
		}
		return absInstance;
	}

	/**
	 *
	 * @param absViewClass
	 * @param <A>
	 * @return
	 */
	@Nullable
	public <A extends AdapterView>A getAdapterViewForClass(Class<A> absViewClass){
		return getAdapterViewForClass(true,absViewClass);
	}

	/**
	 *
	 * @param createIfNotExist
	 * @param absViewCLass
	 * @param <A>
	 * @return
	 */
	@Nullable
	public <A extends AdapterView>A getAdapterViewForClass(boolean createIfNotExist,
														   Class<A> absViewCLass){
		// An existing adapter view is returned without checking it against absViewCLass; only when
		// none exists is one of that class created.
		A absListView = getAdapterView();
		if(createIfNotExist && absListView==null){
			absListView = addAdapterViewForClass(absViewCLass);
		}
		return absListView;
	}

	/**
	 * safely get absListView to list view if not null
	 * @return list view or null
	 */
	@Nullable
	public ListView getListView(){
		// Null when no adapter view is set or it is not a ListView.
		if(getAdapterView()!=null && ListView.class.isAssignableFrom(
				getAdapterView().getClass())){
			return (ListView) getAdapterView();
		}
		return null;
	}

	/**
	 *
	 * @return
	 */
	@Nullable
	public <A extends AdapterView>A getAdapterView() {
		// Unchecked cast to whatever type the caller expects.
		return (A) adapterView;
	}

	/**
	 * attach adapter view returned by {@link #getAdapterView()} to the dialog layout
	 */
	public <A extends AdapterView>void ensureAdapterView(){

		// Runs only once per attached view; addAdapterView resets the flag for a new one.
		final A adapterView = getAdapterView();
		/*check if set before*/
		if(adapterView!=null && !this.adapterViewEnsured){
			/*ensure id*/
			if(adapterView.getId()== -1){
				// A view without an id (-1) gets DEFAULT_ADAPTER_VIEW_ID so the prompt can be
				// placed BELOW it.
				adapterView.setId(DEFAULT_ADAPTER_VIEW_ID);
			}
			/*--------------------------------------------------*/
			/*creating adapter view layout params*/
			ViewGroup.LayoutParams lpAdapterView = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			/*--------------------------------------------------*/
			if (ListView.class.isAssignableFrom(adapterView.getClass())) {
				// In the ListView case the list takes the place of the ScrollView around the
				// content root, and the content root becomes its header or footer.
				final ListView listView = (ListView) adapterView;
				RelativeLayout contentRootLayout = getContentRootLayout();
				/*--------------------------------------------------*/
				/*check need for scrollable container*/
				if (contentRootLayout != null) {

					// The content root's parent is examined; only a ScrollView parent with
					// RelativeLayout params leads to the replacement.
					ViewParent contentRootLayoutParent = contentRootLayout.getParent();

					if (contentRootLayoutParent != null
									&& ViewGroup.class.isAssignableFrom(contentRootLayoutParent
										.getClass())) {

						ViewGroup scrollViewContainer = (ViewGroup) contentRootLayoutParent;
						/*--------------------------------------------------*/
						/*if is scroll view*/
						if (ScrollView.class.isAssignableFrom(contentRootLayoutParent.getClass())) {
							// Emptying the ScrollView detaches the content root so the list can
							// adopt it.
							ScrollView scrollView = (ScrollView) contentRootLayoutParent;
							/*--------------------------------------------------*/
							/*get layout type of scroll view's params*/
							ViewGroup.LayoutParams scrollLayoutParams = scrollView.getLayoutParams();

							if (scrollLayoutParams != null
									&& RelativeLayout.LayoutParams.class.isAssignableFrom(
									scrollLayoutParams.getClass())) {
								/*--------------------------------------------------*/
								/*get rl params*/
								RelativeLayout.LayoutParams rlScrollLayoutParams =
										 (RelativeLayout.LayoutParams) scrollLayoutParams;
								/*--------------------------------------------------*/
								/*get bellow rule id cause apply same to listView*/
								int below = rlScrollLayoutParams.getRules()[RelativeLayout.BELOW];
								/*--------------------------------------------------*/
								/*remove to free scrollRootChild*/
								scrollView.removeAllViews();
								/*--------------------------------------------------*/
								/*get scrollViewParent*/
								ViewParent scrollViewParent = scrollView.getParent();
								/*--------------------------------------------------*/
								/*check if can be treated as view group*/
								if (scrollViewParent != null &&
										ViewGroup.class.isAssignableFrom(scrollViewParent.getClass())) {
									ViewGroup scrollViewParentViewGroup = (ViewGroup) scrollViewParent;
									/*--------------------------------------------------*/
									/*try create at place scroll view was*/
									try {
										// Generator builds params that place the list below the
										// same anchor the ScrollView had; if it throws, the
										// default MATCH_PARENT×WRAP_CONTENT params stay.
										lpAdapterView = new Generator(getContext())
												.createLayoutParamsForViewOrThrowAddBellow(
														scrollViewParentViewGroup,
														below);
										/*--------------------------------------------------*/
										/*assign margins if relative*/

										if(lpAdapterView!=null && RelativeLayout.LayoutParams.class
												.isAssignableFrom(lpAdapterView.getClass())){
											RelativeLayout.LayoutParams rlLpAdapterView
													= (RelativeLayout.LayoutParams) lpAdapterView;
											// Relative params get MARGIN_STANDARD on every side.
											rlLpAdapterView.setMargins(MARGIN_STANDARD, MARGIN_STANDARD, MARGIN_STANDARD,
													MARGIN_STANDARD);
										}

									} catch (InstantiationException e) {
										e.printStackTrace();
									}
									/*--------------------------------------------------*/
									/*remove scroll view from stack*/
									scrollViewParentViewGroup.removeView(scrollView);
									/*--------------------------------------------------*/
									/*assign possible params also with size*/
									adapterView.setLayoutParams(lpAdapterView);
									/*add adapter view in scroll view old place*/
									scrollViewParentViewGroup.addView(adapterView);
								}
							}
						}
						/*--------------------------------------------------*/
						/*set layout params on content root*/
						contentRootLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
						/*set tag for root content layout*/
						contentRootLayout.setTag(genHeaderNameForViewId(contentRootLayout.getId()));
						/*check if assign to footer or to header*/
						if(isButtonPanelBeforeContent()) {
							// The content root goes in as a header here and as a footer below. It
							// carries AbsListView.LayoutParams, MATCH_PARENT by
							// WRAP_CONTENT, as ListView needs for header and footer views, plus
							// the tag from genHeaderNameForViewId.
							listView.addHeaderView(contentRootLayout);
						}else {/*add to footer*/
							// Default placement: content root as footer, so buttons and message
							// follow the list items.
							listView.addFooterView(contentRootLayout);
						}
						/*revoke disallow interception*/
						listView.requestDisallowInterceptTouchEvent(true);
					}
				}
			} else {/*not a list view, add to content layout*/
				RelativeLayout contentLayout = getContentLayout();
				// Non-list adapter views get the configured interception flag before joining the
				// content layout.
				adapterView.requestDisallowInterceptTouchEvent(this.disallowInterceptOnList);
				contentLayout.addView(adapterView, lpAdapterView);
				/*change prompt*/
				View promptView = peekPromptView();
				if (promptView != null) {
					RelativeLayout.LayoutParams lpPromptView =
									(RelativeLayout.LayoutParams) promptView.getLayoutParams();
					// The prompt, when present, moves below the adapter view; its params are
					// RelativeLayout ones from inflatePromptView.
					lpPromptView.addRule(RelativeLayout.BELOW, adapterView.getId());
				}
			}
			/*set added*/
			adapterViewEnsured = true;
		}
	}

	/**
	 *
	 * @param disable
	 */
	public void disableDisallowInterceptOnList(boolean disable){
		// disable=true stores false, so the list lets parents intercept touches; only a ListView
		// is updated now.
		this.disallowInterceptOnList = !disable;
		requestDisallowInterceptTouchEventForList();

	}

	/**
	 * invoke requesting disallow on intercept with disallow arg taken from
	 * {@link #disallowInterceptOnList}
	 */
	private void requestDisallowInterceptTouchEventForList() {
		ListView listView = getListView();
		if(listView!=null){
			boolean disallow = this.disallowInterceptOnList;
			listView.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**

	 * @return creates and add new list
	 */
	@NonNull
	public ListView addNewListView()
	{
		// Always creates and attaches a new ListView, replacing any current adapter view.
		return addAdapterViewForClass(ListView.class);
	}

	/**
	 *
	 */
	@NonNull
	public ListView addListViewIfNone()
	{
		// Returns the current adapter view when there is one, otherwise creates a ListView.
		ListView listView = getAdapterViewForClass(true, ListView.class);
		return listView;
	}
	//--------------------------------------------------

	/**
	 *
	 * @return
	 */
	@Nullable
	public Adapter getUnwrappedAdapterFromAdapterView(){
		AdapterView adapterView = getAdapterView();
		Adapter adapterInternal = unwrapAdapterFromAdapterView(adapterView);
		return adapterInternal;
	}
	/**
	 *
	 * @return
	 */
	@Nullable
	public <AD extends Adapter> AD getUnwrappedAdapterFromAdapterView(Class<AD> forClass){
		AdapterView adapterView = getAdapterView();
		Adapter adapterInternal = unwrapAdapterFromAdapterView(adapterView);
		// Null when no adapter exists or it is not an instance of forClass.
		AD associatedAdapter = (forClass!=null && adapterInternal!=null
				&& forClass.isAssignableFrom(adapterInternal.getClass()))
				? (AD) adapterInternal
				: null;
		return associatedAdapter;
	}

	/**
	 *
	 * @return
	 */
		@Nullable
	public static <A extends AdapterView> Adapter unwrapAdapterFromAdapterView(A adapterView){
		return unwrapAdapterFromAdapterView(adapterView,Adapter.class);
	}

	/**
	 * extract internal adapter from adater view <!- V = {@link WrapperListAdapter#getWrappedAdapter()}
	 * or {@link AdapterView#getAdapter()} --!>
	 * @param forCLass
	 * @param <A>
	 * @param <UA>
	 * @return else
	 */
	@Nullable
	public static <A extends AdapterView, UA extends Adapter> UA unwrapAdapterFromAdapterView(A adapterView,
																			Class<UA> forCLass){

		// A WrapperListAdapter is unwrapped one level, so the adapter inside is checked against
		// forCLass, not the wrapper.
		if(adapterView!=null){
			/*for native data on android AdapterView*/
			Adapter adapter = ((adapterView!=null)?adapterView.getAdapter():null);
			/*not null adapter retruned*/
			if(adapter!=null){
				/*if wrapped adapter get internal*/
				adapter =
						(WrapperListAdapter.class.isAssignableFrom(adapter.getClass())) ?
								((WrapperListAdapter)adapter).getWrappedAdapter() : adapter;
				// A wrapper with a null inner adapter, or an adapter of another type, gives null.
				if(adapter!=null && forCLass.isAssignableFrom(adapter.getClass())){
					return (UA)adapter;
				}
			}else{
				return null;
			}
		}
		return null;
	}
	/**
	 * create spinner with items from strings or string resources
	 * @return spinner or null
	 */

	public NoDefaultSpinner addSpinner(String[] strings,
									   String promptText){
		return addSpinner(null, strings, promptText, null);
	}

	public NoDefaultSpinner addSpinner(Integer[] resources,
									   String promptText){
		return addSpinner(resources,null,promptText, null);
	}


	public NoDefaultSpinner addSpinner(Integer[] resources,
								String promptText,
								AdapterView.OnItemSelectedListener itemSelectedListener){
		return addSpinner(resources,null,promptText, itemSelectedListener);
	}

	public NoDefaultSpinner addSpinner(String[] strings,
								String promptText,
								AdapterView.OnItemSelectedListener itemSelectedListener){
		return addSpinner(null,strings,promptText, itemSelectedListener);
	}

	private  NoDefaultSpinner addSpinner(Integer[] resources,
										 String[] strings,
										 String promptText,
										 AdapterView.OnItemSelectedListener itemSelectedListener){
		// Creates a NoDefaultSpinner only when no adapter view exists; an existing one is returned
		// through the unchecked cast.
		NoDefaultSpinner ndSpinner = getAdapterViewForClass(NoDefaultSpinner.class);

		// Strings take precedence: resources are used only when strings is null.
		if(ndSpinner!=null){
			SpinnerItemAdapter<BaseSpinnerItem> spinnerItemAdapter =
					SpinnerItemAdapter.getAdapterForBaseItemArray(getContext(),
							(strings==null) ? resources : strings);

			ndSpinner.setAdapter(spinnerItemAdapter);
			ndSpinner.setPrompt(promptText);
			// A null listener keeps the spinner's earlier listener.
			if (itemSelectedListener != null) {
				ndSpinner.setOnItemSelectedListener(itemSelectedListener);
			}
		}

		return ndSpinner;
	}

	/**
	 * treat adapter data as spinner adapter
	 * @return null if not a spinner or not adapter returned from {@link AdapterView#getAdapter()}
	 * or adapter returned as spinner adapter with items
	 */
	@Nullable
	public<T extends BaseSpinnerItem> SpinnerAdapterWithItems<T> getSpinnerAdapter(){
		AdapterView adapterView = getAdapterView();

		// Only a NoDefaultSpinner qualifies.
		if(adapterView!=null && NoDefaultSpinner.class.isAssignableFrom(adapterView.getClass())){
			Adapter spinnerAdapterInternal = adapterView.getAdapter();

			if(spinnerAdapterInternal!=null &&
					SpinnerItemAdapter.class.isAssignableFrom(spinnerAdapterInternal.getClass())){

				return (SpinnerAdapterWithItems<T>) spinnerAdapterInternal;
			}else if(spinnerAdapterInternal!=null &&
					Proxy.isProxyClass(spinnerAdapterInternal.getClass())){

				// A dynamic Proxy adapter is also returned, with an unchecked cast.
				return (SpinnerAdapterWithItems<T>) spinnerAdapterInternal;
			}
		}
		return null;
	}


	/**
	 *
	 * @param flags .
	 * @param color .
	 */
	public void linkyfyMessage(int flags, int color){
		TextView message = this.getMessageView();
		if(message!=null){
			// Flags are Linkify masks such as Linkify.WEB_URLS; the link colour is set whatever
			// links were found.
			Linkify.addLinks(message,flags);
		  	message.setLinkTextColor(color);
		}
	}

	/**
	 * override base method, do care since
	 * base method onDismiss invokes dismiss so
	 * do not call super to do not call dismiss !!!
	 * but set listener
	 * @param listener .
	 */
	@Override
	final public void setOnDismissListener(@android.support.annotation.Nullable OnDismissListener listener) {
		// Final, so a subclass cannot get round the forwarding; one listener is kept at a time and
		// each call replaces it.
		setDismissOwnListener(listener);
	}

	/**
	 * instead base, set dismiss property listener
	 * call {@link #setOnDismissListener(OnDismissListener)} and call set for callings super !!!
	 * @param listener .
	 */
	@Keep
	private void setDismissOwnListener(OnDismissListener listener){
		// A null listener clears forwarding while the wrapper stays installed.
		this._dismissOwnListener = listener;
		// The wrapper reads the field at dismiss time, so the latest listener is the one called.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(_dismissOwnListener !=null){
					_dismissOwnListener.onDismiss(dialog);
				}
			}
		});
	}

	@Keep
	private DialogInterface.OnDismissListener _dismissOwnListener;

	/**
	 *
	 * @param textResOn on text res
	 * @param textResOff off text res
	 * @param userLangOrDefault user lang label or default one
	 * @throws InstantiationException
	 */
	public void addSwitch(int textResOn,
						  int textResOff,
						  String userLangOrDefault,
						  IOnSwitchCallback switchCallback)
							throws InstantiationException {
			// The callback is stored on the dialog, so a later addSwitch replaces it for every
			// switch already added.
			this.switchCallback = switchCallback;
			/*check if present content layout*/
			RelativeLayout contentLayout = this.getContentLayout();

			if(contentLayout!=null){
				// getContentLayout inflates the root first, so the exception below fires only if
				// the layout lacks rlContent.
				Context context = contentLayout.getContext();
				/*create ex switcg*/
				final ExSwitch aSwitch = new ExSwitch(context);
				/*get texts local*/
				final CharSequence textOn = ResourceLocalizer.getLocalizedText(context,
						textResOn, userLangOrDefault);
				final CharSequence textOff = ResourceLocalizer.getLocalizedText(context,
						textResOff, userLangOrDefault);
				/*create gen*/
				Generator generator = new Generator(context);
				/*try create proper layout params*/
				ViewGroup.LayoutParams layoutParamsForViewOrThrowAddBellow = generator
						.createLayoutParamsForViewOrThrowAddAsLast(contentLayout);
				/*try add exSwitch with returned layout params*/
				if(layoutParamsForViewOrThrowAddBellow!=null && RelativeLayout.LayoutParams.class
						.isAssignableFrom(layoutParamsForViewOrThrowAddBellow.getClass())){

					RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams)
							layoutParamsForViewOrThrowAddBellow;

					// Relative params get MARGIN_STANDARD on top; other param types are used
					// unchanged.
					rlLp.topMargin =  MARGIN_STANDARD;
					aSwitch.setLayoutParams(rlLp);
				}else{
					aSwitch.setLayoutParams(layoutParamsForViewOrThrowAddBellow);
				}
				/*set checked*/
				aSwitch.setChecked(true);
				/*set text of text on off*/
				aSwitch.setText(textOn);
				/*set change listener*/
				aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							/*call callback*/
							if(ExtendedDialog2.this.switchCallback !=null){
								switchCallback.onSwitchState(aSwitch,isChecked);
							}
						    // The label follows the state: checked shows the on text, unchecked
						    // the off text. The starting setChecked(true) runs before the listener
						    // is set, so the callback is not called for it.
						    aSwitch.setText((isChecked) ? textOn : textOff);
					}
				});


				/*add view*/
				contentLayout.addView(aSwitch);
			}else {
				// The message names the current method and class, taken from StackTraceInfo.
				throw new InstantiationException("Content layout null " +
						"while adding: " + StackTraceInfo.getCurrentMethodName() +" in: " +
						" " + StackTraceInfo.getCurrentClassName());
			}
	}
	/**
	 *
	 * @param adapter
	 * @throws InstantiationException
	 */
	public <T,V extends View> void addExpandableView(
			DataExpandableViewAdapter<T,V> adapter)
									throws InstantiationException {
		/*check if present content layout*/
		RelativeLayout contentLayout = this.getContentLayout();
		// Puts a DataExpandableListView in a ScrollView inside a LinearLayout holder that is
		// appended to the content layout.
		int maxHeightIfCanMorePx = 0;
		if(contentLayout!=null){
			Context context = contentLayout.getContext();
			/*create exp*/
			final DataExpandableListView expandableView = new DataExpandableListView(context);
			/*create gen*/
			Generator generator = new Generator(context);
			/*try create proper layout params*/
			ViewGroup.LayoutParams layoutParams = generator
					.createLayoutParamsForViewOrThrowAddAsLast(contentLayout);
			/*set top margin if relative layout params*/
			if(layoutParams!=null && RelativeLayout.LayoutParams.class
					.isAssignableFrom(layoutParams.getClass())){

				RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams)
						layoutParams;

				// Only relative params get the top margin.
				rlLp.topMargin =  MARGIN_STANDARD;
				layoutParams = rlLp;
			}
			/*set id*/
			expandableView.setId(DATA_EXPANDABLE_VIEW_ID);
			/*set adapter*/
			expandableView.setAdapter(adapter);
			/*set params*/
			expandableView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			/*set max for current display*/
			maxHeightIfCanMorePx = UtilsGraphicBase.getPercentToPx(context,0.7F).y;

			// The upper bound is the y value of UtilsGraphicBase.getPercentToPx with 0.7F; the
			// other arguments are passed as given.
			expandableView.setMinGroupSizeOrMax(contentLayout,25,maxHeightIfCanMorePx,
					new int[] {1, 2, 3, 4, 5});

			// Read before the first group is expanded, so the holder height does not grow with
			// that expansion.
			int minimumHeight = expandableView.getMinimumHeight();

			// The first group opens at once; inside the ScrollView the list can be moved within
			// the holder's fixed height.
			expandableView.expandGroup(0);
			/*create scroll view for vertical*/
			ScrollView dataExpandableListScrollView = new ScrollView(context);
			/*set layout*/
			dataExpandableListScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			/*add data export*/
			dataExpandableListScrollView.addView(expandableView);
			/*set scroll states and visuals*/
			dataExpandableListScrollView.setVerticalScrollBarEnabled(true);
			dataExpandableListScrollView.setVerticalFadingEdgeEnabled(false);
			// fillViewport stretches the list to at least the scroll view's height.
			dataExpandableListScrollView.setFillViewport(true);
			/*create container for bottom elements*/
			LinearLayout dataExpandableListScrollViewHolder = new LinearLayout(context);
			/*set it's minimum vertical move*/
			dataExpandableListScrollViewHolder.setMinimumHeight(minimumHeight);
			/*set orientation vertical*/
			dataExpandableListScrollViewHolder.setOrientation(LinearLayout.VERTICAL);
			/*generate id*/
			dataExpandableListScrollViewHolder.setId(UtilsViewsBase.generateViewId());
			/*set layout prams for added*/
			layoutParams.height = minimumHeight;
			// The holder is exactly the minimum height tall and as wide as the content layout.
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

			dataExpandableListScrollViewHolder.setLayoutParams(layoutParams);
			/*add scroll in container*/
			dataExpandableListScrollViewHolder.addView(dataExpandableListScrollView);
			/*add container*/
			contentLayout.addView(dataExpandableListScrollViewHolder);

		}else {
			// Same failure report as addSwitch.
			throw new InstantiationException("Content layout null " +
					"while adding: " + StackTraceInfo.getCurrentMethodName() +" in: " +
					" " + StackTraceInfo.getCurrentClassName());
		}
	}

	public static <D extends ExtendedDialog2> D get(DialogInterface dialogInterface, Class<D> forCls){
		// Null for a null interface, a null class or a dialog of another type.
		return (dialogInterface != null && forCls != null
				&& forCls.isAssignableFrom(dialogInterface.getClass())) ? (D)dialogInterface : null;
	}

	public static ExtendedDialog2 get(DialogInterface dialogInterface){
		return get(dialogInterface, ExtendedDialog2.class);
	}
	/*------------------------------------------------------------------------------------------*/

	/**
	 * own layout inflater delegating view creation to base inflater
	 */
	private class LF extends LayoutInflater{

		/**
		 * Every override forwards to LayoutInflater unchanged.
		 */
		protected LF(Context context) {
			super(context);
		}

		@Override
		public LayoutInflater cloneInContext(Context newContext) {
			// A clone stays an LF for the new context.
			return new LF(newContext);
		}

		@Override
		protected View onCreateView(String name, AttributeSet attrs)
				throws ClassNotFoundException {
				
				return super.onCreateView(name, attrs);
		}

		@Override
		protected View onCreateView(View parent, String name, AttributeSet attrs)
				throws ClassNotFoundException {
			return super.onCreateView(parent, name, attrs);
		}
	}
	/*------------------------------------------------------------------------------------------*/
	/**
	 * public show listener
	 */
	public  interface IOnShowListener{
		/**
		 *
		 */
		void isShowing();
	}
}
