/*
 * Stand-in for an obfuscated PayPal MEP name: a payment. a(String) is its currency, b(String) its
 * recipient, a(BigDecimal) its amount, a(f) its invoice data; a(int) is an option the caller sets
 * (to 1) without naming it.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class h implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _currency;
    private String _recipient;
    private BigDecimal _amount;
    private int _intOption;
    private f _invoiceData;

    /** Sets the currency code, e.g. "PLN". */
    public void a(String currency) {
        _currency = currency;
    }

    /** Sets who is paid. */
    public void b(String recipient) {
        _recipient = recipient;
    }

    /** Sets the amount (the caller passes item count times unit price). */
    public void a(BigDecimal amount) {
        _amount = amount;
    }

    /** Records an option the caller sets. */
    public void a(int option) {
        _intOption = option;
    }

    /** Sets the invoice data. */
    public void a(f invoiceData) {
        _invoiceData = invoiceData;
    }
}
