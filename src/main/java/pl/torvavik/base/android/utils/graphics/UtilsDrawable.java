/*
 * Converts drawables to bitmaps, loads image files into drawables, and looks up drawables and
 * colors by resource id using the Resources call that suits the running API level. Files are
 * loaded through createDrawableScaleIfNeed, which calls createDrawableScaleIfNeedThrow. That
 * method decides whether to scale, either because an ImageView is given or because needToScale
 * reads only the file's header. It then picks a target box from ensuredWidth/ensuredHeight or the
 * fixed 3379 limit, decodes through getScaledBitmap or UtilsGraphicBase.decodeFileToBitmap, and
 * wraps the result with UtilsGraphicBase.convertBitmapToDrawable. The instance methods keep no
 * fields, so any instance gives the same results.
 */
package pl.torvavik.base.android.utils.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileNotFoundException;

import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.common.annotations.Unused;
import pl.torvavik.base.common.logging.logger.DLogger;

public class UtilsDrawable {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * When the drawable is a BitmapDrawable that has a bitmap, that same bitmap object is returned
     * rather than a copy. Any other drawable is rendered at its intrinsic size onto a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // a drawable without intrinsic size gets a 1x1 pixel bitmap
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 1;
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are stretched to the whole canvas so the drawable fills the bitmap; a
        // drawable with empty bounds would draw nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Reads only the header (inJustDecodeBounds), so no pixel memory is allocated, and returns
     * true only when the pixel count divided by 3379 exceeds 3379. Example: 4000x3000 gives
     * 12,000,000 / 3379 = 3551, which is above 3379, so the result is true. 3000x3000 gives
     * 9,000,000 / 3379 = 2663, so the result is false. If the header can't be read, outWidth and
     * outHeight are -1, the product is 1, and no scaling is reported.
     */
    private boolean needToScale(Context context, File userDrawableFile) {
        boolean isNeeded = true;
        // get image size


        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        Bitmap b = BitmapFactory.decodeFile(userDrawableFile.getAbsolutePath(),
                bmOptions);
        int imageWidth = bmOptions.outWidth;
        int imageHeight = bmOptions.outHeight;

        int imageSize = imageWidth * imageHeight;

        if (imageSize / 3379 <= 3379) {
            isNeeded = false;
        }

        // A bounds-only decode returns null, so this recycle is only a guard.
        if (b != null) {
            b.recycle();
        }

        return isNeeded;
    }

    /**
     * Returns null when the file is null. When an ImageView is given, the bitmap is always scaled
     * to fit the view, capped at 3379 on each axis. Without a view, the file is scaled into a
     * 3379x3379 box only when needToScale reports a large image; otherwise it is decoded as is.
     */
    public Drawable createDrawableScaleIfNeedThrow(Context
                                                           context, File userDrawableFile, ImageView imageView)
		throws FileNotFoundException {
		Bitmap bImageScaled = null;
		Drawable resultDrawable = null;
		if (userDrawableFile != null) {


			// Short-circuiting means needToScale, and its header read, runs only when no view is
			// given.
			boolean scaleIsNeeded = (imageView == null && needToScale(context, userDrawableFile)) || imageView != null;

			if (scaleIsNeeded) {

				int tmpWidth = 3379;
				int tmpHeight = 3379;

				if (imageView != null) {
					// Measuring with spec 0 (UNSPECIFIED) gives a view that hasn't been laid out
					// yet a measured size, which ensuredWidth/ensuredHeight use when
					// getWidth/getHeight are still 0. Example: a 200x150 view gives a 200x150 box;
					// a 5000-wide view keeps the width at 3379.
					imageView.measure(0, 0);
					int mW = ensuredWidth(imageView);
					int mH = ensuredHeight(imageView);

					if (mW < tmpWidth) {
						tmpWidth = mW;
					}

					if (mH < tmpHeight) {
						tmpHeight = mH;
					}
				}

				bImageScaled = getScaledBitmap(userDrawableFile, tmpWidth, tmpHeight);

			} else {
				bImageScaled = UtilsGraphicBase
						.decodeFileToBitmap(userDrawableFile);
			}

            resultDrawable = UtilsGraphicBase.convertBitmapToDrawable(context
                    , bImageScaled);

        }

        return resultDrawable;
    }

