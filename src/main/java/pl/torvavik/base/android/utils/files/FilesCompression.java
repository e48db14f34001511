/*
 * Compresses or decompresses a file by passing it to the common library's FilesCompression, which
 * returns the whole result as a byte array, and then writes those bytes to a file in the Context
 * cache directory. Compressed output gets the compression suffix appended to the source name.
 * Decompressed output strips a trailing compression suffix and then appends the decompression
 * suffix if a static flag is set. That flag is shared by every instance and every later call, so
 * setting it changes naming for all callers. The full file content is held in memory while it is
 * written.
 */
package pl.torvavik.base.android.utils.files;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

public class FilesCompression {

    private static final int DEFAULT_READ_BUFFER = 1024;

    private static final String COMPRESSION_SUFFIX = "compressed";
    private static final String DECOMPRESSION_SUFFIX = "decompressed";

    private final static String DELIMITER = AsciiStrings.STRING_PERIOD;

    /**
     * Static although set through an instance method, so its value is shared by all instances.
     */
    private static boolean _globalUseDecompressSuffix = false;


    public void setUseDecompressionSufix(boolean flag) {
        _globalUseDecompressSuffix = flag;
    }

    public File compressViaCache( Context context, File sourceFile) throws IOException {
        return compressViaCache(context, sourceFile, DEFAULT_READ_BUFFER);
    }

    /**
     * readBuffer is passed through unchanged to compressInFly; the one-argument overload uses
     * 1024.
     */
    public File compressViaCache( Context context,
                                  File sourceFile, int readBuffer) throws IOException {
        byte[] compressed = new pl.torvavik.base.common.utils.files.FilesCompression()
                .compressInFly(sourceFile, readBuffer);
        String fName = sourceFile.getName() + DELIMITER + COMPRESSION_SUFFIX;
        return writeBytesToFileInCacheDir(context,fName, compressed);
    }

    // do it via channel - track size
    public File compressViaCacheViaChannelSize( Context context,
                                                File sourceFile) throws IOException {
        // Same naming and output as compressViaCache, but calls compressInFly's single-argument
        // form, so no read-buffer size is passed.
        byte[] compressed = new pl.torvavik.base.common.utils.files.FilesCompression()
                .compressInFly(sourceFile);
        String fName = sourceFile.getName() + DELIMITER + COMPRESSION_SUFFIX;
        return writeBytesToFileInCacheDir(context,fName, compressed);
    }

    public File decompressViaCache( Context context,
                                    File sourceFile) throws IOException, DataFormatException {
        return decompressViaCache(context,sourceFile,DEFAULT_READ_BUFFER);
    }

    public File decompressViaCache( Context context,
                                    File sourceFile, int readBuffer) throws IOException, DataFormatException {
        byte[] decompressed = new pl.torvavik.base.common.utils.files.FilesCompression()
                .decompressInFly(sourceFile, readBuffer);
        String fName = getAfterDecompressName(sourceFile);
        return writeBytesToFileInCacheDir(context,fName, decompressed);
    }

    // do it via channel - track size
    public File decompressViaCacheViaChannelSize( Context context,
                                                  File sourceFile) throws IOException, DataFormatException {
        // Same output naming as decompressViaCache, but calls decompressInFly's single-argument
        // form, with no buffer size.
        byte[] decompressed = new pl.torvavik.base.common.utils.files.FilesCompression()
                .decompressInFly(sourceFile);
        String fName = getAfterDecompressName(sourceFile);
        return writeBytesToFileInCacheDir(context,fName, decompressed);
    }

    /**
     * FileOutputStream replaces an existing cache file of the same name. sync flushes the bytes to
     * storage before close, and the finally block closes the stream even if the write fails.
     */
    private static File writeBytesToFileInCacheDir(Context context,
                                                   String fName, byte[] bytes) throws IOException {
        File outFile = new File(context.getCacheDir(), fName);
        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            fos.write(bytes);
            fos.getFD().sync();
        } finally {
            fos.close();
        }
        return outFile;
    }

    private String getAfterDecompressName(File inName ) {
        String source = inName.getName();
        // Pattern.quote makes split treat the delimiter literally instead of as a regular
        // expression.
        String[] nameSplit = source.split(Pattern.quote(DELIMITER));
        // A name made only of the suffix splits into one part and is left alone, which also avoids
        // a negative substring end below.
        boolean fileCompressionInName = (nameSplit.length > 1)
                && (nameSplit[nameSplit.length - 1].equals(COMPRESSION_SUFFIX));
        if( fileCompressionInName) {
            int suffixStart = source.lastIndexOf(COMPRESSION_SUFFIX);
            int delimiterLength = DELIMITER.length();
            // If the delimiter is a period, "data.txt.compressed" gives suffixStart 9 and
            // baseNameEnd 8, so the result is "data.txt", or "data.txt.decompressed" when the flag
            // is set.
            int baseNameEnd = suffixStart-delimiterLength;
            source = source.substring(0, baseNameEnd);
        }
        return _globalUseDecompressSuffix ? source + DELIMITER + DECOMPRESSION_SUFFIX : source;
    }
}
