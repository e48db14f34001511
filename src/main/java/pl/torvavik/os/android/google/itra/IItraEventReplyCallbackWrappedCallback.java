package pl.torvavik.os.android.google.itra;

import android.os.Parcel;
import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.base.android.utils.serializable.UtilsSerializable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.IItraEventReply;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyCallback;
import pl.torvavik.os.android.google.itra.events.ItraEvent;

/**
 * Klasa opakowująca inny obiekt callback typu <code>IItraEventReplyCallback</code>
 *
 */
@Keep
public class IItraEventReplyCallbackWrappedCallback implements IItraEventReplyCallback {

    /**
     * Wrapped callback, may be null. Without it, recalls return false and exceptions are dropped.
     */
    private final IItraEventReplyCallback _orgCallback;

    private long _callerID = -1;


    /**
     * The caller id given here is kept apart from the wrapped callback's own id, which
     * getOrgCallerID reports.
     */
    public IItraEventReplyCallbackWrappedCallback(final long callerId, final IItraEventReplyCallback callback) {
        _callerID = callerId;
        _orgCallback = callback;
    }


    /**
     * Pobranie ID obiektu wysyłającego wiadomość.
     *
     * @return Id wysyłajacego.
     */
    @Override
    public long getCallerID() {
        return _callerID;
    }


    /**
     * pobranie oryginalnego Caller ID jeśli było obiektem <code>IItraEventReplyCallback</code>
     *
     * @return caller id lub -1 gdy nie definiowano
     */
    protected final long getOrgCallerID() {
        // -1 when there is no wrapped callback.
        return _orgCallback != null ? _orgCallback.getCallerID() : -1;
    }

    /**
     * Metoda wykonawcza.
     *
     * @param event      Event powodujący wykonanie.
     * @param __callback Odpowiedź przekazywana do oryginalnego obiektu.
     */
    @Override
    public final boolean onRecall(final IItraEvent event, final IItraEventReply __callback) {
        // Final so subclasses change behaviour only through onWrappedRecall.
        return onWrappedRecall(event, __callback);
    }


    /**
     * Metoda wykonawcza.
     *
     * @param event      Event powodujący wykonanie.
     * @param __callback Odpowiedź przekazywana do oryginalnego obiektu.
     */
    @Keep
    protected boolean onWrappedRecall(final IItraEvent event, final IItraEventReply __callback) {
        // A missing wrapped callback also returns false, so callers cannot tell it from an
        // unhandled event.
        return _orgCallback != null && _orgCallback.onRecall(event, __callback);
    }


    /**
     * Metoda podająca wyjątek do obsługi w oryginalnym obiekcie
     *
     * @param event     Event powodujący wyjątek.
     * @param exception Wyjątek do obłsużenia.
     */
    @Override
    public final void onException(final IItraEvent event, final Exception exception) {
        // Final so subclasses change behaviour only through onWrappedException.
        onWrappedException(event, exception);
    }


    /**
     * Metoda podająca wyjątek do obsługi w oryginalnym obiekcie
     *
     * @param event     Event powodujący wyjątek.
     * @param exception Wyjątek do obłsużenia.
     */
    @Keep
    protected void onWrappedException(final IItraEvent event, final Exception exception) {
        if (_orgCallback != null) {
            _orgCallback.onException(event, exception);
        }
    }

    @Override
    public String toString() {
        // Both ids are printed so a wrapper and the callback it wraps can be told apart in logs.
        // orgCallerId is -1 without a wrapped callback.
        return String.valueOf(getClass().getSimpleName() + AsciiStrings.STRING_SPACE + "callerId:" + AsciiStrings.STRING_EMPTY +
                getCallerID() + AsciiStrings.STRING_SPACE + "orgCallerId:" + AsciiStrings.STRING_EMPTY + getOrgCallerID());
    }

    /**
     * metoda statyczna wczytująca z parcela obiekt rozwijający <code>IItraEventReplyCallback</code>
     *
     * @param data Parcel z danymi.
     * @return <code>IItraEventReplyCallback</code> jeśli uda się odczytać lub null.
     */
    public static IItraEventReplyCallback read(Parcel data) {
        // A callback read from the parcel is returned as it is, not wrapped again. Null when
        // nothing is read or the object is not a callback.
        Serializable ser = UtilsSerializable.tryReadSerializable(data);
        if (ser != null && IItraEventReplyCallback.class.isAssignableFrom(ser.getClass())) {
            //nie pakuj w już spakowane
            return (IItraEventReplyCallback) ser;
        }
        return null;
    }

    /**
     * Null when cls is null, nothing is read, or the callback is not an instance of cls.
     */
    public static <T extends IItraEventReplyCallback> T readAs(Parcel data, Class<T> cls) {
        IItraEventReplyCallback reply = read(data);
        if (reply != null && cls != null && cls.isAssignableFrom(reply.getClass())) {
            //nie pakuj w już spakowane
            return cls.cast(reply);
        }
        return null;
    }

    /**
     * metoda statyczna odpakowująca id obiekty
     *
     * @param callback <code>IItraEventReplyCallback</code> do paczki.
     * @return -1 lub wartość jeśli udało się wyliczyć
     * @see IItraEventReplyCallback#getCallerID()
     */
    public static long unpackCallerID(IItraEventReplyCallback callback) {
        // -1 for a null callback, the same as getOrgCallerID.
        return callback != null ? callback.getCallerID() : -1;
    }

    public static long unpackCallerID(IItraEvent event) {
        IItraEventReplyCallback callback = asCallback(event);
        // -1 when the event's arguments do not hold a callback.
        return callback != null ? callback.getCallerID() : -1;
    }



    public static IItraEventReplyCallback asCallback(IItraEvent event) {
        return ItraEvent.unpackEventArgsAs(event, IItraEventReplyCallback.class);
    }

    /**
     * Null handling and type matching are left to ItraEvent.unpackEventArgsAs.
     */
    public static <T extends IItraEventReplyCallback> T asCallbackFor(IItraEvent event, Class<T> cls) {
        return ItraEvent.unpackEventArgsAs(event, cls);
    }


}
