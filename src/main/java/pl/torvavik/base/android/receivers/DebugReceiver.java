package pl.torvavik.base.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

/**
 * Receiver that only logs what it receives; also used as a plain receiver to peek services.
 */
@Keep
public class DebugReceiver extends SelfRegisteringReceiver {

    private static final String TAG_DR = "R.DBG";

    @Keep
    public DebugReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getLogger().debug("{}:onReceive() action: {} extras: {}", new Object[]{TAG_DR,
                intent != null ? intent.getAction() : null,
                intent != null && intent.getExtras() != null ? intent.getExtras().keySet() : null});
    }
}
