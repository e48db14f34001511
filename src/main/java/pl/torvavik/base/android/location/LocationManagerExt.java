/*
 * Fetches one location fix with a timeout. getLocationOnce picks the best available provider and
 * registers a FirstFixListener, which starts a TimeoutReporter thread when it is built. The two
 * share the listener's done flag. A fix, or the end of the polling period, sets done, unregisters
 * the listener and sends the caller either onLocationReceived or onLocationTimeout. Provider
 * status changes are forwarded through onChanged while the request runs.
 */
package pl.torvavik.base.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.RequiresPermission;

import pl.torvavik.base.android.providers.location.UtilsLocation;

public class LocationManagerExt {

	private static LocationManagerExt instance;

	/**
	 * Created lazily under the class lock; getLocationOnce is static and does not use this
	 * instance.
	 */
	public static LocationManagerExt getInstance() {
		synchronized (LocationManagerExt.class) {
			if (instance == null) {
				instance = new LocationManagerExt();
			}
		}
		return instance;
	}
		
	private LocationManagerExt() {

	}
		

	/**
	 * Returns as soon as updates are registered. Results arrive later, and onLocationTimeout may
	 * be called from the worker thread rather than the caller's thread.
	 */
	@SuppressLint("MissingPermission")
	@Keep
	@RequiresPermission(anyOf={"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	public static void getLocationOnce(Context context,final long timeout, long checkDistance,
			final LocationResultListener locationListener) {

			final LocationManager locationManager = UtilsLocation.getLocationManager(context);
			
			String provider = UtilsLocation.getBestProvider(UtilsLocation.getAvailableLocationProvider(context));
			// With no usable provider or no manager, a timeout is reported at once and no thread
			// is started.
			if ((provider!=null) && (!provider.equals("none_provider")) && (locationManager!=null)) {
				try {
					// Zero minimum time and zero minimum distance take the first update the
					// provider gives. Any exception here goes to onException, including one thrown
					// while the listener is being built.
					locationManager.requestLocationUpdates(provider, 0, 0f, 
						new FirstFixListener(timeout, checkDistance, locationManager, locationListener));
				} catch (Exception e) {
					if (locationListener != null)
						locationListener.onException(e);
				}
			}
			else {
				if (locationListener != null)
					locationListener.onLocationTimeout();
			}
	}
		
	
	/**
	 * Outcome callbacks; a timeout also stands in for the case where no provider is available.
	 */
	public interface LocationReceiverListener {

		void onLocationReceived(Location loc);

		void onLocationTimeout();

	}

	public interface LocationResultListener extends LocationReceiverListener {

		void onException(Exception e);

		void onChanged(String provider, boolean enabled);
	}

	/**
	 * No-op base, so callers override only the callbacks they need.
	 */
	@Keep
	public static class SimpleLocationResponseListener
			implements
				  LocationResultListener {

		@Override
		public void onLocationReceived(Location loc) {
		}

		@Override
		public void onException(Exception e) {
		}

		@Override
		public void onChanged(String provider, boolean enabled) {
		}

		@Override
		public void onLocationTimeout() {
		}

	}

	/**
	 * One-shot listener whose callbacks synchronise on listenerThread, so fix and status
	 * notifications do not interleave.
	 */
	static final class FirstFixListener implements LocationListener {
		private Thread listenerThread;
		final long timeout;
		final long checkDistance;
		final LocationManager locationManager;
		final LocationManagerExt.LocationResultListener locationListener;
		boolean done; // in case we receive both, stop on first one.

		FirstFixListener(
				final long timeout,
				final long checkDistance,
				final LocationManager locationManager,
				final LocationManagerExt.LocationResultListener locationListener
		) {
			this.timeout=timeout;
			this.checkDistance=checkDistance;
			this.locationManager=locationManager;
			this.locationListener=locationListener;
			this.done=false;
			// The thread starts before registration, so the timeout period also covers the
			// registration call.
			this.listenerThread=new Thread(new TimeoutReporter(this, this));
			// worker that reports a timeout when no location arrives in time
			this.listenerThread.start();
		}

		@Override
		public void onLocationChanged(Location location) {
			synchronized (this.listenerThread) {
				if (!this.done) { // notify now, and stop further waiting.
					this.done=true;
					// Unregisters before notifying, so later updates cannot reach the caller.
					this.locationManager.removeUpdates(this);
					if (this.locationListener!=null)
						this.locationListener.onLocationReceived(location);
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			// Only LocationProvider.AVAILABLE counts as enabled; every other status maps to false.
			synchronized (this.listenerThread) {
				if (this.locationListener!=null)
					this.locationListener.onChanged(provider, status==LocationProvider.AVAILABLE);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			synchronized (this.listenerThread) {
				if (this.locationListener!=null)
					this.locationListener.onChanged(provider, true);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			synchronized (this.listenerThread) {
				if (this.locationListener!=null)
					this.locationListener.onChanged(provider, false);
			}
		}
	}

	/**
	 * Sleeps in steps of checkDistance milliseconds and reports a timeout once the step count
	 * exceeds maxChecks.
	 */
	static class TimeoutReporter implements Runnable {
		private int checkCount;
		private int maxChecks;
		private long sleepInterval;
		final LocationListener listener;
		final FirstFixListener outer;

		TimeoutReporter(
				final FirstFixListener outer,
				final LocationListener listener
		){
			this.outer=outer;
			this.listener=listener;
			// Integer division: timeout 10000 with checkDistance 1000 gives 10. Because the test
			// is checkCount > maxChecks, 11 sleeps (about 11 s) pass before the timeout fires. A
			// checkDistance of 0 throws ArithmeticException, which getLocationOnce reports through
			// onException.
			this.maxChecks = (int) (this.outer.timeout / this.outer.checkDistance);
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
					this.outer.locationManager.removeUpdates(this.listener);
					if (this.outer.locationListener!=null) { // send timeout notification.
						this.outer.locationListener.onLocationTimeout();
					}
				}
				else {
					try {
						// An interrupt only cuts one sleep short; the step still counts and
						// polling carries on.
						Thread.sleep(this.sleepInterval);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkCount++;
				}
			}
		}
	}

}
