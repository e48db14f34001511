package pl.torvavik.base.common.utils.streams.read;

import ch.qos.logback.classic.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Read stream
 */
public class ReadInputStream {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }
    // default read buffer size
    private final static int DEFAULT_BUFFER_SIZE = 1024;


    /**
     * Reads an input stream fully
     *
     * @param is         reads input stream fully
     * @param bufferSize (a default buffer size)
     * @return new array with read bytes
     * @throws IOException
     * @throws SocketTimeoutException
     */
    public static byte[] readFully(InputStream is, int bufferSize) throws IOException, SocketTimeoutException {
        // Integer.MAX_VALUE also turns off the premature EOF check, so this reads until EOF even
        // though readAll is true.
        return readFully(is, Integer.MAX_VALUE, true, bufferSize, false);
    }

    /**
     * Reads an input stream fully
     *
     * @param is reads input stream fully
     * @return new array with read bytes
     * @throws IOException
     * @throws SocketTimeoutException
     */
    public static byte[] readFully(InputStream is) throws IOException, SocketTimeoutException {
        return readFully(is, Integer.MAX_VALUE, true, DEFAULT_BUFFER_SIZE,false);
    }

    /**
     * Reads an input stream, with or without debug logging
     *
     * @param is         reads bytes
     * @param length     a given length to read, if <code>-1</code> will read until EOF
     * @param readAll    whether to read until a given {@code length} or stop on premature EOF
     * @param bufferSize a buffer size for reading
     * @param debug      whether to use the logging variant
     * @return new array with acquired bytes
     * @throws IOException
     * @throws SocketTimeoutException
     */
    public static byte[] readFully(InputStream is, int length, boolean readAll, int bufferSize, boolean debug) throws IOException, SocketTimeoutException {
        // Both variants run the same loop; debug only adds timing logs.
        return debug ?
                readFullyTest(is, length, readAll, bufferSize) :
                readFully(is, length, readAll, bufferSize);
    }

    /**
     * Reads fully an input stream
     *
     * @param is         reads bytes
     * @param length     a given length to read, if <code>-1</code> will read until EOF
     * @param readAll    whether to read until a given {@code length} or stop on premature EOF
     * @param bufferSize a buffer size for reading
     * @return new array with acquired bytes
     * @throws IOException
     */
    public static byte[] readFullyTest(InputStream is, int length, boolean readAll, int bufferSize) throws IOException {
        byte[] output = {};
        if (length == -1) {
            length = Integer.MAX_VALUE;
        }
        int pos = 0;
        int cnt = 1;
        long t1 = System.currentTimeMillis();
        long t2;
        getLogger().debug(">>> readFully:  start read bytes..", output.length, t1);
        while (pos < length) {
            getLogger().debug(">>> readFully: loop cnt {}", cnt++);
            int bytesToRead;
            if (pos >= output.length) { // Only expand when there's no room
                // The growth is the same as in readFully: with bufferSize 1024 the sizes go 0,
                // 1024, 3072, 7168.
                bytesToRead = Math.min(length - pos, output.length + bufferSize);

                if (output.length < pos + bytesToRead) {
                    getLogger().debug(">>> readFully:  expanding array << dt + {} ms.", System.currentTimeMillis() - t1);
                    output = Arrays.copyOf(output, pos + bytesToRead);
                }
            } else {
                bytesToRead = output.length - pos;
            }
            getLogger().debug(">>> readFully: trying to read {} bytes using read(buff) << dt +{} ms",  bytesToRead,(System.currentTimeMillis() - t1));
            int cc = is.read(output, pos, bytesToRead);
            getLogger().debug(">>> readFully: i read {} bytes using read(buff) << dt +{} ms",cc,(System.currentTimeMillis() - t1));
            if (cc < 0) {
                if (readAll && length != Integer.MAX_VALUE) {
                    throw new EOFException("Detect premature EOF");
                } else {
                    if (output.length != pos) {
                        output = Arrays.copyOf(output, pos);
                        getLogger().debug(">>> readFully: have copied {} bytes to new array << dt +{} ms",
                                output.length, (System.currentTimeMillis() - t1));
                    }
                    break;
                }
            }
            pos += cc;
        }
        t2 = System.currentTimeMillis();
        getLogger().debug(">>> readFully:  {} bytes read in {}  ms.",output.length,t2-t1);
        return output;
    }

    /**
     * Reads fully an input stream
     *
     * @param is         reads bytes
     * @param length     a given length to read, if <code>-1</code> will read until EOF
     * @param readAll    whether to read until a given {@code length} or stop on premature EOF
     * @param bufferSize a buffer size for reading
     * @return new array with acquired bytes
     * @throws IOException
     */
    public static byte[] readFully(InputStream is, int length, boolean readAll, int bufferSize) throws IOException, SocketTimeoutException {
        byte[] output = {};
        if (length == -1) {
            length = Integer.MAX_VALUE;
        }

        int pos = 0;
        // With a finite length, bytesToRead is capped at length - pos. The array therefore ends
        // exactly length long and needs no trim when the loop exits normally.
        while (pos < length) {
            int bytesToRead;
            if (pos >= output.length) { // Only expand when there's no room
                // The array grows only when it is full, to pos + output.length + bufferSize, so it
                // roughly doubles. With bufferSize 1024 the sizes go 0, 1024, 3072, 7168, which
                // keeps the copies amortized. bufferSize must be positive, because the first pass
                // sizes the array from it alone.
                bytesToRead = Math.min(length - pos, output.length + bufferSize);

                if (output.length < pos + bytesToRead) {
                    output = Arrays.copyOf(output, pos + bytesToRead);
                }
            } else {
                // A short read left room, so the rest is filled before the array grows again.
                bytesToRead = output.length - pos;
            }
            int cc = is.read(output, pos, bytesToRead);
            if (cc < 0) {
                // A premature EOF is an error only when a real length was asked for. Both -1 and
                // Integer.MAX_VALUE mean read until EOF.
                if (readAll && length != Integer.MAX_VALUE) {
                    throw new EOFException("Detect premature EOF");
                } else {
                    if (output.length != pos) {
                        // Drops the unfilled tail so the result length equals the number of bytes
                        // read.
                        output = Arrays.copyOf(output, pos);
                    }
                    break;
                }
            }
            pos += cc;
        }
        return output;
    }
}
