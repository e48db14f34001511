package pl.torvavik.os.dotpay.currency;

import java.util.Currency;

/**
 * The type Currency exchange. Manual Exchange rates.
 */
public class CurrencyExchange {

    /**
     * Gets exchange rate.
     * / 1 pln = 40.0 G
     * / ex1. 1 pln = 40 G
     * / 1 G = 0.025 pln
     * / 1 usd = = 160.0 G
     * / ex1: 1 usd = 160 G
     * / 1 G = 0.00625 usd
     *
     * @param currency   the currency
     * @param toCurrency the to currency
     * @return the exchange rate
     */
    public static double getExchangeRate(Currency currency, boolean toCurrency) {
        // A null currency or code becomes "unknown", because switching on a null String throws
        // NullPointerException. It then falls to the default and throws.
        String currencyCode = currency != null ? currency.getCurrencyCode() : null;
        switch (currencyCode != null ? currencyCode : "unknown") {
            case CurrencyCodes.plnCode:
                // When toCurrency is true, this returns G per currency unit. Otherwise it returns
                // currency units per G. For example, 1/40 = 0.025.
                return toCurrency ?
                        40.0 :  //1 PLN = 40G
                        0.025; //1 G = 0.025 PLN
            case CurrencyCodes.usdCode:  //1 $ = 160 G
                return (toCurrency) ?
                        160.0 :  //1 $ = 160G
                 0.00625; //1 G = 0.00625 $
            default:
                throw new UnsupportedOperationException("Cant exchange this currency type: " + currencyCode);
        }
    }
}
