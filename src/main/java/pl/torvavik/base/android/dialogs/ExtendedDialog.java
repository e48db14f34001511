/*
 * Builds and runs a themed dialog on top of the project's Dialog base. It inflates one root view
 * that holds a title bar, a message, a content area and a row of buttons, and its builder-style
 * setters return the dialog so calls can be chained. The static createThemedDialog factories
 * construct the dialog reflectively, optionally take a window token from a session manager or
 * settings, and then apply the theme's ext-drawables for buttons, toolbar and background. Views
 * are created lazily: most accessors first call getRootDialogView, and onCreate installs that
 * root, hides empty parts, orders the button row and attaches any adapter view. Showing registers
 * the dialog as an observer of a hosting TrackStateActivity so pause and stop events can dismiss
 * it. Dismissing unregisters it and sets a flag that turns repeated dismiss calls into no-ops
 * until the next successful show.
 */
package pl.torvavik.base.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.Dialog;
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
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.android.views.FitImageView;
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

@Keep
@SuppressWarnings("unchecked")
public class ExtendedDialog extends Dialog implements TrackStateActivity.ITrackStateObserver {

    /**
     * Margin in pixels applied on all four sides of a ListView that replaces the content scroll
     * view, and used as the top margin of added switches and expandable views. It is static and
     * non-final, so a change affects every dialog whose views are built afterwards.
     */
    protected static int _lvAllMargins = 20;
    /**
     * btnPanel parent - content layout top margin
     */
    protected static int _btnPanelTopMargin = 10;
    /**
     * Top margin in pixels that inflatePromptView gives the prompt view when it is anchored below
     * the message view.
     */
    protected static int _pvTopMargin = 10;
    /**
     * Height in pixels forced onto the spacer inside the button panel when the root layout is
     * built.
     */
    protected static int _btnPanelSpacerHeight = 10;
    /**
     * Tag passed as the first argument of every log line from this class, so its messages can be
     * filtered.
     */
    private static final Object TAG_EXDI;
    /**
     * The view ids below are generated once when the class loads, so all dialogs in a process
     * share the same values.
     */
    private static final int DIALOG_VIEW_ID;
    private static final int DEFAULT_VIEW_ID;
    private static final int PROMPT_VIEW_ID;
    /**
     * Public so that callers can find the adapter view added through ensureAdapterView when that
     * view had no id of its own.
     */
    public static final int DEFAULT_ADAPTER_VIEW_ID;
    private static final int SCROLL_VIEW_ID;
    private static final int DATA_EXPANDABLE_VIEW_ID;

    /**
     * Custom button codes for the confirm, cancel and add buttons of the prompt row. They are kept
     * apart from the DialogInterface button constants so that getButton and setButtonInternal can
     * tell them apart.
     */
    public static final int BUTTON_CONFIRM = 22;
    public static final int BUTTON_CANCEL = 23;
    public static final int BUTTON_ADD = 24;
    /**
     * Sentinel meaning "resolve the button code from the ThinButton's id". getWhichOfButton
     * returns the same -99 when no id matches, and in that case setButtonInternal skips the
     * styling step.
     */
    private static final int BUTTON_SPECIFIED = -99;
    private static final int NO_RES_ID = 0;
    /**
     * Same value as the view id that Android reports for a view without an id. inflateContentView
     * checks against it before assigning DIALOG_VIEW_ID.
     */
    private static final int NO_ID = -1;

    /**
     * Default dialog id. setId falls back to it for null or empty input, so _id is never null and
     * hasId can call equals on it directly.
     */
    public static final String ID_NONE = "exN0ne";
    /**
     * The following strings are names of private fields read or written by reflection: the token
     * on the Activity and Window, and the created, showing and canceled flags of the dialog's
     * superclass chain.
     */
    public static final String M_TOKEN = "mToken";
    public static final String APP_TOKEN = "mAppToken";
    public static final String CREATED = "mCreated";
    public static final String SHOWING = "mShowing";
    public static final String CANCELED = "mCanceled";
    /**
     * define how deep seek stacktrace call chain to get info about trigger event
     */
    private static final int DEF_MAX_STRACE_DEPTH = 5;
    /**
     * unlimited list size
     */
    private static final int NO_LIMIT = Integer.MAX_VALUE;
    /**
     * delay before retrying to show while waiting for permissions
     */
    private static final long POSTPONE_PERMISSION_DIALOG_DELAY = 2000;
    /**
     * Passed to requestDisallowInterceptTouchEvent when a non-list adapter view is attached.
     * disableDisallowInterceptOnList stores the inverse of its argument here.
     */
    private boolean _disallowIntercept = true;
    /**
     * Upper bound checked by isReachedLimit. The default of Integer.MAX_VALUE means the limit is
     * never reached in practice.
     */
    private int _listLimit = NO_LIMIT;
    private View _promptView;
    private EditText _promptViewInput;
    private TextView _promptViewLabel;

    /**
     * Set only by setSize. They are not read anywhere in the members that follow.
     */
    private float _width, _height;
    /**
     * show only applies _binder to the window token when this flag is true and a binder was
     * supplied.
     */
    private boolean _useBinder;
    private Resources _res;
    private ThinButton _adapterActionButton;
    @Nullable
    private AdapterView _adapterView;
    /**
     * True once ensureAdapterView has attached _adapterView to the layout. It keeps onCreate from
     * attaching the same view twice, and is reset when the view is detached.
     */
    private boolean _adapterViewSet;

    /**
     * Forwarded to a FitImageView background when the drawable is applied. Changing it clears
     * _bgSet so the next ensureBackGround applies it again.
     */
    private boolean _applyMeasuredLayoutParams;

    /**
     * Read by isDismissOnStopWhenFinish when a stop event arrives while the activity is not
     * finishing. It defaults to true in the main constructor.
     */
    private boolean _dismissOnStopWhenNotFinishing;

    private IOnSwitchCallback _iOnSwitchCallback;
    private IOnInput _onInput;
    private ImageView _backgroundView;
    /**
     * True after _bgDrawable has been pushed into the background ImageView. Clearing it makes
     * ensureBackGround push the drawable again.
     */
    private boolean _bgSet;
    private TextView _messageView;
    private TextView _titleView;
    private Drawable _bgDrawable;
    /**
     * When true, onTackedEvent ignores every event, so pause and stop no longer dismiss the
     * dialog.
     */
    private boolean _blockTrackedEvents;
    @Nullable
    private Parcelable _parcelable;

    @Nullable
    private ViewGroup _root_dialog_view;
    @Nullable
    private RelativeLayout _contentRootLayout;
    @Nullable
    private RelativeLayout _contentLayout;
    private LinearLayout _buttonPanel;
    private IBinder _binder;
    private CharSequence _title;
    private CharSequence _message;
    private boolean _opaque;
    /**
     * When true, showOrPostponeForPermissions delays the show by POSTPONE_PERMISSION_DIALOG_DELAY
     * instead of showing at once.
     */
    private boolean _blockShowOnNoPermission;
    private boolean _buttonPanelBeforeContent;
    /**
     * Set by dismiss and cleared by a successful show. dismiss checks it to ignore repeated calls,
     * and getDialogsById uses it to filter dismissed dialogs.
     */
    private boolean _isDismissed;

    /**
     * Every log call fetches the root logger from DLogger rather than caching it, so a replaced
     * logger is picked up at once.
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }


    /**
     * Gates the verbose stack-trace logging in dismiss, onWindowDismissed and onTackedEvent.
     */
    boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    static {
        TAG_EXDI = "EX.DI";
        // Generated ids keep the dialog's own views from colliding with ids defined in layouts
        // added into it.
        DIALOG_VIEW_ID = UtilsViewsBase.generateViewId();
        DEFAULT_VIEW_ID = UtilsViewsBase.generateViewId();
        PROMPT_VIEW_ID = UtilsViewsBase.generateViewId();
        DEFAULT_ADAPTER_VIEW_ID = UtilsViewsBase.generateViewId();
        SCROLL_VIEW_ID = UtilsViewsBase.generateViewId();
        DATA_EXPANDABLE_VIEW_ID = UtilsViewsBase.generateViewId();
    }


    public void setUseBinder(boolean useBinder) {
        _useBinder = useBinder;
    }

    private boolean useBinder() {
        return _useBinder;
    }

    private float getAlpha() {
        // Returns 1 for an opaque dialog and 0 otherwise. setWindowAlpha falls back to this value
        // when its argument is out of range.
        return isOpaque() ? 1.0f : 0.0f;
    }

    public boolean isOpaque() {
        return _opaque;
    }

    /**
     * All other constructors end up here. It sets defaults (opaque, no list limit, id ID_NONE,
     * dismiss on stop, tracked events received) and creates the show-listener list that
     * setButtonInternal appends to. It then places the window at the top centre, 100 pixels down.
     */
    private ExtendedDialog(Context context, IBinder binder, int dialogViewId, CharSequence title, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        // The parent class receives the cancelable flag and cancel listener. The chained
        // constructors pass false and null unless the protected cancelable constructor is used.
        super(context, cancelable, cancelListener);
        _opaque = true; /*by default true see isOpaque()*/
        _binder = binder;
        _listLimit = Integer.MAX_VALUE;
        // ID_NONE makes hasId and the static lookup helpers work without a null check on _id.
        _id = ID_NONE;
        _applyMeasuredLayoutParams = false;
        _dismissOnStopWhenNotFinishing = true; /*by default dismiss on stop*/
        _blockTrackedEvents = false; /*by default false to receive events*/
        _onShowListeners = new ArrayList<IOnShowListener>();
        _title = title;
        _message = message;
        // Needs the window to exist already. setPosition does nothing if getWindow returns null.
        setPosition(100);
    }

    public static boolean isLastCallbackAsExtDialog() {
        // Delegates to WindowManagerGlobal to test whether the most recently registered window
        // callback is an ExtendedDialog.
        return WindowManagerGlobal.isLastCallbackAs(ExtendedDialog.class);
    }

    /**
     * Copies the values of the callback map into a new list, so callers can iterate it while
     * dialogs open or close.
     */
    public static List<ExtendedDialog> getAllCallbackAsExtDialog() {
        Map<Integer, ExtendedDialog> dialogsOpened = WindowManagerGlobal
                .getCallbacksMapAs(ExtendedDialog.class);
        Collection<ExtendedDialog> values = dialogsOpened.values();
        return new ArrayList<>(values);
    }

    /**
     * Unlike getAllCallbackAsExtDialog, this hands back the map obtained from WindowManagerGlobal
     * without copying it.
     */
    public static Map<Integer, ExtendedDialog> getCallbacksMapkAsExtDialog() {
        Map<Integer, ExtendedDialog> dialogsOpened = WindowManagerGlobal
                .getCallbacksMapAs(ExtendedDialog.class);
        return dialogsOpened;
    }

    @Keep
    private String _id;

    public void setId(String id) {
        // Null and empty strings both map to ID_NONE. For example, setId("") followed by
        // hasId("exN0ne") returns true.
        this._id = (id == null || id.length() <=0) ? ID_NONE : id;
    }

    protected boolean hasId(String id) {
        return _id.equals(id);
    }

