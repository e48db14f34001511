/*
 * Stand-in for an obfuscated PayPal MEP name: the library's singleton. a() is the instance (null
 * before it is initialised), a(Context, String, int) initialises it with an app id and server
 * (0 live, 1 sandbox), a(String) sets the language, a(Context, int, int) makes a checkout button,
 * B() resets the buyer's account. a(int), b(boolean) and c() are options the caller sets without
 * naming them; they are only recorded. The payment service is not reached here:
 * a(h, Context, k), the checkout intent, answers null, so no checkout starts, and tells the
 * delegate, on the main thread, that the payment failed: nothing is ever paid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class d_2 {

    /** Status and error id given to the delegate for a checkout that cannot reach the service. */
    private static final String STATUS_FAILURE = "FAILURE";
    private static final String ERROR_SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE";
    private static final String SERVICE_NOT_REACHABLE = "The PayPal service is not reachable from this build.";

    private static d_2 _instance;

    private final String _appId;
    private final int _server;
    private String _language = "en_US";
    private int _intOption;
    private boolean _booleanOption;

    private d_2(String appId, int server) {
        _appId = appId;
        _server = server;
    }

    /** The initialised library, or null. */
    public static synchronized d_2 a() {
        return _instance;
    }

    /**
     * Initialises the library.
     *
     * @throws IllegalArgumentException for a null context or an empty app id
     */
    public static synchronized d_2 a(Context context, String appId, int server) {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("A context and an app id are needed");
        }
        _instance = new d_2(appId, server);
        return _instance;
    }

    /** Sets the language, e.g. "pl_PL". */
    public void a(String language) {
        _language = language;
    }

    /** Records an option the caller sets (to 1). */
    public void a(int option) {
        _intOption = option;
    }

    /** Records an option the caller sets (to false). */
    public void b(boolean option) {
        _booleanOption = option;
    }

    /** Called before each new checkout button; there is nothing to ready here. */
    public void c() {
    }

    /** A new checkout button of the given style and text type. */
    public CheckoutButton a(Context context, int style, int textType) {
        return context != null ? new CheckoutButton(context) : null;
    }

    /**
     * The intent that starts a checkout: null, as the payment service is not reached here; the
     * delegate hears that the payment failed.
     */
    public Intent a(h payment, Context context, final k resultDelegate) {
        if (resultDelegate != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultDelegate.onPaymentFailed(STATUS_FAILURE, null, null, ERROR_SERVICE_UNAVAILABLE,
                            SERVICE_NOT_REACHABLE);
                }
            });
        }
        return null;
    }

    /** Resets the buyer's account; no account is kept here. */
    public void B() {
    }
}
