/*
 * Default theme, built in buildTheme, which BaseTheme's constructor calls before
 * BaseTheme4.onBuildThemeDone builds the progress drawable from the background. Each of the four
 * colour slots gets a base colour drawable, a half-transparent companion bound as its trans
 * drawable and a text colour drawable bound as its ex drawable. Background and caution are bound
 * to asCopy results of the primary's text drawable and of the primary drawable. Toolbar and
 * neutral are never set, so their getters return null.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

/**
 * Obiekt defaultowego wygl¹du
 */
public class DefaultTheme extends BaseTheme4 {

    /**
     * super runs buildTheme before this class's own field initialisers, so any field added here
     * would still hold its default value inside buildTheme.
     */
    public DefaultTheme(Context context) {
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
        transparent exmplty drawables
        */
        IExtDrawable primaryExDrawable=new ExtDrawable(
                android.R.color.transparent,
                ExType.FROM_COLOR_RES_ID
        ).build(context);

        IExtDrawable secondaryExDrawable=
                new ExtDrawable(
                        R.color.grey,
                        ExType.FROM_COLOR_RES_ID
                ).build(context);

        IExtDrawable thirdExDrawable=
                new ExtDrawable(
                        R.color.black,
                        ExType.FROM_COLOR_RES_ID
                ).build(context);


        IExtDrawable forthExDrawable=
                new ExtDrawable(
                        R.color.black,
                        ExType.FROM_COLOR_RES_ID
                ).build(context);

        /*
        trans[50%] exmplty drawables
         */
        IExtDrawable primTransExDrawable=new ExtDrawable(
                        R.color.pal1_def2_color2_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
        // Alpha 128 out of 255 gives roughly 50 percent opacity. All four trans companions use the
        // same colour resource.
        primaryExDrawable.setBoundedTransExDrawable(primTransExDrawable);


        IExtDrawable secTransExDrawable=
                new ExtDrawable(
                        R.color.pal1_def2_color2_alpha128,
                        ExType.FROM_COLOR_RES_ID
                ).setBuilderAlpha(128).build(context);
        secondaryExDrawable.setBoundedTransExDrawable(secTransExDrawable);


        IExtDrawable thirdTransExDrawable=
                new ExtDrawable(
                        R.color.pal1_def2_color2_alpha128,
                        ExType.FROM_COLOR_RES_ID
                ).setBuilderAlpha(128).build(context);

        thirdExDrawable.setBoundedTransExDrawable(thirdTransExDrawable);


        IExtDrawable forthTransExDrawable=
                new ExtDrawable(
                        R.color.pal1_def2_color2_alpha128,
                        ExType.FROM_COLOR_RES_ID
                ).setBuilderAlpha(128).build(context);

        forthExDrawable.setBoundedTransExDrawable(forthTransExDrawable);

        /*
        text ex drawables
        */
        IExtDrawable primExDrawable= new ExtDrawable(R.color.white255,
                ExType.FROM_COLOR_RES_ID).build(context);
        // White text drawable over the transparent primary base.
        primaryExDrawable.setBoundedExDrawable(primExDrawable);

        IExtDrawable secExDrawable2= new ExtDrawable(R.color.blue_1,
                ExType.FROM_COLOR_RES_ID).build(context);
        secondaryExDrawable.setBoundedExDrawable(secExDrawable2);

        IExtDrawable secExDrawable= new ExtDrawable(R.color.pal2_def3_color3,
                ExType.FROM_COLOR_RES_ID).build(context);
        thirdExDrawable.setBoundedExDrawable(secExDrawable);

        IExtDrawable exDa2= new ExtDrawable(R.color.pal1_def1_color2,
                ExType.FROM_COLOR_RES_ID).build(context);
        forthExDrawable.setBoundedExDrawable(exDa2);

        IExtDrawable backGroundDrawable=new ExtDrawable(
                R.color.black,
                ExType.FROM_COLOR_RES_ID).build(context);
        // This runs after primaryExDrawable has its text and trans drawables bound; moving it
        // earlier would give asCopy a primary without them.
        backGroundDrawable.setBoundedExDrawable(primExDrawable.asCopy(context));
        backGroundDrawable.setBoundedTransExDrawable(primaryExDrawable.asCopy(context));



        /*
        zapis drawable
         */
        setPrimaryExDrawable(primaryExDrawable);
        setSecondaryExDrawable(secondaryExDrawable);
        setThirdExDrawable(thirdExDrawable);
        setForthExDrawable(forthExDrawable);
        // The background must be set inside buildTheme. onBuildThemeDone reads it right after this
        // method returns to build the progress drawable.
        setBackgroundExDrawable(backGroundDrawable);

        // Unlike the other drawables here, this one is built with the single-argument constructor,
        // without an ExType.
        IExtDrawable cautionDrawable=new ExtDrawable(R.color.caution).build(context);
        cautionDrawable.setBoundedExDrawable(primExDrawable.asCopy(context));
        cautionDrawable.setBoundedTransExDrawable(primaryExDrawable.asCopy(context));
        //negatywne akcje itp
        setCautionExDrawable(cautionDrawable);
    }
}
