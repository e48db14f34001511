package pl.torvavik.projects.android.common.services;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.net.BindException;

import pl.torvavik.base.android.services.IOnItraEvent;
import pl.torvavik.base.android.services.IOnItraEventReply;
import pl.torvavik.base.android.services.IOnRegUregUser;
import pl.torvavik.base.android.services.IOnService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.android.google.itra.ItraService;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.IItraEventReply;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;
import pl.torvavik.projects.android.common.dao.user.IUserWrapper;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.EcoinsSpaceHelper;

/**
 * Helpers for talking to the ItraService of another package.
 */
@Keep
public class UtilsAppTracking {

    /**
     * Name of the worker threads
     */
    private static final String ITRA_UTILS_TAG = "ITRA.UTILS";

    /**
     * Register or unregister user for application.
     *
     * @param aService the service binder
     * @param pkg      the application
     * @param user     the user
     * @param req      true to register, false to unregister
     * @return the service result, false when there is no service
     */
    @Keep
    public static boolean regUregUserViaItra(IBinder aService, IApp pkg, IBaseUser user, boolean req) {
        // Stays false when no service interface is obtained, so false can mean either "no service"
        // or "service refused".
        boolean response = false;
        // When asInterface yields null, no call is made and the default result is returned.
        ItraService.IItraServiceBinder tracking = ItraService.Stub.asInterface(aService);
        if (tracking != null) {
            // req only selects which service call is made; the service's own result is returned
            // unchanged.
            response = req ? tracking.registerUser(user, pkg) : tracking.unregisterUser(user, pkg);
        }
        return response;
    }

    /**
     * Register or unregister user for package.
     *
     * @param aService the service binder
     * @param pkg      the application package
     * @param user     the user name
     * @param req      true to register, false to unregister
     * @return the service result, false when there is no service
     */
    @Keep
    public static boolean regUregUserViaItra(IBinder aService, String pkg, String user, boolean req) {
        // Both plain strings are wrapped before delegating to the IApp/IBaseUser overload.
        return regUregUserViaItra(aService, new IAppWrapper(pkg), new IUserWrapper(user), req);
    }

    /**
     * Register or unregister user for package.
     *
     * @param aService the service binder
     * @param pkg      the application package
     * @param user     the user
     * @param req      true to register, false to unregister
     * @return the service result, false when there is no service
     */
    @Keep
    public static boolean regUregUserViaItra(IBinder aService, String pkg, IBaseUser user, boolean req) {
        // Only the package string is wrapped; the user object is passed through as given.
        return regUregUserViaItra(aService, new IAppWrapper(pkg), user, req);
    }

    /**
     * Register or unregister user for application.
     *
     * @param context  the context
     * @param settings the settings
     * @param pkg      the application
     * @param user     the user
     * @param regUreg  true to register, false to unregister
     * @param callback the result callback
     */
    @Keep
    public static void regUregUserViaItra(final Context context, ISettings settings,
                                          final IApp pkg,
                                          final IBaseUser user,
                                          boolean regUreg,
                                          final IOnRegUregUser callback) {
        // The service is bound in the package named by the settings, not in this application's own
        // package.
        String componentPkg = EcoinsSpaceHelper.getEcoinsSpaceSettingsPkg(context, settings);
        boolean componentEnabled = Settings.isComponentEnabled(settings, 1000, false);
        // Binding needs both a non-empty package and the enabled flag. With the component enabled
        // but no package, the method returns and the callback is never called.
        if (componentPkg == null || componentPkg.isEmpty() || !componentEnabled) {
            // The error reaches the callback only for the disabled case, and only when a callback
            // was given.
            if (!componentEnabled && callback != null) {// disabled and errors
                callback.onException(new UnsupportedOperationException("Can't handle request to " +
                        "sendItraEventWithReply as ItraService disabled by component!"));
            }
        } else {// enabled, we can request
            // The target package is passed as the package to bind; pkg is forwarded unchanged as
            // the application being registered.
            regUregUserViaItra(context, componentPkg, pkg, user, regUreg, callback);
        }
    }

