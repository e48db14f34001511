/*
 * An immutable reply that pairs a response code and an optional payload with the event it answers.
 * The event accessors delegate to ItraEvent helpers on the wrapped event, so a null event yields
 * null user, app and args and an UNKNOWN id. Typed reply access goes through ItraEventReply, which
 * checks the payload's type before casting.
 */
package pl.torvavik.os.android.google.itra.events;

import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.settings.app.IApp;

@Keep
public class IItraEventReplyWrapper implements IItraEventReply {
    private static final long serialVersionUID = 17L;

    private final int _responseCode;
    private final IItraEvent _iItraEvent;
    private final Object _reply;


    /**
     * The reply stays null, so hasReply returns false.
     */
    public IItraEventReplyWrapper(int responseCode,IItraEvent iItraEvent) {
        this(responseCode,iItraEvent,null);
    }

    public IItraEventReplyWrapper(int responseCode,IItraEvent iItraEvent,Object reply) {
        _responseCode = responseCode;
        _iItraEvent = iItraEvent;
        _reply = reply;
    }

    @Override
    public int getResponseCode() {
        return _responseCode;
    }

    @Override
    public <T> T getReplyAs(Class<T> replyClass) {
        // A payload of another type yields null instead of throwing.
        return ItraEventReply. unpackReplyAs(this,replyClass);
    }

    @Override
    public Object getReply() {
        return _reply;
    }

    @Override
    public boolean hasReply() {
        return _reply != null;
    }

    @Override
    public <T> boolean hasReply(Class<T> replyClass) {
        Object reply = getReply();
        // With an Integer reply, hasReply(Number.class) is true and hasReply(String.class) is
        // false; a null class or reply gives false.
        return replyClass !=  null && reply !=null && replyClass.isAssignableFrom(reply.getClass());
    }

    @Override
    public int getEventId() {
        return ItraEvent.unpackEventId(_iItraEvent);
    }

    @Override
    public IBaseUser getIUser() {
        return ItraEvent.unpackEventUser(_iItraEvent);
    }

    @Override
    public IApp getIApp() {
        return ItraEvent.unpackEventApp(_iItraEvent);
    }

    @Override
    public Object getArgs() {
        return ItraEvent.unpackEventArgs(_iItraEvent);
    }

    @Override
    public String toString() {
        // Names the wrapped event's id, not the response code or the reply.
        return ItraEvent.toName(getEventId());
    }

    public static boolean isReply(Serializable possReply) {
        return possReply != null && IItraEventReply.class.isAssignableFrom(possReply.getClass());
    }

    public static IItraEventReply asReply(Serializable possReply) {
        return isReply(possReply) ? (IItraEventReply)possReply : null;
    }

    public static <F extends Serializable> F unpackReplyAs(IItraEventReply from,Class<F> replyFor) {
        // For a non-null reply, asReply returns it unchanged, so this only adds null handling
        // before the typed lookup.
        IItraEventReply reply = asReply(from);
        return reply != null ? reply.<F>getReplyAs(replyFor) : null;
    }
}
