package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Internally allows to check limit of sign count in one line
 */
public class LineLengthReader extends InputStreamReader {


    private int maxLineSize; // line limit
    private StringBuffer lineBuffer = new StringBuffer(); //dynamic line buffer
    /**
     * Incremented once per read() call, including the call that hits end of stream. read() returns
     * decoded chars, so for multi-byte charsets this counts chars, not bytes.
     */
    private int bytesRead; //counts all bytes readed
    private final int eofChar = -1; // result flag on end of input stream
    private final int crChar = 13; // cr sign
    private final int lfChar = 10;// lf sign
    /**
     * Kept as a field and cleared at the start of each readLine call and when BareCrLfException is thrown.
     */
    private int bareCharPos = -1; // index lf bare char (without prior cr char)
    private InputStream stream; // original stream

    /**
     * Allows to change line limit if you change order of line or write some
     * controlled stuff
     * @param size
     */
    public void changeLineSize(int size) {
        maxLineSize = size;
    }

    public int usedBytesCount() {
        return bytesRead;
    }

    /**
     * Constructor which set up length of one line of input stream of data
     * @param in
     * @param charsetName
     * @param maxLineLength
     * @throws UnsupportedEncodingException
     */
    public LineLengthReader(InputStream in, String charsetName, int maxLineLength) throws UnsupportedEncodingException {
        super(in,charsetName);
        stream = in;
        maxLineSize = maxLineLength;
    }


    /**
     * Reads one "\r\n" terminated line in one call.
     * @return the line without its terminator, or null on end of stream
     * @throws IOException
     */
    public String readLine() throws IOException {
        // Set only when a CRLF is seen, so end of stream always returns null and any unterminated
        // text in the buffer is dropped.
        String result = null;
        /**
         * line buffer is global because you can set line limit not only one time
         * and we need to clear up
         */
        lineBuffer.delete(0, lineBuffer.length());
        bareCharPos = -1;
        boolean cr_just_received = false;

        // Lines of up to maxLineSize chars are accepted: with a limit of 3, "abc\r\n" returns
        // "abc" while "abcd" throws LineTooLongException.
        while (lineBuffer.length() <= maxLineSize) {//reading till limit or break
            int inChar = read();
            bytesRead++;  // check what is attempt
            if (!cr_just_received) {// wait for character
                boolean append = true;
                switch (inChar) {

                    case eofChar:// exit on end
                        return result;
                    // A bare LF stays in the line. Only the first bare position is remembered, and
                    // it is reported when this line's CRLF arrives.
                    case lfChar: /* if not set cr'   lf "bare"
                    if line feed is not preceded by a CR it is a bare LF */
                        if (bareCharPos == -1) bareCharPos = lineBuffer.length();
                        break;
                    // The CR is held back until the next char shows whether it starts a CRLF.
                    case '\r':// wait for lf
                        cr_just_received = true;
                        append = false;
                        break;

                }
                if (append) lineBuffer.append((char) inChar);
            } else {
                boolean append = true;
                boolean reset_cr = false;
                switch (inChar) {
                    // End of stream right after a CR also returns null, and the pending CR is
                    // discarded.
                    case eofChar:
                        return result;//exit on end
                    case lfChar:
                        // Cleared before throwing so the next call does not report the same
                        // position again.
                        if (bareCharPos != -1) { //check previous bare char if was return its place
                            final int pos = bareCharPos;
                            bareCharPos = -1;
                            throw new BareCrLfException("\"bare\" CR or LF in data stream", pos); // make exception
                        }
                        //extract line when reading is over
                        result = lineBuffer.toString();
                        return result;
                    // For CR CR, the first CR is bare and written out while the second stays
                    // pending, so "\r\r\n" ends a line holding one bare CR.
                    case '\r': /*If this CR character is not followed by an LF and is,
                    instead, followed by another CR character or some other character then it is a “bare” CR. */
                        append = false;
                        if (bareCharPos == -1) bareCharPos = lineBuffer.length();
                        lineBuffer.append('\r'); // add one cr more and stay dont reset
                        continue;
                    // Any other char after a CR makes that CR bare. Both chars are written.
                    default: {
                        reset_cr = true;
                        if (bareCharPos == -1) bareCharPos = lineBuffer.length();
                        lineBuffer.append('\r');
                    }

                }
                // Only the default case reaches here, so CR state always ends.
                cr_just_received = !reset_cr;
                if (append) {
                    lineBuffer.append((char) inChar);
                }
            }
        }// checked overlap limit
        // The rest of the overlong line is left unread in the stream.
        throw new LineTooLongException("Exceeded maximum line length");
    }

