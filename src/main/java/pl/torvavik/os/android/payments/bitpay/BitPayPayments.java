package pl.torvavik.os.android.payments.bitpay;

/**
 * {@link BitPayPayment} under the name verify screens call it by.
 */
public class BitPayPayments extends BitPayPayment {
}
