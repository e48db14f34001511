package pl.torvavik.base.android.utils.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

import pl.torvavik.base.android.activities.IActivity;

/**
 * Base graphic helpers: display sizes, bitmaps, orientation, pickers of images and films.
 */
public class UtilsGraphicBase {

    /**
     * Request code of the image picked by {@link #getImageFromCard(IActivity)}.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 11;

    /**
     * Request code of the film picked by {@link #getFilmFromCard(IActivity)}.
     */
    public static final int REQUEST_CODE_PICK_FILM = 12;

    /**
     * @return the display metrics of the context's resources
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * @return the display size in pixels (x width, y height)
     */
    public static Point getDisplayMetricsAsPoint(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * @param percent part of the display, e.g. 0.7 for 70%
     * @return the part of the display size in pixels
     */
    public static Point getPercentToPx(Context context, float percent) {
        Point size = getDisplayMetricsAsPoint(context);
        return new Point((int) (size.x * percent), (int) (size.y * percent));
    }

    /**
     * @return the window's window manager, null for a null window
     */
    public static WindowManager getWindowWindowManager(Window window) {
        return window != null ? window.getWindowManager() : null;
    }

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * @return the decoded image file, null when it can't be decoded
     */
    public static Bitmap decodeFileToBitmap(File file) {
        return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, filter) : null;
    }

    /**
     * Scales the bitmap, keeping its aspect, to the part of the display height.
     */
    public static Bitmap scaleBitmapToPercentOfScreenHeight(Context context, Bitmap bitmap, float percent) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return bitmap;
        }
        int height = Math.max(1, getPercentToPx(context, percent).y);
        int width = Math.max(1, (int) ((long) bitmap.getWidth() * height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * @return the orientation opposite to the current one (landscape when in portrait)
     */
    public static int getReverseDefaultDisplayOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps the activity in its current orientation.
     */
    public static void lockScreenOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Lets the activity follow the sensor again.
     */
    public static void unlockScreenOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setViewBackgroundResourceDrawable(View view, int drawableResId) {
        if (view != null) {
            view.setBackgroundResource(drawableResId);
        }
    }

    /**
     * @return the text with each occurrence of the part in the colour
     */
    public static SpannableStringBuilder getSpan(String text, String part, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text != null ? text : "");
        if (text != null && part != null && !part.isEmpty()) {
            int from = text.indexOf(part);
            while (from >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), from, from + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = text.indexOf(part, from + part.length());
            }
        }
        return builder;
    }

    /**
     * @return the id of the drawable named name + "_" + size, 0 when there is none
     */
    public static int getImageResId(Context context, String name, String size) {
        String resName = size != null && !size.isEmpty() ? name + "_" + size : name;
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    /**
     * The file of the name in the app's files dir.
     *
     * @param create true to create it (empty) when missing
     * @return the file, null when it can't be created
     */
    public static File getFile(Context context, String name, boolean create) {
        File file = new File(context.getFilesDir(), name);
        if (create && !file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return null;
                }
                if (!file.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    /**
     * Lets the user pick an image; the activity gets it with {@link #REQUEST_CODE_PICK_IMAGE}.
     *
     * @return true if the picker was started
     */
    public static boolean getImageFromCard(IActivity activity) {
        return pickFromCard(activity, "image/*", REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Lets the user pick a film; the activity gets it with {@link #REQUEST_CODE_PICK_FILM}.
     *
     * @return true if the picker was started
     */
    public static boolean getFilmFromCard(IActivity activity) {
        return pickFromCard(activity, "video/*", REQUEST_CODE_PICK_FILM);
    }

    private static boolean pickFromCard(IActivity iActivity, String type, int requestCode) {
        Activity activity = iActivity != null ? iActivity.getActivity() : null;
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
