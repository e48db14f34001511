/*
 * Runs a foreground Android service that registers a broadcast receiver, keeps a status
 * notification and hands out one lazily created binder. Events arriving through onEvent are not
 * acted on directly. Stop, pause and start become a self-restart whose extras carry a
 * TrackingReceiverActions code, and onNextStartInternal then switches on that code. Starting
 * creates and registers the receiver, gives it the binder, loads settings into the binder and
 * posts the foreground notification; pausing unregisters the receiver and clears the started flag.
 * The nested Stub is the client proxy that packs each IItraServiceBinder call into Parcels under
 * the transaction codes the interface declares.
 */
package pl.torvavik.os.android.google.itra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import pl.torvavik.base.android.base.binders.ISettingsBinder;
import pl.torvavik.base.android.base.binders.SettingsBinder;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.IOnIItraEvent;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.serializable.UtilsSerializable;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.IItraEventReply;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyCallback;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyCallbackWrapper;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyWrapper;
import pl.torvavik.os.android.google.itra.events.ItraEvent;
import pl.torvavik.os.android.google.itra.events.ItraEventReply;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;
import pl.torvavik.projects.android.common.dao.user.IEventWrapper;
import pl.torvavik.projects.android.common.dao.user.IUserWrapper;
import pl.torvavik.projects.android.common.settings.BareAndroidSettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.threads.EmptyAndroidBootThread;

/**
 * Serves both as the started service driven by TrackingReceiverActions extras and as the bound
 * service that clients reach through Stub; it also supplies settings through getSettings and takes
 * events through onEvent.
 */
public class ItraService extends BaseService implements SettingsBinder.SettingsService,IOnIItraEvent {

    @Override
    protected void onCreateService() {
        super.onCreateService();
    }

    /**
     * Codes carried in the start intent's extras under ACTION_KEY; selfAction writes them and
     * onNextStartInternal reads them back.
     */
    @Keep
    interface TrackingReceiverActions {
        String ACTION_KEY="action_key";

        /**
         * NONE is the fallback when the extras lack ACTION_KEY, which sends onNextStartInternal to
         * its default branch, selfInter.
         */
        int NONE = -1;
        int STOP = 0;
        int START = 1;
        int PAUSE = 2;

    }

    /**
     * True only when the binder exists, holds a settings object and that object reports itself
     * initialized. attachSettings uses it to skip reloading, and getServiceNotification uses it to
     * pick the green or red colour.
     */
    protected boolean isSettingsInitializedAndSet(ISettingsBinder binder) {
        return binder!=null && binder.getSettings()!=null && binder.getSettings().isInitialized();
    }

    /**
     * Passed to Settings.initialize by attachSettings when no settings are loaded yet; a subclass
     * can override it to load a different settings class.
     */
    protected Class<? extends ISettings> getSettingsClass() {
        return BareAndroidSettings.class;
    }

    /**
     * Created once by createReceiver, then registered and unregistered as the service starts and
     * pauses; the same instance is reused across cycles.
     */
    private ItraReceiver receiver;

    /**
     * Assigned only by getBinder, which onBind, startInternal and the notification builder all go
     * through, so bound clients and in-process code share one instance.
     */
    private ItraServiceBinder binder;

