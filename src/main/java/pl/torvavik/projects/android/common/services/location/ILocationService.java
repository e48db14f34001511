package pl.torvavik.projects.android.common.services.location;

import android.support.annotation.Keep;

/**
 * Calls of the location service, see {@link LocationService}.
 */
@Keep
public interface ILocationService {

    /**
     * Starts a place as the device location.
     *
     * @param locationIndex the id of the place: its position in {@link #getLocations()} plus 1
     * @return 1 on success; -1 no such location, -2 mock locations are off, -3 this app is not
     * the mock location app, -4 the call failed
     */
    @Keep
    int start(int locationIndex);

    /**
     * @return the started location, null when none
     */
    @Keep
    ISimpleLocationCurrent getISimpleLocationCurrent();

    /**
     * @return the places, in index order
     */
    @Keep
    ISimpleLocation[] getLocations();

    /**
     * Adds a place, or replaces the one with the same name.
     *
     * @param location the place
     * @return the id of a new place; 1 when a place of the same name was replaced (or for the
     * first place); below 1 on error: 0 no name, -4 the call failed
     */
    @Keep
    int addLocation(SimpleLocation location);
}
