/*
 * Loads a whole file into memory through FilesRead and hands the bytes to StreamsCompression,
 * returning the compressed or decompressed result as a new array. Each operation has two read
 * paths: one array sized from the file channel, or chunked reads with a caller-given buffer size.
 */
package pl.torvavik.base.common.utils.files;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

import pl.torvavik.base.common.arrays.ExpandableByteArray;
import pl.torvavik.base.common.utils.streams.compression.StreamsCompression;

/**
 * class for helpful methods concerning files and compression
 */

public class FilesCompression {

    public byte[] compressInFly(File file) throws IOException {
        // FilesRead sizes one array from the channel and throws IOException when the file is
        // larger than reported free memory, so big files fail before compression starts.
        byte[] fileWrappedBytes = new FilesRead().
                getBytesFromFileViaChannelSize(file);
        byte[] compressedBytes =
                StreamsCompression.compress(
                        fileWrappedBytes);

        return compressedBytes;
    }

    public byte[] compressInFly(File file, int readBuffer) throws IOException {
        // Reads readBuffer bytes per pass; a short last read is trimmed with Arrays.copyOf so
        // stale buffer bytes are never appended, and a negative readBuffer fails on allocation.
        ExpandableByteArray fileWrapped = new FilesRead().
                readFileToExpandableArray(file,readBuffer);
        byte[] compressedBytes =
                StreamsCompression.compress(
                        fileWrapped.toByteArray());
        return compressedBytes;
    }

    public byte[] decompressInFly(File file) throws IOException, DataFormatException {
        byte[] fileWrappedBytes = new FilesRead().
                getBytesFromFileViaChannelSize(file);
        // A DataFormatException from decompress is not caught here and reaches the caller.
        byte[] decompressedBytes =
                StreamsCompression.decompress(
                        fileWrappedBytes);
        return decompressedBytes;
    }

    public byte[] decompressInFly(File file, int readBuffer) throws IOException, DataFormatException {
        ExpandableByteArray fileWrapped = new FilesRead().
                readFileToExpandableArray(file,readBuffer);
        byte[] decompressedBytes =
                StreamsCompression.decompress(
                        fileWrapped.toByteArray());
        return decompressedBytes;
    }

}
