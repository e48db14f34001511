/*
 * Converts between a file stored by ObjectStore and a gzip-serialized copy in the app's cache
 * directory. Each method reads the object in one format and writes it in the other.
 */
package pl.torvavik.projects.android.datezone.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.common.utils.files.UtilsFiles;

public class GZipFileUtils extends UtilsFiles {


    public static File compressToGZip(Context context, File file) throws IOException {
        // Keeps the text before the first dot, so "photo.small.dat" becomes "photo" and ".cfg"
        // becomes "". Files that share this prefix write to the same cache file.
        String path = file.getName().split("\\.")[0];
        ObjectStore os = new ObjectStore(context);
        Object value = os.readObjectData(file);
        File dir = context.getCacheDir();
        File destinationFile = new File(dir, path + ".gzip");
        // The output path is passed as a string to the inherited saveGZipObject.
        String name = destinationFile.getCanonicalPath();
        saveGZipObject(value, name);
        return destinationFile;
    }

    public static File decompressFromGZip(Context context, File file) throws IOException {
        String path = file.getName().split("\\.")[0];
        File dir = context.getCacheDir();
        // The output name is the input's prefix plus ".unziped", placed in the cache directory.
        File destinationFile = new File(dir, path + ".unziped");
        // The source is the given file itself, read through the inherited loadGZipObject.
        String name = file.getCanonicalPath();
        Object value = loadGZipObject(name);
        ObjectStore os = new ObjectStore(context);
        os.saveData(value, destinationFile);
        return destinationFile;
    }

}
