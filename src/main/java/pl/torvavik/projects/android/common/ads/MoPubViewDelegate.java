/*
 * A MoPubView subclass that logs the main lifecycle calls with the network name, ad unit id and
 * hash code. The first instance in the process installs method hooks that replace the SDK's ad
 * timeouts. It also tracks the network name of the current request and tells an optional listener
 * when the SDK falls over to another ad source. loadFailUrl goes through loadFailoverInter, which
 * clears the network name and returns the SDK's own failover result; when that result is true, the
 * subsequent-load listener receives this view. Most other overrides only call super and are marked
 * @Keep so they stay through code shrinking.
 */
package pl.torvavik.projects.android.common.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.mopub.common.AdFormat;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.services.hooks.whale.xposed.XC_MethodHook;
import pl.torvavik.os.android.services.hooks.whale.xposed.XposedHelpers;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.utils.ads.UtilsTappx;

/**
 * Mo Pub View Delegate delegate.
 */
@Keep
public class MoPubViewDelegate extends MoPubView {

    private static final String TAG_VMD="V.MVD";
    /**
     * 20_000 ms, that is 20 seconds, is the value both hooked timeout getters return in place of
     * the SDK's own.
     */
    private static final int DEFAULT_NETWORK_REQUEST_TIMEOUT = 20_000;
    /**
     * It is read and written only under the class lock in the constructor. It becomes true only
     * after hookTimeout returns normally, so if hooking throws, the flag stays false and the next
     * constructed view tries again.
     */
    private static boolean _timeoutHooked;
    private static final String TAG = MoPubViewDelegate.class.getSimpleName();
    /**
     * Read through currentRequestNetName and in log lines; it is set to null on destroy, on
     * adFailed and at the start of each failover.
     */
    @Nullable
    @AdsInterfaces.NetworkNames
    private String _netName;

    /**
     * Called back when the SDK's failover path reports that it is loading another ad source for
     * this view.
     */
    @Keep
    public interface IOnMoPubSubsequentLoad {
        @Keep
        void onAdFailedLoadTryingNext(MoPubViewDelegate sender);
    }

    /**
     * Set explicitly, taken from setBannerAdListener, or adopted lazily by the getter; destroy
     * clears it.
     */
    private IOnMoPubSubsequentLoad _onLoadSubsequentListener;
    
    protected static BaseLogger getRootLogger() {
        return BaseLogger.get();
    }
    
