/*
 * Stand-in for the BitPay SDK's invoice screen (com.bitpay.sdk.android.InvoiceActivity): it shows
 * the id and status of the invoice passed under the extra "invoice". As the BitPay server is not
 * reached here, no invoice is ever created, so nothing starts this screen in practice.
 */
package com.bitpay.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bitpay.sdk.model.Invoice;

public class InvoiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Invoice invoice = (Invoice) getIntent().getSerializableExtra("invoice");
        TextView text = new TextView(this);
        text.setText(invoice != null
                ? "Invoice " + invoice.r() + ": " + invoice.t()
                : "No invoice");
        setContentView(text);
    }
}
