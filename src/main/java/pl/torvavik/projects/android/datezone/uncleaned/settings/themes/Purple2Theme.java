package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

/**
 * Obiekt fioletowego wygl¹du
 */
public class Purple2Theme extends BaseTheme4 {

    /**
     * Every drawable is built by buildTheme, which is called from the BaseTheme constructor before
     * this body runs. The neutral drawable is never set here, so getNeutralExDrawable returns null
     * for this theme.
     */
    public Purple2Theme(Context context) {
        super(context);
    }

    /**
     * Metoda budowania obiektu
     *
     * @param context kontekst
     */
    @Override
    protected void buildTheme(Context context) {
        /*
        text ex drawables
         */
        // color4 ex
        IExtDrawable forthTxtExDrawable= new ExtDrawable(R.color.whitee,
                ExType.FROM_COLOR_RES_ID).build(context);

        // color3 drawable
        IExtDrawable thirdTxtExDrawable= new ExtDrawable(R.color.whitee,
                ExType.FROM_COLOR_RES_ID).build(context);

        // color2 drawable
        IExtDrawable secTxtExDrawable= new ExtDrawable(R.color.pal2_def3_color3,
                ExType.FROM_COLOR_RES_ID).build(context);

        // color 1 drawable
        IExtDrawable primTxtExDrawable= new ExtDrawable(R.color.whitee,
                ExType.FROM_COLOR_RES_ID).build(context);

        //primary color trans
        IExtDrawable primTxtExDrawableTrans= new ExtDrawable(R.color.black,
                ExType.FROM_COLOR_RES_ID).build(context);
/*
transparentne drawable
 */
        // color4 trans128 ex
        IExtDrawable forthExDrawableTrans128= new ExtDrawable(R.color.pal3_def1_color1_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        // color3 trans128 ex
        IExtDrawable thirdExDrawableTrans128= new ExtDrawable(R.color.pal3_def1_color3_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        // Width used for both secondary borders, so the plain and translucent variants match.
        final int secW=2;

        // This must be set before the secondary drawables below take it as their background layer,
        // and inside buildTheme, because BaseTheme4.onBuildThemeDone builds the progress drawable
        // from the background right after this method returns.
        setBackgroundExDrawable(new ExtDrawable(R.color.whiteea,
                ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(primTxtExDrawable.asCopy(context))
                .setBoundedTransExDrawable(primTxtExDrawable.asCopy(context)).build(context));

        // so here we will be merging bg with color
        IExtDrawable secExDrawableTrans128= new ExtDrawable(android.R.color.transparent,
                ExType.FROM_COLOR_RES_ID).addBackgroundLayer(getBackgroundExDrawable(),128)
                .addPostBuildBorder(
                        secTxtExDrawable,secW).build(context);

        // primary trans ex (not used)
        new ExtDrawable(R.color.pal3_def1_color5_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        /*
        zapis drawable
         */
        //forth color drawable
        setForthExDrawable(new ExtDrawable(R.color.pal3_def1_color1,
                ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(
                forthTxtExDrawable)
                .setBoundedTransExDrawable(forthExDrawableTrans128).build(context));

        //third color drawable
        setThirdExDrawable(new ExtDrawable(R.color.pal3_def1_color3,
                ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(
                thirdTxtExDrawable)
                .setBoundedTransExDrawable(thirdExDrawableTrans128).build(context));

        // second color drawable
        setSecondaryExDrawable(new ExtDrawable(android.R.color.transparent,ExType.FROM_COLOR_RES_ID)
                .addBackgroundLayer(getBackgroundExDrawable(),0)
                .addPostBuildBorder(secTxtExDrawable,secW)
                .setBoundedExDrawable(secTxtExDrawable)
                .setBoundedTransExDrawable(secExDrawableTrans128).build(context));


        // primary color drawable
        setPrimaryExDrawable(new ExtDrawable(R.color.pal3_def1_color5,
                ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(
                primTxtExDrawable)
                .setBoundedTransExDrawable(primTxtExDrawableTrans).build(context));


        // Only the drawable is set here. The toolbar alpha stays at BaseTheme4's 128.
        setToolbarExDrawable(new ExtDrawable(R.color.pal3_def2_color5)
                .setBoundedExDrawable(primTxtExDrawable.asCopy(context))
                .setBoundedTransExDrawable(primTxtExDrawable.asCopy(context)).build(context));


        // This border overload takes a resolved color value, not a drawable. The caution border is
        // 4 wide, against secW of 2 for the secondary border.
        int cautionColor=context.getResources().getColor(R.color.caution);
        // caution drawable
        setCautionExDrawable(new ExtDrawable(android.R.color.transparent,ExType.FROM_COLOR_RES_ID)
                .addPostBuildBorder(cautionColor,4)
                .setBoundedExDrawable(
                        new ExtDrawable(R.color.caution).build(context))
                .setBoundedTransExDrawable(new ExtDrawable(R.color.caution)
                        .build(context)).build(context));
    }
}
