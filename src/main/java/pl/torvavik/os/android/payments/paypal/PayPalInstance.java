/*
 * Keeps one process-wide PayPalCheckout and builds PayPal checkout buttons around it.
 * initPayPalInstance must run first: it creates the checkout from the app id, sets its language
 * from the settings and initialises the library with a context. The public createPayment and
 * createNoNamedPayment get a button from that checkout and add it to the given parent. On click,
 * the button builds a payment from the item values and starts checkout, with the result going to
 * the OnPayPalPaymentResult. Each failure (no instance, no parent, no button) goes to
 * paymentFailed under the "initError" key and is logged as a warning, and the method returns null.
 */
package pl.torvavik.os.android.payments.paypal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ch.qos.logback.classic.Logger;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.h;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.settings.ISettings;

public class PayPalInstance {
    /**
     * Every failure reported to OnPayPalPaymentResult by this class uses this key, so callers can
     * tell setup errors apart by it.
     */
    private final static String INIT_ERROR_KEY = "initError";
    private final static String NOT_INITIALIZED_MESSAGE = "Payment Gateway not initialized call PayPalInstance.initPayPalInstance(Context context, @PayPalAppId String payPalAppId)";
    private final static String NO_PARENT_MESSAGE = "Specified in  PayPalInstance.createPayment(...) parent to add payment button can't be null";
    private final static String NO_BUTTON_MESSAGE = "Specified in  PayPalInstance.createPayment(...) button to add to parent can't be null";


    @SuppressWarnings("all")
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }


    /**
     * Assigned only in initPayPalInstance and only while still null, so the first app id and
     * context given are the ones used for the life of the process.
     */
    private static PayPalCheckout instance = null;

    protected static PayPalCheckout getPayPalInit() {
        return instance;
    }


    /**
     * Calling this again while an instance exists does nothing, even with a different app id or
     * settings.
     */
    public static void initPayPalInstance(Context context, @PayPalCredentials String payPalAppId, ISettings settings) {
        if (instance == null) {
            instance = new PayPalCheckout(payPalAppId);

            // set resource locale string to default device locale
            instance.setLangAsDevice(settings);
            // The language is set before the library is initialised, so the library starts with
            // the language taken from the settings.
            instance.initLibrary(context);
        }
    }


    /**
     * Returns null when initPayPalInstance has not run, which createPayment then reports as a
     * missing button.
     */
    protected static CheckoutButton getCheckoutButton(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        PayPalCheckout instance = getPayPalInit();
        return instance != null ? instance.getPayPalButton(context, parent, onClickListener) : null;
    }

    /**
     * Same as the full overload with a null single item name.
     */
    protected static CheckoutButton createPayment(final PayPalCheckout payPalInit, final String recipient, final String currencyType,
                                                  final String itemAmount, final int itemCount, final String taxAmount,
                                                  ViewGroup parentToAddButton, final OnPayPalPaymentResult iOnPayPalPaymentResult) {
        return PayPalInstance.createPayment(payPalInit, recipient, currencyType, itemAmount, itemCount, taxAmount, null, parentToAddButton, iOnPayPalPaymentResult);
    }

    /**
     * The click listener captures all payment values now, so the payment is built at click time
     * from these values and not from any later state.
     */
    protected static CheckoutButton createPayment(final PayPalCheckout payPalInit, final String recipient, final String currencyType,
                                                  final String itemAmount, final int itemCount, final String taxAmount,
                                                  final String singleItemName, ViewGroup parentToAddButton, final OnPayPalPaymentResult iOnPayPalPaymentResult) {
        // without a parent no button is created, the failure is reported below
        CheckoutButton payPalButton = parentToAddButton == null ? null : getCheckoutButton(parentToAddButton.getContext(), parentToAddButton, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The public overloads always pass a non-null checkout here, so this branch only
                // runs when the protected overload is called with null.
                if (payPalInit != null) {

                    h payment = payPalInit.createPayPalPayment(recipient, currencyType, itemAmount, itemCount, taxAmount, singleItemName);
                    payPalInit.startCheckout(v.getContext(), payment, iOnPayPalPaymentResult);
                } else {
                    if (iOnPayPalPaymentResult != null) {
                        iOnPayPalPaymentResult.paymentFailed(INIT_ERROR_KEY, NOT_INITIALIZED_MESSAGE);
                    }
                    getLogger().warn(NOT_INITIALIZED_MESSAGE);
                }
            }
        });
        // add to parent
        if (parentToAddButton != null && payPalButton != null) {
            parentToAddButton.addView(payPalButton);
        } else {
            if (iOnPayPalPaymentResult != null) {
                // With no parent, the message is NO_PARENT_MESSAGE followed by
                // AsciiStrings.STRING_SPACE and NO_BUTTON_MESSAGE. With a parent but no button,
                // for example before initialisation, only the space-prefixed NO_BUTTON_MESSAGE
                // remains.
                String message = ((parentToAddButton == null) ? NO_PARENT_MESSAGE : AsciiStrings.STRING_EMPTY) + ((payPalButton == null) ? (AsciiStrings.STRING_SPACE + NO_BUTTON_MESSAGE) : AsciiStrings.STRING_EMPTY);
                iOnPayPalPaymentResult.paymentFailed(INIT_ERROR_KEY, message);
            }
            getLogger().warn(NO_PARENT_MESSAGE);
        }
        return payPalButton;
    }

    /**
     * Creates a payment whose single item name is null.
     */
    public static CheckoutButton createNoNamedPayment(final String recipient, final String currencyType, final String itemAmount, final int itemCount,
                                                      final String taxAmount, ViewGroup parentToAddButton, final OnPayPalPaymentResult iOnPayPalPaymentResult) {
        return createPayment(recipient, currencyType, itemAmount, itemCount, taxAmount, null, parentToAddButton, iOnPayPalPaymentResult);
    }


    /**
     * Resolves the stored checkout first, so without initialisation no button is created or added
     * and null is returned.
     */
    public static CheckoutButton createPayment(final String recipient, final String currencyType, final String itemAmount, final int itemCount,
                                               final String taxAmount, final String singleItemName, ViewGroup parentToAddButton, final OnPayPalPaymentResult iOnPayPalPaymentResult) {
        CheckoutButton payPalButton = null;
        PayPalCheckout payPalInit = getPayPalInit();
        if (payPalInit != null) {
            payPalButton = createPayment(payPalInit, recipient, currencyType, itemAmount, itemCount, taxAmount, singleItemName, parentToAddButton, iOnPayPalPaymentResult);
        } else {
            if (iOnPayPalPaymentResult != null) {
                iOnPayPalPaymentResult.paymentFailed(INIT_ERROR_KEY, NOT_INITIALIZED_MESSAGE);
            }
            getLogger().warn(NOT_INITIALIZED_MESSAGE);
        }
        return payPalButton;
    }

    /**
     * Forwards to the checkout and does nothing if none was created.
     */
    public static void deInitialize() {
        PayPalCheckout instance = getPayPalInit();
        if (instance != null) {
            instance.deInitialize();
        }
    }

    public static void resetBuyerAccount() {
        PayPalCheckout instance = getPayPalInit();
        if (instance != null) {
            instance.resetBuyerAccount();
        }
    }
}
