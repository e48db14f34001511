/*
 * Defines a light blue theme by filling the slots of BaseTheme4 with ExtDrawable values built from
 * color and drawable resources. buildTheme first builds four translucent colors and four text
 * colors. For each of the primary, secondary, third and forth slots it then builds a fill, binds a
 * text color through setBoundedExDrawable and a translucent color through
 * setBoundedTransExDrawable, builds again with the same context and hands the result to the
 * matching setter. The background, caution and toolbar slots follow the same chain on their own
 * base resource. getShapeCornerDrawable stands apart from buildTheme and turns any drawable into a
 * rounded bitmap drawable.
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

public class LightBlueTheme2 extends BaseTheme4 {

    /**
     * Only forwards the context to BaseTheme4; this class keeps no fields of its own.
     */
    public LightBlueTheme2(Context context) {
        super(context);
    }

    /**
     * Rasterizes bg through UtilsDrawable.drawableToBitmap and wraps that bitmap, so the returned
     * drawable is bitmap-backed rather than bg itself.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    /**
     * Each slot value is built twice: once bare, then again after its bounded drawables are
     * attached to the result of the first build.
     */
    @Override
    protected void buildTheme(final Context context) {

        // Each translucent color is read with FROM_COLOR_RES_ID and given builder alpha 128; the
        // secondary and third both use tor2_def2_color7_alpha128.
        IExtDrawable trans128PrimColor = new ExtDrawable(R.color.pal1_def2_color1_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128ForthColor = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        // Primary, secondary and third text come from blue_88, and forth text from
        // pal2_def1_color6; each line still creates its own ExtDrawable.
        IExtDrawable primTxtColor = new ExtDrawable(R.color.blue_88, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_88, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable thirdTxtColor = new ExtDrawable(R.color.blue_88, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal2_def1_color6, ExType.FROM_COLOR_RES_ID).build(context);

        // Primary fill is tor2_def2_color7_alpha128 at builder alpha 128, with the blue text and
        // the primary translucent color bound to it.
        IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
        .setBuilderAlpha(128)
        .build(context);
        setPrimaryExDrawable(
                b1ExtDrawable.setBoundedExDrawable(
                        primTxtColor
                ).setBoundedTransExDrawable(
                        trans128PrimColor
                ).build(context)
        );

        // The secondary fill reads pal1_def2_color1_alpha128, the same resource as the primary
        // translucent color.
        IExtDrawable b2ExtDrawable = new ExtDrawable(R.color.pal1_def2_color1_alpha128, ExType.FROM_COLOR_RES_ID)
        .setBuilderAlpha(128)
        .build(context);
        setSecondaryExDrawable(
                b2ExtDrawable.setBoundedExDrawable(
                        secTxtColor
                ).setBoundedTransExDrawable(
                        trans128SecColor
                ).build(context)
        );

        // The third fill uses the same resource and alpha as the primary fill.
        IExtDrawable bt3ExtDrawable = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
        .setBuilderAlpha(128)
        .build(context);
        setThirdExDrawable(
                bt3ExtDrawable.setBoundedExDrawable(
                        thirdTxtColor
                ).setBoundedTransExDrawable(
                        trans128ThirdColor
                ).build(context)
        );

        // Forth pairs a tor3 fill with the pal2_def1_color6 text color.
        IExtDrawable bt4ExtDrawable = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
        .setBuilderAlpha(128)
        .build(context);
        setForthExDrawable(
                bt4ExtDrawable.setBoundedExDrawable(
                        forthTxtColor
                ).setBoundedTransExDrawable(
                        trans128ForthColor
                ).build(context)
        );

        // The background comes from the drawable resource wrot_bg via FROM_DRAWABLE_RES_ID. Both
        // of its bound drawables are asCopy results of primTxtColor, not the instance already
        // bound into the primary slot.
        setBackgroundExDrawable(
                new ExtDrawable(
                        R.drawable.wrot_bg,
                        ExType.FROM_DRAWABLE_RES_ID).setBoundedExDrawable(
                        primTxtColor.asCopy(context)
                ).setBoundedTransExDrawable(
                        primTxtColor.asCopy(context)
                ).build(context)
        );

        // Caution uses the one-argument constructor, so the source type is the one that
        // constructor picks. Its text is derived from forthTxtColor and its translucent part from
        // primTxtColor.
        setCautionExDrawable(
                new ExtDrawable(R.color.caution).setBoundedExDrawable(
                        forthTxtColor.asCopy(context)
                )
                        .setBoundedTransExDrawable(
                                primTxtColor.asCopy(context)
                        ).build(context)
        );

        // The toolbar binds a freshly built whitee color as its text, not any of the four text
        // colors above.
        setToolbarExDrawable(
                new ExtDrawable(R.drawable.actionbar_background_light_blue)
                        .setBoundedExDrawable(
                                new ExtDrawable(R.color.whitee).build(context)
                        )
                        .setBoundedTransExDrawable(
                                primTxtColor.asCopy(context)
                        ).build(context)
        );
    }


}
