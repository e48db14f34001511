/*
 * Callbacks that send an IItraEvent with a version and report an exception; both are marked
 * NonCallerThread.
 */
package pl.torvavik.base.android.services;

import android.support.annotation.Keep;

import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.os.android.google.itra.events.IItraEvent;

@Keep
public interface IOnItraEvent {
    @NonCallerThread
    void onTrySendEvent(IItraEvent itraEvent, int version);

    @NonCallerThread
    void onException(Exception exception);

}
