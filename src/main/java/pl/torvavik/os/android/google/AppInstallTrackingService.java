/*
 * Runs install tracking as a service: it owns one AppInstallTrackingReceiver and one
 * AppInstallTrackingServiceBinder, links them, and registers or unregisters the receiver as the
 * user's session state changes. getBinder lazily creates the binder, whose listener subscribes
 * this service to user-state events once the session manager is ready. Those events call start,
 * which enables and registers the receiver, or pause, which unregisters it; the started flag
 * guards both. Start commands carry a start or pause action in an int extra. getBinder and start
 * can run in either order: each attaches the binder to the receiver once the other object exists.
 */
package pl.torvavik.os.android.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.base.binders.SessionAndSettingsBinder;
import pl.torvavik.base.android.components.DefaultComponentListener;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.Result;
import pl.torvavik.projects.android.datezone.uncleaned.utils.Components;

public class AppInstallTrackingService extends BaseService implements SessionAndSettingsBinder.SessionAndSettingsService,Result.IOnUserStateChangedWithComponent {

    /**
     * Created once, in attachLocal, and kept for the life of the service; cleanup clears the
     * binder's contents but not this reference.
     */
    private AppInstallTrackingServiceBinder trackingBinder;
    /**
     * Created on the first start and reused afterwards; pause only unregisters it, so a later
     * start registers the same instance again.
     */
    private AppInstallTrackingReceiver trackingReceiver;

    /**
     * True between start and pause. Both set it in a finally block, so a failure while registering
     * or unregistering still flips the state, and the next call of the same kind is skipped.
     */
    private boolean started = false;

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    //region install tracking binder
    public interface RegistrationInterface {

        /**
         * Written as the interface token of each transaction and used as the key for
         * queryLocalInterface, so both sides must use the same value.
         */
        String INTERFACE_DESCRIPTOR = "AIT.B";

        /**
         * Transaction codes that RegistrationBinder passes to IBinder.transact: 2 registers a
         * user, 3 unregisters one.
         */
        int REGISTER_USER_CODE = 2;
        int UNREGISTER_USER_CODE = 3;
        int RESERVED_CODE = 4;

        boolean registerUser(IBaseUser user, IApp app);
        boolean unregisterUser(IBaseUser user, IApp app);
    }

    /**
     * Client-side proxy: each call packs its arguments into a Parcel and sends them through the
     * wrapped remote binder instead of running locally.
     */
    public static class RegistrationBinder extends Binder implements IBinder,IInterface,RegistrationInterface {

        private final IBinder remote;

        public RegistrationBinder(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Returns the wrapped remote binder, not this object, so whoever passes the interface on
         * hands over the real remote endpoint.
         */
        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public boolean registerUser(IBaseUser iBaseUser, IApp iApp) {
            return doRegisterUnregister(REGISTER_USER_CODE,iBaseUser,iApp);
        }

        @Override
        public boolean unregisterUser(IBaseUser iBaseUser, IApp iApp) {
            return doRegisterUnregister(UNREGISTER_USER_CODE,iBaseUser,iApp);
        }

        /**
         * Sends the package id first and then the user login, so the reading side must read them
         * in that order after checking the token; a null user or app is sent as a null string. The
         * result is true only when the reply's first int is 1. A RemoteException is printed and
         * yields false, and both pooled parcels are recycled in finally either way.
         */
        private boolean doRegisterUnregister(int rucode, IBaseUser iBaseUser, IApp iApp) {

            String userLogin = null;
            String packageId = null;

            if(iBaseUser != null) {
                userLogin = iBaseUser.getLogin();
            }

            if(iApp != null) {
                packageId = iApp.getPackageId();
            }


            Parcel requestData = Parcel.obtain();
            Parcel replyData = Parcel.obtain();
            boolean result = false;
            try {
                requestData.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                requestData.writeString(packageId);
                requestData.writeString(userLogin);
                // Flags 0 make this a blocking two-way call, so replyData holds the answer when
                // transact returns.
                remote.transact(rucode, requestData, replyData,0);
                result = replyData.readInt() == 1;
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                requestData.recycle();
                replyData.recycle();
            }
            return result;
        }

        /**
         * If the binder lives in this process and its local interface implements
         * RegistrationInterface, that object is used directly; otherwise the binder is wrapped in
         * a RegistrationBinder proxy.
         */
        public static RegistrationInterface asInterface(IBinder obj) {

            IInterface iInterface = obj.queryLocalInterface(INTERFACE_DESCRIPTOR);

            if (iInterface != null &&
                    RegistrationInterface.class.isAssignableFrom(iInterface.getClass())) {
                return (RegistrationInterface)iInterface;
            }

            return new RegistrationBinder(obj);
        }
    }
    //endregion

