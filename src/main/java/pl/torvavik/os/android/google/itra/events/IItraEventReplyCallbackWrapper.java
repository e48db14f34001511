/*
 * Wraps a caller id in a serializable callback whose onRecall returns false and whose onException
 * does nothing, so the object mainly carries the id. Static helpers read a callback back out of a
 * Parcel through UtilsSerializable, or take one from an event's args via ItraEvent. Each helper
 * returns null, or NO_CALLER_ID for the id lookups, when the input is null or holds an object of
 * another type.
 */
package pl.torvavik.os.android.google.itra.events;

import android.os.Parcel;
import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.base.android.utils.serializable.UtilsSerializable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

@Keep
public class IItraEventReplyCallbackWrapper implements IItraEventReplyCallback {

    /**
     * The constructor always overwrites this; NO_CALLER_ID (-1) is the value the unpack helpers
     * report when no callback is found.
     */
    private long _callerID = NO_CALLER_ID;

    public IItraEventReplyCallbackWrapper(long callerID){
        _callerID = callerID;
    }

    @Override
    public long getCallerID() {
        return _callerID;
    }

    @Override
    public boolean onRecall(IItraEvent event, IItraEventReply reply) {
        return false;
    }

    @Override
    public void onException(IItraEvent event, Exception e) {

    }

    @Override
    public String toString() {
        // Class simple name, then AsciiStrings.STRING_SPACE, then the id; getClass means a
        // subclass reports its own name.
        return String.valueOf(getClass().getSimpleName() + AsciiStrings.STRING_SPACE + getCallerID());
    }


    public static IItraEventReplyCallback read(Parcel in) {
        final Serializable callable = UtilsSerializable.tryReadSerializable(in);
        // A type check instead of a plain cast makes any other serializable read from the Parcel
        // give null rather than a ClassCastException.
        if(callable!=null && IItraEventReplyCallback.class.isAssignableFrom(callable.getClass())) {
            return (IItraEventReplyCallback) callable;
        }
        return null;
    }

    public static <T extends IItraEventReplyCallback> T readAs(Parcel in, Class<T> asClass) {
        final IItraEventReplyCallback callback = read(in);
        // Null when nothing was read, asClass is null or the callback is not an instance of
        // asClass, so the unchecked cast is guarded.
        return callback != null && asClass != null &&
                asClass.isAssignableFrom(callback.getClass()) ?  (T)callback : null;
    }


    public static IItraEventReplyCallback asCallback(IItraEvent anyEvent) {
        return ItraEvent.unpackEventArgsAs(anyEvent,IItraEventReplyCallback.class);
    }

    public static <T extends IItraEventReplyCallback> T asCallbackFor(IItraEvent anyEvent, Class<T> forClass) {
        return ItraEvent.unpackEventArgsAs(anyEvent,forClass);
    }

    public static long unpackCallerID(IItraEventReplyCallback callback) {
        return callback != null ? callback.getCallerID() : IItraEventReplyCallback.NO_CALLER_ID;
    }

    /**
     * Returns -1 when the event is null, has null args or its args are not a callback.
     */
    public static long unpackCallerID(IItraEvent anyEvent) {
        IItraEventReplyCallback callback = asCallback(anyEvent);
        return (callback != null) ? callback.getCallerID() : IItraEventReplyCallback.NO_CALLER_ID;
    }
}
