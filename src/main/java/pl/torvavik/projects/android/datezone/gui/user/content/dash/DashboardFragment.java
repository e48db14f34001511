/*
 * Builds the user dashboard: when the view is created it checks the session, queues profile
 * requests on the user's call bus and shows a blocking loading dialog until the profile arrives.
 * Results come back through onRecall, which renders the profile tables, the status field and an
 * expandable list holding the profile group and an optional ad group, then dismisses the dialog.
 * Losing focus on the status field saves it over HTTP, and that response arrives in
 * onRawResponseSerializable with code 12. While the profile reports a lock, a timer polls every 5
 * seconds to repeat the lockout message. The fields loadingProfileDialog and lockoutTimer are
 * shared state that live until the dialog is dismissed or the fragment detaches.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.dash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.BaseActivity;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilViews;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.message.MessageManager;
import static pl.torvavik.os.message.MessageManager.ErrorMessages;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileRequest;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.RequestCallable;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ContextRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Acts as the processor for the raw HTTP status-save request and as the RecallListener that
 * receives profile request results from the user's call bus.
 */
public class DashboardFragment extends NavigationFragment implements
        GetRawSerializableResponse.RawSerializableProcessor,
        RecallListener<Request, ISUser> {

    /**
     * Used as group index 0, child index 0, the "no id" marker in addTr and the starting value of
     * referenceWidth.
     */
    public static final int INITIAL_ZERO = 0;
    private static final String DIALOG_TAG = "dash_dialog_fragment";
    /**
     * These ids are static, so every instance shares them; they are used to find the list, the ad
     * holder and the profile view again on later passes instead of creating new ones.
     */
    private static final int dataListViewId = UtilViews.generateViewId();
    private static final int adHolderViewId = UtilViews.generateViewId();
    private static final int profileViewId = UtilViews.generateViewId();
    /**
     * Created lazily by showLockoutMessage. It is cancelled and set to null either in onDetach or
     * when a poll finds the lock gone; null means no polling is running.
     */
    private Timer lockoutTimer;
    /**
     * Created at most once per fragment instance in setShowLoading, shown again on later calls,
     * and dismissed by onRecall once a request is available and the profile is valid.
     */
    private ExtendedDialog loadingProfileDialog;


    /**
     * addTr sets an explicit width only when its argument differs from this field; buildView
     * passes this field itself, so those rows keep WRAP_CONTENT width.
     */
    public int referenceWidth = INITIAL_ZERO;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the view itself.
        return inflater.inflate(R.layout.nav_dashboard_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedBundle) {
        // The validity check runs first, and only a valid result lets refresh render anything; an
        // invalid result has already finished the activity.
        super.onGuardViewCreatedSuccess(view, savedBundle);
        boolean isValid = false;
        ISessionManager sm = getFragmentSessionManager();
        // On its normal path checkFragmentValid returns true. It returns false only after an
        // exception, when it has logged the user out and finished the activity.
        isValid = checkFragmentValid(view, sm);
        refresh(getActivity(), sm, isValid);
    }

    /**
     * odswiezenie
     *
     * @param context kontxt
     * @param sm      sm
     * @param isValid czy widok/fragment jest poparwny
     */
    private void refresh(Context context, ISessionManager sm, boolean isValid) {
        if (isValid) {
            ISUser currentUser = sm.getCurrentUser();
            UserDetails profile = currentUser.getProfile();
            // Asks the profile to refresh, then builds a local request with subtype 11 and calls
            // onRecall directly. This renders from the profile data already held, without waiting
            // for the bus.
            profile.requestRefresh(context);
            Request<ISUser> requete = new Request<ISUser>(this,
                    11,
                    RequestCallable.RemainsType.SINGLE);
            onRecall(requete, currentUser, false);
        }
    }


    /**
     * Returns true when the profile component is disabled (the disabled view is shown at once), or
     * when both profile requests were already alive in the queue, or after the loading dialog is
     * shown. setShowLoading always returns true, so the normal path always returns true. Null or
     * illegal-state failures drop to the logout-and-finish path instead.
     */
    private boolean checkFragmentValid(View view, ISessionManager sm) {
        boolean ok = false;
        try {
            // Component 102 being disabled switches the whole dashboard to its disabled form.
            boolean isProfieDisabled = sm.getSettings().isComponentEnabled(102) == false;
            ISUser currentUser = sm.getCurrentUser();
            // setup statusu
            setStatusLayout(view, isProfieDisabled);
            // Short-circuit: when the profile is disabled, checkIsInQue is never called, so no
            // profile requests are queued.
            ok = onProfileDisabled(view, isProfieDisabled) || checkIsInQue(currentUser);
            if (!ok) {
                // Reached when at least one profile request had to be queued now, so the loading
                // dialog covers the wait for onRecall.
                ok = setShowLoading(getActivity());
            }
            return ok;
        } catch (NullPointerException npx) {
            getLogger().error(npx.getMessage());
        } catch (IllegalStateException i) {
            getLogger().error(i.getMessage());
        }
        try {
            // Marks the session logged out. The finally block finishes the activity even when that
            // call throws.
            getFragmentSessionManager().getCurrentUser().getSession().setLoggedIn(false);
        } catch (IllegalStateException e) {
            // activity is finished anyway
        } finally {
            getActivity().finish();
        }
        return ok;
    }

    /**
     * chek profile disabled blokada od webpart
     *
     * @param view             view glownegfo fragmnetu konteneta
     * @param isProfileDisabled value disabled?
     */
    private boolean onProfileDisabled(View view, boolean isProfileDisabled) {
        // Renders the disabled profile right away, because no profile requests will be queued in
        // this case.
        if (isProfileDisabled) {
            showProfile((ViewGroup) view, getFragmentSessionManager(), isProfileDisabled);
        }
        return isProfileDisabled;
    }

    /**
     * check odpytuje profil
     *
     * @param currentUser i uzytkonik
     */
    private boolean checkIsInQue(ISUser currentUser) {
        // Queues two persistent profile requests, the base one and one with subtype 19, unless an
        // equal request is already alive. It returns true only when both were already alive,
        // meaning nothing new was sent. For example, on a first visit neither is alive: both are
        // queued, the method returns false, and the loading dialog is shown.
        boolean ok = true;
        Request<ISUser> reqProfile = new ProfileRequest<ISUser>(this,
                1,
                RequestCallable.RemainsType.PERSISTENT);

        Request<ISUser> reqProfileData = new ProfileRequest<ISUser>(this,
                1,
                RequestCallable.RemainsType.PERSISTENT).setRequestSubtype(19);
        // A freshly built request serves as the lookup key for the liveness check on the queue.
        boolean isDataReq = currentUser.getCallBus().isRequestInQueAlive(reqProfile);
        if (!isDataReq) {
            currentUser.getCallBus().requestCall(reqProfile);
        }
        boolean isDataReqProfileData = currentUser.getCallBus().isRequestInQueAlive(reqProfileData);
        if (!isDataReqProfileData) {
            currentUser.getCallBus().requestCall(reqProfileData);
        }
        // ok starts as true, so the result is just the conjunction of the two liveness flags.
        ok = ok && isDataReqProfileData && isDataReq;
        return ok;
    }

    /**
     * dialog ladowania profilu
     *
     * @param activity wymagana anktywnosc
     * @return awsze true
     */
    private boolean setShowLoading(Activity activity) {
        // Final copy so the retry runnable in the cancel listener can finish the activity.
        final Activity a = activity;
        final Resources resources = activity.getResources();
        String ok = resources.getString(R.string.please_wait_dots);
        String msg = resources.getString(R.string.profileNotLoadedYet);
        // The dialog text is the "not loaded yet" message, then a space, then the "please wait"
        // text.
        String endMsg = msg + AsciiStrings.STRING_SPACE + ok;
        // jesli jest nie zainicjowany
        if (loadingProfileDialog == null) {
            loadingProfileDialog = ExtendedDialog
                    .createThemedDialog(activity, getFragmentSessionManager(), null, endMsg)
                    .setCancelableAll(false)
                    .setCancelButton(R.string.cancel_text, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // Retries logout on the cancel button. cn starts at 5 and is
                            // decremented on each run, so there are up to five attempts 2 seconds
                            // apart: the first run leaves cn at 4, and the fifth run brings it to
                            // 0 and triggers the app restart. A successful logout finishes the
                            // activity and dismisses the dialog instead.
                            new Runnable() {
                                boolean isFinished = false;
                                int cn = 5;

                                @Override
                                public void run() {
                                    if (!isFinished) {
                                        --cn;
                                        try {
                                            getFragmentSessionManager().getCurrentUser().getSession().setLoggedIn(false);
                                            isFinished = getFragmentSessionManager().tryLogoutCurrentUser(requestToGetActivityRegisteredCode(this), false);
                                            if (isFinished) {
                                                a.finish();
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // Any exception forces cn to 0, so the restart branch
                                            // below runs immediately in the same call.
                                            cn = 0;
                                            isFinished = false;
                                        }
                                    }
                                    if (!isFinished && cn <= 0) {
                                        ActivityManagerDefault.restartAppViaUInstrumentationNoLaunch(a);
                                    } else if (!isFinished && cn > 0) {
                                        Handler h = new Handler(Looper.getMainLooper());
                                        // Reposts the same runnable instance on the main looper,
                                        // so cn and isFinished carry over between attempts.
                                        h.postDelayed(this, 2000L);
                                    }
                                }
                            }.run();
                        }
                    });
        }
        // Always non-null at this point; the dialog is shown on every call, new or reused.
        if (loadingProfileDialog != null) {
            loadingProfileDialog.show();
        }
        return true;
    }


    /**
     * A true flag disables the status field. A false flag fills it with suggestions from
     * status_array and saves the text when focus is lost. The only shown caller passes false.
     */
    private void setStatusView(View view, boolean show) {
        final AutoCompleteTextView statusView = (AutoCompleteTextView) view
                .findViewById(R.id.status_autocomplete);
        if (statusView != null) {
            if (show) {
                statusView.setEnabled(false);
            } else {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter
                        .createFromResource(view.getContext(),
                                R.array.status_array,
                                android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                statusView.setAdapter(adapter);
                // Setting the listener again on a later call replaces the earlier one, so a focus
                // loss triggers a single save.
                statusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            trySetNewStatus(statusView, getFragmentSessionManager().getCurrentUser());
                            UtilsApp.hideSoftKeyboard(v);
                        }
                    }
                });
                statusView.setEnabled(true);
            }
        }
    }

    /**
     * Runs on the base activity's executor. It reads the field text and compares it with the
     * stored status. Only when the text changed and the profile is valid does it build the
     * about-data query, with the status placed under "o_mnie", and submit a second task that posts
     * it to the save-about-me URL.
     */
    private void trySetNewStatus(AutoCompleteTextView statusView, final ISUser currentUser) {
        submitTaskOnBaseActivityExecutor(new Runnable() {
                                             @Override
                                             public void run() {
                                                 String tmpStatus = statusView.getEditableText()
                                                         .toString();
                                                 UserDetails profile = currentUser.getProfile();
                                                 if (!tmpStatus.equals(profile.getStatus())) {
                                                     if (profile.isValid()) {
                                                         Map<String, String> userAboutDataMap
                                                                 = profile.getOverridenCbUserAboutDataMap();
                                                         userAboutDataMap.put("o_mnie", tmpStatus);
                                                         String aboutDataQuery = profile.getAboutDataQuery(userAboutDataMap);
                                                         GetRawSerializableResponse gstrresp
                                                                 = new GetRawSerializableResponse<>(DashboardFragment.this,
                                                                 new String[]{tmpStatus},
                                                                 URLS.DatezoneUrls.SAVE_ABOUT_ME_PAGE,
                                                                 aboutDataQuery, 12);
                                                         submitTaskOnBaseActivityExecutor(gstrresp, 5);
                                                     }
                                                 }
                                             }
                                         },
                5);
    }

    /**
     * uaktualnia layout profilu
     *
     * @param view           view rodzica
     */
    private void setStatusLayout(View view, boolean showStatusText) {
        // Callers pass the disabled flag as showStatusText, so true hides the status bar and false
        // shows it and wires up the field.
        Context c = view.getContext();
        LinearLayout llSatus = (LinearLayout) view.findViewById(R.id.llStatus);
        if (llSatus != null) {
            // jesli wylzczony
            llSatus.setVisibility(showStatusText ? View.GONE : View.VISIBLE);
            // The background comes from the theme's toolbar drawable: a mutable copy when it is
            // solid, otherwise a new color drawable built with 0. Without a theme or drawable it
            // is null, which clears the background.
            IExtDrawable toolbarDrawable = getSettings().getTheme() != null ? getSettings().getTheme().getToolbarExDrawable() : null;
            Drawable toolbarStatusBg = toolbarDrawable == null
                    ? null
                    : toolbarDrawable.isSolidDrawable()
                    ?
                    toolbarDrawable.getDrawableMutableCopy()
                    :
                    toolbarDrawable.getAsNewColorDrawable(c, 0);
            llSatus.setBackground(toolbarStatusBg);
            // trzeba ustawic adapter dla tekstu statusu
            if (!showStatusText) {
                // The status adapter and focus listener are attached only when the bar is visible.
                setStatusView(view, showStatusText);
            }
        }
    }

    /**
     * sprawdza czy nalezy pokazac wiadomosc o zalonoowanym profilu
     *
     * @param currentUser current user
     */
    private void checkToShowWelcomeMessage(final ISUser currentUser) {
        // Shows the welcome liner at most once per session while the intro flag is set. The
        // session flag is reset before sending, so repeated onRecall calls do not resend it. The
        // message uses what = 13 and carries a listener; clicking OK clears the intro flag for
        // good and saves the user through update.
        IBaseData baseData = currentUser.getBaseData();
        if (baseData.showIntro() && baseData.showIntroSession()) {
            baseData.setUnsetShowIntroSession();
            final Message message = new Message();
            message.what = 13;
            message.obj = new LinerListener() {
                @Override
                public String onLinerShow(Liner liner) {
                    return liner != null ? liner.getView().getResources().getString(R.string.OK) : null;
                }

                @Override
                public boolean onLinerClick(Liner liner) {
                    currentUser.getBaseData().setIntro(false);
                    currentUser.update(getFragmentSessionManager().getUserSet());
                    return true;
                }

                @Override
                public void onErrorFromHandler(MessageManager.TextMessage errorForSender) {

                }
            };
            // send now if laid out, otherwise after the next layout pass
            if (isLaidOut()) {
                sendMessage(message);
            } else {
                View view = getView();
                if (view != null) {
                    // Used when the fragment is not laid out yet. The listener removes itself on
                    // the first layout change, so the message is sent once.
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            sendMessage(message);
                            view.removeOnLayoutChangeListener(this);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetach() {
        // Stops the 5-second lockout poll before detaching; its task reads getActivity and would
        // otherwise keep running.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
        super.onDetach();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityStateChanged(int state) {
        super.onActivityStateChanged(state);
        Activity activity;
        // For state 4 the only action is to log and return when the activity is gone or finishing.
        switch (state) {
            case 4:
                activity = getActivity();
                boolean attached = activity != null;
                if (!attached || activity.isFinishing()) {
                    getLogger().error("Activity finishing/while resume or null as we came back to {} ",
                            this.getClass().getSimpleName());
                    return;
                }
                break;
        }
    }


    private void setLocOutState(View view, UserDetails profileData) {
        // Starts the lockout poll when the profile reports a lock. Nothing here stops an existing
        // timer; that happens in the poll itself or in onDetach.
        if (profileData.getLockedUserState().isUserLocked()) {
            showLockoutMessage();
        }
    }

    /**
     * ustawia avatar uzytkownika
     *
     * @param view            view
     * @param currentUser     current user
     * @param isProfleDisable czy profil wylaczony
     */
    public void setAvatar(View view, ISUser currentUser, boolean isProfleDisable) {
        ImageView profilePicture = (ImageView) view.findViewById(R.id.profilePicture);
        if (profilePicture != null) {
            DisplayMetrics dm = UtilsGraphics.getDisplayMetrics(profilePicture.getContext());
            // The avatar height is capped at a quarter of the screen width; for example, 1080 px
            // wide gives a 270 px maximum.
            int maxHeight = (int) (dm.widthPixels * 0.25);
            profilePicture.setMaxHeight(maxHeight);
            Drawable avatarDrawable = currentUser.getAvatar().getAvatarDrawable(profilePicture);
            profilePicture.setImageDrawable(avatarDrawable);
            profilePicture.setAdjustViewBounds(true);
            profilePicture.setScaleType(ImageView.ScaleType.FIT_START);
            // set if no progresss
            if (!isProfleDisable) {
                // Hides the progress bar and shows the avatar now that its drawable is set.
                setAvatarProgress(view, false);
            } else {
                // For a disabled profile the picture is hidden altogether.
                profilePicture.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reuses the profile view found by profileViewId or inflates a new one, fills its tables, and,
     * only for an enabled profile, starts the notifications service, checks the lock and sets the
     * avatar. It then hands the view to attachView. It is called from onProfileDisabled and from
     * onRecall subtypes 1 and 11, so these steps can repeat.
     */
    private void showProfile(final ViewGroup parent, ISessionManager sm, boolean isProfleDisable) {
        final ISUser currentUser = sm.getCurrentUser();
        final UserDetails profileData = currentUser.getProfile();
        // start services
        if (!isProfleDisable) {
            sm.getSessionManagerServicesConnection().doStarNotificationsService();
        }
        // When parent is null, profileView stays null and buildView only logs an error.
        View profileView = parent != null ? parent.findViewById(profileViewId) : null;
        if (profileView == null && parent != null) {
            // use parent context
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            profileView = inflater.inflate(R.layout.profile_dashboard_fragment_layout, null);
            // set id so it can be found again
            profileView.setId(profileViewId);
        }
        // buid via data
        buildView(profileView, profileData, isProfleDisable);
        // set locker info
        if (!isProfleDisable) {
            setLocOutState(parent, profileData);
            // get image
            setAvatar(profileView, currentUser, isProfleDisable);
        }

        attachView(parent, profileView, currentUser, isProfleDisable);
    }

    private void setStatus(View profileView, UserDetails profileData) {
        // The status text is written only when the field exists and the profile is valid.
        AutoCompleteTextView statusText = profileView != null ? (AutoCompleteTextView) profileView.findViewById(R.id.status_autocomplete) : null;
        if (statusText != null && profileData.isValid()) {
            statusText.setText(profileData.getStatus());
        }

    }

    @Override
    public boolean onRecall(final Request request, ISUser resource, boolean inProgress) {
        boolean attached = isAttached();
        if (attached) {
            final View view = getView();
            resource.getProfile();
            // The subtype is read before posting, so the UI runnable uses the value from the
            // moment of the callback.
            final int requestSubOrType = request.getSubOrType();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {

                        Context context = view.getContext();
                        ISUser currentUser = getFragmentSessionManager().getCurrentUser();
                        boolean available = request.isAvailable();
                        // uzytkownik powiony byc poinformowany
                        checkToShowWelcomeMessage(currentUser);
                        // get request subtype
                        switch (requestSubOrType) {
                            case 1:
                                if (available) {
                                    showProfile((ViewGroup) view, getFragmentSessionManager(), false);
                                }
                                break;
                            case 11:
                                if (currentUser.getProfile().isValid()) {
                                    showProfile((ViewGroup) view, getFragmentSessionManager(), false);
                                    setStatus(view, currentUser.getProfile());
                                }
                                break;
                            case 19:
                                if (available) {
                                    setStatus(view, currentUser.getProfile());
                                }
                                break;
                        }
                        // Traced cases: subtype 1 with an unavailable request shows the failure
                        // dialog and keeps the loading dialog. Subtype 11 with an invalid profile
                        // shows no dialog and keeps the loading dialog. An available request with
                        // a valid profile dismisses the loading dialog.
                        if (!available || !currentUser.getProfile().isValid()) {

                            if (requestSubOrType != 11 && !available) {
                                DialogUtils.setTextDialogFragment(context,
                                        DIALOG_TAG,
                                        context.getResources().getString(R.string.loading_profile_failed_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // If the guard fails, the click is only logged.
                                                // Otherwise refresh runs with isValid true, skipping
                                                // checkFragmentValid and issuing only the local
                                                // subtype-11 recall.
                                                if (SessionManager.guardExceptSession(DashboardFragment.this)) {
                                                    BaseFragment.getLogger().error("Guard onRecall failed by {}, from  {}",
                                                            StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
                                                } else {
                                                    refresh(context, getFragmentSessionManager(), true);
                                                }
                                            }
                                        });
                            }

                        } else {
                            ExtendedDialog loadingProfileDialog = getLoadingProfileDialog();
                            if (loadingProfileDialog != null) {
                                loadingProfileDialog.dismiss();
                            }

                        }
                    } else {
                        BaseFragment.getLogger().warn("Can't show dash profile due null view / pleas restart application!");
                    }
                }
            });

        }
        return !attached;
    }


    /**
     * Creates the expandable list only the first time, with group 0 (profile) expanded and group 1
     * (ads) expanded when it exists, and adds it to llContent. It then loads image ads into the ad
     * holder; for a disabled profile that load repeats every 40 seconds.
     */
    private void attachView
    (ViewGroup parent, final View profileView, final ISUser currentUser, final boolean isProfileDisabled) {
        Context context = parent.getContext();
        int bellowId = 0;
        DataExpandableListView dataExpandableListView = (DataExpandableListView) parent.findViewById(dataListViewId);
        if (dataExpandableListView == null) {
            dataExpandableListView = getExpandableView(context, getSettings(), bellowId);
            DataExpandableViewAdapter dataExpandableViewAdapter = createDataExpandableViewAdapter(profileView, context, currentUser, getSettings());
            dataExpandableListView.setAdapter(dataExpandableViewAdapter);
            dataExpandableListView.expandGroup(INITIAL_ZERO);
            if (dataExpandableViewAdapter.getGroupCount() > 1) {
                dataExpandableListView.expandGroup(INITIAL_ZERO + 1);
            }
            LinearLayout layout = (LinearLayout) parent.findViewById(R.id.llContent);

            if (layout != null) {
                // If llContent is absent, the list never joins the hierarchy, so the next call
                // will not find it by id and builds a new one.
                layout.addView(dataExpandableListView);
            }
        }
        // May be null, for example when no ad group was added because the activation removed it.
        final View adViewHolder = dataExpandableListView.findViewById(adHolderViewId);
        new ContextRunnable(context) {

            @Override
            public void run() {
                try {
                    // getContext can throw ContextUnavailableException; it is caught below and its
                    // stack trace is printed.
                    Context context = getContext();
                    BaseActivity activity = UtilsActivitiesBase.getActivityOnContext(context, BaseActivity.class);
                    if (activity != null) {
                        activity.getNativeTorvavik().addImageAds(adViewHolder);
                        if (isProfileDisabled && adViewHolder != null) {
                            // Reposting only happens for a disabled profile with an existing
                            // holder, giving a 40-second ad refresh cycle.
                            adViewHolder.postDelayed(this, 40000L);
                        }
                    }
                } catch (ContextRunnable.ContextUnavailableException e) {
                    e.printStackTrace();
                }
            }

        }.run();
    }

    /**
     * The collapse listener checks whether child 0 of the collapsed group is the ad holder, by id.
     * If so, it expands that group again after 2 seconds, so the ad group cannot stay collapsed.
     * The profile group can still be collapsed.
     */
    private DataExpandableListView getExpandableView(Context context, ISettings settings, int bellowId) {
        DataExpandableListView dataExpandableListView = new DataExpandableListView(context);
        dataExpandableListView.setId(dataListViewId);
        LinearLayout.LayoutParams lpDataExpandableView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dataExpandableListView.setLayoutParams(lpDataExpandableView);
        // listener for auto expand
        dataExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(final int groupId) {
                ExpandableListAdapter adapter = dataExpandableListView.getExpandableListAdapter();
                // The listener relies on the adapter returning the child View itself as the child
                // object; anything else is ignored.
                Object child = adapter != null ? adapter.getChild(groupId, INITIAL_ZERO) : null;
                if (child != null && View.class.isAssignableFrom(child.getClass())) {
                    View vChild = (View) child;
                    if (vChild.getId() == adHolderViewId) {
                        dataExpandableListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dataExpandableListView.expandGroup(groupId);
                            }
                        }, 2000L);
                    }
                }
            }
        });
        return dataExpandableListView;
    }


    /**
     * Builds an ordered map from header text to view: the profile view first, then the ad holder
     * unless activation 330 exists and is valid. Insertion order becomes group order, which
     * attachView relies on when it expands groups 0 and 1.
     */
    private DataExpandableViewAdapter createDataExpandableViewAdapter(final View profileView, Context context, final ISUser currentUser, final ISettings settings) {
        String profileViewTag = context.getResources().getString(R.string.tvUserProfileDataHeader);
        final ViewGroup.LayoutParams expandableProfileView
                = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        IndexedLinkedHashMap<String, View> reklamy = new IndexedLinkedHashMap<String, View>();
        // sets the id ot the profile view
        profileView.setId(profileViewId);
        reklamy.put(profileViewTag, profileView);
        IActivation activation = currentUser.getActivation();
        // When this is true no ad group is added, so getGroupCount is 1 and attachView skips
        // expanding group 1.
        boolean clientAdsNone = activation != null && activation.existAndIsValid(330);
        if (!clientAdsNone) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setId(adHolderViewId);
            linearLayout.setLayoutParams(expandableProfileView);
            String adsViewTag = context.getResources().getString(R.string.ad_collapse_after_one_install);
            reklamy.put(adsViewTag, linearLayout);
        }
        DataExpandableViewAdapter dataExpandableViewAdapter = new DataExpandableViewAdapter<>(context, reklamy);
        ITheme ITheme = settings.getTheme();
        IExtDrawable headerDrawable = ITheme != null ? ITheme.getToolbarExDrawable() : null;
        if (headerDrawable != null) {
            headerDrawable.getDrawableMutableCopy();
        }
        return dataExpandableViewAdapter;
    }

    /**
     * Makes the two views complementary: show true makes the progress bar visible and uses
     * getVisibility(false) for the avatar, and show false does the reverse.
     */
    private void setAvatarProgress(View mLoadingView, boolean show) {
        int showPb = UtilsActivities.getVisibility(show);
        int showAvatar = UtilsActivities.getVisibility(show == false);
        /*
         * Shows either the loading progress bar or the avatar
         */
        View pbAvatar = mLoadingView.findViewById(R.id.pbLoadingAvatar);
        if (pbAvatar != null) {
            pbAvatar.setVisibility(showPb);
        }
        View avatar = mLoadingView.findViewById(R.id.profilePicture);
        if (avatar != null) {
            avatar.setVisibility(showAvatar);
        }
    }

    /**
     * Disabled profile: only tlUserData is cleared and given a header with the disabled-info text.
     * Enabled profile: tlBaseData gets the statistics header plus one row per dash info entry, and
     * tlRestData is cleared but left empty. Each value is split on a space; a missing first or
     * second piece becomes an empty cell.
     */
    private void buildView(View view, UserDetails profileData, final boolean isProfileDisabled) {
        if (view != null) {
            Resources resources = view.getContext().getResources();
            String headertext = resources.getString(isProfileDisabled ? profileData.getDisabledInfoResId()
                    : R.string.account_statistics_title);
            // Header padding in pixels; the data rows get padding 0 from addTr.
            final int p = 15;
            TableLayout tlUserData = (TableLayout) view.findViewById(R.id.tlUserData);
            // Tables are cleared before filling, so repeated showProfile calls do not duplicate
            // rows.
            if (isProfileDisabled) {
                // remove all existing
                tlUserData.removeAllViews();
                addHeader(tlUserData, p, headertext);

            } else {
                tlUserData.setFocusable(true);
                tlUserData.setFocusableInTouchMode(true);
                tlUserData.setClickable(true);
                ViewGroup.LayoutParams tlUserDataLP = tlUserData.getLayoutParams();
                // Default layout params are set only when the table has none.
                if (tlUserDataLP == null) {
                    tlUserData.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                TableLayout tlBaseData = (TableLayout) view.findViewById(R.id.tlBaseData);
                // remove all existing
                tlBaseData.removeAllViews();
                TableLayout tlRestData = (TableLayout) view.findViewById(R.id.tlRestData);
                // remove all existing
                tlRestData.removeAllViews();
                try {
                    addHeader(tlBaseData, p, headertext);
                    if (!isProfileDisabled) {
                        // get map
                        Map<Integer, String> infosMap = profileData.getUserDashInfoMap();
                        Set<Map.Entry<Integer, String>> infosEntries = infosMap.entrySet();
                        for (Iterator<Map.Entry<Integer, String>> iter = infosEntries.iterator(); iter.hasNext(); ) {
                            final String value = iter.next().getValue();
                            String[] strings = UtilsManipulation.splitUsingIndex(value, ' ', 1);
                            String td1 = strings != null && strings.length > 0 ? strings[0] : AsciiStrings.STRING_EMPTY;
                            String td2 = (strings != null && strings.length > 1) ? strings[1] : AsciiStrings.STRING_EMPTY;
                            addTr(tlBaseData, referenceWidth, INITIAL_ZERO, td1, td2, INITIAL_ZERO);
                        }
                    }
                } catch (IndexOutOfBoundsException iob) {
                    getLogger().error("Error building user dash: {}", iob.getMessage());
                }
            }
        } else {
            getLogger().error("Error while building user dash - view is null!!!");
        }
    }

    /**
     * The header cell spans both table columns (span 2) and is centered and bold, with equal
     * padding on all sides.
     */
    private void
    addHeader(TableLayout tableLayoutWithRows, final int p, final String headerText) {
        TextView tvHeader = new TextView(tableLayoutWithRows.getContext());
        TableRow.LayoutParams tvHeaderLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        tvHeaderLp.span = 2;
        tvHeaderLp.gravity = Gravity.CENTER;
        tvHeader.setLayoutParams(tvHeaderLp);
        tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
        tvHeader.setPadding(p, p, p, p);
        tvHeader.setText(headerText);
        TableRow tableRowTitle = new TableRow(tableLayoutWithRows.getContext());
        tableRowTitle.addView(tvHeader);
        tableLayoutWithRows.addView(tableRowTitle);

    }


    /**
     * methoda do dodawania  wiersza z danymi do layoutu
     */
    private void addTr(TableLayout tableLayoutWithRows,
                       int refResWidth, final int p, String td1, String td2, int id) {
        TableRow row = new TableRow(tableLayoutWithRows.getContext());
        TextView tvCol1 = new TextView(tableLayoutWithRows.getContext());
        if (id != INITIAL_ZERO) {
            tvCol1.setId(id);
        }
        TableRow.LayoutParams lpCol1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        lpCol1.gravity = Gravity.CENTER_VERTICAL;
        lpCol1.rightMargin = 10;
        if (refResWidth != referenceWidth) lpCol1.width = refResWidth;
        tvCol1.setLayoutParams(lpCol1);
        tvCol1.setText(td1);
        row.addView(tvCol1);
        tvCol1.setPadding(p, p, p, p);
        TextView tvCol2 = new TextView(tableLayoutWithRows.getContext());
        tvCol2.setText(td2);
        tvCol2.setPadding(p, p, p, p);
        row.addView(tvCol2);
        tableLayoutWithRows.addView(row);
    }

    /**
     * uruchamia cykliczne sprawdzanie blokady konta
     */
    private void showLockoutMessage() {
        // At most one timer runs. It fires immediately and then every 5000 ms on its own thread,
        // hops onto the UI thread, and returns quietly while the fragment has no activity.
        if (lockoutTimer == null) {
            lockoutTimer = new Timer();
            lockoutTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NavigationFragment nav = UtilsActivities.findNavigationFragmentOnContext(getActivity(), getInitialContainerViewId());
                                checkIfLockoutStillExist(nav);
                            } catch (ClassNotFoundException e) {
                                // A failed navigation-fragment lookup is printed, and that tick
                                // skips the lockout check.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0, 5000);
        }
    }

    private void checkIfLockoutStillExist(NavigationFragment nav) {
        // The profile is read through the global SM default rather than the fragment's own session
        // manager.
        UserDetails userProfile = SM.getDefault().getCurrentUser().getProfile();
        if (userProfile.getLockedUserState().isUserLocked()) {
            // While the lock lasts, error 24 is re-added with the current remaining-time text and
            // raised through the inform handler. The message therefore repeats every 5 seconds
            // with an updated time.
            String Msg = userProfile.getLockedUserState().getLockoutMessageWithRemainingTime();
            try {
                ErrorMessages.addNew(24,
                        ErrorMessages.createNewNegativeMessage(Msg));
                useInformHandlerToCheckError(24);
            } catch (java.lang.InstantiationException e) {
                getLogger().error(e.getMessage());
            }

        } else if (lockoutTimer != null) {
            // Once the lock is gone the timer is cancelled and cleared, so a later lock can start
            // a new one.
            lockoutTimer.cancel();
            lockoutTimer = null;
        }

    }

    @Override
    public String onGetTitle(Context context) {
        return context != null ? context.getResources().getString(R.string.dashboard_fragment_tittle) : null;
    }

    @Override
    public Vector returnFragmentsVector() {
        return null;
    }

    @Override
    public void onFragmentShow(int contextType) {
        super.onFragmentShow(contextType);
        switch (contextType) {
            case 1:
                try {
                    Message serviceMessage = new Message();
                    serviceMessage.what = 2000;
                    getServiceInformHandler().sendMessage(serviceMessage);
                } catch (java.lang.InstantiationException e) {
                    getLogger().error(e.getMessage());
                }
        }
    }

    @Override
    public void onRawResponseSerializable(final int requestCode, HttpRawResponse response, Serializable obj) {
        switch (requestCode) {
            case 12:
                try {
                    boolean hasBody = (response != null && response.hasBody());
                    checkErrorViaInformHandler(requestCode,
                            hasBody ? response.getAsDocumentForUTF8() : null
                    );
                    UserDetails profile = getFragmentSessionManager().getCurrentUser().getProfile();
                    profile.requestInvalidate(getActivity());
                } catch (java.lang.InstantiationException e) {
                    getLogger().warn("Set Status on response failed: {} ", e.getMessage());
                } catch (NoSuchElementException n) {
                    getLogger().warn("Set Status on response failed: {} ", n.getMessage());
                }
                break;
        }
    }

    @Override
    public void onError(int requestCode, Serializable obj, Exception e) {

    }


    @Override
    public Context getRRContext() {
        // The activity serves as the context for the raw HTTP requests this fragment starts.
        return getActivity();
    }

    @Override
    public String getCookies() {
        // Supplies the user's web-part cookies for the content language, or its supported default,
        // to the status-save request.
        ISessionManager sm = getFragmentSessionManager();
        return sm.getCurrentUser().getUserWebPart()
                .getCookieStringForLang(sm.getSettings().getUserContentLangOrDefaultSupported());
    }

    @Override
    public String onLinerShow(Liner liner) {
        return null;
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        return super.onLinerClick(liner);
    }


    public ExtendedDialog getLoadingProfileDialog() {
        // The same field that setShowLoading fills; onRecall reads it through this getter to
        // dismiss the dialog.
        return loadingProfileDialog;
    }
}
