/*
 * Filters location fixes for one user and passes the good ones to reportLocation, which subclasses
 * implement. Each fix is handed to the executor from PoolApp.pEx, so filtering, logging and
 * reportLocation all run there rather than in the location callback. A fix is dropped when it is
 * null, carries no accuracy, or has an accuracy radius above MIN_ACCURACY. isWorseAs lets callers
 * compare the provider this listener was created for with another provider.
 */
package pl.torvavik.monitoring.location.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISUser;

public abstract class UserLocationListener implements LocationListener {

    /**
     * Used only to reach the pool executor for each fix.
     */
    private Context _context;
    /**
     * Set once in the constructor; null means no known provider, which isWorseAs treats as worse
     * than any other.
     */
    private String _registeredProvider;

    private final ISUser _currentUser;

    private static Logger getRootLogger() {
       return DLogger.get().getRootLogger();
    }

    /**
     * Upper limit on the accuracy radius in metres. A fix at 150 passes and one at 250 is dropped;
     * exactly 200 passes because the test is strictly greater.
     */
    public static final float MIN_ACCURACY = 200f;

    public UserLocationListener(Context context , ISUser currentUser, String registeredProvider) {
        _context = context;
        _currentUser = currentUser;
        _registeredProvider = registeredProvider;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // location is final so the runnable can capture it; the fix is checked only inside the
        // runnable.
        PoolApp.pEx(_context).execute(new Runnable() {
            @Override
            public void run() {
                getRootLogger().debug("UserLocationListener (ULL) received user location update processing...");
                if(location==null) {
                    getRootLogger().warn("...ULL received location null dropping!");
                } else  if(!location.hasAccuracy()) {
                    getRootLogger().warn("...ULL received location has no accuracy dropping!");
                } else  if(location.getAccuracy() > MIN_ACCURACY) {
                    getRootLogger().debug("...ULL received location has not filled accuracy condition {}  dropping!",String.valueOf(location.getAccuracy()+ AsciiStrings.STRING_CAP+ MIN_ACCURACY));
                } else {
                    getRootLogger().debug("...ULL passing processed received location: {} !", location.toString());
                    // Runs on the executor thread, so reportLocation implementations must not
                    // assume they are on the location callback thread.
                    reportLocation(_currentUser, location);
                }
            }
        });
    }

    public String getRegisteredProvider() {
        return _registeredProvider;
    }

    /**
     * True when this listener's provider is null, or when it is the network provider and
     * providerName is GPS. For example, a network listener compared with gps gives true, while a
     * gps listener gives false for any name.
     */
    public boolean isWorseAs(String providerName) {
        boolean result = false;
        if(getRegisteredProvider()==null) {
            result = true;
        } else {
            if(getRegisteredProvider().equals(LocationManager.NETWORK_PROVIDER) && providerName.equals(LocationManager.GPS_PROVIDER)){
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Receives only fixes that passed the filter, together with the user given at construction.
     */
    protected abstract void reportLocation(ISUser user, Location location);

}
