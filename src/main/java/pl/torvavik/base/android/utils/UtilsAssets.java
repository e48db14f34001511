/*
 * Copies a packaged asset into a file named after it and resolves theme attributes, in both cases
 * only when the manager or theme object is non-null. extractAssets opens the asset through the
 * private open helper, writes it out in 1 KB chunks, then flushes. The finally block closes both
 * streams whether or not the copy succeeded.
 */
package pl.torvavik.base.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.streams.UtilsStreams;

/**
 * class UtilsAssets - asset utils
 */
public class UtilsAssets {
    /**
     * The destination path is derived from the same sourceName, so the asset and its extracted
     * copy share a name.
     */
    public static void extractAssets(Context context, String sourceName) {
        InputStream is = null;
        FileOutputStream fos = null;
        AssetManager am = UtilsContext.getAssetManager(context);
        try {
            is = open(am, sourceName);
            final File extractFile = UtilsContext.getFileStreamPath(context, sourceName);
            fos = UtilsStreams.newFOS(extractFile);
            // Worked example: for a 2500-byte asset, the loop writes 1024, 1024 and then 452
            // bytes. It stops once a read yields a count of zero or less.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = UtilsStreams.read(is, buffer)) > 0) {
                UtilsStreams.write(fos, buffer, 0, count);
            }
            UtilsStreams.flush(fos);
        } catch (IOException e) {
            // The IOException is printed and not rethrown, so the caller cannot tell success from
            // failure, and a partly written file may be left behind.
            e.printStackTrace();
        } finally {
            UtilsStreams.closeQuietly(is);
            UtilsStreams.closeQuietly(fos);
        }
    }

    /**
     * Returns null instead of throwing when the AssetManager is null. Only AssetManager.open
     * itself can raise the IOException.
     */
    private static InputStream open(final AssetManager am,
                                    final String sourceName) throws IOException {
        return UtilsObjects.nonNull(am) ? am.open(sourceName) : null;
    }

    /**
     * With a null theme nothing happens and outValue is left exactly as the caller passed it.
     */
    public static void resolveAttribute(final Resources.Theme contextTheme, final int resid,
                                        final TypedValue outValue,
                                        final boolean resolveAttribute){
        if(UtilsObjects.nonNull(contextTheme)) {
            contextTheme.resolveAttribute(resid, outValue, resolveAttribute);
        }
    }

}
