package pl.torvavik.base.common.bytes;

import java.io.EOFException;
import java.io.IOException;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.ExpandableCharArray;
import pl.torvavik.base.common.network.http.UtilsEncoder;
import pl.torvavik.base.common.network.http.UtilsSkanner;
import pl.torvavik.base.common.utils.streams.UtilsStreams;

/**
 * Represents container for a byte array using it as a some kind
 * of stream
 */
public class ByteArrayReader {
    /**
     * array of data to read from
     */
    private byte[] data;
    /**
     * position in the datastram
     */
    private int position;
    /**
     * mark position in stream to restore to
     */
    private int markPosition;

    /**
     * Default counstructor accepting base array to read from
     * @param bytes byte array to read
     */
    public ByteArrayReader(byte[] bytes) {
        // markPosition starts at 0, so reset before any mark rewinds to the start. A null array is
        // read as empty by left().
        data = bytes;
        position = 0;
    }

    /**
     * Reads al by rest
     * @return string representation
     * @throws OutOfMemoryError
     */
    public final String readRest() throws OutOfMemoryError {
        return readRestOrAll(true,true);
    }

    /** returns copy of all bytes passed
     * @return copy of the data array
     */
    public byte[] getCopyBytes() {
        return ArraysManipulation.copyArray(data,0,data.length);
    }

    /**
     * readRest passes true for both flags, so it decodes from the current position and consumes
     * everything left.
     */
    private String readRestOrAll(boolean skip, boolean fromCurrent) throws OutOfMemoryError {
        int maxCount = left();
        int from = fromCurrent ? position : 0;
        char[] bytes = UtilsEncoder.encodeBytesForUTF8(data,from,maxCount);
        String str = UtilsStreams.nativeCharsToString(bytes);
        if(skip) {
            skip(maxCount);
        }
        return  str;
    }

    /**
     * read all with risk that we may lead to OOM
     * @return string representation
     * @throws OutOfMemoryError
     */
    protected String readCopyAllUnsafe() throws OutOfMemoryError {
        int from = 0;
        int maxCount = getCopyBytes().length;
        char[] bytes = UtilsEncoder.encodeBytesForUTF8(getCopyBytes(), from, maxCount);
        return UtilsStreams.nativeCharsToString(bytes);
    }

    public final String readLineUnsafe()
            throws IndexOutOfBoundsException, OutOfMemoryError {
        if(!hasMore()) {
            throw new IndexOutOfBoundsException(getClass().getName()
                    + " while read line current/all bytes: "
                    + position + "/" + (data != null ? data.length : 0)
                    + " but has no more bytes to read!");
        }
        // This is the number of bytes from position up to the CR LF pair, or -1 when there is
        // none.
        int toFirstCRLF = UtilsSkanner.countBytesToFirstCRLF(data,position);
        String str;
        if(toFirstCRLF == -1) {
            throw new IndexOutOfBoundsException(getClass().getName() + " no first CRLF!!!");
        }
        // Zero means an empty line. Only the two terminator bytes are consumed, and an empty
        // string is returned.
        if(toFirstCRLF == 0) {
            //we enountered only crlfcrlf or 0dcrlf
            skip(2);
            str = "";
        } else {
            int toRead = toFirstCRLF;
            char[] bytes = UtilsEncoder.encodeBytesForUTF8(data,position,toRead);
            str = UtilsStreams.nativeCharsToString(bytes);
            // The +2 consumes the CR LF as well. For example, "ab\r\ncd" read from 0 gives a count
            // of 2, returns "ab" and leaves position at 4.
            skip(toFirstCRLF+2);
        }
        return str;
    }

