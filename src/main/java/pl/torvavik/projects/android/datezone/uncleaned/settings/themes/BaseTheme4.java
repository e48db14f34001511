package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.android.drawables.ListAnimationDrawable;
import pl.torvavik.os.android.frames.LogoFrameDrawableList;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

/**
 * Baza dla motywów
 */
public abstract class BaseTheme4 extends BaseTheme {

    /**
     * These have no initializers on purpose. buildTheme assigns them from the BaseTheme
     * constructor, and an initializer would reset them to null once super() returns.
     */
    private IExtDrawable _secColor, _primColor, _cautionColor, _neutralColor, _background,_thirdColor,_forthColor;


    /**
     * Assigned after super() returns, so buildTheme cannot change it. 128 of 255 is about half
     * opacity.
     */
    private int _toolbarDrawableAlpha=128;
    private IExtDrawable _toolbarExDrawable;

    private IExtDrawable _progressIndeterminateExDrawable;

    /**
     * By the time super() returns, buildTheme and onBuildThemeDone have both run.
     */
    public BaseTheme4(Context context) {
        super(context);

    }

    @Override
    public void onBuildThemeDone(Context context) {
        super.onBuildThemeDone(context);
        // Subclasses overriding onBuildThemeDone must call super, or the progress drawable stays
        // null.
        buildDefaultIndeterminateProgressDrawable(context);
    }

    /**
     * Reads _background, so buildTheme must set the background before it returns. The animation
     * frames get the background's bounded drawable bound to them.
     */
    protected void buildDefaultIndeterminateProgressDrawable(Context context){
        LogoFrameDrawableList list=new LogoFrameDrawableList(context);
        ListAnimationDrawable d=new ListAnimationDrawable(list);
        IExtDrawable bbg=UtilsThemes.getBoundedIExtDrawable(_background);
        IExtDrawable cbbg=UtilsThemes.copy(bbg,context);
        // ustawiamy zwartoœæ tla na podstawie tla
        setProgressIndeterminateExDrawable(new ExtDrawable(d).setBoundedExDrawable(
                cbbg).build(context));
    }

    /**
     * Gettery / settery zale¿noœci
     */

    /**
     * Ustawienie drawable tolbaru
     *
     * @param toolbarExDrawable ustawiany drawable toolbaru
     */
    @Override
    protected void setToolbarExDrawable(IExtDrawable toolbarExDrawable){ this._toolbarExDrawable=toolbarExDrawable;}

    /**
     * Ustawienie t³a
     *
     * @param backGroundExDrawable drawable t³a
     */
    @Override
    protected void setBackgroundExDrawable(IExtDrawable backGroundExDrawable) {
        // Read later by buildDefaultIndeterminateProgressDrawable.
        this._background = backGroundExDrawable;
    }

    /**
     * Ustawienie 4 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 4.
     */
    @Override
    protected void setForthExDrawable(IExtDrawable iExtDrawable) {
        this._forthColor = iExtDrawable;
    }

    /**
     * Ustawienie 3 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 3.
     */
    @Override
    protected void setThirdExDrawable(IExtDrawable iExtDrawable) {
        this._thirdColor = iExtDrawable;
    }

    /**
     * Ustawienie 1 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 1.
     */
    @Override
    protected void setPrimaryExDrawable(IExtDrawable iExtDrawable) {
        this._primColor = iExtDrawable;
    }

    /**
     * Ustawienie 2 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 2.
     */
    @Override
    protected void setSecondaryExDrawable(IExtDrawable iExtDrawable) {
        this._secColor = iExtDrawable;
    }

    /**
     * Ustawienie wyró¿nienia negatywnego
     *
     * @param iExtDrawable ExDrawable wyró¿nienia negatywnego.
     */
    @Override
    protected void setCautionExDrawable(IExtDrawable iExtDrawable) {
        this._cautionColor = iExtDrawable;
    }

    /**
     * Ustawienie nautralnego
     *
     * @param iExtDrawable ExDrawable neutralnego.
     */
    @Override
    protected void setNeutralExDrawable(IExtDrawable iExtDrawable) {
        this._neutralColor = iExtDrawable;
    }

    @Override
    public IExtDrawable getPrimExDrawable() {
        return _primColor;
    }

    @Override
    public IExtDrawable getSecExDrawable() {
        return _secColor;
    }

    @Override
    public IExtDrawable getThirdExDrawable() {
        return _thirdColor;
    }

    @Override
    public IExtDrawable getForthExDrawable() {
        return _forthColor;
    }

    @Override
    public IExtDrawable getCautionExDrawable() {
        return _cautionColor;
    }

    @Override
    public IExtDrawable getNeutralExDrawable() {
        return _neutralColor;
    }

    @Override
    public IExtDrawable getBackgroundExDrawable() {
        return _background;
    }

    /**
     * Getter obiektu drawable toolbara
     *
     * @return IExtDrawable toolbara
     */
    @Override
    public IExtDrawable getToolbarExDrawable() {
        return _toolbarExDrawable;
    }

    @Override
    public int getToolbarDrawableAlpha() {
        return _toolbarDrawableAlpha;
    }

    /**
     * Getter obiektu progress bar indeterminate
     *
     * @return IExtDrawable progress bar indeterminate
     */
    @Override
    public IExtDrawable getProgressIndeterminateExDrawable() {
        return _progressIndeterminateExDrawable;
    }

    /**
     * Ustawienie obiektu prgres bar
     *
     * @param extDrawable ustawiany obiekt
     */
    @Override
    protected void setProgressIndeterminateExDrawable(IExtDrawable extDrawable) {
        this._progressIndeterminateExDrawable=extDrawable;
    }

    /**
     * @return rozmiar fonta 1
     */
    @Override
    public float getPrimTextSize() {
        // Falls back to 14sp when no primary drawable is set.
        return getPrimExDrawable()!=null?getPrimExDrawable().getTextSizeSp():14.0f;
    }

    /**
     * @return rozmiar fonta 2
     */
    @Override
    public float getSecTextSize() {
        // Falls back to 14sp when no secondary drawable is set.
        return getSecExDrawable()!=null?getSecExDrawable().getTextSizeSp():14.0f;
    }

    /**
     * Ustawienie rozmiaru fonta
     *
     * @param textSizeSpAll rozmiar tekstu w sp
     */
    @Override
    public void setTextSize(float textSizeSpAll) {
        // Only the primary and secondary drawables are resized. Third, forth, caution and neutral
        // keep their sizes, and null drawables are skipped.
        if(getSecExDrawable()!=null)  getSecExDrawable().setTextSize(null,textSizeSpAll,false);
        if(getPrimExDrawable()!=null)  getPrimExDrawable().setTextSize(null,textSizeSpAll,false);
    }
}
