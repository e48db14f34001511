/*
 * Holds the live and sandbox PayPal identifiers; as a @StringDef, any parameter annotated with it,
 * such as PayPalCheckout's appId, passes lint only with one of these four constants.
 */
package pl.torvavik.os.android.payments.paypal;

import android.support.annotation.StringDef;

@StringDef({PayPalCredentials.clientIdLive,
        PayPalCredentials.clientIdSandbox,
        PayPalCredentials.appIdLive,
        PayPalCredentials.appIdSandbox})
public @interface PayPalCredentials {

    public static final String clientIdLive="YOUR_PAYPAL_CLIENT_ID_LIVE";
    public static final String clientIdSandbox = "YOUR_PAYPAL_CLIENT_ID_SANDBOX";

    public static final String appIdLive = "YOUR_PAYPAL_APP_ID_LIVE";
    public static final String appIdSandbox = "YOUR_PAYPAL_APP_ID_SANDBOX";

}
