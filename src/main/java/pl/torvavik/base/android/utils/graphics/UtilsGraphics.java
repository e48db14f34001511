/*
 * Image and view helpers built on UtilsGraphicBase. They decode a stream with power-of-two
 * subsampling, color a message TextView by message type, find a gender avatar drawable by resource
 * name, turn a drawable's Uri path into a File, download an image to a local file at most once,
 * and stripe TableLayout rows with theme colors. The download path gets its target from the
 * inherited getFile, fetches through HttpClient, and writes with saveToFile, which only writes 200
 * responses. The caller deletes the file on any other status or exception, so a failed download
 * leaves no file behind.
 */
package pl.torvavik.base.android.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.uris.UtilsUris;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.themes.UtilsThemes;

public class UtilsGraphics extends UtilsGraphicBase {

    /**
     * Reads the whole stream into memory, decodes only the bounds, then halves the size while both
     * halves stay at or above requiredSize. Example: 1000x800 with requiredSize 200 goes to
     * 500x400 (scale 2), then 250x200 (scale 4), then stops because 125 is below 200. The result
     * is decoded at inSampleSize 4, about 250x200.
     */
    public static Bitmap createResizedBitmap(int requiredSize, InputStream is) throws IOException {
        BitmapFactory.Options bfo;
        byte[] bitmapBuffer = null;
        bitmapBuffer = UtilsStreams.inputStream2bytesArray(is);
        bfo = new BitmapFactory.Options();

        bfo.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length, bfo);

        int witdth_tmp = bfo.outWidth, height_tmp = bfo.outHeight;
        int scale = 1;

        while (true) {
            if (witdth_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            witdth_tmp /= 2;
            height_tmp /= 2;

            scale *= 2;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = scale;
        return BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length, o);
    }


    public static void showMessage(TextView txtVMessage,
                                   MessageManager.TextMessage errorMessage) {
        Context context = txtVMessage.getContext();
        int color_warning = context.getResources().getColor(R.color.red);
        int white = context.getResources().getColor(R.color.white1);
        int green = context.getResources().getColor(R.color.green);
        String msg = errorMessage.getMessageText();
        int msgTypeId = errorMessage.getMessageTypeId();
        // Type -1 gives a red background and type 1 gives green; any other type leaves 0, a fully
        // transparent color. The text is white in every case.
        int colorWarning = 0;
        if (msgTypeId == -1) {
            colorWarning = color_warning;
        } else if (msgTypeId == 1) {
            colorWarning = green;
        }
        txtVMessage.setBackgroundColor(colorWarning);
        txtVMessage.setTextColor(white);
        txtVMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        txtVMessage.setText(msg);
        txtVMessage.setVisibility(View.VISIBLE);
    }


    @DrawableRes
    public static int getAvatarResIdBaseOnGender(Context context, int gender, String size) throws NoSuchElementException {
        String userGenderResIdBaseName;
        final Gender genderEnum = Gender.getById(gender);
        switch (genderEnum) {
            case TRANS:
            case FEMALE:
                userGenderResIdBaseName = "user_woman_draw_";
                break;
            case COUPLE:
                userGenderResIdBaseName = "friends_draw_";
                break;
            default:
                userGenderResIdBaseName = "user_man_draw_";
                break;
        }

        String name = userGenderResIdBaseName + size;

        String packageName = UtilsContext.getContextPackageName(context);

        int userGenderResId;
        userGenderResId = context.getResources().getIdentifier(name, "drawable", packageName);

        return userGenderResId;
    }

    /**
     * Uses only the path part of the Uri from UtilsUris; whether a real file is there depends on
     * that Uri.
     */
    public static File toFileViaUri(Context context, int resId1) {
        Uri uri = UtilsUris.getUriToDrawable(context, resId1);
        File file = new File(uri.getPath());
        return file;
    }

    @NonMainThread
    public static File downloadFromAdzIfNotExist(Context context, String fileName, String imageUrl, boolean viaCache) {
        File file = getFile(context, fileName, viaCache);
        if (file != null) {
            try {
                if (!file.exists()) {
                    boolean newFile = file.createNewFile();
                    if (newFile) {
                        HttpClient client = HttpClient.getClient();
                        client.initializeKeyStore(context);
                        HttpRawResponse response = client.getGetAsHttpRaw(imageUrl);
                        saveToFile(file, response);
                        // saveToFile wrote nothing for a non-200 status, so the empty file created
                        // above is removed.
                        if (!response.isStatus(200)) {
                            file.delete();
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("Image", "Error: " + e);
                // Removes a partly written or empty file so a later call tries the download again.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        return file;
    }

    /**
     * Writes the body only for status 200; otherwise the file is left as it was and is still
     * returned. The finally block closes the stream even when the write throws.
     */
    public static File saveToFile(File file, HttpRawResponse response) throws IOException {
        if (response.isStatus(200)) {
            byte[] contentAsRawBytes = response.getBinaryData();
            OutputStream fos = new FileOutputStream(file);
            try {
                fos.write(contentAsRawBytes);
            } finally {
                fos.close();
            }
        }
        return file;
    }

    /**
     * A null layout gives zero children, so the loop doesn't run. Only TableRow children and their
     * subclasses are colored. The index counts every child, so each row's color follows its
     * position. With enableHeader, row 0 takes the second drawable's color; after that, odd rows
     * take the third and even rows the fourth. Example: with the header on, rows 0, 1, 2 get
     * second, third, fourth; with it off, row 0 gets fourth. A null theme leaves the row
     * uncolored.
     */
    public static void traversalColorizeTabLayout(TableLayout tl, boolean enableHeader, ISettings loader) {
        int ecc = 0;
        if (tl != null) {
            ecc = tl.getChildCount();
        }
        for (int i = 0; i < ecc; i++) {
            Class<TableRow> tRowClass = TableRow.class;
            View childAt = tl.getChildAt(i);
            if (tRowClass.isAssignableFrom(childAt.getClass())) {
                ITheme theme = UtilsThemes.get(loader);
                if (theme != null) {
                    int color = enableHeader && i == 0 ?
                            theme.getSecExDrawable().getColorOfDrawable() :
                            i % 2 == 1 ?
                                    theme.getThirdExDrawable().getColorOfDrawable() :
                                    theme.getForthExDrawable().getColorOfDrawable();
                    childAt.setBackgroundColor(color);
                }
                TableRow tRow = (TableRow) childAt;
                tRow.getChildCount();
            }
        }
    }
}
