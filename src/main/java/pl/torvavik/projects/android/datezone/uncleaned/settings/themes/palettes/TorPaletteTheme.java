/*
 * Builds a theme for BaseTheme4 whose buildTheme uses the same resources, in the same order, as
 * TorMonochromeTheme. It prepares four transparent variants at builder alpha 128 and four text
 * colours: three white and one black. It then builds a base per slot, binds a foreground and a
 * transparent variant, and rebuilds it before the setter. The background comes from
 * ExtDrawable(-1, false) and binds copies of the black colour.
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

public class TorPaletteTheme extends BaseTheme4 {

    public TorPaletteTheme(Context context) {
        super(context);
    }

    /**
     * Converts bg to a Bitmap via UtilsDrawable and returns a RoundCornersDrawable around it.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    @Override
    protected void buildTheme(Context context) {
        final IExtDrawable trans128PrimColor = new ExtDrawable(R.color.tor1_def2_color3_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor4_def1_color2_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        // This variant reads a resource without the alpha128 suffix, yet it is built at builder
        // alpha 128 like the rest.
        final IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor1_def2_color4, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ForthColor = new ExtDrawable(R.color.tor4_def1_color1_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        // primTxtColor, secTxtColor and thirdTxtColor share the white resource, so any of them
        // gives the same colour.
        final IExtDrawable primTxtColor = new ExtDrawable(R.color.white, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable secTxtColor = new ExtDrawable(R.color.white, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable thirdTxtColor = new ExtDrawable(R.color.white, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable forthTxtColor = new ExtDrawable(R.color.black, ExType.FROM_COLOR_RES_ID).build(context);

        final IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.tor1_def2_color5, ExType.FROM_COLOR_RES_ID).build(context);

        // The primary slot binds thirdTxtColor rather than primTxtColor. Because both use the
        // white resource the result is unchanged, and the third slot binds the same instance.
        setPrimaryExDrawable(
                b1ExtDrawable
                        .setBoundedExDrawable(thirdTxtColor)
                        .setBoundedTransExDrawable(trans128PrimColor)
                        .build(context)
        );

        // This secondary base and trans128SecColor come from different tor4 resources.
        final IExtDrawable b2ExtDrawable = new ExtDrawable(R.color.tor4_def1_color4, ExType.FROM_COLOR_RES_ID).build(context);

        setSecondaryExDrawable(
                b2ExtDrawable
                        .setBoundedExDrawable(secTxtColor)
                        .setBoundedTransExDrawable(trans128SecColor)
                        .build(context)
        );

        final IExtDrawable bt3ExtDrawable = new ExtDrawable(R.color.tor1_def2_color3, ExType.FROM_COLOR_RES_ID).build(context);

        setThirdExDrawable(
                bt3ExtDrawable
                        .setBoundedExDrawable(thirdTxtColor)
                        .setBoundedTransExDrawable(trans128ThirdColor)
                        .build(context)
        );

        setForthExDrawable(
                new ExtDrawable(R.color.tor1_def2_color7, ExType.FROM_COLOR_RES_ID)
                        .setBoundedExDrawable(forthTxtColor)
                        .setBoundedTransExDrawable(trans128ForthColor)
                        .build(context)
        );

        // The background is built from the (-1, false) constructor instead of a resource id. Its
        // two bound values are separate asCopy results of forthTxtColor, the black one.
        setBackgroundExDrawable(
                new ExtDrawable(-1, false)
                        .setBoundedExDrawable(forthTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(forthTxtColor.asCopy(context))
                        .build(context)
        );

        // The caution and toolbar slots bind copies of primTxtColor, so their text stays white
        // while the background's is black.
        setCautionExDrawable(
                new ExtDrawable(R.color.caution)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        setToolbarExDrawable(
                new ExtDrawable(R.color.pal1_def2_color2)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );
    }

}
