package pl.torvavik.projects.android.common.services.location;

import android.support.annotation.Keep;

/**
 * Outcome of a request to the location service.
 */
@Keep
public interface IOnSimpleLocation {

    /**
     * @param id       the id of the location
     * @param location the location, may be null
     */
    @Keep
    void onLocationSelected(int id, ISimpleLocation location);

    /**
     * @param error the error code: -5 the service could not be bound, -4 the connection failed,
     *              -1 no current location, other codes from the service
     */
    @Keep
    void onLocationError(int error);
}
