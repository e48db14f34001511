/*
 * A buffered stream that can be read again after close. For a useCount above one it marks the
 * start, and each close before the last rewinds to that mark instead of closing.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResettableInputStream extends BufferedInputStream {
    private int usesLeft;
    private int totalUses;

    public ResettableInputStream(InputStream in, int useCount) {
        super(in);
        if (useCount > 1) {
            super.mark(Integer.MAX_VALUE);
            this.totalUses = useCount;
            this.usesLeft = 1;
        } else {
            this.totalUses = this.usesLeft = 1;
        }
    }

    @Override
    public void close() throws IOException {
        // With useCount 3, the first two close calls rewind and the third really closes; a
        // useCount of one or less closes at once.
        if (usesLeft < totalUses) {
            super.reset();
            usesLeft++;
        } else {
            super.close();
        }
    }
}