    /**
     * Register or unregister user for application.
     *
     * @param c         the context
     * @param pkgToBind the package of the service
     * @param pkg       the application
     * @param user      the user
     * @param regUreg   true to register, false to unregister
     * @param callback  the result callback
     */
    @Keep
    public static void regUregUserViaItra(final Context c,
                                          String pkgToBind,
                                          final IApp pkg,
                                          final IBaseUser user,
                                          final boolean regUreg,
                                          final IOnRegUregUser callback) {
        // The service is looked up under ItraService's fully qualified class name inside
        // pkgToBind. The other package must expose its service under that same class name.
        final ComponentName componentName = new ComponentName(pkgToBind, ItraService.class.getName());
        UtilsServices.connectService(c, componentName, new IOnService() {
            @Override
            public boolean onDisconnected(ComponentName componentName) {
                return false;
            }

            @Override
            public boolean onConnected(ComponentName componentName, IBinder iBinder) {
                // The binder call runs on whichever thread delivers onConnected. The callback
                // below also runs on that thread.
                boolean result = regUregUserViaItra(iBinder, pkg, user, regUreg);
                if (callback != null) {
                    // regUreg selects the callback method. Both receive the same pkg, user and
                    // service result.
                    if (regUreg) {
                        callback.onTryToRegister(pkg, user, result);
                    } else {
                        callback.onTryToUnregister(pkg, user, result);
                    }
                }
                return false;
            }

            @Override
            public void onBind(ComponentName cName, boolean didComp) throws BindException {
                // A bind that did not complete is reported as a BindException naming the short
                // component name, or "component null".
                if (!didComp) {
                    throw new BindException("regUregUserViaItra failed to bind to: "
                            + (cName != null ? cName.toShortString() : "component null"));
                }
            }

            @Override
            public boolean doLogOperations() {
                return false;
            }

            @Override
            public void onException(ComponentName componentName, Exception e) {
                // Exceptions reach the caller only through the callback. With a null callback they
                // go nowhere from here.
                if (callback != null) {
                    callback.onException(e);
                }
            }
        });
    }


    /**
     * Send an ITRA event.
     *
     * @param c          the context
     * @param settings   the settings
     * @param iItraEvent the itra event
     * @param callback   the result callback
     */
    @Keep
    public static void sendItraEvent(final Context c,ISettings settings,
                                     IItraEvent iItraEvent,
                                     final IOnItraEvent callback) {
        String componentPkg = EcoinsSpaceHelper.getEcoinsSpaceSettingsPkg(c, settings);
        boolean componentEnabled = Settings.isComponentEnabled(settings, 1000, false);
        if (componentPkg == null || componentPkg.isEmpty() || !componentEnabled) {
            if (!componentEnabled && callback != null) {// disabled and errors
                callback.onException(new UnsupportedOperationException("Can't handle request to " +
                        "sendItraEventWithReply as ItraService disabled by component!"));
            }
        } else {// enabled, we can request
            sendItraEvent(c, componentPkg, iItraEvent, callback);
        }
    }


    /**
     * Send an ITRA event.
     *
     * @param aService the service binder
     * @param iEvent   the itra event
     * @return the service response code, -10 when there is no service
     */
    @Keep
    public static int sendItraEvent(IBinder aService, IItraEvent iEvent) {
        // Returned as is when no service interface is obtained. Otherwise the service's code is
        // passed back untouched.
        int response = -10;
        ItraService.IItraServiceBinder tracking = ItraService.Stub.asInterface(aService);
        if (tracking != null) {
            response = tracking.onItraEvent(iEvent);
        }
        return response;
    }

