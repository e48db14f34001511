/*
 * Identifies an app pairing by name, variant and variant code. Instances come only from the static
 * get, since the constructor is private. The key's hash is the String hashCode of name and variant
 * concatenated; the variant code is not part of it.
 */
package pl.torvavik.monitoring;

/**
 * An {@link PairingKey} pairing key
 */
public class PairingKey {
    private String _appName;
    private String _appVariant;
    private String _appVariantCode;

    public static PairingKey get(String appName, String appVariant, String appVariantCode) {
        return new PairingKey().setAppName(appName).setAppVariant(appVariant).setAppVariantCode(appVariantCode);
    }

    private PairingKey() {
    }

    public PairingKey setAppName(String appName) {
        this._appName = appName;
        return this;
    }


    public PairingKey setAppVariant(String appVariant) {
        this._appVariant = appVariant;
        return this;
    }

    public PairingKey setAppVariantCode(String appVariantCode) {
        this._appVariantCode = appVariantCode;
        return this;
    }

    public int getHash() {
        // Null parts take part as the text "null" through string concatenation, so a null name
        // with variant "x" hashes "nullx".
        return (_appName + _appVariant).hashCode();
    }

    public String getHashAsString() {
        // Decimal form of getHash(), which may start with a minus sign.
        return String.valueOf(getHash());
    }
}
