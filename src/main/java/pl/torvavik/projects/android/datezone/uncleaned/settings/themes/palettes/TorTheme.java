/*
 * Assembles a theme from tor and pal color resources on a Color.WHITE background, giving each
 * BaseTheme4 slot an ExtDrawable. buildTheme builds four translucent colors with builder alpha 128
 * and four text colors before any slot. Each slot then takes a base ExtDrawable, binds a text
 * color and a translucent color through setBoundedExDrawable and setBoundedTransExDrawable, builds
 * with the same context and goes to its setter. getShapeCornerDrawable works on its own: it
 * converts a drawable to a bitmap and wraps it in RoundCornersDrawable.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import pl.torvavik.base.android.drawables.RoundCornersDrawable;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BaseTheme4;

public class TorTheme extends BaseTheme4 {


    /**
     * Forwards the context to BaseTheme4; no other setup happens here.
     */
    public TorTheme(Context context) {
        super(context);
    }

    /**
     * The bitmap from UtilsDrawable.drawableToBitmap becomes the content of the returned
     * RoundCornersDrawable.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    /**
     * Each value given to a slot setter comes from build(context) called after both bounding calls
     * on that value.
     */
    @Override
    protected void buildTheme(final Context context) {

        // Of the four translucent colors, only the third reads a resource without the alpha128
        // suffix (tor1_def2_color4); all get builder alpha 128.
        IExtDrawable trans128PrimColor = new ExtDrawable(R.color.tor1_def2_color3_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor4_def1_color2_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor1_def2_color4, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128ForthColor = new ExtDrawable(R.color.tor4_def1_color1_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        // white text color
        IExtDrawable primTxtColor = new ExtDrawable(R.color.white, ExType.FROM_COLOR_RES_ID).build(context);
        // White secondary and third text come from separate ExtDrawables. Black forth text is used
        // in the forth slot and copied for the background.
        IExtDrawable secTxtColor = new ExtDrawable(R.color.white, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable thirdTxtColor = new ExtDrawable(R.color.white, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable forthTxtColor = new ExtDrawable(R.color.black, ExType.FROM_COLOR_RES_ID).build(context);

        // The primary fill reads tor1_def2_color5 with no builder alpha. It takes thirdTxtColor as
        // text, leaving primTxtColor for the asCopy calls in caution and toolbar.
        IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.tor1_def2_color5, ExType.FROM_COLOR_RES_ID)
                .build(context);

        setPrimaryExDrawable(
                b1ExtDrawable.setBoundedExDrawable(
                        thirdTxtColor
                ).setBoundedTransExDrawable(
                        trans128PrimColor
                ).build(context)
        );

        // The secondary slot combines tor4_def1_color4 with white text and the tor4 translucent
        // color.
        IExtDrawable b2ExtDrawable = new ExtDrawable(R.color.tor4_def1_color4, ExType.FROM_COLOR_RES_ID)
                .build(context);

        setSecondaryExDrawable(
                b2ExtDrawable.setBoundedExDrawable(
                        secTxtColor
                ).setBoundedTransExDrawable(
                        trans128SecColor
                ).build(context)
        );

        // The third fill is the same tor1_def2_color3 resource that backs trans128PrimColor. The
        // same thirdTxtColor instance is bound here and in the primary slot.
        IExtDrawable bt3ExtDrawable = new ExtDrawable(R.color.tor1_def2_color3, ExType.FROM_COLOR_RES_ID)
                .build(context);
        setThirdExDrawable(
                bt3ExtDrawable.setBoundedExDrawable(
                        thirdTxtColor
                ).setBoundedTransExDrawable(
                        trans128ThirdColor
                ).build(context)
        );

        // Forth is built inline from tor1_def2_color7 and binds black text.
        setForthExDrawable(
                new ExtDrawable(R.color.tor1_def2_color7, ExType.FROM_COLOR_RES_ID)
                        .setBoundedExDrawable(
                                forthTxtColor
                        ).setBoundedTransExDrawable(
                        trans128ForthColor
                ).build(context)
        );

        // Color.WHITE is passed as a color int rather than a resource id. Each bound drawable is
        // its own asCopy of forthTxtColor.
        setBackgroundExDrawable(
                new ExtDrawable(
                        Color.WHITE,false)
                        .setBoundedExDrawable(
                                forthTxtColor.asCopy(context)
                        ).setBoundedTransExDrawable(
                        forthTxtColor.asCopy(context)
                ).build(context)
        );

        // The caution slot uses the one-argument constructor on R.color.caution, with two copies
        // of primTxtColor bound.
        setCautionExDrawable(
                new ExtDrawable(R.color.caution).setBoundedExDrawable(
                        primTxtColor.asCopy(context)
                )
                        .setBoundedTransExDrawable(
                                primTxtColor.asCopy(context)
                        ).build(context)
        );

        // The toolbar reads pal1_def2_color2 and binds copies of the white primary text color.
        setToolbarExDrawable(
                new ExtDrawable(R.color.pal1_def2_color2)
                        .setBoundedExDrawable(
                                primTxtColor.asCopy(context)
                        ).setBoundedTransExDrawable(
                        primTxtColor.asCopy(context)
                ).build(context)
        );
    }


}
