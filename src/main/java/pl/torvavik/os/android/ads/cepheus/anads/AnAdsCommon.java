/*
 * Serves MoPub banners, interstitials and rewarded videos for the ad unit ids that callers pass.
 * Every load, failure, impression, click and dismissal is reported as an advert event. One
 * instance is kept per process. It holds the application context and the basic interface from
 * AdFactories, to which it hands all server, delegate and network queries. Interstitials and
 * rewarded videos share one map keyed by ad unit, so loading either kind replaces and destroys
 * whatever that unit held before. A rewarded video's callbacks sit in a second map that changes
 * under the same lock.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.ads.rewarded.IOnRewardedVideoCallbacks;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.job.IOnJob;
import pl.torvavik.os.managers.sessions.ISUser;

/**
 * The ads interface AdFactories loads by name: MoPub banners, interstitials and rewarded videos
 * for the ad unit ids callers pass (read from the delegate's MoPub module). The ad-unit and
 * serving-state downloads, the delegate and the network answers are those of
 * AdFactories.getBasicAdsInterface. Every display is reported to the events interface.
 */
@Keep
public class AnAdsCommon implements AdsInterfaces {

    private static final String TAG = "AN.ADS";
    /**
     * Created lazily in getDefault, which is synchronized.
     */
    private static AnAdsCommon _instance;

    private final Context _context;
    private final AdsInterfaces _basic;
    /**
     * Holds one interstitial or rewarded video per ad unit; the lock on this map also guards
     * _rewardedCallbacks.
     */
    private final Map<String, MoPubInterstitial> _interstitials = new HashMap<>();
    /**
     * Entries may hold null callbacks. An entry is removed on a load failure of the current ad, on
     * reward, or by destroyInterstitial.
     */
    private final Map<String, IOnRewardedVideoCallbacks<?>> _rewardedCallbacks = new HashMap<>();
    /**
     * Insertion order is kept, so getEnabledAdsSDKSafe returns names in the order
     * setEnabledAdsSDKSafe received them; guarded by its own lock.
     */
    private final Set<String> _enabledAdsSDK = new LinkedHashSet<>();
    private String _userName;

    private AnAdsCommon(Context context) {
        // The application context is kept so this long-lived instance holds no activity; the given
        // context is used only when it has none.
        _context = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _basic = AdFactories.getBasicAdsInterface(_context);
    }

    /**
     * The one instance; the context of the first call is kept.
     */
    @Keep
    public static synchronized AdsInterfaces getDefault(Context context) {
        // Later contexts are ignored once the instance exists.
        if (_instance == null) {
            _instance = new AnAdsCommon(context);
        }
        return _instance;
    }

    /**
     * A reward for a watched rewarded video: its ad unit and one unit of amount.
     */
    @Keep
    static final class UnitReward implements IReward {
        private final String _label;
        private final int _amount;

        UnitReward(String label, int amount) {
            _label = label;
            _amount = amount;
        }

        @Override
        public String getLabel() {
            return _label;
        }

        @Override
        public int getAmount() {
            return _amount;
        }
    }

    private void event(String category, String tag, String adUnit) {
        EventsInterfaces events = getEventsInterface();
        // Events are dropped silently when no events interface is available; the network is always
        // reported as MoPub.
        if (events != null) {
            events.sendAdvertEventUser(category, tag, NetworkNames.MOPUB, adUnit);
        }
    }

    private static Activity activityOf(IActivity activity) {
        return activity != null ? activity.getActivity() : null;
    }

