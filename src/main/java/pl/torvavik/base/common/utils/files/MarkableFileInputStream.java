/*
 * Adds mark and reset to a FileInputStream by saving the file channel's position on mark and
 * seeking back to it on reset; readlimit is ignored, so any amount may be read in between.
 */
package pl.torvavik.base.common.utils.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MarkableFileInputStream extends FilterInputStream {
    private long mark = -1;
    private FileChannel myFileChannel;

    public MarkableFileInputStream(FileInputStream fis) {
        super(fis);
        // A stream's channel shares its position, so seeking the channel moves where the next read
        // starts.
        this.myFileChannel = fis.getChannel();
    }

    public MarkableFileInputStream(File file) throws FileNotFoundException {
        this(new FileInputStream(file));
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readlimit) {
        try {
            this.mark = myFileChannel.position();
        }
        catch(IOException ex) {
            // A failed position query leaves no mark, so the next reset throws instead of seeking
            // to an old spot.
            this.mark = -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if(this.mark == -1) {
            throw new IOException("not marked");
        }
        this.myFileChannel.position(this.mark);
    }
}
