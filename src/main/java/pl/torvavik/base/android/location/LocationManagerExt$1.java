package pl.torvavik.base.android.location;

import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * The worker thread starts in the constructor, before requestLocationUpdates is called, so it runs
 * even if registration then fails.
 */
final class LocationManagerExt$1 implements
android.location.LocationListener {
private Thread listenerThread;
final long timeout;
final long checkDistance;
final LocationManager locationManager;
final LocationManagerExt.LocationResultListener locationListener;
boolean done; // in case we receive both, stop on first one.
LocationManagerExt$1(
final long timeout,
final long checkDistance,
final LocationManager locationManager,
final LocationManagerExt.LocationResultListener locationListener
) {
this.timeout=timeout;
this.checkDistance=checkDistance;
this.locationManager=locationManager;
this.
locationListener=locationListener;
this.done=false;
this.listenerThread=((new Thread(
((new LocationManagerExt$1$1(this,
this))))));
// worker that reports a timeout when no location arrives in time
this.listenerThread.start();
}
@Override
public void onLocationChanged(Location location) {
// done is checked and set under the worker thread's monitor. Only the first fix is reported and
// the listener is removed once.
synchronized (this.listenerThread) {
if (!this.done) { // notify now, and stop further waiting.
this.done=true;
this.
locationManager.removeUpdates(((android.location.LocationListener) (this)));
if (this.
locationListener!=null)
this.
locationListener.onLocationReceived(location);
}
}
}
@Override
public void onStatusChanged(String provider, int status,
Bundle extras) {
// Only AVAILABLE maps to true. OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE both report false.
synchronized (this.listenerThread) {
if (this.
locationListener!=null)
this.
locationListener.onChanged(provider, status==LocationProvider.AVAILABLE);
}
}
@Override
public void onProviderEnabled(String provider) {
synchronized (this.listenerThread) {
if (this.
locationListener!=null)
this.
locationListener.onChanged(provider, true);
}
}
@Override
public void onProviderDisabled(String provider) {
synchronized (this.listenerThread) {
if (this.
locationListener!=null)
this.
locationListener.onChanged(provider, false);
}
}
}
