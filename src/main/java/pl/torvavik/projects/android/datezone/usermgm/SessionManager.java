/*
 * Manages the signed-in user of the app: it holds the current user, drives the login flow by
 * starting login, web-authorization, registration and home activities, and tears the session down
 * on logout or exit. make() picks its constructor arguments out of an Object array by type, builds
 * an instance, runs ensureProperStart and marks the instance initialized only if that start
 * succeeds. When a proxy is present, the current user, the start-up and the initialized hook all
 * go to the proxy. State observers are kept in two lists that ensureProperStart creates, and
 * login, logout, pause, resume, enter and leave changes are sent to them as integer state codes.
 * The nested SessionGuard keeps static weak-reference registries and decides whether a guarded
 * activity may run, finishing it and optionally restarting the app when it may not.
 */
package pl.torvavik.projects.android.datezone.usermgm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.IBaseActivity;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.reference.StrongWeakReference;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.classes.UtilsClasses;
import pl.torvavik.monitoring.RemoteUserSession;
import pl.torvavik.os.android.firebase.IFirebaseApp;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.android.threads.IOnBootComponent;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.IConversationSet;
import pl.torvavik.os.managers.sessions.IGuarded;
import pl.torvavik.os.managers.sessions.IMessageSet;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.IRemoteUserSession;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.ISessionManagerProxy;
import pl.torvavik.os.managers.sessions.ISessionManagerServicesConnection;
import pl.torvavik.os.managers.sessions.ISettingsGuarded;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.managers.sessions.UserSession;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.activities.BootActivity;
import pl.torvavik.projects.android.common.activities.RegistrationVerifyMainViewActivity;
import pl.torvavik.projects.android.common.activities.VerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.dao.ConversationSet;
import pl.torvavik.projects.android.datezone.dao.MessageSet;
import pl.torvavik.projects.android.datezone.dao.UserSet;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.gui.registration.RegistrationActivityMainView;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.Result;
import pl.torvavik.projects.android.datezone.uncleaned.utils.Components;

/**
 * Serves as boot component, session manager and settings-guarded object at once, and asComponent
 * returns the instance itself. Every constructor is private, so instances come only from make() or
 * from code in this class; the asFactory form skips user-set initialization.
 */
@SuppressWarnings("unused")
public class SessionManager implements IOnBootComponent, ISessionManager<ISUser, ISettings, IPasswordStorage>, ISettingsGuarded {
	/**
	 * Held weakly so this manager does not keep the boot context alive; getWeakBootActivityContext
	 * returns null once it is collected or was never set.
	 */
	@Keep
	private WeakReference<Context> _bootActivityContextWeakRef;
	/**
	 * Nothing in this class takes this lock on its own; it exists for callers through the
	 * lockForWrite/releaseWriteLock and lockForRead/releaseReadLock pairs.
	 */
	@Keep
	private final ReentrantReadWriteLock _smLock = new ReentrantReadWriteLock();
	/**
	 * Starts true and is recomputed by setAuthorizationRequired each time setCurrentUser runs;
	 * checkObsoleteWebAuthorization reads it to choose login mode 1 over mode 2.
	 */
	private boolean _isAuthorizationRequired = true;

	/**
	 * Static so the static SessionGuard methods can log too; every message goes to the root logger
	 * of DLogger.
	 */
	@Keep
	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	/**
	 * Gates the extra trace and debug messages written by SessionGuard and the notifyUser*
	 * methods.
	 */
	@Keep
	protected static boolean isStrictDebugEnabled() {
		return DLogger.get().isStrictDebugEnabled();
	}

	@Keep
	public String getName() {
		return _name;
	}

	/**
	 * Set once in the constructor; getSettings passes it to SM.getInstance.
	 */
	@Keep
	private final String _name;
	/**
	 * When non-null, getCurrentUser, ensureProperStart (if the proxy refuses the default start)
	 * and onInitialized go to the proxy, and the proxy also answers createDefaultRemoteSession and
	 * initializeDefaultSMSC.
	 */
	@Keep
	private ISessionManagerProxy<ISessionManager<ISUser,ISettings,IPasswordStorage>> _iSessionManagerProxy;
	/**
	 * Set by make() after a successful start and cleared in the finally block of cleanup; volatile
	 * so a change is seen by other threads without locking.
	 */
	@Keep
	private volatile boolean _isInitialized;
	/**
	 * Called from make() only when ensureProperStart returned true.
	 */
	@Keep
	protected void setInitialized() {
		_isInitialized = true;
	}
	@Keep
	protected void setDeInitialized() {
		_isInitialized = false;
	}
	@Keep
	public boolean isExiting() {
		return _exiting;
	}
	/**
	 * Re-entry flag for cleanup: while it is true, a nested cleanup call returns true at once and
	 * does nothing.
	 */
	@Keep
	private boolean _exiting;
	/**
	 * True while the default ensureProperStart path runs, so getSettings skips its SM.getInstance
	 * call while the manager is still being built.
	 */
	@Keep
	private boolean _suppress;
	/**
	 * Set through setBinder and reset to null by cleanup.
	 */
	@Nullable
	private IBinder _rootBinder;
	/**
	 * The single guard instance; getGuardian returns it. An instance is needed only for the
	 * non-static guardOnSettings method, because all other guard state is static.
	 */
	@Keep
	private static SessionGuard sessionGuardian = new SessionGuard();
	/**
	 * Passed in through the constructor and never replaced; getPasswordStorage returns it.
	 */
	private IPasswordStorage _passwordStorage;
	private IUserSet _userSet;
	/**
	 * Filled with ConversationSet.getInstance() by initializeDAO, both on start and on each
	 * destroySession.
	 */
	private IConversationSet _conversationSet;
	private IMessageSet _messageSet;
	/**
	 * Package-visible and not assigned in this class; when non-null, onUserAuthorisedFromWeb
	 * authorizes the user for its "default" and "user" apps.
	 */
	IFirebaseApp _iFirebaseApp;
	/**
	 * Static registry of weakly held activities: those already sent to finish(), those exempt from
	 * the has-session test and those exempt from shutdown. The private constructor leaves the
	 * outer class's static field as the only instance.
	 */
	@Keep
	public static class SessionGuard {

		/**
		 * Activities that onGuardedIllegalState has finished; checkPendingFinishing scans it so an
		 * activity already on its way out is reported as pending. Entries leave only when
		 * initialize replaces the list, and cleared references are skipped when scanning.
		 */
		@Keep
		private static List<WeakReference<Activity>> _finishingActivityWeakReferences;
		/**
		 * Objects registered through setDontGuardSession; isSessionValid lets them through without
		 * asking the current user's session.
		 */
		@Keep
		private static List<WeakReference<IActivityGuarded>> _nonGuardedSessionObjectsList;
		/**
		 * Objects registered through setDontGuard; when the guarded lookup throws,
		 * checkAccessAllowed still returns true for them and no shutdown follows.
		 */
		@Keep
		private static List<WeakReference<IActivityGuarded>> _nonGuardedObjectsList;

		@Keep
		public static boolean isAllowingRestart() {
			return _allowRestart;
		}
		@Keep
		public static void setAllowRestart(boolean allowRestart) {
			_allowRestart = allowRestart;
		}
		/**
		 * Starts true through initialize; when false, onGuardedIllegalState still finishes a
		 * guarded activity but never calls startBoot.
		 */
		@Keep
		private static boolean _allowRestart;

		static {
			// Runs once when the class loads, so the three lists exist before any static method
			// uses them.
			initialize();
		}
		@Keep
		private static void initialize() {
			_finishingActivityWeakReferences = new ArrayList<>();
			_nonGuardedSessionObjectsList = new ArrayList<>();
			_nonGuardedObjectsList = new ArrayList<>();
			_allowRestart = true;
		}
		/**
		 * The argument is ignored; all three lists are replaced by new empty ones and restart is
		 * allowed again, which drops every earlier registration and finishing record.
		 */
		@Keep
		public void clean(SessionManager sessionManager) {
			initialize();
		}
		@Keep
		private SessionGuard() {
		}


