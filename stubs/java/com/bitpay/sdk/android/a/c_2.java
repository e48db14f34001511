/*
 * Stand-in for an obfuscated BitPay SDK name: the callback of an invoice creation.
 */
package com.bitpay.sdk.android.a;

import com.bitpay.sdk.a.b_2;
import com.bitpay.sdk.model.Invoice;

public interface c_2 {

    /** The invoice was created. */
    void onSuccess(Invoice invoice);

    /** The invoice could not be created. */
    void onError(b_2 e);
}
