package pl.torvavik.base.common.crypto.keystore;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Loads the trust store of the http client from a raw resource.
 * <p>
 * The resource (res/raw/cert) holds the X.509 certificate(s) to trust, PEM or DER, several PEM
 * blocks one after another allowed; each becomes a trusted-certificate entry ("cert0", "cert1", ...)
 * of a new in-memory key store of the platform's default type (BKS on Android, PKCS12 on a JVM).
 * No password is involved. A resource that holds no certificate is tried as a whole key store
 * without a password: BKS, the default type, PKCS12, JKS, in that order.
 */
public class KeyStoreTools {

    private static final String[] STORE_TYPES = {"BKS", KeyStore.getDefaultType(), "PKCS12", "JKS"};

    /**
     * The raw resource's stream, or null when there is no such resource.
     */
    public InputStream getFileIs(Context context, int rawResId) {
        try {
            return context.getResources().openRawResource(rawResId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @return the key store holding the stream's certificates
     * @throws CertificateException when the stream is neither certificates nor a key store
     */
    public KeyStore loadCertFromIs(InputStream is)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        byte[] bytes;
        try {
            bytes = readAll(is);
        } finally {
            is.close();
        }
        Collection<? extends Certificate> certificates;
        try {
            certificates = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes));
        } catch (CertificateException e) {
            certificates = null;
        }
        if (certificates != null && !certificates.isEmpty()) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int n = 0;
            for (Certificate certificate : certificates) {
                keyStore.setCertificateEntry("cert" + n++, certificate);
            }
            return keyStore;
        }
        return loadKeyStore(bytes);
    }

    private static KeyStore loadKeyStore(byte[] bytes)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        Exception last = null;
        for (String type : STORE_TYPES) {
            try {
                KeyStore keyStore = KeyStore.getInstance(type);
                keyStore.load(new ByteArrayInputStream(bytes), null);
                if (keyStore.size() > 0) {
                    return keyStore;
                }
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
                last = e;
            }
        }
        throw new CertificateException("Neither X.509 certificates nor a key store without password", last);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return bos.toByteArray();
    }
}
