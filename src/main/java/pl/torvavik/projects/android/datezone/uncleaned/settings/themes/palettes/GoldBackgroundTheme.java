/*
 * Builds a gold-toned theme for BaseTheme4 in buildTheme. It first builds shared IExtDrawable
 * values: a background image, four text colours and four transparent variants. It then assembles
 * seven slots and passes each to its setter. The primary, secondary, third, fourth and caution
 * slots start from a transparent colour base with a post-build border, a bounded foreground and a
 * bounded transparent variant. The secondary, third and fourth slots also get the background image
 * as a layer at 128, while the background and toolbar slots start from drawable resources instead.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes.palettes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BaseTheme4;

public class GoldBackgroundTheme extends BaseTheme4 {

    /**
     * Forwards the context to BaseTheme4 and keeps no state of its own, so every theme value here
     * comes from buildTheme.
     */
    public GoldBackgroundTheme(Context context) {
        super(context);
    }

    @Override
    protected void buildTheme(Context context) {
        // One instance serves as the background layer of the secondary, third and fourth slots, so
        // changing this resource reaches all three at once.
        final IExtDrawable background = new ExtDrawable(R.drawable.bg, ExType.FROM_DRAWABLE_RES_ID).build(context);

        // primTxtColor feeds the primary slot directly and, through asCopy, the caution,
        // background and toolbar slots.
        final IExtDrawable primTxtColor = new ExtDrawable(R.color.whitee, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable secTxtColor = new ExtDrawable(R.color.gold_light, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def3_color3, ExType.FROM_COLOR_RES_ID).build(context);
        final IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal1_def1_color2, ExType.FROM_COLOR_RES_ID).build(context);

        // Only the first three transparent variants go through setBuilderAlpha(128). The fourth is
        // built without it.
        final IExtDrawable trans128PrimColor = new ExtDrawable(R.color.caution_gold, ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
        // The secondary and third variants use the same resource, so those two slots differ only
        // in their text and border colour.
        final IExtDrawable trans128SecColor = new ExtDrawable(R.color.gold_dark, ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.gold_dark, ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
        final IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal2_def2_color2_alpha128, ExType.FROM_COLOR_RES_ID).build(context);

        // The primary border colour is resolved straight from resources as an int at width 2,
        // while the other bordered slots pass an already built IExtDrawable. This slot has no
        // background image layer.
        setPrimaryExDrawable(
                new ExtDrawable(android.R.color.transparent, ExType.FROM_COLOR_RES_ID)
                        .addPostBuildBorder(context.getResources().getColor(R.color.whitee), 2)
                        .setBoundedTransExDrawable(trans128PrimColor)
                        .setBoundedExDrawable(primTxtColor)
                        .build(context)
        );

        // Border and foreground both use secTxtColor, so one built instance is bound twice in this
        // slot. The third and fourth slots repeat the pattern with their own colour.
        setSecondaryExDrawable(
                new ExtDrawable(android.R.color.transparent, ExType.FROM_COLOR_RES_ID)
                        .addBackgroundLayer(background, 128)
                        .addPostBuildBorder(secTxtColor, 2)
                        .setBoundedTransExDrawable(trans128SecColor)
                        .setBoundedExDrawable(secTxtColor)
                        .build(context)
        );

        setThirdExDrawable(
                new ExtDrawable(android.R.color.transparent, ExType.FROM_COLOR_RES_ID)
                        .addBackgroundLayer(background, 128)
                        .addPostBuildBorder(thirdTxtColor, 2)
                        .setBoundedTransExDrawable(trans128ThirdColor)
                        .setBoundedExDrawable(thirdTxtColor)
                        .build(context)
        );

        setForthExDrawable(
                new ExtDrawable(android.R.color.transparent, ExType.FROM_COLOR_RES_ID)
                        .addBackgroundLayer(background, 128)
                        .addPostBuildBorder(forthTxtColor, 2)
                        .setBoundedTransExDrawable(trans128ForthColor)
                        .setBoundedExDrawable(forthTxtColor)
                        .build(context)
        );

        // Caution doubles the border width to 4, using caution_gold, the same resource as
        // trans128PrimColor. It binds two separate asCopy results of primTxtColor instead of the
        // shared instance held by the primary slot.
        setCautionExDrawable(
                new ExtDrawable(android.R.color.transparent, ExType.FROM_COLOR_RES_ID)
                        .addPostBuildBorder(context.getResources().getColor(R.color.caution_gold), 4)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        // Background and toolbar use the one-argument constructor with a drawable resource and
        // have neither border nor layer.
        setBackgroundExDrawable(
                new ExtDrawable(R.drawable.bg)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        setToolbarExDrawable(
                new ExtDrawable(R.drawable.actionbar_background_gold_trans)
                        .setBoundedExDrawable(primTxtColor.asCopy(context))
                        .setBoundedTransExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );
    }

}