		@Keep
		public interface IExtendedSettingsGuarded extends ISettingsGuarded {
		}

		@Keep
		public interface IActivityGuarded extends IBaseActivity, IGuarded {
		}

 		/**
 		 * Skips the has-session test and never restarts, even when restart is allowed.
 		 */
 		@Keep
		public static boolean checkAccessAllowedNoCheckSessionNoRestart(IActivityGuarded iActivityGuarded) {
			return checkAccessAllowed(iActivityGuarded, false, false);
		}

		/**
		 * Skips the has-session test but may restart the app on failure; guardExceptSession uses
		 * this form.
		 */
		@Keep
		public static boolean checkAccessAllowedNoCheckSessionRestart(IActivityGuarded iActivityGuarded) {
			return checkAccessAllowed(iActivityGuarded, false,true);
		}

		/**
		 * Strictest form: the current user must have a session unless the object is
		 * session-exempt, and a failed lookup may restart the app.
		 */
		@Keep
		protected static boolean checkAccessAllowedCheckSessionRestart(IActivityGuarded iActivityGuarded) {
			return checkAccessAllowed(iActivityGuarded, true,true);
		}

		/**
		 * Returns true when the try block finishes without an IllegalStateException. A failed
		 * session check returns false at once and does not finish anything. Only an
		 * IllegalStateException leads to the shutdown path, where the result is whether the object
		 * is registered through setDontGuard. Example: an unregistered activity whose
		 * getCurrentUser throws, with restart true and restart allowed, gets false, triggers
		 * startBoot and is finished.
		 */
		@Keep
		private static <G extends IActivityGuarded> boolean checkAccessAllowed(G
																					   guarded,
																			   boolean checkHasSession,
																			   boolean restart) {
			boolean nonGuardedObject;
			try {
				// The result is not used; the call sits inside the try so that an
				// IllegalStateException raised here goes to the catch below like one raised by the
				// session check.
				ISessionManager sessionManager = SM.getInstance(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME);
				// This denial only returns false; it records nothing and finishes nothing.
				if(checkHasSession && !isSessionValid(guarded, sessionManager)) return false;
				// Despite its name, true here only means access is allowed.
				nonGuardedObject = true;
			} catch (IllegalStateException ise) {
				nonGuardedObject = isNonGuardedObject(guarded);
				// The fourth argument is the exemption flag, so exempt objects are only logged
				// while guarded ones are shut down.
				onGuardedIllegalState(guarded,restart, ise,nonGuardedObject);
			}
			return nonGuardedObject;
		}
		/**
		 * Log prefix whose first placeholder is filled with MNAME in every onGuardedIllegalState
		 * message.
		 */
		@Keep
		private static final String MTAG = "{}:onGuardedIllegalState(G,boolean,IllegalStateException,boolean) ";
		@Keep
		private static final String MNAME = SessionGuard.class.getSimpleName();

		/**
		 * Returns true only when guarded is non-null and its getSettings() is non-null. Otherwise
		 * an IllegalStateException is built just to reach the local catch. With allow true it is
		 * only logged as a warning together with the invoking method name. With allow false it
		 * goes to onGuardedIllegalState, which may finish and restart a guarded activity. Both
		 * failure paths return false.
		 */
		@Keep
		private <ES extends ISettingsGuarded> boolean guardOnSettings(
				ES guarded,
				boolean restart,
				boolean allow) {
			try {
				ISettings settings = guarded != null? guarded.getSettings(): null;
				if(settings != null) {

				} else {
					throw new IllegalStateException(SessionManager.class.getSimpleName()+":guardOnSettings(ES " +
							"guarded," + allow +") not allowed null settings");
				}
			} catch (IllegalStateException ise) {
				// The message keeps its placeholders for the invoking method name and the
				// exception text passed to the warn call.
				String msg = SessionManager.class.getSimpleName()+":guardOnSettings(ES guarded," +allow +
						"from {} caught exception {}";
				if(allow) {
					getLogger().warn(msg, StackTraceInfo.getInvoking3NdMethodName(),ise.getMessage());
				} else {
					// allow is false on this branch and is passed as the exemption flag, so
					// onGuardedIllegalState always takes its shutdown branch from here.
					onGuardedIllegalState(
							guarded, restart,ise,
									allow);
				}
				return false;
			}
			return true;
		}

		/**
		 * Shuts down only when nonGuardedObject is false. For an IActivityGuarded it first
		 * restarts the app if asked and allowed, then records the activity and finishes it. Other
		 * IGuarded objects and exempt objects are only logged. Called from checkAccessAllowed and
		 * from the instance guardOnSettings.
		 */
		@Keep
		private static <G extends IGuarded> void onGuardedIllegalState(G guarded, boolean restart,
																  IllegalStateException ise, boolean
																  nonGuardedObject) {
			getLogger().info(MTAG+"processing due to {}",MNAME, ise.getMessage());
			getLogger().info(MTAG+"checking is object guarded...",MNAME);
			if(!nonGuardedObject) {
				getLogger().warn(MTAG+"object guarded so processing shutdown...",MNAME);
				if (guarded != null && IActivityGuarded.class.isAssignableFrom(guarded.getClass())) {
					IActivityGuarded iActivityGuarded = (IActivityGuarded) guarded;
					Activity guardedActivity = iActivityGuarded.getActivity();
					// Used only for log text; "nullActivity" stands in when the guarded object has
					// no activity.
					String activityName = guardedActivity != null ? guardedActivity.toString() : "nullActivity";
					getLogger().warn(MTAG+"processing activity finish()...",MNAME);
					getLogger().info(MTAG+"checking if restart is allowed and requested...",MNAME);
					// The restart runs before finish(), and startBoot receives the activity even
					// when it is null.
					if (restart && isAllowingRestart()) {
						getLogger().warn(MTAG+"calling startBoot on from {} !!!",MNAME, activityName);
						SessionGuard.startBoot(guardedActivity);
					}
 					if (guardedActivity != null) {
						// Recorded before finish() so a later checkPendingFinishing for the same
						// activity returns true.
						WeakReference<Activity> finishingActivityWeakReference =
								new WeakReference<>(guardedActivity);
						if (isStrictDebugEnabled()) {
							getLogger().trace(MTAG+"storing {} weak ref() ", MNAME, activityName);
						}
						_finishingActivityWeakReferences.add(finishingActivityWeakReference);
						// finish() is skipped for an activity that is already finishing, though
						// its reference is still recorded.
						if (!guardedActivity.isFinishing()) {
							if (isStrictDebugEnabled()) {
								getLogger().trace(MTAG+"calling finish() for {} ... ", MNAME, activityName);
							}
							guardedActivity.finish();
						}
					}
				}
				getLogger().info(MTAG+"finished !!!",MNAME);
			} else {
				getLogger().info(MTAG+"object not guarded so skipping shutdown...",MNAME);
			}
		}

		/**
		 * Session-exempt objects short-circuit, so getCurrentUser is not called for them. For
		 * others, getCurrentUser without a proxy throws IllegalStateException when no current user
		 * is set, and checkAccessAllowed catches that.
		 */
		@Keep
		private static boolean isSessionValid(IActivityGuarded iActivityGuarded, ISessionManager sessionManager) {
			return isNonGuardedSessionObject(iActivityGuarded) || sessionManager.getCurrentUser().getSession().hasSession();
		}

