package pl.torvavik.os.dotpay.currency;

/**
 * The interface Currency codes.
 */
public interface CurrencyCodes {
    /**
     * Only plnCode and usdCode have rates in CurrencyExchange.
     */
    String dzCode = "DZ";
    String plnCode = "PLN";
    String usdCode = "USD";
}
