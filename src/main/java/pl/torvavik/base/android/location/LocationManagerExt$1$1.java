package pl.torvavik.base.android.location;

import android.location.LocationListener;
import android.support.annotation.Keep;

/**
 * Polls done every checkDistance ms. Once maxChecks+1 sleeps pass without a fix, it unregisters
 * the listener and reports a timeout.
 */
class LocationManagerExt$1$1 implements Runnable {
private int checkCount;
private int maxChecks;
private long sleepInterval;
final LocationListener listener;
final LocationManagerExt$1 outer;
LocationManagerExt$1$1(
final LocationManagerExt$1 outer,
final LocationListener listener
){
this.outer=outer;
this.listener=listener;
// Integer division. Timeout 10000 and checkDistance 1000 give 10, so the timeout fires after 11
// sleeps, about 11 s. A zero checkDistance throws ArithmeticException.
this.maxChecks = (((int) (this.outer.timeout / this.outer.checkDistance)));
this.sleepInterval = this.outer.checkDistance;
}
/**
 * Worker thread method to check did we failed to get location.
 */
@Keep
@Override
public void run() {
while (!this.outer.done) {
if (this.checkCount>this.maxChecks) {
this.outer.done=true;
this.outer.locationManager.removeUpdates(this
.listener);
if (this.outer.locationListener!=null) { // send
																// timeout
		// notification.
this.outer.locationListener.onLocationTimeout();
}
}
else {
try {
Thread.sleep(this.sleepInterval);
}
catch (InterruptedException e) {
// An interrupt does not end the loop; the check still counts.
e.printStackTrace();
}
checkCount++;
}
}
}
}
