package pl.torvavik.base.common.utils.files;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import pl.torvavik.base.android.utils.memory.UtilsMemory;
import pl.torvavik.base.common.arrays.ExpandableByteArray;
import pl.torvavik.base.common.logging.logger.DLogger;

public class FilesRead {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * file to unlimited size read wrapped in expandable array
     * @param file file to read
     * @param bufferSize buffer for read size
     * @return unlimited byte array for file data
     * @throws IOException
     */
    public ExpandableByteArray readFileToExpandableArray(
            File file,
            int bufferSize) throws IOException {
        file.canRead();
        byte[] buffer = new byte[bufferSize];
        ExpandableByteArray expandableArray =
                new ExpandableByteArray(buffer.length);
        FileInputStream streamReader =
                new FileInputStream(file);
        FileChannel fsChannel =
                streamReader.getChannel();
        long expectedSize = fsChannel.size();
        getLogger().debug("... will read file to expandable array expected size: {}",expectedSize);
        try {
            int readCount;
            while((readCount = streamReader.read(buffer))!=-1) {
                expandableArray.insert(readCount == buffer.length ? buffer : Arrays.copyOf(buffer, readCount));
            }
        } finally {
            streamReader.close();
        }
        return expandableArray;
    }

    /**
     * file to unlimited size read wrapped in expandable array
     * @param file file to read
     * @return unlimited byte array for file data
     * @throws IOException
     */
    public ExpandableByteArray readFileToExpandableArrayViaChannelSize(
            File file) throws IOException {
        String fileCanonicalPath =
                file.getCanonicalPath();

        byte[] readFileBytes =
                getBytesFromFileViaChannelSize(fileCanonicalPath);

        ExpandableByteArray expandableArray =
                new ExpandableByteArray(Math.max(readFileBytes.length, 1));

        expandableArray.insert(readFileBytes);

        return expandableArray;
    }

    /**
     * secured read file by channel and provide array with right file array bytes
     * @param file file to read
     * @return file bytes in file.size dimension array
     * @throws IOException
     */
    public byte[] getBytesFromFileViaChannelSize(File file) throws IOException {
        String canonicalPath = file.getCanonicalPath();
        return getBytesFromFileViaChannelSize(canonicalPath);
    }

    /**
     * secured read file by channel and provide array with right file array bytes,
     *  add feature to be controlled by free memory provided through UtilsMemory.getFreeMemoryKb()
     * @param canonicalPath canonical file name to read as fd
     * @return file bytes in file.size dimension array
     * @throws IOException ONLY thrown exceptions
     */
    public byte[] getBytesFromFileViaChannelSize(String canonicalPath) throws IOException {
        byte[] barrray;
        FileInputStream in = new FileInputStream(canonicalPath);
        FileChannel ch = in.getChannel();
        FileLock lock = null;
        try {
            lock = ch.tryLock(0,Integer.MAX_VALUE,true);
            int size = (int) ch.size();
            long freeMemory = UtilsMemory.getFreeMemoryKb(10);
            if(size > freeMemory * 1024) {
                throw new IOException("Cannot read file into memory (limit) - file size: "+size+" free memory: "+freeMemory);
            }
            barrray = new byte[size];
            in.read(barrray, 0, barrray.length);
        } finally {
            if(lock!=null) {
                lock.release();
            }
            ch.close();
        }
        return barrray;
    }

}
