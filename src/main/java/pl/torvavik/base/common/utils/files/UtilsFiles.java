package pl.torvavik.base.common.utils.files;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;

import ch.qos.logback.classic.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.streams.UtilsStreams;

public class UtilsFiles {

    public static final String SCHEME_FILE = "file:";
    public static final String CONTENT = "content";
    private static final String UTILS_FILE_TAG = "U.F";

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }


    /**
     *
     * delete all dir content include root dir
     *
     * @param element dir to be deleted
     * @return true if operation has been successful
     */
    public static boolean deleteRecursively(File element)
    {
        if (element!=null && element.isDirectory())
        {
            File[] fl = element.listFiles();
            for (File f : (fl != null) ? fl : new File[0]) {
                boolean deleted = deleteRecursively(f);
                if (isStrictDebugEnabled())
                    getLogger().debug("file {} was {}",(element!=null) ? element.getName() : "null",(deleted) ? "deleted" : "not deleted!" );
            }
        }
        return ((element!=null) && element.delete());
    }

    @Synchronous(type = 1)
    public static boolean deleteDirContent(File dir,boolean include) {
        boolean success = true;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0,n = (children!=null) ? children.length : 0; i<n; i++) {
                File file = new File(dir, children[i]);
                success = deleteDirContent(file,true);
                if (!success) {
                    //we have fail
                    break;
                }
            }
        }
        if (include && success) {
            // The directory is now empty or this is a file so delete it
            success= ((dir==null) ? false : dir.delete());
        }
        return success;
    }

    /**
     * read file name if possible from intent pulled uri
     * @param context needed context to extract name
     * @param uri from which name should be read
     * @return file name from uri if is possible else path giving
     */
    public static String getFileName(Context context,Uri uri) {
        String result = null;
        if (uri != null && CONTENT.equals(uri.getScheme())) {
            Cursor cursor = (context != null) ?
                        context.getContentResolver().query(uri, null, null, null, null)
                    /* if not give null*/:null;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result =
                            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = (uri != null) ? uri.getPath() : null;
            int cut = result != null ? result.lastIndexOf('/') : -1;
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * decode file to bitmap
     *
     * @param path
     *            where reside the file
     * @return bitmap
     * @throws IOException
     */
    public static Bitmap decodeFileToBitmap( File path) throws IOException {
        byte[] sourceFileBytes = UtilsStreams.getBytesFromFile(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(sourceFileBytes, 0,
                sourceFileBytes.length, options);
    }

    /**
     * save bytes to file for cacheDir
     * @param context context needed to extract cacheDir from
     * @param bytes to write into file
     * @param filename file that should stores data
     * @return path to save file taken from context
     * @throws IOException when save filed or context provide no cache dir
     */
    public static File saveBytesToFile(Context context, byte[] bytes, String filename)
            throws IOException {
        return saveBytesToFile(context, bytes, filename, null);
    }

    /**
     * save bytes to file in parent cacheDir or null if we want to extract from context
     *
     * @param context       context needed to extract cacheDir from
     * @param bytes         to write into file
     * @param filename      file that should stores data
     * @param parentFileDir directory were we want to write file, if null write to context cacheDir
     * @return path to save file taken from context
     * @throws IOException when save filed or context provide no cache dir
     */
    public static File saveBytesToFile(Context context, byte[] bytes,
                                        String filename, File parentFileDir) throws IOException
    {
        // we get the cacheDir
        File cacheDir = (parentFileDir==null) ? context.getCacheDir() : parentFileDir;
        // creates a new file
        File path = new File(cacheDir, filename);
        // save and return path to file
        return writeDataToFile(path,bytes,true);
    }

    /**
     * write data to file pointed by path
     * @param f file name to write
     * @param bytes data to write bytes
     * @param createOnNoExists if file not exists try create it (parent directories are always created)
     * @throws IOException
     */
    public static File writeDataToFile(
            File f, byte[] bytes,
            boolean createOnNoExists) throws IOException {
        boolean reportEx=false;
        boolean c = UtilsFiles.ensureDir((f!=null) ? f.getParentFile() : null);
        boolean d;
        if (!(d=UtilsFiles.ensureFile(f,createOnNoExists)) || !(c)) {
            reportEx=true;
        }
        if (reportEx) {
            throw new IOException("Can't write/create file: " + ((f!=null) ? f.getAbsolutePath() : "null"));
        }
        FileOutputStream fos = new FileOutputStream(f);
        try {
            if (bytes!=null)
                fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
        return f;
    }

    /**
     * return true if file exists or was created on ensure->createIfNotExists bond
     * @param f file to check and ensure that exists or has created
     * @throws IOException file creation failed
     */
    public static boolean ensureFile(File f,boolean createIfNotExists) throws IOException {
        boolean success=(f != null) && (f.exists() || (createIfNotExists && f.createNewFile()));
        if (!success) {
            getLogger().error("{}:ensureFile() file {} creation filed!!!",UTILS_FILE_TAG,(f!=null) ? f.getAbsolutePath() : "null");
        }
        return success;
    }

    /**
     * return true if directory exists or was created
     * @param f dir to check and ensure that exists or has created
     */
    public static boolean ensureDir(File f) {
        boolean success=(f != null) && (f.exists() || tryCreateDirs(f));
        if (!success) {
            getLogger().error("{}:ensureFile() directory {} creation filed!!!",UTILS_FILE_TAG,(f!=null) ? f.getAbsolutePath() : "null");
        }
        return success;
    }

    /**
     * try create directories on File f
     *
     * @param f
     *            to be created as path
     * @return true if the directories were created
     */
    public static boolean tryCreateDirs(File f) {
        return (f != null) && f.mkdirs();
    }

    /**
     * copy file or directory to new directory nd preserve file tree
     *
     * @param srcPath to src dir
     * @param dstPath to dst dir
     */
    public static boolean copyFileOrDirectory(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath, src.getName());
        return copyFileOrDirectory(src, dst);
    }

    /**
     * copy file or directory to new directory nd preserve file tree
     *
     * @param src source directory
     * @param dst destination directory
     */
    public static boolean copyFileOrDirectory(File src, File dst) {
        try {
            if(src!=null && src.exists()) {
                boolean ok = true;
                if (src.isDirectory()) {
                    String[] files = (src!=null) ? src.list() : null;
                    for (int i = 0,n = (files!=null) ? files.length : 0; i < n; i++) {
                        File file = new File(src, files[i]);
                        String src1 = file.getPath();
                        String dst1 = dst.getPath();
                        ok &= copyFileOrDirectory(src1, dst1);
                    }
                } else {
                    copyFile(src, dst);
                }
                return ok;
            }

        } catch (Exception e) {
            getLogger().error(e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * copy file using channels
     *
     * @param sourceFile source file to be copied to dst
     * @param destFile   destination file to which src will be copied
     * @throws IOException if any failed
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        ensureDir(destFile.getParentFile());
        ensureFile(destFile,true);
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long size = source.size();
            long written = destination.transferFrom(source, 0, size);
            if (isStrictDebugEnabled())
                getLogger().debug("file {} was {}",
                        (sourceFile!=null) ? sourceFile.getName() : "null",
                        (written == size) ? "transferred fully" : "not transferred proper src:"+size+" dst:"+written);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    @Nullable
    public static File getFileFromPath(Object obj, String path) {
        File src = null;
        URL url = getURLFromPath(obj,path);
        if (url != null) {
            String externalForm = url.toExternalForm();
            if (externalForm.startsWith(SCHEME_FILE)) {
                src = new File(externalForm.substring(5));
            }
        }
        return src;
    }

    public static File getFileViaAssets(Context c, String fileName) throws IOException {
        AssetFileDescriptor afd = getAssetFileDescriptor(c,fileName);
        try {
            FileChannel src = new FileInputStream(afd.getFileDescriptor()).getChannel();
            try {
                String[] nameExt = fileName.split("\\.");
                String prefix = nameExt.length > 0 ? nameExt[0] : fileName;
                while (prefix.length() < 3) {
                    prefix += "_";
                }
                File tmpFile = File.createTempFile(
                        prefix,
                        nameExt.length > 1 ? AsciiStrings.STRING_PERIOD + nameExt[1] : null,
                        null);
                FileChannel dst= new FileOutputStream(tmpFile).getChannel();
                try {
                    src.transferTo(afd.getStartOffset(), afd.getLength(), dst);
                } finally {
                    dst.close();
                }
                return tmpFile;
            } finally {
                src.close();
            }
        } finally {
            afd.close();
        }
    }

    public static FileDescriptor getFileDescriptor(Context c, String fileName) throws IOException {
        AssetFileDescriptor afd = getAssetFileDescriptor(c,fileName);
        return afd.getFileDescriptor();
    }

    public static AssetFileDescriptor getAssetFileDescriptor(Context c, String fileName) throws IOException {
        AssetManager assets = getAssetManager(c);
        return assets.openFd(fileName);
    }

    public static AssetManager getAssetManager(Context c) {
        return c.getResources().getAssets();
    }

    @Nullable
    public static URL getURLFromPath(Object obj, String path) {
        ClassLoader clazzLoader = obj.getClass().getClassLoader();
        return clazzLoader.getResource(path);
    }

    public static String toByteNIOString(String absoluteFileName)
    {
        return toByteNIOString(new File(absoluteFileName));
    }

    public static String toByteNIOString(File file) {
        byte[] fileBytesOrNull = UtilsStreams.getBytesFromFileOrNull(file);
        return UtilsStreams.bytesToStringUTFNIO(fileBytesOrNull);
    }

    public void copyViaChannel(File src,File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }


    public static byte[] stringToGZipBytes(String str) throws IOException {
    	ByteArrayOutputStream os = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(str.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    public static String gZipBytesToString(byte[] bytes) throws IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        GZIPInputStream gis = new GZIPInputStream(is, 32);
        StringBuilder string = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[32];
        int bytesRead;
        while ((bytesRead = gis.read(data)) != -1) {
            out.write(data, 0, bytesRead);
        }
        string.append(new String(out.toByteArray()));
        gis.close();
        is.close();
        return string.toString();
    }

    public static void saveGZipObject(Object vlo,String path) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        try {
            GZIPOutputStream gos = new GZIPOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(gos);
            try {
                oos.writeObject(vlo);
                oos.flush();
            } finally {
                oos.close();
                gos.close();
            }
        } finally {
            fos.close();
        }
    }

    public static Object loadGZipObject(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                GZIPInputStream gis = new GZIPInputStream(fis);
                ObjectInputStream ois = new ObjectInputStream(gis);
                try {
                    return ois.readObject();
                } finally {
                    ois.close();
                    gis.close();
                }
            } finally {
                fis.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

        return null;
    }

    public static boolean hasRemovableExternalStorage() {
        boolean result = false;
        if(Environment.isExternalStorageRemovable()) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                result = true; // The external storage is mounted (sd card)
            }
        }
        return result;
    }

    // Does the device have an emulated external storage
    public static boolean hasEmulatedExternalStorage() {
        boolean result = false;
        if(Environment.isExternalStorageEmulated()) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean hasRemovableWritableExternalStorage() {
        return Environment.isExternalStorageRemovable() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasEmulatedWritableExternalStorage() {
        return Environment.isExternalStorageEmulated() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasWritableExternalStorage() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static boolean writeToFile(String data,File file) throws IOException {
        return writeToFile(data,file,false);
    }

    public static boolean writeToFile(String data,File file,boolean append) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file, append);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            try {
                outputStreamWriter.write(data);
                outputStreamWriter.close();
            } finally {
                if(outputStreamWriter!=null)
                    outputStreamWriter.close();
            }
        return true;
    }

    public static String gZipBase64StrToStr(String gzipString64Base) {
        String decodedBase64StrGZipipStr = null;
        try {
            byte[] ecnBytes = Base64.decode(gzipString64Base,0);
            decodedBase64StrGZipipStr = UtilsFiles.gZipBytesToString(ecnBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodedBase64StrGZipipStr;
    }

    public static String strToGZipBase64Str(String preProcessedString) {
        String encodedBase64StrGZipipStr = null;
        try {
            byte[] gzippedBytes = UtilsFiles.stringToGZipBytes(preProcessedString);
            encodedBase64StrGZipipStr = Base64.encodeToString(gzippedBytes,0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedBase64StrGZipipStr;
    }

    public static String fileStrToGZipBase64Str(File file) {
        String encodedBase64StrGZipipStr = null;
        try {
            String preProcessedString = readFromFileCRLF(file);
            encodedBase64StrGZipipStr = strToGZipBase64Str(preProcessedString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedBase64StrGZipipStr;
    }

    public static String readFromFileCRLF(File file) throws IOException {
        return readFromFile(file, AsciiStrings.STRING_CRLF);
    }

    public  static String readFromFile(File file) throws IOException {
        return readFromFile(file,null);
    }

    public static String readFromFile(File file,String lineEnding) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            while((receiveString = bufferedReader.readLine())!=null) {
                stringBuilder.append(receiveString);
                if(lineEnding!=null)
                    stringBuilder.append(lineEnding);
            }
        } finally {
            if(inputStream!=null)
                inputStream.close();
        }
        return  stringBuilder.toString();
    }

}
