/*
 * Compresses and decompresses whole byte arrays in memory with zlib. Each call creates its own
 * Deflater or Inflater, gives it the full input, drains the output through an 8 KiB buffer into a
 * growing byte array, and releases the native state in finally.
 */
package pl.torvavik.base.common.utils.streams.compression;

import android.support.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (Deflater/Inflater) compression of whole byte arrays in memory.
 */
@Keep
public class StreamsCompression {

    private static final int BUFFER_SIZE = 8192;

    @Keep
    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            deflater.setInput(data);
            deflater.finish();
            // Starts at half the input size, but at least 64 bytes; a 10-byte input gives 64.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(data.length / 2, 64));
            byte[] buffer = new byte[BUFFER_SIZE];
            // Because finish() marked the input complete, deflate keeps emitting output until the
            // end of the stream is written.
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                bos.write(buffer, 0, count);
            }
            bos.close();
            return bos.toByteArray();
        } finally {
            // Frees the native zlib state at once, even when compression throws.
            deflater.end();
        }
    }

    /**
     * @throws DataFormatException when data is not zlib data or is cut short
     */
    @Keep
    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output while the inflater wants more input or a preset dictionary would
                // loop forever, so empty or cut-short data stops here.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated or dictionary-bound zlib data");
                }
                bos.write(buffer, 0, count);
            }
            bos.close();
            return bos.toByteArray();
        } finally {
            inflater.end();
        }
    }
}
