package pl.torvavik.base.android.state;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.android.storage.ObjectStore;

/**
 * The state control of the app's objects: kept serialized in the app's private files.
 *
 * @param <T> the type of the objects kept
 */
@Keep
public class StateControl<T> extends ObjectStore<T> {

    public StateControl(Context context) {
        super(context);
    }
}