    /**
     * Decodes the whole file, then applies one uniform factor, the smaller of the two axis ratios,
     * so the result fits inside the box and keeps its aspect ratio. Example: 4000x2000 into
     * 200x150 gives ratios 0.05 and 0.075, so the factor is 0.05 and the output is 200x100. A
     * smaller image is scaled up: 100x100 into 200x150 gives 1.5, so the output is 150x150. A
     * factor of exactly 1 returns the decoded bitmap itself.
     */
    private Bitmap getScaledBitmap(File userDrawableFile, int maxWidth, int maxHeight) throws IllegalArgumentException {
        Bitmap bImageScaled;

        Matrix mRet = new Matrix();

        // load

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap b = BitmapFactory.decodeFile(userDrawableFile.getAbsolutePath(),
                bmOptions);


        int bWidth = bmOptions.outWidth;
        int bHeight = bmOptions.outHeight;

        float scaleWidth = ((float) maxWidth) / bWidth;
        float scaleHeight = ((float) maxHeight) / bHeight;
        float scale = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;

        if (scale != 0 && scale != 1) {
            mRet.postScale(scale, scale);
            getLogger().debug("scaling bitmap for rw{}, rh{}...", maxWidth, maxHeight);
            getLogger().debug("...scaling from dim: w{}, h{}...", bWidth, bHeight);
            getLogger().trace("...scaling using matrix: " + mRet.toShortString());
            bImageScaled = Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, mRet, true);
        } else {
            bImageScaled = b;
        }
        return bImageScaled;
    }

    /**
     * Tries each source of width in turn: the laid-out width, then the measured width, then the
     * layout-params width if it is positive (this skips the negative MATCH_PARENT and WRAP_CONTENT
     * constants), then getMaxWidth. Below Jelly Bean, ImageView.getMaxWidth doesn't exist, so the
     * layout-params width is returned as is, even when negative.
     */
    private int ensuredWidth(ImageView fromImageView) {

        int mW = fromImageView.getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mW <= 0) {
                if (fromImageView.getMeasuredWidth() > 0) {
                    mW = fromImageView.getMeasuredWidth();
                } else if (fromImageView.getLayoutParams().width > 0) {
                    mW = fromImageView.getLayoutParams().width;
                } else {
                    mW = fromImageView.getMaxWidth();
                }
            }
        } else {
            if (mW <= 0) {
                if (fromImageView.getMeasuredWidth() > 0) {
                    mW = fromImageView.getMeasuredWidth();
                } else {
                    mW = fromImageView.getLayoutParams().width;
                }
            }
        }
        return mW;
    }

    /**
     * Same fallback chain as ensuredWidth, applied to height.
     */
    private int ensuredHeight(ImageView fromImageView) {

        int mH = fromImageView.getHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mH <= 0) {
                if (fromImageView.getMeasuredHeight() > 0) {
                    mH = fromImageView.getMeasuredHeight();
                } else if (fromImageView.getLayoutParams().height > 0) {
                    mH = fromImageView.getLayoutParams().height;
                } else {
                    mH = fromImageView.getMaxHeight();
                }
            }
        } else {
            if (mH <= 0) {
                if (fromImageView.getMeasuredHeight() > 0) {
                    mH = fromImageView.getMeasuredHeight();
                } else {
                    mH = fromImageView.getLayoutParams().height;
                }
            }
        }
        return mH;
    }

    /**
     * Logs a FileNotFoundException at warn level and returns null, so callers get null both for a
     * null file and for a missing one.
     */
    public Drawable createDrawableScaleIfNeed(Context
                                                      context, File userDrawableFile, ImageView imageView) {
        Drawable result = null;
        try {
            result = createDrawableScaleIfNeedThrow(
                    context, userDrawableFile,
                    imageView);
        } catch (FileNotFoundException e) {
            getLogger().warn(e.getMessage());
        }
        return result;
    }

    @Unused
    private void getColorFromStateDrawable() {
    }

    /**
     * Returns null for a null context or resource id 0. From Lollipop on, the theme-aware overload
     * resolves theme attributes inside the drawable; older versions use the single-argument call.
     */
    public static Drawable getDrawableFromDrawableResId(Context context, int drawableResId) {
        Resources resources = null;
        Drawable result = null;
        if (context != null) {
            resources = context.getResources();
        }
        Resources.Theme theme = null;
        if (context != null) {
            theme = context.getTheme();
        }
        if (resources != null && drawableResId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = resources.getDrawable(drawableResId, theme);
            } else {
                result = resources.getDrawable(drawableResId);
            }
        }
        return result;
    }


    /**
     * Returns defaultColor for a null context or id 0. getColor(int, Theme) exists only from
     * Marshmallow on, so older versions fall back to the deprecated single-argument form, whose
     * warning is suppressed here.
     */
    @SuppressWarnings("deprecation")
    public static int getColorFromColorResId(Context context, @ColorRes int colorResId, int defaultColor) {
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        Resources.Theme theme = null;
        if (context != null) {
            theme = context.getTheme();
        }
        int result = defaultColor;
        if (resources != null && colorResId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = resources.getColor(colorResId, theme);
            } else {
                result = resources.getColor(colorResId);
            }
        }
        return result;
    }
}
