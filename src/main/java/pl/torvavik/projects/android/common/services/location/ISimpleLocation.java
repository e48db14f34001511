package pl.torvavik.projects.android.common.services.location;

import android.support.annotation.Keep;

/**
 * A named place: latitude, longitude and altitude.
 */
@Keep
public interface ISimpleLocation {

    @Keep
    double getLatitude();

    @Keep
    double getLongitude();

    @Keep
    int getAltitude();

    @Keep
    String getName();
}
