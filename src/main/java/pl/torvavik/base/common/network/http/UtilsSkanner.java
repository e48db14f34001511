/*
 * Locates the first CR LF pair in a byte buffer, scanning from a given offset.
 */
package pl.torvavik.base.common.network.http;

public class UtilsSkanner {
    private static final int CR = '\r';
    private static final int LF = '\n';
    private static final int EOF = -1;

    /**
     * Returns the distance from startFrom to the CR, so "ab\r\n" from 0 gives 2; -1 means no
     * complete pair was found, or startFrom is past the end.
     */
    public static int countBytesToFirstCRLF(byte[] fromBuffer, int startFrom) {
        int readlen = EOF;
        int toEnd = fromBuffer.length;
        if (startFrom <= toEnd)
            // stop before the pair would run past the end of the buffer
            for (int i = 0; startFrom + i + 1 < toEnd; i++) {
                byte cr = fromBuffer[startFrom + i];
                byte nl = fromBuffer[startFrom + i + 1];
                if (cr == CR && nl == LF) {
                    readlen = i;
                    break;
                }
            }
        else
            readlen = EOF;
        return readlen;
    }
}
