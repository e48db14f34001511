/*
 * Describes an SMS by its sender, signature, recipient, message text, id and creation time,
 * together with its state and features. The current state is a bitmask that gathers ISmsState
 * flags over time, while the last state is a single value with its own timestamp. Features are a
 * separate bitmask, and hasState and hasFeature test whether given flags are set.
 */
package pl.torvavik.os.android.google.isms;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

/**
 * Klasa mówiąca o SMS'ie wraz ze swoim stanem poprzez leksykon
 */
@Keep
public interface ISms {
    /**
     * Each state other than UNKNOWN is its own bit, so states can be OR-ed together. For example,
     * NEW|SENT|DELIVERED gives 1|4|128 = 133. The declaration order does not follow bit order:
     * TRANSPORT_PENDING is bit 1 and SENT is bit 2.
     */
    @Keep
    @IntDef({ISmsState.NEW, ISmsState.SENT, ISmsState.TRANSPORT_PENDING,
            ISmsState.DELIVERED,
            ISmsState.SENT_FAILED_INFORM, ISmsState.SEND_FAILED, ISmsState.SENT_INFORM, ISmsState.SENT_FAILED_INFORM_FAILED, ISmsState.DELIVERY_INFORM,
            ISmsState.DELIVERY_FAILED, ISmsState.DELIVERY_FAILED_INFORM, ISmsState.DELIVERY_FAILED_INFORM_FAILED,
            ISmsState.IN_SERVER, ISmsState.OUT_SERVER, ISmsState.ERROR_SERVER, ISmsState.UNKNOWN, ISmsState.DRAFT})
    @interface ISmsState {
        int NEW = 1; // 00000001
        int SENT = NEW << 2; // 00000100
        int TRANSPORT_PENDING = NEW << 1; // 00000010
        int DELIVERED = NEW << 7; // 10000000
        int SENT_FAILED_INFORM = NEW << 5; // 00100000
        int SENT_INFORM = NEW << 3; // 00001000
        int SENT_FAILED_INFORM_FAILED = NEW << 6; // 01000000
        int DELIVERY_INFORM = NEW << 8; // 100000000
        int DELIVERY_FAILED = NEW << 9; // 1000000000
        int DELIVERY_FAILED_INFORM = NEW << 10; // 10000000000
        int DELIVERY_FAILED_INFORM_FAILED = NEW << 11; // 100000000000
        int IN_SERVER = NEW << 12; // 1000000000000
        int OUT_SERVER = NEW << 13; // 10000000000000
        int ERROR_SERVER = NEW << 14; // 100000000000000
        // DRAFT is 1 << 15 = 32768, the highest bit in use.
        int DRAFT = NEW << 15;
        int SEND_FAILED = NEW << 4; // 00010000
        // UNKNOWN sets no bit, so a test of the form (state & UNKNOWN) == UNKNOWN holds for every
        // state.
        int UNKNOWN = 0; // 0
    }
    /**
     * Flags can be combined; for example, REQUEST_SENT|HIDE_SENDER gives 1|4 = 5.
     */
    @Keep
    @IntDef({Feature.NONE, Feature.REQUEST_SENT, Feature.REQUEST_DELIVERY, Feature.HIDE_SENDER})
    @interface Feature {
        int NONE = 0;
        int REQUEST_SENT = 0x1; // 00000001
        int REQUEST_DELIVERY = 0x2; // 00000010
        int HIDE_SENDER = 0x4; // 00000100
    }

    @Keep
    long createdAt();

    @Keep
    long getId();
    @Keep
    String getMessage();
    @Keep
    String getRecipientNumber();
    @Keep
    String getSenderNumber();
    @Keep
    String getSenderSignature();
    @Keep
    @ISmsState
    int getState();
    @Keep
    boolean hasState(@ISmsState int state);
    @Feature
    int getFeatures();
    @ISmsState
    boolean hasFeature( @Feature int feature);
    @Keep
    long lastStateAt();

    /**
     * Unlike getState, this returns the one state recorded last, not an accumulated mask.
     */
    @Keep
    @ISmsState
    int getLastState();

    @Keep
    boolean validate();
}
