package pl.torvavik.base.common.crypto.ssl.trustmanager;

import ch.qos.logback.classic.Logger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * The certificate check of the http client: a chain is trusted when the system's trust store or
 * the additional key store (res/raw/cert, see KeyStoreTools) validates it (PKIX: path to a trusted
 * certificate, validity dates, signatures, key usage). Anything else is refused with the
 * CertificateException of the last check. {@link HostNameTrustManager} accepts every chain, so the
 * certificates are checked here only.
 */
public class AdditionalKeyStoresTrustManager implements X509TrustManager {

    private final List<X509TrustManager> _trustManagers = new ArrayList<>();

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * @param additionalKeyStore trusted besides the system store; null for the system store only
     */
    public AdditionalKeyStoresTrustManager(KeyStore additionalKeyStore) {
        addTrustManagersOf(null);
        if (additionalKeyStore != null) {
            addTrustManagersOf(additionalKeyStore);
        }
        if (_trustManagers.isEmpty()) {
            getLogger().error("AdditionalKeyStoresTrustManager: no trust manager available, every chain will be refused");
        }
    }

    private void addTrustManagersOf(KeyStore keyStore) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    _trustManagers.add((X509TrustManager) trustManager);
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            getLogger().error("AdditionalKeyStoresTrustManager: trust managers of {} not made: {}",
                    keyStore == null ? "system store" : "additional store", e.toString());
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException failure = null;
        for (X509TrustManager trustManager : _trustManagers) {
            try {
                trustManager.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                failure = e;
            }
        }
        throw failure != null ? failure : new CertificateException("No trust manager accepts the client chain");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException failure = null;
        for (X509TrustManager trustManager : _trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                failure = e;
            }
        }
        throw failure != null ? failure : new CertificateException("No trust manager accepts the server chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<>();
        for (X509TrustManager trustManager : _trustManagers) {
            issuers.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}
