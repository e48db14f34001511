/*
 * A geographic point given as a longitude and a latitude, both doubles.
 */
package pl.torvavik.os.settings.device;

import android.support.annotation.Keep;

@Keep
public interface IILocation {
	double getLongitude();
	double getLatitude();
}
