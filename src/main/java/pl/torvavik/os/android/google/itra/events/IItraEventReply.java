package pl.torvavik.os.android.google.itra.events;

import android.support.annotation.Keep;

@Keep
public interface IItraEventReply extends  IItraEvent {

    /**
     * This is one of the ResponseCode values. ItraEventReply.unpackResponseCode gives UNKNOWN (0)
     * for a null reply.
     */
    @Keep int getResponseCode();

    /**
     * Has reply.
     *
     * @return is reply available to get
     */
    @Keep  boolean hasReply();

    /**
     * Has reply.
     *
     * @param <T>        the type parameter
     * @param replyClass the reply class
     * @return the boolean
     */
    @Keep  <T> boolean hasReply(Class<T> replyClass);

    /**
     * Gets reply.
     *
     * @param <T>        the type parameter
     * @param replyClass the reply class
     * @return the reply
     */
    @Keep
    <T> T getReplyAs(Class<T> replyClass);

    /**
     * Gets reply.
     *
     * @return the reply
     */
    @Keep
    Object getReply();

    /**
     * Response code.
     */
    @Keep
    @interface ResponseCode {
        /**
         * OK is the only positive code. Failures are negative, and 0 means no code is known.
         */
        int OK = 1;
        int ERROR = -1;
        int EXCEPTION = -2;
        int UNIMPLEMENTED = -3;
        int BINDER_NULL = -10;
        int SERVICE_NULL = -9;
        int UNKNOWN = 0;
    }

}
