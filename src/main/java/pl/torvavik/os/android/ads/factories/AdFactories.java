/*
 * Builds the ad components by loading their implementation classes by name through reflection, so
 * a caller gets null instead of a hard dependency when a class or member is absent. The
 * getNewAdController overloads pack constructor parameter types and arguments in matching order
 * and pass them to the array-based overload. getNativeTorvavik and getAdsInterface store their
 * first successful result in static fields and repeat the lookup on each call until one succeeds.
 * getBasicAdsInterface returns a fallback AdsInterfaces whose reload and queryServingState post
 * device and application fields on background threads. Those two jobs are serialised on one
 * per-instance lock and report their outcome to the caller's IOnJob as numeric codes.
 */
package pl.torvavik.os.android.ads.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Constructor;
import java.net.Socket;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.preferences.NativePreferences;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.annotations.NonBlocking;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.errors.NoNetworkErrorDispatcher;
import pl.torvavik.base.common.network.errors.sockets.NoNetworkErrorSocketDispatcher;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;
import pl.torvavik.os.android.ads.cepheus.anads.EmptyDelegate;
import pl.torvavik.os.android.ads.rewarded.IOnRewardedVideoCallbacks;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.job.ArgsGet;
import pl.torvavik.os.job.IArgsGet;
import pl.torvavik.os.job.IOnJob;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;
import pl.torvavik.projects.android.datezone.network.URLS;

public class AdFactories {

