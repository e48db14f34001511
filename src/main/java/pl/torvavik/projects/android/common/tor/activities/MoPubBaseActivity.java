/*
 * Keeps MoPub banner and interstitial ads in line with the ad-serving, click and account states
 * held by the ads-interface delegate. On resume it starts a worker thread that reloads or reuses
 * the ads interface and initializes the ad SDKs. That thread then dispatches an apply task onto
 * the T.AIFD timer, which reads the delegate's states, stores them, keeps the T.ASS timer polling
 * the serving state every minute, and posts banner reloads to the main thread when anything
 * changed. A serial number, bumped on pause, lets every queued task learn through IOnSerialCancel
 * that its activity round is over. Ad events come back through eventJob, which forwards tracking
 * bundles and turns AdMob click counts into local click-limit states that can force an immediate
 * re-apply. Shared state sits behind two static locks, so all instances of all subclasses
 * serialize on the same monitors.
 */
package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mopub.common.ExternalViewabilitySessionManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.CycleInstrumentation;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.threads.UtilsThread;
import pl.torvavik.base.android.utils.views.OnTouchClickDetector;
import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.android.views.IInterceptCatcher;
import pl.torvavik.base.android.views.LinearLayoutWrapper;
import pl.torvavik.base.android.window.UtilsWindow;
import pl.torvavik.base.android.window.WindowCallbackWrapper;
import pl.torvavik.base.android.window.WindowCallbackWrapperObserver;
import pl.torvavik.base.android.window.WindowManagerGlobal;
import pl.torvavik.base.common.annotations.Async;
import pl.torvavik.base.common.annotations.AsyncSyncVary;
import pl.torvavik.base.common.annotations.Blocking;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.annotations.threads.MainThread;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.annotations.threads.TimerThread;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.interfaces.cancelable.IOnCancel;
import pl.torvavik.base.common.interfaces.cancelable.IOnSerialCancel;
import pl.torvavik.base.common.threads.ReExecutableTimer;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.UtilsMask;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;
import pl.torvavik.os.android.ads.cepheus.anads.Modules;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IOnJobCancellable;
import pl.torvavik.os.job.IOnJobSimple;
import pl.torvavik.os.job.JobStatus;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.IClasses;
import pl.torvavik.projects.android.common.ads.MoPubViewDelegate;
import pl.torvavik.projects.android.common.ads.UtilsMoPub;
import pl.torvavik.projects.android.common.dao.ads.ClkStateLimit;
import pl.torvavik.projects.android.common.tor.activities.arecord.IARecord;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.EcoinsSpaceHelper;
import pl.torvavik.projects.android.common.tor.apps.TorApp;
import pl.torvavik.projects.android.common.tor.consts.ConstBase;

/**
 * Subclasses supply applyMoPubUnitProperties and isActive. isActive, together with the serial,
 * decides whether queued ad work still goes ahead.
 */
public abstract class MoPubBaseActivity extends ThemedActivity implements IItraEventer, ConstBase.IOnMap {

	/**
	 * Delay for a delayed dispatch of the apply task on T.AIFD, 10 000 ms. When dispatchDelayed is
	 * false the task is scheduled at 0 ms.
	 */
	private static final long APPLY_AIF_STATE_DISTANCE = 10000L;
	/**
	 * Retry delay and retry cap that startReloadAdsIfacesSerial hands to
	 * getRunnableReloadAdsIface.
	 */
	private static final long DEF_ADS_RELOAD_RETRY_DISTANCE = 30000L;
	/**
	 * Period of the repeating T.ASS serving-state query, 60 000 ms, with its first run at 0 ms.
	 */
	private static final long CHECK_AD_SERVING_STATE_DISTANCE = 60000L;
	private static final int MAX_RELOAD_RETRY_COUNT = 30;
	/**
	 * Log tag prefix, also used in the names of the worker threads started for tracking events.
	 */
	private static final String BM_TAG = "BM.A";
	private static final String ASS_TIMER_NAME = "T.ASS";
	/**
	 * Timer and thread names appear in logs; this one builds "T.AIFD", the same text written
	 * literally in dispatchApplySyncAsyncAIF's log line.
	 */
	private static final String AIFD_TIMER_NAME = "T." + "AIF" + "D";
	private static final String WATCHER_TIMER_NAME = "T." + "W";
	private static final String RELOAD_AIF_THREAD_NAME = "T." + "AIF" + "R";
	@Keep
	private CycleInstrumentation.IStateWatcher _stateObserver;
	/**
	 * Desired observer flag, written from delegate data by setMpuStates and read by
	 * setClkInterObserver(). Guarded by _serialLock.
	 */
	private boolean _clkInterObserverEnabled = false;

	@Keep
	protected final boolean isClkInterObserverEnabled() {
		synchronized (_serialLock) {
			return _clkInterObserverEnabled;
		}
	}
	@Keep
	protected final boolean setClkInterObserverEnabled(boolean enabled) {
		synchronized (_serialLock) {
			boolean old = _clkInterObserverEnabled;
			_clkInterObserverEnabled = enabled;
			return old;
		}
	}

	@Keep
	protected final boolean isClkInterObserverEnabledIAN() {
		synchronized (_aifLock) {
			boolean disabled = UtilsInt.toInt(AdsIfacesHelper.getAdsInterfaceDelegateProperty(getDefaultSettings(), "AdMob", "mpu_inter_observer_disabled"), 0) == 1;
			return !disabled;
		}
	}

	@Keep
	public @interface PausedState {
		@Keep
		int NONE=0;
		@Keep
		int PAUSING=1;
		@Keep
		int PAUSED=2;
	}

	/**
	 * Activity round counter. Each increment makes every IOnSerialCancel built with an older value
	 * report canceled. Guarded by _serialLock.
	 */
	private transient int _serial;

	@Keep
	protected final int getSerial() {
		synchronized (_serialLock){
			return _serial;
		}
	}

	@Keep
	protected final void incSerial() {
		synchronized (_serialLock) {
			_serial++;
		}
	}

	@Keep
	protected boolean doIncSerialOnPause(){
		return true;
	}
	@Keep
	private void checkIncSerial(){
		synchronized (_serialLock) {
			if(doIncSerialOnPause()) {
				incSerial();
			}
		}
	}
	@Override
	@Keep
	protected int getActivityType(){
		return 5;
	}

	@Keep
	private final int getActivityTypeCorrect(){
		int activity = getActivityType();
		Integer[] accepted = new Integer[]{
				10,20,5
		};
		boolean in = MoPubActivityHelper.isActivityType(activity,accepted);
		if(!in){
			activity = 5;
		}
		return activity;
	}
	@Keep
	protected final IOnSerialCancel<Runnable> getSerialIOnCancel(final int serial) {
		synchronized (_serialLock) {
			return new IOnSerialCancel<Runnable>() {
				@Override
				public int getSerial() {
					return serial;
				}

				@Override
				public boolean isCanceled(Runnable forward) {
					synchronized (_serialLock){
						int serial0 = getSerial();
						int currentSerial = MoPubBaseActivity.this.getSerial();
						boolean active = MoPubBaseActivity.this.isActive();
						return !active || currentSerial != serial0;
					}
				}
			};
		}
	}

	@Keep
	protected final boolean isPausedState(@PausedState int paused){
		synchronized (_serialLock) {
			return _isPaused == paused;
		}
	}

	@Keep
	protected final boolean isPaused(){
		synchronized (_serialLock) {
			return isPausedState(PausedState.PAUSED);
		}
	}

	@Keep
	protected final void setPaused(boolean paused){
		synchronized (_serialLock) {
			_isPaused = paused?PausedState.PAUSED:PausedState.NONE;
		}
	}

	@Keep
	protected final boolean isPausing(){
		synchronized (_serialLock) {
			return isPausedState(PausedState.PAUSING);
		}
	}

	@Keep
	protected final void setPausing(){
		synchronized (_serialLock) {
			if(!isPaused()){
				_isPaused = PausedState.PAUSING;
			}
		}
	}

	@Keep
	protected boolean isPausingNotPaused() {
		synchronized (_serialLock) {
			return isPausing() && !isPaused();
		}
	}

	@Keep
	private int _isPaused = PausedState.NONE;

	@Keep
	private boolean _isStopped;

	@Keep
	protected final boolean isStopped(){
		synchronized (_serialLock) {
			return _isStopped;
		}
	}

	@Keep
	protected final void setStopped(boolean stopPost){
		synchronized (_serialLock) {
			_isStopped = stopPost;
		}
	}

	@Keep
	@VaryThread
	protected abstract void applyMoPubUnitProperties();

	@Keep
	protected abstract boolean isActive();

	@Keep
	protected final String setMpuAccount(String mpuAccount){
		synchronized (_aifLock){
			String old = _moPubUnitAccountAdmob;
			_moPubUnitAccountAdmob = mpuAccount;
			return old;
		}
	}

	@Keep
	protected final String getMpuAccount(){
		synchronized (_aifLock){
			return _moPubUnitAccountAdmob;
		}
	}

	@Keep
	private String _moPubUnitAccountAdmob = "mpua-none";

	@Keep
	protected final int setOverallServingState(int state){
		synchronized (_aifLock){
			int old = _adServingEnabled;
			_adServingEnabled = state;
			return old;
		}
	}

	@Keep
	protected final int getServingState(){
		synchronized (_aifLock){
			return _adServingEnabled;
		}
	}

	@Keep
	protected final boolean isServingEnabled(){
		synchronized (_aifLock){
			int adServingEnabled = getServingState();
			return adServingEnabled == 1;
		}
	}

	@Keep
	@Modules.ClkStates
	protected final ClkStateLimit getLocalClkState(@AdsInterfaces.NetworkNames String adsNetwork,@IItraEvent.EventId int eventId){
		synchronized (_aifLock){
			return getSetLocalClkState(adsNetwork, eventId,false);
		}
	}

	@Keep
	@Modules.ClkStates
	protected final ClkStateLimit getSetLocalClkState(@AdsInterfaces.NetworkNames String adsNetwork,@IItraEvent.EventId int eventId,boolean update){
		synchronized (_aifLock){
			TorApp app = TorApp.getAs(this,TorApp.class);
			if(UtilsObjects.isNull(app)){
				String msg = getActivityDebugStr();
				getLogger().error("{}:getSetLocalClkState() {} - can't update[{}] PAIR for EVENT[{}/{}] - TOR APP NULL!", BM_TAG,msg,update,adsNetwork,eventId);
			}
			ClkStateLimit clkState = app!=null?app.getClkStateOnEventTrack(adsNetwork,eventId,update):ClkStateLimit.UNKNOWN;
			if(ClkStateLimit.isPairStateUnknownOrNull(clkState) && !StackTraceInfo.isInvokingMethodNameAt("bannerFailedJob",2)){
				String msg = getActivityDebugStr();
				getLogger().warn("{}:getSetLocalClkState() {} - did update[{}] & returned PAIR {} CLK state for EVENT[{}/{}]!", BM_TAG,msg,update,clkState,adsNetwork,eventId);
			}
			if(isDisabledByLocalState(clkState)){
				String msg = getActivityDebugStr();
				getLogger().warn("{}:getSetLocalClkState() {} - did update[{}] & returned PAIR {} CLK state for EVENT[{}/{}]!", BM_TAG,msg,update,clkState,adsNetwork,eventId);
			}
			return clkState;
		}
	}

	@Keep
	@Modules.ClkStates
	protected final ClkStateLimit getLocalClkStateBanner(@AdsInterfaces.NetworkNames String adsNetwork){
		synchronized (_aifLock){
			return getLocalClkState(adsNetwork, IItraEvent.EventId.AD_CLICKED_BANNER);
		}
	}

	@Keep
	@Modules.ClkStates
	protected final ClkStateLimit getLocalClkStateInter(@AdsInterfaces.NetworkNames String adsNetwork){
		synchronized (_aifLock){
			return getLocalClkState(adsNetwork, IItraEvent.EventId.AD_CLICKED_INTER);
		}
	}