    /**
     * Allows to skip some defined bytes count on one operation. SKIPPED BYTES ARE NOT COUNTED !
     * @param bytesToSkip how many bytes to skip and not count
     * @return
     * @throws IOException
     */
    public long skipBytes(int bytesToSkip) throws IOException {
        // Skips through the reader, so what it has already buffered for decoding goes first. As
        // with bytesRead, multi-byte charsets count chars, not bytes; bytesRead is unchanged.
        return skip(bytesToSkip);
    }

    /**
     * Checks whether the byte array holds exactly one valid UTF-8 encoded character
     *
     * @param stringBytes byte array with UTF-8 data
     * @return true if the bytes form exactly one valid UTF-8 character
     */
    public static boolean validate(byte[] stringBytes) {
        // True only for exactly one UTF-8 character, including 5- and 6-byte lead forms; an empty
        // array is false. {0xC3, 0xA9} is true, while {0x41, 0x42} is false because 0x41 announces
        // one byte.
        boolean valid = false;
        if (stringBytes.length != 0) {
            int invalid = 0;
            switch (0) {
                case 0:
                    // invalid holds the length the lead byte announces. A continuation or
                    // 0xFE/0xFF lead breaks out as false, and every later byte must match
                    // 10xxxxxx.
                    if((stringBytes[0] & 0x80) == 0) invalid = 1;
                    else if((stringBytes[0] & 0xE0) == 0xC0) invalid = 2;
                    else if((stringBytes[0] & 0xF0) == 0xE0) invalid = 3;
                    else if((stringBytes[0] & 0xF8) == 0xF0) invalid = 4;
                    else if((stringBytes[0] & 0xFC) == 0xF8) invalid = 5;
                    else if((stringBytes[0] & 0xFE) == 0xFC) invalid = 6;
                    else break;
                    if (invalid == stringBytes.length) {
                        for (int i = 1; i < stringBytes.length; i++)
                            if ((stringBytes[i] & 0xC0) != 0x80) {
                                invalid = 0;
                                break;
                            }
                        if (invalid != 0) valid = true;
                    }
                default:
                    break;
            }
        }
        return valid;
    }

    /**
     * Counts how many UTF-8 characters are encoded in provided byte array
     *
     * @param stringBytes byte array with UTF-8 data
     * @return count of valid UTF-8 char, or -1 if the data is malformed
     */
    public static int charLength(byte[] stringBytes) {
        // byteCount counts characters, not bytes: one per lead byte, with continuation bytes
        // skipped by advancing i. {0x41, 0xC3, 0xA9} gives 2 and empty gives 0. A bad lead, a
        // short sequence or a broken continuation gives -1.
        int invalid = -1;
        int byteCount = 0;
        for (int i = 0; i < stringBytes.length; i++) {
            byteCount++;
            if ((stringBytes[i] & 0x80) != 0) {
                switch (0) {
                    case 0:
                        int knownBytes = 0;
                        if ((stringBytes[i] & 0xE0) == 0xC0) knownBytes = 2;
                        else if ((stringBytes[i] & 0xF0) == 0xE0) knownBytes = 3;
                        else if ((stringBytes[i] & 0xF8) == 0xF0) knownBytes = 4;
                        else if ((stringBytes[i] & 0xFC) == 0xF8) knownBytes = 5;
                        else if ((stringBytes[i] & 0xFE) == 0xFC) knownBytes = 6;
                        else {
                            byteCount = invalid;
                            return byteCount;
                        }
                        // consume the continuation bytes following the lead byte
                        while (--knownBytes > 0) {
                            if (++i >= stringBytes.length) {
                                byteCount = invalid;
                                return byteCount;
                            }
                            if ((stringBytes[i] & 0xC0) != 0x80) {
                                byteCount = invalid;
                                return byteCount;
                            }
                        }
                    default:break;
                }
            }
        }
        return byteCount;
    }

    /**
     * Inner, non-static classes, so each instance needs an enclosing LineLengthReader; readLine
     * supplies this implicitly.
     */
    public class LineTooLongException extends IOException {
        public LineTooLongException(String message){
            super(message);
        }
    }

    public class BareCrLfException extends IOException {

        /**
         * Char index in the line being read where the first bare CR or LF was stored.
         */
        private int errorPosition;

        public BareCrLfException(int errorPosition) {
            this.errorPosition = errorPosition;
        }

        public BareCrLfException(final String msg, int errorPosition){
            super(msg);
            this.errorPosition = errorPosition;
        }

        public int position() {
            return errorPosition;
        }

    }
}
