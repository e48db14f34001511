/*
 * Abstract application base that keeps a session manager reference and passes lifecycle events on
 * to registered AppStateWatcher objects. On the first start it creates the watcher list and
 * subscribes to BootThread, so the session manager is stored when that component initializes and
 * cleared when it is reported not valid. It then runs the subclass initializeApp and only after
 * that tells the watchers about the start. Restart, close and logout calls reach the watchers
 * through callRegisteredWatchers, which maps an int state code to the matching callback. Watchers
 * join and leave through instance methods, or through static helpers that find the instance from
 * any Context's application context.
 */
package pl.torvavik.base.android.applications.specialized;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.components.DefaultComponentListener;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.reference.StrongWeakReference;
import pl.torvavik.os.android.threads.BootListener;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.AppStateWatcher;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.AppLogoutListener;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.SessionStateApp;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

abstract public class SessionUserStateApp extends CatcherApp implements SessionStateApp {

    /**
     * Null until the BootThread listener set up in init reports the session manager, and reset to
     * null when that manager is reported not valid; onAppAttemptLogOut treats null as nothing to
     * log out.
     */
    private ISessionManager _sessionManager;

    @Override
    public ISessionManager getSessionManager() {return _sessionManager;}

    @Override
    public final void setSessionManager(ISessionManager iSessionManager) {this._sessionManager = iSessionManager;}

    /**
     * Registered watchers, each wrapped together with a flag that chooses weak or strong holding.
     * Stays null until init runs, and the list object itself is the lock for register, unregister
     * and notify.
     */
    private List<StrongWeakReference<AppStateWatcher>> _stateWatchersHoldRef;

    /**
     * Subclass hook run on the first start, after init has created the watcher list and subscribed
     * to BootThread, so watchers registered here are already in place when the started
     * notification goes out.
     */
    abstract protected void initializeApp(boolean debug);

    @Override
    public final void onCatcherAppStarted(boolean debug) {
        super.onCatcherAppStarted(debug);
        getLogger().debug("Executing onCatcherAppStarted(boolean) from from SessionUserStateApp ...");
        initializeAppInternal(debug);
        onAppStarted(getApplicationContext());
    }

    private void initializeAppInternal(boolean b) {
        init();
        initializeApp(b);
    }

    @Override
    public final void onCatcherAppReStarted(boolean debug) {
        super.onCatcherAppReStarted(debug);
        getLogger().debug("Executing onCatcherAppReStarted(boolean) from from SessionUserStateApp ...");
        onAppReStarted(getApplicationContext());
    }

    /**
     * Creates the watcher list only when it is absent, so a repeated call keeps existing
     * registrations, but each call adds another BootThread initialization watcher.
     */
    private void init() {
        getLogger().debug("... initializing in SessionUserStateApp ...");
        if(_stateWatchersHoldRef==null) {
            synchronized (this) {
                _stateWatchersHoldRef=new ArrayList<>();
            }
        }
        getLogger().debug("... adding BootThreadWatcher to track BootThread state in SessionUserStateApp ...");
        // The outer listener waits for a BootThread to exist; only then can the component listener
        // be attached to that particular thread.
        BootThread.addInitializationWatcher(new BootListener() {
            @Override
            public void onInitialized(final BootThread bootThread) {
                getLogger().debug("... Boot thread created/initialized called  in SessionUserStateApp " +
                        "so adding BootThread Component watcher to track SessionManager  ...");
                bootThread.addOnBootComponentInitializedListener(new DefaultComponentListener() {
                    @Override
                    public void settingsInitialized(ISettings iSettings) {
                        super.settingsInitialized(iSettings);
                    }

                    @Override
                    public void sessionManagerInitialized(ISessionManager iSessionManager) {
                        super.sessionManagerInitialized(iSessionManager);
                        getLogger().debug("... SessionManager initialize called  in SessionUserStateApp " +
                                "so storing SessionManager reference fol later use ...");
                        setSessionManager(iSessionManager);
                    }

                    @Override
                    public void sessionManagerNotValid(ISessionManager iSessionManager) {
                        super.sessionManagerNotValid(iSessionManager);
                        getLogger().debug("... SessionManager invalid called in SessionUserStateApp " +
                                "so clearing SessionManager reference  ...");
                        setSessionManager(null);
                    }

                    @Override
                    public void onInvalidated(Integer[] resId, int deviceConfigChange) {
                        super.onInvalidated(resId, deviceConfigChange);
                        // -1: session components invalidated, re-register to keep tracking
                        if (deviceConfigChange == -1) {
                            getLogger().debug("... adding to BootThread same observer in SessionUserStateApp " +
                                    "to track  SessionManager state...");
                            // Passing this re-adds the same anonymous listener instance, so later
                            // sessionManagerInitialized calls keep updating the stored reference;
                            // any other deviceConfigChange value gets only the superclass
                            // handling.
                            bootThread.addOnBootComponentInitializedListener(this, false);
                        }
                    }
                }, false);

            }

            @Override
            public void onDeinitialized(BootThread bootThread) {
                getLogger().debug("... Boot thread deInitialized called in SessionUserStateApp ...");
            }
        });
    }

