package pl.torvavik.base.common.network.http;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class UtilsEncoder {
    // Unicode replacement character
    private static final char REPLACEMENT_CHAR = (char) 0x0000fffd;

    Charset utf8 = Charset.forName("UTF-8");
    CharsetEncoder encoder = utf8.newEncoder();

    public static char[] encodeBytesForUTF8(byte[] b) throws OutOfMemoryError {
        return encodeBytesForUTF8(b, 0, b.length);
    }

    public static char[] encodeBytesForUTF8(byte[] b, int offset) throws OutOfMemoryError {
        return encodeBytesForUTF8(b, offset, b.length - offset);
    }

    /**
     * Turns UTF-8 bytes into UTF-16 chars. Each malformed sequence becomes one U+FFFD instead of
     * failing. offset and offset + length must lie within b, or the array access throws.
     */
    public static char[] encodeBytesForUTF8(byte[] b, int offset, int length) throws OutOfMemoryError {


        int i = offset, end = offset + length;
        // One input byte never yields more than one char. A four-byte sequence yields a two-char
        // surrogate pair, so length is always enough room.
        char[] utfBytes = new char[length]; // plenty of room

        int outpos = 0;
        while (i < end)
        {
            // Bytes at or above 0x80 sign-extend to negative ints. Their bit 7 stays set, so the
            // ASCII test still works.
            int chr = b[i++];
            if ((chr & 0x80) == 0)
            {
                // plain ASCII
                utfBytes[outpos++] = (char) (chr & 0x00FF);
            }
            else
            {
                // Calculate the number of continuation bytes
                char ch = (char) (chr & 0x000000ff);
                int count = 0;
                if ((ch & 0xe0) == 0xc0)
                {
                    count = 1;
                }
                else if ((ch & 0xf0) == 0xe0)
                {
                    count = 2;
                }
                else if ((ch & 0xf8) == 0xf0)
                {
                    count = 3;
                }
                else if ((ch & 0xfc) == 0xf8)
                {
                    count = 4;
                }
                else if ((ch & 0xfe) == 0xfc)
                {
                    count = 5;
                }
                // Reached for a stray continuation byte (10xxxxxx) or for 0xFE and 0xFF.
                if (count == 0)
                {
                    // Not a valid lead byte
                    utfBytes[outpos++] = REPLACEMENT_CHAR;
                    continue;
                }
                // Check we have inbound bytes
                if (i + count > end)
                {
                    // Apply the replacement
                    utfBytes[outpos++] = REPLACEMENT_CHAR;
                    continue;
                }
                else
                {
                    // Decode the first character
                    int result = (ch & (0x1f >> (count - 1)));
                    // Check all the following bytes
                    int j = 0;
                    while (j < count)
                    {
                        // Get the next character make sure its suitable
                        ch = (char)b[i++];
                        // Bit 7 must be set and bit 6 must be clear
                        if ((ch & 0xc0) == 0x80)
                        {
                            // Add the byte to the result (strip top bit)
                            result <<= 6;
                            result |= (ch & 0x3f);
                        }
                        else
                        {
                            // Illegal byte
                            break;
                        }
                        j++;
                    }

                    if (j != count)
                    {
                        // Apply the replacement and advance back to the point of failure
                        utfBytes[outpos++] = REPLACEMENT_CHAR;
                        // The failing byte was already consumed. Stepping back lets it be read
                        // again as the lead of the next sequence.
                        i--;
                        continue;
                    }

                    // Reject surrogate code points
                    if (result >= 0xd800 && result <= 0xdfff)
                    {
                        // Apply the replacement
                        utfBytes[outpos++] = REPLACEMENT_CHAR;
                        continue;
                    }

                    // Beyond the Unicode range
                    if (result > 0x10ffff)
                    {
                        // Apply the replacement
                        utfBytes[outpos++] = REPLACEMENT_CHAR;
                        continue;
                    }

                    // Characters above FFFF break down into a surrogate pair
                    if (result < 0x10000)
                    {
                        utfBytes[outpos++] = (char) result;
                    }
                    else
                    {
                        // At this point, we are UTF-16 Java Modified
                        int sp = result & 0xffff;
                        // pn is the plane number minus one. Planes 1 to 16 give 0 to 15, which
                        // fits the four bits shifted into high.
                        int pn = ((result >> 16) & 0x1f) - 1;
                        int high = 0xd800 | (((pn & 0xffff) << 6) | (sp >> 10));
                        int low = 0xdc00 | (sp & 0x3ff);
                        // Stuff the high and low bytes
                        utfBytes[outpos++] = (char) high;
                        utfBytes[outpos++] = (char) low;
                    }

                }
            }
        }
        // Trim
        if (outpos != utfBytes.length)
        {
            char[] copy = new char[outpos];
            System.arraycopy(utfBytes, 0, copy, 0, outpos);
            utfBytes = copy;
        }

        return utfBytes;
    }

    /**
     * This version differs from the static one in two ways. It stops at the first truncated
     * sequence, and it returns the untrimmed buffer.
     */
    public char[] encodeBytesForUTF8_2(byte[] b, int offset, int length) throws OutOfMemoryError {
        int i = offset, end = offset + length;
        char[] utfBytes = new char[length]; // plenty of room

        int outpos = 0;
        while (i < end)
        {
            int chr = b[i++];
            if ((chr & 0x80) == 0)
            {
                // plain ASCII
                utfBytes[outpos++] = (char) (chr & 0x00FF);
            }
            else
            {
                // Calculate the number of continuation bytes
                char ch = (char) (chr & 0x000000ff);
                int count = 0;
                if ((ch & 0xe0) == 0xc0)
                {
                    count = 1;
                }
                else if ((ch & 0xf0) == 0xe0)
                {
                    count = 2;
                }
                else if ((ch & 0xf8) == 0xf0)
                {
                    count = 3;
                }
                else if ((ch & 0xfc) == 0xf8)
                {
                    count = 4;
                }
                else if ((ch & 0xfe) == 0xfc)
                {
                    count = 5;
                }
                if (count == 0)
                {
                    // Not a valid lead byte
                    utfBytes[outpos++] = REPLACEMENT_CHAR;
                    continue;
                }
                // Check we have inbound bytes
                if (i + count > end)
                {
                    // Apply the replacement
                    utfBytes[outpos++] = REPLACEMENT_CHAR;
                    // Ends decoding here, so any bytes after a truncated sequence are not read.
                    break;
                }
                else
                {
                    // Decode the first character
                    int result = (ch & (0x1f >> (count - 1)));
                    // Check all the following bytes
                    int j = 0;
                    while (j < count)
                    {
                        // Get the next character make sure its suitable
                        ch = (char)b[i++];
                        // Bit 7 must be set and bit 6 must be clear
                        if ((ch & 0xc0) == 0x80)
                        {
                            // Add the byte to the result (strip top bit)
                            result <<= 6;
                            result |= (ch & 0x3f);
                        }
                        else
                        {
                            // Illegal byte
                            break;
                        }
                        j++;
                    }

                    if (j != count)
                    {
                        // Apply the replacement and advance back to the point of failure
                        utfBytes[outpos++] = REPLACEMENT_CHAR;
                        i--;
                        continue;
                    }

                    // Reject surrogate code points
                    if (result >= 0xd800 && result <= 0xdfff)
                    {
                        // Apply the replacement
                        utfBytes[outpos++] = REPLACEMENT_CHAR;
                        continue;
                    }

                    // Beyond the Unicode range
                    if (result > 0x10ffff)
                    {
                        // Apply the replacement
                        utfBytes[outpos++] = REPLACEMENT_CHAR;
                        continue;
                    }

                    // Characters above FFFF break down into a surrogate pair
                    if (result < 0x10000)
                    {
                        utfBytes[outpos++] = (char) result;
                    }
                    else
                    {
                        // At this point, we are UTF-16 Java Modified
                        int sp = result & 0xffff;
                        int pn = ((result >> 16) & 0x1f) - 1;
                        int high = 0xd800 | (((pn & 0xffff) << 6) | (sp >> 10));
                        int low = 0xdc00 | (sp & 0x3ff);
                        // Stuff the high and low bytes
                        utfBytes[outpos++] = (char) high;
                        utfBytes[outpos++] = (char) low;
                    }

                }
            }
        }

        return utfBytes;
    }

}
