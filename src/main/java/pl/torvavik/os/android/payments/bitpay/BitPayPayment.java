/*
 * Starts a BitPay invoice payment. It executes a BitPayAndroid.d_2 task with the server token, and
 * in onPostExecute a non-null client gets an Invoice built from amount and currency, given the
 * email as a user_email pair and the payments callback URL, with a handler attached to the result.
 * On a non-null invoice the handler opens InvoiceActivity and then tells the listener; errors are
 * only logged.
 */
package pl.torvavik.os.android.payments.bitpay;

import android.content.Context;
import android.content.Intent;

import ch.qos.logback.classic.Logger;

import com.bitpay.sdk.a.b_2;
import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.android.InvoiceActivity;
import com.bitpay.sdk.android.a.c_2;
import com.bitpay.sdk.model.Invoice;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.projects.android.datezone.network.URLS;

public class BitPayPayment {
    public static String bitPayApiKey = "YOUR_BITPAY_API_KEY";

    /** The API key under the name registration screens read it by. */
    public static String apiKey = bitPayApiKey;

    public static String emptyToken ="00000000000000000000000";

    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    public static interface OnBitPayPayment {
        public void onBitpay(BitPayAndroid bitpay, Invoice invoice);
    }

    /** The invoice listener under the name verify screens use. */
    public static interface BitPayCallback extends OnBitPayPayment {
    }

    public static void bitPayPayment(final Context context, final String serverToken, final double amount, final String currency, final String email, final OnBitPayPayment bitPayListener) {
        new BitPayAndroid.d_2() {
            @Override
            protected void onPostExecute(BitPayAndroid bitpay) {
                // A null client ends the flow silently: nothing is logged and the listener is
                // never called.
                if (bitpay != null) {
                    bitpay.a(
                            new Invoice(amount, currency).g(UtilsHttp.getPairUnEncoded("user_email",email)).h(
                                    URLS.Torvavik.ClientServiceAddresses.BITPAY_PAYMENTS_CALLBACKS_URL
                            )
                    ).a(new c_2() {
                        @Override
                        public void onSuccess(Invoice invoice) {
                            if (invoice != null) {

                                // The activity starts before the listener runs; with a null
                                // context no activity starts, but the listener still receives the
                                // invoice.
                                startInvoiceActivity(context,invoice,bitpay);

                                if (bitPayListener != null) {
                                    bitPayListener.onBitpay(bitpay, invoice);
                                }
                            }

                        }

                        @Override
                        public void onError(b_2 e) {
                            String msg = e.getMessage();
                            getLogger().error(msg);

                        }
                    });
                }
            }
        }.execute(serverToken);
    }

    protected static void startInvoiceActivity(Context context,Invoice invoice, BitPayAndroid bitpay){
        if(context!=null) {
            Intent intent = new Intent(context, InvoiceActivity.class);
            intent.putExtra("invoice",invoice);
            intent.putExtra("bitpay",bitpay);
            context.startActivity(intent);
        }
    }
}
