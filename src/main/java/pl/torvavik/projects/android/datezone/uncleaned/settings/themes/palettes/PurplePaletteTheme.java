/*
 * Builds a purple theme for BaseTheme4. buildTheme prepares four transparent variants at builder
 * alpha 128 and three text colours. For each slot it builds a base IExtDrawable, binds a
 * foreground and a transparent variant to it, and builds it again before handing it to the setter.
 * The background slot comes from the pantone drawable, and the toolbar comes from a one-argument
 * drawable constructor. The fourth and caution slots bind a freshly built whitee foreground.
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

public class PurplePaletteTheme extends BaseTheme4 {

    public PurplePaletteTheme(Context context) {
        super(context);
    }

    /**
     * Turns bg into a Bitmap with UtilsDrawable and wraps it in a RoundCornersDrawable, returning
     * a new drawable.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    @Override
    protected void buildTheme(Context context) {
        final IExtDrawable trans128PrimColor = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor1_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);
        // This resource lacks the alpha128 suffix but still passes through setBuilderAlpha(128),
        // like the other three variants.
        final IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal1_def2_color1, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128).build(context);

        // Only three text colours are kept as variables; the fourth slot binds whitee instead.
        final IExtDrawable primTxtColor = new ExtDrawable(R.color.pal2_def1_color6, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_88, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def1_color4, ExType.FROM_COLOR_RES_ID).build(context);
        new ExtDrawable(R.color.pal1_def1_color2, ExType.FROM_COLOR_RES_ID).build(context);

        // Slot bases are built without setBuilderAlpha, unlike the transparent variants above. The
        // primary base and trans128PrimColor share one resource.
        final IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID).build(context);

        setPrimaryExDrawable(
                b1ExtDrawable
                        .setBoundedExDrawable(primTxtColor)
                        .setBoundedTransExDrawable(trans128PrimColor)
                        .build(context)
        );

        // The secondary and third slots swap resources. This base matches trans128ThirdColor, and
        // bt3ExtDrawable matches trans128SecColor, so each slot's transparent variant is the other
        // slot's base colour.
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

        setForthExDrawable(
                new ExtDrawable(R.color.pal1_def1_color2, ExType.FROM_COLOR_RES_ID)
                        .setBoundedExDrawable(new ExtDrawable(R.color.whitee)
                                .build(context))
                        .setBoundedTransExDrawable(trans128ForthColor)
                        .build(context)
        );

        // The background image uses FROM_DRAWABLE_RES_ID explicitly, and both bound values are
        // separate asCopy results of primTxtColor.
        setBackgroundExDrawable(
                new ExtDrawable(R.drawable.pantone, ExType.FROM_DRAWABLE_RES_ID)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        // The caution foreground is a new whitee colour, while its transparent variant stays a
        // copy of primTxtColor.
        setCautionExDrawable(
                new ExtDrawable(R.color.caution)
                        .setBoundedExDrawable(new ExtDrawable(R.color.whitee).build(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        setToolbarExDrawable(
                new ExtDrawable(R.drawable.actionbar_background_purple3)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );
    }

}