		/**
		 * With check false the access test never runs: the result is true only if the activity is
		 * already recorded as finishing.
		 */
		@Keep
		protected static <G extends IActivityGuarded> boolean checkOnlyPendingFinishing(G
																						guarded) {
			return checkPendingFinishing(guarded, false, false);
		}

		/**
		 * Returns true when the guarded activity matches, by equals, a live entry in the finishing
		 * list. Otherwise, only when check is true, it runs checkAccessAllowed without restart and
		 * returns true if access is denied. Example: check and checkHasSession both true, the
		 * activity not in the list and the user without a session gives true.
		 */
		@Keep
		protected static <G extends IActivityGuarded> boolean checkPendingFinishing(G
																							guarded, boolean check, boolean checkHasSession) {
			if (guarded != null && IActivityGuarded.class
					.isAssignableFrom(guarded.getClass())) {
				IActivityGuarded iActivityGuarded = (IActivityGuarded) guarded;
				for (WeakReference<Activity> faRef : _finishingActivityWeakReferences) {
					if (faRef != null) {
						@Nullable
						Activity finishingActivity = faRef.get();
						if (finishingActivity != null) {
							/* compare finishing activity  */
							if (finishingActivity.equals(iActivityGuarded.getActivity())) {
								/* already pending finish */
								return true;
							}
						}
					}
				}
			}
			/* not found for the one*/
			return check && !checkAccessAllowed(guarded, checkHasSession, false);
		}

		/**
		 * Restarts the app through restartViaInstrumentation.
		 */
		@Keep
		protected static void startBoot(Context context) {
			restartViaInstrumentation(context);
		}

		/**
		 * No duplicate check: registering the same object twice adds two references, and each
		 * unSetDontGuard call removes only the first one found.
		 */
		@Keep
		protected static <N extends IActivityGuarded> void setDontGuard(N obj) {
			_nonGuardedObjectsList.add(new WeakReference<>(obj));
		}

		/**
		 * Removes the exact reference object found by getNonGuardedObjectRef; returns false when
		 * the object was not registered or its reference has been cleared.
		 */
		@Keep
		protected static <N extends IActivityGuarded> boolean unSetDontGuard(N obj) {
			WeakReference<N> nonguardedObjectRef = getNonGuardedObjectRef(obj);
			return nonguardedObjectRef != null && _nonGuardedObjectsList.remove(nonguardedObjectRef);
		}

		/**
		 * Same as setDontGuard but for the session-exemption list checked by isSessionValid.
		 */
		@Keep
		protected static <N extends IActivityGuarded> void setDontGuardSession(N obj) {
			_nonGuardedSessionObjectsList.add(new WeakReference<>(obj));
		}

		@Keep
		protected static <N extends IActivityGuarded> boolean unSetDontGuardSession(N obj) {
			WeakReference<N> nonguardedObjectRef = getNonGuardedSessionObjectRef(obj);
			return nonguardedObjectRef != null && _nonGuardedSessionObjectsList.remove(nonguardedObjectRef);
		}

		/**
		 * Returns the first reference whose live referent equals toCheck, or null. Cleared
		 * references never match. The unchecked cast hands back the list's own reference object,
		 * so List.remove can find it by identity.
		 */
		@SuppressWarnings("unchecked")
		@Keep
		protected static <N> WeakReference<N> getNonGuardedSessionObjectRef(N toCheck) {
			WeakReference<N> nonguardedObjectRefOrNull = null;
			synchronized (_nonGuardedSessionObjectsList) {
				for (WeakReference<IActivityGuarded> reference : _nonGuardedSessionObjectsList) {
					IActivityGuarded o = reference.get();
					if(o != null && o.equals(toCheck)) {
						nonguardedObjectRefOrNull = (WeakReference<N>) (WeakReference) reference;
						break;
					}
				}
			}
			return nonguardedObjectRefOrNull;
		}

		@SuppressWarnings("unchecked")
		@Keep
		protected static <N> WeakReference<N> getNonGuardedObjectRef(N toCheck) {
			WeakReference<N> nonguardedObjectRefOrNull = null;
			synchronized (_nonGuardedObjectsList) {
				for (WeakReference<IActivityGuarded> reference : _nonGuardedObjectsList) {
					IActivityGuarded o = reference.get();
					if(o != null && o.equals(toCheck)) {
						nonguardedObjectRefOrNull = (WeakReference<N>) (WeakReference) reference;
						break;
					}
				}
			}
			return nonguardedObjectRefOrNull;
		}

		/**
		 * True while toCheck is registered and still reachable through its weak reference.
		 */
		@Keep
		protected static <N> boolean isNonGuardedSessionObject(N toCheck) {
			WeakReference<N> nonguardedObjectRef = getNonGuardedSessionObjectRef(toCheck);
			return nonguardedObjectRef != null;
		}

		@Keep
		protected static <N> boolean isNonGuardedObject(N toCheck) {
			WeakReference<N> nonguardedObjectRef = getNonGuardedObjectRef(toCheck);
			return nonguardedObjectRef != null;
		}
	}

	/**
	 * Read by getSettings to decide whether to call SM.getInstance.
	 */
	@Keep
	protected boolean isSuppressed() {
		return _suppress;
	}

	@Keep
	protected void suppress(boolean bool) {
		_suppress = bool;
	}
	/**
	 * Null until initializeSIHandSMSC creates it during a default start.
	 */
	@Override
    public ISessionManagerServicesConnection getSessionManagerServicesConnection() {
        return _sessionManagerServicesConnection;
    }
    private ISessionManagerServicesConnection _sessionManagerServicesConnection;
	@Override
	@Nullable
	public IBinder getRootBinder() {
		return _rootBinder;
	}
@Override
public void setBinder(IBinder binder) {
	_rootBinder = binder;
}
	private IRemoteUserSession _remoteUserSession;

	/**
	 * Marks the previous user logged out and withdraws its web authorization; a missing session or
	 * web part is skipped. setCurrentUser calls it while it still holds the previous user's write
	 * lock.
	 */
	private void tryCleanupUser(ISUser tmpUser) throws Exception {
		UserSession userSession = tmpUser.getSession();
		if(userSession != null) {
			userSession.setLoggedIn(false);
		}
		WebAccountSession webAccountSession = tmpUser.getUserWebPart();
		if(webAccountSession != null) {
			webAccountSession.authorize(false);
		}
	}
	@Override
	public IRemoteUserSession getRemoteUserSession() {
		return _remoteUserSession;
	}

	@Keep
	protected ISessionManagerProxy<ISessionManager<ISUser,ISettings,IPasswordStorage>>
	getSessionManagerProxy() {
		return _iSessionManagerProxy;
	}
	@Keep
	protected void setSessionManagerProxy(ISessionManagerProxy<ISessionManager<ISUser,
														ISettings,IPasswordStorage>> iSessionManagerProxy) {
		this._iSessionManagerProxy = iSessionManagerProxy;
	}
	/**
	 * Every proxy delegation in this class tests this first.
	 */
	@Keep
	protected boolean hasSessionManagerProxy() {
		return _iSessionManagerProxy != null;
	}
	@Override
	@Keep
	public Context getAppContext() {
		// Taken from the settings; null when the manager was built without settings.
		return _settings != null ? _settings.getContext() : null;
	}

	@Override
	@Keep
	public void setWeakBootActivityContext(Context context) {
		// Replaces any earlier boot context reference.
		this._bootActivityContextWeakRef = new WeakReference<>(context);
	}
	@Keep
	public Context getWeakBootActivityContext() {
		return _bootActivityContextWeakRef != null ? _bootActivityContextWeakRef.get() : null;
	}

	/**
	 * Outside suppression, SM.getInstance is called with this manager's name and its result
	 * discarded before the stored settings are returned.
	 */
	@Override
	@Keep
	public ISettings getSettings() {
		if(!isSuppressed()) {
			SM.getInstance(this.getName());
		}
		return _settings;
	}

