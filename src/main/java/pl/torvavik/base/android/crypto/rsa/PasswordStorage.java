/*
 * Encrypts and decrypts strings with RSA and AES, moving ciphertext around as Base64 text. The
 * outer class owns the RSA key pair storage, one RSA cipher built in the constructor, an optional
 * AES cipher and an optional fingerprint keystore. The inner BaseCipher family wraps a single
 * javax.crypto.Cipher and chains string-to-bytes, encrypt or decrypt, and Base64 steps. The AES
 * cipher's key is either unwrapped from an RSA-encrypted string with the stored private key or
 * generated fresh. Both initializeAESCipher and initFingerprintKeyStorage rely on the RSA cipher
 * and key pair already being in place, so they must run after construction and after keys are set.
 */
package pl.torvavik.base.android.crypto.rsa;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Base64;

import ch.qos.logback.classic.Logger;

import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.torvavik.base.common.crypto.UtilsSecurity;
import pl.torvavik.base.common.crypto.CipherTransformations;
import pl.torvavik.base.common.crypto.keystore.FingerprintKeystore;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.FingerprintKeyStorage;
import pl.torvavik.os.managers.sessions.IPasswordStorage;

@Keep
public class PasswordStorage<C> implements IPasswordStorage<C> {

    /**
     * Looked up through Security.getProvider in BaseCipher; if no provider is registered under
     * this name, that lookup yields null and the null is what reaches UtilsSecurity.
     */
    private static final String PROVIDER_BC = "BC";
    private static final String SECURE_RANDOM = "SHA1PRNG";
    /**
     * Charset for every string conversion done through the outer class: RSA plaintext, RSA results
     * and the encoded AES key.
     */
    private final String ENCODING = "UTF-8";
    /**
     * The algorithm name for KeyGenerator and SecretKeySpec.
     */
    private final String ALGORITHM_AES = "AES";
    /**
     * Replaced as a whole by forPair and by the PublicKey constructor; every RSA call reads
     * whatever instance is current.
     */
    private KeyPairStorage _keyPairStorage;
    /**
     * Created once in the constructor and left null if the transformation or padding is
     * unavailable; with it null, the AES cipher cannot unwrap a stored key.
     */
    private RSACipher _rsaCipher;
    /**
     * Null until initializeAESCipher succeeds; a failed attempt leaves the previous value in
     * place.
     */
    private AESCipher _aesCipher;
    /**
     * Null until initFingerprintKeyStorage runs; hasFingerprintStorage tests exactly this field.
     */
    private FingerprintKeyStorage _fingerprintKeystore;

    /**
     * Each helper re-initializes the one shared cipher before using it, so only the parameters
     * from the last init survive between calls, which is what getSelfIvParams reads.
     */
    private class BaseCipher {

        private final Provider _provider;
        private final Cipher _baseCipher;

        public Cipher getSelfCipher(){
            return _baseCipher;
        };

        public BaseCipher(String provider, String cipherTransformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
            _provider = Security.getProvider(provider);
            _baseCipher = UtilsSecurity.getNewCipherOrNull(cipherTransformation,
                    _provider);
        }



        /**
         * After an encrypting init under an IV-using transformation, the cipher's parameters carry
         * the IV the provider generated, and this pulls it out for later decryption.
         */
        protected IvParameterSpec getIvParam(AlgorithmParameters ap) throws InvalidParameterSpecException {
            byte[] bs = (ap != null )
                    ? ap.getParameterSpec(IvParameterSpec.class).getIV()
                    : null;
            return new IvParameterSpec(bs);
        }

        /**
         * Parameters reflect the most recent init; Cipher.getParameters returns null for ciphers
         * that use none.
         */
        public AlgorithmParameters getSelfCipherParameters() {
            return (getSelfCipher() != null)
                        ? getSelfCipher().getParameters()
                        : null;
        }

