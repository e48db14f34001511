/*
 * Relays location ids between registered clients. An incoming ID_NEW_LOCATION_SEND message stores
 * its arg2 as the current id and broadcasts it to every registered client as an
 * ID_NEW_LOCATION_RECEIVED message. A client that registers later is sent the last stored id, so
 * it need not wait for the next change. The two static send helpers build the outgoing messages
 * and hand them to AbsService's dispatch methods.
 */
package pl.torvavik.os.android.google.iloc;

import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.services.ouid.AbsService;
import pl.torvavik.base.android.utils.os.UtilsMessage;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.projects.android.common.services.location.ISimpleLocationCurrentWrapper;

/**
 * Service used to broadcast ISimpleLocationCurrentWrapper
 */
@Keep
public class IlocChangesService extends AbsService {

    /**
     * Last location id received; -1 means none has arrived yet, and onNewClientAuth checks for
     * that before sending anything.
     */
    private int _currentLoc = -1;

    public static final int ID_NEW_LOCATION_RECEIVED = 0x8;
    public static final int ID_NEW_LOCATION_SEND = 0xA;

    private static final int SERVICE_ID = 0x0410;
    private static final String SERVICE_NAME = "IlocChangesService";
    private static final String SERVICE_NAME_SHORT = "ILOC";
    /**
     * Evaluates to "main1040", because 0x0410 is 1040 in decimal.
     */
    private static final String SERVICE_NOTIFICATION_CHANNEL_MAIN = "main".concat(Integer.toString(SERVICE_ID));

    @Override
    public void onReceiveMessage(@NonNull Message msg) {
        final int what = UtilsMessage.getWhat(msg);
        final int arg1 = UtilsMessage.getArg1(msg);
        // arg1 is only logged, as the sender, and plays no part in what is stored or sent.
        getRootLogger().errorTagArg0("{}:onReceiveMessage() {} from {}", getServiceName(), what, arg1);
        switch (what) {
            case ID_NEW_LOCATION_SEND:
                final int arg2 = UtilsMessage.getArg2(msg);
                getRootLogger().errorTagArg0("{}:onReceiveMessage() new location {} from {}", getServiceName(), arg2, arg1);
                // The id is stored before broadcasting, so a client that registers afterwards
                // still receives it through onNewClientAuth.
                _currentLoc = arg2;
                sendAllLocation(this,
                        new ISimpleLocationCurrentWrapper(_currentLoc,null));
                break;
        }
    }

    @Override
    protected boolean isAuthorisedToRegister(int idHandler, int versionCode) {
        // Accepts every registration, whatever the handler id and version code.
        return true;
    }

    @Override
    protected void onNewClientAuth(int outerClientId, Messenger msgr, boolean isAuthorized) {
        getRootLogger().errorTagArg0("{}:onNewClientAuth() {} isAuth [{}]", getServiceName(), outerClientId, isAuthorized);
        // A stored id below 0 is treated as "no location". For example, after a SEND with arg2 =
        // 7, a new client receives RECEIVED with arg1 = 7. After a SEND with arg2 = -3, existing
        // clients still get -3, but new clients get nothing.
        if(_currentLoc > -1) {
            sendLocation(this, outerClientId, new ISimpleLocationCurrentWrapper(_currentLoc,null));
        }
    }

    @Override
    public
    @NonNull
    String getServiceName() {
        return SERVICE_NAME;
    }

    @Keep
    public static void sendAllLocation(IlocChangesService ils, ISimpleLocationCurrentWrapper iSimpleLocationW) {
        if (UtilsObjects.nonNull(ils)) {
            // A null wrapper is sent as id -1, which matches the "none" value of _currentLoc; arg2
            // is always 0.
            final int id = UtilsObjects.nonNull(iSimpleLocationW) ? iSimpleLocationW.getId() : -1;
            Message msg = Message.obtain(null, ID_NEW_LOCATION_RECEIVED, id, 0);
            getRootLogger().errorTagArg0("{}:sendAllLocation() {} ", ils.getServiceName(), id);
            ils.dispatchToAllRegisteredClients(msg);
        }
    }

    @Keep
    public static void sendLocation(IlocChangesService ils, int handler, ISimpleLocationCurrentWrapper iSimpleLocationW) {
        if (UtilsObjects.nonNull(ils)) {
            final int id = UtilsObjects.nonNull(iSimpleLocationW) ? iSimpleLocationW.getId() : -1;
            Message msg = Message.obtain(null, ID_NEW_LOCATION_RECEIVED, id, 0);
            getRootLogger().errorTagArg0("{}:sendLocation() {} to {} ", ils.getServiceName(), id, handler);
            // Same message as sendAllLocation, but it goes only to the client registered under the
            // given handler id.
            ils.dispatchToRegisteredClientById(handler, msg);
        }
    }

}
