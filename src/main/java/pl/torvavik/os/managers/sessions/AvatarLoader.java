package pl.torvavik.os.managers.sessions;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

/**
 * Interfejs ładowania avatarów
 */
public interface AvatarLoader<C extends IContainer<C>> extends IContainer<C> {


    /**
     * Interfejs callback
     */
    interface AvatarCallback
    {
        /**
         * Wywołane po pobraniu obrazu
         * @return true jeśli nie przerwano wyświetlania
         */
        boolean onAvatarReady(Drawable drawable);

        /**
         * Used for notifySourceChanged
         * @return session manager
         */
        ISessionManager getSessionManager();

        /**
         * Used for notifySourceChanged
         * @return activity
         */
        Activity getActivity();

        /**
         * Used for notifySourceChanged
         * @return avatar imageview
         */
        ImageView getImageView();

    }

    @interface AvatarFlags
    {
        /**
         * flag - avatar bez wyboru
         */
        public static final int FROM_NONE = 0;
        /**
         * flag - avatar brany z cache danych
         */
        public static final int FROM_CACHE = 1;
        /**
         * flag - avatar z sieci
         */
        public static final int FROM_WEB = 2;
        /**
         * flag - avatar z dysku
         */
        public static final int FROM_FILE = 4;
        /**
         * flag - avatar z uri
         */
        public static final int FROM_URI = 8;
    }

    /**
     * Zwraca drawable avatara dla wskazanego obrazka
     *
     * @param imageView obrazek avatara
     * @return drawable
     */
    Drawable getAvatarDrawable(ImageView imageView);


    /**
     * Zwraca drawable avatara danego uzytkownika
     *
     * @param context  context
     * @param userData dane uzytkownika
     * @return drawable
     */
    Drawable getAvatarGenDrawable(Context context, IBaseData userData, String unknownUser);

    /**
     * Zwraca drawable resourca
     *
     * @param context context
     * @param resId   resource id
     * @return drawable
     */
    Drawable getCachedDrawableAsBitmap(Context context, int resId);


    /**
     * Ustawia avatar na danym obrazie zgodnie z podaną URI.
     *
     * @param context application context
     * @param avatar  Uri obrazka reprezentującego avatar
     * @param imageView    obrazek, który musi wyświetlić avatar
     */
    void setAvatarFromUri(Context context, Uri avatar, ImageView imageView);

    /**
     * Ustawia skąd wczytywać avatar
     *
     * @param flags oflagowane źródło
     */
    void setShowAvatarFrom(int flags);

    /**
     * Getter flag z których miejsc wybrano ładowanie avatarów
     *
     * @return dodane oflagowane źródło
     */
    int getShowAvatarFrom();


    /**
     * Ustawia cel avatara, zarządza powiadomieniami
     *
     * @param callback CallBack
     * @param source   skąd wybrano
     */
    void notifySourceChanged(final AvatarLoader.AvatarCallback callback, final
    @AvatarFlags int source);


    boolean isNone();

    /**
     * Inicjalizowanie fetchera
     *
     * @param context kontekst startu
     */
    void initialize(Context context);

}
