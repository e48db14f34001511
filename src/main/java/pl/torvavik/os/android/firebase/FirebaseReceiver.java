/*
 * A wakeful broadcast receiver whose onReceive takes no action on its intent.
 */
package pl.torvavik.os.android.firebase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class FirebaseReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
