package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

/**
 * Key storage that can authenticate with the device's fingerprint reader.
 */
@Keep
public interface FingerprintKeyStorage {
    /**
     * True when the permission, the hardware, a secure lock screen and an enrolled fingerprint are
     * all present.
     */
    boolean isFingerprintAuthenticationFullySupported();
}