    /**
     * Scans every registered ExtendedDialog and keeps those whose id equals the argument. Each
     * flag, when true, adds one more condition. For example, (id, true, true) returns only dialogs
     * that are both showing and marked dismissed, while (id, false, false) returns every match.
     * The result is never null, only possibly empty.
     */
    public static List<ExtendedDialog> getDialogsById(String id, boolean onlyShowing, boolean onlyDismissed) {
        List<ExtendedDialog> allCallbackAsExtDialog = getAllCallbackAsExtDialog();
        List<ExtendedDialog> result = new ArrayList<>();
        if (allCallbackAsExtDialog != null) {
            for (ExtendedDialog d : allCallbackAsExtDialog) {
                boolean isMeShowing = d != null && d.isShowing();
                boolean isMeDismissed = d != null && d._isDismissed;
                // hasID handles a null dialog by returning false, so null entries in the registry
                // are skipped.
                boolean hasID = hasID(d, id);
                if (hasID && (!onlyShowing || isMeShowing) && (!onlyDismissed || isMeDismissed)) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    public static boolean hasAnyDialogsById(String id){
        List<ExtendedDialog> dialogsById = getDialogsById(id, false, false);
        // The null check is redundant because getDialogsById always returns a list, but it is
        // harmless. Any match, showing or not, counts.
        return dialogsById != null && dialogsById.size() > 0;
    }


    public static boolean isDismissedAnyDialogsById(String id){
        // True when at least one dialog with this id has been dismissed and not shown again since.
        List<ExtendedDialog> dialogsById = getDialogsById(id, false, true);
        return dialogsById != null && dialogsById.size() > 0;
    }


    public static boolean isShowingAnyDialogsById(String id){
        List<ExtendedDialog> dialogsById = getDialogsById(id, true, false);
        return dialogsById != null && dialogsById.size() > 0;
    }


    /**
     * Null-tolerant wrapper around hasId, used by the registry scan.
     */
    public static boolean hasID(ExtendedDialog extendedDialog, String id){
        return extendedDialog != null && extendedDialog.hasId(id);
    }

    public void applyMeasuredLayoutParams(boolean apply) {
        // Clearing _bgSet makes the next ensureBackGround push the new flag into the background
        // view.
        _applyMeasuredLayoutParams = apply;
        _bgSet = false;
    }

    public boolean applyMeasuredLayoutParams() {
        return _applyMeasuredLayoutParams;
    }

    public ImageView getBackgroundView() {
        return _backgroundView;
    }


    public IBinder peekBinder() {
        return _binder;
    }

    /**
     * Reads the named field from the activity or one of its superclasses through ReflectionsBase
     * and casts the result unchecked to T.
     */
    public static <T> T getActivityFieldObject(Activity activity, String field, Class<T> forClass) {
        Object mTokenObject = ReflectionsBase.getFromClassObjectForRecursively(activity, field, forClass);
        return (T) mTokenObject;
    }

    /**
     * Reads the Activity's private token field by reflection. getBinder(true) uses this.
     */
    public static IBinder getToken(Activity activity) {
        Object mTokenObject = getActivityFieldObject(activity, M_TOKEN, IBinder.class);
        return (IBinder) mTokenObject;
    }

    /*##################################################################################################################
        BINDER METHODS
    ##################################################################################################################*/

    public IBinder getBinder(boolean fromUsedContext) {
        // With fromUsedContext true, the token comes from the activity behind the dialog's own
        // context. Otherwise it is the binder captured at construction, which may be null.
        Context context = getContext();
        Activity activityOnContext = UtilsActivitiesBase.getActivityOnContext(context);
        return fromUsedContext ? getToken(activityOnContext) : peekBinder();
    }

    private void setBinder(IBinder binder) {
        Window window = getWindow();
        if (window != null) {
            try {
                Field declaredField = Window.class.getDeclaredField(APP_TOKEN);
                UtilsAccessible.setAccessible(declaredField, true);
                declaredField.set(window, binder);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /*##################################################################################################################
        PARCELABLE METHODS
    ##################################################################################################################*/

    /**
     * use it to save/ set some "state" data (ie on configuration change)
     *
     * @param pfc some parcelable object
     */
    public void setParcelable(Parcelable pfc) {
        _parcelable = pfc;
    }

    /**
     * use it to get some "state" data  (ie on configuration change)
     *
     * @return stored parcelable
     */
    @Nullable
    public Parcelable getParcelable() {
        return _parcelable;
    }

    /*##################################################################################################################
        ON TRACKED EVENT METHODS
    ##################################################################################################################*/

    @Override
    public void onTackedEvent(TrackStateActivity trackStateActivity, int trackedEvent) {
        // isShowing is captured only so the log lines can report the state at the moment of the
        // event.
        if (!isTrackedEventBlocked()) {
            boolean isShowing = isShowing();
            switch (trackedEvent) {
                // Event code 6 is handled as pause, as its log message states. It dismisses only
                // when setDismissOnPause(true) was called, and the default is false.
                case 6:
                    if (isDismissOnPause()) {
                        if (isStrictDebugEnabled()) {
                            getLogger().warn("{}:onTackedEvent() AUTO DISMISSING SHOWING[{}] DIALOG ON TRACKED STATE [PAUSE]", TAG_EXDI, isShowing);
                        }
                        dismiss();
                    }
                    break;
                // Event code 7 is handled as stop, as its log message states. Whether to dismiss
                // is decided by isDismissOnStopWhenFinish.
                case 7:
                    if (isDismissOnStopWhenFinish(trackStateActivity)) {
                        if (isStrictDebugEnabled()) {
                            getLogger().warn("{}:onTackedEvent() AUTO DISMISSING SHOWING[{}] DIALOG ON TRACKED STATE [STOP]", TAG_EXDI, isShowing);
                        }
                        dismiss();
                    }
                    break;
            }
        }
    }

    @Keep
    private boolean isDismissOnStopWhenFinish(TrackStateActivity stateActivity) {
        // Dismiss on stop when there is no activity, when the activity is finishing, or when it is
        // not finishing but _dismissOnStopWhenNotFinishing is set. With the defaults, every stop
        // therefore dismisses. After setDoNotDismissWhenNotFinishingOnStop(true), a stop caused
        // only by going to the background leaves the dialog open.
        return stateActivity == null || stateActivity != null && stateActivity.isFinishing() ||
                stateActivity != null && !stateActivity.isFinishing() && dismissWhenNotFinishingOnStop();
    }

    @Keep
    private boolean dismissWhenNotFinishingOnStop() {
        return _dismissOnStopWhenNotFinishing;
    }

    /**
     * if called it will not bee dismissed when {@link TrackStateActivity} is not finished on stop
     * note as default all such dialogs will be dismissed
     *
     * @param __dontDismissOnStopWhenNotFinishing set true to not dismiss
     * @return self instance
     */
    @Keep
    public final ExtendedDialog setDoNotDismissWhenNotFinishingOnStop(boolean __dontDismissOnStopWhenNotFinishing) {
        // The argument is inverted before storing, so passing true keeps the dialog open across a
        // non-finishing stop.
        _dismissOnStopWhenNotFinishing = !__dontDismissOnStopWhenNotFinishing;
        return this;
    }

    private boolean isTrackedEventBlocked() {
        return _blockTrackedEvents;
    }

    /**
     * block receiving tracked events
     *
     * @param blockTrackedEvents true to block
     * @return self on chain call
     */
    public ExtendedDialog blockReceivingTrackedEvents(boolean blockTrackedEvents) {
        _blockTrackedEvents = blockTrackedEvents;
        return this;
    }


    public boolean isDismissOnPause() {
        return _dismissOnPause;
    }

    public void setDismissOnPause(boolean _dismissOnPause) {
        this._dismissOnPause = _dismissOnPause;
    }

    private boolean _dismissOnPause;

    public ExtendedDialog setCancelableAll(boolean cancel) {
        // Sets both the back-key cancel and the touch-outside cancel to the same value.
        setCancelable(cancel);
        return setCancelableOnTouchOutside(cancel);
    }

    public ExtendedDialog setCancelableOnly(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public ExtendedDialog setCancelableOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ExtendedDialog setIcon(int resId) {
        return setIcon(resId, null);
    }

    public ExtendedDialog setIcon(int resId, View.OnClickListener onIconClick) {
        // A resource id of 0 becomes a null drawable, which hides the title icon.
        return setIcon(resId != 0 ? getContext().getResources().getDrawable(resId) : null, onIconClick);
    }

    public ExtendedDialog setIcon(Drawable drawable) {
        return setIcon(drawable, null);
    }

    public ExtendedDialog setIcon(Drawable drawable, final View.OnClickListener onIconClick) {
        // Forces the root view to be inflated so that the title icon view exists before it is
        // read.
        getRootDialogView();
        ImageView titleIv = getTitleIv();
        if (titleIv != null) {
            // The icon view is shown only when a drawable is given. The click listener is replaced
            // on every call, including with null.
            titleIv.setVisibility(UtilsViewsBase.visibleGone(drawable != null));
            titleIv.setImageDrawable(drawable);
            titleIv.setOnClickListener(onIconClick);
        }
        return this;
    }

    public ExtendedDialog setIconAlert() {
        return setIcon(R.drawable.alert_draw_32);
    }

    /**
     * Shows an info icon in the title. Tapping it opens ShowImageDrawableActivity with imgId
     * passed as the extra under RES_ID_KEY.
     */
    public void setIconShowImageDrawableHelp(final int imgId) {
        setIcon(R.drawable.info_draw_32, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Posting defers starting the activity until the current click dispatch has
                // finished.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = v.getContext();
                        Intent intent = UtilsIntent.getFinishIntentWithAppCode(context, ShowImageDrawableActivity.class);
                        intent.putExtra(ShowImageDrawableActivity.RES_ID_KEY, imgId);
                        UtilsIntent.tryStartActivityIntent(context, intent);
                    }
                });

            }
        });
    }

    /**
     * Adds a view next to the prompt view's first child, which acts as the anchor for RULE (for
     * example RelativeLayout.BELOW). The added view must already carry
     * RelativeLayout.LayoutParams, because they are cast and modified in place. Returns false
     * without adding anything when no prompt view exists yet or it has no children.
     */
    public boolean addToPromptView(View add, int RULE) {
        boolean added = false;
        ViewGroup p_v = (ViewGroup) getPromptView();
        if (p_v != null && p_v.getChildCount() > 0) {
            View pv_root = p_v.getChildAt(0);
            RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) add.getLayoutParams();
            lpC.addRule(RULE, pv_root.getId());
            p_v.addView(add);
            added = true;
        }
        return added;
    }

    public Resources getResources() {
        // Resources are looked up once from the context and cached for getString,
        // setMessageColorRes and the button text lookups.
        if (UtilsObjects.isNull(_res)) {
            _res = UtilsResources.getContextResources(getContext());
        }
        return _res;
    }

    public static void showDialog(Dialog dialog) {
        // Calls show only when the dialog is not already visible, so calling this twice does not
        // show it twice.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    public static void dismissDialog(Dialog dialog) {
        // Only a showing dialog is dismissed here. The DialogInterface overload below dismisses
        // unconditionally.
        if (dialog != null && dialog.isShowing()) {
            dismissDialog((DialogInterface) dialog);
        }
    }

    public static void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public ExtendedDialog addPromptInputViewHint(int hint) {
        // Has an effect only after addPromptView has created the input field. Before that the hint
        // is silently dropped.
        EditText promptView = getPromptInputView();
        if (promptView != null) {
            promptView.setHint(hint);
        }
        return this;
    }

    public void setButtonVisible(int button, boolean visible) {
        ThinButton b = getButton(button);
        if (b != null) {
            b.setVisibility(UtilsViewsBase.visibleGone(visible));
        }
    }

    /**
     * Stores the drawable and clears _bgSet. If the root view is not inflated yet, the drawable is
     * applied later by ensureBackGround in onCreate.
     */
    public ExtendedDialog setBackGround(Drawable drawable) {
        _bgDrawable = drawable;
        _bgSet = false;
        ensureBackGround();
        return this;
    }

    private void ensureBackGround() {
        // peekRootDialogView does not inflate, so nothing is applied before the root exists.
        View root = peekRootDialogView();
        if (root != null) {
            if (!_bgSet) {
                ImageView bgView = getBackgroundView();
                if (bgView != null) {
                    bgView.setImageDrawable(_bgDrawable);
                    // When the background view is a FitImageView it also receives the current
                    // measured-layout-params flag.
                    FitImageView iv = UtilsObjects.aS(bgView, FitImageView.class);
                    if (UtilsObjects.nonNull(iv)) {
                        boolean apply = applyMeasuredLayoutParams();
                        iv.isApplyMeasuredLayoutParams(apply);
                    }
                    _bgSet = true;
                }
            }
        }
    }

    @Keep
    protected boolean setWindowBackground(Drawable drawable) {
        Window window = getWindow();
        return UtilsWindow.setBackground(window, drawable);
    }

    @Keep
    protected boolean setWindowOpaqueBackground() {
        return setWindowBackground(null);
    }

    protected boolean setWindowTransparentBackground() {
        return setWindowSolidBackground(Color.TRANSPARENT);
    }

    @Keep
    protected boolean setWindowSolidBackground(@ColorInt int color) {
        Window window = getWindow();
        return UtilsWindow.setBackground(window, new ColorDrawable(color));
    }

    @Keep
    protected boolean setWindowAlpha(int alpha) {
        Window window = getWindow();
        // The int argument is compared against the range 0 to 1. Values inside it are passed to
        // the window, and any other value falls back to getAlpha.
        return UtilsWindow.setAlpha(window, (alpha >= 0) && alpha <= 1.0f ? alpha : getAlpha());
    }

    public ExtendedDialog setOpaque(boolean opaque) {
        _opaque = opaque;
        return this;
    }

    public static boolean postOnMainQue(ExtendedDialog dialog, Looper looper /*ignored, main looper is used*/) {
        // The looper argument is not used. A null looper is handed on, as the inline comment
        // notes.
        return dialog != null && dialog.showOnQueUnconditionally(null);
    }

    public static boolean postOnQue(ExtendedDialog dialog, Looper looper) {
        return dialog != null && dialog.showOnQueUnconditionally(looper);
    }

    public static boolean postOnQue(ExtendedDialog extendedDialog, Looper permForLooper, IOnCancel<Runnable> cancel, boolean __default, long mPermRequestDelay) {
        // Null-tolerant static form of showOnQue. It returns false when the dialog is null.
        return extendedDialog != null && extendedDialog.showOnQue(permForLooper, cancel, __default, mPermRequestDelay);
    }

    /**
     * show dialog on main ui thread - may have latency on show
     *
     * @return <code>true</code> if show was posted to que <code>false</code> otherwise
     */
    public boolean showOnMainQueUnconditionally() {
        return showOnQueUnconditionally(null);
    }

    public boolean showOnQueUnconditionally(Looper _looper) {
        // A null cancel callback combined with ifCallNull true means the posted runnable always
        // shows the dialog.
        return showOnQue(_looper, null, true, 0);
    }

    public boolean showOnQueUnconditionally(Looper _looper, long delay) {
        return showOnQue(_looper, null, true, delay);
    }

    public boolean showOnQue(Looper looper, IOnCancel<java.lang.Runnable> call, boolean ifCallNull, long delay) {
        // Posts the show to a Handler on the given looper after delay milliseconds. The return
        // value only reports whether the post was queued, not whether the dialog appeared. When
        // the runnable fires, it shows if no canceler was given and ifCallNull is true, or if the
        // canceler reports the runnable as not canceled. For example, with call null and
        // ifCallNull false, the runnable runs but never shows.
        return new Handler(UtilsLooper.ensureLooper(looper)).postDelayed(new Runnable() {
            @Override
            @Keep
            public void run() {
                if (
                        (call == null && ifCallNull)
                                || (call != null && !call.isCanceled(this))) {
                    show();
                }
            }
        }, delay);
    }

    /**
     * The title string is resolved from the caller's context before the dialog exists.
     */
    public static ExtendedDialog createThemedDialog(Context context, @StyleRes.StringRes int titleResId) {
        String title = UtilsResources.getString(context, titleResId);
        return createThemedDialog(context, title);
    }

    public static ExtendedDialog createThemedDialog(Context context, CharSequence title) {
        return createThemedDialog(context, (ISessionManager) null, false, title, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, @StyleRes.StringRes int titleResId, @StyleRes.StringRes int messageResId) {
        String title = UtilsResources.getString(context, titleResId);
        String message = UtilsResources.getString(context, messageResId);
        return createThemedDialog(context, title, message);
    }

    public static ExtendedDialog createThemedDialog(Context context, CharSequence title, CharSequence message) {
        return createThemedDialog(context, (ISessionManager) null, false, title, message);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, View contentView) {
        // Adds contentView to the content layout right after creation, which inflates the dialog's
        // root view early.
        return createThemedDialog(context, sessionManager, false).addToContentLayout(contentView);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager) {
        return createThemedDialog(context, sessionManager, false);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, boolean useBinder) {
        return createThemedDialog(context, sessionManager, useBinder, null, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, @StyleRes.StringRes int titleResId) {
        String title = UtilsResources.getString(context, titleResId);
        return createThemedDialog(context, sessionManager, title);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, CharSequence title) {
        return createThemedDialog(context, sessionManager, false, title, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, @StyleRes.StringRes int titleResId, @StyleRes.StringRes int messageResId) {
        String title = UtilsResources.getString(context, titleResId);
        String message = UtilsResources.getString(context, messageResId);
        return createThemedDialog(context, sessionManager, title, message);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, CharSequence title, CharSequence messageTest) {
        return createThemedDialog(context, sessionManager, false, title, messageTest);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISessionManager sessionManager, boolean useBinder, CharSequence title, CharSequence messageTest) {
        ExtendedDialog dialog;
        try {
            // Reflective creation is tried first. If it fails, the dialog is built directly
            // through the private constructor and initialized the same way, so the factory still
            // returns a dialog.
            dialog = createThemedDialogOrThrow(ExtendedDialog.class, context, sessionManager, useBinder, title, messageTest);
        } catch (InstantiationException e) {
            // This fallback constructor takes no binder, so no window token is captured in this
            // path.
            dialog = initializedDialog(new ExtendedDialog(context, title, messageTest), sessionManager, useBinder);
        }
        return dialog;
    }

    /**
     * Builds an instance of eClass through its (Context, IBinder, CharSequence, CharSequence)
     * constructor and then applies the theme. A non-static inner class additionally needs its
     * enclosing instance as the first argument. Here null is passed for it. For ExtendedDialog
     * itself, a top-level class, isStatic is false but getEnclosingClass returns null, so the
     * four-argument constructor is used. Any failure, including a missing constructor, is rethrown
     * as InstantiationException.
     */
    public static <E extends ExtendedDialog> E createThemedDialogOrThrow(Class<E> eClass, Context context, ISessionManager sessionManager, boolean useBinder, CharSequence title, CharSequence message) throws InstantiationException {
        E esd;
        try {
            IBinder binder = null;
            // The session manager's root binder is fetched only when useBinder is requested.
            // Otherwise the dialog keeps a null binder.
            if (sessionManager != null && useBinder) {
                binder = sessionManager.getRootBinder();
            }
            Class<?> enclosingClass = Modifier.isStatic(eClass.getModifiers()) ? null : eClass.getEnclosingClass();

            Constructor<E> constructor;
            if (enclosingClass != null) {
                constructor = eClass.getDeclaredConstructor(enclosingClass, Context.class, IBinder.class, CharSequence.class, CharSequence.class);
            } else {
                constructor = eClass.getDeclaredConstructor(Context.class, IBinder.class, CharSequence.class, CharSequence.class);
            }
            // Allows private or protected constructors of subclasses to be invoked.
            UtilsAccessible.setAccessible(constructor, true);
            E ext = enclosingClass != null ? constructor.newInstance(null, context, binder, title, message) : constructor.newInstance(context, binder, title, message);
            esd = initializedDialog(ext, sessionManager, useBinder);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationException("Cant instantiate dialog: " + e.getMessage());
        }
        return esd;
    }


    /*ISETTINGS*/

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, View contentView) {
        return createThemedDialog(context, iSettings, false).addToContentLayout(contentView);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings) {
        return createThemedDialog(context, iSettings, false);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, boolean useBinder) {
        return createThemedDialog(context, iSettings, useBinder, null, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, @StyleRes.StringRes int titleResId) {
        String title = UtilsResources.getString(context, titleResId);
        return createThemedDialog(context, iSettings, title);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, CharSequence title) {
        return createThemedDialog(context, iSettings, false, title, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, @StyleRes.StringRes int titleResId, @StyleRes.StringRes int messageResId) {
        String title = UtilsResources.getString(context, titleResId);
        String message = UtilsResources.getString(context, messageResId);
        return createThemedDialog(context, iSettings, title, message);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, CharSequence title, CharSequence messageTest) {
        return createThemedDialog(context, iSettings, false, title, messageTest);
    }

    public static ExtendedDialog createThemedDialogUsingBinder(Context context, ISettings iSettings, CharSequence title, CharSequence messageTest) {
        return createThemedDialog(context, iSettings, true, title, messageTest);
    }

    public static ExtendedDialog createThemedDialogUsingNoBinder(Context context, ISettings iSettings, CharSequence title, CharSequence messageTest) {
        return createThemedDialog(context, iSettings, false, title, messageTest);
    }

    public static ExtendedDialog createThemedDialog(Context context, ISettings iSettings, boolean useBinder, CharSequence title, CharSequence messageTest) {
        ExtendedDialog dialog;
        try {
            dialog = createThemedDialogOrThrow(ExtendedDialog.class, context, iSettings, useBinder, title, messageTest);
        } catch (InstantiationException e) {
            dialog = initializedDialog(new ExtendedDialog(context, title, messageTest), iSettings, useBinder);
        }
        return dialog;
    }


    public static <E extends ExtendedDialog> E createThemedDialogOrThrow(Class<E> eClass, Context context, ISettings iSettings, boolean useBinder, CharSequence title, CharSequence message) throws InstantiationException {
        E esd;
        try {
            IBinder binder = null;
            // Same construction as the session-manager variant, except that the binder comes from
            // the AndroidBaseApp behind the settings. Here the binder is fetched whenever that app
            // exists, regardless of useBinder. useBinder later decides in show whether the binder
            // is applied.
            AndroidBaseApp asAndroidApp = AndroidBaseApp.getAsAndroidApp(iSettings);
            if (asAndroidApp != null) {
                binder = asAndroidApp.getActivityBinder();
            }
            Class<?> enclosingClass = Modifier.isStatic(eClass.getModifiers()) ? null : eClass.getEnclosingClass();

            Constructor<E> constructor;
            if (enclosingClass != null) {
                constructor = eClass.getDeclaredConstructor(enclosingClass, Context.class, IBinder.class, CharSequence.class, CharSequence.class);
            } else {
                constructor = eClass.getDeclaredConstructor(Context.class, IBinder.class, CharSequence.class, CharSequence.class);
            }
            UtilsAccessible.setAccessible(constructor, true);
            E ext = enclosingClass != null ? constructor.newInstance(null, context, binder, title, message) : constructor.newInstance(context, binder, title, message);
            esd = initializedDialog(ext, iSettings, useBinder);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationException("Cant instantiate dialog: " + e.getMessage());
        }
        return esd;
    }

    public static <E extends ExtendedDialog> E initializedDialog(E extendedDialog, ISessionManager sessionManager, boolean useBinder) {
        // Converts the session manager into its settings and continues with the settings overload.
        // A null manager yields null settings.
        return initializedDialog(extendedDialog, sessionManager != null ? sessionManager.getSettings() : null, useBinder);
    }


    public static <E extends ExtendedDialog> E initializedDialog(E extendedDialog, ISettings iSettings, boolean useBinder) {
        try {
            // When no settings are given, the default settings are used only if Settings.getState
            // returns true for the key passed here.
            if (iSettings == null && Settings.getState("S-D")) {
                iSettings = Settings.getDefault();
            }
            // Each theme drawable is read only when a theme is found. Otherwise null is stored and
            // the getters fall back to the ExtDrawable defaults.
            ITheme ITheme = UtilsThemes.get(iSettings);
            IExtDrawable defaultExtDrawable = ITheme != null ? ITheme.getPrimExDrawable() : null;
            IExtDrawable cautionExtDrawable = ITheme != null ? ITheme.getCautionExDrawable() : null;
            IExtDrawable bgExtDrawable = ITheme != null ? ITheme.getBackgroundExDrawable() : null;
            IExtDrawable barExtDrawable = ITheme != null ? ITheme.getToolbarExDrawable() : null;
            extendedDialog.setDefaultExtDrawable(defaultExtDrawable);
            extendedDialog.setCautionExtBackground(cautionExtDrawable);
            // The background drawable is applied immediately. Before inflation this only stores it
            // for onCreate.
            extendedDialog.setBackgroundExtDrawable(bgExtDrawable, true);
            extendedDialog.setToolbarExtDrawable(barExtDrawable);
            extendedDialog.setUseBinder(useBinder);
        } catch (IllegalStateException ise) {
            getLogger().warn(ise.getMessage());
        } catch (NullPointerException npx) {
            getLogger().warn(npx.getMessage());
        }
        return extendedDialog;
    }

    /**
     * The themeResId is passed on as the view id argument of the chained constructor, not as a
     * theme.
     */
    private ExtendedDialog(@NonNull Context context, int themeResId) {
        this(context, themeResId, null, null);
    }

    public ExtendedDialog(Context context) {
        this(context, (IBinder) null);
    }

    /**
     * Used as the fallback in the factories when reflective construction fails.
     */
    private ExtendedDialog(Context context, CharSequence title, CharSequence message) {
        this(context, DEFAULT_VIEW_ID, title, message);

    }

    private ExtendedDialog(Context context, int viewId, CharSequence title, CharSequence message) {
        this(context, null, viewId, title, message);
    }

    /**
     * The only chain that forwards a caller-chosen cancelable flag and cancel listener. All other
     * chains pass false and null.
     */
    protected ExtendedDialog(@NonNull Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, null, DEFAULT_VIEW_ID, null, null, cancelable, cancelListener);
    }

    public ExtendedDialog(Context context, IBinder token) {
        this(context, token, DEFAULT_VIEW_ID, null, null);
    }

    public ExtendedDialog(Context context, IBinder token, CharSequence title) {
        this(context, token, DEFAULT_VIEW_ID, title, null);
    }

    public ExtendedDialog(Context context, IBinder token, CharSequence title, CharSequence message) {
        this(context, token, DEFAULT_VIEW_ID, title, message);
    }


    private ExtendedDialog(Context context, IBinder token, int viewId, CharSequence title, CharSequence message) {
        this(context, token, viewId, title, message, false, null);
    }

    public String getString(@StyleRes.StringRes int resId) {
        // Resolves against the cached resources of the dialog's context.
        return UtilsResources.getString(getResources(), resId, null);
    }

    protected void addTrackStateListener(Context ctx) {
        setTrackStateListener(ctx, true);
    }

    protected void removeTrackStateListener(Context ctx) {
        setTrackStateListener(ctx, false);
    }

    /**
     * Failures, such as a context with no activity, are logged rather than thrown, because this
     * runs inside dismiss, onStop and the show runnable.
     */
    protected void tryRemoveTrackStateListener() {
        try {
            Context context = getContext();
            removeTrackStateListener(context);
        } catch (Exception e) {
            getLogger().warn("{}:tryRemoveTrackStateListener() {} failed {}", TAG_EXDI,
                    hashCode(),
                    e.getMessage()
            );
        }
    }

    protected void tryAddTrackStateListener() {
        try {
            Context context = getContext();
            addTrackStateListener(context);
        } catch (Exception e) {
            getLogger().warn("{}:tryAddTrackStateListener() {} failed {}", TAG_EXDI,
                    hashCode(),
                    e.getMessage()
            );
        }
    }

    /**
     * Adds or removes this dialog as an observer only when the context's activity is a
     * TrackStateActivity. Any other context does nothing.
     */
    protected void setTrackStateListener(Context ctx, boolean add) {
        Activity activityOnContext = UtilsActivities.getActivityOnContext(ctx);
        TrackStateActivity tsa = UtilsObjects.aS(activityOnContext, TrackStateActivity.class);
        if (UtilsObjects.nonNull(tsa)) {
            if (add) {
                tsa.addTrackStateObserver(this);
            } else {
                tsa.removeTackStateObserver(this);
            }
        }
    }

    /**
     * Builds the root view and gives it DIALOG_VIEW_ID when the layout did not define an id. The
     * decor view is used as the parent for layout parameters only and does not receive the view.
     */
    private ViewGroup inflateContentView(Context context, ViewGroup parentVie, CharSequence title, CharSequence message) {
        RelativeLayout root_dialog_view = createDialogView(context, parentVie, title, message);
        View dialog_view = root_dialog_view;
        if (dialog_view.getId() == NO_ID) {
            dialog_view.setId(DIALOG_VIEW_ID);
        }
        return root_dialog_view;

    }

    protected View addToContentLayout(int viewResId) {
        View v = null;
        // With attachToRoot true, LayoutInflater returns the root it attached to, so the result is
        // the content layout itself, not the newly inflated view.
        v = getLayoutInflater().inflate(viewResId, getContentLayout(), true);
        return v;
    }


    public Point getMaxSize() {
        return UtilsViewsBase.measureViewAsWrap((ViewGroup) getDecor(), getContentRootLayout());
    }

    public Point getMaxDecorSize() {
        return UtilsViewsBase.measureViewAsWrap(getDecor());
    }

    public Point getAvailSize() {
        Point ms = getMaxSize();
        Point dm = UtilsGraphics.getDisplayMetricsAsPoint(getContext());
        int available_height = dm.x - ms.x;
        int available_width = dm.y - ms.y;
        return new Point(available_height, available_width);
    }

    public int getAvailHeight() {
        View rootDialogView = getRootDialogView();
        // Display height minus the visible height of the inflated root view. Calling it inflates
        // the root if needed.
        int v_height = UtilsViewsBase.getVisibleHeight(rootDialogView);
        Point dm = UtilsGraphics.getDisplayMetricsAsPoint(getContext());
        return dm.y - v_height;
    }

    public Point getAvailSizePost() {
        // Uses the decor's laid-out size. Before the first layout pass getWidth and getHeight are
        // 0, so the full display size is returned.
        int max_height = getDecor().getHeight();
        int max_width = getDecor().getWidth();
        Point dm = UtilsGraphics.getDisplayMetricsAsPoint(getContext());
        return new Point(dm.x - max_width, dm.y - max_height);
    }

    public Point shit() {
        // Measures the content root against the decor's current size using AT_MOST specs, so the
        // result is the wrapped size clamped to the decor. Before layout the decor size is 0,
        // which clamps the result to 0.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getDecor().getWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getDecor().getHeight(), View.MeasureSpec.AT_MOST);
        getContentRootLayout().measure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getContentRootLayout().getMeasuredWidth();
        int measuredHeight = getContentRootLayout().getMeasuredHeight();
        return new Point(measuredWidth, measuredHeight);
    }

    public View getTitleLayout() {
        return _titleLayout;
    }

    private RelativeLayout _titleLayout;
    private ImageView _titleLayoutImageView;
    private IExtDrawable _defaultExtDrawable;
    private IExtDrawable _neutralExtDrawable;
    private IExtDrawable _toolBarExtDrawable;
    private IExtDrawable _cautionExtDrawable;
    private IExtDrawable _backgroundExDrawable;

    @Override
    public void setTitle(int resId) {
        String title = getString(resId);
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Passes true so the root view is inflated if needed before the title view is looked up.
        setTitleView(title, true);
    }

    /**
     * Stores the title and updates the title bar. setIfVIew is false when called while the root is
     * still being built, because getRootDialogView would then find no root yet and inflate again,
     * recursing.
     */
    private void setTitleView(CharSequence title, boolean setIfVIew) {
        // firstSet is true only when the stored title goes from null to non-null. Only then is a
        // GONE title bar made visible again.
        boolean firstSet = false;
        if (_title == null && title != null) {
            firstSet = true;
        }
        _title = title;
        TextView titleView = getTitleView(setIfVIew);
        View titleLayout = getTitleLayout();
        if (titleView != null) {
            if (title != null) {
                if (titleLayout != null && firstSet && titleLayout.getVisibility() == View.GONE) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                titleView.setText(title);
            } else {
                // A null title hides the whole title bar, but only while the title text view
                // itself is visible.
                if (titleLayout != null) {
                    if (titleView.getVisibility() == View.VISIBLE)
                        titleLayout.setVisibility(View.GONE);
                }
            }
        }
        Window window = getWindow();
        if (window != null) {
            // The window title is updated as well, and it also accepts null.
            window.setTitle(title);

        }
    }

    public ExtendedDialog setMessageApplyTheme(String resourceId) {
        return setMessage(resourceId, true);
    }

    public ExtendedDialog setMessage(CharSequence message) {
        return setMessage(message, false);
    }

    public ExtendedDialog setMessageClickable(boolean clickable) {
        TextView messageView = getMessageView();
        if (messageView != null) {
            // LinkMovementMethod is installed for both values of clickable.
            messageView.setClickable(clickable);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public ExtendedDialog setMessageFocusable(boolean focusable, boolean focusableInTouchMode) {
        TextView messageView = getMessageView();
        if (messageView != null) {
            messageView.setFocusable(focusable);
            messageView.setFocusableInTouchMode(focusableInTouchMode);
        }
        return this;
    }

    public ExtendedDialog setMessageMovementMethod(boolean enable) {
        TextView messageView = getMessageView();
        if (messageView != null) {
            messageView.setMovementMethod((enable) ? LinkMovementMethod.getInstance() : null);
        }
        return this;
    }

    /**
     * set plain message
     *
     * @param message message
     * @param applyTheme apply background ext-drawable color to message
     * @return self instance
     */
    public ExtendedDialog setMessage(CharSequence message, boolean applyTheme) {
        // The stored message is updated even when no message view exists. ensureMessageView then
        // hides the view if the text is empty.
        _message = message;
        TextView messageView = getMessageView();
        if (messageView != null) {
            messageView.setText(_message);
            if (applyTheme) {
                applyExDrawableColorToMessage();
            }
        }
        // For example, setMessage("") leaves the message view GONE, while any non-empty text makes
        // it VISIBLE again.
        ensureMessageView();
        return this;
    }

    /**
     * set message visibility
     *
     * @param visibility {@link View#getVisibility()}
     * @return self instance
     */
    public ExtendedDialog setMessageVisibility(int visibility) {
        TextView messageView = getMessageView();
        if (messageView != null) {
            messageView.setVisibility(visibility);
        }
        return this;
    }

    /**
     * set message color from resource
     *
     * @param resId color resource id
     * @return self instance
     */
    public ExtendedDialog setMessageColorRes(@ColorRes int resId) {
        // Resolves the colour with the deprecated Resources.getColor(int), without a theme.
        return setMessageColor(getResources().getColor(resId));
    }

    /**
     * set message color
     *
     * @return self instance
     */
    public ExtendedDialog setMessageColor(@ColorInt int color) {

        TextView messageView = getMessageView();
        if (messageView != null) {
            messageView.setTextColor(color);
        }
        return this;
    }


    public ExtendedDialog applyExDrawableColorToMessage() {
        IExtDrawable exDrawable = getBackgroundExtDrawable();
        // getBackgroundExtDrawable falls back to the transparent ext-drawable when none is set, so
        // the message then takes that drawable's colour.
        return setMessageColor(exDrawable != null ? exDrawable.getBoundedColor() : ExtDrawable.getDEFAULT().getBoundedColor());
    }

    public ExtendedDialog setMessage(@StyleRes.StringRes int messageResId) {
        return setMessage(messageResId, false);
    }

    public ExtendedDialog setMessageApplyTheme(@StyleRes.StringRes int messageResId) {
        return setMessage(messageResId, true);
    }

    public ExtendedDialog setMessage(@StyleRes.StringRes int messageResId, boolean applyThemeToMessageColor) {
        // The message resource is resolved through the dialog's cached resources.
        String message = getString(messageResId);
        return setMessage(message, applyThemeToMessageColor);
    }


    public CharSequence getMessage() {
        // Reads the text back from the message view, not from _message, so edits made through the
        // view are included.
        TextView messageView = getMessageView();
        CharSequence charSequence = UtilsViewsBase.getCharSequence(messageView);
        return charSequence;
    }

    public void setSize(float width, int height) {
        _width = width;
        _height = height;
    }

    /**
     * set dismiss listener replacing the previous one
     *
     * @param listener on dismiss
     * @return self
     */
    public ExtendedDialog setNewOnDismissListener(OnDismissListener listener) {
        // setOnDismissListener is routed to setDismissOwnListener, so this replaces whatever
        // listener addPromptView or an earlier call installed.
        setOnDismissListener(listener);
        return this;
    }

    /*##################################################################################################################
        ON WINDOW DISMISSED METHODS
    ##################################################################################################################*/

    @Override
    @HiddenOverride
    public void onWindowDismissed(boolean finishTask, boolean suppressWindowTransition) {
        // With strict debugging on, the three calling frames are logged before dismissing.
        if (isStrictDebugEnabled()) {
            getLogger().warn("DISMISSING DIALOG from onWindowDismissed CALLED by:{}{}", AsciiStrings.STRING_CRLF, StackTraceInfo.getLogTrace(3));
        }
        // Routing through dismiss applies its once-only guard and the observer removal.
        dismiss();
    }

    public void narrowSize() {
        setSize(0.75f, 0);
    }

    public void setVertMargin(float vert_orient) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // The fraction is written into the live attributes object only. setAttributes is
                // not called here.
                attributes.verticalMargin = vert_orient;
            }
        }
    }

    public void setHorMargin(float horOrient) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.horizontalMargin = horOrient;
            }
        }
    }

