package remote;

import org.junit.Test;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.dotpay.DotpayQuery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rule the content without login rests on: a paid access code typed on the content
 * screen (FetchContentOnClickListener) is checked with Dotpay and the screen (ContentFragment)
 * opens the content only for a valid code; the Dotpay stand-in answers unpaid.
 */
public class ContentCodeTest extends smsfree.AppStart {

    @Test
    public void paidContentCodeIsRefusedAsUnpaid() throws Exception {
        // the listener's request for a code that is not the service's own (no "CB_")
        HttpClient client = HttpClient.getClient();
        client.initializeKeyStore(app);
        HttpRawResponse response = client.postGetAsHttpRaw("https://ssl.dotpay.pl:443/check_code_fullinfo.php",
                DotpayQuery.createDotpayQuery("XY12ZW", "CBA"));

        // Dotpay answered (first line 0: not paid); the screen shows "code needed" and opens nothing
        assertTrue(response.isStatus(200));
        assertFalse(DotpayQuery.isValidRegCode(response));
    }
}
