/*
 * Stand-in for an obfuscated PayPal MEP (mobile payments library) name: the delegate that hears
 * how a checkout ended. Its members are those the app's implementation overrides.
 */
package com.paypal.android.MEP;

public interface k {

    /** The payment went through. */
    void onPaymentSucceeded(String payKey, String paymentStatus);

    /** The payment failed. */
    void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID,
                         String errorMessage);

    /** The buyer cancelled the payment. */
    void onPaymentCanceled(String paymentStatus);
}
