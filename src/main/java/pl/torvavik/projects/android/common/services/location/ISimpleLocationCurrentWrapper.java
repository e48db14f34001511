package pl.torvavik.projects.android.common.services.location;

import android.support.annotation.Keep;

/**
 * A current location as a value: the id and the location given.
 */
@Keep
public class ISimpleLocationCurrentWrapper implements ISimpleLocationCurrent {

    private final int _id;
    private final ISimpleLocation _location;

    @Keep
    public ISimpleLocationCurrentWrapper(int id, ISimpleLocation location) {
        _id = id;
        _location = location;
    }

    @Override
    public int getId() {
        return _id;
    }

    @Override
    public ISimpleLocation get() {
        return _location;
    }
}
