package pl.torvavik.base.common.bytes;

/**
 * Reader of a raw http response held in memory, where text (status line, headers, chunk sizes)
 * and binary data (the body) are mixed: lines are read as text, the body as text or as bytes.
 * The reading itself is {@link ByteArrayReader}'s.
 */
public class MixedBytesReader extends ByteArrayReader {

    public MixedBytesReader(byte[] bytes) {
        super(bytes);
    }
}
