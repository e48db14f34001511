/*
 * Builds a pattern-backed theme for BaseTheme4. buildTheme prepares four transparent variants at
 * builder alpha 128 and four text colours. It then builds a base IExtDrawable for each numbered
 * slot, binds a foreground and a transparent variant to it, and builds it again before passing it
 * to the setter. The background slot wraps the bg_rot drawable; the caution and toolbar slots wrap
 * colour resources. All three take asCopy results of primTxtColor.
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

public class RotPatternTheme extends BaseTheme4 {

    public RotPatternTheme(Context context) {
        super(context);
    }

    /**
     * Converts bg to a Bitmap via UtilsDrawable and returns it wrapped in a RoundCornersDrawable.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    @Override
    protected void buildTheme(Context context) {
        // The primary variant shares its resource with b1ExtDrawable. trans128ForthColor's
        // resource lacks the alpha128 suffix yet still goes through setBuilderAlpha(128).
        final IExtDrawable trans128PrimColor = new ExtDrawable(R.color.pal3_def1_color1_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor1_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal1_def2_color1, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        // primTxtColor is bound to the primary slot and copied through asCopy into the background,
        // caution and toolbar slots.
        final IExtDrawable primTxtColor = new ExtDrawable(R.color.whiteea, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_88, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def1_color4, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable forthTxtColor = new ExtDrawable(R.color.whitee, ExType.FROM_COLOR_RES_ID).build(context);

        // Slot bases skip setBuilderAlpha and take their colour from the resource alone.
        final IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.pal3_def1_color1_alpha128, ExType.FROM_COLOR_RES_ID).build(context);

        setPrimaryExDrawable(
                b1ExtDrawable
                        .setBoundedExDrawable(primTxtColor)
                        .setBoundedTransExDrawable(trans128PrimColor)
                        .build(context)
        );

        // The secondary and third slots swap resources: this base matches trans128ThirdColor and
        // bt3ExtDrawable matches trans128SecColor.
        final IExtDrawable b2ExtDrawable = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID).build(context);

        setSecondaryExDrawable(
                b2ExtDrawable
                        .setBoundedExDrawable(secTxtColor)
                        .setBoundedTransExDrawable(trans128SecColor)
                        .build(context)
        );

        final IExtDrawable bt3ExtDrawable = new ExtDrawable(R.color.tor1_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID).build(context);

        setThirdExDrawable(
                bt3ExtDrawable
                        .setBoundedExDrawable(thirdTxtColor)
                        .setBoundedTransExDrawable(trans128ThirdColor)
                        .build(context)
        );

        // The fourth base is built inline from pal1_def1_color2 and binds the whitee text colour.
        setForthExDrawable(
                new ExtDrawable(R.color.pal1_def1_color2, ExType.FROM_COLOR_RES_ID)
                        .setBoundedExDrawable(forthTxtColor)
                        .setBoundedTransExDrawable(trans128ForthColor)
                        .build(context)
        );

        // The background uses the bg_rot image resource, which gives the theme its pattern.
        setBackgroundExDrawable(
                new ExtDrawable(R.drawable.bg_rot, ExType.FROM_DRAWABLE_RES_ID)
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

        // The toolbar uses a plain colour resource through the one-argument constructor rather
        // than a drawable.
        setToolbarExDrawable(
                new ExtDrawable(R.color.pal1_def2_color2)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );
    }

}