    public final char[] readChars(int count)
            throws IOException, OutOfMemoryError {
        // Count is clamped to the bytes left. A count of zero or less, or an empty stream, throws
        // IndexOutOfBoundsException.
        int maxCount = count > left() ? left() : count;

        if(maxCount < 1) {
            throw new IndexOutOfBoundsException();
        }
        ExpandableCharArray charBuffer = new ExpandableCharArray(maxCount);
        // Reads in 4-byte blocks and then single chars. For example, 10 gives two blocks and 2
        // single reads. Each block advances position by 4 whatever the decoded length.
        int upTo4 = maxCount/4;
        int rest = maxCount-(upTo4*4);
        for(;upTo4 >0;upTo4--) {
            char[] chars = readMaxUpTo4CharSkip(true);
            charBuffer.insert(chars);
        }
        for(;rest >0;rest--) {
            char c = readChar();
            charBuffer.insert(c);
        }

        return ArraysManipulation.copyArray(charBuffer.toCharArray(),
                0, charBuffer.toCharArray().length);
    }

    public final String readCharsAsStr(int count)
            throws IOException, OutOfMemoryError {
        char[] chars = readChars(count);
        return UtilsStreams.nativeCharsToString(chars);
    }

    /**
     * count number of chars decoded from the left byte count
     * @return number of chars
     * @throws OutOfMemoryError
     */
    private int leftChars() throws OutOfMemoryError {
        int maxCount = left();
        char[] bytes = UtilsEncoder.encodeBytesForUTF8(data,maxCount);
        return  bytes.length;
    }

    /**
     * read all bytes as chars - bytes are always skipped
     * @param skip not used
     * @return chars representing bytes
     * @throws OutOfMemoryError
     */
    private char[] readAllChars(boolean skip) throws OutOfMemoryError {
        int maxCount = left();
        char[] chars = UtilsEncoder.encodeBytesForUTF8(data,maxCount);
        skip(maxCount);
        return  chars;
    }

    public final char readChar() throws EOFException, OutOfMemoryError {
        char[] chars = readMaxUpTo4CharSkip(false);
        // The advance is the UTF-8 byte length of the first char, taken from its lead byte and
        // clamped to the bytes left.
        int lead = data[position] & 0xFF;
        int length = lead < 0x80 ? 1 : lead < 0xE0 ? 2 : lead < 0xF0 ? 3 : 4;
        skip(Math.min(length, left()));
        return chars[0];
    }

    private final char[] readMaxUpTo4CharSkip(boolean skip) throws EOFException, OutOfMemoryError {
        if (!hasMore()) {
            throw new EOFException(
                    "No more bytes to read in stream!"
            );
        }
        // The window is clamped to the bytes remaining, so with 2 left only 2 bytes are decoded.
        int available = left() < 4 ? left() : 4;
        char[] charsArray = UtilsEncoder.encodeBytesForUTF8(data, position, available);
        if(skip) {
            skip(4);
        }
        return charsArray;
    }


    public final byte[] readBytes(int count) throws EOFException, OutOfMemoryError {
        if (!hasMore()) {
            throw new EOFException(
                    "No more bytes to read in stream!"
            );
        }
        // An oversize count is clamped instead of failing. EOF is thrown only when nothing is left
        // at all.
        if(count > left()) {
            count = left();
        }
        byte[] bytes = ArraysManipulation.copyArray(data, position, count);
        skip(count);
        return bytes;
    }

    public final byte[] readAllBytes() throws EOFException, OutOfMemoryError {
        if (!hasMore()) {
            throw new EOFException(
                    "No more bytes to read in stream!"
            );
        }
        int maxCount = left();
        byte[] bytes = ArraysManipulation.copyArray(data, position, maxCount);
        skip(maxCount);
        return bytes;
    }

    public final byte readByte() throws EOFException, OutOfMemoryError {
        return readBytes(1)[0];
    }

    /**
     * There is no bounds check. Position may pass the end, after which left() is negative and
     * hasMore is false.
     */
    public final void skip(int count) {
        position+=count;
    }

    /**
     * Only one mark is kept, and a later call overwrites it.
     */
    public final boolean mark() {
        markPosition = position;
        return true;
    }

    public final boolean reset() {
        position = markPosition;
        return true;
    }

    public final boolean hasMore() {
        return left() > 0;
    }

    public final int left() {
        // Null data counts as zero bytes left.
        return data != null ? data.length - position : 0;
    }
}
