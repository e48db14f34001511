/*
 * Builds android.resource URIs from resource ids, reads the file path behind a content URI through
 * MediaStore, and offers wrappers around Uri for scheme checks, parsing and printing. The scheme,
 * toString and parse helpers return null or false for a null input instead of calling into Uri.
 */
package pl.torvavik.base.android.utils.uris;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.AnyRes;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsUris {

    @Keep
    public static Uri getUriToDrawable(@NonNull Context context,
                                       @AnyRes int drawableId) {
        Uri imageUri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId) + '/'
                + context.getResources().getResourceEntryName(drawableId));
        return imageUri;
    }

    /**
     * Gives the same result as getUriToDrawable, with the scheme taken from
     * ContentResolver.SCHEME_ANDROID_RESOURCE, which is android.resource.
     */
    @Keep
    public static final Uri getUriToResource(@NonNull Context context,@AnyRes int resId) throws Resources.NotFoundException {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        /** Creates a Uri which parses the given encoded URI string.
         * @param uriString an RFC 2396-compliant, encoded URI
         * @throws NullPointerException if uriString is null
         * @return Uri for this given uri string */
        Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId) + '/'
                + res.getResourceEntryName(resId) );
        /** return uri */
        return resUri;
    }

    @Keep
    public static String getRealPathFromURI(Context  context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Asks the content provider for the DATA column only; a null cursor makes the method
        // return null.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String res;
        try {
            // The value comes from the first row, and the finally block closes the cursor even
            // when the column is missing and getColumnIndexOrThrow throws
            // IllegalArgumentException.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res =  cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return res;
    }

    @Keep
    public static String getSchemeSpecificPart(Uri uri) {
        return UtilsObjects.nonNull(uri) ? uri.getSchemeSpecificPart() : null;
    }

    @Keep
    public static String getScheme(Uri uri) {
        return UtilsObjects.nonNull(uri) ? uri.getScheme() : null;
    }

    @Keep
    public static boolean isSchemeHttps(Uri uri) {
        String scheme = getScheme(uri);
        // Putting the literal first gives false for a null scheme, and the comparison is exact, so
        // only lowercase https matches.
        return "https".equals(scheme);
    }

    @Keep
    public static boolean isSchemeHttp(Uri uri) {
        String scheme = getScheme(uri);
        return "http".equals(scheme);
    }

    @Keep
    public static boolean isSchemeHttpHttps(Uri uri) {
        return isSchemeHttp(uri) || isSchemeHttps(uri);
    }

    @Keep
    public static String toString(Uri uri) {
        return UtilsObjects.nonNull(uri) ? uri.toString() : null;
    }

    @Keep
    public static Uri parse(String uriString) {
        // A null input gives null; any other string is passed to Uri.parse unchanged.
        return UtilsObjects.nonNull(uriString) ? Uri.parse(uriString) : null;
    }
}
