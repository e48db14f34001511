/*
 * Callbacks that send an incoming IItraEvent paired with an IItraEventReply and report an
 * exception; both carry the NonCallerThread annotation.
 */
package pl.torvavik.base.android.services;

import android.support.annotation.Keep;

import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.IItraEventReply;

@Keep
public interface IOnItraEventReply {
    @NonCallerThread
    void onTrySendEventWithReply(IItraEvent inEvent, IItraEventReply reply);

    @NonCallerThread
    void onException(Exception exception);

}