    @Keep
    public MoPubViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pair of hooks is registered once per process and shared by all instances. Both
        // set the same value. Without the native hooking engine the SDK's own timeouts stay.
        try {
            synchronized (MoPubViewDelegate.class) {
                if (!_timeoutHooked) {
                    hookTimeout();
                    _timeoutHooked = true;
                }
            }
        } catch (UnsupportedOperationException e) {
            // Only UnsupportedOperationException is caught here, so any other exception from
            // hooking leaves the constructor.
            getRootLogger().warn(TAG_VMD, "<>() timeouts not hooked: {}", e.getMessage());
        }
        // In a new instance _netName is still null at this point, so the first value logged is
        // always null.
        getRootLogger().debug(TAG_VMD,"<>() {}/{}/{}",_netName,getAdUnitId(),hashCode());
    }

    @Keep
    private static void hookTimeout() {
        // After AdResponse.getAdTimeoutMillis(int) returns, the after-hook replaces its result
        // with 20000 whatever the argument was.
        XposedHelpers.findAndHookMethod(
                AdResponse.class,
                "getAdTimeoutMillis",
                new Class[]{int.class},
                new XC_MethodHook() {
                    @Override
                    @Keep
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        super.afterHookedMethod(param);
                        // The original method has already run, so only its return value changes,
                        // not any side effects it had.
                        param.setResult(DEFAULT_NETWORK_REQUEST_TIMEOUT);
                        BaseLogger.get().debug(TAG,":hookTimeout() returns new timeout [{}] for method {}",DEFAULT_NETWORK_REQUEST_TIMEOUT,"getAdTimeoutMillis");
                    }
                }
        );
        // The same replacement applies to AdViewController.getAdTimeoutDelay(int), so both timeout
        // sources report 20000.
        XposedHelpers.findAndHookMethod(
                AdViewController.class,
                "getAdTimeoutDelay",
                new Class[]{int.class},
                new XC_MethodHook() {
                    @Override
                    @Keep
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        super.afterHookedMethod(param);
                        param.setResult(DEFAULT_NETWORK_REQUEST_TIMEOUT);
                        BaseLogger.get().debug(TAG,":hookTimeout() returns new timeout [{}] for method {}",DEFAULT_NETWORK_REQUEST_TIMEOUT,"getAdTimeoutDelay");
                    }
                }
        );
    }

    @Keep
    public IOnMoPubSubsequentLoad getIOnSubsequentLoadListener() {
        BannerAdListener listener = getBannerAdListener();
        // The banner listener is adopted only when no listener is set yet and it implements the
        // interface, so a listener set explicitly takes precedence. After destroy clears the
        // field, the next call can adopt one again.
        if(_onLoadSubsequentListener==null && UtilsObjects.isAssignableFrom(listener,IOnMoPubSubsequentLoad.class)) {
            _onLoadSubsequentListener = (IOnMoPubSubsequentLoad) listener;
        }
        return _onLoadSubsequentListener;
    }

    @Keep
    public void setIOnSubsequentLoadListener(IOnMoPubSubsequentLoad loadSubsequentListener) {
        this._onLoadSubsequentListener = loadSubsequentListener;
    }

    @Keep
    public MoPubViewDelegate(Context context) {
        // The cast picks the two-argument constructor, so this path also runs the hook setup and
        // the constructor logging.
        this(context,(AttributeSet)null);
    }

    @Override
    @Keep
    public void loadAd() {
        getRootLogger().debug(TAG_VMD,"loadAd() {}/{}/{}",_netName,getAdUnitId(),hashCode());
        super.loadAd();
    }

    @Override
    @Keep
    public void destroy() {
        getRootLogger().debug(TAG_VMD,"destroy() {}/{}/{}",_netName,getAdUnitId(),hashCode());
        // The listener and net name are cleared before super.destroy, so a later loadFailUrl on
        // this view notifies nobody.
        setIOnSubsequentLoadListener(null);
        setNetName(null);
        super.destroy();
    }

    @Override
    @Keep
    protected boolean loadFailUrl(@NonNull final MoPubErrorCode errorCode) {
        getRootLogger().debug(TAG_VMD, "loadFailUrl() {}/{}/{}", _netName, getAdUnitId(),hashCode());
        // For example, if the SDK's failover returns true and a listener is set, the listener
        // receives this view and true goes back to the SDK. If it returns false, or no listener is
        // set, nothing is notified and the result still goes back unchanged.
        boolean loadFailover = loadFailoverInter(errorCode);
        if (_onLoadSubsequentListener != null && loadFailover) {
            _onLoadSubsequentListener.onAdFailedLoadTryingNext(this);
        }
        return loadFailover;
    }

    @Keep
    private boolean loadFailoverInter(MoPubErrorCode errorCode) {
        boolean canLoadCustomRequest=false;
        // The net name is cleared before the failover, so the next source does not carry the
        // failed request's name.
        setNetName(null);
        if(canLoadCustomRequest) {
            return loadCustomEventInter(this);
        } else {
            // This is the SDK's own failover handling, and its result is what loadFailUrl returns.
            return super.loadFailUrl(errorCode);
        }
    }

    @Keep
    private boolean loadCustomEventInter(MoPubViewDelegate parent) {
        return false;
    }

    @Keep
    private boolean loadCustomEventInterTappx(MoPubViewDelegate parent) {
        // The Tappx id comes from the default settings only while state "S-D" is true, otherwise
        // from null. With a null or empty id nothing loads and false is returned.
        String tappxId = AdsIfacesHelper.getTappxIdFromAdsIface(Settings.getState("S-D")?Settings.getDefault():null);
        boolean loaded=UtilsManipulation.nonEmpty(tappxId);
        if(loaded) {
            HashMap<String, String> serverExtras = new HashMap<>();
            serverExtras.put("appKey", tappxId);
            // Loads the TappxBanner custom event with the id under the "appKey" extra.
            loadCustomEvent("com.mopub.mobileads.TappxBanner", serverExtras);
        }
        return loaded;
    }

    @Keep
    private boolean remapCustomEventInterTappx(String currentNet, Map<String, String> serverExtras) {
        // Works only for the exact net name "T". Null extras or an empty Tappx id give false.
        // Otherwise "appKey" is written into the caller's map before the event loads, and true is
        // returned.
        boolean remapped=UtilsObjects.equalsNonNulls(currentNet, "T");
        if(remapped){
                remapped=UtilsObjects.nonNull(serverExtras);
                if(remapped) {
                    String tappxId = AdsIfacesHelper.getTappxIdFromAdsIface(Settings.getState("S-D")?Settings.getDefault():null);
                    remapped = UtilsManipulation.nonEmpty(tappxId);
                    if (remapped) {
                        serverExtras.put("appKey", tappxId);
                        loadCustomEvent("com.mopub.mobileads.TappxBanner", serverExtras);
                    }
                }
            }
        return remapped;
    }

    @Keep
    private boolean canLoadCustomEvent(MoPubViewDelegate parent) {
        // The result is true only when the current response has no non-empty failover URL and the
        // current request is not Tappx. For example, a null response gives a null URL, so the
        // answer then depends only on the net name.
        AdResponse adResponse = UtilsMoPub.getAdResponseFromMoPubView(this);
        String failUrl = (adResponse!=null)?adResponse.getFailoverUrl():null;
        final boolean canLoadCustomRequest = !UtilsManipulation.nonEmpty(failUrl) && !isCurrentRequestForTappx();
        return canLoadCustomRequest;
    }

    @Keep
    private boolean isCurrentRequestForTappx() {
        // The net name may be null here; UtilsTappx makes the decision from it as given.
        String network  = currentRequestNetName();
        return UtilsTappx.isNetNameTappx(network);
    }

    @Override
    @Keep
    protected void loadCustomEvent(String className, Map<String, String> classData) {
        // The class name is logged before the load, so a failure inside super still leaves a trace
        // of what was tried.
        getRootLogger().debug(TAG_VMD,"loadCustomEvent() {}/{}/{}/{}",_netName,getAdUnitId(),hashCode(),className);
        super.loadCustomEvent(className, classData);
    }

    @Override
    @Keep
    protected void registerClick() {
        super.registerClick();
    }

    @Override
    @Keep
    protected void trackNativeImpression() {
        super.trackNativeImpression();
    }

    @Override
    @Keep
    protected void onWindowVisibilityChanged(int visibility) {
        // The visibility value is logged before the SDK reacts to it.
        getRootLogger().debug(TAG_VMD,"onWindowVisibilityChanged() {}/{}/{}/{}",_netName,getAdUnitId(),hashCode(),visibility);
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    @Keep
    protected void adLoaded() {
        super.adLoaded();
    }

    @Override
    @Keep
    protected void adFailed(MoPubErrorCode errorCode) {
        getRootLogger().debug(TAG_VMD,"adFailed() {}/{}/{}/{}",_netName,getAdUnitId(),hashCode(),errorCode);
        // super.adFailed runs before the name is cleared, so anything it calls back can still read
        // the failed request's name through currentRequestNetName.
        super.adFailed(errorCode);
        setNetName(null);
    }

    @Override
    @Keep
    protected void adPresentedOverlay() {
        super.adPresentedOverlay();
    }

    @Override
    @Keep
    protected void adClosed() {
        super.adClosed();
    }

    @Override
    @Keep
    protected void adClicked() {
        super.adClicked();
    }

    @Override
    @Keep
    public void setAdUnitId(String adUnitId) {
        super.setAdUnitId(adUnitId);
    }

    @Override
    @Keep
    public String getAdUnitId() {
        return super.getAdUnitId();
    }

    @Override
    @Keep
    public void setKeywords(String keywords) {
        super.setKeywords(keywords);
    }

    @Override
    @Keep
    public String getKeywords() {
        return super.getKeywords();
    }

    @Override
    @Keep
    public void setLocation(Location location) {
        super.setLocation(location);
    }

    @Override
    @Keep
    public Location getLocation() {
        return super.getLocation();
    }

    @Override
    @Keep
    public int getAdWidth() {
        return super.getAdWidth();
    }

    @Override
    @Keep
    public int getAdHeight() {
        return super.getAdHeight();
    }

    @Override
    @Keep
    public Activity getActivity() {
        return super.getActivity();
    }

    @Override
    @Keep
    public void setBannerAdListener(BannerAdListener listener) {
        getRootLogger().debug(TAG_VMD,"setBannerAdListener() {}/{}/{}/{}",_netName,getAdUnitId(),hashCode(),listener);
        super.setBannerAdListener(listener);
        // A listener that does not implement the interface leaves any earlier subsequent-load
        // listener in place instead of clearing it.
        if(UtilsObjects.isAssignableFrom(listener, IOnMoPubSubsequentLoad.class)){
            setIOnSubsequentLoadListener((IOnMoPubSubsequentLoad) listener);
        }
    }

    @Override
    @Keep
    public BannerAdListener getBannerAdListener() {
        return super.getBannerAdListener();
    }

    @Override
    @Keep
    public void setLocalExtras(Map<String, Object> localExtras) {
        super.setLocalExtras(localExtras);
    }

    @Override
    @Keep
    public Map<String, Object> getLocalExtras() {
        return super.getLocalExtras();
    }

    @Override
    @Keep
    public void setAutorefreshEnabled(boolean enabled) {
        // The flag is logged before it is forwarded, so every change of the refresh setting leaves
        // a log line.
        getRootLogger().debug(TAG_VMD,"setAutorefreshEnabled() {}/{}/{}/{}",_netName,getAdUnitId(),hashCode(),enabled);
        super.setAutorefreshEnabled(enabled);
    }

    @Override
    @Keep
    public boolean getAutorefreshEnabled() {
        return super.getAutorefreshEnabled();
    }

    @Override
    @Keep
    public void setAdContentView(View view) {
        super.setAdContentView(view);
    }

    @Override
    @Keep
    public void setTesting(boolean useTesting) {
        super.setTesting(useTesting);
    }

    @Override
    @Keep
    public boolean getTesting() {
        return super.getTesting();
    }

    @Override
    @Keep
    public void forceRefresh() {
        getRootLogger().debug(TAG_VMD,"forceRefresh() {}/{}/{}/{}",_netName,getAdUnitId(),hashCode());
        super.forceRefresh();
    }

    @Override
    @Keep
    public AdFormat getAdFormat() {
        return super.getAdFormat();
    }

    @Override
    @Keep
    public void setTimeout(int milliseconds) {
        super.setTimeout(milliseconds);
    }

    @Override
    @Keep
    public String getResponseString() {
        return super.getResponseString();
    }

    @Override
    @Keep
    public String getClickTrackingUrl() {
        return super.getClickTrackingUrl();
    }

    @Keep
    @Nullable
    @AdsInterfaces.NetworkNames
    public String currentRequestNetName() {
        // This is the name of the network serving the current request, or null between requests.
        return _netName;
    }

     @Keep
    private void setNetName(@AdsInterfaces.NetworkNames String netName) {
        this._netName=netName;
    }

    @Keep
    public static MoPubViewDelegate as(MoPubView moPubView){
        return UtilsObjects.aS(moPubView, MoPubViewDelegate.class);
    }

    @Keep
    public static String currentRequestNetNameOrNull(MoPubView moPubView){
        MoPubViewDelegate delegate = MoPubViewDelegate.as(moPubView);
        // This gives null when the given view is not resolved to a delegate, and otherwise that
        // delegate's current net name.
        return (delegate!=null)?delegate.currentRequestNetName():null;
    }

}
