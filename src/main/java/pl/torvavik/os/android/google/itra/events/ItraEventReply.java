/*
 * Null-tolerant static accessors for IItraEventReply. Typed reply access casts only after
 * hasReplyFor has confirmed the payload's type. A null reply yields null, or UNKNOWN for the id
 * and response code.
 */
package pl.torvavik.os.android.google.itra.events;

import android.support.annotation.Keep;

import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.settings.app.IApp;

@Keep
public class ItraEventReply {

    public static <T> T unpackReplyAs(IItraEventReply reply, Class<T> forClass) {
        // A null reply, null class or payload of another type all give null.
        return hasReplyFor(reply, forClass) ? (T) unpackReply(reply) : null;
    }

    @Keep
    public static Object unpackReply(IItraEventReply reply) {
        return reply != null ? reply.getReply() : null;
    }

    public static IBaseUser unpackEventUser(IItraEventReply evt) {
        return evt != null ? evt.getIUser() : null;
    }

    public static IApp unpackEventApp(IItraEventReply evt) {
        return evt != null ? evt.getIApp() : null;
    }

    public static int unpackEventId(IItraEventReply evt) {
        return evt != null ? evt.getEventId() : IItraEvent.EventId.UNKNOWN;
    }

    public static int unpackResponseCode(IItraEventReply reply) {
        // A null reply gives 0, distinct from OK (1) and the negative error codes.
        return reply != null ? reply.getResponseCode() : IItraEventReply.ResponseCode.UNKNOWN;
    }

    @Keep
    public static <T> boolean hasReplyFor(IItraEventReply reply, Class<T> forClass) {
        Object preply = unpackReply(reply);
        // Same test as IItraEventReplyWrapper.hasReply(Class), but it also accepts a null reply.
        return forClass != null && preply != null && forClass.isAssignableFrom(preply.getClass());
    }
}