        /**
         * Only meaningful right after an encryption on the self cipher, which is why
         * encryptToBase64StringStoreIv calls it after encrypting.
         */
        protected IvParameterSpec getSelfIvParams() throws InvalidParameterSpecException {
            return getIvParam(getSelfCipherParameters());
        }

        /**
         * Init gets only the key, so for IV-using modes the provider picks a fresh IV that must be
         * read back afterwards; the whole input goes through one doFinal, so for RSA it must fit a
         * single block (see getRSAInputBlockSize).
         */
        public byte[] encryptBytes(Cipher cipher, byte[] rawText, Key key)
                throws InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
            if(isStrictDebugEnabled())getRootLogger().trace("... CIPHER INITIALIZE MODE FOR ENCRYPT...");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            if(isStrictDebugEnabled())getRootLogger().trace("... CIPHER DOING FINAL WITH: {} BYTES...",
                    (rawText != null)
                            ? rawText.length
                            : "null");
            final byte[] doFinalBytes = cipher.doFinal(rawText);
            if(isStrictDebugEnabled())getRootLogger().trace("... CIPHER FINAL ENCRYPTED BYTES {} ",
                    (doFinalBytes != null)
                            ? doFinalBytes.length
                            : "null");
            return doFinalBytes;
        }

        /**
         * Base64.DEFAULT wraps lines, so for example 256 ciphertext bytes become 344 Base64
         * characters plus a newline after every 76 characters and one at the end, 349 in all;
         * decoding with DEFAULT accepts these breaks.
         */
        public String encryptedBytesToEncodedBase64String(byte[] bytes) {
            if(isStrictDebugEnabled())getRootLogger().trace("... CIPHER  WE HAVE: {} BYTES, AND WILL BASE ENCODE TO STRING...",
                    (bytes != null)
                            ? bytes.length
                            : "null");
            final String base64EncodedEncryptedString = Base64.encodeToString(bytes, Base64.DEFAULT);
            int i = (base64EncodedEncryptedString != null)
                    ? base64EncodedEncryptedString.length()
                    : -1;
            if(isStrictDebugEnabled())getRootLogger().trace("... CIPHER AFTER ENCODE WE HAVE STRING WITH SIZE: {} BYTES!",i);
            return base64EncodedEncryptedString;
        }

        /**
         * Pipeline: text to bytes in the given charset, encrypt, Base64-encode; a null rawText
         * fails at getBytes before any crypto runs.
         */
        public String encryptStringToBaseEncodedString(Cipher cipher, Key key, String rawText, String encoding)
                throws InvalidKeyException,
                UnsupportedEncodingException,
                BadPaddingException,
                IllegalBlockSizeException {
            if(isStrictDebugEnabled())getRootLogger().debug("... CIPHER GETTING BYTES FROM STRING FOR {} ENCODING...",encoding);
            final byte[] encode = rawText.getBytes(encoding);
            if(isStrictDebugEnabled())getRootLogger().debug("... CIPHER ENCRYPTING STRING BYTES...");
            byte[] bytes = encryptBytes(cipher, encode, key);
            if(isStrictDebugEnabled())getRootLogger().debug("... CIPHER CREATING BASE64 ENCODED STRING FROM ENCRYPTED BYTES...");
            return encryptedBytesToEncodedBase64String(bytes);
        }

        /**
         * Reverse pipeline; resultEncoding must match the charset used when encrypting or the text
         * comes back altered.
         */
        public String decryptBaseEncodedStringToString(Cipher cipher,
                                                       Key key,
                                                       String baseEncoded64Encrypted,
                                                       String resultEncoding,
                                                       AlgorithmParameterSpec ivParams)
                throws IllegalBlockSizeException,
                BadPaddingException,
                InvalidKeyException,
                UnsupportedEncodingException, InvalidAlgorithmParameterException {
            final byte[] bytes = decryptBaseEncodedStringToBytes(cipher,key,baseEncoded64Encrypted, ivParams );
            if(isStrictDebugEnabled())getRootLogger().trace("... PS CREATING STRING FROM DECODED BYTES: {} ...",
                    (bytes != null)
                            ? bytes.length
                            : "null");
            return createStringFromBytesForEncoding(bytes,resultEncoding);
        }




