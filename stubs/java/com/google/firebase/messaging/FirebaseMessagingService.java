/*
 * Stand-in for Firebase's push-message service (com.google.firebase.messaging.FirebaseMessagingService),
 * which no registry here serves in the form the code calls. The push service is not reached, so
 * no message arrives here; a subclass overrides onMessageReceived for the messages it would get.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
