/*
 * Stand-in for the BitPay SDK's invoice (com.bitpay.sdk.model.Invoice): price and currency, with
 * g(String) setting the pos data and h(String) the notification url (both return the invoice);
 * r() is the invoice id and t() its status, which stay unset until the BitPay server answers for
 * the invoice (it is not reached here, so an invoice is never "paid").
 */
package com.bitpay.sdk.model;

import java.io.Serializable;

public class Invoice implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double _price;
    private final String _currency;
    private String _posData;
    private String _notificationUrl;
    private String _id;
    private String _status;

    public Invoice(double price, String currency) {
        _price = price;
        _currency = currency;
    }

    /** Sets the pos data passed back in notifications. */
    public Invoice g(String posData) {
        _posData = posData;
        return this;
    }

    /** Sets the url the server notifies of status changes. */
    public Invoice h(String notificationUrl) {
        _notificationUrl = notificationUrl;
        return this;
    }

    /** The id the server gave the invoice, or null. */
    public String r() {
        return _id;
    }

    /** The invoice's status as the server last gave it, or null. */
    public String t() {
        return _status;
    }
}
