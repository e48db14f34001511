package pl.torvavik.monitoring.location;

import android.location.Location;

import pl.torvavik.os.managers.sessions.ISUser;

/**
 * Receives the locations of a user (own fixes, or the last one reported to the server, provider
 * "reported").
 */
public interface IOnRemoteLocation {

    void onLocationChanged(ISUser user, Location location);

    /**
     * @return true: the session holds this receiver by a weak reference only
     */
    boolean isWeakReferant();
}
