/*
 * Kept generic callback receiving a typed object, extra data and an annotated event id.
 */
package pl.torvavik.projects.android.common.tor.activities;

import android.support.annotation.Keep;

import pl.torvavik.os.android.google.itra.events.IItraEvent;

@Keep
public interface IItraEventer {
    @Keep
    <O> void eventJob(O object, Object[] data, @IItraEvent.EventId int what, Class<O> clazz);
}
