/*
 * Turns Android Messages, told apart by their what codes, into on-screen feedback on the handler's
 * looper. The feedback is either a snack bar (Liner) or a horizontal progress strip, both built on
 * the root view of a weakly held Activity, or of an Activity or Fragment carried as the message
 * object. handleMessage first checks a block: while blockedWhat is set, every message except
 * progress ones is reposted a second later or dropped. MSG_UNBLOCK, a click on a snack action, or
 * a snack shown without an action lifts the block. Error codes become ErrorMessages texts,
 * coloured by their type id, and the sender's LinerListener is then told of the error.
 */
package pl.torvavik.os.android.handlers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.activities.UtilsActivities;
import static pl.torvavik.os.message.MessageManager.ErrorMessages;
import pl.torvavik.os.message.MessageManager.TextMessage;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.DatezoneNotification;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.UntargetedMessageHandler;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;

/**
 * All message handling and view work runs on the looper given at construction, which is the main
 * looper unless another is passed.
 */
public class ServiceInformHandler extends Handler{

    private static Logger getLogger() { return DLogger.get().getRootLogger(); }

    public static final int MSG_NO_WHAT = -1;
    /**
     * msg with WHAT id
     *
     * start of synchronisation
     */
    public static final int MSG_SYNC_START = 100;

    /**
     * msg with WHAT id
     *
     * end of synchronisation
     */
    public static final int MSG_SYNC_END = 101;

    /**
     * msg with WHAT id progress, OBJ -> String username, int arg1 -> progress, int arg2 -> max
     */
    public static final int MSG_PROGRESS = 2;

    /**
     * msg with WHAT id
     *
     * operation aborted
     */
    public static final int MSG_OPERATION_ABORTED = 103;

    /**
     * msg with WHAT id
     *
     * synchronisation disabled
     */
    public static final int MSG_SYNC_DISABLED = 104;


    /**
     * Boundary code used by shouldPost: blocked codes below it are retried only while infoVisible,
     * codes above it are always retried, and this code itself only when it is the blocking code.
     */
    public static final int MSG_NOTIFICATION_COUNT = 4; //number of notifications

    public static final int MSG_ERROR_SIX = 6;
    public static final int MSG_ERROR_SEVEN = 7;
    public static final int MSG_ERROR_EIGHT = 8;
    public static final int MSG_ERROR_NINE = 9;
    /**
     * Passed to showSnack as a duration, not as a message code; the short and long snacks pass -1
     * and 0 in the same place.
     */
    public static final int MSG_INDEF_SNACK_ID = -2;
    public static final int MSG_NEGATIVE_ID = -1;
    /**
     * Used as the type id of the swipe hint snack, which lands in the neutral colour case, and as
     * the max when the progress strip is hidden.
     */
    public static final int MSG_ZERO = 0;
    public static final int MSG_DISMISS = 99;

    public static final int MSG_ERROR_ELEVEN = 11;

    /**
     * start indef toast - swipe 2 open app menu!
     */
    public static final int MSG_SWIPE_HINT = 13;


    public static final int MSG_ERROR_FOURTEEN = 14;

    /**
     * msg with WHAT id
     *
     * unblocker for snackMessage
     */
    public static final int MSG_UNBLOCK = 200;

    /**
     * end the progress bar
     */
    public static final int MSG_PROGRESS_END = 2000;

    /**
     * Sentinel meaning no user colour was set, so setSnackColor falls back to a neutral background
     * and black text.
     */
    private static final int UNSET_COLOR = -10;

    private static final int DEFAULT_MAX_LINES = 6;
    /**
     * Value of blockedWhat when nothing blocks; as a snack type id the same -1 selects the red
     * negative colours.
     */
    private static final int NO_BLOCK = -1;

    /**
     * A weak reference, so the handler does not keep the Activity reachable; getActivity can then
     * return null, and handleMessage looks for a view in the message object instead.
     */
    private WeakReference<Activity> activityRef;


    /**
     * Line limit applied to every snack's text view in setSnackColor.
     */
    private int maxLines = DEFAULT_MAX_LINES;

