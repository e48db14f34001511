package pl.torvavik.base.android.storage;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.projects.android.datezone.dao.VirtualFile;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * Persists objects with Java serialization and strings with plain files. The outcome of the last
 * operation is kept in errorCode and errorMessage, where -1 means no error.
 */
public class ObjectStore<T> implements IStateControl<T> {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private Context context;
    private ObjectWriter writer;
    /**
     * The thread is never started. Each save calls run() directly, so writing happens
     * synchronously on the caller's thread.
     */
    private Thread writerThread;

    /**
     * Codes set here are -10 for an incompatible serialized class, -11 for an unserializable
     * object, -12 for a class not found on read and -14 for string file I/O or a failed object
     * write.
     */
    private int errorCode = -1;
    private String errorMessage;

    public ObjectStore(Context context) {
        this.context = context;
        writer = new ObjectWriter();
        writerThread = new Thread(writer);
    }

    @Override
    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public boolean hasError() {
        return errorCode != -1;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void saveData(T object, String filename) {
        // A null object causes no write at all; clearing a file goes through clearObjectData.
        if (object != null) {
            writer.setParams(new SaveParams<T>(object, filename));
            // Thread.run() executes in the calling thread, so the file is written before this
            // returns.
            writerThread.run();
        }
    }

    @Override
    public void saveData(T object, File file) {
        if (object != null) {
            writer.setParams(new SaveParams<T>(object, file));
            writerThread.run();
        }
    }

    /**
     * Reads the data object from file
     *
     * @param filename file name
     * @return T Object or null
     */
    @Override
    public T readObjectData(String filename) {
        Object returnData = null;
        try {
            // Any read failure yields null. Only an incompatible class sets an error code here.
            returnData = readObjectFromFile(filename, null);
        } catch (InvalidClassException cce) {
            getLogger().warn(cce.getMessage());
            errorCode = -10;
        }
        return returnData != null ? (T) returnData : null;
    }

    /**
     * Reads the data object from file
     *
     * @param file File to read from
     * @return T Object or null
     */
    @Override
    public T readObjectData(File file) {
        Object returnData = null;
        try {
            returnData = readObjectFromFile(null, file);
        } catch (InvalidClassException cce) {
            getLogger().warn(cce.getMessage());
            errorCode = -10;
        }
        return returnData != null ? (T) returnData : null;
    }

    /**
     * Clear object from file + disk
     *
     * @param filename file name
     */
    @Override
    public void clearObjectData(String filename) {
        // Writing a null reference replaces the contents, so a later read returns null. The file
        // itself stays on disk.
        writer.setParams(new SaveParams<T>(null, filename));
        writerThread.run();


    }

    @Override
    public boolean delete(String filename) {
        return delete(filename, null);
    }

    private boolean deleteFile(File file) {
        // Returns false without trying when the file is missing or not writable.
        return file != null && file.exists() && file.canWrite() && file.delete();
    }

    /**
     * A given file takes precedence. Otherwise the name resolves under the app files dir, or
     * against the working directory when there is no context. Exceptions are logged and give
     * false, and errorCode is only reset, never set.
     */
    private boolean delete(String filename, File file) {
        errorCode = -1;
        String msg = null;
        boolean success = false;
        try {
            File fileDir = null;
            if (context != null) {
                fileDir = context.getApplicationContext().getFilesDir();
            }
            if (file == null) {
                file = fileDir != null ? new File(fileDir, filename) : new File(filename);
            }
            success = deleteFile(file);
        } catch (Exception ccE) {
            msg = ccE.getMessage();
        }
        if (msg != null) {
            getLogger().error(msg);
        }
        return success;
    }

    @Override
    public boolean move(File src, File toDir) {
        return UtilsFiles.copyFileOrDirectory(src, toDir);
    }

    private T readObjectFromFile(String filename, File file) throws InvalidClassException {
        // Only the code is reset; errorMessage keeps any earlier value.
        errorCode = -1;
        String msg = null;
        ObjectInputStream cache = null;
        FileInputStream fis = null;
        T object = null;
        try {
            // Same resolution order as the writer: an explicit file first, then the context's
            // private files, then the name as a plain path.
            fis = file != null ? new FileInputStream(file) : context != null ?
                    context.openFileInput(filename) : new FileInputStream(filename);
            cache = new ObjectInputStream(fis);
            object = (T) cache.readObject();
        } catch (FileNotFoundException e) {
            msg = e.getMessage();
        } catch (InvalidClassException e) {
            msg = e.getMessage();
            // Rethrown so the public readers can record -10. Other failures only return null.
            throw e;
        } catch (IOException e) {
            msg = e.getMessage();
        } catch (ClassNotFoundException e) {
            errorCode = -12;
            msg = e.getMessage();
        } catch (ClassCastException cce) {
            msg = cce.getMessage();
        } finally {
            // Failure messages are logged only when debug logging is enabled.
            if (msg != null && getLogger().isDebugEnabled()) {
                getLogger().error(msg);
            }
            if (cache != null) {
                try {
                    cache.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return object;
    }

    /**
     * Obtains a file in the subDir of App folder
     *
     * @param baseDir   the base App sub folder
     * @param subDir    the subDir in baseDir
     * @param childFile file name
     * @return non null file
     * @throws IllegalStateException if context is null
     */
    @Override
    public File getFile(String baseDir, String subDir, String childFile) throws IllegalStateException {
        return new File(getSubDir(getDir(baseDir), subDir), childFile);
    }

    /**
     * Obtains the subDir in App folder
     *
     * @param baseDir the base App sub folder
     * @param subDir  the subDir in baseDir
     * @return non null file
     * @throws IllegalStateException if context is null or subDir is null or empty
     */
    @Override
    public File getSubDir(String baseDir, String subDir) throws IllegalStateException {
        if (subDir != null && !subDir.isEmpty()) {
            return getSubDir(getDir(baseDir), subDir);
        } else {
            String msg = "given subDir in: " + getClass().getSimpleName() + " getSubDDir method cant be null or empty!";
            getLogger().error(msg);
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Obtains an array of names of the files in a directory.  The names are relative to the
     * directory, not absolute paths, and do not include the . and .. entries.
     *
     * @param baseDir the base App sub folder
     * @return an array of strings naming the files and directories in the given directory
     * or null if baseDir does not denote a directory.
     */
    @Override
    public String[] getFileList(String baseDir) throws IllegalStateException {
        return getDir(baseDir).list();
    }

    /**
     * Gets the base dir in App folder
     *
     * @param baseDir the base App sub folder
     * @return non null File
     * @throws IllegalStateException if context is null
     */

    @Override
    public File getDir(String baseDir) throws IllegalStateException {
        if (context != null) {
            return context.getDir(baseDir, Context.MODE_PRIVATE);
        } else {
            String msg = "Context is null in:  " + getClass().getSimpleName();
            getLogger().error(msg);
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Obtains the subDir in given directory
     *
     * @param baseDirFile the parent directory
     * @param subDir      the subDir in baseDir
     * @return non null file
     */

    @Override
    public File getSubDir(File baseDirFile, String subDir) {
        return new File(baseDirFile, subDir);
    }

    @Override
    public IVirtualFile getAsVirtualSubDir(File baseDirFile, String subDir) {
        return new VirtualFile<>(baseDirFile, subDir, this);
    }

    @Override
    public <F extends File, C extends IContainer<C>, V extends IVirtualFile<C>> V getVirtualSubDir(F parenDirFile, String subDir) {
        return (V) getAsVirtualSubDir(parenDirFile, subDir);
    }

    /**
     * Checks if subDir exists
     *
     * @return true if exists
     */
    @Override
    public boolean subDirExist(File subDir) {
        return subDir.exists();
    }

    /**
     * Creates sub dir if it not exists
     *
     * @param baseDir App folder sub folder
     * @param subDir  the subDir in baseDir
     * @return true if successful
     * @throws IllegalStateException if context is null
     */

    @Override
    public boolean createSubDirIfNotExist(String baseDir, String subDir) throws IllegalStateException {
        File subDirFile = getSubDir(baseDir, subDir);
        return createFileOrSubDirIfNotExist(subDirFile);
    }

    /**
     * Creates sub dir if it not exists
     *
     * @param baseDir App folder sub folder
     * @param subDir  the subDir in baseDir
     * @return true if successful
     */

    @Override
    public boolean createSubDirIfNotExist(File baseDir, String subDir) throws IllegalStateException {
        File subDirFile = getSubDir(baseDir, subDir);
        return createFileOrSubDirIfNotExist(subDirFile);
    }

    /**
     * @param vItem an object implementing IVirtualFile
     * @return true if the directory exists or has been created
     */

    @Override
    public boolean createFileOrSubDirIfNotExist(IVirtualFile vItem) {
        return vItem != null && createFileOrSubDirIfNotExist(vItem.getAsFile());
    }

    @Override
    public boolean createFileOrSubDirIfNotExist(File file) {
        // Anything already at the path, file or directory, counts as success. mkdir creates only
        // the last path level.
        return !subDirExist(file) ? file.mkdir() : true;
    }

    @Override
    public boolean createDir(File nodeDir) {
        return nodeDir.mkdir();
    }

    @Override
    public <C extends IContainer<C>> File getRootDir(C iContainer) throws InstantiationException {
        // Resolves the app dir "nroot" and a child named by the node id, so node 42 gives
        // nroot/42. getDir creates "nroot" itself.
        File nodeDir = getSubDir("nroot", String.valueOf(iContainer.getNodeId()));
        if (nodeDir == null) {
            throw new InstantiationException("Cant get given dir !");
        }
        createFileOrSubDirIfNotExist(nodeDir);
        return nodeDir;
    }

    @Override
    public boolean writeStringToFile(String value, File file) {
        boolean success = false;
        try {
            // Clears the previous code and message so that a success reports no error.
            reset();
            success = UtilsFiles.writeToFile(value, file);
        } catch (IOException e) {
            errorCode = -14;
            errorMessage = e.getMessage();
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public String readStringFromFile(File file) {
        String data = null;
        try {
            reset();
            data = UtilsFiles.readFromFile(file);
        } catch (IOException e) {
            errorCode = -14;
            errorMessage = e.getMessage();
            e.printStackTrace();
        }
        return data;
    }


    @Override
    public <A> IStateControl<A> asNew(Class<A> forClass) {
        // Returns this same instance through an unchecked cast. Error state and the writer are
        // shared with the original.
        return (IStateControl<A>) this;
    }

    private void reset() {
        errorCode = -1;
        errorMessage = null;
    }

    /**
     * One writer serves every save, and setParams replaces the previous request.
     */
    private class ObjectWriter<T> implements Runnable {
        SaveParams<T> params;
        private boolean written;

        public void setParams(SaveParams params) {
            this.params = params;
        }

        @Override
        public void run() {
            this.written = writeObjectToFile(params.getObject(), params.getFilename(), params.getFile());
        }

        private boolean writeObjectToFile(T object, String filename, File file) {
            ObjectStore.this.errorCode = -1;
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            boolean success = true;
            try {
                // An explicit file wins over the filename. A bare name goes to the context's
                // private files with MODE_PRIVATE, or is opened as a plain path without a context.
                fos = file != null ? new FileOutputStream(file) :
                        context != null ? context.openFileOutput(filename, Context.MODE_PRIVATE) :
                        new FileOutputStream(filename);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                // sync() blocks until the bytes already handed to the OS reach the storage device.
                fos.getFD().sync();
            } catch (NotSerializableException nse) {
                success = false;
                nse.printStackTrace();
                errorCode = -11;
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                errorCode = -14;
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        success = false;
                    }
                } else if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            return success;
        }
    }

    private static class SaveParams<T> {
        T object;
        String filename;
        File file;

        public SaveParams(T object, String filename) {
            this.object = object;
            this.filename = filename;
        }

        public SaveParams(T object, File file) {
            this.object = object;
            this.file = file;
            // The name is only derived for reference; /data/x/state.bin gives "state.bin". The
            // writer still uses the file first.
            this.filename = file != null ? file.getName() : null;
        }

        public T getObject() {
            return object;
        }

        public String getFilename() {
            return filename;
        }

        public File getFile() {
            return file;
        }
    }

}
