/*
 * Drives a PayPal checkout through the object returned by the static d_2.a(). initLibrary creates
 * that object once, getPayPalButton builds a button with RelativeLayout rules, createPayPalPayment
 * assembles an h payment with an optional single invoice item, startCheckout gets an intent and
 * starts it, and processPayPalResult turns an activity result into OnPayPalPaymentResult calls.
 * lang is read only when initLibrary creates the object, so setLang or setLangAsDevice must come
 * first, and the button and intent methods rely on initLibrary having run.
 */
package pl.torvavik.os.android.payments.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.d_2;
import com.paypal.android.MEP.f;
import com.paypal.android.MEP.g;
import com.paypal.android.MEP.h;
import com.paypal.android.MEP.k;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.os.settings.ISettings;

public class PayPalCheckout implements Serializable {

    /**
     * Generated once when the class loads, so every button from every instance gets this same id.
     */
    public static final int checkoutButtonId = UtilsViewsBase.generateViewId();

    @PayPalCredentials
    private final String appId;
    private String lang = "en_US";
    private boolean initialized = false;

    private PayPalCheckout() {throw new UnsupportedOperationException("Forbidden constructor used!");}

    protected PayPalCheckout(@PayPalCredentials String appId) {
        this.appId = appId;
    }




    /**
     * If d_2.a() already returns an object, nothing is reconfigured and initialized stays false;
     * any exception is printed and swallowed, so this is returned either way.
     */
    protected PayPalCheckout initLibrary(Context context) {
        try {
            d_2 pp = d_2.a();
            if (pp == null) {

                // The third argument is 0 only when appId equals appIdLive; appIdSandbox or any
                // other id gives 1.
                pp = d_2.a(context,appId,!appId.equals(PayPalCredentials.appIdLive) ? 1 : 0);
                pp.a(getLang());
                pp.a(1);
                pp.b(false);
                initialized=true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    protected CheckoutButton getPayPalButtonNoListenerSet(Context context, ViewGroup parent) {
        return getPayPalButton(context,parent,null);
    }

    /**
     * Returns null when d_2.a() or its button call returns null; the button is not added to
     * parentView here, and its rules only apply inside a RelativeLayout.
     */
    protected CheckoutButton getPayPalButton(Context context, ViewGroup parentView, View.OnClickListener checkoutButtonListener) {

        CheckoutButton checkoutButton = null;

        d_2 pp = d_2.a();

        if (pp != null) {
            pp.c();
            checkoutButton = pp.a(context, 2, 0);
        }

        if(checkoutButton!=null) {
            checkoutButton.setOnClickListener(checkoutButtonListener);

            RelativeLayout.LayoutParams checkoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int idLastView = UtilsViewGroup.getIdOfLastView(parentView);

            // When the last-view helper returns -2, the button is pinned to the parent's bottom
            // with a 10 pixel margin instead of going below that view.
            if(idLastView != -2) {
                checkoutParams.addRule(RelativeLayout.BELOW, idLastView);
            } else {
                checkoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                checkoutParams.bottomMargin = 10;
            }

            checkoutButton.setLayoutParams(checkoutParams);

            checkoutButton.setId(checkoutButtonId);
        }

        return checkoutButton;
    }


    /**
     * itemAmount and itemTax must be decimal strings, or BigDecimal throws NumberFormatException;
     * the total is count times unit price, so itemCount 3 and itemAmount "4.99" give 14.97.
     */
    protected h createPayPalPayment(final String recipient, final String currency, String itemAmount, int itemCount, String itemTax, String itemName) {

        h payment = new h();

        payment.a(currency);
        payment.b(recipient);

        BigDecimal itemTotalAmount = new BigDecimal(itemCount);
        BigDecimal itemUnitAmount = new BigDecimal(itemAmount);

        itemTotalAmount = itemTotalAmount.multiply(itemUnitAmount);

        payment.a(itemTotalAmount);


        payment.a(1);

        f payPalInvoice = new f();

        BigDecimal shipping = new BigDecimal(itemTax);
        payPalInvoice.a(shipping);

        // With a null itemName no item list is added, but the invoice still carries the itemTax
        // amount and is attached to the payment.
        if (itemName != null) {
            final g payPalInvoiceItem = new g();

            payPalInvoiceItem.a(itemName);

            payPalInvoiceItem.a(itemCount);
            payPalInvoiceItem.b(itemUnitAmount);
            payPalInvoiceItem.a(itemTotalAmount);


            ArrayList<g> invoiceItems = new ArrayList<g>() {{
                this.add(payPalInvoiceItem);
            }};

            payPalInvoice.a(invoiceItems);
        }


        payment.a(payPalInvoice);

        return payment;
    }

    /**
     * requestCode is not checked, so callers must filter it. RESULT_OK (-1) reports the pay key, 2
     * reports the error id and message, and any other code, including RESULT_CANCELED (0), counts
     * as a cancel; with a null listener the result is dropped.
     */
    protected void processPayPalResult(int requestCode, int resultCode,Intent data, OnPayPalPaymentResult iOnPayPalPaymentResult) {
        switch (resultCode)
        {
            case Activity.RESULT_OK :
                String payKey = data.getStringExtra("com.paypal.android.PAY_KEY");
                if(iOnPayPalPaymentResult!=null) {
                    iOnPayPalPaymentResult.paymentSucceeded(payKey);
                }
                break;
            case 2: // payment failure
                String errorId = data.getStringExtra("com.paypal.android.ERROR_ID");
                String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");

                if(iOnPayPalPaymentResult!=null) {
                    iOnPayPalPaymentResult.paymentFailed(errorId, errorMessage);
                }
                break;
            default:
                if(iOnPayPalPaymentResult!=null) {
                    iOnPayPalPaymentResult.paymentCanceled();
                }
                break;
        }
    }

    /**
     * A null context makes getCheckoutIntent return null, and startCheckoutPayment then does
     * nothing.
     */
    protected void startCheckout(Context context, h payment, k payPalResultDelegat){
        Intent checkoutIntent = getCheckoutIntent(context,payment,payPalResultDelegat);
        startCheckoutPayment(context,checkoutIntent);
    }

    protected Intent getCheckoutIntent(Context context, h payment, k payPalResultDelegate) {

        Intent intent = null;

        if(context != null) {
            d_2 pp = d_2.a();
            intent = pp.a(payment, context, payPalResultDelegate);
        }

        return intent;
    }

    protected void startCheckoutPayment(Context context, Intent intent) {
        if(context!=null && intent != null) {
            context.startActivity(intent);
        }
    }

    protected String getLang() {
        return lang;
    }

    protected void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Null settings fall back to en_US, and only pl_PL and en_US are kept, so a device reporting
     * de_DE also gets en_US.
     */
    public void setLangAsDevice (ISettings settings) {
        String deviceLang = "en_US";
        if(settings != null) {
            deviceLang = settings.getDeviceSafe().getDeviceLangAndCountry();
        }

        switch(deviceLang) {
            case "pl_PL":
            case "en_US":
                setLang(deviceLang);
                break;
            default:
                setLang("en_US");
        }


    }

    public void deInitialize() {
        d_2.a();
    }

    public void resetBuyerAccount() {
        d_2 pp = d_2.a();
        if(pp!=null) {
            pp.B();
        }
    }



}