    /**
     * The most recent snack and its listener; each showSnack call overwrites both, and
     * snackActionListener and dismissSnack act on whatever is stored here.
     */
    private Liner snackLiner;

    private LinerListener snackListener;

    /**
     * Gates only code 26, the real-time notification snack.
     */
    private boolean realTimeNotifications = true;

    /**
     * When true, sync and abort notices show as short snacks and notification counts are shown;
     * when false, the same messages drive the progress strip and counts are ignored.
     */
    private boolean infoVisible;

    /**
     * Set only by setProgress, and only when the strip layout exists; MSG_PROGRESS_END hides the
     * strip only if this is true or the message arrived as MSG_SYNC_END.
     */
    private boolean progressShown;


    /**
     * Resolved through ContextCompat.getColor, so it must hold a colour resource id. The text
     * colour below is used directly as a colour int. Both apply only to snacks with type id
     * MSG_SYNC_START.
     */
    private int userBgColor = UNSET_COLOR;

    private int userTextColor = UNSET_COLOR;


    /**
     * The what code that raised the current block, or NO_BLOCK; shouldPost uses it so the blocking
     * code itself keeps being retried.
     */
    private int blockedWhat;

    /**
     * Shared click handler for every snack action. The stored listener decides whether the snack
     * is dismissed, defaulting to yes; the listener is then forgotten and any block is lifted.
     */
    private View.OnClickListener snackActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean dismiss = true;
            if (snackListener != null)
                dismiss = snackListener.onLinerClick(snackLiner);
            if (dismiss)
                dismissSnack();
            snackListener = null;
            unblockNative();
        }
    };

    private boolean realtimeNotificationsEnabled() {
        return realTimeNotifications;
    }

    public void setRealTimeNotificationsEnabled(boolean realtimeNotificationsEnabled) {
        this.realTimeNotifications = realtimeNotificationsEnabled;
    }

    /**
     * With no activity, views can only come from Activity or Fragment objects in messages until
     * setDefaultActivity is called.
     */
    public ServiceInformHandler() {
        this(null);
    }

    public ServiceInformHandler(Activity activity) {
        this(Looper.getMainLooper(), activity);
    }

    public ServiceInformHandler(Looper looper, Activity activity) {
        super(looper);
        if(looper==null){
            getLogger().warn(" Looper in {} null! Pleas check it!!!",this.getClass().getSimpleName());
        }
        activityRef = new WeakReference<>(activity);
        // Starts with no block, so the first messages are handled at once.
        unblockNative();
    }

    private void unblockNative() {
        blockedWhat = NO_BLOCK;
    }

    /**
     * Progress updates and the progress end pass through a block, so the strip keeps moving while
     * a blocking hint snack is up.
     */
    private boolean isBlockedNative(int what) {
        return blockedWhat != NO_BLOCK && what != MSG_PROGRESS && what != MSG_PROGRESS_END;
    }

    private void blockNative(Message msg) {
        blockedWhat = msg.what;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (what == MSG_UNBLOCK) {
            unblockNative(); //dont pass msgUnblock, unblock is transparent
        } else {
            // Blocked messages are copied, not resent, because the Looper recycles the incoming
            // Message after dispatch. Example: while the swipe hint blocks, MSG_SYNC_START (100,
            // above 4) is retried every second, and MSG_NOTIFICATION_COUNT (4) is dropped.
            if (isBlockedNative(what)) {
                if (shouldPost(msg))
                    sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), 1000); //try again after 1 sec
            } else {
                TextMessage errorForSender;
                View view = null;
                boolean applyParam = false;
                String error = null;
                Activity activity = getActivity();
                Object obj = msg.obj;
                if (activity != null) {
                    if (obj != null) {
                        // Only checked when an activity is held: if the object names a target
                        // class other than the current activity's, onUntargeted decides; returning
                        // false drops the message before any view is touched.
                        if (UntargetedMessageHandler.class.isAssignableFrom(obj.getClass())) {
                            UntargetedMessageHandler iseo = (UntargetedMessageHandler) obj;
                            Class target = iseo.getTarget();
                            if (target != null && !target.equals(activity.getClass())) {
                                getLogger().warn("Passing untargeted msg in service inform handler...");
                                boolean proceed = iseo.onUntargeted(msg);
                                if (!proceed) {
                                    getLogger().warn("Untargeted msg in service inform handler - droping!");
                                    return;
                                }
                            }
                        }
                    }
                    // The failure text is kept so that the log line can report why no view was
                    // found.
                    try {
                        view = UtilsActivities.tryGetRootView(activity);
                    } catch (InstantiationException e) {
                        error = e.getMessage();
                    }
                } else {
                    error = "activity variable from handler null (cou;d'nt determine view)";
                }
                // A view taken from an Activity or Fragment object replaces the one taken from the
                // held activity, so a sender can direct output to its own screen.
                if (obj != null) {
                    Class<Activity> c = Activity.class;
                    Class<?> objClass = obj.getClass();
                    if (c.isAssignableFrom(objClass) || Fragment.class.isAssignableFrom(objClass) || PreferenceFragment.class.isAssignableFrom(objClass)) {
                        try {
                            view = UtilsActivities.tryGetRootView(obj);
                        } catch (InstantiationException e) {
                            error = e.getMessage();
                        }
                    }
                    if (view == null)
                        error += " didn't also determine view from passed to handler non-null object!";
                } else {
                    error += " didn't also determine view from passed to handler object as it was null!";
                }
                if (view != null) {
                    // The switch runs once; the only path that sets loop again is MSG_SYNC_END
                    // with info hidden, which comes back as MSG_PROGRESS_END.
                    boolean loop = true;
                    errorForSender = null;
                    Resources res = view.getContext().getResources();
                    while (loop) {
                        loop = false;
                        switch (what) {
                            case 1:
                                errorForSender = ErrorMessages.getErrorForSender(1);
                                break;
                            case MSG_NOTIFICATION_COUNT:
                                if (infoVisible) {
                                    int count = msg.arg1;
                                    String snackText = res.getQuantityString(R.plurals.numberOfNotifications, count, count);
                                    showNeutralLongSnack(view, snackText);
                                }
                                break;
                            // Sender codes map to different ErrorMessages indices: 11 to 8, 9 to
                            // 7, 8 to 5, 6 to 10 and 14 to 3.
                            case MSG_ERROR_ELEVEN:
                                errorForSender = ErrorMessages.getErrorForSender(8);
                                break;
                            case MSG_ERROR_NINE:
                                errorForSender = ErrorMessages.getErrorForSender(7);
                                break;
                            case MSG_ERROR_EIGHT:
                                errorForSender = ErrorMessages.getErrorForSender(5);
                                break;
                            case MSG_ERROR_SIX:
                                errorForSender = ErrorMessages.getErrorForSender(10);
                                break;

                            case MSG_ERROR_FOURTEEN:
                                errorForSender = ErrorMessages.getErrorForSender(3);
                                break;
                            case MSG_SWIPE_HINT:
                                // The block is raised before the snack is shown. It survives only
                                // if obj is a LinerListener whose onLinerShow returns action text;
                                // otherwise showSnack lifts it at once.
                                blockNative(msg);
                                showIndefSnack(view, MSG_ZERO, res.getString(R.string.swipe2open_menu_hint), (LinerListener) obj);
                                break;
                            case 15:
                                errorForSender = ErrorMessages.getErrorForSender(15);
                                // The only error code whose snack is anchored bottom centre; the
                                // other error snacks keep the layout params Liner gives them.
                                applyParam = true; //apply params for layout
                                break;

                            case 16:
                                errorForSender = ErrorMessages.getErrorForSender(16);
                                break;
                            case 10:
                            case 12:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                                // These codes are passed through unchanged; 32 is the
                                // missing-permissions message built by
                                // getMessageMissingPermissions.
                                errorForSender = ErrorMessages.getErrorForSender(what);
                                break;
                            case MSG_PROGRESS:
                                // arg1 is the progress, arg2 the max, and obj a String (or null)
                                // shown inside the bar.
                                int prog = msg.arg1;
                                int max = msg.arg2;
                                String username = (String) obj;
                                setProgress(view, prog, max, username);
                                break;
                            case MSG_PROGRESS_END:
                                String syncEnd;
                                // Reached either directly or from MSG_SYNC_END, where msg.what is
                                // still MSG_SYNC_END, so the hide happens even after progressShown
                                // was cleared.
                                if (progressShown || msg.what == MSG_SYNC_END) {
                                    setProgress(view, -1, MSG_ZERO, null);
                                }
                                break;
                            case MSG_OPERATION_ABORTED:
                                syncEnd = res.getString(R.string.operation_aborted_text);
                                if (infoVisible)
                                    showNeutralShortSnack(view, syncEnd);
                                else
                                    setProgress(view, 1, 1, syncEnd);

                                break;
                            case MSG_SYNC_DISABLED:
                                syncEnd = res.getString(R.string.synchronisation_disabled_text);
                                if (infoVisible)
                                    showNeutralShortSnack(view, syncEnd);
                                else
                                    setProgress(view, 1, 1, syncEnd);

                                break;
                            case MSG_SYNC_START:
                                String syncStart = res.getString(R.string.conversationList_synchronization_start_text);
                                if (infoVisible)
                                    showNeutralShortSnack(view, syncStart);
                                else {
                                    // With info hidden, the start text is swapped for the
                                    // synchronising text, and the bar starts at 0 of 1.
                                    syncStart = res.getString(R.string.synchronising_text);
                                    setProgress(view, 0, 1, syncStart);
                                }
                                break;

                            case MSG_SYNC_END:
                                syncEnd = res.getString(R.string.conversationList_synchronization_end_text);
                                if (infoVisible)
                                    showNeutralShortSnack(view, syncEnd);
                                else {
                                    // hide the progress bar by handling it as a progress end message
                                    progressShown = false;
                                    // progressShown is cleared first. The MSG_PROGRESS_END branch,
                                    // reached on the next pass of the loop, still takes its hide
                                    // path for a sync end and calls setProgress with -1.
                                    loop = true;
                                    what = MSG_PROGRESS_END;
                                    continue;
                                }
                                break;
                            case 26: {
                                if (realtimeNotificationsEnabled()) {
                                    // obj must be a DatezoneNotification; MSG_SYNC_START is passed
                                    // as the type id so the user-defined colours apply.
                                    DatezoneNotification dzn = (DatezoneNotification) msg.obj;
                                    String snackMessage = dzn.getMessage(view.getContext());
                                    showLongSnackById(view, MSG_SYNC_START, snackMessage);
                                }
                            }
                                break;
                            case MSG_DISMISS:
                                dismissSnack();
                                break;
                            default:
                                // Unknown codes still reach the user as a negative message snack
                                // and are logged with their code.
                                errorForSender = ErrorMessages.createNewNegativeMessage("A message was dispatched to Inform Handler with unknown Sender Id");
                                getLogger().error(errorForSender.getMessageText() + "id: {}", what);
                                break;
                        }
                        // Every path that set errorForSender ends here. obj is treated as the
                        // sender's LinerListener: showSnack asks it for action text, and
                        // onErrorFromHandler then receives the same message.
                        if (errorForSender != null) {
                            LinerListener serviceObserverListener = (LinerListener) obj;
                            showSnack(view, errorForSender.getMessageTypeId(), errorForSender.getMessageText(), errorForSender.getDuration(), serviceObserverListener, applyParam);
                            if (serviceObserverListener != null) {
                                serviceObserverListener.onErrorFromHandler(errorForSender);
                            }
                        }
                    }
                } else {
                    getLogger().error("Trying to get view to do work in ServiceInformHandler but failed:  {}", error);
                }
            }
        }
    }

    /**
     * A progress of -1 hides the strip; any other value shows it as a determinate bar. Example:
     * arg1 30, arg2 120 sets the max to 120 if it differs, then the progress to 30. A view without
     * rlDashboardProgress leaves progressShown unchanged.
     */
    private void setProgress(View view, int progress, int max, String username) {
        RelativeLayout rlProgress = (RelativeLayout) view.findViewById(R.id.rlDashboardProgress);
        if (rlProgress != null) {
            if (progress == -1) {
                rlProgress.setVisibility(View.GONE);
                progressShown = false;
            } else {
                progressShown = true;
                rlProgress.setVisibility(View.VISIBLE);
                ProgressBar pbDash = (ProgressBar) view.findViewById(R.id.pbDashboard);
                if (pbDash != null) {
                    // The bar is forced into determinate mode with the horizontal drawable on
                    // every update, whatever mode it was left in.
                    pbDash.setIndeterminateDrawable(null);
                    pbDash.setIndeterminate(false);
                    pbDash.setProgressDrawable(view.getContext().getResources().getDrawable(R.drawable.progress_bar_hor_1));
                    if (pbDash.getMax() != max)
                        pbDash.setMax(max);
                    pbDash.setProgress(progress);
                    TextView tvInsideProgress = (TextView) view.findViewById(R.id.tvInsideProgress);
                    if (tvInsideProgress != null) {
                        tvInsideProgress.setText(username);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a blocked message is retried. Example: code 1 is retried only while
     * infoVisible, code 100 always, code 4 only when it is itself the blocking code, and negative
     * codes only while infoVisible.
     */
    private boolean shouldPost(Message m) {
        int what = m.what;
        return
                (what < MSG_NOTIFICATION_COUNT && infoVisible) ||
                        (what > MSG_NOTIFICATION_COUNT) ||
                        (what == blockedWhat);
    }

    private void showNeutralSnack(View v, String msg, int duration) {
        // Type id 0 falls into the default colour case, which gives a neutral background and black
        // text.
        showSnack(v, 0, msg, duration, null);
    }

    private void showNeutralShortSnack(View v, String msg) {
        showNeutralSnack(v, msg, -1);
    }

    private void showNeutralLongSnack(View v, String msg) {
        showSnack(v, 0, msg, 0, null);
    }

    private void showShortSnackById(View v, int id, String msg) {
        showSnack(v, id, msg, -1, null);
    }

    private void showLongSnackById(View v, int id, String msg) {
        showSnack(v, id, msg, 0, null);
    }


    private void showIndefSnackById(View v, int id, String msg) {
        showSnack(v, id, msg, MSG_INDEF_SNACK_ID, null);
    }

    private void showIndefSnack(View v, int id, String msg, LinerListener callback) {
        showSnack(v, id, msg, MSG_INDEF_SNACK_ID, callback);
    }

    private void showSnack(View v, int id, String msg, int duration, LinerListener callBack) {
        // Defaults to bottom-centre placement, so only error snacks from codes other than 15 skip
        // it.
        showSnack(v, id, msg, duration, callBack, true);
    }

    private void showSnack(View v, int id, String msg, int duration, LinerListener callBack, boolean applyParams) {
        snackLiner = Liner.make(v, msg, duration);
        snackListener = callBack;
        View snackView = snackLiner.getView();
        if (applyParams) {
            // Assumes the snack view sits in FrameLayout params, since they are cast without a
            // check.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.BOTTOM;
            snackView.setLayoutParams(params);
        }
        // Colours and text are set before the listener runs, so a listener's onLinerShow can
        // replace the text, as the missing-permissions listener does.
        setSnackColor(snackView, id, msg);
        // If there is no callback, or it returns null action text, nothing can be clicked to lift
        // a block, so the block is released right away.
        if (callBack != null) {
            String snackActionText = snackListener.onLinerShow(snackLiner);
            if (snackActionText != null) {
                snackLiner.setAction(snackActionText, snackActionListener);
            } else {
                unblockNative();
            }
        } else {
            unblockNative();
        }
        snackLiner.setActionTextColor(Color.BLACK).show();
    }

    /**
     * Picks colours from the type id: -1 gives red with white text, 1 green with white,
     * MSG_SYNC_START the user colours if set, and any other id neutral with black. bgColor is a
     * resource id resolved below, while textColor is already a colour int.
     */
    private void setSnackColor(View v, int id, String text) {
        int bgColor;
        int textColor;
        switch (id) {
            case NO_BLOCK:
                bgColor = R.color.red_negative;
                textColor = Color.WHITE;
                break;
            case 1:
                bgColor = R.color.green_positive;
                textColor = Color.WHITE;
                break;
            case MSG_SYNC_START:
                if (userBgColor != UNSET_COLOR) {
                    bgColor = userBgColor;
                } else {
                    bgColor = R.color.neutral;
                }
                if (userTextColor != UNSET_COLOR) {
                    textColor = userTextColor;
                } else {
                    textColor = Color.BLACK;
                }
                break;
            default:
                bgColor = R.color.neutral;
                textColor = Color.BLACK;
                break;
        }
        TextView textView = (TextView) v.findViewById(R.id.liner_text);
        v.setBackgroundColor(ContextCompat.getColor(v.getContext(), bgColor));
        textView.setTextColor(textColor);
        textView.setMaxLines(maxLines);
        textView.setText(text);
    }

    private void dismissSnack() {
        // Dismisses only a snack that is still showing, so repeated MSG_DISMISS messages do
        // nothing.
        if (snackLiner != null && snackLiner.isShown())
            snackLiner.dismiss();
    }

    public void setDefaultActivity(Activity defaultActivity) {
        // Replaces the held activity; messages still queued will use the new one.
        activityRef = new WeakReference<>(defaultActivity);
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    public void setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
    }

    public void setUserDefinedTextColor(int userTextColor) {
        this.userTextColor = userTextColor;
    }

    /**
     * Expects a colour resource id, because setSnackColor resolves it with ContextCompat.getColor.
     */
    public void seUserDefinedBgColor(int userDefinedBgColor) {
        this.userBgColor = userDefinedBgColor;
    }

    /**
     * Queues code 32 after the delay. Outside the home activity, the message re-sends itself a
     * second later with its try count raised, until the count reaches five.
     */
    public void sendMessageDelayedNoPermissions(String[] permissions, int triesCount, long delay) {
        sendMessageDelayed(getMessageMissingPermissions(permissions, triesCount), delay);
    }

    private Message getMessageMissingPermissions(final String[] permissions, int triesCount) {
        // arg1 -> tries so far, arg2 -> maximal tries
        return Message.obtain(null, 32, triesCount, 5, new UntargetedMessageHandler() {
            @Override
            public Class getTarget() {
                return Classes.CLASS_HOME_ACTIVITY;
            }

            @Override
            public boolean onUntargeted(Message msg) {
                // Example: a message arriving elsewhere with tries 3 is re-sent with 4 after 1000
                // ms; with tries 5 it is not re-sent. Returning false always drops the original,
                // so it never shows outside the home activity.
                int tried = msg.arg1;
                int maxTry = msg.arg2;
                if (tried < maxTry)
                    sendMessageDelayedNoPermissions(permissions, ++tried, 1000);
                return false;
            }

            @Override
            public String onLinerShow(Liner liner) {
                Context context = liner.getView().getContext();
                Resources res = context.getResources();
                // Permission names are de-duplicated, ids of -1 are skipped, and each name is
                // appended as a space, the name and a comma; the last comma is then cut, so two
                // names give " A, B".
                List<Integer> humanReadable = UtilsPermissions.getHumanReadable(permissions);
                String permissionsNames = AsciiStrings.STRING_EMPTY;
                if (humanReadable != null) {
                    List<Integer> cleared = ArraysManipulation.clearListFromDuplicateInteger(humanReadable);
                    for (int integer : cleared) {
                        if (integer != -1)
                            permissionsNames = permissionsNames.concat(AsciiStrings.STRING_SPACE).concat(res.getString(integer)).concat(AsciiStrings.STRING_COMMA);
                    }
                    permissionsNames = TextUtils2.removeLastChar(permissionsNames);
                }
                // The STRING_DOLAR placeholder in the template is replaced with the list. The OK
                // label is returned as action text, so the snack gets a clickable action.
                liner.setText(res.getString(R.string.missing_permissions_short_message).replace(AsciiStrings.STRING_DOLAR, permissionsNames));
                return res.getString(R.string.OK);
            }

            @Override
            public boolean onLinerClick(Liner liner) {
                // Returning false stops the shared click handler from calling dismissSnack; it
                // still forgets the listener and lifts any block.
                return false;
            }

            @Override
            public void onErrorFromHandler(TextMessage errorForSender) {

            }
        });
    }

}
