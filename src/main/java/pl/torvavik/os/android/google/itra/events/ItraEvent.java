/*
 * Null-tolerant static accessors for IItraEvent. Each returns null, or UNKNOWN for the id, when
 * the event is null. The args can be fetched with a type check, and an id can be turned into a
 * name through reflection over EventId.
 */
package pl.torvavik.os.android.google.itra.events;

import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.settings.app.IApp;

@Keep
public class ItraEvent {

    public static IBaseUser unpackEventUser(IItraEvent evt) {
        return evt != null ? evt.getIUser() : null;
    }

    public static IApp unpackEventApp(IItraEvent evt) {
        return evt != null ? evt.getIApp() : null;
    }

    /**
     * A null event reports -1, the value UNKNOWN and ANY share.
     */
    public static @IItraEvent.EventId int unpackEventId(IItraEvent evt) {
        return evt != null ? evt.getEventId() : IItraEvent.EventId.UNKNOWN;
    }

    public static <T> T unpackEventArgsAs(IItraEvent from,Class<T> asClass) {
        Object args = unpackEventArgs(from);
        // With String args, asClass CharSequence returns them and asClass Integer returns null.
        return args != null && asClass != null && asClass.isAssignableFrom(args.getClass()) ?  (T)args : null;
    }

    public static Object unpackEventArgs(IItraEvent evt) {
        return evt != null ? evt.getArgs() : null;
    }

    public static String toName(@IItraEvent.EventId int eventId) {
        return getName(eventId);
    }

    private static String getName(int eventId) {
        // Passes the id, EventId as the class to search and null as the third argument.
        return UtilsReflections.getStaticFieldName(eventId,IItraEvent.EventId.class,null);
    }

}
