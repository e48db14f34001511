/*
 * Holds a request addressed to a service: the sender, an action code, the requested back status
 * and delivery method, a validity limit in milliseconds and an arbitrary payload. It is
 * Serializable, but serialization succeeds only when the payload object is serializable too.
 */
package pl.torvavik.base.android.services.messages;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * class for storing msg for service
 */
public class ServiceMessage implements Serializable {

    /**
     * values of status when service messages should be send back to sender
     */
    public @interface BackStatus {

        /**
         * Fields of an annotation type are implicitly public static final, so these act purely as
         * named int constants.
         */
        static final int STATUS_0       = 0;
        static final int STATUS_1       = 1;
        static final int STATUS_2       = 2;
        static final int STATUS_3       = 3;
        static final int STATUS_4       = 4;
    }

    public @interface DeliveryMethod {
        static final int                DELIVERY_1          =   1;
        static final int                DELIVERY_2          =   2;
        static final int                DELIVERY_3          =   3;
    }

    private final int                senderId;
    private final int               action;
    private final int               requestBackStatus;
    private final int               deliveryMethod;

    /**
     * The only field that is not final, though nothing in this class changes it after
     * construction.
     */
    private long        maxValidThroughMs;
    private final Object                msgObject;

    /**
     * The annotations only mark the parameters; any int is stored unchanged, and the validity
     * limit is not checked here.
     */
    public ServiceMessage(int senderId,
                          int action,
                          @BackStatus int requestBackStatus,
                          @DeliveryMethod int deliveryMethod,
                          long maxValidThroughMs,
                          Object msgObject) {
        this.senderId = senderId;
        this.action = action;
        this.requestBackStatus = requestBackStatus;
        this.deliveryMethod = deliveryMethod;
        this.maxValidThroughMs = maxValidThroughMs;
        this.msgObject = msgObject;
    }

    @NonNull
    public int getSenderId() {
        return senderId;
    }

    public int getAction() {
        return action;
    }

    public Object getMsgObject() {
        return msgObject;
    }
}