	@Keep
	private final int setOverallClkState(int clkState){
		synchronized (_aifLock){
			int old = _clkState;
			if(old!=clkState){
				_clkState = clkState;
				String msg = getActivityDebugStr();
				getLogger().warn("{}:setOverallClkState() {} - changed [{}] -> [{}]!", BM_TAG,msg,old,clkState);
			}
			return old;
		}
	}
	@Keep
	protected final int getOverallClkState(){
		synchronized (_aifLock){
			return _clkState;
		}
	}
	@Keep
	protected final boolean isOverallClkStateEnabled(){
		synchronized (_aifLock){
			return getOverallClkState() == Modules.ClkStates.ENABLED;
		}
	}

	@Keep
	protected final boolean isOverallClkStateDisabled(){
		synchronized (_aifLock){
			return getOverallClkState() == Modules.ClkStates.DISABLED;
		}
	}

	@Keep
	protected final boolean isOverallClkStateUnknown(){
		synchronized (_aifLock){
			int s = getOverallClkState();
			return s == 0;
		}
	}

	@Keep
	protected final boolean isOverallClkStateDisabledOrUnknown(){
		synchronized (_aifLock){
			return isOverallClkStateDisabled() || isOverallClkStateUnknown();
		}
	}

	@Keep
	protected int getMpuClkStateASS(){
		synchronized (_aifLock){
			AnAdsDelegate defSettingAdsDelegate = getDefSettingAdsDelegate();
			return defSettingAdsDelegate!=null?defSettingAdsDelegate.getClkStateIASS():0;
		}
	}
	@Keep
	protected int getMpuServingStateASS(){
		synchronized (_aifLock){
			AnAdsDelegate defSettingAdsDelegate = getDefSettingAdsDelegate();
			return UtilsObjects.nonNull(defSettingAdsDelegate)?defSettingAdsDelegate.getMpuServingStateIASS():0;
		}
	}

	@Keep
	protected String getMpuAccountNameAdmobIAN(){
		synchronized (_aifLock){
			AnAdsDelegate defSettingAdsDelegate = getDefSettingAdsDelegate();
			return UtilsObjects.nonNull(defSettingAdsDelegate)?defSettingAdsDelegate.getMpuAccountNameAdmobIAN():null;
		}
	}
	@Keep
	@ColorInt
	protected int getMpuAdmobAccountDisabledBg() {
		synchronized (_aifLock){
			boolean settingAdmob = EcoinsSpaceHelper.isMpuAdmobDefaultSettingsEnabled();
			return settingAdmob?getPositive().getColorOfDrawable():getNegative().getColorOfDrawable();
		}
	}

	@Keep
	@ColorInt
	protected int getMpuAdmobAccountDisabledTextColor() {
		synchronized (_aifLock){
			boolean settingAdmob = EcoinsSpaceHelper.isMpuAdmobDefaultSettingsEnabled();
			return settingAdmob?getPositive().getBoundedColor():getNegative().getBoundedColor();
		}
	}

	@Keep
	private int getMpuServingStateCanceled(boolean canceled,int mpuServingState){
		synchronized (_aifLock){
			return !canceled?(mpuServingState):0;
		}
	}
	@Keep
	private boolean isDisabledByLocalState(ClkStateLimit localClkStatePair){
		synchronized (_aifLock) {
			return ClkStateLimit.isClkDisabled(localClkStatePair);
		}
	}
	@Keep
	private int _adServingEnabled;
	@Keep
	private int _clkState = 0;

	/**
	 * serializowanie dispatchów metod
	 */
	@Keep
	private static final Object _serialLock = new Object();
	/**
	 * Guards the ads-interface state, the timers and the dispatch. Like _serialLock it is static.
	 * Where code in this class holds both locks, it takes _aifLock first.
	 */
	@Keep
	private static final Object _aifLock = new Object();
	/**
	 * Runs the apply task. setupAIFD creates it lazily, and onItraDestroy cancels and clears it.
	 */
	private ReExecutableTimer _dispatcherAIF;
	/**
	 * Created by startTimeWatcher and cleared by stopTimeWatcher. The next flag is true while a
	 * check for leaving the package is pending.
	 */
	private ReExecutableTimer _topWatcherTimer;
	private boolean _topWatcherTimerChecking;

	/**
	 * Last period returned by MoPubActivityHelper.getWatcherDistance, passed back in as the
	 * previous value on the next start.
	 */
	private long _watcherCachedDistance;

	@Keep
	@Synchronous
	@VaryThread
	private void setClkInterObserver(final Context who, boolean enabled) {
		synchronized (_aifLock){
			boolean add = _stateObserver == null && enabled;
			if(add) {
				_stateObserver = new CycleInstrumentation.IStateWatcher() {
					@Override
					@Keep
					public void onNewState(Activity activity, int newState, Object[] args) {
						if(MoPubBaseActivity.this.isActive()) {
							switch (newState) {
								case 2:
								case 8:
									Window.Callback wcb = WindowManagerGlobal.getWindowCallback(activity);
									if (WindowCallbackWrapperObserver.isCallbackNotWrapperObserver(wcb)) {
										OnTouchClickDetector<Activity> cd = getNewDetector(activity);
										WindowCallbackWrapper wcbw = new WindowCallbackWrapperObserver<>(wcb, cd);
										Window w = UtilsActivitiesBase.getActivityWindow(activity);
										UtilsWindow.setCallbacks(w, wcbw);
									}
									break;
								default:
									break;
							}
						}else{
							synchronized (_aifLock) {
								_stateObserver = null;
								BaseInstrumentedApp.removeStateWatcher(who, this);
							}
						}
					}

					private OnTouchClickDetector<Activity> getNewDetector(Activity activity) {
						return new OnTouchClickDetector<Activity>(_activityClickDetectorImpl, activity);
					}

					@Override
					public Intent getMatchIntent() {
						return null;
					}

					@Override
					public Class<? extends Activity>[] getMatchClass() {
						return MoPubActivityHelper.getInterClassMap();
					}

					@Override
					public boolean synchronous() {
						return true;
					}

					@Override
					public void onNewStateTimeout(Activity activity, int newState, Object[] args) {

					}
				};
			}
			if (_stateObserver != null) {
				if (enabled) {
					BaseInstrumentedApp.addStateWatcher(who, _stateObserver);
				} else {
					BaseInstrumentedApp.removeStateWatcher(who, _stateObserver);
					_stateObserver = null;
				}
			}
		}
	}

	@Keep
	private Object[][] getLiInfo(View rootView) {
		ViewGroup viewGroup = UtilsViewsBase.asViewGroup(rootView);
		Object[][] listenerInfo = UtilsViewsBase.getListenerInfoTraversal(viewGroup,
				new Class[]{TextView.class, ImageView.class, ImageButton.class, ViewStub.class});
		return listenerInfo;
	}

	@Keep
	class ActivityClickDetector implements OnTouchClickDetector.OnClickListener<Activity>
	{
		@Override
		@Keep
		public boolean onClick(final Activity caller) {
			boolean clkOverallDisabled = !isOverallClkStateEnabled();
			final ClkStateLimit assI = getLocalClkStateInter("AdMob");
			int clkState = ClkStateLimit.getClkEnabledDisabledState(assI);
			boolean clkDisabled = ClkStateLimit.isPairStateDisabled(clkState);
			boolean cancel = clkOverallDisabled || clkDisabled;
			final String activityDebugStr = getActivityDebugStr();
			if(cancel) {
				getBaseLogger().debug(BM_TAG, "ACD {} posting to check & finish {} caller for {} pair",
						activityDebugStr,
						UtilsObjects.identityHash(caller),
						UtilsObjects.toStringOrNull(assI)
				);
				new Handler(UtilsLooper.ensureLooper(null)).post(new Runnable() {
					@Override
					@Keep
					public void run() {
						getBaseLogger().debug(BM_TAG, "ACD {} checking caller {} alive for {} pair",
								activityDebugStr,
								UtilsObjects.identityHash(caller),
								UtilsObjects.toStringOrNull(assI)
						);
						if (UtilsActivitiesBase.isAliveNotFinishing(caller)) {
							getBaseLogger().debug(BM_TAG, "ACD {} finishing alive {} caller for {} pair",
									activityDebugStr,
									UtilsObjects.identityHash(caller),
									UtilsObjects.toStringOrNull(assI)
							);
							caller.finish();
						} else {
							getBaseLogger().debug(BM_TAG, "ACD {} skipping to finish {} caller for {} pair",
									activityDebugStr,
									UtilsObjects.identityHash(caller),
									UtilsObjects.toStringOrNull(assI)
							);
						}
					}
				});
			}else{
				getBaseLogger().debug(BM_TAG, "ACD {} skipping to post check & finish {} caller for {} pair",
						activityDebugStr,
						UtilsObjects.identityHash(caller),
						UtilsObjects.toStringOrNull(assI)
				);
			}
			return cancel;
		}
	}
	private ActivityClickDetector _activityClickDetectorImpl  = new ActivityClickDetector();

	@Keep
	@Synchronous
	@NonMainThread
	protected void forceDispatchApplySerialAdsIfacesSync(boolean force) {
		synchronized (_aifLock) {
			forceDispatchApplySerialAdsIfacesSyncAsync(false,force);
		}
	}
	@Keep
	@AsyncSyncVary(variable = "dispatch")
	@NonMainThread
	protected void forceDispatchApplySerialAdsIfacesSyncAsync(boolean dispatchDelayed, boolean force) {
		synchronized (_aifLock) {
			dispatchApplySerialAdsIfacesSyncAsync(dispatchDelayed,true,force);
		}
	}

	@Keep
	@AsyncSyncVary(variable = "dispatch")
	@NonMainThread
	protected void dispatchApplySerialAdsIfacesSyncAsync(boolean dispatchDelayed,boolean reset,boolean force) {
		synchronized (_aifLock) {
			int serial = getSerial();
			IOnSerialCancel<Runnable> onSerialCancel = getSerialIOnCancel(serial);
			dispatchApplySyncAsyncAIF(dispatchDelayed, reset, force, onSerialCancel);
		}
	}
	@Keep
	@AsyncSyncVary(variable = "dispatch")
	@NonMainThread
	protected final void dispatchApplyAdsIfacesOnCancelNoForceSyncAsync(boolean dispatchDelayed, IOnSerialCancel<Runnable> onSerialCancel) {
		synchronized (_aifLock) {
			dispatchApplySyncAsyncAIF(dispatchDelayed, false, false, onSerialCancel);
		}
	}

	@Keep
	@AsyncSyncVary(variable = "dispatch")
	@NonMainThread
	protected final void dispatchApplySyncAsyncAIF(boolean dispatchDelayed, boolean reset, boolean force, IOnSerialCancel<Runnable> onSerialCancel) {
		synchronized (_aifLock) {
			checkApplyingAdsIfacesSyncAsyncThread();
			Runnable runnable = getRunnableApplyAIF(reset, force, onSerialCancel);
			String msg = getActivityDebugStr();
			boolean cancel = UtilsObjects.nonNull(onSerialCancel) && onSerialCancel.isCanceled(runnable);
			int s = UtilsObjects.nonNull(onSerialCancel) ? onSerialCancel.getSerial() : -1;
			boolean cancelNoForce = cancel && !reset;
			String cC = getCanceledStr(cancel, s);
			String sk = getStatusStr(s, 145);
			String tm = "from[" + Thread.currentThread().getName() + "]";
			String sf = sk + " " + "T.AIFD" + " " + tm;
			String sfc = sf + " | " + cC;
			getBaseLogger().logTagArg0(cancelNoForce, "{}:[{}]dispatchApplySyncAsyncAIF() {} - {}", BM_TAG, s, msg, sfc);

			boolean newCreated = setupAIFD(cancelNoForce, s, msg);

			String sc = getStatusStr(s, newCreated ? 100 : 50);

			String sd = sf + " | " + sc;

			String dispatching = getStatusStr(s, 135);

			String sdd = sd + " | " + dispatching;

			String sddc = sdd + " | " + cC;
			getBaseLogger().logTagArg0(cancelNoForce, "{}:[{}]dispatchApplySyncAsyncAIF() {} - {}", BM_TAG, s, msg, sddc);
			boolean applyDispatched = startForceDispatchApplyAIFD(dispatchDelayed, reset, cancel, s, runnable, onSerialCancel);

			String dispatched = getStatusStr(s, applyDispatched ? 130 : 50);

			String statusStr = sdd + " | " + dispatched + " | " + cC;
			getBaseLogger().logTagArg0(!applyDispatched, "{}:[{}]dispatchApplySyncAsyncAIF() {} - {}", BM_TAG, s, msg, statusStr, sf);
		}
	}

