/*
 * Locale code constants, declared inside an annotation, with US English as the default.
 */
package pl.torvavik.os.android.payments.paypal;

@SuppressWarnings("unused")
public @interface PayPalLocale {
    java.lang.String LOCALE_EN_US = "en_US";
    java.lang.String LOCALE_EN_UK = "en_UK";
    java.lang.String LOCALE_PL_PL = "pl_PL";
    String LOCALE_DEFAULT = LOCALE_EN_US;
}
