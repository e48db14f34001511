/*
 * Stand-in for an obfuscated PayPal MEP name: the invoice data of a payment. a(BigDecimal) is its
 * tax (the caller passes its tax amount), a(ArrayList) its line items.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class f implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal _tax;
    private ArrayList<g> _items = new ArrayList<>();

    /** Sets the tax amount. */
    public void a(BigDecimal tax) {
        _tax = tax;
    }

    /** Sets the line items. */
    public void a(ArrayList<g> items) {
        _items = items != null ? new ArrayList<>(items) : new ArrayList<g>();
    }
}
