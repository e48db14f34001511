/*
 * Immutable carrier for one event: an integer event id, the app and user it concerns, and an
 * optional argument object, all exposed through the IItraEvent getters.
 */
package pl.torvavik.projects.android.common.dao.user;

import android.support.annotation.Keep;

import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.ItraEvent;
import pl.torvavik.os.settings.app.IApp;

/**
 * Class represents events wrapper.
 */
@Keep
public class IEventWrapper implements IItraEvent {

    private final int _eventId;
    private final IApp _iApp;
    private final IBaseUser _iUser;
    private final Object _args;

    public IEventWrapper(int eventId, IApp iAppWrapper, IBaseUser iUserWrapper) {
        // The three-argument form leaves the arguments null.
        this(eventId, iAppWrapper, iUserWrapper,null);
    }
    public IEventWrapper(int eventId, IApp iAppWrapper, IBaseUser iUserWrapper, Object args) {
        _eventId = eventId;
        _iApp = iAppWrapper;
        _iUser = iUserWrapper;
        _args = args;
    }

    @Override
    public int getEventId() {
        return _eventId;
    }

    @Override
    public IBaseUser getIUser() {
        return _iUser;
    }

    @Override
    public IApp getIApp() {
        return _iApp;
    }

    @Override
    public Object getArgs() {
        return _args;
    }

    @Override
    public String toString() {
        // Prints the event by its id through ItraEvent.toName, so two wrappers with the same id
        // print alike whatever app, user or arguments they carry.
        return ItraEvent.toName(getEventId());
    }

}