    /**
     * Send an ITRA event.
     *
     * @param c         the context
     * @param pkgToBind the package of the service
     * @param itraEvent the ItraEvent
     * @param callback  the result callback
     */
    @NonCallerThread
    @Keep
    public static void sendItraEvent(final Context c,
                                     String pkgToBind,
                                     final IItraEvent itraEvent,
                                     final IOnItraEvent callback) {
        final ComponentName componentName = new ComponentName(pkgToBind, ItraService.class.getName());
        UtilsServices.connectService(c, componentName, new IOnService() {
            @VaryThread
            @Override
            public boolean onDisconnected(ComponentName componentName) {
                return false;
            }


            @VaryThread
            @Override
            public boolean onConnected(final ComponentName componentName, final IBinder iBinder) {
                // A new thread is started for every connection, so the binder call does not run on
                // the thread that delivers onConnected. The callback is invoked from this thread,
                // named ITRA.UTILS, not from the caller's thread.
                Thread connectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int responseCode = sendItraEvent(iBinder, itraEvent);
                        if (callback != null) {
                            callback.onTrySendEvent(itraEvent, responseCode);
                        }
                    }
                }, ITRA_UTILS_TAG);
                // The thread is not joined, so onConnected returns before the event has been sent.
                connectionThread.start();
                return false;
            }

            @VaryThread
            @Override
            public void onBind(ComponentName cName, boolean didComp) throws BindException {
                if (!didComp) {
                    // Same failure rule as the other binds, with this method's name in the
                    // message.
                    throw new BindException("sendItraEvent() failed to bind to: "
                            + (cName != null ? cName.toShortString() : "component null"));
                }
            }

            @VaryThread
            @Override
            public boolean doLogOperations() {
                return false;
            }