        /**
         * Base64.decode throws IllegalArgumentException on malformed input, before the cipher is
         * touched.
         */
        public byte[] decryptBaseEncodedStringToBytes(Cipher cipher,
                                                                 Key key,
                                                                 String baseEncoded64Encrypted,
                                                                 AlgorithmParameterSpec ivParams) throws
                 IllegalBlockSizeException,
                 BadPaddingException,
                 InvalidKeyException,
                 UnsupportedEncodingException, InvalidAlgorithmParameterException {
            if(isStrictDebugEnabled())getRootLogger().trace("... PS GETTING BYTES FROM BASE64 ENCODED STRING SIZE: {} ...",
                    (baseEncoded64Encrypted != null)
                            ? baseEncoded64Encrypted.length()
                            : "null");
            final byte[] decode = Base64.decode(baseEncoded64Encrypted, Base64.DEFAULT);
            if(isStrictDebugEnabled())getRootLogger().trace("... PS DOING FINAL DECRYPT ON BYTES: {} ...",
                    (decode != null)
                            ? decode.length :"null");
            return decryptBytes(cipher, decode, key, ivParams);
        }

        /**
         * A null ivParams suits parameterless ciphers such as RSA, which is what the RSA paths
         * pass; a transformation that needs an IV rejects a null one at init.
         */
        public byte[] decryptBytes(Cipher cipher,byte[] bytes,Key key,AlgorithmParameterSpec ivParams)
                throws InvalidKeyException,
                BadPaddingException,
                IllegalBlockSizeException,
                UnsupportedEncodingException, InvalidAlgorithmParameterException {
            if(isStrictDebugEnabled())getRootLogger().trace("... PS INITIALIZING DECRYPT MODE...");
            cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
            if(isStrictDebugEnabled())getRootLogger().trace("... PS DOING FINAL ON BASE64 DECODED BYTES: {} ...",
                    (bytes != null)
                            ? bytes.length :"null");
            final byte[] bytesToReturn = cipher.doFinal(bytes);
            if(isStrictDebugEnabled())getRootLogger().trace("... PS FINAL DECRYPTED BYTES",
                    (bytesToReturn != null)
                            ? bytesToReturn.length
                            : "null");
            return bytesToReturn;
        }

        /**
         * Throws UnsupportedEncodingException when the charset name is not recognized.
         */
        public String createStringFromBytesForEncoding(byte[] bytes, String encoding) throws UnsupportedEncodingException {
            return new String(bytes, encoding);
        }

