/*
 * Stand-in for the PayPal MEP checkout button (com.paypal.android.MEP.CheckoutButton): a plain
 * button labelled "PayPal" that the app gives its own click listener.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

    public CheckoutButton(Context context) {
        super(context);
        setText("PayPal");
    }
}
