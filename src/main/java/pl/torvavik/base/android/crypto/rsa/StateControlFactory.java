package pl.torvavik.base.android.crypto.rsa;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;

/**
 * Makes the state control (object storage) a key storage keeps its objects with.
 */
@Keep
public abstract class StateControlFactory {

    /**
     * @param forClass the class of the objects kept
     * @param context  the context of the storage
     * @param <T>      the type of the objects kept
     * @return a new state control
     */
    protected abstract <T> IStateControl<T> create(Class<T> forClass, Context context);

    /**
     * Package entry to {@link #create(Class, Context)}.
     */
    final <T> IStateControl<T> newStateControl(Class<T> forClass, Context context) {
        return create(forClass, context);
    }
}
