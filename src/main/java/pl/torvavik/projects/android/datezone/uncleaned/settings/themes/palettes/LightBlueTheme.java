/*
 * Builds a light-blue theme for BaseTheme4. buildTheme prepares four transparent variants and four
 * text colours, then handles each numbered slot in turn: it builds a base IExtDrawable, binds a
 * text colour and a transparent variant to it, calls build again and hands the result to the
 * setter. The background, caution and toolbar slots follow and take asCopy results of
 * primTxtColor, except for the toolbar foreground. onBuildThemeDone lets the base class finish
 * first, then rebinds the foreground of the progress-indicator drawable when one exists.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import pl.torvavik.base.android.drawables.RoundCornersDrawable;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BaseTheme4;

public class LightBlueTheme extends BaseTheme4 {

    public LightBlueTheme(Context context) {
      super(context);
    }

    /**
     * Rasterises bg into a Bitmap with UtilsDrawable and wraps that bitmap in a
     * RoundCornersDrawable, so callers get a new drawable rather than bg itself.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    @Override
    protected void buildTheme(Context context) {
        // All four transparent variants go through setBuilderAlpha(128); the secondary and third
        // come from one resource.
        final IExtDrawable trans128PrimColor = new ExtDrawable(R.color.pal1_def2_color1_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ForthColor = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        // Three text colours share blue_1, and only forthTxtColor uses a different resource.
        final IExtDrawable primTxtColor = new ExtDrawable(R.color.blue_1, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_1, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable thirdTxtColor = new ExtDrawable(R.color.blue_1, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal2_def1_color6, ExType.FROM_COLOR_RES_ID).build(context);

        // Each slot base is built here, then the setter chain on the built IExtDrawable binds its
        // values and build(context) runs a second time before the setter receives it.
        final IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        setPrimaryExDrawable(
                b1ExtDrawable
                        .setBoundedExDrawable(primTxtColor)
                        .setBoundedTransExDrawable(trans128PrimColor)
                        .build(context)
        );

        // The primary and secondary slots cross over. This base uses trans128PrimColor's resource,
        // and b1ExtDrawable uses trans128SecColor's.
        final IExtDrawable b2ExtDrawable = new ExtDrawable(R.color.pal1_def2_color1_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        setSecondaryExDrawable(
                b2ExtDrawable
                        .setBoundedExDrawable(secTxtColor)
                        .setBoundedTransExDrawable(trans128SecColor)
                        .build(context)
        );

        // This base and trans128ThirdColor come from the same resource, so this slot's base and
        // transparent look share one colour.
        final IExtDrawable bt3ExtDrawable = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        setThirdExDrawable(
                bt3ExtDrawable
                        .setBoundedExDrawable(thirdTxtColor)
                        .setBoundedTransExDrawable(trans128ThirdColor)
                        .build(context)
        );

        final IExtDrawable bt4ExtDrawable = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        setForthExDrawable(
                bt4ExtDrawable
                .setBoundedExDrawable(forthTxtColor)
                .setBoundedTransExDrawable(trans128ForthColor)
                .build(context)
        );

        // The background is a colour resource at builder alpha 128 rather than an image.
        final IExtDrawable bgExtDrawable = new ExtDrawable(R.color.pal1_def3_color2, ExType.FROM_COLOR_RES_ID)
                                                    .setBuilderAlpha(128).build(context);

        setBackgroundExDrawable(
                bgExtDrawable
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        setCautionExDrawable(
                new ExtDrawable(R.color.caution)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        // Only the toolbar's foreground is a freshly built whitee colour; its transparent variant
        // stays an asCopy of primTxtColor.
        setToolbarExDrawable(
                new ExtDrawable(R.drawable.actionbar_background_light_blue)
                        .setBoundedExDrawable(
                                new ExtDrawable(R.color.whitee).build(context)
                        )
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );
    }

    /**
     * Runs the base class step first, then changes the progress-indicator drawable that the getter
     * returns. When the getter gives null, nothing is changed.
     */
    @Override
    public void onBuildThemeDone(Context context) {
        super.onBuildThemeDone(context);
        IExtDrawable progressIndeterminateExDrawable = getProgressIndeterminateExDrawable();
        if(progressIndeterminateExDrawable != null) {
            // Only the bounded foreground is replaced with whitee; the bounded transparent variant
            // is not touched here.
            progressIndeterminateExDrawable.setBoundedExDrawable(
                    new ExtDrawable(R.color.whitee).build(context)
            );
        }
    }
}
