/*
 * Stand-in for an obfuscated PayPal MEP name: one line item of an invoice. a(String) is its name,
 * a(int) its quantity, b(BigDecimal) its unit price, a(BigDecimal) its total price.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class g implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private int _quantity;
    private BigDecimal _unitPrice;
    private BigDecimal _totalPrice;

    /** Sets the item's name. */
    public void a(String name) {
        _name = name;
    }

    /** Sets how many are bought. */
    public void a(int quantity) {
        _quantity = quantity;
    }

    /** Sets the price of one item. */
    public void b(BigDecimal unitPrice) {
        _unitPrice = unitPrice;
    }

    /** Sets the price of all of them. */
    public void a(BigDecimal totalPrice) {
        _totalPrice = totalPrice;
    }
}
