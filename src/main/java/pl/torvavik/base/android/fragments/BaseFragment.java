package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.activities.BaseActivity;
import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.message.MessageManager.ErrorMessages;
import pl.torvavik.os.message.MessageManager.TextMessage;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FragmentListener;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class BaseFragment<P extends BaseFragment<P>> extends ObserveLaidOutFragment
        implements PagerFragmentListener<P>, FragmentLifecycleListener, FragmentListener,
        LinerListener, SessionManager.SessionGuard.IActivityGuarded {
    /**
     * get a logger
     * @return a logger
     */
    @NonNull
    public static Logger getLogger() {
        // Always the root logger, so every fragment logs through the same logger.
        return DLogger.get().getRootLogger();
    }

    /**
     * check strict debug variable
     */
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }
    /**
     * Instance fragment Infos bundle key
     */
    private static final String FRAGMENT_INFOS = "fragment_infos_bundle_key";
    /**
     * ID for not set view
     */
    @IdRes
    private static final int INITIAL_VIEW_ID_NOT_SET = -1;

    /**
     * Sentinel for "no UID"; hasUID compares against it.
     */
    public static final long UID_NONE = -666;

    /**
     * this fragment UID, UID_NONE if uid not set
     */
    private long _uid = UID_NONE;


    /**
     * Default title
     */
    private final String DEFAULT_TITLE = "Title unset!";
    /**
     * fragment infos storage bundle
     */
    private Bundle _fragmentInfos;

    /**
     * ID if container view
     */
    @IdRes
    private int _initialContainerViewId = INITIAL_VIEW_ID_NOT_SET;
    /**
     * Last error the observer notified us about
     */
    private TextMessage _lastPreservedErrorForObserver;
    /**
     * Service informer handler
     */
    private ServiceInformHandler _serviceInformHandler;
    /**
     * keep child fragment manager
     */
    private FragmentManager _supportChildFragmentManager;
    /**
     * true if fragment was on save state period
     */
    private boolean _onSaveState;
    /**
     * remembered view of fragment
     */
    @Nullable
    private View _storedView;

    @Override
    public boolean hasUID() {
        return _uid != UID_NONE;
    }

    @Override
    public long getUID() {
        return _uid;
    }

    @Override
    public long getUIDAssignIfNone(long assignIfNone) {
        // Assigns only the first time; later calls return the existing UID and ignore the
        // argument.
        if(!hasUID()) {
            _uid = assignIfNone;
        }
        return _uid;
    }

    @Override
    public boolean compare(P other) {
        // Two fragments match only when the other has an assigned UID equal to this one.
        return other!=null && other.hasUID() && other.getUID() == getUID();
    }

    protected AdsInterfaces getAdsInterface(Context context) {
        return AdFactories.getAdsInterface(context);
    }

    protected EventsInterfaces getEventsInterface(Context context) {
        return EventsFactories.getEventsInterface(context);
    }

    @Override
    public Context asContext() {
        return getActivity();
    }

    public android.os.IBinder getToken() {
        // The token of the host activity's window, null while detached.
        return getActivity() != null ? pl.torvavik.base.android.activities.BaseActivity.getToken(getActivity()) : null;
    }

    /**
     * get as IActivity
     *
     * @return IActivity or null
     */
    public IActivity getAsIActivity() {
        Activity activity = getActivity();
        // Null when detached or when the activity does not implement IActivity.
        return activity!=null && IActivity.class.isAssignableFrom(activity.getClass())
                ?(IActivity)activity:null;
    }

    /**
     * Override <code>Fragment</code> class method getContext
     * @return if context is null return <code>Activity</code> accessed by reflection
     */
    @Override
    @Nullable
    public Context getContext() {
        Activity mActivity = getActivity();
        // When detached from the activity, falls back to the activity held by the fragment
        // manager, read by reflection.
        if(mActivity==null) {
            mActivity = getActivityFromFragmentManager();
        }
        return mActivity;
    }

    /**
     * Get activity from fragmentManager by reflection
     * @return activity reference or <code>null</code>
     */
    @Nullable
    private Activity getActivityFromFragmentManager() {
        // A missing or inaccessible field is logged and yields null, as does a null fragment
        // manager.
        try {
            FragmentManager fm = getFragmentManager();
            if(fm==null) {
                return null;
            }
            Field mActivity = fm.getClass().getDeclaredField(FIELD_NAME_M_ACTIVITY);
            UtilsAccessible.setAccessible(mActivity, true);
            return (Activity) mActivity.get(fm);

        } catch (NoSuchFieldException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        }
        return null;
    }

    /**
     * Field name of FragmentManager mActivity field
     */
    public static final String FIELD_NAME_M_ACTIVITY = "mActivity";

    /**
     * get this fragment infos bundle
     * @return fragment infos bundle
     */
    public Bundle getFragmentInfos() {
        return _fragmentInfos;
    }

    @NonNull
    public BaseActivity getBaseActivity() throws NoSuchElementException {
        Activity activity = getActivity();
        boolean isBase = activity!=null && BaseActivity.class.isAssignableFrom(activity.getClass());
        // Throws instead of returning null; callers in this class catch NoSuchElementException.
        if(!isBase) {
            throw new NoSuchElementException((activity!=null)?"Can't find BaseActivity class on Activity!":"Activity is null so can't check if it's an BaseActivity class!");
        }
        return (BaseActivity)activity;
    }

    @NonNull
    public MainViewActivity getMainViewActivity()  throws NoSuchElementException {
        Activity activity = getActivity();
        boolean isBase = activity!=null && MainViewActivity.class.isAssignableFrom(activity.getClass());
        if(!isBase) {
            throw new NoSuchElementException((activity!=null)?"Can't find MainViewActivity class on Activity!":"Activity is null so can't check if it's an BaseActivity class!");
        }
        return (MainViewActivity)activity;
    }

    /**
     * set initial container view id
     * @param viewId view id
     */
    public void setInitialContainerViewId(@IdRes int viewId) {
        _initialContainerViewId = viewId;
    }

    /**
     * get initial container from runtime setter
     * @return initial container resource id
     */
    public int getInitialContainerViewId() {
        return _initialContainerViewId;
    }

    public final String getTitle(Context context) {
        String _title = null;
        // onGetTitle is only called with a non-null context; a null or empty result falls back to
        // DEFAULT_TITLE.
        if(context!=null) {
            _title = onGetTitle(context);
        }
        return _title !=null && !_title.isEmpty()?_title:DEFAULT_TITLE;
    }

    protected boolean isAttached() {
        // Stays -1 if the check throws, so the finally block logs the error message while the
        // exception still propagates.
        int _exitFlag = -1;
        boolean isAttached = false;
        try {
            if (isStrictDebugEnabled()) {
                getLogger().trace("... checking if activity is attached ...");
            }
            isAttached = getActivity()!=null && isAdded();
            _exitFlag = isAttached?1:0;
        } finally {
            if (isStrictDebugEnabled()) {
                String msg;
                switch(_exitFlag) {
                    default:
                    case -1:msg="... there was an error while executing isAttached()";break;
                    case 1:msg="activity is attached";break;
                    case 0:msg="activity is not attached";break;
                }
                getLogger().trace(msg);
            }
        }
        return isAttached;
    }
    /**
     * Set the instance service informer handler
     *
     * @param servicesInformHandler handler
     */
    public void setServiceInformHandler(ServiceInformHandler servicesInformHandler) {
        this._serviceInformHandler = servicesInformHandler;
    }

    /**
     * Get service informer handler
     *  @return service informer handler instance
     */
    public Handler getServiceInformHandler() throws java.lang.InstantiationException {
        // The handler is taken from MainViewActivity on first use and cached; if neither way gives
        // one, InstantiationException is thrown.
        if (_serviceInformHandler == null) {
            try {
                _serviceInformHandler = getMainViewActivity().getServiceInformHandler();
            } catch (NoSuchElementException nse) {
                getLogger().error(nse.getMessage());
            }
        }
        if (_serviceInformHandler == null) {
            throw new java.lang.InstantiationException("Inform handler not set! to use set it first!");
        } else {
            return _serviceInformHandler;
        }
    }

    /**
     * use inform handler to send message of exception
     * if error while sending message occurred its throws <code>InstantiationException</code>
     *
     * @param callerId caller fragment Id
     * @param e        exception that occurred
     */
    protected void sendExceptionViaInformHandler(@MessageManager.MessageCodes int callerId, Exception e)
            throws java.lang.InstantiationException {
        sendExceptionViaInformHandler(getActivity(),callerId,e);
    }

    /**
     * use inform handler to send message of exception
     * if error while sending message occurred its throws <code>InstantiationException</code>
     *
     * @param callerId caller fragment Id
     * @param e        exception that occurred
     */
    protected void sendExceptionViaInformHandler(@Nullable Context context,@MessageManager.MessageCodes int callerId, Exception e)
            throws java.lang.InstantiationException {
        // A null context gives null resources to the message builder.
        Resources resources = context!=null ?context.getResources():null;
        // The error is recorded before the handler is looked up, so it stays recorded even if
        // InstantiationException follows.
        ErrorMessages.addNewFromException(callerId, resources, e);
        useInformHandlerToCheckError(callerId);
    }

    /**
     * use inform handler to send message of exception
     * all exception <code>InstantiationException</code> that occurred is suppressed and flushed with logger message
     *
     * @param callerId caller fragment code
     * @param e        exception that occurred
     */
    protected void trySendExceptionViaInformHandler(@MessageManager.MessageCodes int callerId, Exception e) {
        try {
            sendExceptionViaInformHandler(callerId, e);
        } catch (java.lang.InstantiationException je) {
            getLogger().error("{} while sending to handler message {}", je.getMessage(), e.getMessage());
        }
    }

    /**
     * use inform handler to send message of exception
     * all exception <code>InstantiationException</code> that occurred is suppressed and flushed with logger message
     *
     * @param callerId caller fragment code
     * @param e        exception that occurred
     */
    protected void trySendExceptionViaInformHandler(Context context,@MessageManager.MessageCodes int callerId, Exception e) {
        try {
            sendExceptionViaInformHandler(context,callerId, e);
        } catch (java.lang.InstantiationException je) {
            getLogger().error("{} while sending to handler message {}", je.getMessage(), e.getMessage());
        }
    }

    protected void sendErrorMessageViaInformHandler(@MessageManager.MessageCodes int callerId, TextMessage errorMessage)
            throws java.lang.InstantiationException {
        ErrorMessages.addNew(callerId, errorMessage);
        useInformHandlerToCheckError(callerId);
    }

    /**
     * extract error message from document and put to manager
     *
     * @param callerId caller fragment code
     * @param document document
     * @return text message
     * @throws InstantiationException can't proceed on inform handler
     * @throws NoSuchElementException can't find error message string on document
     */
    protected TextMessage checkErrorViaInformHandler(@MessageManager.MessageCodes int callerId, Document document)
            throws java.lang.InstantiationException, NoSuchElementException {
        // Throws NoSuchElementException before anything is recorded or sent when the document
        // holds no error message.
        TextMessage message = ErrorMessages.tryGetMessageOrThrow(document);
        sendErrorMessageViaInformHandler(callerId, message);
        return message;
    }

    /**
     * Use handler to check if there is an error flag from service?
     *
     * @param callerId caller fragment code
     */
    protected void useInformHandlerToCheckError(int callerId) throws java.lang.InstantiationException {
        // handleMessage runs synchronously on the calling thread; the message is not queued. obj
        // carries this fragment as the sender.
        Message message = new Message();
        message.what = callerId;
        message.obj = this;
        getServiceInformHandler().handleMessage(message);
    }

    /**
     * use handler inform handler to send exit message
     */
    protected void useInformHandlerExit() throws java.lang.InstantiationException {
        // Dispatched synchronously with no sender object attached.
        Message exitMess = new Message();
        exitMess.what = 99;
        getServiceInformHandler().handleMessage(exitMess);
    }

    public TextMessage getLastError() {
        return _lastPreservedErrorForObserver;
    }

    @Override
    public void onErrorFromHandler(TextMessage errorForSender) {
        _lastPreservedErrorForObserver = errorForSender;
    }

    public void resendLastError(int callerId) {
        TextMessage error = getLastError();
        // Null and NO_ERROR are not re-added.
        if(error!=null && !error.equals(ErrorMessages.NO_ERROR)) {
            ErrorMessages.addNew(callerId,error);
        }
    }

    protected void resetLastError() {
        // Reset to NO_ERROR rather than null, so getLastError stays non-null after a reset.
        _lastPreservedErrorForObserver = ErrorMessages.NO_ERROR;
    }
    /**
     * override to set subtitle
     */
    protected boolean overrideSubtitle() {
        return false;
    }
    /**
     * base fragment behavior: sets the title as action bar subtitle if overrideSubtitle() returns true
     * @param hasBeenLaidOut show reason
     */
    @Override
    public void onFragmentShow(int hasBeenLaidOut) {
        if(overrideSubtitle()) {
            try {
                BaseActivity activity = getBaseActivity();
                String title = getTitle(activity);
                // A missing action bar throws NullPointerException and a non-BaseActivity host
                // throws NoSuchElementException; both leave the subtitle untouched.
                activity.getActionBar().setSubtitle(title);
            } catch (NullPointerException npe) {
            } catch (NoSuchElementException nse) {
            }
        }
    }

    /**
     * implement base fragment behavior here
     */
    @Override
    public void onFragmentHide(int used) {

    }

    @Override
    public String onLinerShow(Liner liner) {
        return "Button not Set! Override onLinerShow";
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder layout for subclasses that do not inflate their own; attachToRoot is false
        // because the fragment manager adds the view.
        return inflater.inflate(R.layout.not_created_view_fragment_layout,container,false);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fragment.onRequestPermissionsResult exists only from API 23 (M), so super is skipped
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void sendCheckMessage(int serviceInformHandlerId) {
        try {
            Message message = new Message();
            message.what = serviceInformHandlerId;
            // A missing handler is only printed, never rethrown.
            getServiceInformHandler().handleMessage(message);
        } catch(java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    protected void sendMessage(Message message) {
        try {
            getServiceInformHandler().handleMessage(message);
        } catch(java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default method to check if view is laid out
     */
    public boolean isLaidOut() {
        View view = getView();
        // A view with zero width or height counts as not laid out.
        return view!=null && view.getWidth()>0 && view.getHeight()>0;
    }

    protected void submitTaskOnBaseActivityExecutor(Runnable r, int priority) throws NoSuchElementException {
        getExecutorProcessor().execute(r, priority);
    }

    public PriorityExecutor getExecutorProcessor() {
        // Resolved from the current activity on every call.
        return PoolApp.pEx(getActivity());
    }

    /**
     * handler used to post fragment transactions
     */
    private final Handler handler = new Handler();

    /**
     * remove a fragment
     * @param fragment removable fragment
     */
    protected void removeFragment(@Nullable final Fragment fragment) {
        if(fragment!=null) {
            // The activity is captured now, but the fragment manager is read when the post runs.
            final Activity activity = getActivity();
            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(activity!=null && !activity.isFinishing()) {
                                        FragmentManager fragmentManager = getFragmentManager();
                                        if(fragmentManager==null) {
                                            return;
                                        }
                                        // The commit runs in a later message, possibly after state
                                        // was saved, so state loss is allowed; it is skipped once
                                        // the activity is gone or finishing.
                                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                    }
                                }
                            }
            );
        }
    }

    /**
     * remove fragments
     * @param fragments removable fragments
     */
    protected void removeFragments(Fragment ... fragments) {
        // The transaction is built now from the current manager; only the commit is deferred. Null
        // entries are skipped, and with no fragments an empty transaction is committed.
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for(Fragment fragment:fragments) {
            if(fragment!=null) {
                fragmentTransaction.remove(fragment);
            }
        }
        final Activity activity = getActivity();
        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(activity!=null && !activity.isFinishing()) {
                                    fragmentTransaction.commitAllowingStateLoss();
                                }
                            }
                        }
        );
    }

    /**
     * save fragment instance infos
     *
     * @param outState state bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Infos may still be null if onViewStateRestored has not run yet.
        outState.putBundle(FRAGMENT_INFOS, getFragmentInfos());
        // onResume sets the flag back to false.
        _onSaveState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        _onSaveState = false;
    }

    /**
     * restore fragment instance infos
     *
     * @param savedInstanceState state bundle
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Always leaves a non-null bundle, even with no saved state or no stored infos.
        Bundle instance = savedInstanceState != null ? savedInstanceState.getBundle(FRAGMENT_INFOS) :
                new Bundle();
        _fragmentInfos = instance==null?new Bundle():instance;
    }

    public boolean isOnSaveState() {
        return _onSaveState;
    }


    @Nullable
    public View removeViewFromHost() {
        boolean removed = false;
        getLogger().debug("Request to remove fragment view from parent!!!");
        View v = getView();
        if(v!=null) {
            ViewParent host = v.getParent();
            if(host!=null) {
                if(ViewGroup.class.isAssignableFrom(host.getClass())) {
                    ViewGroup gv = (ViewGroup) host;
                    gv.removeView(v);
                    removed = true;
                }
            }
        }
        getLogger().debug(new StringBuilder().append("Fragment view was:").
                append(!removed ?"un/":"").
                append("successful removed from parent!!!").toString());
        // The view is returned even when it had no ViewGroup parent; null when the fragment has no
        // view.
        return v;
    }

    @Nullable
    public View getStoredView() {
        return _storedView;
    }

    public void removeAndStoreView() {
        // Overwrites any earlier stored view, with null when there is no view.
        _storedView = removeViewFromHost();
    }

    public FragmentManager getSupportChildFragmentManager() {
        if(_supportChildFragmentManager==null) {
        }
        return _supportChildFragmentManager;
    }

    public void onActivityStateChanged(int newState) {

    }

    @Override
    public void showProgress(String message) {
        try {
            // Only a host that is not MainViewActivity is caught and logged.
            getMainViewActivity().getMainView().postSetProgress(message);
        } catch (NoSuchElementException nse) {
           getLogger().warn(nse.getMessage());
        }
    }

    @Override
    public void hideProgress() {
        try {
            getMainViewActivity().getMainView().postHideProgress();
        } catch (NoSuchElementException nse) {
            getLogger().warn(nse.getMessage());
        }
    }
}
