package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ITheme;

/**
 * Baza dla motywów
 */
public abstract class BaseTheme implements ITheme {

    /**
     * Ustawienie drawable toolbaru
     *
     * @param toolbarExDrawable ExDrawable toolbaru
     */
    protected  abstract void setToolbarExDrawable(IExtDrawable toolbarExDrawable);

    /**
     * Ustawienie t³a
     *
     * @param backGroundExDrawable drawable t³a
     */
    abstract void setBackgroundExDrawable(IExtDrawable backGroundExDrawable);

    /**
     * Ustawienie 4 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 4.
     */
    protected abstract void setForthExDrawable(IExtDrawable iExtDrawable);

    /**
     * Ustawienie 3 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 3.
     */
    protected abstract void setThirdExDrawable(IExtDrawable iExtDrawable);

    /**
     * Ustawienie 1 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 1.
     */
    protected abstract void setPrimaryExDrawable(IExtDrawable iExtDrawable);

    /**
     * Ustawienie 2 drawable motywu
     *
     * @param iExtDrawable ExDrawable koloru 2.
     */
    protected abstract void setSecondaryExDrawable(IExtDrawable iExtDrawable);

    /**
     * Ustawienie drawable wyró¿nienia negatywnego
     *
     * @param iExtDrawable wyró¿nienia negatywnego.
     */
    protected abstract void setCautionExDrawable(IExtDrawable iExtDrawable);

    /**
     * Ustawienie drawable neutralnego
     *
     * @param iExtDrawable neutralnego.
     */
    protected abstract void setNeutralExDrawable(IExtDrawable iExtDrawable);

    /**
     * Ustawienie drawable dla indeterminate progress bar
     *
     * @param extDrawable ustawiany drawable do progres bara
     */
    protected abstract void setProgressIndeterminateExDrawable(IExtDrawable extDrawable);


    /**
     * Metoda budowania obiektu
     *
     * @param context kontekst
     */
    protected abstract void buildTheme(Context context);

    /**
     * Konstruktor
     */
    public BaseTheme(Context context) {
        // This runs inside the superclass constructor, before any subclass field initializers or
        // constructor bodies. Subclass fields written here must have no initializer, or the
        // initializer would overwrite them afterwards.
        buildTheme(context);
        // Also runs before subclass constructors. Overrides see the state that buildTheme left.
        onBuildThemeDone(context);

    }

    /**
     * Callback po zbudowaniu
     *
     * @param context konstekst
     */
    public void onBuildThemeDone(Context context) {

    }
}
