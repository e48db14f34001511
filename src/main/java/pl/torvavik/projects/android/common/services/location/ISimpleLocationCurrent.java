package pl.torvavik.projects.android.common.services.location;

import android.support.annotation.Keep;

/**
 * The location the location service has started: its id and the location.
 */
@Keep
public interface ISimpleLocationCurrent {

    /**
     * @return the id of the location, -1 for none
     */
    @Keep
    int getId();

    /**
     * @return the location, may be null
     */
    @Keep
    ISimpleLocation get();
}
