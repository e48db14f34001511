package pl.torvavik.base.common.constrains.http;

/**
 * Interface{@link Locales} defines Languages and Locales
 */
@SuppressWarnings("all")
public interface Locales {
    /**
     * LOCALE_PL_PL[pl-PL]
     */
    String LOCALE_PL_PL = "pl-PL";

    /**
     * COUNTRY_PL[PL]
     */
    String COUNTRY_PL = "PL";

    /**
     * LANGUAGE_PL[pl]
     */
    String LANGUAGE_PL = "pl";

    /**
     * LOCALE_EN_US[en-US]
     */
    String LOCALE_EN_US = "en-US";


    /**
     * LANGUAGE_EN[en]
     */
    String LANGUAGE_EN = "en";
    /**
     * LANGUAGE_EN_DEFAULT [en]
     */
    String LANGUAGE_EN_DEFAULT = LANGUAGE_EN;

    /**
     * DEVICE[device]
     */
    String DEVICE = "device";
}
