package pl.torvavik.os.android.google.itra.events;

import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.base.common.annotations.threads.NonCallerThread;

/**
 * Serializable so a callback can travel inside a Parcel; see IItraEventReplyCallbackWrapper.read.
 */
@Keep
public interface IItraEventReplyCallback extends Serializable {
    /**
     * unpackCallerID returns this when there is no callback, so a real caller id of -1 can't be
     * told apart from none.
     */
    long NO_CALLER_ID = -1;
    /**
     * Gets callback id
     * @return callerid
     */
    long getCallerID();

    /**
     * On recall.
     *
     * @param event the event
     * @param  reply the reply
     * @return the boolean
     */
    @NonCallerThread
    boolean onRecall(IItraEvent event, IItraEventReply reply);


    /**
     * On exception.
     *
     * @param event the event
     * @param e     the exception
     */
    @NonCallerThread
    void onException(IItraEvent event, Exception e);

}
