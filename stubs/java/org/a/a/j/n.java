/*
 * Stand-in for an obfuscated name (in an obfuscated copy of a crypto library): a public key whose
 * l() gives its encoded bytes (the caller stores them Base64-encoded).
 */
package org.a.a.j;

import java.io.IOException;
import java.security.PublicKey;

public class n {

    private final PublicKey _key;

    public n(PublicKey key) {
        _key = key;
    }

    /**
     * The key's encoded bytes.
     *
     * @throws IOException when the key has no encoding
     */
    public byte[] l() throws IOException {
        byte[] encoded = _key != null ? _key.getEncoded() : null;
        if (encoded == null) {
            throw new IOException("The key has no encoding");
        }
        return encoded;
    }
}