    interface ActionKeys{
        /**
         * Bundle.getInt returns 0 for a missing key, and 0 equals ACTION_PAUSE. An intent that has
         * extras but lacks this key therefore pauses the service, while an intent with no extras
         * at all gets ACTION_NONE and starts it.
         */
        String ACTION_EXTRA_KEY = "action_key";
        int ACTION_START = 1;
        int ACTION_PAUSE = 0;
        int ACTION_NONE = -1;
    }

    /**
     * Runs on every getBinder. The binder is created only while the field is null, but it is
     * attached to the receiver each time. If no receiver exists yet, the attach only logs an
     * error, and start attaches the binder once it creates the receiver.
     */
    protected void attachLocal() {
        getLogger().debug("AppInstallTrackingService getBinder() called so checking binder presence...");
        if(trackingBinder == null) {
            getLogger().debug("... AppInstallTrackingService creating binder...");

            trackingBinder = new AppInstallTrackingServiceBinder(this);

            // registers this service for user state changes once the session manager is ready
            trackingBinder.setOnComponentAttachedListener(new DefaultComponentListener() {
                @Override
                public void sessionManagerInitialized(ISessionManager sm) {
                    if (sm != null) {
                        getLogger().debug("... AppInstallTrackingService setting session manager instance in binder received in onSMInitialized...");
                        sm.registerStrongUserStateChangedListener(AppInstallTrackingService.this);
                    }
                }
            });

        } else {
            getLogger().debug("... AppInstallTrackingService getBinder() presence detected so skipping create...");
        }

        getLogger().debug("... AppInstallTrackingService getBinder() attaching binder to receiver...");
        attachBinderToReceiver(trackingBinder);

        getLogger().debug("... AppInstallTrackingService getBinder() returning binder.");
    }

    /**
     * Every caller, including onBind and hasBinder, goes through attachLocal, so asking for the
     * binder also creates it and re-attaches it to the receiver.
     */
    @Override
    public IBinder getBinder() {
        attachLocal();
        return trackingBinder;
    }

    private void attachBinderToReceiver(AppInstallTrackingServiceBinder binder) {
        getLogger().debug("... AppInstallTrackingService will try attach/set binder {} to existing AppInstallTrackingReceiver instance...",binder != null ? "non null" : "null");
        if(trackingReceiver != null) {
            getLogger().debug("... AppInstallTrackingService setting binder instance in AppInstallTrackingReceiver...");
            trackingReceiver.setAppInstallTrackingServiceBinder(binder);
        } else {
            getLogger().error("... AppInstallTrackingService setting binder in AppInstallTrackingReceiver failed (as null receiver instance)!");
        }
    }


    /**
     * Carries the side effects of getBinder, so checking also creates the binder when it is
     * missing.
     */
    @Override
    public boolean hasBinder() {
        return getBinder() != null;
    }

    @Override
    public void onUserLogOut(ISUser prevUser, ComponentName fromComponentName, ComponentName byComponentName) {
        getLogger().debug("AppInstallTrackingService received onUserLogOut(User prevUser)...");
        pause(getApplicationContext());
    }

