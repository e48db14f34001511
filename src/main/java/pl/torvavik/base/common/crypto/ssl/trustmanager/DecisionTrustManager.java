/*
 * Acts as a composite trust manager that passes each check on to the other trust managers held by
 * the socket factory given to it. It reads the factory's manager array and its id list at every
 * call, so the factory must fill both before any handshake check runs. Client and server checks
 * call each listed manager in id order, and the first CertificateException ends the loop and
 * propagates, so a chain passes only if every delegate accepts it. Accepted issuers are gathered
 * into a map keyed by id and then reduced by the strategy chosen at construction.
 */
package pl.torvavik.base.common.crypto.ssl.trustmanager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

import pl.torvavik.base.common.crypto.ssl.factories.AdditionalKeyStoresSSLSocketFactory;

public class DecisionTrustManager implements X509TrustManager {

    public static final int MERGE = 1;

    private int _selectedStrategy = MERGE;

    private final AdditionalKeyStoresSSLSocketFactory _sslSocketFactory;


    /**
     * Ids are indexes into the array from getTrustManagersList; the factory supplies {1,2}, which
     * leaves out index 0, where this manager sits.
     */
    private int[] getEnabledTrustManagersIds() {
        return _sslSocketFactory.getTrustManagersIds();
    }

    private final X509TrustManager[] getTrustManagersList() {
        return _sslSocketFactory.getTrustManagersList();
    }

    /**
     * The strategy is stored as given; any value other than MERGE makes getAcceptedIssuers return
     * an empty array.
     */
    public DecisionTrustManager(AdditionalKeyStoresSSLSocketFactory sslSocketFactory, int selectedStrategy) {
        this._selectedStrategy = selectedStrategy;
        this._sslSocketFactory  = sslSocketFactory;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        int[] ids = getEnabledTrustManagersIds(); // must check to throw certificate exception
        for(int id : ids) {
            // Ids at or past the array length are skipped instead of failing, and the class check
            // stops a DecisionTrustManager from being called, which would recurse without end if
            // its own index were listed.
            if(getTrustManagersList() != null && getTrustManagersList().length > id) {
                X509TrustManager manager = getTrustManagersList()[id];
                if( manager != null && !DecisionTrustManager.class.isAssignableFrom(manager.getClass())) {
                    manager.checkClientTrusted(chain, authType);// without this class
                }
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        int[] ids = getEnabledTrustManagersIds();
        for(int id : ids) {
            if(getTrustManagersList() != null && getTrustManagersList().length > id) {
                X509TrustManager manager = getTrustManagersList()[id];
                if( manager != null && !DecisionTrustManager.class.isAssignableFrom(manager.getClass())) {
                    manager.checkServerTrusted(chain, authType);// without this class only others
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] res;
        Map<Integer,X509Certificate[]> certificatesById = new HashMap<>();
        // This loop has no null or bounds check on the array, so every enabled id must index into
        // it; null entries are skipped, and a delegate that returns null still gets its id mapped
        // to null.
        for(int id : getEnabledTrustManagersIds()) {
            X509TrustManager manager = getTrustManagersList()[id];
            if(manager !=null) {
                X509Certificate[] list = manager.getAcceptedIssuers();
                certificatesById.put(id,list); //todo: make AcceptedIssuers as List used (merge)
            }
        }
        int computePolicy = getSelectedStrategy();
        res = getAcceptedIssuers(certificatesById, computePolicy);
        return res;
    }

    private X509Certificate[] getAcceptedIssuers(Map<Integer, X509Certificate[]> trustedCertificatesById, int computePolicy) {
        X509Certificate[] res;
        // Only MERGE is handled; the default branch gives an empty array rather than throwing.
        switch (computePolicy) {
            case MERGE:
                res = getByMergeComputeStrategy(trustedCertificatesById);
                break;
            default:
                res = new X509Certificate[]{};
                break;
        }
        return res;
    }

    private X509Certificate[] getByMergeComputeStrategy(Map<Integer, X509Certificate[]> trustedCertificatesById) {
        X509Certificate[] res = new X509Certificate[]{};
        // todo: implement merging
        return res;
    }

    public int getSelectedStrategy() {
        return _selectedStrategy;
    }
}
