package pl.torvavik.base.common.crypto.ssl.factories;

import android.os.Build;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import pl.torvavik.base.common.crypto.ssl.trustmanager.AdditionalKeyStoresTrustManager;
import pl.torvavik.base.common.crypto.ssl.trustmanager.DecisionTrustManager;
import pl.torvavik.base.common.crypto.ssl.trustmanager.HostNameTrustManager;
import pl.torvavik.base.common.logging.logger.DLogger;

public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    /**
     * flag if port is set in create socket functions
     */
    private static final int          PORT_UNSET                = -1;

    /**
     * Default SSL protocol for web
     */
    protected String DEFAULT_PROTOCOL = "TLS";


    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * creates AdditionalKeyStoresSSLSocketFactory from KeyStoreArgs and default DEFAULT_PROTOCOL
     * @param additionalLocalKeystoreArgs
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    public AdditionalKeyStoresSSLSocketFactory(KeyStore additionalLocalKeystoreArgs) throws KeyManagementException, NoSuchAlgorithmException {
        this(additionalLocalKeystoreArgs,null);
    }

    private String _protocol;
    /**
     * creates SSLConnection with specified transport SSSL protocol
     * @param protocol SSL protocol see {@link javax.net.ssl.SSLContext}
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public AdditionalKeyStoresSSLSocketFactory(String protocol) throws KeyManagementException, NoSuchAlgorithmException {
        this(null,protocol);
    }

    /**
     * creates SSLConnection with specified transport SSSL protocol
     * @param protocol SSL protocol see {@link javax.net.ssl.SSLContext}
     */
    public AdditionalKeyStoresSSLSocketFactory(KeyStore additionalLocalKeystoreArgs, String protocol) throws NoSuchAlgorithmException, KeyManagementException {
        super();
        if(protocol == null || protocol.isEmpty()) {
            protocol = DEFAULT_PROTOCOL;
        }
        initTrustManager(additionalLocalKeystoreArgs);
        preconditionProtocol(protocol);
        _protocol = protocol;
    }

    private void preconditionProtocol(String protocol) throws UnsupportedOperationException {
        //todo: make protocol selection and for filter
        switch (protocol) {
            case "TLSv1":
                if(Build.VERSION.SDK_INT < 1) {
                    throw new UnsupportedOperationException("Protocol on this API is not supported " +
                            "it suits for api < 1");
                }
                break;
            case "TLSv1.1":
            case "TLSv1.2":
                if(Build.VERSION.SDK_INT < 16) {
                    throw new UnsupportedOperationException("Protocol on this API is not supported " +
                            "it suits for api < 16");
                }
                break;
            case "SSL":
            case "SSLv3":
                if(Build.VERSION.SDK_INT < 9) {
                    throw new UnsupportedOperationException("Protocol on this API is not supported " +
                            "it suits for api < 9");
                }
                break;
        }

    }

    private SSLSocketFactory _socketFactory;
    private X509TrustManager[] _trustManagers;

    private HostNameTrustManager _hostNameTrustManager;

    private AdditionalKeyStoresTrustManager _additionalKeyStoresTrustManager;
    private DecisionTrustManager _decisionTrustManager;

    /**
     * Creates the trust managers injected later into the SSLContext
     */
    private void initTrustManager(KeyStore keyStore) {
        _decisionTrustManager = new DecisionTrustManager(this,DecisionTrustManager.MERGE);
        _additionalKeyStoresTrustManager = new AdditionalKeyStoresTrustManager(keyStore);
        _hostNameTrustManager = new HostNameTrustManager(keyStore);
        _trustManagers = new X509TrustManager[] {//create list of trust managers for us
                _decisionTrustManager,//must be first coz all machine decide what to do and whos verdict wins
                _additionalKeyStoresTrustManager,
                _hostNameTrustManager
        };
        _trustManagersIdsWithoutDecision = new int[]{1,2};
    }

    @Override
    public String[] getDefaultCipherSuites() {
        String [] res = new String[0];
        SSLSocketFactory f = getContextSocketFactory();
        if(f != null) {
            res = f.getDefaultCipherSuites();
        }
        return res;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        String [] res = new String[0];
        SSLSocketFactory f = getContextSocketFactory();
        if(f != null) {
            res = f.getSupportedCipherSuites();
        }
        return res;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return createSocketInternal(s, host, port, PORT_UNSET,autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return createSocketUnImplementedInternal();
    }

    private Socket createSocketUnImplementedInternal() throws IOException {
        return createSocketInternal(null,null,PORT_UNSET,PORT_UNSET,false);
    }

    private Socket createSocketInternal(Socket s, String host, int port, int localPort,boolean autoClose) throws IOException {
        Socket r;
        try {
            SSLContext sslContext = getSSLContext();
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            if (s != null) {
                r = socketFactory.createSocket(s, host, port,autoClose);
            } else {
                if (host != null) {
                    r = socketFactory.createSocket(host, port);
                } else {
                    r = socketFactory.createSocket();
                }
            }
            injectTrustManager(r);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return r;
    }

    private Socket createSocketInternal(InetAddress address, int port,
                                       InetAddress localAddress,int localPort) throws IOException {
        Socket r = null;
        try {
            SSLContext sslContext = getSSLContext();
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            if (address != null && localAddress != null) {
                r = socketFactory.createSocket(address, port, localAddress, localPort);
            } else {
                if (address != null) {
                    r = socketFactory.createSocket(address, port);
                }
            }
            injectTrustManager(r);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return r;
    }

    private void injectTrustManager(Socket r) {
        if (_hostNameTrustManager != null) {
            _hostNameTrustManager.setSocket(r);
        }
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return createSocketInternal(null,host,port,PORT_UNSET,false);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        return  createSocketInternal(address,port,localHost,localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return  createSocketInternal(host,port,null,PORT_UNSET);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return  createSocketInternal(address,port,localAddress,localPort);
    }

    public int[] getTrustManagersIds() {
        return _trustManagersIdsWithoutDecision;
    }

    /**
     * list of ids of enabled in list TrustManagers
     */
    private int[] _trustManagersIdsWithoutDecision;

    /**
     * list of all enabled {@link X509TrustManager}
     * @return returns list of all enabled {@link X509TrustManager}
     */
    public X509TrustManager[] getTrustManagersList() {
        return _trustManagers;
    }

    /**
     * used SSL Security context
     */
    protected SSLContext _sslContext;

    /**
     * checks if Ssl Context was already initialized
     * @return null or SSlContext already selected
     */
    public SSLContext peekSSLContext() {
        return _sslContext;
    }

    /**
     * checks if Ssl Context was already initialized if not initialized it now
     * @return null or SSlContext already selected or now initialized
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException{
        SSLContext r = peekSSLContext();
        if (r == null) {
            r = initSSLContext();
            this._sslContext = r;
        }
        return r;
    }

    /**
     * Creates SSL Security Context with included all custom trust managers
     * @return initialized and injected trust manager by SSL Security Context
     * @throws KeyManagementException when creating context
     * @throws NoSuchAlgorithmException
     */
    protected SSLContext initSSLContext() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext;
        if(isStrictDebugEnabled()) {
            getLogger().debug("using {} to create SSL context",this._protocol);
        };
        sslContext = SSLContext.getInstance(this._protocol);
        sslContext.init(null,_trustManagers, null);
        return sslContext;
    }

    /**
     * gets from socket factory from compiled context or if not compiled
     * @return
     */
    protected SSLSocketFactory getContextSocketFactory() {
        if(_socketFactory == null) {
            try {
                SSLContext sslContext = getSSLContext();
                if(sslContext != null) {
                    _socketFactory = sslContext.getSocketFactory();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
        return _socketFactory;
    }

}