    @Override
    public void onUserLoggedIn(ISUser currentUser, ComponentName fromComponentName, ComponentName byComponentName) {
        getLogger().debug("AppInstallTrackingService received  onUserLoggedIn(User currentUser)...");
        start(getApplicationContext());
    }

    @Override
    public void onUserEnter(ISUser currentUser, ComponentName fromComponent, ComponentName byComponent) {
        getLogger().debug("AppInstallTrackingService received  onUserEnter(User currentUser)...");
        start(getApplicationContext());
    }

    @Override
    public void onUserPaused(ISUser currentUser, ComponentName fromComponentName, ComponentName byComponentName) {
        getLogger().debug("AppInstallTrackingService received onUserPaused(User currentUser) ...");
        pause(getApplicationContext());
    }

    @Override
    public void onUserResumed(ISUser currentUser, ComponentName fromComponentName, ComponentName byComponentName) {
        getLogger().debug("AppInstallTrackingService received onUserResumed(User currentUser)...");
        start(getApplicationContext());
    }

    /**
     * Leaving does not pause tracking; it begins a new tracking session by incrementing the
     * binder's track id, which creates the binder first if needed.
     */
    @Override
    public void onUserLeave(ISUser currentUser, ComponentName fromComponent, ComponentName byComponent) {
        startSession();
    }

    private void startSession() {
        IBinder binder = getBinder();
        // getBinder returns the field typed as IBinder, so the concrete type is checked before the
        // cast.
        if(binder != null && AppInstallTrackingServiceBinder.class.isAssignableFrom(binder.getClass())) {
            AppInstallTrackingServiceBinder aBinder = (AppInstallTrackingServiceBinder) binder;
            aBinder.incTrackId();
        } else {
            getLogger().debug("Cant start Tracking Session as Binder null or not assignable class!");
        }
    }

    //region life cycle

    @Override
    public boolean isStarted() {
        return started;
    }

    @NonNull
    @Override
    public String getServiceName() {
        return "AppInstallTrackingService";
    }

    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        getLogger().debug("AppInstallTrackingService received onStartCommand(Intent intent, int flags, int startId)...");

        int action;

        Bundle extras = intent.getExtras();
        if(extras != null) {
            action = extras.getInt(ActionKeys.ACTION_EXTRA_KEY);
        } else {
            action = ActionKeys.ACTION_NONE;
        }

        getLogger().debug("AppInstallTrackingService switching on action {} ...",action);

        // ACTION_NONE and any unrecognized value fall to the default branch and start tracking, so
        // only a 0 value, given explicitly or by a missing key, pauses.
        switch (action) {
            case ActionKeys.ACTION_PAUSE:
                pause(getApplicationContext());
                break;
            case ActionKeys.ACTION_START:
                start(getApplicationContext());
                break;
            default:
                start(getApplicationContext());
                break;
        }


        return false;
    }