    @Override
    public final void onAppReStarted(Context reStartedContext) {
        getLogger().debug(" calling  onAppReStarted(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(reStartedContext, 2);
    }

    @Override
    public final void onAppStarted(Context startedContext) {
        getLogger().debug(" calling  onAppStarted(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(startedContext, 1);
    }

    @Override
    public final void onAppClosed(Context closeContext) {
        getLogger().debug(" calling  onAppClosed(Context) from SessionUserStateApp with app context ...");
        callRegisteredWatchers(closeContext, -1);
        // Watchers hear state -1 before any activity is finished, while closeContext is still a
        // live activity if it was one.
        finishActivity(closeContext);
    }

    @Override
    public final void onAppAttemptClose(Context closeContext) {
        getLogger().debug(" calling  onAppAttemptClose(Context) from SessionUserStateApp with app context ...");
        onAppClosed(closeContext);
    }

    @Override
    public final void onAppAttemptLogOut(Context logOutContext) {
        getLogger().debug(" calling  onAppAttemptLogout(Context) from SessionUserStateApp with app context ...");
        // With no session manager stored, the user counts as logged out. Otherwise
        // tryLogoutCurrentUser decides, and when it returns false no watcher is told anything and
        // a warning dialog is shown instead.
        boolean logged_out = _sessionManager == null || _sessionManager.tryLogoutCurrentUser(1112223333, true);
        if (!logged_out) {
            SessionDialogs.warnAboutOperationsInProgress(logOutContext);
        } else {
            onAppLogout(logOutContext);
        }
    }

    @Override
    public final void onAppLogout(Context logOutContext) {
        getLogger().debug(" calling  onAppLogout(Context) from SessionUserStateApp with app context ...");
        // State 3 reaches only watchers that also implement AppLogoutListener.
        callRegisteredWatchers(logOutContext, 3);
    }

    protected void finishActivity(final Context closeContext) {
        // Restart is disabled on every close, even when closeContext is null or not an activity
        // and so nothing gets finished.
        SessionManager.SessionGuard.setAllowRestart(false);
        // default behavior
        if(closeContext!=null && Activity.class.isAssignableFrom(closeContext.getClass())){
            // A FinishableActivity closes its own chain of activities. Any other activity uses
            // finishAffinity, which needs API 16, so on older releases nothing is finished.
            if(FinishableActivity.class.isAssignableFrom(Activity.class.cast(closeContext).getClass())){
                FinishableActivity finishableActivity = FinishableActivity.class.cast(closeContext);
                finishableActivity.closeAllSublimeActivities(true, 1112223333);
            }else {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                    Activity.class.cast(closeContext).finishAffinity();
                }
            }
        }
    }

    @Synchronous
    private void callRegisteredWatchers(Context c,int state) {
        getLogger().debug("Calling registered watchers on ap state {} from from SessionUserStateApp ...",state);
        if(_stateWatchersHoldRef!=null) {
            synchronized (_stateWatchersHoldRef) {
                // Iterating a copy lets a callback register or unregister watchers on this thread,
                // where the monitor is reentrant, without a ConcurrentModificationException. The
                // lock is still held during the callbacks, so other threads wait until all
                // watchers have run.
                final List<StrongWeakReference<AppStateWatcher>> stateWatchers =
                        new ArrayList<>(_stateWatchersHoldRef);
                for (StrongWeakReference<AppStateWatcher> iOnAppBaseStateChangedRef : stateWatchers) {
                    AppStateWatcher iOnAppBaseStateChanged =  iOnAppBaseStateChangedRef.get();
                    // When get() returns null the entry is skipped, but it stays in the list.
                    if(iOnAppBaseStateChanged!=null) {
                        switch (state) {
                            default:
                                break;
                            case -1: // closed
                                iOnAppBaseStateChanged.onAppClosed(c);
                                break;
                            case 1: // started
                                iOnAppBaseStateChanged.onAppStarted(c);
                                break;
                            case 2: // restarted
                                iOnAppBaseStateChanged.onAppReStarted(c);
                                break;
                            case 3: // logged out
                                if(AppLogoutListener.class.isAssignableFrom(iOnAppBaseStateChanged.getClass())) {
                                    AppLogoutListener.class
                                            .cast(iOnAppBaseStateChanged)
                                            .onAppLogout(c);
                                }
                                break;
                            case 21: // attempting close
                                if(AppLogoutListener.class.isAssignableFrom(iOnAppBaseStateChanged.getClass())) {
                                    AppLogoutListener.class
                                            .cast(iOnAppBaseStateChanged).onAppAttemptClose(c);
                                }
                                break;
                            case 31: // attempting log out
                                if(AppLogoutListener.class.isAssignableFrom(iOnAppBaseStateChanged.getClass())) {
                                    AppLogoutListener.class
                                            .cast(iOnAppBaseStateChanged).onAppAttemptLogOut(c);
                                }
                                break;
                        }
                    }
                }
            }
        }
        getLogger().debug("... calling registered watchers on ap state {} from from SessionUserStateApp done!",state);
    }

    /**
     * Returns false without storing anything if called before the first start has created the
     * list. The same watcher can be added more than once, and each add makes a separate entry that
     * is notified separately.
     */
    public final boolean registerWatcher(final AppStateWatcher iOnAppStateChanged,boolean asWeak) {
        getLogger().debug("Registering state watcher in SessionUserStateApp ...");
        boolean ok=false;
        if(_stateWatchersHoldRef!=null) {
            synchronized (_stateWatchersHoldRef) {
                ok=_stateWatchersHoldRef.add(new StrongWeakReference<AppStateWatcher>(iOnAppStateChanged,asWeak));
            }
        }
        return ok;
    }

    /**
     * Compares by equals, so every entry matching the watcher is removed, duplicates included; the
     * result is true if at least one entry was removed.
     */
    public final boolean unRegisterWatcher(final AppStateWatcher iOnAppStateChanged) {
        getLogger().debug("UnRegistering state watcher in SessionUserStateApp ...");
        List<StrongWeakReference<AppStateWatcher>> remove = new ArrayList<>();
        if(_stateWatchersHoldRef!=null){
            synchronized (_stateWatchersHoldRef){
                Iterator<StrongWeakReference<AppStateWatcher>> iter = _stateWatchersHoldRef.iterator();
                while(iter.hasNext()){
                    StrongWeakReference<AppStateWatcher>  iOnAppBaseSatateChangedRef=iter.next();
                    // Entries whose reference returns null never match and are left in place.
                    if(iOnAppBaseSatateChangedRef!=null){
                        AppStateWatcher iBaseStateChanged =iOnAppBaseSatateChangedRef.get();
                        if(iBaseStateChanged!=null && iBaseStateChanged.equals(iOnAppStateChanged)){
                            remove.add(iOnAppBaseSatateChangedRef);
                        }
                    }
                }
                _stateWatchersHoldRef.removeAll(remove);
            }
        }
        return remove.size()>0;
    }

    /**
     * Finds the running instance through the application context and registers the watcher with
     * asWeak set to true. Returns false if the application is not a SessionUserStateApp or the
     * instance has not yet created its list.
     */
    public static boolean registerListener(final AppStateWatcher iOnAppBaseStateChanged, Context c) {
        boolean ok=false;
        Context app_c = c.getApplicationContext();
        if(app_c!=null && SessionUserStateApp.class.isAssignableFrom(app_c.getClass())){
            SessionUserStateApp sessionUserStateApp = SessionUserStateApp.class.cast(app_c);
            ok =sessionUserStateApp.registerWatcher(iOnAppBaseStateChanged,true);
        }
        return ok;
    }

    @SuppressWarnings("unused")
    public static boolean unRegisterListener(final AppStateWatcher iOnAppBaseStateChanged, Context c) {
        boolean ok=false;
        Context app_c = c.getApplicationContext();
        if(app_c!=null && SessionUserStateApp.class.isAssignableFrom(app_c.getClass())){
            SessionUserStateApp sessionUserStateApp = SessionUserStateApp.class.cast(app_c);
            ok =sessionUserStateApp.unRegisterWatcher(iOnAppBaseStateChanged);
        }
        return ok;
    }
}
