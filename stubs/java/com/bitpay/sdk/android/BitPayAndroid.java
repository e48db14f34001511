/*
 * Stand-in for the BitPay Android SDK client (com.bitpay.sdk.android.BitPayAndroid). The BitPay
 * server is not reached here, so every payment stays unpaid:
 * - d_2 is the task that makes a client from a token (done locally);
 * - a(Invoice) starts an invoice creation, a c_2 to which a(callback) hands the callback; the
 *   creation fails on the main thread with a b_2 error, as the server is not reachable;
 * - b_2 is the task that watches an invoice's status; with no server it publishes none and ends.
 */
package com.bitpay.sdk.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bitpay.sdk.model.Invoice;

import java.io.Serializable;

public class BitPayAndroid implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SERVER_NOT_REACHABLE = "The BitPay server is not reachable from this build.";

    private final String _token;

    BitPayAndroid(String token) {
        _token = token;
    }

    /** Starts creating the invoice on the server. */
    public c_2 a(Invoice invoice) {
        return new c_2(invoice);
    }

    /** A started invoice creation. */
    public static class c_2 {
        private final Invoice _invoice;

        c_2(Invoice invoice) {
            _invoice = invoice;
        }

        /** Hands over the callback that hears how the creation ends. */
        public void a(final com.bitpay.sdk.android.a.c_2 callback) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new com.bitpay.sdk.a.b_2(SERVER_NOT_REACHABLE));
                }
            });
        }
    }

    /** Makes a client from the token given to execute(token). */
    public abstract static class d_2 extends AsyncTask<String, Void, BitPayAndroid> {
        @Override
        protected BitPayAndroid doInBackground(String... tokens) {
            String token = tokens != null && tokens.length > 0 ? tokens[0] : null;
            return token != null ? new BitPayAndroid(token) : null;
        }
    }

    /**
     * Watches the status of the invoice whose id is given to execute(id), publishing the invoice
     * each time the server reports it. The server is not reachable here, so nothing is published.
     */
    public static class b_2 extends AsyncTask<String, Invoice, Void> {
        private final BitPayAndroid _client;

        public b_2(BitPayAndroid client) {
            _client = client;
        }

        @Override
        protected Void doInBackground(String... invoiceIds) {
            return null;
        }
    }
}
