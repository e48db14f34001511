package pl.torvavik.base.common.crypto.keystore;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.security.InvalidKeyException;
import java.security.PublicKey;

import javax.crypto.Cipher;

import pl.torvavik.os.managers.sessions.FingerprintKeyStorage;

/**
 * Fingerprint storage of the password storage: made for the RSA cipher, which it initialises for
 * encryption with the public key of the user's key pair. Fingerprint authentication is fully
 * supported when the device has the sensor, the app holds USE_FINGERPRINT, a secure lock screen is
 * set and a fingerprint is enrolled.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintKeystore implements FingerprintKeyStorage {

    /**
     * The store can't be made on this device / with this key.
     */
    public static class FingerprintException extends Exception {
        public FingerprintException(String message) {
            super(message);
        }

        public FingerprintException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Context _context;

    /**
     * @throws FingerprintException below Android 6, without a fingerprint service, or when the
     *                              cipher can't be initialised with the key
     */
    public FingerprintKeystore(Context context, Cipher cipher, PublicKey publicKey) throws FingerprintException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new FingerprintException("Fingerprint API needs Android 6 (API 23)");
        }
        if (context == null || cipher == null || publicKey == null) {
            throw new FingerprintException("context, cipher and public key are needed");
        }
        if (getFingerprintManager(context) == null) {
            throw new FingerprintException("No fingerprint service");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (InvalidKeyException e) {
            throw new FingerprintException("Can't init cipher with the public key", e);
        }
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isFingerprintAuthenticationFullySupported() {
        FingerprintManager fingerprintManager = getFingerprintManager(_context);
        KeyguardManager keyguardManager = (KeyguardManager) _context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean permitted = _context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
        try {
            return permitted
                    && fingerprintManager != null
                    && fingerprintManager.isHardwareDetected()
                    && keyguardManager != null
                    && keyguardManager.isKeyguardSecure()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    private static FingerprintManager getFingerprintManager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
