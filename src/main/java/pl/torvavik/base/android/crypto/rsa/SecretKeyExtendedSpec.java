package pl.torvavik.base.android.crypto.rsa;

import android.support.annotation.Keep;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key spec that keeps, with the key, the initial vector generated for it.
 */
@Keep
public class SecretKeyExtendedSpec extends SecretKeySpec {

    private static final long serialVersionUID = 1L;

    private final transient IvParameterSpec _ivParameterSpec;

    public SecretKeyExtendedSpec(byte[] key, String algorithm, IvParameterSpec ivParameterSpec) {
        super(key, algorithm);
        _ivParameterSpec = ivParameterSpec;
    }

    /**
     * @return the initial vector of the key, or null
     */
    public IvParameterSpec getIvParameterSpec() {
        return _ivParameterSpec;
    }
}