    /**
     * Creates the binder on the first call and returns the same object afterwards. It is never set
     * back to null in this class, so cleanup only clears its contents.
     */
    @Override
    public IBinder getBinder() {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:getBinder() called so checking on local binder presence...",getServiceName());
        }
        if (binder == null) {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:getBinder creating local binder...",getServiceName());
            }
            binder = new ItraServiceBinder(this);
        }
        else {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:getBinder() local presence detected so skipping create...",getServiceName());
            }
        }
        return binder;
    }

    /**
     * Hands the binder, or null during cleanup, to the receiver. If createReceiver has not run
     * yet, nothing is attached and only an error is logged.
     */
    private void attachBinderToReceiver(ItraServiceBinder binder) {
        getRootLogger().debugTagArg0("{}:attachBinderToReceiver() will try attach/set binder {} to existing ItraReceiver instance...",getServiceName(),(binder!=null?"non null":"null"));
        if(receiver!=null) {
            getRootLogger().debugTagArg0("{}:attachBinderToReceiver() setting binder instance in ItraReceiver...",getServiceName());
            receiver.setItraBinder(binder);
        }
        else {
            getRootLogger().error("{}:attachBinderToReceiver() setting binder in (null) ItraReceiver failed!",getServiceName());
        }
    }

    /**
     * getBinder constructs the binder on demand, so this returns true whenever that construction
     * succeeds; calling it also creates the binder as a side effect.
     */
    @Override
    public boolean hasBinder() {
        return getBinder()!=null;
    }

    private void startSession() {
        IBinder binder = getBinder();
        IItraServiceBinder stub = Stub.asInterface(binder);
        if(stub!=null) {
            stub.incCurrentTrackId();
        }
        else {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startSession() cant start TS as Binder null or not assignable class!",getServiceName());
            }
        }
    }

    /**
     * Set true only as the last step of a successful startInternal and cleared by pauseInternal;
     * it prevents the receiver from being registered twice.
     */
    private boolean started=false;

    private boolean isItraStarted() {
        return started;
    }

    @Override
    @NonNull
    public String getServiceName() {
        return "ItraService";
    }

    /**
     * Contract shared by the local binder and the Stub proxy. Each method pairs with one
     * transaction code below, and both sides must agree on the codes and on the order of values
     * written to the Parcel.
     */
    @Keep
    public interface IItraServiceBinder {

        /**
         * Written as the interface token on every outgoing Parcel and used as the key for
         * queryLocalInterface in asInterface.
         */
        String DESCRIPTOR = "ITRA.B";

        /**
         * The codes are consecutive offsets 1 to 10 from FIRST_CALL_TRANSACTION, which keeps them
         * inside the range Binder reserves for user-defined calls.
         */
        int REGISTER_USER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;

        int UNREGISTER_USER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 2;

        int HANDLE_INSTALL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 3;

        int INC_TRACKING_ID_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 4;

        int GET_CURRENT_USER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 5;

        int GET_CURRENT_APP_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 6;

        int GET_HELLO_APPS_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 7;

        int GET_ITRA_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 8;

        int ON_ITRA_EVENT_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 9;

        int ON_ITRA_EVENT_WITH_REPLY_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 10;

        @Keep
        boolean registerUser(IBaseUser user,IApp app);

        @Keep
        boolean unregisterUser(IBaseUser user,IApp app);

        /**
         * Sent under HANDLE_INSTALL_TRANSACTION; the Stub returns true only when the reply int is
         * 1.
         */
        @Keep
        boolean handle(String action, Bundle extras, Uri data, String timestampAsStr);

        @Keep
        void incCurrentTrackId();

        @Keep
        IBaseUser getCurrentUser();

        @Keep
        IApp getCurrentApp();

        @Keep
        ItraAppRecord[] getIAppsRecord();

        /**
         * Returns only the response code; onItraEventWithReply sends the same event but also reads
         * back a serialized payload.
         */
        @Keep
        int onItraEvent(IItraEvent event);

        @Keep
        IItraEventReply onItraEventWithReply(IItraEvent event);
    }

    /**
     * Client side proxy that forwards calls to the remote binder.
     */
    @Keep
    public static class Stub extends Binder implements IBinder,IInterface,IItraServiceBinder{

        /**
         * The binder every transaction is sent through; it may belong to another process.
         */
        private final IBinder _remote;


        public Stub(IBinder remote) {
            this._remote = remote;
        }

        /**
         * Returns the wrapped binder rather than this object, so code holding the proxy talks to
         * the binder that was passed to the constructor.
         */
        @Override
        public IBinder asBinder() {
            return _remote;
        }

        @Override
        public boolean registerUser(IBaseUser user,IApp app) {
            return doRegisterUnregister(Stub.REGISTER_USER_TRANSACTION,user,app);

        }

        @Override
        public boolean unregisterUser(IBaseUser user,IApp app) {
            return doRegisterUnregister(Stub.UNREGISTER_USER_TRANSACTION,user,app);
        }

        /**
         * Parcel layout is the interface token, the action string, the extras Bundle, the Uri only
         * when it is non-null, then the timestamp string. A RemoteException is printed and yields
         * false.
         */
        @Override
        public boolean handle(String action, Bundle extras, Uri data, String timestampAsStr) {
            // Both Parcels come from the pool and are returned in the finally block on every path,
            // including after a RemoteException.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);
                _data.writeString(action);
                _data.writeBundle(extras);
                if(data!=null) {
                    data.writeToParcel(_data, 0);
                }
                _data.writeString(timestampAsStr);
                // Flag 0 makes the call synchronous so a reply can be read; a one-way flag would
                // leave _reply empty.
                _remote.transact(Stub.HANDLE_INSTALL_TRANSACTION,
                        _data,
                        _reply,
                        0
                );
                _result = _reply.readInt()==1;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
            return _result;
        }

        /**
         * Carries only the interface token. No reply value is read, and failures are printed and
         * otherwise ignored.
         */
        @Override
        public void incCurrentTrackId() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);

                _remote.transact(Stub.INC_TRACKING_ID_TRANSACTION,
                        _data,
                        _reply,
                        0
                );

            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
        }

        /**
         * Reads a single login string from the reply and wraps it in IUserWrapper. The wrapper is
         * built even when the string read is null, while a RemoteException leaves the result null.
         */
        @Override
        public IBaseUser getCurrentUser() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            IBaseUser _result = null ;
            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);

                _remote.transact(Stub.GET_CURRENT_USER_TRANSACTION,
                        _data,
                        _reply,
                        0
                );
                String userName = _reply.readString();
                _result = new IUserWrapper(userName);

            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
            return _result;
        }

        /**
         * Same shape as getCurrentUser, but the reply string is a package id wrapped in
         * IAppWrapper.
         */
        @Override
        public IApp getCurrentApp() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            IApp _result = null ;
            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);

                _remote.transact(Stub.GET_CURRENT_APP_TRANSACTION,
                        _data,
                        _reply,
                        0
                );
                String pkgId = _reply.readString();
                _result = new IAppWrapper(pkgId);

            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
            return _result;
        }

        /**
         * Shared by registerUser and unregisterUser, which differ only in the transaction code.
         * The package id is written before the login, and a null user or app is sent as a null
         * string rather than rejected. Returns true only when the reply int is 1; a
         * RemoteException gives false.
         */
        private boolean doRegisterUnregister(int regUregCode,IBaseUser user, IApp app) {
            String userName = user!=null?user.getLogin():null;
            String pkgName = app!=null?app.getPackageId():null;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);
                _data.writeString(pkgName);
                _data.writeString(userName);
                _remote.transact(regUregCode,
                        _data,
                        _reply,
                        0
                );
                _result = _reply.readInt()==1;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
            return _result;
        }

        @Override
        public int onItraEvent(IItraEvent event) {
            // With ON_ITRA_EVENT_TRANSACTION, transactEventReply reads no payload, and only the
            // response code is pulled out of the built reply. After a RemoteException, the reply
            // it unpacks carries -2.
            return ItraEventReply.unpackResponseCode(transactEventReply(Stub.ON_ITRA_EVENT_TRANSACTION,event));
        }

        @Override
        public IItraEventReply onItraEventWithReply(IItraEvent event) {
            return transactEventReply(Stub.ON_ITRA_EVENT_WITH_REPLY_TRANSACTION,event);
        }

        /**
         * Packs the event's id, package id and login, then at most one argument block. That block
         * is either a Bundle tagged with its runtime class name, or, when there is no Bundle, a
         * serializable wrapper holding only the callback's caller ID, tagged with the
         * IItraEventReplyCallback name. The callback object itself never crosses the binder. The
         * reply always starts with an int code; only the with-reply transaction also reads a
         * Serializable.
         */
        private IItraEventReply transactEventReply(int transactionCodeForEvent,IItraEvent event) {
            // Code placed in the reply wrapper when transact throws RemoteException, so callers
            // still receive a non-null reply.
            final int NONE = -2;
            IApp app = ItraEvent.unpackEventApp(event);
            IBaseUser user = ItraEvent.unpackEventUser(event);
            String login = IUserWrapper.getUserName(user);
            String packageId = IAppWrapper.getPackageName(app);
            int eventId = ItraEvent.unpackEventId(event);
            Bundle args = ItraEvent.unpackEventArgsAs(event,Bundle.class);
            IItraEventReplyCallback callback = ItraEvent.unpackEventArgsAs(event,IItraEventReplyCallback.class);
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            // Built from the unpacked id, app and user before the call, so the success path and
            // the failure path attach the same event description to the reply.
            IEventWrapper reEventWrapper = new IEventWrapper(eventId,app,user);
            IItraEventReply _result = null ;
            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);
                _data.writeInt(eventId);
                _data.writeString(packageId);
                _data.writeString(login);
                // When there is neither a Bundle nor a callback, the Parcel ends after the login
                // string.
                if(args!=null) {
                    _data.writeString(args.getClass().getName());
                    _data.writeBundle(args);
                }
                else if(callback!=null) {
                    IItraEventReplyCallbackWrapper cwrapper = new IItraEventReplyCallbackWrapper(callback.getCallerID());
                    _data.writeString(IItraEventReplyCallback.class.getName());
                    _data.writeSerializable(cwrapper);
                }
                _remote.transact(transactionCodeForEvent,
                        _data,
                        _reply,
                        0
                );
                int code = _reply.readInt();
                Serializable received=null;
                // For ON_ITRA_EVENT_TRANSACTION the payload is not read, and received stays null.
                if(transactionCodeForEvent == Stub.ON_ITRA_EVENT_WITH_REPLY_TRANSACTION) {
                    received = UtilsSerializable.tryReadSerializable(_reply,null);
                }
                // If the payload is itself a reply wrapper, its inner reply object is unwrapped;
                // otherwise the raw Serializable, possibly null, becomes the returned value. For
                // example, a remote that sends code 1 plus a wrapped reply yields a wrapper
                // holding code 1 and that inner object.
                IItraEventReply wrapped = IItraEventReplyWrapper.asReply(received);
                Object returned = wrapped!=null?wrapped.getReply():received;
                _result = new IItraEventReplyWrapper(code,reEventWrapper,returned);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                _result = new IItraEventReplyWrapper(NONE,reEventWrapper);
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
            return _result;
        }

        /**
         * Sends only the token under GET_HELLO_APPS_TRANSACTION and converts the single
         * Serializable in the reply with ItraAppRecord.asRecord; a RemoteException leaves the
         * result null.
         */
        @Override
        public ItraAppRecord[] getIAppsRecord() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            ItraAppRecord[] _result = null;
            try {
                _data.writeInterfaceToken(Stub.DESCRIPTOR);
                _remote.transact(Stub.GET_HELLO_APPS_TRANSACTION,
                        _data,
                        _reply,
                        0
                );
                Serializable s = UtilsSerializable.tryReadSerializable(_reply,null);
                _result = ItraAppRecord.asRecord(s);

            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                _data.recycle();
                _reply.recycle();
            }
            return _result;
        }

        /**
         * Returns the local interface when available, otherwise a proxy for the given binder.
         */
        @Keep
        public static IItraServiceBinder asInterface(IBinder asBinder) {
            // The local lookup is tried only when UtilsBinder.nonEmptyDescriptor accepts the
            // binder; otherwise local stays null and the method falls through to building a proxy.
            IInterface local = UtilsBinder.nonEmptyDescriptor(asBinder)?
                    asBinder.queryLocalInterface(IItraServiceBinder.DESCRIPTOR):null;
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:asInterface() did query on {} has local {} | call from {}",IItraServiceBinder.DESCRIPTOR,asBinder!=null?"remote":"null remote!!!",local!=null,StackTraceInfo.getInvoking2NdMethodName());
            }
            // An in-process object registered under DESCRIPTOR is returned as is, so calls reach
            // it without any Parcel packing. The class check keeps an unrelated interface from
            // being cast.
            if(null!=local && IItraServiceBinder.class.isAssignableFrom(local.getClass())) {
                if(isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:asInterface() returning remote as queried local iface assignable to IItraServiceBinder | call from {}",
                            IItraServiceBinder.DESCRIPTOR,
                            StackTraceInfo.getInvoking2NdMethodName());
                }
                return (IItraServiceBinder)local;
            }
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:asInterface() returning({}) | call from {}",
                        IItraServiceBinder.DESCRIPTOR,
                        asBinder!=null?"stub":"null",
                        StackTraceInfo.getInvoking2NdMethodName());
            }
            // Any other non-null binder is wrapped in a new Stub on each call. A null binder gives
            // null, which getServiceNotification checks before querying the user and app.
            return asBinder!=null?new Stub(asBinder):null;
        }
    }

    /**
     * Maps event ids to the self-restart helpers or to the countdown notification. Stop and the
     * pause id 10 pass on selfAction's result, which is 1, or -1 without a context. Start (id 11)
     * and countdown always report 1, and unmatched ids return -3. A null event is switched on as
     * -1.
     */
    @Override
    public int onEvent(IItraEvent event) {
        switch (event!=null?event.getEventId():-1) {
            case IItraEvent.EventId.ITRA_STOP:
                return stopSelf(getApplicationContext(), event);
            case 10:
                return selfPause(getApplicationContext(),event);
            // The start result is dropped and 1 is returned, unlike stop and pause, which pass
            // selfAction's result through.
            case 11:
                selfStart(getApplicationContext(),event);return 1;
            case IItraEvent.EventId.COUNTDOWN:
                showCountDown(getApplicationContext(),event);return 1;
            default:return -3;
        }
    }

    /**
     * These three wrappers differ only in the TrackingReceiverActions code they hand to
     * selfAction.
     */
    private int selfPause(Context context,IItraEvent event) throws SecurityException{
        return selfAction(context,event, TrackingReceiverActions.PAUSE);
    }

    private int stopSelf(Context context,IItraEvent event) throws SecurityException{
        return selfAction(context,event, TrackingReceiverActions.STOP);
    }

    private int selfStart(Context context,IItraEvent event) throws SecurityException{
        return selfAction(context,event, TrackingReceiverActions.START);
    }

    /**
     * Restarts this service with the given action stored in its extras.
     */
    private int selfAction(Context context,IItraEvent event, int onAction) throws SecurityException {
        // The lock is the class object, so self-actions and stopInternal are serialized across
        // every ItraService instance, not just this one.
        synchronized (ItraService.class) {
            checkCallerPermission(event);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfAction()", getServiceName(), onAction);
            }
            // Stays -1 when context is null, in which case no start request is sent.
            int result=-1;
            if(context!=null) {
                // Example: a pause sends extras {ACTION_KEY: 2}; when that start request is
                // delivered, onNextStartInternal reads 2 and takes the PAUSE branch.
                Bundle b = UtilsBundle.forPair(TrackingReceiverActions.ACTION_KEY,onAction);
                // The actual work happens later, on the service's start path, not inside this
                // call; the return value only reports that the request was issued.
                UtilsServices.startService(context,getClass(),b,true);
                result=1;
            }
            return result;
        }
    }

    /**
     * Order matters here. The foreground notification is removed first, then cleanup unregisters
     * the receiver and clears the binder, and only after that is the service asked to stop.
     */
    private void stopInternal(Context context) {
        synchronized (ItraService.class) {
            stopForeground(true);
            cleanup();
            // This call resolves to Service.stopSelf(int), not to the private two-argument
            // stopSelf that issues a STOP self-restart.
            stopSelf(-1);
        }
    }

    private void checkCallerPermission(IItraEvent event) {

    }

    /**
     * Posts under ITRA_NOTY_ID, the same id startFG passes to startForeground.
     */
    private void showCountDown(Context context,IItraEvent event) {
        // show count down
        Notification n = getShowCountDownNotification(context, event);
        // The channel must exist before posting, because on Android O and later the builder
        // targets CHANNEL_ID.
        createChannelMain(context);
        UtilsNotifications.notify(context,ITRA_NOTY_ID,n);
    }

    private Notification getShowCountDownNotification(Context context,IItraEvent event) {
        IApp app = ItraEvent.unpackEventApp(event);
        String appName = IAppWrapper.getPackageName(app);
        Bundle b = ItraEvent.unpackEventArgsAs(event,Bundle.class);
        // Counter values come from the event's Bundle under counter_current_key and
        // counter_max_key, and a missing key shows -1. Example: current 3 and max 10 for package p
        // give "Counting: p", "max: 10" and "current: 3", joined by STRING_CRLF.
        int current = UtilsBundle.getInt(b, "counter_current_key", -1);
        int max = UtilsBundle.getInt(b, "counter_max_key", -1);
        int ico = UtilsResources.getMipmapResId(context, "ic_launcher");
        String pullText = UtilsResources.getString(context,R.string.pul_down_to_show_rest_text);
        Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(context,"eCoins.space","ITRA",ico);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[] {1,1,1});
        String countText = "Counting: " + appName+AsciiStrings.STRING_CRLF+"max: "+max+AsciiStrings.STRING_CRLF+
                "current: "+current;
        builder
                .setContentText(pullText)
                .setStyle(new Notification.BigTextStyle().bigText(countText));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        // Heads-up suppression is applied to the builder only from Android N on. disableHeadsUp
        // always returns true, so the API level alone decides.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }
        // On Android O and later a notification must name a registered channel, which
        // createChannelMain provides under CHANNEL_ID.
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) builder.setChannelId(CHANNEL_ID);
        return builder.build();
    }

    /**
     * Returns a constant true, so every notification built here has heads-up display turned off.
     */
    private boolean disableHeadsUp() {
        return true;
    }

    /**
     * Builds the status notification from the binder's current user and app, then promotes the
     * service to the foreground under ITRA_NOTY_ID. Calling it again rebuilds the notification,
     * which is how PAUSE and selfInter refresh it.
     */
    protected void startFG(Context context) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startFG() ...",getServiceName());
        }
        Notification start = getServiceNotification(context);
        if(disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(start);
        }
        // The channel is registered before startForeground because, on Android O and later, the
        // notification names CHANNEL_ID.
        createChannelMain(context);
        startForeground(ITRA_NOTY_ID, start);
    }

    /**
     * Creates the channel once per service instance: the cached mainChannel makes later calls
     * skip, and nothing runs below Android O. CHANNEL_ID serves as both the channel id and its
     * visible name, with high importance.
     */
    private void createChannelMain(Context context) {
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O&&UtilsObjects.isNull(mainChannel)) {
            mainChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            UtilsNotifications.registerChannel(context,mainChannel);
            List<NotificationChannel> channelList = UtilsNotifications.getChannels(context);
            UtilsObjects.nonNull(channelList);
        }
    }

    private NotificationChannel mainChannel = null;

    /**
     * The text lists the current user and app read through the binder, each falling back to
     * R.string.none when empty. Tapping opens the app's launch activity only when both user and
     * app are known; otherwise it sends the SHOW_USER broadcast. The colour shows state: yellow
     * when the user or app is missing, green when both are set and settings are initialized, and
     * red when both are set but settings are not.
     */
    private Notification getServiceNotification(Context context) {
        int ico = UtilsResources.getMipmapResId(context, "ic_launcher");
        Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(context,"eCoins.space","ITRA",ico);
        // Default tap action: a SHOW_USER broadcast whose pending intent uses ITRA_NOTY_ID as its
        // request code. It is replaced below when a launch intent can be built.
        Intent show_original = new Intent("SHOW_USER");
        PendingIntent pt = UtilsPendingIntent.createBroadcastUpdatePendingIntent(context,show_original,ITRA_NOTY_ID);
        builder.setContentIntent(pt);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[] {1,1,1});
        // Goes through asInterface on this service's own binder. That yields the local interface
        // object when the query finds one implementing IItraServiceBinder, and a Stub proxy
        // otherwise.
        IItraServiceBinder srvStub = Stub.asInterface(this.getBinder());
        IBaseUser user = srvStub!=null?srvStub.getCurrentUser():null;
        IApp app = srvStub!=null?srvStub.getCurrentApp():null;
        String appName = IAppWrapper.getPackageName(app);
        String userName = IUserWrapper.getUserName(user);
        String pullText = UtilsResources.getString(context,R.string.pul_down_to_show_rest_text);
        String clickToOpenText = UtilsResources.getString(context,R.string.click_to_open);
        // Example: package p gives "p", STRING_CRLF, then the click_to_open text; an empty or null
        // name gives the none string with no click hint.
        String userAppName = appName != null && !appName.isEmpty() ? (appName+AsciiStrings.STRING_CRLF+clickToOpenText) : UtilsResources.getString(context, R.string.none);
        String userNameStr = userName != null && !userName.isEmpty() ? userName : UtilsResources.getString(context, R.string.none);
        String us_text = UtilsResources.getString(context, R.string.current_user) + AsciiStrings.STRING_COLON + AsciiStrings.STRING_SPACE;
        String app_text = UtilsResources.getString(context, R.string.current_app) + AsciiStrings.STRING_COLON + AsciiStrings.STRING_SPACE;
        // Both names must be non-null and non-empty; this flag chooses both the tap action and the
        // colour.
        boolean valid = userName!=null && !userName.isEmpty() && appName!=null && !appName.isEmpty();
        String content = us_text + userNameStr+AsciiStrings.STRING_CRLF+app_text+userAppName;
        // If getPkgLaunchIntent returns null, the broadcast pending intent stays the tap action.
        Intent click = valid?UtilsIntent.getPkgLaunchIntent(context,appName,false):null;
        // This second setContentIntent overrides the one set earlier. FLAG_ONE_SHOT lets the
        // activity pending intent fire only once.
        builder
                .setContentText(pullText)
                .setStyle(new Notification.BigTextStyle().bigText(content))
                .setContentIntent(click!=null?PendingIntent.getActivity(context,0,click,PendingIntent.FLAG_ONE_SHOT):pt);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setColor(valid?(isSettingsInitializedAndSet(binder)?Color.GREEN:Color.RED):Color.YELLOW);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        if(disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) builder.setChannelId(CHANNEL_ID);
        return builder.build();
    }

    /**
     * The first start request and every later one funnel into onNextStartInternal, so the action
     * code alone decides what happens.
     */
    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        return onNextStartServiceReceived(intent,flags,startId,startAllowed);
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        return onNextStartInternal(intent,flags,startId);
    }

    /**
     * Reads the action code from a copy of the intent's extras, defaulting to NONE when the key is
     * absent, and dispatches on it. STOP tears the service down, START registers and goes
     * foreground, PAUSE unregisters, and anything else, NONE included, goes to selfInter. It
     * always returns false.
     */
    private boolean  onNextStartInternal(Intent intent,int flags,int startId) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() ...", getServiceName());
        }
        Bundle extras = UtilsIntent.getExtrasCopyOrNull(intent);
        int action = UtilsBundle.getInt(extras,TrackingReceiverActions.ACTION_KEY,
                TrackingReceiverActions.NONE);
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() switching on action {} ...",getServiceName(),action);
        }
        switch (action) {
            case TrackingReceiverActions.STOP:
                stopInternal(getApplicationContext());
                break;
            case TrackingReceiverActions.START:
                startInternal(getApplicationContext());
                break;
            case TrackingReceiverActions.PAUSE:
                // Keeps the service in the foreground while paused by re-posting its notification.
                if (isItraStarted()) {
                    startFG(getApplicationContext());
                }
                pauseInternal(getApplicationContext());
                break;
            // A request without a known code never reaches startInternal directly. selfInter
            // either issues a new START request or just refreshes the notification.
            default:selfInter(getApplicationContext());
        }
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() on action {} done!",getServiceName(),action);
        }
        return false;
    }

    /**
     * When not started, sends a START self-restart with a null event, and the next start request
     * then runs startInternal. When already started, it only re-posts the foreground notification.
     */
    private void selfInter(Context context) {
        if(!isItraStarted()) {
                selfStart(context, null);
            }
        else {
            startFG(context);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfStart() skipped - is already", getServiceName());
            }
        }
    }

    /**
     * Runs only while not started. The steps must keep their order: attachBinderToReceiver needs
     * the receiver from createReceiver, and attachSettings reads the binder field that getBinder
     * fills. On any exception the receiver is unregistered and started stays false, so a later
     * START retries the whole sequence.
     */
    private void startInternal(Context context) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startInternal() checkup...",getServiceName());
        }
        if(!isItraStarted()) {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() starting...",getServiceName());
            }
            try {
                // create receiver instance
                createReceiver();
                // start receiver
                startReceiver(context);
                // attach ref (the binder exists once bound; a start that comes first makes it here)
                attachBinderToReceiver((ItraServiceBinder) getBinder());
                // check settings
                attachSettings(binder);
                // start fg
                startFG(context);
                // Set only after startFG succeeds, so a failure in any step leaves the service
                // marked as not started.
                started=true;
            }
            catch (Exception e) {
                getRootLogger().errorTagArg0("{}:startInternal() failed: {}",getServiceName(),e.getMessage());
                // Undoes the registration from startReceiver if a later step failed; the receiver
                // object itself is kept and reused on the next attempt.
                unregisterItraReceiver(context);
            }
            finally  {
                if(isItraStarted()) {
                    if(isStrictDebugEnabled()) {
                        getRootLogger().debugTagArg0("{}:startInternal() start done!",getServiceName());
                    }
                }
            }
        }
        else {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() skipping as already started!",getServiceName());
            }
        }
    }

    /**
     * Leaves settings untouched when the binder already holds initialized settings. Otherwise,
     * thanks to the short-circuit ||, Settings.initialize runs only when Settings.getState reports
     * the tag not ready. On success the shared instance for SETTINGS_TAG is set on the binder; on
     * failure the binder's settings are set to null.
     */
    private void attachSettings(ISettingsBinder binder) {
        if(binder != null) {
            if(!isSettingsInitializedAndSet(binder)) {
                boolean isInit =Settings.getState(ISettings.SettingsTags.SETTINGS_TAG) ||
                        Settings.initialize(getSettingsClass(),
                        new EmptyAndroidBootThread(ISettings.SettingsTags.SETTINGS_TAG, getApplicationContext())
                    );
                if(isInit) {
                    ISettings settings = Settings.getInstance(ISettings.SettingsTags.SETTINGS_TAG);
                    binder.setSettings(settings);
                }
                else {
                    // A null here makes isSettingsInitializedAndSet false, which turns the
                    // notification red when both user and app are known.
                    binder.setSettings(null);
                }
            }
        }
    }

    /**
     * Keeps an existing receiver, so a start after a pause reuses the instance created by the
     * first start.
     */
    private void createReceiver() {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:createReceiver() checking on ItraReceiver instance presents...",getServiceName());
        }
        if(receiver==null) {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:createReceiver() detect ItraReceiver instance not present so creating...", getServiceName());
            }
            receiver = new ItraReceiver();
        }
        else {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:createReceiver() detected ItraReceiver instance so skipping create...", getServiceName());
            }
        }
    }

    /**
     * Registers the receiver with the filter it builds for itself. If createReceiver produced no
     * receiver, it logs and returns without registering.
     */
    private void startReceiver(Context context) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startReceiver() checking ItraReceiver instance exist ...",getServiceName());
        }
        if(receiver!=null) {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startReceiver() preparing intent filter for ItraReceiver...", getServiceName());
            }
            IntentFilter filter = receiver.createTrackingFilter();
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startReceiver() registering ItraReceiver ...", getServiceName());
            }
            receiver.tryRegister(context,filter);
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startReceiver() started ItraReceiver!",getServiceName());
            }
        }
        else {
            if(isStrictDebugEnabled()) {
                getRootLogger().error("{}:startReceiver() start of (null) ItraReceiver failed!",getServiceName());
            }
        }
    }

    /**
     * Runs cleanup and returns true. Unlike stopInternal, it neither removes the foreground
     * notification nor calls stopSelf itself.
     */
    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean stopAllowed) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStopServiceReceived() ...", getServiceName());
        }
        cleanup();
        return true;
    }

    /**
     * Order: pause first so the receiver is unregistered and started is cleared, then detach the
     * binder from the receiver, then clear the binder's own state. The binder object survives, and
     * getBinder will hand it out again.
     */
    private void cleanup() {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() {}...",getServiceName());
        }
        Context context = getApplicationContext();
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() pausing...",getServiceName());
        }
        pauseInternal(context);
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() unsetting binder...",getServiceName());
        }
        attachBinderToReceiver(null);
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() cleaning in binder...",getServiceName());
        }
        if(binder!=null) {
            binder.cleanup();
        }
        getRootLogger().debugTagArg0("{}:cleanup() done!",getServiceName());
    }

    /**
     * Acts only while started. started is cleared in finally, so even a failed unregister leaves
     * the service marked paused, and a later START will register again.
     */
    private void pauseInternal(Context context) {
        if(isItraStarted()) {
            try {
                if(isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing ...", getServiceName());
                }
                unregisterItraReceiver(context);
            }
            catch (Exception e) {
                getRootLogger().errorTagArg0("{}:pauseInternal() {}",getServiceName(),e.getMessage());
            }
            finally {
                started = false;
                if(isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing done!",getServiceName());
                }
            }
        }
        else {
            if(isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:pauseInternal() skipping to pauseInternal as already paused!",getServiceName());
            }
        }
    }

    /**
     * Delegates to the receiver's tryUnregister; a missing receiver is only logged as a warning.
     */
    private void unregisterItraReceiver(Context context) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:unregisterItraReceiver() will try unregister ItraReceiver...",getServiceName());
        }
        if(receiver!=null) {
            receiver.tryUnregister(context);
        }
        else {
            getRootLogger().warn("{}:unregisterItraReceiver() (null) ItraReceiver - skipping unregister...",getServiceName());
        }
    }

    /**
     * Returns the same lazily created binder that internal code uses, so bound clients and the
     * notification see one shared state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onBind() ...", getServiceName());
        }
        return getBinder();
    }

    /**
     * The return value comes from BaseService; under Android's Service contract, returning true
     * asks for onRebind on a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if(isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onUnbind() ...", getServiceName());
        }
        checkNoClientRecord(intent);
        return super.onUnbind(intent);
    }

    private void checkNoClientRecord(Intent intent) {

    }

    /**
     * Used as the foreground notification id, the countdown notification id and the request code
     * of the SHOW_USER broadcast pending intent.
     */
    private static final int ITRA_NOTY_ID = 1000;

    /**
     * Serves as both the id and the name of the notification channel created in createChannelMain.
     */
    private static final String CHANNEL_ID  = "main1000";

    /**
     * Returns the settings held by the binder. It is null until getBinder has created the binder,
     * and also when attachSettings could not load settings.
     */
    @Override
    public ISettings getSettings() {
        return binder!=null?binder.getSettings():null;
    }
}