    public void setPosition(int y) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            // Anchors the window at top-centre, so y is the offset in pixels from the top edge.
            // The main constructor calls this with 100.
            param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            param.y = y;
            window.setAttributes(param);
        }
    }

    public int getToolBarBackgroundAlpha() {
        // Reads the alpha from the toolbar ext-drawable, which falls back to
        // ExtDrawable.getToolbar when none is set.
        return getToolbarBackgroundExDrawable().getAlpha();
    }

    public IExtDrawable getToolbarBackgroundExDrawable() {
        return _toolBarExtDrawable == null ? ExtDrawable.getToolbar() : _toolBarExtDrawable;
    }

    public ExtendedDialog setToolbarExtDrawable(IExtDrawable toolBarExDrawable) {
        this._toolBarExtDrawable = toolBarExDrawable;
        return this;
    }

    public IExtDrawable getBackgroundExtDrawable() {
        return _backgroundExDrawable == null ? ExtDrawable.getTRANSPARENT() : _backgroundExDrawable;
    }

    public ExtendedDialog setBackgroundExtDrawableWithApply(IExtDrawable backgroundExDrawable) {
        return setBackgroundExtDrawable(backgroundExDrawable, true);
    }

    public ExtendedDialog setBackgroundExtDrawable(IExtDrawable backgroundExDrawable, boolean apply) {
        this._backgroundExDrawable = backgroundExDrawable;
        // With apply true the drawable is converted to a mutable copy and passed to setBackGround,
        // which applies it at once or after inflation.
        if (apply) {
            applyFromBackgroundFromExDrawable();
        }
        return this;
    }

    private void applyFromBackgroundFromExDrawable() {
        IExtDrawable backgroundExtDrawable = getBackgroundExtDrawable();
        // A mutable copy keeps the dialog's changes from altering the theme's shared drawable
        // state.
        Drawable from = UtilsThemes.getMutableDrawableCopy(backgroundExtDrawable);
        setBackGround(from);
    }

    /**
     * get default ext-drawable
     *
     * @return default ext-drawable
     */
    @NonNull
    public IExtDrawable getDefaultExtDrawable() {
        return _defaultExtDrawable == null ? ExtDrawable.getDEFAULT() : _defaultExtDrawable;
    }

    /**
     * set default ext-drawable
     *
     * @param defaultExtDrawable default ext-drawable
     */
    public ExtendedDialog setDefaultExtDrawable(IExtDrawable defaultExtDrawable) {
        this._defaultExtDrawable = defaultExtDrawable;
        return this;
    }

    /**
     * get neutral ext-drawable
     *
     * @return neutral ext-drawable
     */
    @NonNull
    public IExtDrawable getNeutralExtDrawable() {
        return _neutralExtDrawable == null ? ExtDrawable.getNEUTRAL() : _neutralExtDrawable;
    }

    /**
     * set neutral ext-drawable
     *
     * @param daNeutralExtDrawable neutral ext-drawable
     */
    public ExtendedDialog setNeutralExtDrawable(IExtDrawable daNeutralExtDrawable) {
        this._neutralExtDrawable = daNeutralExtDrawable;
        return this;
    }


    @NonNull
    public IExtDrawable getCautionExtDrawable() {
        return _cautionExtDrawable == null ? ExtDrawable.getDefaultCaution() : _cautionExtDrawable;
    }

    public ExtendedDialog setCautionExtBackground(IExtDrawable cautionExtDrawable) {
        this._cautionExtDrawable = cautionExtDrawable;
        return this;
    }

    public Drawable getToolbarBackground() {
        IExtDrawable toolbarBackgroundExDrawable = getToolbarBackgroundExDrawable();
        // Each call returns a new mutable copy, so createDialogView can change its alpha without
        // touching the theme's drawable.
        Drawable copyOfDrawable = UtilsThemes.getMutableDrawableCopy(toolbarBackgroundExDrawable);
        return copyOfDrawable;
    }

    private final RelativeLayout createDialogView(Context context, ViewGroup parentView, CharSequence title, CharSequence message) {
        // LF.from resolves to the static LayoutInflater.from, so the inflater comes from the
        // context. Inflating with attachToRoot false only borrows the parent's layout parameters.
        RelativeLayout root = (RelativeLayout) LF.from(context).inflate(R.layout.dialog_root_layout, parentView, false);
        _backgroundView = (ImageView) root.findViewById(R.id.ivBackground);
        _titleLayout = (RelativeLayout) root.findViewById(R.id.rlTitle);
        Drawable toolbarBackground = getToolbarBackground();
        int toolBarBackgroundColor = getToolBarBackgroundAlpha();
        if (toolbarBackground != null) {
            // The toolbar drawable's alpha is overwritten with the ext-drawable's alpha unless
            // that value is -3.
            if (toolBarBackgroundColor != -3) {
                toolbarBackground.setAlpha(toolBarBackgroundColor);
            }
        }
        UtilsGraphics.setViewBackgroundDrawable(_titleLayout, toolbarBackground);
        _titleView = (TextView) root.findViewById(R.id.tvTitle);
        // Title text colour and alpha come from the default ext-drawable, with the toolbar
        // ext-drawable as a fallback if that were null.
        int titleTextColor = getDefaultExtDrawable() != null ? getDefaultExtDrawable().getBoundedColor() : ExtDrawable.getToolbar().getBoundedColor();
        int titleTextAlpha = getDefaultExtDrawable() != null ? getDefaultExtDrawable().getBoundedExAlpha() : ExtDrawable.getToolbar().getBoundedExAlpha();
        _titleView.setTextColor(titleTextColor);
        _titleView.setAlpha(titleTextAlpha);

        // On API 21 and above the title's background tint is removed so the toolbar drawable shows
        // without tinting.
        if (Build.VERSION.SDK_INT >= 21) {
            _titleView.setBackgroundTintList(null);
            _titleView.setBackgroundTintMode(PorterDuff.Mode.CLEAR);
        }

        // false here prevents getRootDialogView from being entered while _root_dialog_view is
        // still unset.
        setTitleView(title, false);
        _titleLayoutImageView = (ImageView) root.findViewById(R.id.ivTitle);
        _messageView = (TextView) root.findViewById(R.id.tvMessage);
        // The message is set directly. Its visibility is fixed later by ensureMessageView in
        // onCreate.
        _messageView.setText(message);
        _contentRootLayout = (RelativeLayout) root.findViewById(R.id.rlRootContent);
        _contentLayout = (RelativeLayout) root.findViewById(R.id.rlContent);
        _buttonPanel = (LinearLayout) root.findViewById(R.id.btnPanel);
        // The spacer's layout params are changed in place, so the new height applies from the
        // first layout pass.
        View spacer = _buttonPanel.findViewById(R.id.btnPanelSpacer);
        if (spacer != null) {
            ViewGroup.LayoutParams lp = UtilsViewsBase.getLayoutParams(spacer);
            if (UtilsObjects.nonNull(lp)) {
                lp.height = _btnPanelSpacerHeight;
            }
        }
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below must run in this order: the root view is installed first, then empty
        // message and label views are hidden, the button row is placed, and only then is any
        // adapter view attached. That attachment may move views the earlier steps positioned.
        super.onCreate(savedInstanceState);
        ViewGroup rootDialogView = getRootDialogView();
        setContentView(rootDialogView);
        ensureMessageView();
        ensurePromptViewLabel();
        boolean buttonPosBeforeContent = isButtonPanelBeforeContent();
        // Applies a button-row position set before creation with reorderButtonPanelRow.
        swapContentWithButtonPanelIfNeed(buttonPosBeforeContent);
        ensureBackGround();
        // An opaque dialog removes the window background, while a non-opaque one gets a solid
        // black window background.
        if (isOpaque()) {
            setWindowOpaqueBackground();
        } else {
            setWindowSolidBackground(Color.BLACK);
        }

        // Attaches an adapter view added before creation. One already attached is skipped through
        // _adapterViewSet.
        ensureAdapterView();

        // Show listeners run after the decor view's next layout, through a posted runnable.
        dispatchPrivateOnShow();


    }

    @Override
    public void show() {
        getLogger().info("{}:show() {} begin", TAG_EXDI, hashCode());
        // Inflates the root first so the postponed path has a view to post on.
        ViewGroup rootDialogView = getRootDialogView();

        Runnable showRunnable = showRunnable();
        IBinder binder = peekBinder();
        // The provided binder is applied only when one exists and setUseBinder(true) was called.
        // Otherwise the dialog shows with the token from its context.
        boolean assignBinder = UtilsObjects.nonNull(binder) && useBinder();

        if (assignBinder) {
            getLogger().info("{}:show() {} replacing binder", TAG_EXDI, hashCode());
            Window window = getWindow();
            boolean windowExist = UtilsObjects.nonNull(window);
            WindowManager.LayoutParams attributes = UtilsWindow.getAttributes(window);
            boolean alreadySet = UtilsObjects.nonNull(attributes);
            if (alreadySet) {
                // Overwrites the window's token in its attributes before showing, attaching the
                // dialog to the window behind _binder.
                attributes.token = _binder;
            }
            if (alreadySet && windowExist) {
                showOrPostponeForPermissions(rootDialogView, showRunnable, "provided binder");

            } else {
                // Without a window or attributes the dialog is not shown at all and only a warning
                // is logged.
                getLogger().warn("{}:show() failed as can't assign provided binder to window [" + windowExist + "] attributes [" + alreadySet + "]", TAG_EXDI);
            }
        } else {
            showOrPostponeForPermissions(rootDialogView, showRunnable, "provided context");
        }
        getLogger().info("{}:show() {} end", TAG_EXDI, hashCode());
    }

    private void showOrPostponeForPermissions(View rootDialogView, Runnable showRunnable, String usedWhat) {
        getLogger().info("{}:show() will try show using {} ...", TAG_EXDI, usedWhat);
        // Postponing needs the root view to post on. With a null root the show is dropped and
        // logged.
        if (_blockShowOnNoPermission) {
            getLogger().error("{}:show() will try postpone to show using {} on permission wait request ", TAG_EXDI, usedWhat);
            if (UtilsObjects.nonNull(rootDialogView)) {
                // Retries the whole show after 2000 ms on the view's handler. Whether it then
                // succeeds depends on the token at that time.
                rootDialogView.postDelayed(showRunnable, POSTPONE_PERMISSION_DIALOG_DELAY);
            } else {
                getLogger().error("{}:show() failed postpone to show using {} as rootView null!", TAG_EXDI, usedWhat);
            }
        } else {
            showRunnable.run();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop ends observation of the host activity. A later show registers the dialog again.
        tryRemoveTrackStateListener();
    }

    /**
     * create runnable that shows the dialog
     *
     * @return new runnable to show
     */
    private Runnable showRunnable() {
        // Each call builds a new runnable, so a postponed show and a direct show do not share
        // state.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Registering before super.show lets tracked events that arrive while the
                    // window is being added reach this dialog.
                    tryAddTrackStateListener();
                    ExtendedDialog.super.show();
                    // The dismissed flag is cleared only after the window was added, so a failed
                    // show leaves it as it was.
                    _isDismissed = false;
                } catch (WindowManager.BadTokenException bte) {
                    getLogger().error("{}:show() {} show using failed as: {}", TAG_EXDI, ExtendedDialog.this.hashCode(), bte.getMessage());
                    // A BadTokenException means the window was never added, so the observer
                    // registered just before is removed again.
                    tryRemoveTrackStateListener();
                }
            }
        };
    }

    @Unused
    private boolean isTokenNotRemoved(IBinder token) {
        if (token != null) {
            token.getClass().getInterfaces();
        }
        try {
            String interfaceDecs = token.getInterfaceDescriptor();
            Class<?> aClass = Class.forName(interfaceDecs);
            Field[] declaredFields = aClass.getDeclaredFields();
            for (Field field1 : declaredFields) {
                String name1 = field1.getName();
                System.out.print(name1);
            }
            ClassLoader classLoader = Class.forName(interfaceDecs).getClassLoader();
            @SuppressWarnings("unchecked") Class<?>[] interfacesClasses = new Class[0];
            InvocationHandler h = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return method.invoke(proxy, args);
                }
            };
            Object o = Proxy.newProxyInstance(classLoader, interfacesClasses, h);
        } catch (RemoteException remote) {
            remote.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        return true;
    }


    private void createWithBinder(IBinder token, final ViewGroup rootDialogView) {
        if (!isCreated()) {
            Context context = getContext();
            BinderWindow torvavikWindow = new BinderWindow(context);
            torvavikWindow.setCallback(this);
            WindowManager windowManager = getWindowManager();
            torvavikWindow.setWindowManager(windowManager, token, "Test");
            setWindow(torvavikWindow);
            setContentView(rootDialogView);
            setCreated(true);
        }
        Window window = getWindow();
        View decor = UtilsActivitiesBase.peekWindowDecor(window);
        if (isShowing()) {
            UtilsViewsBase.setVisibleGone(decor, true);
        } else {
            setCanceled(false);
            onStart();
            WindowManager windowManager = UtilsGraphicBase.getWindowWindowManager(window);
            // FLAG_NOT_FOCUSABLE keeps key input with the window underneath.
            WindowManager.LayoutParams mWindowAddViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            mWindowAddViewParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            if (windowManager != null) {
                windowManager.addView(decor, mWindowAddViewParams);
            }
            setShowing(true);
        }
    }

    private boolean dispatchPrivateOnShow() {
        // The decor must exist. Otherwise false is returned and no show listener is notified.
        View decor = UtilsActivitiesBase.peekWindowDecor(getWindow());
        return decor != null && decor.post(new Runnable() {
            @Override
            public void run() {
                protectedOnShow();
            }
        });
    }


    /**
     * Holds buttons that implement IOnShowListener, appended by setButtonInternal. Created in the
     * main constructor, so it is non-null for every instance.
     */
    private ArrayList<IOnShowListener> _onShowListeners;

    @Keep
    public interface IOnShowListener {
        @Keep
        void isShowing();
    }

    protected void protectedOnShow() {
        if (_onShowListeners != null) {
            // Iterates over a copy so a listener can add or remove listeners without a
            // ConcurrentModificationException.
            ArrayList<IOnShowListener> dup = new ArrayList<>(_onShowListeners);
            for (IOnShowListener onShow : dup) {
                onShow.isShowing();
            }
        }
    }

    @Override
    public void setContentView(View view) {

        Window window = getWindow();
        ViewGroup decorViewAsViewGroup = UtilsWindow.getDecorViewAsViewGroup(window);
        if (UtilsObjects.nonNull(decorViewAsViewGroup)) {
            decorViewAsViewGroup.removeAllViews();
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            decorViewAsViewGroup.addView(view);
        }
    }

    private void setShowing(boolean showing) {
        // The showing, canceled and created flags are private in a superclass, so they are written
        // by name through reflection.
        UtilsReflections.setBoolRecursively(this, SHOWING, showing);
    }


    private void setCanceled(boolean canceled) {
        UtilsReflections.setBoolRecursively(this, CANCELED, canceled);
    }


    public void setCreated(boolean created) {
        UtilsReflections.setBoolRecursively(this, CREATED, created);
    }

    public boolean isCreated() {
        // Reads the superclass's created flag by reflection.
        return UtilsReflections.getBool(this, CREATED);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void dismiss() {
        // Synchronizing on the class object means all dialogs share one lock, so concurrent
        // dismiss calls are serialized process-wide.
        synchronized ((Object) ExtendedDialog.class) {
            // Only the first call after a show does the work. Later calls, such as from
            // onWindowDismissed or a tracked event, return silently.
            if (!_isDismissed) {
                if (isStrictDebugEnabled()) {
                    getLogger().info("{}:dismiss() REAL DISMISS DIALOG CALLED BY:{}{}", TAG_EXDI, AsciiStrings.STRING_CRLF, StackTraceInfo.getLogTrace(DEF_MAX_STRACE_DEPTH));
                }
                try {
                    super.dismiss();
                } catch (IllegalArgumentException iae) {
                    new LoggableException(iae).warn(true);
                }
                tryRemoveTrackStateListener();
                _isDismissed = true;
            }
        }
    }

    public void setProgressInd(boolean progres) {
        View root = getRootDialogView();
        // Toggles the title icon against a progress bar found in the icon's parent, so exactly one
        // of them is visible.
        ImageView ivTitle = getTitleIv();
        if (ivTitle != null) {
            ivTitle.setVisibility(UtilsViewsBase.visibleGone(!progres));
            ViewGroup viewGroup = (ViewGroup) ivTitle.getParent();
            View pb = viewGroup.findViewById(R.id.progressBar);
            UtilsViewsBase.setVisibleGone(pb, progres);
        }
    }


    @Nullable
    private View peekRootDialogView(){
        return _root_dialog_view;
    }

    @NonNull
    protected ViewGroup getRootDialogView() {
        // Lazily inflates the root view once, using the stored title and message, and returns the
        // cached instance afterwards.
        if (peekRootDialogView() == null) {
            _root_dialog_view = inflateContentView(getContext(), (ViewGroup) getDecor(), _title, _message);
        }
        return _root_dialog_view;
    }

    private View getDecor() {
        Window window = getWindow();
        return UtilsWindow.getDecorView(window);
    }

    @NonNull
    public RelativeLayout getContentRootLayout() {
        // The layout getters inflate the root first, because their fields are assigned only inside
        // createDialogView.
        getRootDialogView();
        return _contentRootLayout;
    }

    @NonNull
    public RelativeLayout getContentLayout() {
        getRootDialogView();
        return _contentLayout;
    }

    /**
     * Used by the contentView factories to put a caller's view into the content area.
     */
    private ExtendedDialog addToContentLayout(View view) {
        RelativeLayout contentLayout = getContentLayout();
        if (contentLayout != null) {
            contentLayout.addView(view);
        }
        return this;
    }

    @NonNull
    private TextView getTitleView(boolean getLayout) {
        // With false the current field is returned without inflating, which setTitleView needs
        // while the root is being built.
        if (getLayout) {
            getRootDialogView();
        }
        return _titleView;
    }

    @NonNull
    private TextView getMessageView() {
        getRootDialogView();
        return _messageView;
    }

    @NonNull
    public ImageView getTitleIv() {
        getRootDialogView();
        return _titleLayoutImageView;
    }

    private void ensureMessageView() {
        if (_messageView != null) {
            // Visible only when the message has at least one character, and GONE otherwise.
            int visibleGone = UtilsViewsBase.visibleGone(hasText(_messageView));
            _messageView.setVisibility(visibleGone);
        }
    }

    @NonNull
    private LinearLayout getButtonPanel() {
        getRootDialogView();
        return _buttonPanel;
    }

    /**
     * change buttons row placement position in dialog
     *
     * @param to button panel before content
     */
    public void reorderButtonPanelRow(boolean to) {
        // Stores the choice for onCreate and applies it at once if the views already exist.
        _buttonPanelBeforeContent = to;
        swapContentWithButtonPanelIfNeed(to);
    }

    /**
     * check if we have button panel before content
     *
     * @return default false
     */
    public boolean isButtonPanelBeforeContent() {
        return _buttonPanelBeforeContent;
    }

    private boolean isRootContentListView() {
        // True only once a ListView has been attached through ensureAdapterView, because the
        // content then lives in the list's header or footer.
        return getListView() != null && _adapterViewSet;
    }

    private void swapContentWithButtonPanelIfNeed(boolean to) {
        if (isRootContentListView()) {
            // When a ListView holds the content, moving the button row means moving the content
            // block between the list's header and footer.
            swapInListViewFooterHeader(getAdapterView(), getContentRootLayout(), to);
        } else {
            View btnPanel = (View) getButtonPanel();
            View pvRoot = (View) getContentLayout();
            // The panel moves above the content only when it currently sits directly below it.
            // With to false nothing moves.
            swapViewBelow(btnPanel, pvRoot, to);
        }
    }

    private void swapViewBelow(View v1, View v2, boolean v1first) {
        swapViewBelowSetMargin(v1, 20, v2, -1, v1first);
    }

    private String genHeaderNameForViewId(int viewId) {
        // The tag is built from the class name and view id, so ensureAdapterView and
        // swapInListViewFooterHeader find the same content view by tag.
        String simpleName = getClass().getSimpleName();
        return simpleName + ":header:" + viewId;
    }

    private void swapInListViewFooterHeader(AdapterView adapterView, View view, boolean toHeader) {
        if (
                adapterView != null &&
                        ListView.class.isAssignableFrom(adapterView.getClass())
                ) {
            ListView lv = (ListView) adapterView;
            // Looks up the content root by the tag set in ensureAdapterView, removes it from both
            // header and footer, then adds it back to exactly one of them.
            String tag = genHeaderNameForViewId(view.getId());
            View rootListView = lv.findViewWithTag(tag);
            lv.removeHeaderView(rootListView);
            lv.removeFooterView(rootListView);
            if (!toHeader) {
                lv.addFooterView(rootListView);
            } else {
                lv.addHeaderView(rootListView);
            }

        }
    }

    /**
     * swap placement of two views inside relative layout and change their left margins
     *
     * @param v1        view 1 to swap
     * @param V1Start   new v1 -left margin (-1 not change)
     * @param v2        view 2 to sway
     * @param V2Start   new v2 -left margin (-1 not change)
     * @param v1BELLOWv swap only when true and v1 is below v2
     */
    private void swapViewBelowSetMargin(View v1, int V1Start, View v2, int V2Start, boolean v1BELLOWv) {
        // Example with a title bar T, content C below T, and panel P below C: swapping (P, 20, C,
        // -1, true) finds that P is below C, gives P C's anchor T and a left margin of 20, and
        // puts C below P. The order becomes T, P, C, and C's margin is unchanged.
        if (v1 != null && v2 != null) {
            ViewGroup.LayoutParams layoutParams = v1.getLayoutParams();
            if (layoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                RelativeLayout.LayoutParams L1 = (RelativeLayout.LayoutParams) layoutParams;
                int prev_view_v_top = L1.getRules()[RelativeLayout.BELOW];
                // Both conditions must hold. Views not directly stacked, or a false flag, leave
                // the layout as it is.
                if (prev_view_v_top == v2.getId() && v1BELLOWv) {
                    layoutParams = v2.getLayoutParams();
                    if (layoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                        RelativeLayout.LayoutParams L2 = (RelativeLayout.LayoutParams) layoutParams;
                        int v1_prev_view_v_top = L2.getRules()[RelativeLayout.BELOW];
                        L1.addRule(RelativeLayout.BELOW, v1_prev_view_v_top);
                        if (V1Start > -1) {
                            L1.leftMargin = V1Start;
                        }
                        L2.addRule(RelativeLayout.BELOW, v1.getId());
                        if (V2Start > -1) {
                            L2.leftMargin = V2Start;
                        }
                    }
                }
            }
        }
    }

    private ExtendedDialog setButtonInternal(int which, CharSequence text, final DialogInterface.OnClickListener listener, final View.OnClickListener onClickListener, IOnView onViewSet) {
        setButtonInternal(null, which, text, listener, onClickListener, onViewSet);
        return this;
    }

    private ExtendedDialog setButtonInternal(ThinButton thinButton, CharSequence text, final DialogInterface.OnClickListener listener, final View.OnClickListener onClickListener, IOnView onViewSet) {
        setButtonInternal(thinButton, BUTTON_SPECIFIED, text, listener, onClickListener, onViewSet);
        return this;
    }

    private void setButtonInternal(ThinButton thinButton, int which, CharSequence text, final DialogInterface.OnClickListener listener, final View.OnClickListener onClickListener, IOnView onViewSet) {
        // A BUTTON_SPECIFIED code is resolved from the button's id. If the id is unknown, the code
        // stays -99 and only the callback and listener registration below take effect.
        which = (which != BUTTON_SPECIFIED) ? which : getWhichOfButton(thinButton);
        final ThinButton bt = (thinButton != null) ? thinButton : getButton(which);
        // The caller receives the resolved button before it is styled, and receives null when no
        // button was found.
        if (onViewSet != null) {
            onViewSet.provided(bt);
        }
        // Buttons implementing IOnShowListener are appended on every call, so they are notified
        // after creation.
        if (bt != null && IOnShowListener.class.isAssignableFrom(bt.getClass())) {
            _onShowListeners.add((IOnShowListener) bt);
        }

        if (bt != null && which != BUTTON_SPECIFIED) {
            Drawable drawable;
            int color;
            // Positive, confirm, add and unknown codes use the default ext-drawable. Negative and
            // cancel use the caution ext-drawable, and neutral uses the neutral one. Each button
            // receives its own copy of the drawable.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    IExtDrawable exDrawableP = getDefaultExtDrawable();
                    drawable = exDrawableP.copy(getContext());
                    color = exDrawableP.getBoundedColor();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    IExtDrawable exCautionDrawable = getCautionExtDrawable();
                    drawable = exCautionDrawable.copy(getContext());
                    color = exCautionDrawable.getBoundedColor();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    IExtDrawable exNeutralDrawableN = getNeutralExtDrawable();
                    drawable = exNeutralDrawableN.copy(getContext());
                    color = exNeutralDrawableN.getBoundedColor();
                    break;
                case BUTTON_CONFIRM:
                    IExtDrawable exDrawableConfirm = getDefaultExtDrawable();
                    drawable = exDrawableConfirm.copy(getContext());
                    color = exDrawableConfirm.getBoundedColor();
                    break;
                case BUTTON_ADD:
                    IExtDrawable exDrawableAdd = getDefaultExtDrawable();
                    drawable = exDrawableAdd.copy(getContext());
                    color = exDrawableAdd.getBoundedColor();
                    break;
                case BUTTON_CANCEL:
                    // Adding a cancel button turns off back-key and outside-touch cancel, so the
                    // dialog can only be cancelled through its buttons.
                    setCancelable(false);
                    setCanceledOnTouchOutside(false);
                    IExtDrawable exCautionDrawableX = getCautionExtDrawable();
                    drawable = exCautionDrawableX.copy(getContext());
                    color = exCautionDrawableX.getBoundedColor();
                    break;
                default:
                    IExtDrawable exPairedDrawableDf = getDefaultExtDrawable();
                    drawable = exPairedDrawableDf.copy(getContext());
                    color = exPairedDrawableDf.getBoundedColor();
                    break;
            }

            bt.setBackground(drawable);
            bt.setTextColor(color);
            bt.setText(text);
            bt.setVisibility(View.VISIBLE);
            bt.disallowWrap();
            // Without a View listener, a click calls the DialogInterface listener with this dialog
            // and the button code. If both are null the click does nothing and the dialog stays
            // open.
            if (onClickListener == null) {
                final int w = which;
                bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(ExtendedDialog.this, w);
                        }
                    }
                });
            } else {
                bt.setOnClickListener(onClickListener);
            }
            // The button row is made visible, together with the view just before the button in
            // that row.
            ViewParent parent = bt.getParent();
            if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
                ViewGroup bp = (ViewGroup) parent;
                bp.setVisibility(View.VISIBLE);
                int ch_which = bp.indexOfChild(bt);
                // also show the view preceding the button in its row
                if (ch_which > 0) {
                    View bp1 = bp.getChildAt(ch_which - 1);
                    if (bp1 != null)
                        bp1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public ExtendedDialog setButton(
            int which,
            int resourceId,
            final DialogInterface.OnClickListener listener
    ) {
        return setButton(which, resourceId, listener, (IOnView) null);
    }

    public ExtendedDialog setButton(
            int which,
            int resourceId,
            final DialogInterface.OnClickListener listener,
            IOnView onViewSet
    ) {
        // getStringNull is used for the id, so an unknown id leads to a null button text rather
        // than an exception.
        String text = UtilsResources.getStringNull(getResources(), resourceId);
        return setButton(which, text, listener, onViewSet);
    }

    public ExtendedDialog setButton(
            int which,
            CharSequence text,
            final DialogInterface.OnClickListener listener
    ) {
        return setButton(which, text, listener, (IOnView) null);
    }

    public ExtendedDialog setButton(
            int which,
            CharSequence text,
            final DialogInterface.OnClickListener listener,
            IOnView onViewSet
    ) {
        return setButtonInternal(which, text, listener, null, onViewSet);
    }


    public ExtendedDialog setButton(
            int which,
            int resourceId,
            final View.OnClickListener listener
    ) {
        return setButton(which, resourceId, listener, (IOnView) null);
    }

    public ExtendedDialog setButton(
            int which,
            int resourceId,
            final View.OnClickListener listener,
            IOnView onViewSet
    ) {
        String text = UtilsResources.getStringNull(getResources(), resourceId);
        return setButton(which, text, listener, onViewSet);
    }

    public ExtendedDialog setButton(
            int which,
            CharSequence text,
            final View.OnClickListener listener
    ) {
        return setButton(which, text, listener, (IOnView) null);
    }

    public ExtendedDialog setButton(
            int which,
            CharSequence text,
            final View.OnClickListener listener,
            IOnView onViewSet
    ) {
        return setButtonInternal(which, text, null, listener, onViewSet);
    }

    public ExtendedDialog setButton(
            ThinButton thinButton,
            CharSequence text,
            final DialogInterface.OnClickListener listener
    ) {
        return setButton(thinButton, text, listener, (IOnView) null);
    }

    public ExtendedDialog setButton(
            ThinButton thinButton,
            CharSequence text,
            final DialogInterface.OnClickListener listener,
            IOnView onViewSet
    ) {
        return setButtonInternal(thinButton, text, listener, null, onViewSet);
    }


    public ExtendedDialog setDismissButton(@StyleRes.StringRes int textId) {
        return setDismissFinishContextActivityButton(textId, null);
    }

    public ExtendedDialog setDismissButton(CharSequence text) {
        return setDismissFinishContextActivityButton(text, null);
    }

    public ExtendedDialog setDismissFinishContextActivityButton(@StyleRes.StringRes int textId, final Context __finishInContext) {
        String text = getString(textId);
        return setDismissFinishContextActivityButton(text, __finishInContext);
    }


    public ExtendedDialog setDismissFinishContextActivityButton(final CharSequence text, final Context mContext) {
        // The negative button dismisses and then passes mContext to
        // ExtendedDialog2.tryFinishContextActivity. setDismissButton passes null as the context.
        setButton(DialogInterface.BUTTON_NEGATIVE, text, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
                ExtendedDialog2.tryFinishContextActivity(mContext);
            }
        });
        return this;
    }

    public ExtendedDialog setNeutralButton(@StyleRes.StringRes int textId, final DialogInterface.OnClickListener listener) {
        String text = getString(textId);
        return setNeutralButton(text, listener);

    }

    public ExtendedDialog setNeutralButton(@StyleRes.StringRes int textId) {
        String text = getString(textId);
        return setNeutralButton(text);
    }

    public ExtendedDialog setNeutralButton(CharSequence text) {
        return setNeutralButton(text, null);
    }

    public ExtendedDialog setNeutralButton(
            final CharSequence text,
            final DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
        return this;
    }

    public ExtendedDialog setCancelButton(@StyleRes.StringRes int textId, final OnCancelListener listener) {
        String text = getString(textId);
        return setCancelButton(text, listener);

    }

    public ExtendedDialog setCancelButton(@StyleRes.StringRes int textId) {
        String text = getString(textId);
        return setCancelButton(text);

    }

    public ExtendedDialog setCancelButton(CharSequence text) {
        return setCancelButton(text, null);
    }

    public ExtendedDialog setCancelButton(
            final CharSequence text,
            final OnCancelListener onCancelListener) {

        // A null listener keeps any cancel listener set earlier. A non-null one replaces it.
        if (onCancelListener != null) {
            setOnCancelListener(onCancelListener);
        }

        // BUTTON_CANCEL also makes the dialog non-cancelable by back key or outside touch, so
        // cancel then happens only through this button, which fires the OnCancelListener.
        setButton(BUTTON_CANCEL, text, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancel();
            }
        });
        return this;
    }


    public ExtendedDialog setOnCancelListenerOnce(final OnCancelListener onCancelListener) {
        // Replaces the current cancel listener like setOnCancelListener.
        setOnCancelListener(onCancelListener);
        return this;
    }

    public void removeButton(int which) {
        // Only hides the button with GONE. Its listener and text stay in place.
        ThinButton bt = getButton(which);
        UtilsViewsBase.setVisibleGone(bt, false);
    }

    public ThinButton getButton(int which) {
        ThinButton button;
        // Returns null before a button panel exists. Unknown codes resolve to the same button as
        // BUTTON_NEUTRAL.
        LinearLayout bp = getButtonPanel();
        if (bp == null) {
            return null;
        }
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                button = (ThinButton) bp.findViewById(R.id.bt1);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                button = (ThinButton) bp.findViewById(R.id.bt2);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                button = (ThinButton) bp.findViewById(R.id.bt3);
                break;
            case BUTTON_CONFIRM:
                button = (ThinButton) bp.findViewById(R.id.btnConfirm);
                break;
            case BUTTON_CANCEL:
                button = (ThinButton) bp.findViewById(R.id.btnCancel);
                break;
            case BUTTON_ADD:
                button = (ThinButton) bp.findViewById(R.id.btnAdd);
                break;
            default:
                button = (ThinButton) bp.findViewById(R.id.bt1);
                break;
        }
        return button;
    }

    public int getWhichOfButton(ThinButton thinButton) {
        // Reverse of getButton. It returns -99, equal to BUTTON_SPECIFIED, when the button is null
        // or its id matches none of the six buttons.
        int rid = -99;
        final int btId = thinButton != null ? thinButton.getId() : BUTTON_SPECIFIED;
        if (btId == R.id.bt1) {
            rid = DialogInterface.BUTTON_NEUTRAL;
        } else if (btId == R.id.bt2) {
            rid = DialogInterface.BUTTON_POSITIVE;
        } else if (btId == R.id.bt3) {
            rid = DialogInterface.BUTTON_NEGATIVE;
        } else if (btId == R.id.btnAdd) {
            rid = BUTTON_ADD;
        } else if (btId == R.id.btnConfirm) {
            rid = BUTTON_CONFIRM;
        } else if (btId == R.id.btnCancel) {
            rid = BUTTON_CANCEL;
        }
        return rid;
    }

    public ThinButton getAdapterActionButton() {
        return _adapterActionButton;
    }

    public void setAdapterActionButton(int whichActionBtn) {
        // Stores the button reference at the time of the call. Later changes to the button row are
        // not tracked.
        ThinButton bt = getButton(whichActionBtn);
        _adapterActionButton = bt;
    }

    public boolean isReachedLimit() {
        // False while no adapter view is attached. With the default limit of Integer.MAX_VALUE the
        // count can never reach it.
        return _adapterView != null && _adapterView.getCount() >= _listLimit;
    }

    public ExtendedDialog addPromptView(IOnInput onInput, CharSequence confirmBtnStr, CharSequence cancelBtnStr) {
        addPromptView(onInput, confirmBtnStr, cancelBtnStr, null);
        return this;
    }

    public ExtendedDialog addPromptView(IOnInput onInput, int confirmBtnStr, int cancelBtnStr) {
        // Button text resources are resolved through getStringNull, so an id that resolves to null
        // skips that button in the overload below.
        String cancelBtnStr2 = UtilsResources.getStringNull(getResources(), cancelBtnStr);
        String confirmBtnStr2 = UtilsResources.getStringNull(getResources(), confirmBtnStr);
        addPromptView(onInput, confirmBtnStr2, cancelBtnStr2, null);
        return this;
    }

    public ExtendedDialog addPromptView(IOnInput onInput, CharSequence confirmBtnStr) {
        addPromptView(onInput, confirmBtnStr, null, null);
        return this;
    }

    /**
     * Creates the prompt view on first use, caches its input field and label, wires up to three
     * buttons to the IOnInput callback, and sends dismissal to the callback. Buttons whose label
     * is null are not configured.
     */
    public ExtendedDialog addPromptView(IOnInput onInput, CharSequence confirmBtnStr, CharSequence cancelBtnStr, CharSequence additionalBtnStr) {
        _onInput = onInput;
        _promptView = ensurePromptView();
        _promptViewInput = (EditText) _promptView.findViewById(R.id.userInput);
        _promptViewLabel = (TextView) _promptView.findViewById(R.id.etInputLabel);
        if (confirmBtnStr != null) {
            setAsPromptBtn(BUTTON_CONFIRM, confirmBtnStr.toString());
        }
        if (cancelBtnStr != null) {
            setAsPromptBtn(BUTTON_CANCEL, cancelBtnStr.toString());
        }
        if (additionalBtnStr != null) {
            setAsPromptBtn(BUTTON_ADD, additionalBtnStr.toString());
        }
        // This replaces any dismiss listener set earlier, and a later setOnDismissListener call in
        // turn removes the forwarding to onInput.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (_onInput != null) {
                    _onInput.onDismiss(ExtendedDialog.this);
                }
            }
        });
        return this;
    }

    public ExtendedDialog hideConfirmBtn(boolean hide) {
        return hideBtn(BUTTON_CONFIRM, hide);
    }

    public ExtendedDialog hideCancelBtn(boolean hide) {
        return hideBtn(BUTTON_CANCEL, hide);
    }

    public ExtendedDialog hideAddBtn(boolean hide) {
        return hideBtn(BUTTON_ADD, hide);
    }

    public ExtendedDialog hideDismissBtn(boolean hide) {
        return hideBtn(DialogInterface.BUTTON_NEGATIVE, hide);
    }


    protected ExtendedDialog hideBtn(int whichBtn, boolean hide) {
        ThinButton bt = getButton(whichBtn);
        if (bt != null) {
            // hide true sets GONE and false sets VISIBLE. Missing buttons are ignored.
            bt.setVisibility(UtilsViewsBase.visibleGone(!hide));
        }
        return this;
    }

    /**
     * Builds the prompt behaviour for a button code. Codes other than confirm, cancel and add get
     * null, which makes setButtonInternal install a click handler that does nothing.
     */
    private View.OnClickListener getIOnInputListenerFor(int btnId) {
        View.OnClickListener onCLickListener;
        switch (btnId) {
            case BUTTON_CONFIRM:
                onCLickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirm passes the current input text to onInputGathered and dismisses
                        // only when it returns true, so input can be rejected without closing.
                        // Without a callback it just dismisses.
                        if (_onInput != null) {
                            String text = UtilsViewsBase.getText(_promptViewInput);
                            if (_onInput.onInputGathered(ExtendedDialog.this, text)) {
                                dismiss();
                            }
                        } else {
                            dismiss();
                        }
                    }
                };
                break;
            case BUTTON_CANCEL:
                onCLickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel notifies the callback first and then calls cancel, which also
                        // runs any OnCancelListener.
                        if (_onInput != null) {
                            _onInput.onCancel(ExtendedDialog.this);
                        }
                        cancel();
                    }
                };
                break;
            case BUTTON_ADD:
                onCLickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Add dismisses only when onAdd returns true, and unconditionally when no
                        // callback is set.
                        if (_onInput != null) {
                            if (_onInput.onAdd(ExtendedDialog.this)) {
                                dismiss();
                            }
                        } else {
                            dismiss();
                        }
                    }
                };
                break;
            default:
                onCLickListener = null;
                break;
        }
        return onCLickListener;
    }


    public void setAsPromptBtn(int __EXISTING_BUTTON_AND_BUTTON_TO_SWAP, String newBtnStr) {
        setAsPromptBtn(__EXISTING_BUTTON_AND_BUTTON_TO_SWAP, __EXISTING_BUTTON_AND_BUTTON_TO_SWAP, newBtnStr);
    }

    /**
     * Takes the prompt behaviour of the first code and puts it on the button of the second. For
     * example, (BUTTON_CONFIRM, DialogInterface.BUTTON_POSITIVE, "OK") gives the positive button
     * the confirm logic and its default styling.
     */
    public void setAsPromptBtn(int __EXISTING_BUTTON_TO_SWAP, int newBTNTOSWAPFOR, String newBtnStr) {
        View.OnClickListener clickListener = getIOnInputListenerFor(__EXISTING_BUTTON_TO_SWAP);
        setButtonInternal(newBTNTOSWAPFOR, newBtnStr, null, clickListener, null);
    }

    private View ensurePromptView() {
        View promptView = peekPromptView();
        // The prompt view is created once. Later calls return the cached view.
        if (promptView == null) {
            ViewGroup contentRoot = getContentRootLayout(); // root dialog content
            TextView messageView = getMessageView(); // gather to know where to put input view
            // Anchored below the message view, so the input appears between the message and
            // whatever follows.
            promptView = inflatePromptView(contentRoot, UtilsViewsBase.getId(messageView));
            contentRoot.addView(promptView); //add to ui
            LinearLayout buttonPanel = getButtonPanel();
            ViewGroup.LayoutParams lp = UtilsViewsBase.getLayoutParams(buttonPanel);

            RelativeLayout.LayoutParams lpRL = UtilsObjects.aS(lp, RelativeLayout.LayoutParams.class);
            if (UtilsObjects.nonNull(lpRL)) {
                // The button panel is moved below the prompt view with a top margin of
                // _btnPanelTopMargin, so the buttons stay under the input.
                lpRL.addRule(RelativeLayout.BELOW, UtilsViewsBase.getId(promptView));
                lpRL.topMargin = _btnPanelTopMargin;
            }
        }
        return promptView;
    }


    private View inflatePromptView(ViewGroup parent, int bellowViewId) {
        View promptView = getLayoutInflater().inflate(R.layout.prompt_layout, parent, false);
        promptView.setId(PROMPT_VIEW_ID);
        RelativeLayout.LayoutParams lpC = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With an anchor id of -1 the prompt view gets neither the BELOW rule nor the top margin.
        if (bellowViewId != -1) {

            lpC.topMargin = _pvTopMargin;

            lpC.addRule(RelativeLayout.BELOW, bellowViewId);
        }
        promptView.setLayoutParams(lpC);
        return promptView;

    }

    @Nullable
    private View peekPromptView() {
        return _promptView;
    }

    @Nullable
    private View getPromptView() {
        return _promptView;
    }

    @Nullable
    public EditText getPromptInputView() {
        return _promptViewInput;
    }


    @Nullable
    public TextView getPromptLabelView() {
        return _promptViewLabel;
    }

    public void ensurePromptViewLabel() {
        boolean hasText = hasText(_promptViewLabel);
        // Hides the label unless it has text. This runs in onCreate, after any label text was set.
        UtilsViewsBase.setVisibleGone(_promptViewLabel, hasText);
    }

    private boolean hasText(TextView textView) {
        CharSequence charSequence = UtilsViewsBase.getCharSequence(textView);
        // A null view or null text maps to -1, so both count as having no text.
        int length = (charSequence != null) ? charSequence.length() : -1;
        return length > 0;
    }


    public void setListLimit(int lIMIT) {
        this._listLimit = lIMIT;
    }

    public <A extends AdapterView> void addAdapterView(A adapterView) {
        // Any previous adapter view is removed from the content layout first, so ensureAdapterView
        // can attach the new one.
        ensureAdapterViewDetached();
        _adapterView = adapterView;
        ensureAdapterView();
    }

    private void ensureAdapterViewDetached() {
        AdapterView adapterViewD = getAdapterView();
        if (adapterViewD != null) {
            RelativeLayout contentLayout = getContentLayout();
            if (contentLayout != null) {
                contentLayout.removeView(adapterViewD);
            }
            // Clearing the flag allows the next ensureAdapterView to attach a view again.
            _adapterViewSet = false;
        }
    }

    public <A extends AdapterView> A addAdapterViewForClass(Class<A> adapterViewCLass) {
        A instance = instantiateAbsListVIew(adapterViewCLass);
        addAdapterView(instance);
        return instance;
    }

    private <A extends AdapterView> A instantiateAbsListVIew(Class<A> adapterViewCLass) throws IllegalStateException {
        // The map provides the dialog's context for a constructor parameter of type Context when
        // UtilsReflections instantiates the class.
        Map<Class, Object> constructorClassMap = new HashMap<>();
        constructorClassMap.put(Context.class, getContext());
        A instance;
        try {
            instance = UtilsReflections.instantiateDefPos(adapterViewCLass, constructorClassMap);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "{}:instantiateAbsListVIew() cant instantiate AdapterView for given class type: {}";
            getLogger().error(msg, TAG_EXDI, adapterViewCLass);
            // The exception message is the log template itself, with its placeholders left
            // unfilled.
            throw new IllegalStateException(msg);
        }
        return instance;
    }

    /**
     * get or create adapter view from given class
     * this methods uses {@link Context} as only constructor argument
     * if instance cant be instantiated {@link IllegalStateException} is thrown up
     *
     * @param adapterViewCLass adapter view class to create
     * @param <A>              adapter view
     * @return instance of {@link A}
     * @throws IllegalStateException thrown up if instance cant be created
     */
    @Nullable
    public <A extends AdapterView> A getAdapterViewForClass(Class<A> adapterViewCLass) {
        return getAdapterViewForClass(true, adapterViewCLass);
    }

    @Nullable
    public <A extends AdapterView> A getAdapterViewForClass(boolean create_if_null, Class<A> adapterViewCLass) {
        // An existing adapter view is returned through an unchecked cast, even if it is of another
        // class than requested.
        A adapterView = (A) getAdapterView();
        if (create_if_null && adapterView == null) {
            adapterView = addAdapterViewForClass(adapterViewCLass);
        }
        return adapterView;
    }

    @Nullable
    public ListView getListView() {
        AdapterView adapterView = getAdapterView();
        return UtilsObjects.aS(adapterView, ListView.class);
    }

    @Nullable
    public <A extends AdapterView> A getAdapterView() {
        return (A) _adapterView;
    }

    public <A extends AdapterView> void ensureAdapterView() {
        A adapterView = getAdapterView();
        // Attaches only once per adapter view. Views without an id receive DEFAULT_ADAPTER_VIEW_ID
        // so the prompt view and header tags can refer to them.
        if (adapterView != null && !_adapterViewSet) {
            if (adapterView.getId() == -1) {
                adapterView.setId(DEFAULT_ADAPTER_VIEW_ID);
            }
            ViewGroup.LayoutParams lpAV = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Class<ListView> listViewClaZZ = ListView.class;
            Class adapterViewClaZZ = adapterView.getClass();
            // A ListView takes over the scroll view that holds the content and shows the content
            // block as its header or footer. Any other adapter view is added inside the content
            // layout.
            if (listViewClaZZ.isAssignableFrom(adapterViewClaZZ)) {
                ListView listViewAdapter = (ListView) adapterView;
                RelativeLayout contentRootLayout = getContentRootLayout();
                if (contentRootLayout != null) {
                    ViewParent parent = contentRootLayout.getParent();
                    if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
                        ViewGroup pg = (ViewGroup) parent;
                        // replace the scroll view holding the content with the list view
                        if (ScrollView.class.isAssignableFrom(parent.getClass())) {
                            ScrollView mScrollV = (ScrollView) parent;
                            ViewGroup.LayoutParams spcLayoutParams = mScrollV.getLayoutParams();
                            if (spcLayoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(spcLayoutParams.getClass())) {
                                RelativeLayout.LayoutParams svRlParams = (RelativeLayout.LayoutParams) spcLayoutParams;
                                // The scroll view's own anchor is saved before the scroll view is
                                // removed, so the ListView can be placed at the same position.
                                int belowCOntentId = svRlParams.getRules()[RelativeLayout.BELOW];
                                mScrollV.removeAllViews();
                                ViewParent svParent = mScrollV.getParent();
                                if (svParent != null && ViewGroup.class.isAssignableFrom(svParent.getClass())) {
                                    ViewGroup mScParent = (ViewGroup) svParent;
                                    try {
                                        // Layout params come from Generator, anchored below the
                                        // saved id. When they are RelativeLayout params, all four
                                        // margins are set to _lvAllMargins. If Generator throws,
                                        // the default match-width params are used instead.
                                        lpAV = new Generator(getContext()).createLayoutParamsForViewOrThrowAddBellow(mScParent, belowCOntentId);
                                        if (lpAV != null) {
                                            if (
                                                    RelativeLayout.LayoutParams.class.isAssignableFrom(lpAV.getClass())
                                                    ) {
                                                ((RelativeLayout.LayoutParams) lpAV).setMargins(
                                                        _lvAllMargins,
                                                        _lvAllMargins,
                                                        _lvAllMargins,
                                                        _lvAllMargins
                                                );
                                            }
                                        }
                                    } catch (InstantiationException e) {
                                        e.printStackTrace();
                                    }
                                    mScParent.removeView(mScrollV);
                                    adapterView.setLayoutParams(lpAV);
                                    mScParent.addView(adapterView);
                                }
                            }
                        }
                        // A header or footer of a ListView needs AbsListView layout params.
                        contentRootLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // The tag lets swapInListViewFooterHeader find this view later when the
                        // button row is reordered.
                        contentRootLayout.setTag(genHeaderNameForViewId(contentRootLayout.getId()));
                        // The content goes in the header when the button panel is placed before
                        // the content, and in the footer otherwise.
                        if (isButtonPanelBeforeContent()) {
                            listViewAdapter.addHeaderView(contentRootLayout);
                        } else {
                            listViewAdapter.addFooterView(contentRootLayout);
                        }
                        listViewAdapter.requestDisallowInterceptTouchEvent(true);
                    }
                }
            } else {
                RelativeLayout contentLayout = getContentLayout();
                adapterView.requestDisallowInterceptTouchEvent(_disallowIntercept);
                // The non-list view is added to the content layout with match-width, wrap-height
                // params, and an existing prompt view is moved below it.
                contentLayout.addView(adapterView, lpAV);
                View promptView = peekPromptView();
                if (promptView != null) {
                    RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) promptView.getLayoutParams();
                    lpC.addRule(RelativeLayout.BELOW, adapterView.getId());
                }
            }
            _adapterViewSet = true;
        }
    }

    public void disableDisallowInterceptOnList(boolean disallow) {
        // The flag is stored inverted. For example, disableDisallowInterceptOnList(true) stores
        // false and asks the current list to allow its parents to intercept touches again.
        _disallowIntercept = !disallow;
        ListView listView = getListView();
        if (listView != null) {
            listView.requestDisallowInterceptTouchEvent(disallow ? false : true);
        }
    }

    @NonNull
    public ListView addNewListView() {
        return addAdapterViewForClass(ListView.class);
    }

    @NonNull
    public ListView addListViewIfNone() {
        // Creates and attaches a ListView only when no adapter view exists. Otherwise the existing
        // view is returned through an unchecked cast.
        ListView listView = getAdapterViewForClass(true, ListView.class);
        return listView;
    }

    @Nullable
    public Adapter getUnwrappedAdapterFromAdapterView() {
        AdapterView a_v = getAdapterView();
        return unwrapAdapterFromAdapterView(a_v);
    }

    @Nullable
    public <AD extends Adapter> AD getUnwrappedAdapterFromAdapterView(Class<AD> adapterClass) {
        AdapterView a_v = getAdapterView();
        Adapter adapter = unwrapAdapterFromAdapterView(a_v);
        return UtilsObjects.aS(adapter, adapterClass);
    }

    @Nullable
    public static <A extends AdapterView> Adapter unwrapAdapterFromAdapterView(A adapterView) {
        return unwrapAdapterFromAdapterView(adapterView, Adapter.class);
    }

    /**
     * @param adapterView adapter view type {@link A}
     * @param forCLass    target adapter to un-wrap class
     * @param <A>         parent adapter view class
     * @return adapter if found {@link Adapter}
     */
    @Nullable
    public static <A extends AdapterView, UA extends Adapter> UA unwrapAdapterFromAdapterView(A adapterView, Class<UA> forCLass) {
        if (adapterView != null) {
            // A ListView with headers or footers wraps its adapter in a WrapperListAdapter. One
            // level of wrapping is removed so the caller's own adapter is returned.
            Adapter adapter = adapterView != null ? adapterView.getAdapter() : null;
            if (adapter != null) {
                if (WrapperListAdapter.class.isAssignableFrom(adapter.getClass())) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter != null) {
                    // Returns null when the adapter is not of the requested class instead of
                    // failing a cast.
                    if (forCLass.isAssignableFrom(adapter.getClass())) {
                        return (UA) adapter;
                    }
                }
            }
        }
        return null;
    }


    public NoDefaultSpinner addSpinner(String[] textChoices, String prompt) {
        return addSpinner(null, textChoices, prompt, null);
    }

    public NoDefaultSpinner addSpinner(Integer[] resIds, String prompt) {
        return addSpinner(resIds, null, prompt, null);
    }

    public NoDefaultSpinner addSpinner(Integer[] resIds, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        return addSpinner(resIds, null, prompt, onItemSelectedListener);
    }

    public NoDefaultSpinner addSpinner(String[] textChoices, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        return addSpinner(null, textChoices, prompt, onItemSelectedListener);
    }

    private NoDefaultSpinner addSpinner(Integer[] resIds, String[] textChoices, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        // Reuses the current adapter view or creates and attaches a NoDefaultSpinner. Text choices
        // take precedence over resource ids when both are given.
        NoDefaultSpinner spinnerNoDefault = getAdapterViewForClass(NoDefaultSpinner.class);
        if (spinnerNoDefault != null) {
            SpinnerItemAdapter<BaseSpinnerItem> adapter = SpinnerItemAdapter.getAdapterForBaseItemArray(getContext(), textChoices != null ? textChoices : resIds);
            spinnerNoDefault.setAdapter(adapter);
            spinnerNoDefault.setPrompt(prompt);
            // An existing selection listener is kept when none is passed.
            if (onItemSelectedListener != null) {
                spinnerNoDefault.setOnItemSelectedListener(onItemSelectedListener);
            }
        }
        return spinnerNoDefault;
    }

    @Nullable
    public <T extends BaseSpinnerItem> SpinnerAdapterWithItems<T> getSpinnerAdapter() {

        AdapterView av = getAdapterView();
        if (av != null) {
            if (
                    NoDefaultSpinner.class.isAssignableFrom(av.getClass())
                    ) {


                // Returns the adapter when it is a SpinnerItemAdapter or a dynamic proxy. Both are
                // cast unchecked to SpinnerAdapterWithItems.
                Adapter adapter = av.getAdapter();
                if (
                        adapter != null && SpinnerItemAdapter.class.isAssignableFrom(adapter.getClass())
                        ) {
                    adapter = (SpinnerItemAdapter) adapter;
                    return (SpinnerAdapterWithItems<T>) adapter;
                }
                if (
                        adapter != null && Proxy.isProxyClass(adapter.getClass())
                        ) {
                    return (SpinnerAdapterWithItems<T>) adapter;
                }
            }
        }
        return null;
    }


    public void linkyfyMessage(int patternsMask, int color) {
        TextView message = getMessageView();
        if (message != null) {
            // The mask takes Linkify pattern flags, for example Linkify.WEB_URLS, and the colour
            // is applied to the detected links.
            Linkify.addLinks(message, patternsMask);
            message.setLinkTextColor(color);
        }
    }

    @Keep
    @Override
    public final void setOnDismissListener(@android.support.annotation.Nullable OnDismissListener listener) {
        setDismissOwnListener(listener);
    }

    @Keep
    private OnDismissListener _dismissOwnListener;

    @Keep
    private void setDismissOwnListener(final OnDismissListener listener) {
        // The superclass gets one wrapper that reads the field when dismissal happens, so each
        // call simply replaces the listener that will run. A null listener turns dismissal
        // notifications off.
        _dismissOwnListener = listener;
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (_dismissOwnListener != null) {
                    _dismissOwnListener.onDismiss(dialog);
                }
            }
        });
    }


    /**
     * Adds a switch at the end of the content layout. It starts checked with the on text, and its
     * label switches between the localized on and off texts each time the state changes. Throws
     * InstantiationException when the content layout is missing.
     */
    public void addSwitch(int titleOnResId, int titleOffResId, String lang, IOnSwitchCallback onSwCallback) throws InstantiationException {
        _iOnSwitchCallback = onSwCallback;
        RelativeLayout contentLayout = getContentLayout();
        if (contentLayout == null) {
            throw new InstantiationException("Content layout null while adding: " + StackTraceInfo.getCurrentMethodName() + " in:  " + StackTraceInfo.getCurrentClassName());
        }

        Context contentLayoutContext = contentLayout.getContext();
        final ExSwitch exSwitch = new ExSwitch(contentLayoutContext);
        final CharSequence textOn = ResourceLocalizer.getLocalizedText(contentLayoutContext, titleOnResId, lang);
        final CharSequence textOff = ResourceLocalizer.getLocalizedText(contentLayoutContext, titleOffResId, lang);
        Generator generator = new Generator(contentLayoutContext);
        // Generator supplies params that place the switch after the last child. When they are
        // RelativeLayout params the top margin is set to _lvAllMargins.
        ViewGroup.LayoutParams layoutParam = generator.createLayoutParamsForViewOrThrowAddAsLast(contentLayout);
        if (layoutParam != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParam.getClass())) {
            RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) layoutParam;
            rlLp.topMargin = _lvAllMargins; //margins control
            exSwitch.setLayoutParams(rlLp);

        } else {
            exSwitch.setLayoutParams(layoutParam);
        }
        exSwitch.setChecked(true);
        exSwitch.setText(textOn);
        exSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (_iOnSwitchCallback != null) {
                    // The callback receives the switch and its new checked state before the label
                    // is updated.
                    onSwCallback.onSwitchState(exSwitch, isChecked);
                }
                CharSequence text = isChecked ? textOn : textOff;
                exSwitch.setText(text);
            }
        });
        contentLayout.addView(exSwitch);
    }


    /**
     * Builds an expandable list for the adapter, wraps it in a scroll view inside a vertical
     * holder whose height is fixed to the list's computed minimum height, and appends the holder
     * after the last view of the content layout.
     */
    public <T, V extends View> void addExpandableView(DataExpandableViewAdapter<T, V> dataExpandableViewAdapter) throws InstantiationException {
        RelativeLayout contentLayout = getContentLayout();
        if (contentLayout == null) {
            throw new InstantiationException("Content layout null while adding: " + StackTraceInfo.getCurrentMethodName() + " in:  " + StackTraceInfo.getCurrentClassName());
        }

        Context contentLayoutContext = contentLayout.getContext();
        DataExpandableListView dataExpandableListView = new DataExpandableListView(contentLayoutContext);
        Generator generator = new Generator(contentLayoutContext);
        ViewGroup.LayoutParams layoutParam = generator.createLayoutParamsForViewOrThrowAddAsLast(contentLayout);
        if (layoutParam != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParam.getClass())) {
            RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) layoutParam;
            rlLp.topMargin = _lvAllMargins; //margins control
            layoutParam = rlLp;

        }
        dataExpandableListView.setId(DATA_EXPANDABLE_VIEW_ID);
        dataExpandableListView.setAdapter(dataExpandableViewAdapter);
        dataExpandableListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The height cap is the vertical pixel part of 70 percent of the screen, handed to
        // setMinGroupSizeOrMax together with the other sizing arguments.
        int maxHeight = UtilsGraphicBase.getPercentToPx(contentLayoutContext, .7f).y;
        dataExpandableListView.setMinGroupSizeOrMax(contentLayout, 25, maxHeight, new int[]{1, 2, 3, 4, 5});
        int minimumHeight = dataExpandableListView.getMinimumHeight();
        // The first group is expanded after the minimum height has been read, so the holder's
        // height does not grow with the expanded group.
        dataExpandableListView.expandGroup(0);
        ScrollView dataExpandableListScrollView = new ScrollView(contentLayoutContext);
        dataExpandableListScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dataExpandableListScrollView.addView(dataExpandableListView);
        dataExpandableListScrollView.setVerticalScrollBarEnabled(true);
        dataExpandableListScrollView.setVerticalFadingEdgeEnabled(false);
        dataExpandableListScrollView.setFillViewport(true);

        LinearLayout dataExpandableListScrollViewHolder = new LinearLayout(contentLayoutContext);
        dataExpandableListScrollViewHolder.setMinimumHeight(minimumHeight);
        dataExpandableListScrollViewHolder.setOrientation(LinearLayout.VERTICAL);
        dataExpandableListScrollViewHolder.setId(UtilsViewsBase.generateViewId());
        // The holder keeps the generated position rules but takes the fixed minimum height and the
        // full width.
        layoutParam.height = minimumHeight;
        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dataExpandableListScrollViewHolder.setLayoutParams(layoutParam);
        dataExpandableListScrollViewHolder.addView(dataExpandableListScrollView);
        contentLayout.addView(dataExpandableListScrollViewHolder);
    }

    /**
     * Inflater subclass whose clones stay of the same type. Its view creation only defers to
     * LayoutInflater.
     */
    private class LF extends LayoutInflater {
        protected LF(Context context) {
            super(context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new LF(newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            return super.onCreateView(name, attrs);
        }

        @Override
        protected View onCreateView(View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
            return super.onCreateView(parent, name, attrs);
        }
    }


    public static <D extends ExtendedDialog> D get(DialogInterface dialogInterface, Class<D> dialogClass) {
        // Lets listener code that only receives a DialogInterface get back the typed dialog
        // through UtilsObjects.
        return UtilsObjects.aS(dialogInterface, dialogClass);
    }

    public static ExtendedDialog get(DialogInterface dialogInterface) {
        // Same lookup with ExtendedDialog as the target class.
        return get(dialogInterface, ExtendedDialog.class);
    }

}
