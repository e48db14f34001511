package pl.torvavik.os.android.ads.cepheus.controller;

import android.app.Activity;
import android.location.Location;
import android.support.annotation.Keep;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;
import pl.torvavik.os.android.ads.cepheus.anads.AnBaseNaming;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;

/**
 * The ad wall controller AdFactories creates by name: for its ad type it shows the MoPub unit the
 * delegate's module names (banner b1b, interstitial i1p, rewarded and video rw1) through the ads
 * interface, in the container given at creation or to show(container). Walls have no unit and
 * show nothing. The activity must be an IActivity.
 */
@Keep
public class NetworkAdController implements INetworkAdController {

    private static final String TAG = "NAC";

    private final Activity _activity;
    private final int _adType;
    private final String[] _networkNames;
    private LinearLayout _container;
    private Location _location;
    private boolean _destroyed;

    @Keep
    NetworkAdController(LinearLayout container, Activity activity, int adType) {
        this(container, activity, adType, null);
    }

    @Keep
    NetworkAdController(LinearLayout container, Activity activity, int adType, String[] networkNames) {
        _container = container;
        _activity = activity;
        _adType = adType;
        _networkNames = networkNames;
    }

    /**
     * The given network names (all of the ads interface's when none were given) that the ads
     * interface lists; for NONE every one of them.
     */
    @Override
    public String[] getNetworkList(int adType, ISettings settings) {
        List<String> known = Arrays.asList(AdsIfacesHelper.getAdsInterfaceNetNamesOrEmpty(settings));
        if (adType == AdType.NONE || _networkNames == null || _networkNames.length == 0) {
            return known.toArray(new String[0]);
        }
        List<String> result = new ArrayList<>();
        for (String name : _networkNames) {
            if (name != null && known.contains(name)) {
                result.add(name);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Destroyed once its activity is finishing or gone.
     */
    @Override
    public boolean isDestroyed() {
        return _destroyed || _activity == null || _activity.isFinishing();
    }

    @Override
    public void setLocation(Location location) {
        _location = location;
    }

    public Location getLocation() {
        return _location;
    }

    @Override
    public void show() {
        show(_container);
    }

    @Override
    public void show(LinearLayout container) {
        _container = container;
        if (isDestroyed()) {
            return;
        }
        AdsInterfaces ads = AdFactories.getAdsInterface(_activity);
        AnAdsDelegate delegate = ads != null ? ads.getDelegateSafe() : null;
        String unitKey = getUnitKey(_adType);
        String unit = delegate != null && unitKey != null ? delegate.getMoPubUnit(unitKey) : null;
        if (!(_activity instanceof IActivity) || unit == null) {
            BaseLogger.get().info(TAG, ":show() nothing to show for type {} (unit {})", new Object[]{_adType, unit});
            return;
        }
        IActivity activity = (IActivity) _activity;
        switch (_adType) {
            case AdType.BANNER:
                if (container != null) {
                    container.removeAllViews();
                }
                ads.includeBannerAddView(activity, unit, container);
                break;
            case AdType.INTERSTITIAL:
                ads.loadAndShowInterstitialAds(activity, unit);
                break;
            case AdType.REWARDED:
            case AdType.VIDEO:
                ads.loadRewardedVideo(activity, unit, true);
                break;
            default:
                break;
        }
    }

    /**
     * The MoPub unit name for an ad type, or null.
     */
    static String getUnitKey(int adType) {
        switch (adType) {
            case AdType.BANNER:
                return AnBaseNaming.MoPubUnitNames.B1B;
            case AdType.INTERSTITIAL:
                return AnBaseNaming.MoPubUnitNames.I1P;
            case AdType.REWARDED:
            case AdType.VIDEO:
                return AnBaseNaming.MoPubUnitNames.RW1;
            default:
                return null;
        }
    }

    public void destroy() {
        _destroyed = true;
        if (_container != null) {
            _container.removeAllViews();
        }
    }
}
