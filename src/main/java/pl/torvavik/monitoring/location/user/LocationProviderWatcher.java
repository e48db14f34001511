/*
 * Watches location providers being switched on and off for a logged-in user and hands each change
 * to an IOnLocationProviderChanged callback. register subscribes this object to the network and
 * GPS providers when the location permission is held. The location fixes themselves are ignored,
 * so the subscription serves only to receive provider enable and disable events. Each event checks
 * the session first: while the user is logged in the callback decides whether to switch provider,
 * and otherwise the watcher unsubscribes itself. The context is held weakly, so every use goes
 * through getContext and may find it gone.
 */
package pl.torvavik.monitoring.location.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.torvavik.base.android.providers.location.UtilsLocation;
import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.os.managers.sessions.ISUser;

@Keep
public class LocationProviderWatcher implements LocationListener {

    /**
     * Minimum time between updates requested from each provider, in milliseconds: 10*1000 = 10000
     * ms.
     */
    private static final long MIN_TIME_CHANGE = 10*1000;// 10s
    /**
     * Minimum distance between updates, in metres; both limits go to every requestLocationUpdates
     * call in register.
     */
    private static final float MIN_DISTANCE_CHANGE = 10;// 10m

    /**
     * Weak so the watcher does not keep the context alive; get() returns null once the context has
     * been collected.
     */
    private final WeakReference<Context> _contextRef;

    /**
     * Looked up again from the current context on every call rather than cached; register and
     * removeUpdates both start here.
     */
    @Keep
    protected LocationManager getLocationManager() {
        Context context = getContext();
        return UtilsLocation.getLocationManager(context);
    }

    @Keep
    private Context getContext() {
        return _contextRef.get();
    }



    /**
     * Unsubscribes this listener from the providers it was registered with; does nothing when no
     * manager is available.
     */
    @Keep
    protected void removeUpdates() {
        LocationManager locationManager = getLocationManager();
        if(locationManager!=null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * May be null, and then provider events are ignored for a logged-in user.
     */
    private final IOnLocationProviderChanged _iOnLocationProviderChanged;
    /**
     * Its session gates every provider event: a null user or a logged-out session makes the
     * watcher unsubscribe.
     */
    private final ISUser _currentUser;

    /**
     * Only stores its arguments; nothing is subscribed until register is called.
     */
    @Keep
    @Requires(to="call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    public LocationProviderWatcher(Context context, ISUser currentUser, IOnLocationProviderChanged iOnLocationProviderChanged) {
        _iOnLocationProviderChanged = iOnLocationProviderChanged;
        _currentUser = currentUser;
        _contextRef = new WeakReference<>(context);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    @Keep
    @Requires(to="call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    public void onProviderEnabled(String provider) {
        // we are here after location was enabled
        if(_currentUser!=null && _currentUser.getSession().isLoggedIn()) {
            // check condition
            if(_iOnLocationProviderChanged!=null) {
                // The state true tells the callback that the provider has just become available.
                if(_iOnLocationProviderChanged.checkIfNeedSwitchProvider(provider, true)) {
                    // getContext may return null here if the context has been collected; true is
                    // passed as ranOnUiThread.
                    _iOnLocationProviderChanged.switchProvider(getContext(),_currentUser,true);
                }
            }
        } else {
            // After logout, the first provider event unsubscribes the watcher, so later events
            // stop arriving.
            removeUpdates();
        }
    }

    @Override
    @Keep
    @Requires(to="call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    public void onProviderDisabled(String provider) {
        // we are here after location was disabled
        if(_currentUser!=null && _currentUser.getSession().isLoggedIn()) {
            // check condition
            if(_iOnLocationProviderChanged!=null) {
                // Same flow as onProviderEnabled, with false for a provider that has just gone
                // off.
                if(_iOnLocationProviderChanged.checkIfNeedSwitchProvider(provider, false)) {
                    _iOnLocationProviderChanged.switchProvider(getContext(),_currentUser,true);
                }
            }
        } else {
            // prevent leak
            removeUpdates();
        }
    }

    /**
     * Nothing is registered when the manager is missing, the permission check fails, or the
     * provider list is null or empty.
     */
    @Keep
    public void register() {
        LocationManager locationManager = getLocationManager();
        if(locationManager!=null) {
            Context context = getContext();
            boolean holds = UtilsLocation.checkHoldsLocationPermission(context);
            if (holds) {
                List<String> allProviders = locationManager.getAllProviders();
                if (allProviders != null && allProviders.size() > 0) {
                    // Each provider is checked separately, so a device that reports only one of
                    // the two still gets that one.
                    if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_CHANGE, MIN_DISTANCE_CHANGE, this);
                    }
                    if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_CHANGE, MIN_DISTANCE_CHANGE, this);
                    }
                }
            }
        }
    }
}