	@Keep
	private final ISettings _settings;
	/**
	 * Always throws, so no instance can be built without a name.
	 */
	@Keep
	private SessionManager() throws InstantiationException {
		throw new InstantiationException("Cant use this constructor");
	}
	/**
	 * Chains to the five-argument constructor with null settings, storage and proxy.
	 */
	@Keep
	private SessionManager(boolean asFactory, String name) {
		this(asFactory,name,null,null);
	}

	@Keep
	private SessionManager(String name, ISettings settings, IPasswordStorage passwordStorage) {
		this(false,name, settings, passwordStorage);
	}

	@Keep
	private SessionManager(String name,
                           ISettings settings,
                           IPasswordStorage passwordStorage,
                           ISessionManagerProxy iSessionManagerProxy) {
		this(false,name, settings, passwordStorage, iSessionManagerProxy);
	}

	@Keep
	private SessionManager(boolean asFactory, String name, ISettings settings, IPasswordStorage
			passwordStorage) {
		this(asFactory, name, settings, passwordStorage, null);
	}

	/**
	 * Every other constructor chains here. Fields are stored first; unless asFactory,
	 * UserSet.initialize receives a callback that stores the new set through attachUserSet, and
	 * _userSet stays null until that callback runs.
	 */
	@Keep
	private SessionManager(boolean asFactory, String name,
						   ISettings settings, IPasswordStorage passwordStorage,
						   ISessionManagerProxy<ISessionManager<ISUser,ISettings,IPasswordStorage>>
								   iSessionManagerProxy) {

		this._name = name;
		this._iSessionManagerProxy = iSessionManagerProxy;
		this._settings = settings;
		this._passwordStorage = passwordStorage;
		if(!asFactory) {
			UserSet.initialize(this,new IUserSet.OnUserSetInitialized() {
				@Override
				public void onNewSet(IUserSet userSet) {
					attachUserSet(userSet);
				}
			});
		}

	}

    /**
     * The caller must release the lock on the same thread through releaseWriteLock;
     * ReentrantReadWriteLock throws IllegalMonitorStateException when a thread that does not hold
     * it unlocks.
     */
    public void lockForWrite() {
        _smLock.writeLock().lock();
	}

	public void releaseWriteLock() {
		_smLock.writeLock().unlock();
	}

	/**
	 * Read holders share the lock; a writer waits until every read lock is released with
	 * releaseReadLock.
	 */
	@Override
	public void lockForRead() {
		_smLock.readLock().lock();
	}

	@Override
	public void releaseReadLock() {
		_smLock.readLock().unlock();
	}

	@Override
	public IUserSet getUserSet() {
		return _userSet;
	}

	@Override
	public IConversationSet getConversationSet() {
		return _conversationSet;
	}

	@Override
	public IMessageSet getMessageSet() {
		return _messageSet;
	}

	@Override
	public IPasswordStorage getPasswordStorage() {
		return _passwordStorage;
	}

	/**
	 * Target of the UserSet.initialize callback set up in the constructor.
	 */
	@Keep
	private void attachUserSet(IUserSet userSet) {
		_userSet = userSet;
	}
	/**
	 * Does nothing while no user set has been attached.
	 */
	@Keep
	protected void fillUserSet() {
		IUserSet userSet = getUserSet();
		if(userSet != null) {
			userSet.fillUsingSessionManager();
		}
	}
	/**
	 * Synchronized so two starts cannot interleave. If a proxy refuses the default start, its own
	 * ensureProperStart decides the result. The default path returns false for a null context
	 * without touching anything. Otherwise it fills users, builds the DAO sets, creates fresh
	 * observer lists, starts components, then optionally creates the service connection and the
	 * remote session, and returns true.
	 */
	@Keep
	protected synchronized boolean ensureProperStart(Context context) {
		if(hasSessionManagerProxy() && !getSessionManagerProxy().defaultEnsureProperStart()) {
			getLogger().warn("{}:ensureProperStart() " +
					"skipping default implementation execution as proxy unwanted!");
			return getSessionManagerProxy().ensureProperStart(new Class[]{Context.class},new
					Object[]{context});
		} else {
			getLogger().info("{}:ensureProperStart() " +
					"default implementation execution!");
			if(context != null) {
				// Suppression keeps getSettings, called below, from calling SM.getInstance while
				// the manager is half built.
				suppress(true);

				fillUserSet();

				initializeDAO(true);

				// Fresh lists drop any observer registered before this start. Before this point
				// registerUserStateChangedListener adds nothing, because both lists are still
				// null.
				this._userStateCallerList = new ArrayList<>();
				this._userStateCallerListWithComponent = new ArrayList<>();

				ensureRequiredComponentsStarted(context,getSettings());

				// Without a proxy this is always true, so the handler and connection are created.
				if(initializeDefaultSMSC()) {
					initializeSIHandSMSC();
				} else {
					getLogger().warn("{}:ensureProperStart() " +
							"skipping SMSC initialization!");
				}

				// Without a proxy a new RemoteUserSession bound to this manager replaces any
				// earlier one.
				if(createDefaultRemoteSession()) {
					_remoteUserSession =  new RemoteUserSession(this);
				} else {
					getLogger().warn("{}:ensureProperStart() " +
							"skipping RemoteSession initialization!");
				}

				suppress(false);

				getLogger().info("{}:ensureProperStart() " +
						"default implementation execution done!");

				return true;
			} else {
				getLogger().warn("{}:ensureProperStart() " +
						"default implementation execution failed!");
				return false;
			}
		}
	}

	/**
	 * True without a proxy; otherwise the proxy decides.
	 */
	@Keep
	protected boolean createDefaultRemoteSession() {
		return _iSessionManagerProxy == null || _iSessionManagerProxy.createDefaultRemoteSession();
	}
	@Keep
	protected  boolean initializeDefaultSMSC() {
		return _iSessionManagerProxy == null || _iSessionManagerProxy.initializeDefaultSMSC();
	}
	/**
	 * Initializes the conversation and message sets and caches their instances. It runs on start
	 * and again in destroySession, which resets both.
	 */
	@Keep
	private void initializeDAO(boolean destroy) {
		ConversationSet.initialize(this);
		_conversationSet = ConversationSet.getInstance();
		MessageSet.initialize(this);
		_messageSet = MessageSet.getInstance();
	}
	@Keep
	private void ensureRequiredComponentsStarted(Context context,ISettings settings) {
		Components.start(context, settings);
	}
	private ServiceInformHandler _serviceInformHandler;
	/**
	 * Creates the handler and the services connection only once; later calls keep the existing
	 * objects.
	 */
	@Keep
	private void initializeSIHandSMSC() {
		if(_serviceInformHandler == null) {
			_serviceInformHandler = new ServiceInformHandler();
		}
		if(_sessionManagerServicesConnection == null) {
			_sessionManagerServicesConnection = new SessionManagerServicesConnection(this,
					_serviceInformHandler,true);
		}
	}
	/**
	 * Destroys the user's session, resets the DAO sets, clears stored preferences and makes the
	 * user set's empty user current. Going through setCurrentUser means the replaced user is also
	 * logged out and unauthorized. A user set must be attached, since getUserSet() is
	 * dereferenced.
	 */
	@Keep
	private void destroySession(ISettings settings,ISUser user) {
		if(user != null) {
			UserSession session = user.getSession();
			if (session != null) {
				session.destroy(this);
			}
		}
		initializeDAO(false);

		if(settings != null) {
			settings.cleanupPreferences();
		}
		setCurrentUser(settings,getUserSet().getEmpty(),true);
	}

