/*
 * A callback that handles one IItraEvent and returns an int.
 */
package pl.torvavik.base.android.services;

import android.support.annotation.Keep;

import pl.torvavik.os.android.google.itra.events.IItraEvent;

@Keep
public interface IOnIItraEvent {

    @Keep
    int onEvent(IItraEvent itraEvent);

}
