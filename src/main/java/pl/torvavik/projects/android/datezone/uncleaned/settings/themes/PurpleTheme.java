package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

/**
 * Obiekt fioletowego wygl¹du
 */
public class PurpleTheme implements ITheme {
    /**
     * The fields can be final because this class does not extend BaseTheme. Everything is assigned
     * in its own constructor, and each final field must be assigned exactly once there.
     */
    private final IExtDrawable primExDrawable,secExDrawable,thirdExDrawable,forthExDrawable,
            neutralExDrawable,backgroundExDrawable,cautionExDrawable;

    /**
     * Never changed. 128 of 255 is about half opacity, the same as BaseTheme4's default.
     */
    private int toolbarDrawableAlpha=128;

    private final int actionBarBackgroundRes;

    /**
     * All drawables are built eagerly, so the context must be able to resolve every color resource
     * used here.
     */
    public PurpleTheme(Context context) {
        /*
        text ex drawables
         */
        // primary color drawable
        primExDrawable= new ExtDrawable(R.color.pal2_def2_color3,
                ExType.FROM_COLOR_RES_ID).build(context);

        // secondary color drawable
        secExDrawable= new ExtDrawable(R.color.pal2_def1_color6,
                ExType.FROM_COLOR_RES_ID).build(context);

        // third color drawable
        thirdExDrawable= new ExtDrawable(R.color.pal2_def2_color1,
                ExType.FROM_COLOR_RES_ID).build(context);

        // forth color drawable
        forthExDrawable= new ExtDrawable(R.color.pal1_def2_color2,
                ExType.FROM_COLOR_RES_ID).build(context);

        // neutral key color drawable
        neutralExDrawable=new ExtDrawable(R.color.pal1_def2_color2,
                ExType.FROM_COLOR_RES_ID).build(context);
        /*
        trans[50%] exmplty drawables
         */
        // primary trans128 ex drawable
        new ExtDrawable(R.color.pal2_def2_color3_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        // secondary trans128 ex drawable
        new ExtDrawable(R.color.pal2_def1_color5_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        // third trans128 ex drawable
        new ExtDrawable(R.color.pal2_def2_color1_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        // forth trans128 ex drawable
        new ExtDrawable(R.color.pal1_def2_color2_alpha128,
                ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

        /*
        text ex drawables 2
         */
        // primary color drawable
        new ExtDrawable(R.color.white255,
                ExType.FROM_COLOR_RES_ID).build(context);

        // secondary color drawable
        new ExtDrawable(R.color.blue_1,
                ExType.FROM_COLOR_RES_ID).build(context);

        // third color drawable
        new ExtDrawable(R.color.pal2_def1_color4,
                ExType.FROM_COLOR_RES_ID).build(context);


        // forth color drawable
        new ExtDrawable(R.color.pal2_def1_color4,
                ExType.FROM_COLOR_RES_ID).build(context);



        /*
        zapis drawable
         */
        //ustawienie standardowych kolorów
        backgroundExDrawable=new ExtDrawable(R.color.pal2_def3_color3,
                ExType.FROM_COLOR_RES_ID).build(context);

        //negatywne akcje itp
        cautionExDrawable=new ExtDrawable(R.color.caution).build(context);



        actionBarBackgroundRes = R.drawable.actionbar_background_purple;
    }

    @Override
    public IExtDrawable getPrimExDrawable() {
        return primExDrawable;
    }

    @Override
    public IExtDrawable getSecExDrawable() {
        return secExDrawable;
    }

    @Override
    public IExtDrawable getThirdExDrawable() {
        return thirdExDrawable;
    }

    @Override
    public IExtDrawable getForthExDrawable() {
        return forthExDrawable;
    }

    @Override
    public IExtDrawable getBackgroundExDrawable() {
        return backgroundExDrawable;
    }

    @Override
    public IExtDrawable getCautionExDrawable() {
        return cautionExDrawable;
    }

    @Override
    public IExtDrawable getNeutralExDrawable() {
        return neutralExDrawable;
    }

    /**
     * Getter wartoœci alfa belki toolbara
     *
     * @return wartosæ int alfa
     */
    @Override
    public int getToolbarDrawableAlpha() {
        return toolbarDrawableAlpha;
    }

    /**
     * Getter obiektu drawable toolbara
     *
     * @return IExtDrawable toolbara
     */
    @Override
    public IExtDrawable getToolbarExDrawable() {
        // Always null. Callers must cope with a theme that has no toolbar drawable.
        return null;
    }

    /**
     * Getter obiektu progress bar indeterminate
     *
     * @return IExtDrawable progress bar indeterminate
     */
    @Override
    public IExtDrawable getProgressIndeterminateExDrawable() {
        // Always null. This theme provides no indeterminate progress drawable.
        return null;
    }

    /**
     * @return rozmiar fonta 1
     */
    @Override
    public float getPrimTextSize() {
        // Falls back to 14sp when there is no primary drawable. It is always set in the
        // constructor here.
        return getPrimExDrawable()!=null?getPrimExDrawable().getTextSizeSp():14.0f;
    }

    /**
     * @return rozmiar fonta 2
     */
    @Override
    public float getSecTextSize() {
        return getSecExDrawable()!=null?getSecExDrawable().getTextSizeSp():14.0f;
    }

    /**
     * Ustawienie rozmiaru fonta
     *
     * @param textSizeSpAll rozmiar tekstu w sp
     */
    @Override
    public void setTextSize(float textSizeSpAll) {
        // Only the primary and secondary drawables are resized. Third, forth, neutral, background
        // and caution keep their sizes.
        if(getSecExDrawable()!=null)  getSecExDrawable().setTextSize(null,textSizeSpAll,false);
        if(getPrimExDrawable()!=null)  getPrimExDrawable().setTextSize(null,textSizeSpAll,false);
    }


}