    /**
     * Thread names for the two background jobs; each is also the log tag and the value that fills
     * the {} placeholder in that job's log messages.
     */
    private static final String DOWNLOAD_MOPUB_UNITS_THREAD = "T.DL.MPU";
    private static final String DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD = "T.DL.ASS";
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Every reflective lookup failure in this class is logged here as a warning that carries only
     * the exception message, not the stack trace.
     */
    protected static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }


    /**
     * The int slot is declared with int.class so that a constructor with a primitive int parameter
     * matches; the boxed adType in args is unboxed by Constructor.newInstance.
     */
    public static INetworkAdController getNewAdController(
            LinearLayout containerLayout, Activity activity, int adType, String[] networkNames) {
        Class[] cls = new Class[]{
                LinearLayout.class,
                Activity.class,
                int.class,
                String[].class
        };
        Object[] args = new Object[]{
                containerLayout, activity, adType, networkNames
        };
        return getNewAdController(cls, args);
    }

    /**
     * Three-argument variant without network names; it needs a matching three-parameter
     * constructor on the controller class, otherwise the lookup fails and null comes back.
     */
    public static INetworkAdController getNewAdController(
            LinearLayout containerLayout, Activity activity, int adType) {
        Class[] cls = new Class[]{
                LinearLayout.class,
                Activity.class,
                int.class
        };
        Object[] args = new Object[]{
                containerLayout, activity, adType
        };
        return getNewAdController(cls, args);
    }

    /**
     * Loads the controller class by name and finds the declared constructor whose parameter types
     * equal cls exactly. It marks that constructor accessible, so a non-public one also works, and
     * then invokes it with args, which must match cls in length and order. Any failure is logged
     * and null is returned: the class may be absent, the constructor may be missing or may throw,
     * or the cast may fail. Callers must therefore check for null. Nothing is cached, so each call
     * builds a new controller.
     */
    public static INetworkAdController getNewAdController(Class[] cls, Object[] args) {
        INetworkAdController ret = null;
        try {
            Class controllerClass = Class.forName("pl.torvavik.os.android.ads.cepheus.controller.NetworkAdController");
            Constructor constructor = controllerClass.getDeclaredConstructor(cls);
            UtilsAccessible.setAccessible(constructor, true);
            ret = (INetworkAdController) constructor.newInstance(args);
        } catch (Exception e) {
            getRootLogger().warn(e.getMessage());
        }
        return ret;
    }

    /**
     * Holds the factory once a lookup succeeds; it stays null until then.
     */
    private static NativePreferences _nativeTorvavik;

    /**
     * Instantiates the nested factory class through its no-argument constructor on first use. The
     * field is assigned only on success, so after a failed load the next call tries again instead
     * of keeping the failure.
     */
    public static NativePreferences getNativeTorvavik() {
        if (_nativeTorvavik == null) {
            try {
                _nativeTorvavik = (NativePreferences)
                        Class
                                .forName("pl.torvavik.os.android.ads.cepheus.NativeTorvavikAdView$NativeTorvavikAdViewFactory")
                                .newInstance();
            } catch (Exception e) {
                getRootLogger().warn(e.getMessage());
            }
        }
        return _nativeTorvavik;
    }

    /**
     * Holds the result of the static factory call once it succeeds; it stays null until then.
     */
    @Nullable
    private static AdsInterfaces _adsInterfaces;

    /**
     * Calls the static getDefault(Context) of the class loaded by name and casts the result. Only
     * the context from the first successful call is used; later calls return the stored instance
     * whatever context they pass. On failure the warning is logged, null is returned, and the
     * lookup is retried on the next call.
     */
    @Nullable
    public static AdsInterfaces getAdsInterface(Context context) {
        if (_adsInterfaces == null) {
            try {
                Class<?> adsCommonClass = Class.forName("pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon");
                Object o = UtilsReflections.invokeStatic("getDefault", adsCommonClass,
                        new Class[]{Context.class}, new Object[]{context});
                _adsInterfaces = (AdsInterfaces) o;
            } catch (Exception e) {
                getRootLogger().warn(e.getMessage());
            }
        }
        return _adsInterfaces;
    }

    // returns a basic ads interface whose ad display methods do nothing
    public static AdsInterfaces getBasicAdsInterface(final Context context) {
        // The anonymous instance keeps context to send its package name with both server requests.
        // Each call creates a separate instance with its own lock, delegate and initialised flag.
        return new AdsInterfaces() {

            private long _assSync;

            // Per-instance monitor that makes reload and queryServingState run one after the other
            // rather than together, so their posts and delegate parsing never overlap on this
            // instance.
            private final Object _ifaceLock = new Object();

            // Written only by reload from its parse result. It is volatile so that isInitialized,
            // called on another thread, sees the value the worker thread wrote.
            private volatile boolean _mpuInitialized = false;

            @Override
            public boolean isInitialized() {
                return _mpuInitialized;
            }

            // Created lazily by getDelegateSafe; both background jobs and the supports and enabled
            // checks reach it only through that method.
            private AnAdsDelegate _delegate;

            @Override
            public AnAdsDelegate getDelegateSafe() {
                if (_delegate == null) {
                    _delegate = new EmptyDelegate();
                }
                return _delegate;
            }

            @Override
            public void onUserUpdate(ISUser user) {
                //no action
            }

            @Override
            public void onUserNameUpdate(String userName) {
                //no action
            }

            // Returned as is by getSdkAdNetworkList. The same array object is handed out on every
            // call, so a caller that changes an element changes what later callers see.
            private String[] _netNames = new String[]{
                    AdsInterfaces.NetworkNames.ADMOB,
                    AdsInterfaces.NetworkNames.ADMOB_NATIVE,
                    AdsInterfaces.NetworkNames.FBA,
                    AdsInterfaces.NetworkNames.INMOBI,
                    AdsInterfaces.NetworkNames.TAPPX,
                    AdsInterfaces.NetworkNames.MOPUB,
                    AdsInterfaces.NetworkNames.ADCASH,
            };

            @Override
            public String[] getSdkAdNetworkList() {
                return _netNames;
            }

            @Override
            public String[] getEnabledAdsSDKSafe() {
                // Reports no SDK as enabled, in line with isEnabledAdsSDK returning false for
                // every name.
                return new String[0];
            }

            @Override
            public void setEnabledAdsSDKSafe(String[] tags) {
                //no action
            }

            @Override
            public boolean isEnabledAdsSDK(String adsSDK) {
                return false;
            }

            @Override
            public <A extends IActivity> void destroyInterstitial(A activity, String adUnit) {
                //no action
            }

            @Override
            public <A extends IActivity> void showInterstitialAds(A activity, String adUnit) {
                //no action
            }

            @Override
            public <A extends IActivity> void loadAndShowInterstitialAds(A activity, String adUnit) {
                //no action
            }

            @Override
            public <A extends IActivity> void loadRewardedVideo(A activity, String adUnit, boolean autoDisplay) {
                //no action
            }

            @Override
            public <R extends IReward, A extends IActivity> void loadRewardedVideo(A activity, String adUnit,
                                                                                   boolean autoDisplay, IOnRewardedVideoCallbacks<R> callbacks) {
                //no action
            }

            @Override
            public <A extends IActivity> void includeBannerAddView(A activity, String viewName) {
                //no action
            }

            @Override
            public <A extends IActivity> void includeBannerAddView(A activity, String viewName, ViewGroup existingParent) {
                //no action
            }

            @Override
            public <A extends IActivity> View includeAndGetBannerAddView(A activity, String localViewName, ViewGroup existingParent) {
                // No banner view is created, so callers receive null and must handle that.
                return null;
            }

            @Override
            public void forwardEvent(Bundle bundleProps) {
                //no action
            }

            @Override
            public EventsInterfaces getEventsInterface() {
                return null;
            }

            /**
             * posts device and app data to the server on a background thread and parses the returned ad units
             */
            @Override
            @NonBlocking
            public void reload(final IOnJob onJob) {

                // Logged on the calling thread; the network work then runs on a named worker
                // thread, so reload returns without waiting.
                BaseLogger.get().debugStrict(DOWNLOAD_MOPUB_UNITS_THREAD, "reload() start...");

                new Thread(new Runnable() {
                    @Override
                    @Keep
                    public void run() {
                        // The lock is held for the whole job, including the blocking post. A
                        // queryServingState started meanwhile on this instance waits until this
                        // job ends.
                        synchronized (_ifaceLock) {
                            // Job arguments are read from the callback object itself. When
                            // asArgsGet gives null, each value below falls back to null, or to
                            // "unknown" in the request body.
                            IArgsGet<Object> args = ArgsGet.asArgsGet(onJob);
                            ISettings settings = args != null ? args.get(ISettings.class, "ISettings") : null;
                            Long tstamp_server = args != null ? args.get(Long.class, "tstamp_server_event") : null;
                            String mopub_admob_name = args != null ? args.get(String.class, "mopub_unit_account_admob") : null;
                            String preferedringOtherThenAdmob = args != null ? args.get(String.class, "mopub_unit_id") : null;
                            // A missing server timestamp is sent as "unknown"; a present one is
                            // sent as its decimal digits, for example 12345 becomes "12345".
                            String tstampServerString = tstamp_server != null ? Long.toString(tstamp_server) : "unknown";
                            // nonEmptyOr supplies "mpua-none" in place of a rejected account name,
                            // so that key is sent with that value rather than left out.
                            String admb = UtilsManipulation.nonEmptyOr(mopub_admob_name, "mpua-none");
                            // Pairs are built unencoded and joined into the form body. Without
                            // settings, each device and application field is sent as "unknown".
                            // The mopub_unit_id value has no fallback and is passed on as read.
                            String postBody = UtilsHttp.joinPairs(
                                    UtilsHttp.getPairUnEncoded("from_package_id", UtilsContext.getContextPackageName(context)),
                                    UtilsHttp.getPairUnEncoded("tstamp_server_event", tstampServerString),
                                    UtilsHttp.getPairUnEncoded("device_id", settings != null ? settings.getDeviceSafe().getId() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("ip_value", settings != null ? settings.getDeviceSafe().getExternalIP() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("adv_id", settings != null ? settings.getDeviceSafe().getGAID() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("app_id", settings != null ? settings.getApplicationSafe().getApplicationId() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("app_secret", settings != null ? settings.getApplicationSafe().getAppSecret() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("version_code", settings != null ? String.valueOf(settings.getApplicationSafe().getAppVersion()) : "unknown"),
                                    UtilsHttp.getPairUnEncoded("mopub_unit_account_admob", admb),
                                    UtilsHttp.getPairUnEncoded("mopub_unit_id", preferedringOtherThenAdmob));

                            // Unit data is posted to IMGU_URL, while queryServingState posts to
                            // IMGS_URL.
                            final String url = URLS.IMGU_URL;

                            try {
                                // get return value
                                IHttpRawResponse response = HttpClient
                                        .getSocketClient()
                                        .setConnectionErrorDispatcher(new NoNetworkErrorDispatcher() {
                                            @Override
                                            public void onNoNetwork(Socket socket, String message) {
                                                if (onJob != null) {
                                                    onJob.onJob(null, 1, -5);
                                                }
                                            }
                                        })
                                        .post(url, postBody);
                                // The parse result becomes the initialised flag. A failed reload
                                // after a successful one therefore resets isInitialized to false.
                                AnAdsDelegate delegate = getDelegateSafe();
                                boolean parsed = delegate != null && delegate.parseAdmobModule(response);
                                _mpuInitialized = parsed;
                                if (onJob != null) {
                                    // Result codes go in the third argument: 4 means parsed, -4
                                    // means the parse failed, -3 means an exception and -5 means
                                    // no network. Every call in this class passes null and 1 as
                                    // the first two arguments.
                                    onJob.onJob(null, 1, parsed ? 4 : -4);
                                }
                                if (!parsed) {
                                    // A parse failure is only logged and reported as -4; the job
                                    // does not retry.
                                    BaseLogger.get().logStrict(DOWNLOAD_MOPUB_UNITS_THREAD,
                                            "{}:reload() job parse failed",
                                            new Object[]{DOWNLOAD_MOPUB_UNITS_THREAD}, 40, null);
                                }
                            } catch (Exception e) {

                                // Reached when the post or the parse throws. _mpuInitialized keeps
                                // its previous value on this path because it is assigned only
                                // after a parse completes.
                                if (onJob != null) {
                                    onJob.onJob(null, 1, -3);
                                }
                                BaseLogger.get().logStrict(DOWNLOAD_MOPUB_UNITS_THREAD,
                                        "{}:reload() job failed with exception",
                                        new Object[]{DOWNLOAD_MOPUB_UNITS_THREAD}, 40, e);
                            }
                        }
                    }
                },DOWNLOAD_MOPUB_UNITS_THREAD).start();
            }

            /**
             * posts device and app data to the server on a background thread and parses the ads serving state
             */
            @Override
            @NonBlocking
            public void queryServingState(final IOnJob onJob) {

                BaseLogger.get().debugStrict(DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD, "queryServingState() start...");

                new Thread(new Runnable() {
                    @Override
                    @Keep
                    public void run() {
                        // Uses the same _ifaceLock as reload, so this query waits for a running
                        // reload on the same instance, and the reverse also holds.
                        synchronized (_ifaceLock) {
                            IArgsGet<Object> args = ArgsGet.asArgsGet(onJob);
                            AnAdsDelegate delegate = getDelegateSafe();
                            ISettings settings = args != null ? args.get(ISettings.class, "ISettings") : null;
                            // Unlike reload, the server timestamp comes from the delegate's stored
                            // sync time rather than from the job arguments; -1 is sent when there
                            // is no delegate.
                            long tstamp_server = delegate != null ? delegate.getSyncTimeIASS() : -1L;
                            // The last-click value comes from the job arguments and is sent as
                            // "unknown" when absent.
                            String last_click = args != null ? args.get(String.class, "mpu_lclk") : null;

                            String mopub_admob_name = args != null ? args.get(String.class, "mopub_unit_account_admob") : null;
                            String preferedringOtherThenAdmob = args != null ? args.get(String.class, "mopub_unit_id") : null;
                            String admb = UtilsManipulation.nonEmptyOr(mopub_admob_name, "mpua-none");
                            // Sends the same fields as reload, plus tstamp_post, the current time
                            // from UtilsTime.currentMillisToUnix, and mpu_lclk.
                            String postBody = UtilsHttp.joinPairs(
                                    UtilsHttp.getPairUnEncoded("from_package_id", UtilsContext.getContextPackageName(context)),
                                    UtilsHttp.getPairUnEncoded("tstamp_server_event", String.valueOf(tstamp_server)),
                                    UtilsHttp.getPairUnEncoded("tstamp_post", String.valueOf(UtilsTime.currentMillisToUnix())),
                                    UtilsHttp.getPairUnEncoded("device_id", settings != null ? settings.getDeviceSafe().getId() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("ip_value", settings != null ? settings.getDeviceSafe().getExternalIP() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("adv_id", settings != null ? settings.getDeviceSafe().getGAID() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("app_id", settings != null ? settings.getApplicationSafe().getApplicationId() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("app_secret", settings != null ? settings.getApplicationSafe().getAppSecret() : "unknown"),
                                    UtilsHttp.getPairUnEncoded("version_code", settings != null ? String.valueOf(settings.getApplicationSafe().getAppVersion()) : "unknown"),
                                    UtilsHttp.getPairUnEncoded("mopub_unit_account_admob", admb),
                                    UtilsHttp.getPairUnEncoded("mopub_unit_id", preferedringOtherThenAdmob),
                                    UtilsHttp.getPairUnEncoded("mpu_lclk", last_click == null ? "unknown" : last_click)
                            );

                            final String url = URLS.IMGS_URL;
                            try {
                                // get return value
                                IHttpRawResponse response = HttpClient
                                        .getSocketClient()
                                        .setConnectionErrorDispatcher(new NoNetworkErrorSocketDispatcher() {
                                            @Override
                                            public void onNoNetwork(Socket socket, String message) {
                                                if (onJob != null) {
                                                    onJob.onJob(null, 1, -5);
                                                }
                                            }
                                        })
                                        .post(url, postBody);
                                // Parsing the serving state never touches _mpuInitialized; success
                                // shows only in the result code passed to onJob.
                                boolean parsed = delegate != null && delegate.parseAdsServingState(response);
                                if (delegate != null) {
                                    delegate.getSyncTimeIASS();
                                }
                                if (onJob != null) {
                                    onJob.onJob(null, 1, parsed ? 4 : -4);
                                }
                                if (!parsed) {
                                    BaseLogger.get().logStrict(DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD,
                                            "{}:queryServingState() job parse failed",
                                            new Object[]{DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD}, 40, null);
                                }

                            } catch (Exception e) {
                                // Same failure contract as reload: -3 goes to onJob and the
                                // exception is logged under this thread's tag.
                                if (onJob != null) {
                                    onJob.onJob(null, 1, -3);
                                }
                                BaseLogger.get().logStrict(DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD,
                                        "{}:queryServingState() job failed with exception",
                                        new Object[]{DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD}, 40, e);
                            }
                        }
                    }
                },DOWNLOAD_MOPUB_ADS_SERVING_STATE_THREAD).start();
            }

            // Both network checks go through getDelegateSafe, so they never see a null delegate.
            // They are answered by the EmptyDelegate created there, which is the only delegate
            // this class assigns.
            @Override
            public boolean supports(@AdsInterfaces.NetworkNames String className) {
                return getDelegateSafe().supportsNetwork(className);
            }

            @Override
            public boolean enabled(@AdsInterfaces.NetworkNames String className) {
                return getDelegateSafe().enabledNetwork(className);
            }
        };
    }
}