            @VaryThread
            @Override
            public void onException(ComponentName componentName, Exception e) {
                if (callback != null) {
                    // With a null callback, failures are dropped here just as results are dropped
                    // in run().
                    callback.onException(e);
                }
            }
        });
    }


    /**
     * Send an ITRA event and get the reply.
     *
     * @param iBinder   the service binder
     * @param itraEvent the ItraEvent
     * @return the reply, null when there is no service
     */
    @Keep
    public static IItraEventReply sendItraEventGetReply(IBinder iBinder, IItraEvent itraEvent) {
        // Stays null when no service interface is obtained, and the caller cannot tell that apart
        // from a null reply.
        IItraEventReply result = null;
        ItraService.IItraServiceBinder tracking = ItraService.Stub.asInterface(iBinder);
        if (tracking != null) {
            result =  tracking.onItraEventWithReply(itraEvent);
        }
        return result;
    }

    /**
     * Send an ITRA event with reply.
     *
     * @param c         the context
     * @param settings  the settings
     * @param itraEvent the itraEvent
     * @param callback  the result callback
     */
    @Keep
    public static void sendItraEventWithReply(final Context c,ISettings settings,
                                     IItraEvent itraEvent,
                                     final IOnItraEventReply callback) {
        String componentPkg = EcoinsSpaceHelper.getEcoinsSpaceSettingsPkg(c, settings);
        // Same gate as the other settings overloads: no callback is made when the package is
        // missing but the component is enabled.
        boolean componentEnabled = Settings.isComponentEnabled(settings, 1000, false);
        if (componentPkg == null || componentPkg.isEmpty() || !componentEnabled) {
            if (!componentEnabled && callback != null) {// disabled and errors
                callback.onException(new UnsupportedOperationException("Can't handle request to " +
                        "sendItraEventWithReply as ItraService disabled by component!"));
            }
        } else {// enabled, we can request
            sendItraEventWithReply(c, componentPkg, itraEvent, callback);
        }
    }

    /**
     * Send an ITRA event with reply.
     *
     * @param c         the context
     * @param pkgToBind the package of the service
     * @param itraEvent the ItraEvent
     * @param callback  the result callback
     */
    @NonCallerThread
    @Keep
    public static void sendItraEventWithReply(final Context c,
                                     String pkgToBind,
                                     final IItraEvent itraEvent,
                                     final IOnItraEventReply callback) {
        final ComponentName componentName = new ComponentName(pkgToBind, ItraService.class.getName());
        UtilsServices.connectService(c, componentName, new IOnService() {
            @VaryThread
            @Override
            public boolean onDisconnected(ComponentName componentName) {
                return false;
            }

            @VaryThread
            @Override
            public boolean onConnected(final ComponentName componentName, final IBinder iBinder) {
                // Same threading as sendItraEvent: one ITRA.UTILS thread per connection, and the
                // callback is invoked from it.
                Thread connectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply may be null, and it is handed to the callback as is.
                        IItraEventReply replyEvent = sendItraEventGetReply(iBinder, itraEvent);
                        if (callback != null) {
                            callback.onTrySendEventWithReply(itraEvent, replyEvent);
                        }
                    }
                }, ITRA_UTILS_TAG);
                connectionThread.start();
                return false;
            }

            @VaryThread
            @Override
            public void onBind(ComponentName cName, boolean didComp) throws BindException {
                if (!didComp) {
                    throw new BindException("sendItraEventWithReply() failed to bind to: "
                            + (cName != null ? cName.toShortString() : "component null"));
                }
            }

            @VaryThread
            @Override
            public boolean doLogOperations() {
                return false;
            }

            @VaryThread
            @Override
            public void onException(ComponentName componentName, Exception e) {
                if (callback != null) {
                    // Errors go to the same callback that receives replies.
                    callback.onException(e);
                }
            }
        });
    }

    /**
     * Get reply event Async.
     *
     * @param c         the context
     * @param settings  the settings
     * @param itraEvent the event
     * @param callback  the result callback
     */
    @Keep
    public static void getItraReplyAsync(final Context c,
                                         ISettings settings,
                                         final IItraEvent itraEvent,
                                         final IOnItraEventReply callback) {
        // This has the same gating and delegation as the settings overload of
        // sendItraEventWithReply.
        String componentPkg = EcoinsSpaceHelper.getEcoinsSpaceSettingsPkg(c, settings);
        boolean componentEnabled = Settings.isComponentEnabled(settings, 1000, false);
        if (componentPkg == null || componentPkg.isEmpty() || !componentEnabled) {
            if (!componentEnabled && callback != null) {// disabled and errors
                callback.onException(new UnsupportedOperationException("Can't handle request to " +
                        "sendItraEventWithReply as ItraService disabled by component!"));
            }
        } else {// enabled, we can request
            sendItraEventWithReply(c, componentPkg, itraEvent, callback);
        }
    }

    /**
     * Get hello reply event Async.
     *
     * @param c        the context
     * @param settings the settings
     * @param iApp     the iApp
     * @param args     the event arguments
     * @param callback the result callback
     */
    @Keep
    public static void getItraHelloReplyAsync(final Context c,
                                              ISettings settings,
                                              final IApp iApp,
                                              final Object args,
                                              final IOnItraEventReply callback) {
        String componentPkg = EcoinsSpaceHelper.getEcoinsSpaceSettingsPkg(c, settings);
        boolean componentEnabled = Settings.isComponentEnabled(settings, 1000, false);

        if (componentPkg == null || componentPkg.isEmpty() || !componentEnabled) {
            if (!componentEnabled && callback != null) {// disabled and errors
                callback.onException(new UnsupportedOperationException("Can't handle request to " +
                        "sendItraEventWithReply as ItraService disabled by component!"));

            }
        } else {// enabled, we can request
            // The event is built here: a fixed event id, no user, and the given app and args.
            sendItraEventWithReply(c, componentPkg, new IItraEvent() {
                @Override
                public int getEventId() {
                    return 300;
                }

                @Override
                public IBaseUser getIUser() {
                    // The event carries no user, so the service gets only the app and args.
                    return null;
                }

                @Override
                public IApp getIApp() {
                    return iApp;
                }

                @Override
                public Object getArgs() {
                    return args;
                }
            }, callback);
        }
    }

    /**
     * Get ItraHello converted.
     *
     * @param aService  the service binder
     * @param itraEvent the event to send
     * @return the reply as string array, null when there is no reply
     */
    public static String[] getItraHello(IBinder aService, IItraEvent itraEvent) {
        String[] arrayConnections = null;
        // No binding happens here. aService must already be a connected binder.
        IItraEventReply event = UtilsAppTracking.sendItraEventGetReply(aService, itraEvent);
        if (event != null) {
            // The reply is read as a String[]. The method returns null when there is no service or
            // no reply.
            arrayConnections = event.getReplyAs(String[].class);
        }
        return arrayConnections;
    }

}
