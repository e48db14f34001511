package pl.torvavik.os.settings;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Skrócony interfejs ustawień
 */
@Keep
public interface IShortSettings {
    /**
     * Zwraca wersję aplikacji
     *
     * @return wersja jako string
     */
    @Keep
    String getVersionString();

    /**
     * Current context of settings
     * @return context
     */
    @Keep
    Context getContext();
}
