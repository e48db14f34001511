package pl.torvavik.base.common.crypto;

/**
 * Cipher transformations of the password storage.
 */
public interface CipherTransformations {
    /**
     * RSA cipher of the key pair (wraps the AES key, encrypts for the fingerprint store)
     */
    String CIPHER_NAME = "RSA/ECB/PKCS1Padding";
    /**
     * AES session cipher; it takes an IV
     */
    String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
}
