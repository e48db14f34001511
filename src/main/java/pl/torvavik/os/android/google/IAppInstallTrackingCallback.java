package pl.torvavik.os.android.google;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;

/**
 * Called by the install receivers with the broadcast's action, a copy of its extras and its data
 * URI (package:name).
 */
@Keep
public interface IAppInstallTrackingCallback {
    @Keep
    void handleInstall(String action, Bundle bundle, Uri data);
}
