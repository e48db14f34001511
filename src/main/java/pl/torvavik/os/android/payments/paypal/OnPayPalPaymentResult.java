/*
 * Listener contract: an id and an enabled flag, three outcome callbacks, plus k and Serializable;
 * both request codes are strings.
 */
package pl.torvavik.os.android.payments.paypal;

import com.paypal.android.MEP.k;

import java.io.Serializable;

public interface OnPayPalPaymentResult extends k, Serializable {
    String paypalRequestCode = "10802";
    String noRequestCode ="-1";
    boolean isEnabled();
    int getId();
    void paymentSucceeded(String payKey);
    void paymentCanceled();
    void paymentFailed(String errorId, String errorMessage);
}
