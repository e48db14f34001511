package pl.torvavik.base.common.crypto.padding;

/**
 * Pads bytes with a key: each byte is XOR-ed with the key byte at the same place, the key repeated
 * as needed. Padding twice with the same key gives the bytes back, so the sender and the receiver
 * of a padded password call the same method with the pin.
 */
public class Crypto {

    /**
     * @throws IllegalArgumentException on a null or empty key
     */
    public static byte[] padBytes(byte[] data, byte[] key) throws IllegalArgumentException {
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("empty pad key");
        }
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
