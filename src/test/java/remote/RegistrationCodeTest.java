package remote;

import org.junit.Test;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.simpay.SimPay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rule the registration's code check rests on: the verify screens
 * (VerifyMainViewActivity, RegistrationVerifyMainViewActivity) accept an SMS code only when SimPay
 * reports it paid (status OK) or used within a day; the SimPay stand-in answers unpaid.
 */
public class RegistrationCodeTest extends smsfree.AppStart {

    @Test
    public void smsCodeCheckRefusesAnUnpaidCode() throws Exception {
        // the screen's request: SimPay's status check with the PUR query for the typed code
        HttpClient client = HttpClient.getClient();
        client.initializeKeyStore(app);
        HttpRawResponse response = client.postGetAsHttpRaw(SimPay.getSimPayUrl("1", "status"), SimPay.getQueryCheckPUR("ABCD1234"));

        assertTrue(servers.payments.checked().contains("simpay:ABCD1234"));
        // neither a valid code nor one used within the day: the screen refuses and registers nobody
        assertFalse(SimPay.isValidRegCode(response));
        assertFalse(SimPay.isCodeNotExpiredFromNow(response, 86400L));
    }
}
