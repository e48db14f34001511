/*
 * Stand-in for an obfuscated BitPay SDK name: the error a BitPay call reports (an exception with
 * a message).
 */
package com.bitpay.sdk.a;

public class b_2 extends Exception {

    private static final long serialVersionUID = 1L;

    public b_2(String message) {
        super(message);
    }
}
