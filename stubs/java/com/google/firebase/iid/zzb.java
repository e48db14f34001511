/*
 * Stand-in for an obfuscated Firebase name: the base service that receives the instance-id
 * intents (token refresh and commands). Each intent that starts the service is handed to zzd.
 * No push service sends such intents here.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class zzb extends Service {

    /** Handles one intent sent to the service. */
    public abstract void zzd(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            zzd(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
