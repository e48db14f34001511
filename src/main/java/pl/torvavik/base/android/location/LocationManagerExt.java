package pl.torvavik.base.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Keep;
import android.support.annotation.RequiresPermission;

import pl.torvavik.base.android.providers.location.UtilsLocation;

/**
 * Singleton holder; getLocationOnce is static and never touches the instance.
 */
public class LocationManagerExt {

	private static LocationManagerExt instance;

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
	 * One-shot request: the caller gets the first fix or a timeout, whichever comes first.
	 */
	@SuppressLint("MissingPermission")
	@Keep
	@RequiresPermission(anyOf={"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	public static void getLocationOnce(Context context,final long timeout, long checkDistance,
			final LocationResultListener locationListener) {

			final LocationManager locationManager = UtilsLocation.getLocationManager(context);
			
			String provider = UtilsLocation.getBestProvider(UtilsLocation.getAvailableLocationProvider(context));
			// With no provider, the "none_provider" value or no manager, a timeout is reported at
			// once and no worker thread starts.
			if ((provider!=null) && (!provider.equals("none_provider")) && (locationManager!=null)) {
				try {
					// Zero minimum time and distance mean any fix fires onLocationChanged. Any
					// exception here goes to onException instead of propagating. This includes a
					// thread without a Looper and a zero checkDistance.
					locationManager.requestLocationUpdates(provider, 0, 0f, 
						new LocationManagerExt$1(timeout, checkDistance, locationManager, locationListener));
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
		
	
	public interface LocationReceiverListener {

		void onLocationReceived(Location loc);

		void onLocationTimeout();

	}

	public interface LocationResultListener extends LocationReceiverListener {

		void onException(Exception e);

		void onChanged(String provider, boolean enabled);
	}

	/**
	 * No-op adapter, so callers override only the callbacks they need.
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

}
