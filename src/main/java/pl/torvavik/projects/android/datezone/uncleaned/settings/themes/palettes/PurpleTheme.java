/*
 * Sets up a purple-toned theme by assigning an ExtDrawable to each slot of BaseTheme4. buildTheme
 * starts with four translucent colors at builder alpha 128 and four text colors, each built with
 * the given context. For every slot it then creates a fill, attaches one text color and one
 * translucent color through the two bounding calls, builds again and passes the result to the slot
 * setter. The caution and toolbar fills come from one-argument ExtDrawable constructors, with
 * caution_purple and actionbar_background_purple3 as inputs. getShapeCornerDrawable is separate
 * and returns a rounded bitmap wrapper around a given drawable.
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

public class PurpleTheme extends BaseTheme4 {

    /**
     * Passes the context on to BaseTheme4 and does nothing else.
     */
    public PurpleTheme(Context context) {
        super(context);
    }

    /**
     * Draws bg into a Bitmap with UtilsDrawable.drawableToBitmap and returns a
     * RoundCornersDrawable around it.
     */
    protected Drawable getShapeCornerDrawable(Drawable bg) {
        Bitmap bitmap = UtilsDrawable.drawableToBitmap(bg);
        return new RoundCornersDrawable(bitmap);
    }

    /**
     * The slot setters receive finished values, each built after both of its bounded drawables
     * were set.
     */
    @Override
    protected void buildTheme(final Context context) {

        // The three tor translucent colors read alpha128 resources, and forth reads
        // pal1_def2_color1; all four get builder alpha 128.
        IExtDrawable trans128PrimColor = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128SecColor = new ExtDrawable(R.color.tor1_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal1_def2_color1, ExType.FROM_COLOR_RES_ID)
                .setBuilderAlpha(128)
                .build(context);

        // The four text colors each come from a different resource: pal2_def1_color6, blue_88,
        // pal2_def1_color4 and whitee.
        IExtDrawable primTxtColor = new ExtDrawable(R.color.pal2_def1_color6, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_88, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def1_color4, ExType.FROM_COLOR_RES_ID).build(context);
        IExtDrawable forthTxtColor = new ExtDrawable(R.color.whitee, ExType.FROM_COLOR_RES_ID).build(context);

        // The primary fill reads an alpha128 resource but gets no setBuilderAlpha call, unlike the
        // translucent colors above.
        IExtDrawable b1ExtDrawable = new ExtDrawable(R.color.tor3_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
        .build(context);
        setPrimaryExDrawable(
                b1ExtDrawable.setBoundedExDrawable(
                        primTxtColor
                ).setBoundedTransExDrawable(
                        trans128PrimColor
                ).build(context)
        );

        // The secondary fill reads the tor2 resource that also backs trans128ThirdColor.
        IExtDrawable b2ExtDrawable = new ExtDrawable(R.color.tor2_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
        .build(context);
        setSecondaryExDrawable(
                b2ExtDrawable.setBoundedExDrawable(
                        secTxtColor
                ).setBoundedTransExDrawable(
                        trans128SecColor
                ).build(context)
        );

        // The third fill uses the tor1 resource that also backs trans128SecColor.
        IExtDrawable bt3ExtDrawable = new ExtDrawable(R.color.tor1_def2_color7_alpha128, ExType.FROM_COLOR_RES_ID)
        .build(context);

        setThirdExDrawable(
                bt3ExtDrawable.setBoundedExDrawable(
                        thirdTxtColor
                ).setBoundedTransExDrawable(
                        trans128ThirdColor
                ).build(context)
        );

        // The forth slot is built inline from pal1_def1_color2, with whitee text.
        setForthExDrawable(
                new ExtDrawable(R.color.pal1_def1_color2, ExType.FROM_COLOR_RES_ID)
                        .setBoundedExDrawable(
                                forthTxtColor
                        ).setBoundedTransExDrawable(
                        trans128ForthColor
                ).build(context)
        );

        // whitee is built once before binding and again after. Both of its bound drawables are
        // asCopy results of primTxtColor.
        setBackgroundExDrawable(
                new ExtDrawable(
                        R.color.whitee).build(context)
                        .setBoundedExDrawable(
                                primTxtColor.asCopy(context)
                        ).setBoundedTransExDrawable(
                        primTxtColor.asCopy(context)
                ).build(context)
        );

        // The caution text is a freshly built whitee color rather than forthTxtColor, and its
        // translucent part copies primTxtColor.
        setCautionExDrawable(
                new ExtDrawable(R.color.caution_purple).setBoundedExDrawable(
                        new ExtDrawable(R.color.whitee).build(context)
                )
                        .setBoundedTransExDrawable(
                                primTxtColor.asCopy(context)
                        ).build(context)
        );

        // The toolbar uses the drawable resource actionbar_background_purple3 and binds two copies
        // of primTxtColor.
        setToolbarExDrawable(
                new ExtDrawable(R.drawable.actionbar_background_purple3)
                        .setBoundedExDrawable(
                                primTxtColor.asCopy(context)
                        ).setBoundedTransExDrawable(
                        primTxtColor.asCopy(context)
                ).build(context)
        );
    }


}
