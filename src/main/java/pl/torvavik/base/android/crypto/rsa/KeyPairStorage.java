package pl.torvavik.base.android.crypto.rsa;

import android.content.Context;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.io.NotSerializableException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;

/**
 * Holds an RSA key pair: generated, or given, and kept in the app's private object storage (a
 * state control made by the factory).
 */
@Keep
public class KeyPairStorage {

    private static final String ALGORITHM_RSA = "RSA";

    /**
     * Name of the stored key pair object.
     */
    private static final String KEY_PAIR_NODE_NAME = "rsa_key_pair";

    private final IStateControl<KeyPair> _stateControl;

    private PrivateKey _privateKey;

    private PublicKey _publicKey;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * A storage keeping its pair with a state control of the factory; no pair is loaded yet.
     */
    public KeyPairStorage(Context context, StateControlFactory factory) {
        _stateControl = factory != null && context != null ? factory.newStateControl(KeyPair.class, context) : null;
    }

    /**
     * A storage of the given keys, without persistence.
     */
    public KeyPairStorage(PrivateKey privateKey, PublicKey publicKey) {
        _stateControl = null;
        _privateKey = privateKey;
        _publicKey = publicKey;
    }

    /**
     * The RSA public key of its X.509 encoding.
     *
     * @param encoded the encoded key
     * @return the key
     */
    public static PublicKey getRSAFromEncoded(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(new X509EncodedKeySpec(encoded));
    }

    public PublicKey getPublicKey() {
        return _publicKey;
    }

    public PrivateKey getPrivateKey() {
        return _privateKey;
    }

    /**
     * @return true when both keys are held
     */
    public boolean isKeyPairLoaded() {
        return _privateKey != null && _publicKey != null;
    }

    /**
     * Generates a new RSA pair of the size; the provider is used when installed, the default one
     * otherwise.
     *
     * @param keySize  the key size in bits
     * @param provider the provider name (e.g. "BC")
     */
    public void createKeyPair(int keySize, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = null;
        if (provider != null && Security.getProvider(provider) != null) {
            try {
                generator = KeyPairGenerator.getInstance(ALGORITHM_RSA, provider);
            } catch (NoSuchAlgorithmException e) {
                getLogger().warn("KPS:createKeyPair() {} has no RSA, using the default provider", provider);
            }
        }
        if (generator == null) {
            generator = KeyPairGenerator.getInstance(ALGORITHM_RSA);
        }
        generator.initialize(keySize);
        KeyPair pair = generator.generateKeyPair();
        _privateKey = pair.getPrivate();
        _publicKey = pair.getPublic();
    }

    /**
     * Saves the pair held in the storage.
     *
     * @throws NotSerializableException when there is no storage, no pair, or the pair can't be saved
     */
    public void saveKeyPair() throws NotSerializableException {
        if (_stateControl == null || !isKeyPairLoaded()) {
            throw new NotSerializableException("KeyPairStorage: no storage or no key pair to save");
        }
        _stateControl.saveData(new KeyPair(_publicKey, _privateKey), KEY_PAIR_NODE_NAME);
        if (_stateControl.hasError()) {
            throw new NotSerializableException("KeyPairStorage: key pair not saved: "
                    + _stateControl.getErrorCode() + " " + _stateControl.getErrorMessage());
        }
    }

    /**
     * Reads the pair kept in the storage.
     *
     * @return true when a pair was read
     */
    public boolean readKeyPair() {
        if (_stateControl == null) {
            return false;
        }
        KeyPair pair = _stateControl.readObjectData(KEY_PAIR_NODE_NAME);
        if (pair == null || _stateControl.hasError()) {
            getLogger().warn("KPS:readKeyPair() no key pair read: {}", _stateControl.getErrorCode());
            return false;
        }
        _privateKey = pair.getPrivate();
        _publicKey = pair.getPublic();
        return isKeyPairLoaded();
    }
}