    /**
     * The activity's content root: the first child of android.R.id.content when that is a group.
     */
    private static ViewGroup defaultParentOf(Activity activity) {
        View content = activity != null ? activity.findViewById(android.R.id.content) : null;
        if (content instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) content;
            View first = group.getChildCount() > 0 ? group.getChildAt(0) : null;
            // For example, if the content frame's first child is a LinearLayout, the banner goes
            // into that layout; if the frame is empty or its first child is a plain view, the
            // frame itself is used.
            return first instanceof ViewGroup ? (ViewGroup) first : group;
        }
        return null;
    }

    // banners

    @Override
    public <A extends IActivity> View includeAndGetBannerAddView(A tag, final String adUnit, ViewGroup layoutGroup) {
        Activity activity = activityOf(tag);
        ViewGroup parent = layoutGroup != null ? layoutGroup : defaultParentOf(activity);
        // The parent is resolved before this check, so a missing activity also yields a null
        // parent; in every failing case the caller gets null and no request event is sent.
        if (activity == null || parent == null || adUnit == null || adUnit.isEmpty()) {
            BaseLogger.get().warn(TAG, ":includeBannerAddView() no activity, parent or unit for {}", String.valueOf(adUnit));
            return null;
        }
        MoPubView banner = new MoPubView(activity);
        banner.setAdUnitId(adUnit);
        banner.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView b) {
                event(EventsInterfaces.AdvertEvent.ADVERT_LOADED_EVENT_NAME, EventsInterfaces.AdvertType.BANNER_ADVERT_TYPE, adUnit);
            }

            @Override
            public void onBannerFailed(MoPubView b, MoPubErrorCode errorCode) {
                event(EventsInterfaces.AdvertEvent.ADVERT_LOAD_FAILED_EVENT_NAME, EventsInterfaces.AdvertType.BANNER_ADVERT_TYPE, adUnit);
            }

            @Override
            public void onBannerClicked(MoPubView b) {
                event(EventsInterfaces.AdvertEvent.ADVERT_OPENED_EVENT_NAME, EventsInterfaces.AdvertType.BANNER_ADVERT_TYPE, adUnit);
            }

            @Override
            public void onBannerExpanded(MoPubView b) {
            }

            // Expansion sends no event; collapsing is reported as a dismissal.
            @Override
            public void onBannerCollapsed(MoPubView b) {
                event(EventsInterfaces.AdvertEvent.ADVERT_DISMISSED_EVENT_NAME, EventsInterfaces.AdvertType.BANNER_ADVERT_TYPE, adUnit);
            }
        });
        // The banner is attached first, and the request event precedes loadAd so it is logged
        // before any loaded or failed event.
        parent.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        event(EventsInterfaces.AdvertEvent.ADVERT_REQUESTED_EVENT_NAME, EventsInterfaces.AdvertType.BANNER_ADVERT_TYPE, adUnit);
        banner.loadAd();
        return banner;
    }

    @Override
    public <A extends IActivity> void includeBannerAddView(A tag, String adUnit) {
        includeAndGetBannerAddView(tag, adUnit, null);
    }

    @Override
    public <A extends IActivity> void includeBannerAddView(A tag, String adUnit, ViewGroup layoutGroup) {
        includeAndGetBannerAddView(tag, adUnit, layoutGroup);
    }

    // interstitials

    private MoPubInterstitial newInterstitial(Activity activity, final String adUnit, final boolean showWhenLoaded,
                                              final String advertType, final Runnable onDismissed) {
        // The advert type selects which events are reported and whether a failure notifies
        // rewarded callbacks; onDismissed runs after the dismissal event.
        final MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnit);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial i) {
                event(EventsInterfaces.AdvertEvent.ADVERT_LOADED_EVENT_NAME, advertType, adUnit);
                if (showWhenLoaded) {
                    i.show();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial i, MoPubErrorCode errorCode) {
                event(EventsInterfaces.AdvertEvent.ADVERT_LOAD_FAILED_EVENT_NAME, advertType, adUnit);
                if (EventsInterfaces.AdvertType.REWARD_TYPE.equals(advertType)) {
                    IOnRewardedVideoCallbacks<?> callbacks;
                    synchronized (_interstitials) {
                        // The identity check keeps a failure from a replaced ad from taking the
                        // callbacks registered for the newer ad on the same unit; -1 is the
                        // failure code passed.
                        callbacks = _interstitials.get(adUnit) == i ? _rewardedCallbacks.remove(adUnit) : null;
                    }
                    if (callbacks != null) {
                        callbacks.onRewardedVideoFailed(-1);
                    }
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial i) {
                event(EventsInterfaces.AdvertEvent.ADVERT_IMPRESSION, advertType, adUnit);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial i) {
                event(EventsInterfaces.AdvertEvent.ADVERT_OPENED_EVENT_NAME, advertType, adUnit);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial i) {
                event(EventsInterfaces.AdvertEvent.ADVERT_DISMISSED_EVENT_NAME, advertType, adUnit);
                if (onDismissed != null) {
                    onDismissed.run();
                }
            }
        });
        return interstitial;
    }

    @Override
    public <A extends IActivity> void loadAndShowInterstitialAds(A tag, String adUnit) {
        Activity activity = activityOf(tag);
        if (activity == null || adUnit == null || adUnit.isEmpty()) {
            return;
        }
        MoPubInterstitial interstitial = newInterstitial(activity, adUnit, true,
                EventsInterfaces.AdvertType.INTERSTITIAL_ADVERT_TYPE, null);
        MoPubInterstitial previous;
        synchronized (_interstitials) {
            // The new ad is registered before load so its listener finds itself in the map; the
            // previous one is destroyed outside the lock.
            previous = _interstitials.put(adUnit, interstitial);
        }
        if (previous != null) {
            previous.destroy();
        }
        event(EventsInterfaces.AdvertEvent.ADVERT_REQUESTED_EVENT_NAME, EventsInterfaces.AdvertType.INTERSTITIAL_ADVERT_TYPE, adUnit);
        interstitial.load();
    }

    @Override
    public <A extends IActivity> void showInterstitialAds(A tag, String adUnit) {
        MoPubInterstitial interstitial;
        synchronized (_interstitials) {
            interstitial = _interstitials.get(adUnit);
        }
        // Shows nothing when the unit has no ad or its ad has not finished loading.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
        }
    }

    @Override
    public <A extends IActivity> void destroyInterstitial(A tag, String adUnit) {
        MoPubInterstitial interstitial;
        synchronized (_interstitials) {
            // Callbacks are dropped together with the ad under one lock; an unknown unit changes
            // nothing.
            interstitial = _interstitials.remove(adUnit);
            _rewardedCallbacks.remove(adUnit);
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    // rewarded videos

    @Override
    public <A extends IActivity> void loadRewardedVideo(A tag, String adUnit, boolean autoReward) {
        // The flag is passed on as showAd, with no callbacks.
        loadRewardedVideo(tag, adUnit, autoReward, null);
    }

    /**
     * The video is shown when loaded if showAd is set; it counts as watched, and grants one unit
     * of reward, when the user closes it after it was shown.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <R extends IReward, A extends IActivity> void loadRewardedVideo(A tag, final String adUnit, boolean showAd,
                                                                          final IOnRewardedVideoCallbacks<R> callbacks) {
        Activity activity = activityOf(tag);
        if (activity == null || adUnit == null || adUnit.isEmpty()) {
            // Invalid input fails at once with -1 instead of waiting for a network answer.
            if (callbacks != null) {
                callbacks.onRewardedVideoFailed(-1);
            }
            return;
        }
        MoPubInterstitial rewarded = newInterstitial(activity, adUnit, showAd, EventsInterfaces.AdvertType.REWARD_TYPE, new Runnable() {
            @Override
            public void run() {
                // Called on dismissal, so closing a shown video grants the reward. The reward is
                // always a UnitReward with the ad unit as label and amount 1; the cast is
                // unchecked because R is erased.
                if (callbacks != null) {
                    callbacks.onRewardedVideoFinished();
                    callbacks.onRewardGranted((R) new UnitReward(adUnit, 1));
                }
                event(EventsInterfaces.AdvertEvent.ADVERT_REWARD_GRANTED_SUCCESS, EventsInterfaces.AdvertType.REWARD_TYPE, adUnit);
                // Removes this unit's ad and callbacks, so a second dismissal or a later failure
                // finds nothing to report to.
                destroyInterstitial(null, adUnit);
            }
        });
        MoPubInterstitial previous;
        synchronized (_interstitials) {
            previous = _interstitials.put(adUnit, rewarded);
            // Stored under the same lock as the ad, so the failure handler's identity check sees a
            // matching pair.
            _rewardedCallbacks.put(adUnit, callbacks);
        }
        if (previous != null) {
            previous.destroy();
        }
        event(EventsInterfaces.AdvertEvent.ADVERT_REQUESTED_EVENT_NAME, EventsInterfaces.AdvertType.REWARD_TYPE, adUnit);
        rewarded.load();
    }

    // server state, delegate and networks: those of the basic interface

    @Override
    public void reload(IOnJob onJob) {
        // This method and the ones down to getSdkAdNetworkList only forward to the basic
        // interface.
        _basic.reload(onJob);
    }

    @Override
    public void queryServingState(IOnJob onJob) {
        _basic.queryServingState(onJob);
    }

    @Override
    public AnAdsDelegate getDelegateSafe() {
        return _basic.getDelegateSafe();
    }

    @Override
    public boolean isInitialized() {
        return _basic.isInitialized();
    }

    @Override
    public boolean supports(String netName) {
        return _basic.supports(netName);
    }

    @Override
    public boolean enabled(String netName) {
        return _basic.enabled(netName);
    }

    @Override
    public String[] getSdkAdNetworkList() {
        return _basic.getSdkAdNetworkList();
    }

    /**
     * Only networks of the SDK list can be enabled.
     */
    @Override
    public boolean isEnabledAdsSDK(String netName) {
        synchronized (_enabledAdsSDK) {
            // A null name is never enabled.
            return netName != null && _enabledAdsSDK.contains(netName);
        }
    }

    @Override
    public String[] getEnabledAdsSDKSafe() {
        synchronized (_enabledAdsSDK) {
            return _enabledAdsSDK.toArray(new String[0]);
        }
    }

    @Override
    public void setEnabledAdsSDKSafe(String[] netNames) {
        synchronized (_enabledAdsSDK) {
            // The set is cleared first, so a null array leaves no network enabled.
            _enabledAdsSDK.clear();
            if (netNames != null) {
                // Recomputed from the basic interface's SDK list on each call. For example, an
                // input of three entries where one is null and one is not in that list leaves one
                // enabled name.
                Set<String> known = new LinkedHashSet<>(java.util.Arrays.asList(getSdkAdNetworkList()));
                for (String name : netNames) {
                    if (name != null && known.contains(name)) {
                        _enabledAdsSDK.add(name);
                    }
                }
            }
        }
    }

    @Override
    public EventsInterfaces getEventsInterface() {
        // Looked up on every call rather than cached.
        return EventsFactories.getEventsInterface(_context);
    }

    /**
     * Sends the bundle's "category", "tag" and "label" as an advert event.
     */
    @Override
    public void forwardEvent(Bundle bundle) {
        EventsInterfaces events = getEventsInterface();
        if (events != null && bundle != null) {
            // A missing "network" falls back to MoPub; missing category, tag or label are sent as
            // null, as Bundle.getString returns for absent keys.
            events.sendAdvertEventUser(bundle.getString("category"), bundle.getString("tag"),
                    bundle.getString("network", NetworkNames.MOPUB), bundle.getString("label"));
        }
    }

    @Override
    public void onUserUpdate(ISUser sUser) {
        // A null user or a user without a web part clears the name.
        String name = sUser != null && sUser.getUserWebPart() != null ? sUser.getUserWebPart().getWebLogin() : null;
        onUserNameUpdate(name);
    }

    @Override
    public void onUserNameUpdate(String userName) {
        // Only stored and logged here; getUserName reads it back.
        _userName = userName;
        BaseLogger.get().debug(TAG, ":onUserNameUpdate() {}", String.valueOf(userName));
    }

    public String getUserName() {
        return _userName;
    }
}
