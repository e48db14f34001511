package pl.torvavik.os.dotpay;

import java.io.UnsupportedEncodingException;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;

/**
 * The type Dotpay query.
 */
public class DotpayQuery {

    /**
     * Used as a constant holder; its fields are implicitly static and final.
     */
    public @interface ServiceCodes {
        String gplCode = "gpl";
        String cbaCode = "CBA";
    }

    /**
     * Create dotpay query string.
     *
     * @param regCode the reg code
     * @param svcCode the svc code
     * @return the string
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static String createDotpayQuery(String regCode, @ServiceCodes String svcCode) throws UnsupportedEncodingException {
        // The variable del holds the type=sms pair and type holds the del=0 pair. They are joined
        // in the order id, code, type, del, check.
        String id = UtilsHttp.getPairEncoded("id", "YOUR_DOTPAY_ID"), code = UtilsHttp.getPairEncoded("code", svcCode),
                del = UtilsHttp.getPairEncoded("type", "sms"), type = UtilsHttp.getPairEncoded("del", "0"),
                check = UtilsHttp.getPairEncoded("check", regCode);
        return UtilsHttp.joinPairs(id, code, del, type, check);
    }

    /**
     * Is valid reg code boolean. The first line of the response body holds the status.
     *
     * @param rawResponse the raw response
     * @return the boolean
     */
    public static boolean isValidRegCode(HttpRawResponse rawResponse) {
        // The first line must be exactly "1". With CRLF line endings it reads "1\r" and the check
        // fails.
        return rawResponse != null && rawResponse.isStatus(200) && rawResponse.hasBody() &&
                rawResponse.getBody().split(AsciiStrings.STRING_LF)[0].equals("1");
    }
}