	/**
	 * Returns true on every path that completes. The first call sets _exiting, unbinds services,
	 * destroys the session, optionally kills this package's background processes, clears the
	 * binder and asks the settings for a deinitialized state. The finally block clears
	 * _isInitialized and _exiting even when a step throws, so a later cleanup can run again.
	 * Settings must be non-null here, because requestDeinitializedState is called on them.
	 */
	@Override
	@Keep
	public boolean cleanup(boolean gracefulExiting) {
		if(!isExiting()) {
			/* set is exiting ...*/
			_exiting = true;
			try {

				Context context = getAppContext();

				shutdownNotService(context,true);

				ISUser user = getCurrentUser();
				ISettings settings = getSettings();

				destroySession(settings,user);
				if (gracefulExiting) {
					if (context != null) {
						// killBackgroundProcesses is the Android ActivityManager call and targets
						// this app's own package name.
						ActivityManager am = (ActivityManager) context.getSystemService
								(Context.ACTIVITY_SERVICE);
						String  packageName = UtilsContext.getContextPackageName(context);
						am.killBackgroundProcesses(packageName);
					}
				}
				setBinder(null);

				settings.requestDeinitializedState();
				return true;
			} finally {
				setDeInitialized();
				_exiting = false;
			}
		}
		return true;
	}

	/**
	 * Reconnects are turned off before the services are unbound. Nothing happens when no
	 * connection was created.
	 */
	@Keep
	private void shutdownNotService(Context context, boolean onlyUnbind) {
		ISessionManagerServicesConnection sessionManagerServicesConnection=
				getSessionManagerServicesConnection();
		if(sessionManagerServicesConnection != null) {
 			sessionManagerServicesConnection.setAllowReconnect(false);
			sessionManagerServicesConnection.doUnbindServices(context);
		}
	}
	/**
	 * Example: a without-login user gets requiresWebParts false, no clean session request and
	 * loggedIn true at once; a login user with requestNewSession true gets requiresWebParts true,
	 * a clean session request and loggedIn false. A null user is ignored.
	 */
	@Keep
	private void createSession(ISUser selectedUser, boolean requestNewSession) {
		if(selectedUser != null) {
			boolean withoutLogin = selectedUser.getBaseData().isWithoutLogin();
			UserSession session = selectedUser.getSession();
			session.initialize(this);
			session.setRequiresWebParts(!withoutLogin);
			session.requestCleanSession(!withoutLogin && requestNewSession);
			session.setLoggedIn(withoutLogin);
		}
	}

	@Override
	public void checkLogin(int activityRegCode) {
		checkLogin(getSettings(), activityRegCode);
	}

	/**
	 * Decision chain: with no session, LoginActivity starts; with a session that is not logged in,
	 * login mode 4 is set first; an invalid session goes to web authorization; a valid one goes to
	 * onUserAuthorisedFromWeb. With null settings the context is null and no activity starts,
	 * though the checks still run.
	 */
	private void checkLogin(ISettings settings, int activityRegCode) {
		Context context = settings != null ? settings.getContext() : null;
		ISUser currentUSer = getCurrentUser();

		if(!currentUSer.getSession().hasSession()) {
			startLoginActivity(context, activityRegCode);
		} else {
			if(!currentUSer.getSession().isLoggedIn()) {
				currentUSer.getUserWebPart().setLoginMode(4);
			}
			if(!currentUSer.getSession().isValid()) {
				checkObsoleteWebAuthorization(context,activityRegCode,currentUSer);
			} else {
				/* session is valid */
					onUserAuthorisedFromWeb(settings, currentUSer, activityRegCode);
			}
		}
	}

	/**
	 * Reads the activation for users that are not new, imports favorites, starts the home
	 * activity, authorizes the "default" and "user" Firebase apps when present, sends the
	 * logged-in accounting event and calls observers with state 1. A missing activation or
	 * favorites file is only logged. Settings must be non-null, because getContext is called on
	 * them.
	 */
	private void onUserAuthorisedFromWeb(ISettings settings, ISUser currentUSer, int
			activityRegCode) {
		Context appContext = settings.getContext();
		try {
			if(!currentUSer.getBaseData().isNew()) {
				currentUSer.getActivation().readActivation(this);
			}
		} catch (InstantiationException e) {
			getLogger().warn("Didn't found user activation!");
			if(getLogger().isTraceEnabled()) {
				getLogger().warn(e.getMessage());
			}
		}
		UserFavorites favorites = currentUSer.getProfile().getFavorites();
		if (favorites != null) {
			try {
				favorites.importFromFavoritesDirFile(appContext,currentUSer);
			} catch (InstantiationException e) {
				e.printStackTrace();
				getLogger().warn("Didn't found user favorites!");
				if (getLogger().isTraceEnabled()) {
					getLogger().warn(e.getMessage());
				}
			}
		}
		startHomeActivity();

		if(_iFirebaseApp != null) {
			/* auth user for default firebase app */
			_iFirebaseApp.get("default").authUser(this);
			/* auth for UserApp */
			_iFirebaseApp.get("user").authUser(this);
		}

		/* report User logged in event */
		getSettings().getEventsInterface().sendAccountingEvent(EventsInterfaces.AccountEvent.ACCOUNT_LOGGED_IN_ACCOUNT_EVENT,currentUSer
						.getBaseData().getLogin());
		/* call state callers */
		reCallStateObservers(1, currentUSer);
	}


	/**
	 * Uses the manager's own settings for the full overload.
	 */
	@Override
	public boolean tryLogoutCurrentUser(int regCode,boolean shouldReLogIn) {
		return tryLogoutCurrentUser(getSettings(), regCode, shouldReLogIn);
	}

	@Override
	public boolean tryLogoutCurrentUser(ISettings settings, int regCode, boolean shouldReLogIn) {
		Context appContext = settings.getContext();
		ISUser currentUser = getCurrentUser();
		ILock lock = currentUser.getLock();
		boolean lockedForWrite =  lock.isLockedForWrite();
		/* check is by thread locked for write */
		if (!lockedForWrite || lock.isWriteLockedByCurrentThread()) {
			/* report User logged out event */
			reCallStateObservers(-1, currentUser);
			settings.getEventsInterface().sendAccountingEvent(EventsInterfaces.AccountEvent.ACCOUNT_LOGGED_OUT_ACCOUNT_EVENT
					,currentUser.getBaseData().getLogin());
			destroySession(settings,currentUser);
			if (shouldReLogIn) {
				checkLogin(settings, regCode);
			} else {
				/* shutdown service */
				shutdownNotService(appContext,false);
				/* report Exiting event */
				settings.getEventsInterface().sendAccountingEvent(EventsInterfaces.AccountEvent.ACCOUNT_APP_EXIT
						,currentUser.getBaseData().getLogin());
			}
			return true;
		}
		return false;
	}

	@Override
	@NonNull
	public ISUser getCurrentUser() throws IllegalStateException {
		ISUser current;
		if(!hasSessionManagerProxy()) {
			current = getUserSet().getCurrent();
			if (current == null) {
				throw new IllegalStateException("User initialization(get) error in SessionManager - " +
						"CURRENT not initialized");
			} else {
				return getUserSet().getCurrent();
			}
		} else {
			current = getSessionManagerProxy().getCurrentUser();
		}
		return current;
	}