    /**
     * Later starts carry their action too (a pause reaches a started service this way).
     */
    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        return onStartServiceReceived(intent, flags, startId, startAllowed);
    }

    /**
     * Does nothing while started. Otherwise it creates the receiver on first use and hands it the
     * current binder, which is still null if getBinder has not run. It then enables and registers
     * the receiver.
     */
    private void start(Context applicationContext) {
        if(!isStarted()) {
            try {
                getLogger().debug(":start(Context) Starting AppInstallTrackingService...");
                getLogger().debug(":start(Context) ... AppInstallTrackingService checking on AppInstallTrackingReceiver instance presents...");
                if (trackingReceiver == null) {
                    getLogger().debug(":start(Context) ...AppInstallTrackingService detect AppInstallTrackingReceiver instance not present so creating...");
                    trackingReceiver = new AppInstallTrackingReceiver();
                } else {
                    getLogger().debug(":start(Context) ... AppInstallTrackingService detect AppInstallTrackingReceiver instance so skipping create...");
                }

                attachBinderToReceiver(trackingBinder);
                startReceiver(applicationContext);


            } finally {
                started = true;
                getLogger().debug(":start() ... start AppInstallTrackingService done!");
            }
        } else {
            getLogger().debug(":start(Context) skipping to start AppInstallTrackingService as already started!");
        }
    }

    private void startReceiver(Context applicationContext) {
        getLogger().debug("... AppInstallTrackingService start receiver called so enabling AppInstallTrackingReceiver component...");
        Components.enableContextComponent(applicationContext, AppInstallTrackingReceiver.class);
        getLogger().debug("... AppInstallTrackingService checking AppInstallTrackingReceiver instance exist ...");
        if(trackingReceiver != null) {
            getLogger().debug("... AppInstallTrackingService preparing intent filter for AppInstallTrackingReceiver...");
            getLogger().debug("... AppInstallTrackingService registering  AppInstallTrackingReceiver ...");
            trackingReceiver.tryRegisterSelf(applicationContext);
            getLogger().debug("... AppInstallTrackingService has started AppInstallTrackingReceiver!");
        } else {
            getLogger().error("... AppInstallTrackingService start of (null instance ) AppInstallTrackingReceiver failed!");
        }
    }

    /**
     * Returns true after cleanup; the receiver instance and the binder reference survive, so a
     * later start can reuse them.
     */
    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean stopAllowed) {
        if(isStrictDebugEnabled()) {getLogger().debug(getServiceName()+":onStopServiceReceived() ...");}
        cleanup();
        return true;
    }

    /**
     * Unregisters the receiver first, then detaches the binder so a late broadcast only logs the
     * missing binder, then cleans the binder itself. getBinder afterwards returns the same cleaned
     * binder and reattaches it to the receiver.
     */
    private void cleanup() {
        getLogger().debug("Cleanup AppInstallTrackingService...");
        Context appContext = getApplicationContext();
        getLogger().debug("...cleanup AppInstallTrackingService pausing...");
        pause(appContext);

        getLogger().debug("...cleanup AppInstallTrackingService unsetting binder...");
        attachBinderToReceiver(null);

        getLogger().debug("...cleanup AppInstallTrackingService cleaning in binder...");
        if(trackingBinder != null) {
            trackingBinder.cleanup();
        }
        getLogger().debug("... cleanup AppInstallTrackingService done!");
    }

    /**
     * Counterpart of start: it does nothing unless started and clears the flag even if
     * unregistering throws; the receiver instance and its binder stay in place.
     */
    private void pause(Context applicationContext) {
        if(isStarted()) {
            try {
                getLogger().debug(":pause(Context) Pausing AppInstallTrackingService...");
                unregisterAppInstanceTrackingReceiver(applicationContext);
            } finally {
                started = false;
                getLogger().debug(":pause(Context) ... pausing AppInstallTrackingService done!");
            }
        } else {
            getLogger().debug(":pause(Context) skipping to pause AppInstallTrackingService as already paused!");
        }
    }

    private void unregisterAppInstanceTrackingReceiver(Context applicationContext) {
        getLogger().debug("... AppInstallTrackingService will try unregister AppInstallTrackingReceiver...");
        if(trackingReceiver != null) {
            trackingReceiver.tryUnregister(applicationContext);
        } else {
            getLogger().warn("... AppInstallTrackingService null AppInstallTrackingReceiver instance - skipping unregister...");
        }
    }
    //endregion

    /*
    * BINDING
    */

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }


    //region session and settings service



    @Override
    public Handler getHandler() {
        // These accessors read through to the binder but, unlike getBinder, never create it, so
        // they return null until it exists.
        return trackingBinder != null ? trackingBinder.getHandler() : null;
    }

    @Override
    public ISessionManager getSessionManager() {
        return trackingBinder != null ? trackingBinder.getSessionManager() : null;
    }

    @Override
    public ISettings getSettings() {
        return trackingBinder != null ? trackingBinder.getSettings() : null;
    }


    //endregion




}
