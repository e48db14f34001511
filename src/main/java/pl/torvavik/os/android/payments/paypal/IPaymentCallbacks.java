package pl.torvavik.os.android.payments.paypal;

/**
 * Payment result callbacks as settings screens hold them; {@link PayPalPaymentCallbacks} is one.
 */
public interface IPaymentCallbacks extends OnPayPalPaymentResult {
}