	@Keep
	@NonMainThread
	@TimerThread(name = "_dispatcherAIF")
	private Runnable getRunnableApplyAIF(final boolean reset,final boolean forceCheckAss,final IOnSerialCancel<Runnable> onSerialCancel) {
		// Runs on T.AIFD. It first sets up or restarts T.ASS, then checks cancellation again,
		// because the serial may have moved while that step ran.
		Runnable runnable =  new Runnable() {
			@Override
			@Keep
			public void run() {
				String msg = getActivityDebugStr();
				String tm = "from[" + Thread.currentThread().getName() + "]";
				boolean cancel = UtilsObjects.nonNull(onSerialCancel) && onSerialCancel.isCanceled(this);
				int s = UtilsObjects.nonNull(onSerialCancel) ? onSerialCancel.getSerial() : -1;
				String cC = getCanceledStr(cancel, s);
				String sk = getStatusStr(s, 145);
				String sf = sk + " " + ASS_TIMER_NAME + " " + tm;
				String skc = sk + " | " + cC;

				getBaseLogger().logTagArg0(false, "{}:[{}]dispatchApplySyncAsyncAIF()->apply {} - {}", BM_TAG, s, msg, skc);
				ISettings settings = ItraActivity.getDefaultSettings();
				AdsInterfaces adsInterface = AdsIfacesHelper.getAdsInterface(settings);
				boolean hasMpu = adsInterface != null && adsInterface.isInitialized();
				// setup/start ASSW timer
				setupStartASSW(forceCheckAss, onSerialCancel, hasMpu);
				// update flags
				cancel = UtilsObjects.nonNull(onSerialCancel) && onSerialCancel.isCanceled(this);
				cC = getCanceledStr(cancel, s);
				String pos = getStatusStr(s, 140);
				String sp = sf + " | " + pos;

				String applying = getStatusStr(s, reset ? 35 : 45);

				String sa = sp + " | " + applying;
				String st = sa + " | " + cC;
				getBaseLogger().logTagArg0(cancel && !reset, "{}:[{}]dispatchApplySyncAsyncAIF()->apply {} - {}", BM_TAG, s, msg, st);
				// A reset apply runs even when canceled, so the stored states still reach the
				// banners; getMpuServingStateCanceled then forces serving to 0.
				if(!cancel || reset) {
					String mpuAccountNameAdmobIAN = getMpuAccountNameAdmobIAN();
					int mpuStateASS = getMpuServingStateASS();
					int clkStateOverall = getMpuClkStateASS();
					int mpuStateCanceled = getMpuServingStateCanceled(cancel,mpuStateASS);
					boolean interObserver = isClkInterObserverEnabledIAN();
					setMpuStates(reset,s,mpuStateCanceled,clkStateOverall,mpuAccountNameAdmobIAN,interObserver);
					String applied = getStatusStr(s, 40);
					st = sa + " | " + applied + " | " + cC;
					getBaseLogger().logTagArg0(false, "{}:[{}]dispatchApplySyncAsyncAIF()->apply {} - {} | ASS/C[{}] CLK/O[{}]", BM_TAG, s, msg, st,mpuStateCanceled,clkStateOverall);
				}
			}
		};
		return runnable;
	}

	@Keep
	@Synchronous
	private boolean setupAIFD(boolean cancel,int s,String msg) {
		synchronized (_aifLock) {
			boolean existAIFDSW = UtilsObjects.nonNull(_dispatcherAIF);
			String cC = getCanceledStr(cancel, s);
			String sk = getStatusStr(s, existAIFDSW ? 55 : 105);
			String msg2Log = sk + " " + AIFD_TIMER_NAME + " - " + (existAIFDSW ? "exist" : "not exist") + " | " + cC;
			getBaseLogger().logTagArg0(cancel, "{}:[{}]setupAIFD() {} - {}", BM_TAG, s, msg, msg2Log);
			if (existAIFDSW || cancel) {
				return false;
			} else {
				_dispatcherAIF = new ReExecutableTimer(AIFD_TIMER_NAME);
				return true;
			}
		}
	}

	@Keep
	private void checkApplyingAdsIfacesSyncAsyncThread() {
		synchronized (_aifLock) {
			if (UtilsThread.isExecOnUiThread()) {
				String trace = StackTraceInfo.getLogTrace(8, true);
				throw new IllegalStateException("called from wrong thread " + trace);
			}
		}
	}

	@Keep
	@Async
	@NonMainThread
	private boolean startForceDispatchApplyAIFD(final boolean dispatchDelayed, final boolean reset, final boolean cancel, final int s, final Runnable runnable, final IOnCancel<Runnable> onCancel) {
		// Schedules only when T.AIFD exists and the dispatch is not canceled without reset. The
		// trailing arguments true and -1 go unchanged to ReExecutableTimer.scheduleOnce.
		synchronized (_aifLock) {
			boolean hasAIFDTimer = UtilsObjects.nonNull(_dispatcherAIF);
			boolean startTimer = !(cancel && !reset);
			if (hasAIFDTimer && startTimer) {
				long distance = dispatchDelayed?APPLY_AIF_STATE_DISTANCE:0L;
				_dispatcherAIF.scheduleOnce(runnable, onCancel, distance, true, -1);
			}
			return hasAIFDTimer && startTimer;
		}
	}

	@Keep
	@Synchronous
	@NonMainThread
	@TimerThread(name = "_dispatcherAIF")
	private boolean setMpuStates(boolean forceReload,
								 int serial,
								 int adServingState,
								 int clkState,
								 String moPubAccountAdmob,
								 boolean clkInterObserverEnabled) {
		String msg = getActivityDebugStr();
		String sk = getStatusStr(serial, 120);
		getBaseLogger().logTagArg0(false, "{}:[{}]setMpuStates() {} - {} ASS/C[{}]/IOBS[{}] CLK/O[{}]]", BM_TAG,serial, msg, sk ,adServingState,clkInterObserverEnabled,clkState);
		//set mpu setting first
		String oldMpuAdmob = setMpuAccount(moPubAccountAdmob);

		//new clk observer state
		setClkInterObserverEnabled(clkInterObserverEnabled);

		// old clk state
		int oldClk = setOverallClkState(clkState);

		//set new servingState
		int oldAss = setOverallServingState(adServingState);

		return applyNewOverallMpuStates(adServingState,oldAss!=adServingState,clkState,oldClk!=clkState,moPubAccountAdmob,!UtilsObjects.equalsOrAnyNull(oldMpuAdmob,moPubAccountAdmob),forceReload, serial);
	}