	/**
	 * A null user throws before any lock is taken. The new user's lock is taken first, then the
	 * previous user's lock. After the swap the stored login and the authorization flag are
	 * updated. The finally block releases the new user's lock, cleans up the previous user (a
	 * failure is only logged) and finally releases the previous user's lock.
	 */
	private void setCurrentUser(ISettings settings, ISUser currentUser,boolean fromDestroy) {
		if(currentUser == null) {
			throw new IllegalStateException("User initialization(set) error in SessionManager - " +
					"trying to set null User!");
		}
		IUserSet userSet =  getUserSet();
		/* lock new current user for write before operation */
		currentUser.getLock().lockForWrite();
		ISUser tmpUser = userSet.getCurrent();
		/* lock previous current user for write before cleanup */
		userSet.getCurrent().getLock().lockForWrite();
		try {
 			userSet.setCurrent(currentUser);
			// Without a proxy this returns the object just set, so the release in the finally
			// block hits the same lock taken above.
			currentUser = getCurrentUser();
			IBaseData baseData = currentUser.getBaseData();
			// A missing base data stores a null login.
			String login = baseData != null ? baseData.getLogin() : null;
			settings.setStoredUserLogin(login);
			setAuthorizationRequired(currentUser);
		} finally {
			/* unlock current user on set operation finished */
			currentUser.getLock().releaseWriteLock();
			try {
				tryCleanupUser(tmpUser);
			} catch (Exception e) {
				getLogger().warn("Cleanup tmpUser failed: {}", e.getMessage());
			} finally {
				tmpUser.getLock().releaseWriteLock();
			}
		}
	}

	@Override
	public void onAuthorizedFromWeb(int regCode, ISUser authorizedUser) {
		onAuthorizedFromWeb(getSettings(),regCode,authorizedUser);
	}
	/**
	 * The user is marked logged in and updated in the user set before checkLogin runs again, so
	 * the check sees the logged-in state.
	 */
	private void onAuthorizedFromWeb(ISettings settings, int regCode, ISUser authorizedUser){
 			authorizedUser.getSession().setLoggedIn(true);
 			authorizedUser.update(getUserSet());
 			checkLogin(settings,regCode);
	}
	/**
	 * Both branches open AuthOnWebActivity; only the web part's login mode differs, 1 when
	 * authorization is required or a clean session was requested, otherwise 2.
	 */
	private void checkObsoleteWebAuthorization(Context context, int activityRegCode, ISUser currentUSer) {
		if(isAuthorizationRequired() || currentUSer.getSession().cleanSessionRequested() ) {
				currentUSer.getUserWebPart().setLoginMode(1);
				startAuthOnWeb(context,activityRegCode);
		} else {
			currentUSer.getUserWebPart().setLoginMode(2);
			startAuthOnWeb(context,activityRegCode);
		}
	}


	public boolean isAuthorizationRequired() {
		return _isAuthorizationRequired;
	}

	/**
	 * Example: a user with a clean session requested, or with a PHPSESSID that is null or empty,
	 * makes authorization required; a user with a non-empty PHPSESSID and no clean request makes
	 * it not required.
	 */
	public void setAuthorizationRequired(ISUser user) {
		String phpsessid = user.getUserWebPart().getPHPSESSID();
		_isAuthorizationRequired = user.getSession().cleanSessionRequested() || phpsessid == null || phpsessid.isEmpty();
	}

	@Override
	public void setToLogin(int activityRegCode,ISUser selectedUser, boolean checkLogin, boolean requestNew) {
		setToLogin(getSettings(),activityRegCode,selectedUser,checkLogin,requestNew);
	}

	/**
	 * Short form: the login check runs and no new session is requested.
	 */
	@Override
	public void setToLogin(int activityRegCode,ISUser selectedUser) {
		setToLogin(getSettings(),activityRegCode,selectedUser,true,false);
	}

	/**
	 * setCurrentUser runs first, so the previous user is cleaned up before createSession sets up
	 * the session of the user who is now current. The accounting event follows, and checkLogin
	 * runs last and only when asked.
	 */
	private void setToLogin(ISettings settings, int activityRegCode, ISUser selectedUser, boolean checkLogin, boolean requestNew) {

		setCurrentUser(settings,selectedUser,false);
		createSession(selectedUser,requestNew);

		settings.getEventsInterface().sendAccountingEvent(EventsInterfaces.AccountEvent.LOGIN_STARTED_EVENT,
				selectedUser.getBaseData().getLogin());

		/* start login process */
		if(checkLogin) {
			checkLogin(settings, activityRegCode);
		}
	}

	/**
	 * Requires an attached user set; true when it has a default user.
	 */
	@Override
	public boolean isDefaultUserSet() {
		return getUserSet().getDefault() != null;
	}

