package pl.torvavik.os.android.google.isms;

import android.support.annotation.Keep;

/**
 * interfejs wiadomości dziedziczącej cechy @see {@link ISms}.
 */
@Keep
public interface ISmsStated  {
    /** class contains constants which define some commands to send
     *
     */
    @Keep
    @interface Action {
        /**
         * STATE_* entries name operations on a message's state, REQUEST_* entries drive sending;
         * each value is distinct text.
         */
        String STATE_OUTPUT = "state_output";
        String STATE_SET = "state_set";
        String STATE_ADD = "state_add";
        String STATE_GET = "state_get";
        String STATE_UPDATE = "state_update";
        String STATE_REMOVE = "state_remove";
        /** sterowanie uslugą wysylki sms
         *
         */
        String REQUEST_NEW = "request_new";
        String REQUEST_FAILED_SENT = "request_failed_sent";
        String REQUEST_FAILED_DELIVERY = "request_failed_delivery";
    }


    /** pobranie sms-a posiadajacego cechy @see {@link ISms.Feature}*/
    @Keep
    ISms getISms();

    /** Pobranie stanu wiadomości serwerowej @see {@link ISms.ISmsState}*/
    @Keep
    @ISms.ISmsState
    int getServerState();

}
