package pl.torvavik.base.common.utils.streams;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reading, writing and closing of streams and files.
 */
@Keep
@SuppressWarnings("unused")
public class UtilsStreams {

    private static final int BUFFER_SIZE = 8192;

    /**
     * The chars as they are (no decoding) as a String.
     */
    @Keep
    public static String nativeCharsToString(char[] chars) {
        return chars != null ? new String(chars) : null;
    }

    /**
     * UTF-8 decoding through java.nio; null gives null.
     */
    @Keep
    public static String bytesToStringUTFNIO(byte[] bytes) {
        return bytes != null ? StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes)).toString() : null;
    }

    @Keep
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            return inputStream2bytesArray(is);
        } finally {
            closeQuietly(is);
        }
    }

    @Keep
    public static byte[] getBytesFromFileOrNull(File file) {
        try {
            return file != null ? getBytesFromFile(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end (it is not closed).
     */
    @Keep
    public static byte[] inputStream2bytesArray(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return bos.toByteArray();
    }

    /**
     * Copies the stream into dir/fileName (dirs made when missing, an old file overwritten) and
     * closes it.
     *
     * @param context unused by the copy; kept for callers that pass it
     * @return the written file
     */
    @Keep
    public static File getFileFromStream(Context context, InputStream is, String fileName, File dir) throws IOException {
        if (is == null) {
            throw new FileNotFoundException("no stream for " + fileName);
        }
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't make dir " + dir);
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = newFOS(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = read(is, buffer)) != -1) {
                write(fos, buffer, 0, count);
            }
            flush(fos);
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
        return file;
    }

    @Keep
    public static FileOutputStream newFOS(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    @Keep
    public static int read(InputStream is, byte[] buffer) throws IOException {
        return is.read(buffer);
    }

    @Keep
    public static void write(OutputStream os, byte[] buffer, int offset, int count) throws IOException {
        os.write(buffer, offset, count);
    }

    @Keep
    public static void flush(Flushable flushable) throws IOException {
        if (flushable != null) {
            flushable.flush();
        }
    }

    /**
     * Closes (a stream, a socket, ...) ignoring null and any IOException.
     */
    @Keep
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // quietly
            }
        }
    }
}