        /**
         * IV-taking overload, used by the AES path; the RSA paths go through the overloads below
         * that pass a null IV.
         */
        public String decryptBase64String(String baseEncoded64Encrypted ,Key key, String resultEncoding, AlgorithmParameterSpec ivParams) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
            return decryptBaseEncodedStringToString(getSelfCipher(),key,baseEncoded64Encrypted,resultEncoding,ivParams);
        }

        public String encryptToBase64String(String rawText, Key key, String encoding) throws InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
            return encryptStringToBaseEncodedString(getSelfCipher(),key,rawText,encoding);
        }

        /**
         * Used by decryptWithRSA to get text back from an RSA ciphertext.
         */
        public String decryptBase64String(String baseEncoded64Encrypted, Key key, String resultEncoding) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
            return decryptBaseEncodedStringToString(getSelfCipher(),key,baseEncoded64Encrypted,resultEncoding,null);
        }

        /**
         * Returns raw bytes rather than text, which newKeyFrom needs to rebuild an AES key.
         */
        public byte[] decryptBase64String(String baseEncoded64Encrypted, Key key) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
            return decryptBaseEncodedStringToBytes(getSelfCipher(),key,baseEncoded64Encrypted,null);
        }

        public byte[] encryptBytesWithSelfCipher(byte[] bytes,Key key) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
            return encryptBytes(getSelfCipher(),bytes, key);
        }

        /**
         * The ciphertext bytes are decoded as characters in resultsEncoding instead of being
         * Base64-encoded; getStringRSAEncryptedSessionKeyAES relies on this.
         */
        public String getEncryptedStringFromBytesWithSelfCipher(byte[] bytes,Key key, String resultsEncoding) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
            byte[] bytes1 = encryptBytes(getSelfCipher(), bytes, key);
            return createStringFromBytesForEncoding(bytes1,resultsEncoding);
        }
    }

    /**
     * Adds nothing to BaseCipher; the distinct type marks the RSA role that AESCipher uses to wrap
     * and unwrap its key.
     */
    private class RSACipher extends BaseCipher {

        public RSACipher(String provider, String cipherTransformation)
                throws NoSuchAlgorithmException, NoSuchPaddingException {
            super(provider,cipherTransformation);

        }
    }

    /**
     * Holds an AES key and IV beside the inherited cipher; its four constructors chain down to the
     * seven-argument one, which decides between an unwrapped and a generated key.
     */
    private class AESCipher extends BaseCipher {


        /**
         * generateNewAESKeySpec always uses this fixed size, while _aesKeySize only affects
         * generateNewAESKey.
         */
        private static final int KEY_SIZE = 128;
        private int _aesKeySize = 128;
        private Key _aesKey;
        /**
         * Shadows the outer field; this is the instance handed to the constructor and may be null.
         */
        private RSACipher _rsaCipher;
        /**
         * Set from the constructor's IV bytes or by encryptToBase64StringStoreIv, and read when
         * decrypting with the stored IV.
         */
        private IvParameterSpec _ivParams;



        /**
         * With no RSA cipher, newKeyFrom yields null, so construction ends with a generated key.
         */
        AESCipher(String provider, String cipherTransformation)
                throws NoSuchAlgorithmException,
                NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException {
            this(provider,cipherTransformation,null);
        }

        /**
         * Fills in the fixed 128-bit default key size.
         */
        AESCipher(String provider,
                         String cipherTransformation,
                         RSACipher rsaCipher)
                throws NoSuchPaddingException,
                NoSuchAlgorithmException,
                InvalidKeyException,
                BadPaddingException,
                InvalidAlgorithmParameterException,
                IllegalBlockSizeException, UnsupportedEncodingException {
                    this(provider,cipherTransformation,KEY_SIZE,rsaCipher);
        }

        public AESCipher(String provider,
                         String cipherTransformation,
                         int aesKeySize,
                         RSACipher rsaCipher)
                throws NoSuchAlgorithmException,
                NoSuchPaddingException,
                IllegalBlockSizeException,
                BadPaddingException,
                InvalidAlgorithmParameterException,
                InvalidKeyException, UnsupportedEncodingException {
            // Passes no private key, no encrypted key string and an empty IV array.
            this(provider,cipherTransformation,aesKeySize,rsaCipher,null,null,new byte[0]);
        }

        /**
         * super runs first so getSelfCipher exists for the block size used in key generation; the
         * RSA cipher and key size are stored before setKeyFrom reads them. A wrapped key that
         * fails to decrypt throws out of here rather than falling back to a new key.
         */
        public AESCipher(String provider,
                         String cipherTransformation,
                         int aesKeySize,
                         RSACipher rsaCipher,
                         PrivateKey rsaPk,
                         String encryptedAESKey,
                         byte[] ivParams
        ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, UnsupportedEncodingException {
            super(provider, cipherTransformation);
                _rsaCipher = rsaCipher;
                _aesKeySize = aesKeySize;
                boolean keyFrom = setKeyFrom(encryptedAESKey, rsaPk, ivParams);
                // no key could be decrypted, so generate a fresh one
                if(!keyFrom)getAesKey(true);
        }

        protected RSACipher getRSACipher() {
            return _rsaCipher;
        }

        /**
         * Never generates; returns null if no key was unwrapped or generated.
         */
        public Key getAesKey() {
            return getAesKey(false);
        }

        /**
         * Generates only when asked and no key exists yet; if generation fails, _aesKey stays
         * null.
         */
        protected Key getAesKey(boolean newKey) {
            if(_aesKey == null && newKey) try {
                _aesKey = generateNewAESKeySpec();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                getRootLogger().error(e.getMessage());
            }
            return _aesKey;
        }

        /**
         * Overwrites the key, possibly with null, and the IV unconditionally; the result tells the
         * constructor whether it must generate a key.
         */
        protected boolean setKeyFrom(String encrypted, PrivateKey pk, byte[] ivParams) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException {
            _aesKey = newKeyFrom(encrypted,pk);
            setIvParameterSpec(new IvParameterSpec(ivParams));
            return _aesKey != null;
        }

        /**
         * RSA-decrypts the Base64 string with the private key into raw key bytes and labels them
         * with CipherTransformations.CIPHER_NAME; yields null when there is no RSA cipher.
         */
        public Key newKeyFrom(String encrypted, PrivateKey pk) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException {
            return (getRSACipher() != null)
                        ? new SecretKeySpec(getRSACipher().decryptBase64String(encrypted,pk),
                    CipherTransformations.CIPHER_NAME)
                        : null;
        }

        public void setIvParameterSpec(IvParameterSpec ivParameterSpec) {
            _ivParams = ivParameterSpec;
        }

        public IvParameterSpec getIvParameterSpec() {
            return _ivParams;
        }

        protected SecretKey generateNewAESKey() throws NoSuchAlgorithmException {
            // Generate a temporary AES key.
            final KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM_AES);
            // Uses the configured size and default randomness, unlike generateNewAESKeySpec, which
            // uses KEY_SIZE.
            keyGen.init(_aesKeySize);
            final SecretKey sessionKey = keyGen.generateKey();
            return sessionKey;
        }

        protected SecretKeySpec generateNewAESKeySpec() throws NoSuchAlgorithmException {
            // Seed is fixed text plus the current time in milliseconds.
            return generateNewAESKeySpec("someRandom" + System.currentTimeMillis(), false);
        }

        protected SecretKeySpec generateNewAESKeySpec(String seed) throws NoSuchAlgorithmException {
            return generateNewAESKeySpec(seed, false);
        }

        /**
         * One SecureRandom supplies both the IV, sized to this cipher's block size (16 bytes for
         * AES), and the key. The IV is kept only in the extended form and dropped otherwise. Every
         * failure is caught and logged, and the method returns null.
         */
        protected SecretKeySpec generateNewAESKeySpec(String seed, boolean extended) throws NoSuchAlgorithmException {
            SecretKeySpec value;
            // create new key
            try {
                // the seed only supplements the system entropy
                SecureRandom sr = new SecureRandom();
                sr.setSeed(seed.getBytes());
                byte[] bIV = new byte[getSelfCipher().getBlockSize()];
                sr.nextBytes(bIV);
                IvParameterSpec ivSpec = new IvParameterSpec(bIV);
                KeyGenerator kg = KeyGenerator.getInstance("AES");
                kg.init(KEY_SIZE, sr);
                value = (extended)
                        ? new SecretKeyExtendedSpec(
                                        kg.generateKey().getEncoded(),
                                        ALGORITHM_AES,
                                        ivSpec
                                )
                        : new SecretKeySpec(kg.generateKey().getEncoded(),ALGORITHM_AES);
            } catch (Exception e) {
                getRootLogger().error("AES secret key spec error");
                value = null;
            }
            return value;
        }

        /**
         * RSA-encrypts the raw AES key bytes with the public key; returns null when either the RSA
         * cipher or the key bytes are missing.
         */
        protected String getStringRSAEncryptedSessionKeyAES(byte[] sessionKeyAES, PublicKey publicKey, String resultEncoding) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, NoSuchAlgorithmException {

            return (getRSACipher() != null && sessionKeyAES != null)
                        ? getRSACipher().getEncryptedStringFromBytesWithSelfCipher(sessionKeyAES,publicKey,resultEncoding)
                        : null;
        }

        /**
         * Wraps whatever key is current and never generates one, so a missing key yields null.
         */
        public String getEncryptedAES(PublicKey publicKey) throws IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
            return getStringRSAEncryptedSessionKeyAES(
                    (getAesKey() != null) ? getAesKey().getEncoded() : null, publicKey, ENCODING);
        }

        /**
         * The IV is captured only after encrypting, because the cipher's parameters reflect the
         * init done inside the encryption. Later decryption uses getAesKey, so the key passed here
         * must be that same key for the round trip to work.
         */
        public String encryptToBase64StringStoreIv(String inputString, Key key, String encoding) throws InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, InvalidParameterSpecException {
            String s = encryptStringToBaseEncodedString(getSelfCipher(), key, inputString, encoding);
            _ivParams = getSelfIvParams();
            return s;
        }

        /**
         * Both the stored key and IV must come from the matching encryption; a null IV fails at
         * init for IV-using modes.
         */
        public String decryptBaseEncodedStringWithIvToString(String baseEncoded64Encrypted, String resultEncoding) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
            return decryptBase64String(baseEncoded64Encrypted,getAesKey(),resultEncoding,getIvParameterSpec());
        }
    }

    /**
     * Every trace in the helpers is guarded by this check, which is read from the DLogger
     * singleton on each call.
     */
    protected boolean isStrictDebugEnabled(){ return DLogger.get().isStrictDebugEnabled(); }

    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * The key pair storage is built from context and factory; a cipher failure is only printed,
     * leaving _rsaCipher null.
     */
    public PasswordStorage(Context context, StateControlFactory factory) {
        _keyPairStorage = new KeyPairStorage(context,factory);
        try {
            _rsaCipher = new RSACipher(PROVIDER_BC, CipherTransformations.CIPHER_NAME);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public KeyPairStorage getRsaKeyPair() {
        return _keyPairStorage;
    }

    @Override
    public FingerprintKeyStorage getFingerprintKeyStorage() {
        return _fingerprintKeystore;
    }

    @Override
    public boolean hasFingerprintStorage() {
        return getFingerprintKeyStorage() != null;
    }

    @Override
    public boolean canAuthenticateAgainstFingerprint() {
        // The short-circuit keeps the support check from running on a null storage.
        return hasFingerprintStorage() && getFingerprintKeyStorage().isFingerprintAuthenticationFullySupported();
    }


    protected RSACipher getRSACipher() {
        return _rsaCipher;
    }

    protected AESCipher getAESCipher() {
        return _aesCipher;
    }

    @Override
    public void initFingerprintKeyStorage(Context context) {
        _fingerprintKeystore = getNewFingerprintStore(context);
    }

    private FingerprintKeystore getNewFingerprintStore(Context context) {
        FingerprintKeystore newKeystore = null;
        try {
            Cipher cipher = getRSACipher().getSelfCipher();
            PublicKey publicKey = getRsaKeyPair().getPublicKey();
            newKeystore = new FingerprintKeystore(context,cipher,publicKey);
        } catch (FingerprintKeystore.FingerprintException e) {
            e.printStackTrace();
        }
        return newKeystore;
    }

    /**
     * Unwraps encryptedAESKey with the stored private key and uses vInitialVector as IV,
     * generating a fresh key only if nothing was unwrapped. Any listed exception, such as
     * BadPaddingException from a wrong wrapped key, is printed and leaves _aesCipher unchanged.
     */
    public void initializeAESCipher(String encryptedAESKey, byte[] vInitialVector) {
        try {
            this._aesCipher = new AESCipher(PROVIDER_BC,
                    CipherTransformations.AES_TRANSFORMATION,
                    128,
                    _rsaCipher,
                    getRsaKeyPair().getPrivateKey(),
                    encryptedAESKey,
                    vInitialVector);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * Passes null context and factory through to KeyPairStorage.
     */
    public PasswordStorage() {
        this(null,null);
    }

    /**
     * Replaces the storage with one holding only a public key, so decryptWithRSA then works with a
     * null private key.
     */
    public PasswordStorage(PublicKey publicKey) {
        this();
        this._keyPairStorage = from(null,publicKey);
    }

    private KeyPairStorage from(PrivateKey privateKey, PublicKey publicKey) {
        return new KeyPairStorage(privateKey,publicKey);
    }

    @Override
    public KeyPairStorage createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, NotSerializableException {
        KeyPairStorage keys = getRsaKeyPair();
        keys.createKeyPair(2048, PROVIDER_BC);
        keys.saveKeyPair();
        return keys;
    }

    /**
     * Leaves the shared RSA cipher in encrypt mode; harmless, since every other operation
     * re-initializes it first.
     */
    public int getRSAInputBlockSize() throws InvalidKeyException {
        getRSACipher().getSelfCipher().init(Cipher.ENCRYPT_MODE, getRsaKeyPair().getPublicKey());
        return getRSACipher().getSelfCipher().getBlockSize();
    }

    @Override
    public String encryptWithRSA(String massage) throws GeneralSecurityException, UnsupportedEncodingException {
        if(isStrictDebugEnabled()) getRootLogger().trace("PS GETTING KEYPAIR TO ENCRYPT...");
        KeyPairStorage keyPair = getRsaKeyPair();
        final PublicKey publicKey = (keyPair != null) ?  keyPair.getPublicKey() : null;
        if(isStrictDebugEnabled()) getRootLogger().trace("... PS USING PUBLIC KEY FORMAT: {} TO ENCRYPT...",
                (publicKey != null) ? publicKey.getFormat() : "null");
        return getRSACipher().encryptToBase64String(massage,publicKey,ENCODING);
    }

    @Override
    public String decryptWithRSA(String encodedByRSA)
            throws GeneralSecurityException, UnsupportedEncodingException {
        if(isStrictDebugEnabled()) getRootLogger().trace("PS GETTING KEYPAIR TO DECRYPT...");
        KeyPairStorage keyPair = getRsaKeyPair();
        final PrivateKey privateKey = (keyPair != null) ?  keyPair.getPrivateKey() : null;
        if(isStrictDebugEnabled()) getRootLogger().trace("... PS USING PRIVATE KEY FORMAT: {} TO DECRYPT...",
                (privateKey != null) ? privateKey.getFormat() : "null");
        String s = getRSACipher().decryptBase64String(encodedByRSA,privateKey,ENCODING);
        // -1 marks a null result in the log output.
        int i = (s != null) ? s.length() : -1;
        if(isStrictDebugEnabled()) {
            getRootLogger().trace("... PS AFTER DECRYPT WE HAVE STRING WITH SIZE: {} BYTES!",i);
        }
        return s;
    }

    /**
     * Swaps in new storage for the given keys without saving them; an AES cipher already built
     * keeps the key it holds.
     */
    public void forPair(PrivateKey privateKey, PublicKey publicKey) {
        this._keyPairStorage = from(privateKey, publicKey);
    }

    /**
     * Left empty, so initialization completing triggers nothing here.
     */
    @Override
    public void onInitialized() {

    }
}
