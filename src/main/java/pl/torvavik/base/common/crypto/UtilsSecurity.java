package pl.torvavik.base.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Digests and ciphers.
 */
public class UtilsSecurity {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null gives null.
     */
    public static String MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 missing", e);
        }
    }

    /**
     * A cipher of the transformation from the provider, or from the preferred provider when
     * provider is null (e.g. "BC" is not installed). Null when no installed provider supports the
     * transformation.
     */
    public static Cipher getNewCipherOrNull(String transformation, Provider provider) {
        try {
            return provider != null ? Cipher.getInstance(transformation, provider) : Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalArgumentException e) {
            return null;
        }
    }
}