	@Keep
	@AsyncSyncVary
	@NonMainThread
	@TimerThread(name = "_dispatcherAIF")
	private boolean applyNewOverallMpuStates(final int newAdsServingState,
											 boolean adServingStateChanged,
											 final int clkStateOverall,
											 boolean clkStateChanged,
											 String accountAdmobNew,
											 boolean adAccountChanged,
											 boolean forceReload,
											 final int serial){
		String ms = getActivityDebugStr();
		String sk = getStatusStr(serial, 3);

		getBaseLogger().logTagArg0(false,
				"{}:[{}]applyNewOverallMpuStates() {} - {} | ASS/C [{}] | CLK/O[{}] | when [{}]",
				BM_TAG,
				serial,
				ms,
				sk,
				toASSstr(newAdsServingState),
				clkStateOverall,
				getActiveStr());
		applyMoPubUnitProperties();
		setClkInterObserver();
		boolean changed = adServingStateChanged || clkStateChanged || adAccountChanged;
		String msg =  "{}:[{}]applyNewOverallMpuStates() {} - {} | force[{}] | changed[{}] | [{}/{}|mpu->{}]";
		//if state changed or forced
		sk = getStatusStr(serial, changed||forceReload?45:55);
		getBaseLogger().logTagArg0(!adAccountChanged && !forceReload,
				msg,
				BM_TAG,
				ms,
				serial,
				sk,
				forceReload,
				changed,
				newAdsServingState,
				clkStateOverall,
				UtilsMask.maskHalf(accountAdmobNew));
		if (changed || forceReload) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				@Keep
				@MainThread
				public void run() {
					onAdsServingStateChangedInter(serial, newAdsServingState,clkStateOverall);
				}
			});
		}
		return changed;
	}

	@Keep
	@TimerThread(name = "_checkAdServingStateTimer")
	private Runnable getRunnableCheckASS(final String msg, final IOnSerialCancel<Runnable> onCancel){
		return new Runnable() {
			final Runnable self = this;
			@Override
			@Keep
			public void run() {
				int s = UtilsObjects.nonNull(onCancel) ? onCancel.getSerial() : -1;
				boolean cancel = UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(self);
				String cC = getCanceledStr(cancel, s);
				String sf = getStatusStr(s, 95);
				String sk = sf + " | " + cC;
				getBaseLogger().logTagArg0(cancel, "{}:[{}]checkASS() {} - " + "query ASS" + " | {}", BM_TAG, s, msg, sk);
				if (!cancel) {
					ISettings settings = ItraActivity.getDefaultSettings();
					AdsInterfaces adsInterface = AdsIfacesHelper.getAdsInterface(settings);
					boolean hasMpu = UtilsObjects.nonNull(adsInterface);
					if (hasMpu) {
						String[] params = getReportASSParams();
						Object[] args = getReportASSArgs();
						final int serial = s;
						adsInterface.queryServingState(new IOnJobCancellable(1, params, args) {
							@Override
							protected boolean isJobCanceled(IJob job, int currentStatus) {
								return UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(self);
							}

							@Override
							protected void onJobDone(IJob job, int queryStatus) {
								boolean ok = queryStatus != -1;
								String cC = getCanceledStr(!ok, serial);
								String sk = getStatusStr(serial, queryStatus);
								String sf = getStatusStr(serial, ok ? 45 : 55);
								String com = sk + " | " + "dispatch apply AIF" + " " + sf + " | " + cC;
								getBaseLogger().logTagArg0(!ok, "{}:[{}]checkASS() {} - " + "query ASS" + " | {}", BM_TAG, serial, msg, com);
								if (ok) {
									dispatchApplyAdsIfacesOnCancelNoForceSyncAsync(false, onCancel);
								}
							}
						});
					}
				}
			}
		};
	}

	@Keep
	@AsyncSyncVary
	@Blocking
	@NonMainThread
	@TimerThread(name = "_dispatcherAIF")
	protected final void setupStartASSW(final boolean resetCb,
						   final IOnSerialCancel<Runnable> onCancel,
						   final boolean hasMpu){
		Runnable r = new Runnable() {
			@Keep
			@Override
			public void run() {
				String msg = getActivityDebugStr();
				//# setup ASST
				int s = UtilsObjects.nonNull(onCancel)?onCancel.getSerial():-1;
				boolean cancel = UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(this);
				boolean created = setupASSW(msg,s,cancel);
				String sk = getStatusStr(s, created?100:50);
				String sf = getStatusStr(s,resetCb?35:85);
				String cC = getCanceledStr(cancel,s);
				String com = "setup T.ASS" + " " + sk + " | " + "start T.ASS" + " " + sf + " | " + cC;
				getBaseLogger().logTagArg0(cancel, "{}:[{}]setupStartASSW() {} - " + "setup/start T.ASS" + " | {}", BM_TAG, s, msg, com);
				if(!cancel){
					//# start before ASST - if created then queue else start and queue
					startForceASSW(msg,hasMpu,created,resetCb,onCancel);
				}
			}
		};
		r.run();
	}
	@Keep
	@Async
	@TimerThread(name = "_dispatcherAIF")
	private boolean startForceASSW(final String msg,
						   final boolean hasMpu,
						   final boolean created,
						   final boolean reset,
						   final IOnSerialCancel<Runnable> onCancel){
		Runnable r = getRunnableCheckASS(msg, onCancel);
		boolean existASSW = UtilsObjects.nonNull(_checkAdServingStateTimer);
		if (existASSW && hasMpu) {
			boolean scheduled = _checkAdServingStateTimer.hasPeriodTasks();
			if (created||!scheduled) {
					_checkAdServingStateTimer.scheduleAtFixedRate(r, onCancel, 0L, CHECK_AD_SERVING_STATE_DISTANCE, true, -1);
			} else if(reset){
				_checkAdServingStateTimer.scheduleOnce(r, onCancel, 0L, true, -1);
			}
		}
		boolean forced = hasMpu && existASSW && (reset || created);
		return forced;
	}

	@Keep
	@TimerThread(name = "_dispatcherAIF")
	private boolean setupASSW(String msg, int s, boolean cancel){
		boolean existASST = UtilsObjects.nonNull(_checkAdServingStateTimer);
		String cC = getCanceledStr(cancel,s);
		String sk = getStatusStr(s, existASST ? 55 : 105);
		String msg2 = "T.ASS " + (existASST ? "exist" : "not exist") + " | " + sk + " | " + cC;
		getBaseLogger().logTagArg0(cancel, "{}:[{}]setupASSW() {} - setup T.ASS | {}", BM_TAG, s, msg, msg2);
		if (existASST || cancel) {
			return false;
		} else {
			_checkAdServingStateTimer = new ReExecutableTimer(ASS_TIMER_NAME);
			return true;
		}
	}
	@Keep
	private String[] getReportASSParams(){
		return _assReportParams;
	}
	/**
	 * Parameter names, matched by position to the values from getReportASSArgs.
	 */
	@Keep
	private static final String[] _assReportParams = new String[]{"ISettings", "tstamp_server_event", "mopub_unit_id", "mopub_unit_account_admob", "mpu_lclk"};
	@Keep
	private Object[] getReportASSArgs() {
		synchronized (_aifLock){
			int not = getActivityTypeCorrect();
			ClkStateLimit clkLocalStateBanner = getLocalClkStateBanner("AdMob");
			ClkStateLimit clkLocalStateInter = getLocalClkStateInter("AdMob");
			String clkLocalState = ClkStateLimit.buildQueryLClkASS("AdMob",not,clkLocalStateBanner,clkLocalStateInter);
			String mpuAccountNameAdmobIAN = getMpuAccountNameAdmobIAN();
			String mpuAdsUnitId = null;
			Long last_sync_time = null;
			return new Object[]
					{
							getDefaultSettings(),
							last_sync_time,
							mpuAdsUnitId,
							mpuAccountNameAdmobIAN,
							clkLocalState
					};
		}
	}
	@Keep
	@MainThread
	private static void setMoPubBannerViewWithItraListenerInternal(final IItraEventer eventer, MoPubView moPubView) {
		if (UtilsObjects.nonNull(moPubView)) {
			MoPubView.BannerAdListener la = getMopubBannerAdListener(moPubView);
			if (UtilsObjects.isNull(la)) {
				setMopubBannerAdListener(moPubView, new MoPubView.BannerAdListener() {
					@Override
					public void onBannerLoaded(MoPubView moPubView) {
						if (UtilsObjects.nonNull(eventer)) {
							eventer.eventJob(moPubView, null, IItraEvent.EventId.AD_DISPLAYED_BANNER, MoPubView.class);
						}
					}

					@Override
					public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
						if (UtilsObjects.nonNull(eventer)) {
							eventer.eventJob(moPubView, new Object[]{errorCode}, IItraEvent.EventId.AD_LOAD_FAILED_BANNER, MoPubView.class);
						}
					}

					@Override
					public void onBannerClicked(MoPubView moPubView) {
						if (UtilsObjects.nonNull(eventer)) {
							eventer.eventJob(moPubView, null, IItraEvent.EventId.AD_CLICKED_BANNER, MoPubView.class);
						}
					}

					@Override
					public void onBannerExpanded(MoPubView moPubView) {

					}

					@Override
					public void onBannerCollapsed(MoPubView moPubView) {

					}
				});
			}
		}
	}

	@Keep
	protected static AnAdsDelegate getDefSettingAdsDelegate() {
		synchronized (_aifLock){
			return AdsIfacesHelper.getAdsInterfaceDelegate(getDefaultSettings());
		}
	}

	@Keep
	public static String getAdUnit(String mopubUnit){
		synchronized (_aifLock){
			return getMoPubFromAdsInterfaces(mopubUnit);
		}
	}

	@Keep
	private static String getMoPubFromAdsInterfaces(String unitKey){
		synchronized (_aifLock){
			AnAdsDelegate ad = getDefSettingAdsDelegate();
			return UtilsObjects.nonNull(ad)?ad.getMoPubUnit(unitKey):null;
		}
	}

	@Keep
	private String getCanceledStr(boolean canceled, int cancelSerial) {
		return "[" + cancelSerial + "]canceled[" + (canceled ? "yes" : "no") + "]";
	}

	@Keep
	private String getStatusStr(int serial, int statusId) {
		String statusStr = getName(statusId);
		return getStatusStr(true, serial, statusId, statusStr, statusStr);
	}

	@Keep
	private String getStatusStr(boolean failed, int serial, int statusId, String statusFailed, String statusOk) {
		return "[" + serial + "]status[" + (!failed ? statusOk : statusFailed) + "][" + statusId + "]";
	}

	@Keep
	@JobStatus
	private String getName(int status) {
		return UtilsReflections.getStaticFieldName(status, JobStatus.class, null);
	}

	@Keep
	@MainThread
	private final void onAdsServingStateChangedInter(int serial,int newAdsServingState,int clkStateOverall) {
		onAdsServingStateChanged(serial, newAdsServingState,clkStateOverall);
		if (newAdsServingState != 1) {
			stopServingAds(serial, newAdsServingState,clkStateOverall);
		} else {
			startServingAds(serial, newAdsServingState,clkStateOverall);
		}
	}
	@Keep
	@MainThread
	protected void onAdsServingStateChanged(int serial,final int adsServingState,int clkState) {
	}

	@Keep
	@MainThread
	protected void startServingAds(int serial,int adsServingState,int clkState) {
		reloadMoPubBanners();
	}

	@Keep
	@MainThread
	protected final void stopServingAds(int serial,int adsServingState,int clkState) {
		reloadMoPubBanners();
	}

	@Keep
	@MainThread
	protected final void reloadMoPubBanner(int mopubId) {
		MoPubView viewById = (MoPubView)findViewById(mopubId);
		if(UtilsObjects.nonNull(viewById)){
			String msg = getActivityDebugStr();
			String msgReq = UtilsMoPub.getUnitNameFromLocalExtras(viewById);
			boolean hasMpu = UtilsManipulation.nonEmpty(msgReq);
			if(!hasMpu){
				getLogger().error("{}:reloadMoPubBanner() {} - null unit name from local extras for view {} / activity {} - can't determine mpu !!!", BM_TAG,msg,mopubId,getClass().getSimpleName());
			}
			boolean serving = isServingEnabled();
			boolean asRequested = serving && hasMpu;
			boolean refreshState = getAutoRefreshMoPubView(viewById);
			boolean refreshStateChanged = asRequested!=refreshState;
			String unitId = getMoPubViewAdUnitId(viewById);
			String unitIdOld = UtilsMask.maskHalf(unitId);
			String mpuAdmobExtras = UtilsMoPub.getMoPubUnitAdmobAccountFromLocalExtras(viewById);
			String mpuAdmobMasked = UtilsMask.maskHalf(mpuAdmobExtras);
			String mpuAdmob = getMpuAccount();
			boolean changedAdmobAcc = !UtilsObjects.equalsOrNulls(mpuAdmob,mpuAdmobExtras);
			String mpuAdmobMasked2 = UtilsMask.maskHalf(mpuAdmob);
			UtilsMoPub.addToLocalExtras(viewById,"mopub_unit_account_admob",mpuAdmob);
			String ul = getMoPubFromAdsInterfaces(msgReq);
			String ul3 = asRequested?ul:null;
			boolean sameUnitId = UtilsObjects.equalsOrNulls(unitId,ul3);
			boolean hasUnitId = UtilsManipulation.nonEmpty(ul3);
			String ul2 = UtilsMask.maskHalf(ul);
			String unitId2 = UtilsMask.maskHalf(ul3);
			if(!sameUnitId){
				setMoPubViewAdUnitId(viewById,ul3);
			}
			String srvStr = serving?"startServing":"stopServing";
			setAutoRefreshMoPubView(viewById,asRequested);
			boolean canReload = asRequested && hasUnitId;
			loadMoPubViewAd(viewById);
			boolean clkDisabled = isOverallClkStateDisabledOrUnknown();
			boolean setClkLLW = LinearLayoutWrapper.setParentClkState(viewById,!clkDisabled);
			// The `clkDisabled ||` short-circuits, so the wrapper receives the account name only
			// while clicks are enabled.
			boolean setMpuLLW = clkDisabled || LinearLayoutWrapper.setParentMpuAccountNameIAN(viewById,mpuAdmob);

			String clk = clkDisabled?"enabled":"disabled";
			String msgChanged = canReload?"reloading":"removing";
			String msgReqStr = hasMpu?"HAS MPU KEY":"NO MPU KEY";
			String msgExt = changedAdmobAcc?"changed":"unchanged";
			String noMpu = setMpuLLW?"LLW NAA SET":"LLW SET NAA FAILED";
			String clkSet = setClkLLW?"LLW CLK SET":"LLW CLK SET FAILED";
			String ext = refreshStateChanged?"changing":"unchanged";
			String refreshStateExt = refreshStateChanged?(refreshState?"1->0":"0->1"):(refreshState?"1->1":"0->0");
			String refreshEnabledExt = asRequested ?"able":"unable";
			String fstatus = hasMpu?"RELOAD DONE":"RELOAD FAILED";
			String assStateStr = AsciiStrings.STRING_CRLF +"MPU.K[{}/{}/{}/{}]"+ AsciiStrings.STRING_CRLF +"ASS[{}/{}]"+ AsciiStrings.STRING_CRLF +"REFRESH[{}/{}/{}]"+ AsciiStrings.STRING_CRLF +"MPU[{}/{}/{}]"+ AsciiStrings.STRING_CRLF +"MPU.AA[{}/{}/{}/{}]"+ AsciiStrings.STRING_CRLF +"CLKO[{}/{}]";
			getBaseLogger().logTagArg0(!canReload,"{}:reloadMoPubBanner() {} - "+assStateStr, BM_TAG, msg,msgReq,msgChanged,msgReqStr,fstatus,srvStr,refreshEnabledExt,refreshState,ext,refreshStateExt,unitIdOld,ul2,unitId2,mpuAdmobMasked,mpuAdmobMasked2,msgExt,noMpu,clk,clkSet);
		}
	}

	@Keep
	protected void reloadMoPubBanners() {
		loadDefaultMoPubBanner();
	}

	@Keep
	protected void destroyMoPubBanners() {
		destroyMoPubBaseBannerView();
	}

	@Keep
	protected final void loadDefaultMoPubBanner() {
		reloadMoPubBanner(pl.torvavik.projects.android.common.R.id.mopub);
	}

	@Keep
	protected final void destroyMoPubBaseBannerView() {
		destroyMoPubView(pl.torvavik.projects.android.common.R.id.mopub);
	}

	@Keep
	protected final void destroyMoPubView(int moPubViewId) {
		destroyMoPubView(this,moPubViewId);
	}

	@Keep
	protected final void destroyMoPubView(Activity activity,int moPubViewId) {
		MoPubView moPubView = (MoPubView) UtilsViewsBase.findViewById(activity,moPubViewId);
		destroyMoPubView(moPubView);
	}

	@Keep
	protected static void destroyMoPubView(MoPubView moPubView) {
		int id = UtilsViewsBase.getId(moPubView);
		if(isStrictDebugEnabled()) { getLogger().info("{}:destroyMoPubView({})", BM_TAG, id); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.destroy();
		}else{
			getLogger().warn("{}:destroyMoPubView({}) failed", BM_TAG, id);
		}
	}

	@Keep
	protected static void removeMoPubViewViews(MoPubView moPubView) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:removeMoPubViewViews({})", BM_TAG, moPubView); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.removeAllViews();
		}else{
			getLogger().warn("{}:removeMoPubViewViews({}) failed", BM_TAG, moPubView);
		}
	}

	@Keep
	protected static void loadMoPubViewAd(MoPubView moPubView) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:loadMoPubView({})", BM_TAG, moPubView); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.loadAd();
		}else{
			getLogger().warn("{}:loadMoPubView({}) failed", BM_TAG, moPubView);
		}
	}
	@Keep
	protected static void forceRefreshMoPubView(MoPubView moPubView) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:forceRefreshMoPubView({})", BM_TAG, moPubView); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.forceRefresh();
		}else{
			getLogger().warn("{}:forceRefreshMoPubView({}) failed", BM_TAG, moPubView);
		}
	}

	@Keep
	protected static void setClickableMoPubView(MoPubView moPubView,boolean clickable) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:setClickableMoPubView({}) {}", BM_TAG, moPubView,clickable); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.setClickable(clickable);
		}else{
			getLogger().warn("{}:setClickableMoPubView({}) {} failed", BM_TAG, moPubView,clickable);
		}
	}

	@Keep
	protected static void setMoPubViewAdUnitId(MoPubView moPubView,String adUnitId) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:setMoPubViewAdUnitId({}) {}", BM_TAG, moPubView,adUnitId); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.setAdUnitId(adUnitId);
		}else{
			getLogger().warn("{}:setMoPubViewAdUnitId({}) {} failed", BM_TAG, moPubView,adUnitId);
		}
	}

	@Keep
	protected static String getMoPubViewAdUnitId(MoPubView moPubView) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:setMoPubViewAdUnitId({})", BM_TAG, moPubView); }
		return UtilsObjects.nonNull(moPubView)?moPubView.getAdUnitId():null ;
	}

	@Keep
	protected static void setAutoRefreshMoPubView(MoPubView moPubView,boolean enabled) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:setAutoRefreshMoPubView({}) {}", BM_TAG, moPubView,enabled); }
		if (UtilsObjects.nonNull(moPubView)) {
			boolean nowEnabled = moPubView.getAutorefreshEnabled();
			if(nowEnabled!=enabled) {
				moPubView.setAutorefreshEnabled(enabled);
			}
		}else{
			getLogger().warn("{}:setAutoRefreshMoPubView({}) {} failed", BM_TAG, moPubView,enabled);
		}
	}

	@Keep
	protected static boolean getAutoRefreshMoPubView(MoPubView moPubView) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:setAutoRefreshMoPubView({})", BM_TAG, moPubView); }
		boolean enabled = !UtilsObjects.nonNull(moPubView)||!moPubView.getAutorefreshEnabled();
		return !enabled;
	}

	@Keep
	protected static MoPubView.BannerAdListener getMopubBannerAdListener(MoPubView moPubView) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:getMopubBannerAdListener({})", BM_TAG, moPubView); }
		return UtilsObjects.nonNull(moPubView)?moPubView.getBannerAdListener():null;
	}

	@Keep
	protected static void setMopubBannerAdListener(MoPubView moPubView,MoPubView.BannerAdListener listener) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:setMopubBannerAdListener({}) {}", BM_TAG, moPubView,listener); }
		if (UtilsObjects.nonNull(moPubView)) {
			moPubView.setBannerAdListener(listener);
		}else{
			getLogger().warn("{}:setMopubBannerAdListener({}) {} failed", BM_TAG, moPubView,listener);
		}
	}

	@Keep
	protected boolean addNewDefBottomBanner(ViewGroup parent,String unitKey) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addNewDefBanner(parent,layoutParams,unitKey);
		return true;
	}

	@Keep
	protected void addNewDefBanner(ViewGroup parent,ViewGroup.LayoutParams layoutParams,String unit) {
		int wrapper = pl.torvavik.projects.android.common.R.id.mopub_wrapper;
		int mopubId = pl.torvavik.projects.android.common.R.id.mopub;
		String mopubUnitAdmobAccount = getMpuAccount();
		int correlator = -1;
		addNewBannerWrappedView(wrapper, mopubId, unit, mopubUnitAdmobAccount, parent, layoutParams, null, null, this, correlator);
	}

	@Keep
	protected static void destroyMoPubInterstitial(MoPubInterstitial moPubInterstitial) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:destroyMoPubInterstitial({})", BM_TAG, moPubInterstitial); }
		if(UtilsObjects.nonNull(moPubInterstitial)) {
			moPubInterstitial.destroy();
		}
	}

	@Keep
	protected static void loadMoPubInterstitial(MoPubInterstitial moPubInterstitial) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:loadMoPubInterstitial({})", BM_TAG, moPubInterstitial); }
		if(UtilsObjects.nonNull(moPubInterstitial)){
			moPubInterstitial.load();
		}
	}

	@Keep
	protected static void showMoPubInterstitial(MoPubInterstitial moPubInterstitial) {
		if(isStrictDebugEnabled()) { getLogger().info("{}:showMoPubInterstitial({})", BM_TAG, moPubInterstitial); }
		if(UtilsObjects.nonNull(moPubInterstitial)){
			moPubInterstitial.show();
		}
	}

	@Keep
	protected final void showInterAdWithIOn(Context context,String unit,IItraEventer eventer,IARecord record,IOnExit onExit){
		showInterAd(context, unit, eventer, record, onExit);
	}

	@Keep
	protected final void showInterAd(Context c,String unit,IItraEventer eventer,IARecord record){
		showInterAd(c, unit, eventer, record,null);
	}
	@Keep
	private void showInterAdInter(Context c,final String unit,final IItraEventer eventer,final IARecord record,final IOnExit onExit){
		String mopubUnit = getMoPubFromAdsInterfaces(unit);
		if(UtilsObjects.nonNull(c) && UtilsManipulation.nonEmpty(mopubUnit) && UtilsActivitiesBase.isNetwork(c)) {

			String mopubAdmobAccount = getMpuAccount();
			final Map<String, Object> extras = new HashMap<>();
			extras.put(UtilsMoPub.UNIT_NAME_KEY, unit);
			extras.put("mopub_unit_account_admob", mopubAdmobAccount);
			MoPubActivityHelper.pushARecord(extras, record);
			final Activity activity = UtilsActivitiesBase.getActivityOnContext(c);
			MoPubInterstitial mInterstitialAd = new MoPubInterstitial(activity, mopubUnit);

			mInterstitialAd.setLocalExtras(extras);
			mInterstitialAd
					.setInterstitialAdListener( new MoPubInterstitial.InterstitialAdListener() {

				@MainThread
				@Override
				public void onInterstitialLoaded(MoPubInterstitial _mInterstitialAd) {
					if(UtilsObjects.nonNull(eventer)) {
						eventer.eventJob(_mInterstitialAd, null, IItraEvent.EventId.AD_LOAD_OK_INTER, MoPubInterstitial.class);
					}
					showMoPubInterstitial(_mInterstitialAd);
					if(UtilsObjects.nonNull(onExit)){
						onExit.onLoad(_mInterstitialAd);
					}
				}

				@MainThread
				@Override
				public void onInterstitialFailed(MoPubInterstitial _mInterstitialAd, MoPubErrorCode errorCode) {
					if(UtilsObjects.nonNull(eventer)) {
						eventer.eventJob(_mInterstitialAd, new Object[]{errorCode,unit}, IItraEvent.EventId.AD_LOAD_FAILED_INTER, MoPubInterstitial.class);
					}
					if(UtilsObjects.nonNull(onExit)){
						onExit.onFailed(_mInterstitialAd);
					}
					destroyMoPubInterstitial(_mInterstitialAd);
				}

				@MainThread
				@Override
				public void onInterstitialShown(MoPubInterstitial _mInterstitialAd) {
					if(UtilsObjects.nonNull(eventer)) {
						eventer.eventJob(_mInterstitialAd, null, IItraEvent.EventId.AD_DISPLAYED_INTER, MoPubInterstitial.class);
					}
					if(UtilsObjects.nonNull(onExit)){
						onExit.onShow(_mInterstitialAd);
					}
				}

				@MainThread
				@Override
				public void onInterstitialClicked(MoPubInterstitial _mInterstitialAd) {
					if(UtilsObjects.nonNull(eventer)){
						eventer.eventJob(_mInterstitialAd,null,IItraEvent.EventId.AD_CLICKED_INTER,MoPubInterstitial.class);
					}
					if(UtilsObjects.nonNull(onExit)){
						onExit.onClicked(_mInterstitialAd);
					}
				}

				@MainThread
				@Override
				public void onInterstitialDismissed(MoPubInterstitial _mInterstitialAd) {
					if(UtilsObjects.nonNull(eventer)){
						eventer.eventJob(_mInterstitialAd,null,IItraEvent.EventId.AD_DISMISSED_INTER,MoPubInterstitial.class);
					}
					if(UtilsObjects.nonNull(onExit)){
						onExit.onDone(_mInterstitialAd);
					}
					destroyMoPubInterstitial(_mInterstitialAd);

				}
			});
			loadMoPubInterstitial(mInterstitialAd);
		}else{
			if(UtilsObjects.nonNull(eventer)) {
				eventer.eventJob(null, new Object[]{MoPubErrorCode.NETWORK_INVALID_STATE,unit}, IItraEvent.EventId.AD_LOAD_FAILED_INTER, MoPubInterstitial.class);
			}
			if(UtilsObjects.nonNull(onExit)){
				onExit.onFailed(null);
			}
		}
	}
	@Keep
	public final void showInterAd(Context c,String unit,IItraEventer eventer,final IARecord record,IOnExit onExit){
		if(isServingEnabled()) {
			showInterAdInter(c,unit,eventer,record,onExit);
		}else{
			if(UtilsObjects.nonNull(onExit)){
				onExit.onFailed(null);
			}
		}
	}

	@Keep
	public interface IOnExit{

		@Keep
		void onLoad(MoPubInterstitial mInterstitialAd);
		@Keep
		void onShow(MoPubInterstitial mInterstitialAd);
		@Keep
		void onFailed(MoPubInterstitial mInterstitialAd);
		@Keep
		void onClicked(MoPubInterstitial mInterstitialAd);
		@Keep
		void onDone(MoPubInterstitial mInterstitialAd);

	}

	@Keep
	@MainThread
	protected final void doExitWithAds(Context c, String unit,IItraEventer eventer,final boolean removeTask) {
		if(!isUserTrustedOrTesterDefSM()) {
			showInterAdWithIOn(c, unit, eventer, null, new IOnExit() {
				@Override
				public void onLoad(MoPubInterstitial mInterstitialAd) {

				}

				@Override
				public void onShow(MoPubInterstitial mInterstitialAd) {

				}

				@Override
				public void onFailed(MoPubInterstitial mInterstitialAd) {
					onExit(mInterstitialAd, removeTask);
				}

				@Override
				public void onClicked(MoPubInterstitial mInterstitialAd) {

				}

				@Override
				public void onDone(MoPubInterstitial mInterstitialAd) {
					onExit(mInterstitialAd, removeTask);
				}
			});
		}else{
			onExit(null, removeTask);
		}
	}

	@Keep
	@MainThread
	protected final void doExitWithAds(String unit,boolean removeTask){
		doExitWithAds(this, unit, this, removeTask);
	}

	@Keep
	@MainThread
	protected final void onExit(MoPubInterstitial mInterstitialAd,boolean removeTask){
		getLogger().info("{}:onExit()", BM_TAG);
		doFinish(true,removeTask,true,5);
	}

	@Keep
	private static MoPubView getNewMopubBannerView(Context c,int id,String adUnit){
		MoPubView moPubContainerView = new MoPubViewDelegate(c);
		ViewGroup.LayoutParams mopub_layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		moPubContainerView.setLayoutParams(mopub_layout_params);
		moPubContainerView.setId(id);
		moPubContainerView.setAdUnitId(adUnit);
		return moPubContainerView;
	}

	@Keep
	protected static void addNewBannerWrappedView(int lvid, int viewId, String unit, String mopubAccountAdmobName, ViewGroup parent, ViewGroup.LayoutParams layoutParams, View spacer, IInterceptCatcher catcher, IItraEventer eventer, int correlator){
		addGetNewBannerWrappedView(lvid,viewId,unit, mopubAccountAdmobName,parent,layoutParams,spacer,catcher,eventer,correlator);
	}

	@Keep
	protected static void addNewBannerWrappedView(int lvid, int viewId, String unit, String mopubAccountAdmobName, ViewGroup parent, View spacer, IInterceptCatcher catcher,IItraEventer eventer,int correlator){
		addGetNewBannerWrappedView(lvid,viewId,unit, mopubAccountAdmobName,parent,null,spacer,catcher,eventer,correlator);
	}

	@Keep
	protected static MoPubView addGetNewBannerWrappedView(int lvid, int viewId, String unit, String mopubAccountAdmobName, ViewGroup parent, ViewGroup.LayoutParams layoutParams, View spacer, IInterceptCatcher catcher, IItraEventer eventer, int correlator){
		String unit2 = getMoPubFromAdsInterfaces(unit);
		Context c = UtilsViewsBase.getContext(parent);
		MoPubView adView = getNewMopubBannerView(c,viewId, unit2);
		setMoPubBannerViewWithItraListenerInternal(eventer, adView);
		UtilsMoPub.addToLocalExtras(adView,UtilsMoPub.UNIT_NAME_KEY,unit);
		UtilsMoPub.addToLocalExtras(adView,"mopub_unit_account_admob",mopubAccountAdmobName);
		UtilsMoPub.addToLocalExtras(adView,UtilsMoPub.CORRELATOR_KEY,correlator);
		LinearLayout wrapper = LinearLayoutWrapper.getTouchWrapperLayout(c, catcher);
		ViewGroup.LayoutParams llp = !UtilsObjects.nonNull(layoutParams)?new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT):layoutParams;
		wrapper.setLayoutParams(llp);
		wrapper.addView(adView);
		wrapper.setId(lvid);
		if(UtilsObjects.nonNull(spacer)){
			parent.addView(spacer);
			UtilsViewsBase.setTag(adView,spacer);
		}
		parent.addView(wrapper);
		return adView;
	}

	@Keep
	private static final int SPACER_TV1 = UtilsViewsBase.generateViewId();
	@Keep
	private static final int SPACER_TV2 = UtilsViewsBase.generateViewId();
	@Keep
	private static final int SPACER_TV3 = UtilsViewsBase.generateViewId();

	@Keep
	protected static View getSpacerView(Context c,int spacerViewId, String msg, int spacerHeight){

		LinearLayout ll = new LinearLayout(c);
		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				spacerHeight==-1||spacerHeight==0?ViewGroup.LayoutParams.WRAP_CONTENT:spacerHeight);
		ll.setLayoutParams(l);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setId(spacerViewId);
		ll.setWeightSum(1f);

		pl.torvavik.base.android.views.TextView tv1 =new pl.torvavik.base.android.views.TextView(c);
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv1.setLayoutParams(lp1);
		tv1.setId(SPACER_TV1);
		tv1.setGravity(Gravity.START);
		tv1.setPadding(10,0,20,0);
		tv1.setSingleLine();

		pl.torvavik.base.android.views.TextView tv2 =new pl.torvavik.base.android.views.TextView(c);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.weight = 0.3f;
		lp2.gravity=Gravity.BOTTOM;
		tv2.setLayoutParams(lp2);
		tv2.setId(SPACER_TV2);
		tv2.setPadding(5,0,5,0);
		tv2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		tv2.setSingleLine();
		pl.torvavik.base.android.views.TextView.setTextSpSize(tv2,12);

		pl.torvavik.base.android.views.TextView tv3 =new pl.torvavik.base.android.views.TextView(c);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.weight = 0.7f;
		lp3.gravity=Gravity.END|Gravity.BOTTOM;
		tv3.setLayoutParams(lp3);
		tv3.setId(SPACER_TV3);
		tv3.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		tv3.setSingleLine();
		pl.torvavik.base.android.views.TextView.setTextSpSize(tv3,12);

		//layout
		ll.addView(tv1);
		ll.addView(tv2);
		ll.addView(tv3);

		return ll;
	}
	@Keep
	protected static View getNewWrapContentButton(Context c, int strId,int id,View.OnClickListener listener){
		return getNewWrapContentButton(c,null,strId, id, listener);
	}
	@Keep
	protected static View getNewWrapContentButton(Context c, String name,int id,View.OnClickListener listener){
		return getNewWrapContentButton(c,null,name, id, listener);
	}
	@Keep
	protected static View getNewWrapContentButton(Context c, IExtDrawable extDrawable, int nameId,int id,View.OnClickListener listener){
		String name = UtilsResources.getStringNull(c, nameId);
		return getNewWrapContentButton(c,extDrawable,name,id,listener);
	}
	@Keep
	protected static View getNewWrapContentButton(Context c, IExtDrawable extDrawable, String name,int id,View.OnClickListener listener){
		Button Button = new Button(c);
		ViewGroup.LayoutParams Button_layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button.setMarginTop(10);
		Button.applyMarginsOnLayoutParams();
		Button.setLayoutParams(Button_layout_params);
		Button.setId(id);
		Button.setText(name);
		Button.applyNonNullTheme(extDrawable,true);
		Button.setOnClickListener(listener);
		return Button;
	}

	@Override
	@Keep
	@MainThread
	public final <O> void eventJob(O o, Object[] args, int eventId, Class<O> oClass) {
		switch (eventId) {
			case IItraEvent.EventId.AD_CLICKED_BANNER: {
				MoPubView banner = UtilsObjects.aS(o, MoPubView.class);
				if (UtilsObjects.nonNull(banner)) {
					Bundle b = sendTrackingBanner(banner, eventId);
					localTrackEventAsync(args, eventId, b);
				}
				break;
			}
			case IItraEvent.EventId.AD_CLICKED_INTER: {
				MoPubInterstitial inter = UtilsObjects.aS(o, MoPubInterstitial.class);
				if (UtilsObjects.nonNull(inter)) {
					Bundle b = sendTrackingInter(inter, eventId);
					localTrackEventAsync(args, eventId, b);
				}
				break;
			}
			case IItraEvent.EventId.AD_DISPLAYED_BANNER:
			case IItraEvent.EventId.AD_LOAD_OK_BANNER: {
				MoPubView banner = UtilsObjects.aS(o, MoPubView.class);
				if (UtilsObjects.nonNull(banner)) {
					bannerLoadedJob(banner);
					sendTrackingBanner(banner, eventId);
				}
				break;
			}
			case IItraEvent.EventId.AD_DISPLAYED_INTER: {
				MoPubInterstitial inter = UtilsObjects.aS(o, MoPubInterstitial.class);
				if (UtilsObjects.nonNull(inter)) {
					sendTrackingInter(inter, eventId);
				}
				break;
			}
			case IItraEvent.EventId.AD_LOAD_FAILED_BANNER: {
				MoPubView banner = UtilsObjects.aS(o, MoPubView.class);
				if (UtilsObjects.nonNull(banner)) {
					bannerFailedJob(banner, UtilsObjects.getFirstAs(args, MoPubErrorCode.class));
					sendTrackingBanner(banner, eventId);
				}
				break;
			}
			case IItraEvent.EventId.AD_LOAD_FAILED_INTER: {
				MoPubInterstitial inter = UtilsObjects.aS(o, MoPubInterstitial.class);
				if (UtilsObjects.nonNull(inter)) {
					sendTrackingInter(inter, eventId);
				}
				break;
			}
			case IItraEvent.EventId.AD_LOAD_OK_INTER: {
				MoPubInterstitial inter = UtilsObjects.aS(o, MoPubInterstitial.class);
				if (UtilsObjects.nonNull(inter)) {
					sendTrackingInter(inter, eventId);
				}
				break;
			}
			case IItraEvent.EventId.COUNTDOWN: {
				Object bundle = UtilsObjects.getFirstAs(args, Object.class);
				sendItraActivityEvent(this, eventId, bundle);
				break;
			}
			default:
				break;
		}
	}

	@Keep
	@Async
	@MainThread
	private void localTrackEventAsync(Object[] args, final int eventId, final Bundle fromView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean admobEvent = false;
				synchronized (_aifLock) {
					String msg = getActivityDebugStr();
					getLogger().warn("{}:localTrackEventAsync() {} - parsing new event [{}] !", BM_TAG, msg, eventId);
					switch (eventId) {
						case IItraEvent.EventId.AD_CLICKED_BANNER:
						case IItraEvent.EventId.AD_CLICKED_INTER: {
							String network = UtilsBundle.getString(fromView, UtilsMoPub.NETWORK_NAME_KEY);
							if ("AdMob".equals(network) || "admob_native".equals(network)) {
								admobEvent = true;
							}
							if (admobEvent) {
								incApplyLocalEvent("AdMob", eventId);
							}
							break;
						}
						default:
							break;
					}
				}
			}
		}, BM_TAG+"-LocalTrackEvent-"+eventId).start();
	}

	@Keep
	@NonMainThread
	private void incApplyLocalEvent(@AdsInterfaces.NetworkNames String netName, int eventId) {
		synchronized (_aifLock) {
			String msg = getActivityDebugStr();
			getLogger().warn("{}:incApplyLocalEvent() {} - reporting post event [{}/{}] to reflect new local CLK state", BM_TAG, msg, netName, eventId);
			ClkStateLimit clkState = getSetLocalClkState(netName, eventId, true);
			boolean disabled = isDisabledByLocalState(clkState);
			String s = !disabled ? "skip force apply ASS" : "force apply sync ASS";
			getBaseLogger().logTagArg0(disabled, "{}:incApplyLocalEvent() {} - reporting post event [{}/{}] returned PAIR {} CLK state {}", BM_TAG, msg, netName, eventId, clkState, s);
			if (disabled) {
				forceDispatchApplySerialAdsIfacesSync(false);
			}
		}
	}

	@Keep
	@MainThread
	public final Bundle sendTrackingBanner(MoPubView moPubView, int eventId) {
		return sendTracking(moPubView, eventId);
	}
	@Keep
	@MainThread
	protected final Bundle sendTrackingInter(MoPubInterstitial moPubInterstitial, int eventId) {
		MoPubInterstitial.MoPubInterstitialView view = UtilsMoPub.getMoPubViewFromInterstitial(moPubInterstitial);
		return sendTracking(view, eventId);
	}
	@Keep
	@NonCallerThread
	protected final Bundle sendTracking(MoPubView moPubView, int eventId) {
		String network = UtilsMoPub.determineNetworkType(moPubView);
		Bundle b = UtilsBundle.newBundle();
		b.putString(UtilsMoPub.NETWORK_NAME_KEY, network);
		String unitName = UtilsMoPub.getUnitNameFromLocalExtras(moPubView);
		b.putString(UtilsMoPub.UNIT_NAME_KEY, unitName);

		String unitAdmobAccount = UtilsMoPub.getMoPubUnitAdmobAccountFromLocalExtras(moPubView);

		b.putString("mopub_unit_account_admob", unitAdmobAccount);
		Context c = UtilsViewsBase.getContext(moPubView);
		sendTrackingAsync(c, b, eventId);
		if (UtilsManipulation.endsWith(network, "undetermined") && isStrictDebugEnabled()) {
			getLogger().warn("{}:sendTracking() undetermined ad network type for event id {},", BM_TAG, eventId);
		}
		return b;
	}
	@Keep
	@CallerThread
	protected final void sendTrackingAsync(final Context c, final Bundle b, final int eventId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendItraTrackingEvent(c, b, eventId);
			}
		}, BM_TAG+"-ItraSendEvent-"+eventId).start();
	}
	@Keep
	@CallerThread
	protected final void sendItraTrackingEvent(Context c, Bundle b, int eventId) {
		sendItraActivityEvent(c, eventId, b);
	}

	@Override
	@Keep
	public String get(String unitKey) {
		return getAdUnit(unitKey);
	}

	@Override
	protected void onWindowFocusChangedWithForegroundComponent(ComponentName topComponent, boolean hasFocus) {
		super.onWindowFocusChangedWithForegroundComponent(topComponent, hasFocus);
	}

	@Override
	@Keep
	protected void onItraCreate(Bundle bundle) {
		super.onItraCreate(bundle);
		// While isReOrienting() is true, the observer is not set up again.
		if(!isReOrienting()) {
			setClkInterObserver();
		}
	}

	@Override
	@Keep
	protected void onItraPackageOrPlayLeft() {
		super.onItraPackageOrPlayLeft();
		// Clears the pending-check flag once leaving the package has been reported.
		_topWatcherTimerChecking = false;
	}

	@Override
	protected void onItraNewIntent(Intent intent) {
		super.onItraNewIntent(intent);
	}

	@Override
	@Keep
	protected void onItraResume() {
		super.onItraResume();
		// Clears the paused state first. Outside reorientation it then syncs the observer, updates
		// the location, and starts the reload thread with force, which queues an immediate reset
		// apply.
		setPaused(false);
		if(!isReOrienting()) {
			ISettings settings = getDefaultSettings();
			setClkInterObserver();
			updateLocation(settings);
			startReloadAdsIfacesSerial(settings, true);

		}
	}
	@Synchronous
	@VaryThread
	@Keep
	protected final void setClkInterObserver() {
		// Reads the flag under _serialLock and applies it under _aifLock. setMpuStates changes the
		// flag first, and applyNewOverallMpuStates then calls this method.
		boolean enabled = isClkInterObserverEnabled();
		setClkInterObserver(this,enabled);
	}

	@Override
	@Keep
	protected void onDoFinishCalled(int activityType) {
		super.onDoFinishCalled(activityType);
	}

	@Override
	@Keep
	protected void onItraPause(boolean finishing) {
		// Increments the serial before marking PAUSING, so tasks queued during this round see
		// cancellation.
		super.onItraPause(finishing);
		checkIncSerial();
		setPausing();
	}

	@Keep
	@MainThread
	private void startReloadAdsIfacesSerial(ISettings settings,boolean force) {
		synchronized (_aifLock) {
			int serial = getSerial();
			IOnSerialCancel<Runnable> onCancel = getSerialIOnCancel(serial);
			String str = getActivityDebugStr();
			Runnable runnable = getRunnableReloadAdsIface(this, settings,false, force, DEF_ADS_RELOAD_RETRY_DISTANCE, MAX_RELOAD_RETRY_COUNT, onCancel, str);
			new Thread(runnable, RELOAD_AIF_THREAD_NAME).start();
		}
	}
	@Keep
	@MainThread
	protected final Runnable getRunnableReloadAdsIface(final Context c, final ISettings settings, final boolean reload, final boolean forceApplyAIF, final long reloadRetryDelay, final int maxRetryCount, final IOnSerialCancel<Runnable> onCancel, final String str) {
		return new Runnable() {

			private Runnable self = this;
			private int counter = 0;

			@Override
			@Keep
			public void run() {
				boolean cancel = UtilsObjects.nonNull(onCancel)&&onCancel.isCanceled(self);
				final int s = UtilsObjects.nonNull(onCancel) ? onCancel.getSerial() : -1;
				String cC = getCanceledStr(cancel, s);
				String sk = getStatusStr(s, 85);
				String co = sk + " | " + cC;
				getBaseLogger().logTagArg0(false, "{}:[{}]getRunnableReloadAdsIface() {} - reload AIF | {}", BM_TAG, s, str, co);
				/*
				 * dispatch apply before AIF results
				 */
				if(forceApplyAIF) {
					dispatchApplySyncAsyncAIF(false, true, false, onCancel);
				}

				if(!cancel) {
					try {
						FirebaseApp app = FirebaseApp.getInstance(FirebaseApp.DEFAULT_APP_NAME);
						String name = UtilsObjects.nonNull(app) ? app.getName() : null;
						cancel = UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(self);
						cC = getCanceledStr(cancel, s);
						sk = getStatusStr(s, 50);
						String cM = getStatusStr(s, 45);
						co = sk + " | " + "dispatch apply AIF" + " " + cM + " | " + cC;
						getBaseLogger().logTagArg0(cancel, "{}:[{}]getRunnableReloadAdsIface() {} - reload AIF | [{}] F/APP present | {} ", BM_TAG, s, str, name, co);
						if (!cancel) {
							dispatchApplyAdsIfacesOnCancelNoForceSyncAsync(true, onCancel);
						}
					} catch (IllegalStateException ex) {
						// no firebase app present yet
						cancel = UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(self);
						cC = getCanceledStr(cancel, s);
						sk = getStatusStr(s, 95);
						co = sk + " | " + cC;
						getBaseLogger().logTagArg0(cancel, "{}:[{}]getRunnableReloadAdsIface() {} - reload AIF | no F/APP presence | {} ", BM_TAG, s, str, co);
						//proceed to check and request ads interfaces
						if(!cancel){
							final AdsInterfaces adsInstance = AdsIfacesHelper.getAdsInterface(settings);
							if (UtilsObjects.nonNull(adsInstance)) {
								adsInstance.reload(new IOnJobSimple(1, new String[]{"ISettings"}, new Object[]{settings}) {

									@Override
									@Keep
									protected void onJobDone(IJob job, int resultStatus) {
										boolean cancel = UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(self);
										// Only result status 4 counts as a successful reload.
										boolean ok = resultStatus == 4;
										String cC = getCanceledStr(cancel, s);
										String sk = getStatusStr(s, resultStatus);
										String cM = getStatusStr(s, !ok ? 55 : 3);
										String co = sk + " | " + cM;
										String cF = co + " | " + cC;
										getBaseLogger().logTagArg0(cancel || !ok, "{}:[{}]getRunnableReloadAdsIface() {} - reload AIF | {} ", BM_TAG, s, str, cF);
										if (!cancel) {
											if (ok) {
												IClasses classes = Classes.getInstance();
												AnAdsDelegate ad = adsInstance.getDelegateSafe();
												Runnable init = initializeMoPub(c, ad, classes);
												//run now
												init.run();
												initializeFAN(ad,classes);
												String name = initializeFirebase(ad,classes);
												MoPubBaseActivity.this.initializeAdmob(c,ad,classes);
												boolean cancel2 = UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(self);
												String cC2 = getCanceledStr(cancel2, s);
												String sk2 = getStatusStr(s, 35);
												String cM2 = getStatusStr(s, 45);
												String co2 = sk2 + " | " + "AIF" + " " + cM2;
												String cF2 = co2 + " | " + cC2;
												getBaseLogger().logTagArg0(cancel2, "{}:[{}]getRunnableReloadAdsIface() {} - reload AIF | F/APP[{}] | {} ", BM_TAG, s, str, name, cF2);

												if (!cancel2) {
													dispatchApplyAdsIfacesOnCancelNoForceSyncAsync(true, onCancel);
												}
											}else{
												onStatusNotDone();
											}
										}
									}
								});
							}
						}
					}
				}
			}

			private void onStatusNotDone() {

			}

			@Keep
			private boolean isRetryIfaceApplicable(int status, int jobId) {
				return status == -3 || status == -5 || status == -2;
			}

		};
	}

	@Keep
	private Runnable initializeMoPub(final Context c, AnAdsDelegate ad, IClasses classes) {
		return new Runnable() {
			@Override
			@Keep
			public void run() {
				boolean isInitialized = MoPub.isSdkInitialized();
				String status = isInitialized?"initialising...":"skipping initialization!";
				getBaseLogger().infoTagArg0("{}:initializeMoPub() SDK is initialized[{}] so {}", BM_TAG, isInitialized, status);
				if(!isInitialized){
					try {
						final CountDownLatch latch = new CountDownLatch(1);
						final String b1UnitId = getMoPubFromAdsInterfaces(ConstBase.MOPUB_UNIT_B1);
						getBaseLogger().infoTagArg0("{}:initializeMoPub() with AD UNIT ID [{}]", BM_TAG, UtilsMask.maskHalf(b1UnitId));
						final SdkConfiguration sdkConfiguration
								= new SdkConfiguration.Builder(b1UnitId)
								.withLogLevel(MoPubLog.LogLevel.DEBUG)
								.withLegitimateInterestAllowed(false)
								.build();
						new Handler(UtilsLooper.ensureLooper(null)).post(new Runnable() {
							@Override
							@Keep
							public void run() {
								// Viewability is disabled for all vendors before the SDK is
								// initialized.
								MoPub.disableViewability(ExternalViewabilitySessionManager.ViewabilityVendor.ALL);
								MoPub.initializeSdk(c,
										sdkConfiguration,
										new SdkInitializationListener() {
											@Override
											@Keep
											public void onInitializationFinished() {
												boolean isInitialized = MoPub.isSdkInitialized();
												getBaseLogger().infoTagArg0("{}:initializeMoPub()->onInitializationFinished() [{}] with AD UNIT ID [{}]", BM_TAG, isInitialized,UtilsMask.maskHalf(b1UnitId));
												latch.countDown();
											}
										});
							}
						});
						while (true) {
							try {
								latch.await(10, TimeUnit.SECONDS);
								break;
							} catch (InterruptedException e) {
								UtilsExceptions.printStackTrace(e);
							}
						}
						getBaseLogger().infoTagArg0("{}:initializeMoPub() releasing AIF thread [{}] with AD UNIT ID [{}]", BM_TAG, isInitialized,UtilsMask.maskHalf(b1UnitId));
					}catch (Throwable e){
						UtilsExceptions.printStackTrace(e);
					}
				}

			}
		};
	}

	@Keep
	private String initializeAdmob(Context c, AnAdsDelegate ad, IClasses classes) {
		String appId = ad.getMpuPropertyIAN("AdMob", "admob_app_id");
		String admobAppInitObj = ad.getMpuPropertyIAN("AdMob", "admob_app_id_init");
		int admobAppInit = UtilsInt.toInt(admobAppInitObj,0);
		boolean admobApp = admobAppInit==1;

		if (UtilsManipulation.nonEmpty(appId) && admobApp) {
			try {
				MobileAds.initialize(c, appId);
			} catch (Exception e) {
				UtilsExceptions.printStackTrace(e);
			}
		}
		return appId;
	}

	@Keep
	private String initializeFAN(AnAdsDelegate ad, IClasses classes) {
		String appId = ad.getMpuPropertyIAN("AdMob", "fb_app_id");
		Integer fbovrObj = ad.getMpuPropertyIAN("AdMob", "fb_app_id_override",Integer.class);
		boolean valid = UtilsManipulation.nonEmpty(appId);
		if (valid && UtilsObjects.nonNull(fbovrObj) && fbovrObj == 1
				&& UtilsObjects.nonNull(classes) && classes.hasProjectDefaultDelegate() ) {
			classes.getDefaultProjectDelegate().setFBAppId(appId);
		}
		return appId;
	}

	@Keep
	private String initializeFirebase(AnAdsDelegate ad, IClasses classes) {
		String appId = ad.getMpuPropertyIAN("AdMob", "firebase_app_id");
		Integer fbovrObj = ad.getMpuPropertyIAN("AdMob", "firebase_app_id_init",Integer.class);
		Integer fbeoObj = ad.getMpuPropertyIAN("AdMob", "firebase_app_id_override",Integer.class);
		String keyId = ad.getMpuPropertyIAN("AdMob", "firebase_app_key");
		boolean status = UtilsObjects.nonNull(fbeoObj) && fbeoObj == 1;
		boolean validStr = UtilsManipulation.nonEmpty(appId) && UtilsManipulation.nonEmpty(keyId);
		boolean app = validStr && status;
		boolean ovr = app && UtilsObjects.nonNull(fbovrObj) && fbovrObj == 1;
		if (ovr && UtilsObjects.nonNull(classes) && classes.hasProjectDefaultDelegate() ) {
			classes.getDefaultProjectDelegate().setAdmobAppId(appId);
		}
		FirebaseOptions firebaseOptions = null;
		if(app) {
			firebaseOptions = new FirebaseOptions.Builder()
					.setApiKey(keyId)
					.setApplicationId(appId)
					.build();
		}
		FirebaseApp app1 = null;
		try {
			if(UtilsObjects.nonNull(firebaseOptions)){
				app1 = FirebaseApp.initializeApp(getApplicationContext(), firebaseOptions, FirebaseApp.DEFAULT_APP_NAME);
			}
		}catch (Exception e){
			UtilsExceptions.printStackTrace(e);
		}
		return UtilsObjects.nonNull(app1)?app1.getName():null;
	}

	@Keep
	protected final int currentLocationIndex() {
		return _lastLocationId;
	}

	@Keep
	protected final void updateLocation(ISettings settings){
		if(doEnsureLocationOnResume()) {
			tryEnsureLocation(settings);
		}
	}

	@Keep
	protected boolean doEnsureLocationOnResume(){
		return true;
	}
	@Keep
	protected final void tryEnsureLocation(final ISettings settings){
		boolean bySetting = _lastLocationId != -1;
		final boolean locationIndex = !bySetting  && isLocationRotateEnabled(settings);
		int max = getLocationId(settings);
		boolean exist = max > 0;
		if (bySetting || exist) {
			_lastLocationId = ensureLocation(MoPubBaseActivity.this, settings, 1, locationIndex, bySetting ? _lastLocationId : max, new Runnable() {
				@Override
				@Keep
				public void run() {
					tryEnsureLocation(settings);
				}
			});
		}
	}
	@Keep
	private int _lastLocationId = -1;

	@Override
	@Keep
	protected void onItraDestroy() {
		// Cancels and drops T.AIFD so queued apply tasks stop; a later dispatch would create a new
		// timer.
		super.onItraDestroy();
		synchronized (_aifLock) {
			if (UtilsObjects.nonNull(_dispatcherAIF)) {
				_dispatcherAIF.cancel();
				_dispatcherAIF.purge();
				_dispatcherAIF = null;
			}
		}
	}

	@Override
	@Keep
	protected final void cleanupOnStop(int activityType,boolean finishing) {
		super.cleanupOnStop(activityType,finishing);
		if(finishing){
			cleanupOnStopFinishingInter(activityType);
		}else{
			cleanupOnStopNotFinishingInter(activityType);
		}
	}

	@Keep
	private void cleanupOnStopNotFinishingInter(int activityType) {
		cleanupOnStopNotFinishing(activityType);
	}

	@Keep
	protected void cleanupOnStopNotFinishing(int activityType) {

	}

	@Keep
	private void cleanupOnStopFinishingInter(int activityType) {
		cleanupOnStopFinishing(activityType);
		stopASSandTimeWatcher(activityType, true);
		destroyMoPubBanners();
	}

	@Keep
	protected void cleanupOnStopFinishing(int activityType) {

	}

	@Keep
	private String getActiveStr() {
		return isActive()?"active":"inactive";
	}

	@Keep
	private String toASSstr(int newAdsServingState) {
		return newAdsServingState == 1?"startServing":"stopServing";
	}

	@Keep
	protected final void stopASSandTimeWatcher(int activityType, boolean finishing) {
		synchronized (_aifLock) {
			stopServingAdsStateWatcher();
			setTimeWatcher(false);
			String desc = getActivityTypeStr(activityType);
			getLogger().info("{}:stopASSandTimeWatcher({},{}) {} - stopped", BM_TAG, activityType, finishing, desc);
		}
	}

	@Keep
	private void stopServingAdsStateWatcher() {
		synchronized (_aifLock){
			String msg = getActivityDebugStr();
			boolean exist = UtilsObjects.nonNull(_checkAdServingStateTimer);
			int serial = getSerial();
			String s = getStatusStr(serial, exist ? 115 : 55);
			getLogger().info( "{}:[{}]stopServingAdsStateWatcher() {} - {}"+ s, BM_TAG, serial, msg, s);
			if (exist) {
				_checkAdServingStateTimer.cancel();
				_checkAdServingStateTimer.purge();
				_checkAdServingStateTimer = null;
			}
		}
	}

	@Keep
	protected String getActivityDebugStr() {
		int activityType = getActivityTypeCorrect();
		return isStrictDebugEnabled() ? getActivityTypeStr(activityType) : String.valueOf(activityType);
	}

	@Keep
	protected String getActivityTypeStr(int activityType) {
		String s = null;
		try {
			String name = UtilsReflections.getStaticFieldName(activityType,
					MoPubActivityHelper.class,
					null,
					ActivityTypeNamed.class
			);
			if(!UtilsManipulation.nullOrEmpty(name)) {
				s = name;
			} else {
				name = UtilsReflections.getStaticFieldName(activityType,
						getClass(),
						true,
						null,
						ActivityTypeNamed.class
				);
				s = name;
			}
		} catch (Exception e) {
			new LoggableException(e).warn("{}:getActivityTypeStr() can't determine the activity {} type", BM_TAG, activityType);
		}
		if (UtilsManipulation.nullOrEmpty(s)) {
			s = String.valueOf(activityType);
		}
		return s;
	}
	@Keep
	protected final void setBannerLabelAt(MoPubView moPubView,int idx,CharSequence text,int color,int bg) {
		ViewGroup tag = UtilsViewsBase.getTagAs(moPubView,ViewGroup.class);
		pl.torvavik.base.android.views.TextView viewById = UtilsViewGroup.childAtAs(tag,idx, pl.torvavik.base.android.views.TextView.class);
		if(UtilsObjects.nonNull(viewById)) {
			viewById.setText(text);
			viewById.setTextColor(color);
			viewById.setBackgroundColor(bg);
		}
	}
	@Keep
	@MainThread
	protected void onBannerFailedJob(MoPubView moPubView, String adNetwork, String unitKey, int viewId,MoPubErrorCode errorCode) {
		String msg = unitKey+ AsciiStrings.STRING_COLON+ AsciiStrings.STRING_SPACE+(errorCode!=null?errorCode.toString():"error unknown");
		setBannerLabelAt(moPubView,0,msg,Color.RED,IExtDrawable.COLOR_GRAY);
		setBannerLabelAt(moPubView,1,AsciiStrings.STRING_EMPTY,Color.RED,IExtDrawable.COLOR_GRAY);
		setBannerLabelAt(moPubView,2,AsciiStrings.STRING_EMPTY,Color.RED,IExtDrawable.COLOR_GRAY);
	}
	@Keep
	@MainThread
	private final void bannerFailedJob(MoPubView moPubView, MoPubErrorCode errorCode) {
		int viewId = UtilsViewsBase.getId(moPubView);
		String unitKey = ConstBase.viewIdToUnitKey(viewId);
		String network = null;
		onBannerFailedJobInter(moPubView,viewId,unitKey, network,errorCode);
	}
	@Keep
	@MainThread
	protected void onBannerFailedJobInter(MoPubView moPubView, int viewId,String unitKey,String network,MoPubErrorCode errorCode) {
		applyLocalClkStateInter(moPubView, viewId,unitKey,network);
		onBannerFailedJob(moPubView, network,unitKey,viewId,errorCode);
	}

	@Keep
	private final void bannerLoadedJob(MoPubView moPubView) {
		int viewId = UtilsViewsBase.getId(moPubView);
		String unitKey = ConstBase.viewIdToUnitKey(viewId);
		String network = UtilsMoPub.determineNetworkType(moPubView);
		onBannerLoadedJobInter(moPubView,viewId,unitKey, network);
	}

	@Keep
	private final void onBannerLoadedJobInter(MoPubView moPubView, int viewId,String unitKey,String network) {
		applyLocalClkStateInter(moPubView, viewId,unitKey,network);
		onBannerLoadedJob(moPubView, network,unitKey,viewId);
	}

	@Keep
	protected void onBannerLoadedJob(MoPubView moPubView, String adNetwork, String unitKey, int viewId) {

	}

	@Keep
	private void applyLocalClkStateInter(MoPubView moPubView, int viewId, String unitKey,String network) {
		boolean globalDisabled = isOverallClkStateDisabledOrUnknown();
		ClkStateLimit clkState = getLocalClkStateBanner(network);
		int enabledDisabledState = ClkStateLimit.getClkEnabledDisabledState(clkState);
		boolean localClkDisabled = ClkStateLimit.isPairStateDisabled(enabledDisabledState);
		boolean disabled = globalDisabled || localClkDisabled;
		boolean enabledLLW = LinearLayoutWrapper.setParentClkState(moPubView,!disabled);
		int disabledBg = MoPubActivityHelper.getAdmobClkStateBgColor(Modules.ClkStates.DISABLED);
		int bkgColor = globalDisabled?disabledBg:MoPubActivityHelper.getAdmobClkStateUnitBgColor(enabledDisabledState);
		int textColor = MoPubActivityHelper.getAdmobClkStateUnitTextColor(enabledDisabledState);
		applyLocalClkState(moPubView,viewId,unitKey, network, globalDisabled,clkState, textColor, bkgColor);
		String s = getActivityDebugStr();
		getBaseLogger().logTagArg0(false, "{}:applyLocalClkStateInter() {} - DONE | CLK.O.E/D[{}] | CSL.E/D[{}] | CSL{} | P.SET [{}] ", BM_TAG,s,UtilsBoolean.disabledEnabledLC(globalDisabled),UtilsBoolean.disabledEnabledLC(localClkDisabled),clkState,enabledLLW);
	}
	@Keep
	protected String[] getArgsEN(MoPubView moPubView) {
		if(_argsEN==null){
			Context c = UtilsObjects.nonNull(moPubView)?moPubView.getContext():null;
			String enabledLocStr = UtilsResources.getString(c, pl.torvavik.projects.android.common.R.string.clk_state_timeout_not_expired);
			String disabledLocStr = UtilsResources.getString(c, pl.torvavik.projects.android.common.R.string.clk_state_timeout_expired);
			boolean nonEmpty = UtilsManipulation.nonEmpty(disabledLocStr);
			boolean nonEmpty1 = UtilsManipulation.nonEmpty(enabledLocStr);
			if(nonEmpty && nonEmpty1) {
				_argsEN = new String[]{disabledLocStr, enabledLocStr};
			}
		}
		return _argsEN;
	}

	private String[] _argsEN = null;

	@Keep
	protected void applyLocalClkState(MoPubView moPubView, int viewId, String unitKey, String adNetwork, boolean globalClkDisabled, ClkStateLimit localClkState, int textColor, int bkgColor) {
	}

	@Keep
	protected boolean isTimeWatcherControlEnabled() {
		return false;
	}

	@Keep
	final boolean setTimeWatcher(boolean start) {
		synchronized (_aifLock) {
			boolean enabled = isTimeWatcherControlEnabled();
			if (enabled) {
				if (start) {
					int serial = getSerial();
					IOnCancel<Runnable> onCancel = getSerialIOnCancel(serial);
					int taskId = getTaskId();
					startTimeWatcher(this, getDefaultSettings(), onCancel, taskId);
				} else {
					stopTimeWatcher();
				}
			}
			return enabled;
		}
	}

	@Keep
	private void stopTimeWatcher() {
		synchronized (_aifLock){
			String msg = getActivityDebugStr();
			boolean exist = UtilsObjects.nonNull(_topWatcherTimer);
			int serial = getSerial();
			String s = getStatusStr(serial, exist ? 115 : 55);
			getLogger().info( "{}:[{}]stopTimeWatcher() {} - {}"+ s, BM_TAG, serial, msg, s);
			if (exist) {
				_topWatcherTimerChecking = false;
				_topWatcherTimer.cancel();
				_topWatcherTimer.purge();
				_topWatcherTimer = null;
			}
		}
	}

	@Keep
	private void startTimeWatcher(final Context context, final ISettings settings, final IOnCancel<Runnable> onCancel, final int taskId) {
		synchronized (_aifLock){
			final String msg = getActivityDebugStr();
			boolean exist = UtilsObjects.nonNull(_topWatcherTimer);
			String s = exist?"- skipping to create as TimeWatcher {}ms already exist":"- creating TimeWatcher {}ms as not exist";
			getLogger().info("{}:setTimeWatcher() {} - received [start] " + s, BM_TAG,msg,_watcherCachedDistance);
			if(!exist) {
				_watcherCachedDistance = MoPubActivityHelper.getWatcherDistance(_watcherCachedDistance, context, settings, null);
				_topWatcherTimer = new ReExecutableTimer(WATCHER_TIMER_NAME);
				getLogger().info("{}:setTimeWatcher() {} - received [start] - schedule {} TimerWatcher task", BM_TAG, msg, _topWatcherTimer);
				_topWatcherTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(!(UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(this))) {
							if(isStrictDebugEnabled()) {
								getLogger().debug("{}:setTimeWatcher().run() {} - starting {} TimerWatcher task", BM_TAG, msg, _topWatcherTimer);
							}
							_topWatcherTimerChecking = true;
							final TimerTask timerTask = this;
							checkLeavingPackageOrPlay(new ItraActivity.IOnPackage() {
								@Override
								public void onLeft() {
									if (!(UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(timerTask))) {
										if(isStrictDebugEnabled()) {
											getLogger().debug("{}:setTimeWatcher().run().onLeft() {} - finishing TimeWatcher {} task", BM_TAG, msg, _topWatcherTimer);
										}
										getMoveTaskToTopRunnable(context, taskId, onCancel).run();
										_topWatcherTimerChecking = false;
									}
								}
							});
						}
					}
				}, 0L, _watcherCachedDistance);
			}
		}
	}

	@Keep
	private ReExecutableTimer _checkAdServingStateTimer;
}
