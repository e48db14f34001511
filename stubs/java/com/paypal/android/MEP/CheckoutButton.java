/*
 * Stand-in for the PayPal MEP checkout button (com.paypal.android.MEP.CheckoutButton): a clickable
 * row holding its label view, the field m (a TextView reading "PayPal"), which callers reach by
 * reflection to put their own text on the button; the app gives the row its own click listener.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckoutButton extends LinearLayout {

    /** The button's label (the library's obfuscated name, read by callers through reflection). */
    private final TextView m;

    public CheckoutButton(Context context) {
        super(context);
        setClickable(true);
        m = new TextView(context);
        m.setText("PayPal");
        addView(m);
    }
}