	/**
	 * A null context starts nothing, without logging.
	 */
	private void startLoginActivity(Context context, int dzLoginRegCode) {
		if(context != null) {
			Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,LoginActivity
					.class,dzLoginRegCode );
			context.startActivity(intent);
		}
	}

	private void startAuthOnWeb(Context context, int authRegCode) {
		if(context != null) {
			Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
					AuthOnWebActivity.class,authRegCode);
			context.startActivity(intent);

		}
	}

	@Override
	public void startRegistrationActivity(Context context,int regCode) {
		startRegistrationActivity(context,regCode,null);
	}

	/**
	 * Extras are copied into the intent only when a bundle is given.
	 */
	@Override
	public void startRegistrationActivity(Context context,int regCode,Bundle data) {
		if(context != null) {
			Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
					RegistrationActivityMainView.class,regCode);
			if(data != null) {
				intent.putExtras(data);
			}
			context.startActivity(intent);
		}
	}

	@Override
	public void startPreRegistrationActivity(Context context,int regCode) {
		if(context != null) {
			Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
					RegistrationVerifyMainViewActivity.class,regCode);
			context.startActivity(intent);
		}
	}
	@Override
	public void startVerifyActivity(Context context,int regCode) {
		if(context != null) {
			Intent intent = UtilsIntent.getAutoFinishOnNewIntentIntent(context,
					VerifyMainViewActivity.class,regCode);
			context.startActivity(intent);
		}
	}
	/**
	 * Uses the app context from settings; with no settings the context is null and no activity
	 * starts.
	 */
	@SuppressWarnings("unused")
	public void startHomeActivity() {
		startHomeActivity(getAppContext(),Classes.CLASS_HOME_ACTIVITY);
	}
	@SuppressWarnings("unused")
	public void startHomeActivity(Context context, Class homeActivityClass) {
		startHomeActivity(context,homeActivityClass,false);
	}
	/**
	 * onlyReorder goes to UtilsIntent.getHomeIntent to build the intent.
	 */
	@SuppressWarnings("unused")
	public void startHomeActivity(Context context, Class homeActivityClass, boolean
			onlyReorder) {
		if(context  != null) {
			Intent dzHomeIntent = UtilsIntent.getHomeIntent(homeActivityClass,
                                    context, onlyReorder);
			context.startActivity(dzHomeIntent);
		}
	}

	/**
	 * Starts BootActivity with an auto-finish new-task intent carrying the given request code.
	 */
	@SuppressWarnings("unused")
	private void startMainActivity(Context context, int mainRegCode) {
		if(context != null) {
			Intent intent = UtilsIntent.getAutoFinishNewTaskIntent(context,BootActivity
					.class,mainRegCode);
			context.startActivity(intent);
		}
	}
	/**
	 * Logged at error level with the calling class and method before the restart is handed to
	 * ActivityManagerDefault; the return value is that call's result.
	 */
	@SuppressWarnings("unused")
	public static boolean restartViaInstrumentation(Context context) {
		getLogger().error(
				"Restart app via instrumentation" +
						" via SessionManager called" +
						" from class: {} method: {}" ,
				StackTraceInfo.getInvokingClassName(),
				StackTraceInfo.getInvokingMethodName());
		return ActivityManagerDefault.restartAppViaUInstrumentationNoLaunch(context);
	}

	@Keep
	public static SessionGuard getGuardian() {
		return sessionGuardian;
	}

	/**
	 * Inverts the guard: true means access was denied, which also finishes the activity and may
	 * restart the app because restart is requested.
	 */
	@Keep
	public static boolean guardExceptSession(SessionGuard.IActivityGuarded iActivityGuarded) {
		getGuardian();
		return !SessionGuard.checkAccessAllowedNoCheckSessionRestart(iActivityGuarded);
	}

	/**
	 * Registers the object as session-exempt, then returns what SM.getInstanceNoThrow gives for
	 * the default manager name.
	 */
	@Keep
	public static <E extends SessionGuard.IActivityGuarded> ISessionManager setDontGuardSession(E obj) {
		getGuardian();
		SessionGuard.setDontGuardSession(obj);
		return SM.getInstanceNoThrow(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME);
	}

	/**
	 * Registers the object as shutdown-exempt, then returns the same default lookup as
	 * setDontGuardSession.
	 */
	@Keep
	public static <E extends SessionGuard.IActivityGuarded> ISessionManager setDontGuard(E obj) {
		getGuardian();
		SessionGuard.setDontGuard(obj);
		return SM.getInstanceNoThrow(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME);
	}

	/**
	 * With allow true and restart false, missing settings only cause a warning; the result says
	 * whether settings were present.
	 */
	@Keep
	public static <ES extends ISettingsGuarded> boolean dontGuardOnSettings(ES guarded) {
		return guardOnSettings(guarded, false, true);
	}

	/**
	 * allow is passed as true, so missing settings are only logged and the restart flag is not
	 * acted on.
	 */
	@Keep
	public static <ES extends ISettingsGuarded> boolean guardNullOrIllegalSettings(ES guarded, boolean restart) {
		return guardOnSettings(guarded, restart, true);
	}

	/**
	 * Goes through the single guard instance because the guard's settings check is an instance
	 * method.
	 */
	@Keep
	public static <ES extends ISettingsGuarded> boolean guardOnSettings(ES guarded, boolean restart, boolean allow) {
		return getGuardian().guardOnSettings(guarded, restart, allow);
	}


	// user watching observers region -----

	public boolean doSafeIsCurrentUserLoggedIn() {
		// False when there is no current user or it has no session.
		return getUserSet().getCurrent() != null && getUserSet().getCurrent().getSession() != null && getUserSet().getCurrent().getSession().isLoggedIn();
	}

	/**
	 * Looks up without registering; true when an equal observer is already in the plain observer
	 * list.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean isRegisteredUserStateChangedListener(Result.IOnUserStateChanged<ISUser> userStateChangedObserver) {
		return queryRegister(userStateChangedObserver,false,false);
	}
	/**
	 * Passes true as the wrap flag, which becomes asStrongWeakRef in
	 * registerUserStateChangedListener.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean registerStrongIfNotRegistered(Result.IOnUserStateChanged
			userStateChangedObserver) {
		return registerIfNotRegistered(userStateChangedObserver,true);
	}
	@SuppressWarnings("unused")
	public boolean registerIfNotRegistered(Result.IOnUserStateChanged
			userStateChangedObserver,boolean wrapAsWeak) {
		return queryRegister( userStateChangedObserver,true,wrapAsWeak);
	}
	/**
	 * Returns the state before the call, not whether a registration happened. Example: the first
	 * call with register true returns false and adds the observer, and a second call returns true
	 * and adds nothing. Only the plain observer list is searched.
	 */
	@SuppressWarnings("unused")
	public boolean queryRegister(Result.IOnUserStateChanged userStateChangedObserver, boolean
			register, boolean asStrongWeakRef) {
		boolean registered = getCallStateObservers(userStateChangedObserver) != null;
		if(!registered && register) {
			registerUserStateChangedListener(userStateChangedObserver, asStrongWeakRef);
		}
		return registered;
	}
	@SuppressWarnings("unused")
	@Override
	public ISUser registerStrongUserStateChangedListener(Result.IOnUserState<ISUser> userStateChangedObserver) {
		return registerUserStateChangedListener(userStateChangedObserver,true);
	}
	/**
	 * No duplicate check here, so repeated calls add repeated entries. An observer that implements
	 * both interfaces goes into both lists. A null observer leaves the class null, and
	 * Class.isAssignableFrom(null) throws NullPointerException. Before ensureProperStart both
	 * lists are null and nothing is added. Returns the current user only when that user is logged
	 * in, otherwise null.
	 */
	public ISUser registerUserStateChangedListener(Result.IOnUserState<ISUser> userStateChangedObserver,
													  boolean asStrongWeakRef) {
		ISUser user = null;
		Class<? extends Result.IOnUserState> userObserverBaseClass =
				userStateChangedObserver != null ?
						userStateChangedObserver.getClass() : null;
		if(Result.IOnUserStateChanged.class.isAssignableFrom(userObserverBaseClass) && _userStateCallerList!=null) {
			synchronized (_userStateCallerList) {
				_userStateCallerList.add(new StrongWeakReference<>((Result.IOnUserStateChanged) userStateChangedObserver, asStrongWeakRef));
			}
		}
		if(Result.IOnUserStateChangedWithComponent.class.isAssignableFrom(userObserverBaseClass) && _userStateCallerListWithComponent!=null) {
			synchronized (_userStateCallerListWithComponent) {
				_userStateCallerListWithComponent.add(new StrongWeakReference<>((Result.IOnUserStateChangedWithComponent) userStateChangedObserver, asStrongWeakRef));
			}
		}
		if(doSafeIsCurrentUserLoggedIn()) {
			user = getUserSet().getCurrent();
		}
		return user;
	}
	@SuppressWarnings("unused")
	@Override
		public void unregisterUserStateChangedListener(Result.IOnUserStateChanged
															   userStateChangedObserver) {
		removeUserStateChangedListener(userStateChangedObserver);
	}
	/**
	 * Matches are collected first and removed after the loop, because removing through the list
	 * while iterating it with a for-each style pass would throw ConcurrentModificationException.
	 * Every equal entry is removed, and only _userStateCallerList is searched.
	 */
	@SuppressWarnings("unused")
	public void removeUserStateChangedListener(Result.IOnUserStateChanged
												   userStateChangedObserver) {
		if (_userStateCallerList != null && userStateChangedObserver != null) {
			synchronized (_userStateCallerList) {
				Iterator<StrongWeakReference<Result.IOnUserStateChanged>> iterator =
						_userStateCallerList.iterator();
				List<StrongWeakReference<Result.IOnUserStateChanged>> remove = new ArrayList<>();
				if(iterator != null) {
					while (iterator.hasNext()) {
						StrongWeakReference<Result.IOnUserStateChanged> next = iterator.next();
						if (next != null) {
							Result.IOnUserStateChanged iOnUserStateChanged = next.get();
							if (iOnUserStateChanged != null && iOnUserStateChanged.equals
									(userStateChangedObserver)) {
								remove.add(next);
							}
						}
					}
				}
				if(remove.size()>0) {
					_userStateCallerList.removeAll(remove);
				}
			}
		}
	}



	/**
	 * Null until ensureProperStart creates it; each entry wraps an observer in a
	 * StrongWeakReference built with the caller's asStrongWeakRef flag.
	 */
	private List<StrongWeakReference<Result.IOnUserStateChanged>> _userStateCallerList;
	private List<StrongWeakReference<Result.IOnUserStateChangedWithComponent>> _userStateCallerListWithComponent;
	/**
	 * Scans a snapshot copy, so the list's monitor is not held during the scan; returns the first
	 * live observer equal to caller, or null.
	 */
	private Result.IOnUserStateChanged getCallStateObservers(Result.IOnUserStateChanged caller) {

		/* iterate over a copy of the caller list */
		ArrayList<StrongWeakReference<Result.IOnUserStateChanged>> weakReferencesCopy = _userStateCallerList != null ? new ArrayList<>(_userStateCallerList) : null;

		if(weakReferencesCopy != null) {
			for (StrongWeakReference<Result.IOnUserStateChanged> userStateObserverReference : weakReferencesCopy) {
				Result.IOnUserStateChanged userObserver = null;
				if (userStateObserverReference != null) {
					userObserver = userStateObserverReference.get();
				}

				/* check if matches the caller reference */
				if (userObserver != null && userObserver.equals(caller)) {
					return userObserver;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void reCallStateObservers(int stateType, ISUser currentUser) {
		if (_userStateCallerList != null) {
			synchronized (_userStateCallerList) {
				for (StrongWeakReference<Result.IOnUserStateChanged> userStateObserverReference :
						_userStateCallerList) {
					Result.IOnUserStateChanged userObserver = null;

					if (userStateObserverReference != null) {

						userObserver = userStateObserverReference.get();
					}

					if (userObserver != null) {
						/* if object still held in state set re call with event type and user */
						switch (stateType) {
							case -1:
								userObserver.onUserLogOut(currentUser);
								break;
							case 1:
								userObserver.onUserLoggedIn(currentUser);
								break;
							case 2:
								userObserver.onUserPaused(currentUser);
								break;
							case 3:
								userObserver.onUserResumed(currentUser);
								break;
						}
					}
				}
			}
		} else {
			getLogger().warn("{}:reCallStateObservers(int, User) tried recall with not " +
							"initialized state caller list!", StackTraceInfo.getCurrentClassName());
		}
	}


	/* re call states for component observers */
	private void reCallStateObserversWithComponent(int stateType, ISUser currentUser, ComponentName fromComponent, ComponentName byComponent) {

		// Same scheme as reCallStateObservers plus 4 for onUserEnter and 5 for onUserLeave; both
		// component names are passed through and either may be null.
		if (_userStateCallerListWithComponent != null) {
			synchronized (_userStateCallerListWithComponent) {

				for (StrongWeakReference<Result.IOnUserStateChangedWithComponent>
						userStateObserverReference :
						_userStateCallerListWithComponent) {

					Result.IOnUserStateChangedWithComponent userObserver = null;

					if (userStateObserverReference != null) {

						userObserver = userStateObserverReference.get();
					}

					if (userObserver != null) {
						/* if object still held in state set re call with event type and user */
						switch (stateType) {
							case -1:
								userObserver.onUserLogOut(currentUser, fromComponent, byComponent);
								break;
							case 1:
								userObserver.onUserLoggedIn(currentUser, fromComponent, byComponent);
								break;
							case 2:
								userObserver.onUserPaused(currentUser, fromComponent, byComponent);
								break;
							case 3:
								userObserver.onUserResumed(currentUser, fromComponent, byComponent);
								break;
							case 4:
								userObserver.onUserEnter(currentUser, fromComponent, byComponent);
								break;
							case 5:
								userObserver.onUserLeave(currentUser, fromComponent, byComponent);
								break;
						}
					}
				}
			}
		} else {
			getLogger().warn("{}:reCallStateObserversWithComponent(int,User,ComponentName,ComponentName) tried recall with not " + "initialized state caller list!", StackTraceInfo.getCurrentClassName());
		}
	}

	/**
	 * Sends state 2 to both observer lists; getCurrentUser may throw IllegalStateException before
	 * any observer is called.
	 */
	@Override
	public void notifyUserPaused(ComponentName fromComponent, ComponentName byComponent) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) called...", StackTraceInfo.getCurrentClassName());
		}
		notifyUserState(2);
		notifyUserStateWithComponent(2,fromComponent,byComponent);
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) finished!", StackTraceInfo.getCurrentClassName());
		}
	}

	/**
	 * Sends state 3; component observers receive null as byComponent.
	 */
	@Override
	public void notifyUserResumed(ComponentName fromComponent) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserResumed(ComponentName) called...", StackTraceInfo.getCurrentClassName());
		}
		notifyUserState(3);
		notifyUserStateWithComponent(3,fromComponent,null);
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserResumed(ComponentName) finished!", StackTraceInfo.getCurrentClassName());
		}
	}

	/**
	 * Sends state 4, which only the component observers act on.
	 */
	@Override
	public void notifyUserEnter(ComponentName fromComponent) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserResumed(ComponentName) called...", StackTraceInfo.getCurrentClassName());
		}
		notifyUserState(4);
		notifyUserStateWithComponent(4,fromComponent,null);
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserResumed(ComponentName) finished!", StackTraceInfo.getCurrentClassName());
		}
	}

	/**
	 * Sends state 5, which only the component observers act on.
	 */
	@Override
	public void notifyUserLeave(ComponentName fromComponent, ComponentName byComponent) {
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) called...", StackTraceInfo.getCurrentClassName());
		}
		notifyUserState(5);
		notifyUserStateWithComponent(5,fromComponent,byComponent);
		if(isStrictDebugEnabled()) {
			getLogger().debug("{}:notifyUserPaused(ComponentName,ComponentName) finished!", StackTraceInfo.getCurrentClassName());
		}
	}

	/**
	 * The user is read when the notice is sent, so observers see whoever is current at that
	 * moment.
	 */
	protected void notifyUserState(int userNewState) {
		reCallStateObservers(userNewState, getCurrentUser());
	}
	protected void notifyUserStateWithComponent(int userNewState, ComponentName fromComponent, ComponentName byComponent) {
		reCallStateObserversWithComponent(userNewState, getCurrentUser(), fromComponent, byComponent);
	}

	// user watching observers region -----

 	// service informer ----------------
	@Keep
	public void onMissingPermission(String[] perms) {
		// The first report goes out with a delay of 1000 and a retry count of 0.
		sendMissingPermissions(perms, 1000, 0);
	}
	@Keep
	private void sendMissingPermissions(String[] perms, long delay, int retryCount) {
		// Nothing is sent before initializeSIHandSMSC has created the handler.
		if(_serviceInformHandler != null) {
			_serviceInformHandler.sendMessageDelayedNoPermissions(perms, retryCount, delay);
		}
	}

	@Override
	@Keep
	public boolean isAppActivationAdvertPacketValid() {
		// With no settings, Activation.EMPTY_STANDARD decides the result.
		return (getSettings() != null ? getSettings()
				.getApplicationSafe().getAppActivation() : Activation.EMPTY_STANDARD)
				.isValidAdvertPacket();
	}
	@Keep
	@Override
	public void invalidateRemoteUserSession(IRemoteUserSession remoteUserSession) {
		// The argument is not compared: the stored remote session is cleared whatever is passed.
		_remoteUserSession = null;
	}

	@Override
	@Keep
	public boolean isInitialized() {
		return _isInitialized;
	}
	@Override
	@Keep
	public final void onInitialized() {
		if(!hasSessionManagerProxy()) {
			onInitializedWithoutProxy();
		} else {
			getSessionManagerProxy().onInitialized();
		}
	}
	/**
	 * Empty default hook for subclasses; it runs only when no proxy is set.
	 */
	@Keep
	protected void onInitializedWithoutProxy() {

	}
	@Override
	@Keep
	public ISessionManager make(Object[] args) {
		String name = UtilsClasses.lookupFirstAssignableObject(String.class,args);
		ISettings settings = UtilsClasses.lookupFirstAssignableObject(ISettings.class,args);
		IPasswordStorage passwordStorage = UtilsClasses.lookupFirstAssignableObject(IPasswordStorage.class,args);
		ISessionManagerProxy<ISessionManager<ISUser,ISettings,
		IPasswordStorage>> proxy =
				UtilsClasses.lookupFirstAssignableObject
				(ISessionManagerProxy.class,args);
		SessionManager sm = new SessionManager(name,settings,passwordStorage,proxy);
		// Without settings the context is null and the default start returns false.
		boolean properStart = sm.ensureProperStart(settings != null ? settings.getContext() :
				null);
		if(properStart) {
			sm.setInitialized();
		}
		return sm;
	}
	@Keep
	@Override
	public IOnBootComponent asComponent() {
		return this;
	}
}
