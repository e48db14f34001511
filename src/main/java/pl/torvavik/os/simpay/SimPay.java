package pl.torvavik.os.simpay;

import org.json.JSONObject;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;

/**
 * The type Sim pay. Contains some values, formatting and correctly data recognition.
 */
public class SimPay {
    /**
     * getSimPayUrl appends the version, a slash and the method. For example, version "1" and
     * method "status" give baseUrl + "1/status".
     */
    public static String baseUrl = "https://simpay.pl/api/";

    public @interface ApiKey {
        String keyValue = "YOUR_SIMPAY_API_KEY";
    }

    public @interface ApiSecret {
        String secretValue = "YOUR_SIMPAY_API_SECRET";
    }

    public @interface ServiceIds {
        String cbaServiceId = "YOUR_CBA_SERVICE_ID";
        String purServiceId = "YOUR_PUR_SERVICE_ID";
    }

    public @interface ServiceNumbers {
        String cbaNumber = "72998";
        String purNumber = "71908";
    }

    public @interface ParamNames {
        String paramsName = "params";
        String authName = "auth";
        String keyName = "key";
        String secretName = "secret";
        String serviceIdName = "service_id";
        String numberName = "number";
        String codeName = "code";
        String methodName = "method";
        String respondName = "respond";
        String statusName = "status";
        String timeUsedName = "time_used";
    }

    public @interface StatusField {
        String statusKey = ParamNames.statusName;
    }

    public @interface ValidFlag {
        String validValue = "1";
    }

    public @interface Lifetime {
        /**
         * 86400 seconds.
         */
        long dayInSeconds = 24 * 60 * 60;
    }

    private static final String okStatus = "OK", usedStatus = "USED";

    /**
     * Is code not expired (lower than lifetime) boolean.
     *
     * @param response the r
     * @param lifetime the lifetime in seconds
     * @param fromUnix the from unix
     * @return the boolean
     */
    public static boolean isCodeNotExpired(HttpRawResponse response, @Lifetime long lifetime, long fromUnix){
        try {
            // All times are unix seconds. With usedAt 1000 and a day lifetime, fromUnix 87399 is
            // true and 87400 is false. A usedAt later than fromUnix gives a negative difference,
            // so it is also true.
            long usedAt = SimPay.getUsedAt(response);
            return fromUnix - usedAt < lifetime;
        } catch (NumberFormatException ignored) {}
        return false;
    }



    /**
     * Is code not expired from request response boolean.
     *
     * @param response the r
     * @param lifetime the lifetime
     * @return the boolean
     */
    public static boolean isCodeNotExpiredFromNow(HttpRawResponse response, @Lifetime long lifetime){
        // The current time is taken from the device clock.
        return isCodeNotExpired(response,lifetime,getNowUnix());
    }

    /**
     * Get used date from response in unix seconds. Can throw exception.
     *
     * @param r the r
     * @return the long
     * @throws NumberFormatException the number format exception
     */
    public static long getUsedAt(HttpRawResponse r) throws NumberFormatException {
        // Reads respond.time_used. Long.parseLong throws NumberFormatException on null or
        // non-numeric text.
        String usedValue = UtilsJSON.tryGetComplexField(JsonMap.tryGetFromHttpRawResponse(r),
                ParamNames.respondName,ParamNames.timeUsedName);
        long value = Long.parseLong(usedValue);
        return value;
    }

    /**
     * Get used at or a default, for example present date.
     *
     * @param r            the r
     * @param defaultUsedAt the default used at
     * @return the used at or default
     */
    public static long getUsedAtOrDefault(HttpRawResponse r,long defaultUsedAt) {
        try {
            return getUsedAt(r);
        } catch (NumberFormatException ignored) {}
        return defaultUsedAt;
    }

    /**
     * Gets present unix date.
     *
     * @return the present unix date
     */
    public static long getNowUnix() {
        // Milliseconds are truncated to whole seconds; 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Get  used at or effectively present date, by application.
     *
     * @param r the r
     * @return the used at or present date
     */
    public static long getUsedAtOrNow(HttpRawResponse r) {
        // The current time is computed before the lookup, even when a used time is present.
        return SimPay.getUsedAtOrDefault(r,SimPay.getNowUnix());
    }

    /**
     * Gets SimPay url.
     *
     * @param apiVersion the api version
     * @param method the method
     * @return the sim pay url
     */
    public static String getSimPayUrl(@ApiKey String apiVersion,@StatusField String method) {
        return baseUrl + apiVersion + AsciiStrings.STRING_SLASH + method;
    }

    /**
     * Gets query check cba.
     *
     * @param code the code
     * @return the query check cba
     */
    public static String getQueryCheckCBA(String code) {
        // Each query pairs a service id with its own number: CBA with 72998 and PUR with 71908.
        return createSimPayQuery(ApiKey.keyValue,ApiSecret.secretValue,
                ServiceIds.cbaServiceId,ServiceNumbers.cbaNumber,code);
    }

    /**
     * Gets query check pur.
     *
     * @param code the code
     * @return the query check pur
     */
    public static String getQueryCheckPUR(String code) {
        return createSimPayQuery(ApiKey.keyValue,ApiSecret.secretValue,
                ServiceIds.purServiceId,ServiceNumbers.purNumber,code);
    }

    /**
     * Create sim pay query string. Format static final.
     *
     * @param apiKey  the api key
     * @param secret    the ApiSecret
     * @param serviceId the service id
     * @param number    the number
     * @param code      the code
     * @return the string
     */
    public static String createSimPayQuery(@ApiKey String apiKey, @ApiSecret String secret,
                                            @ServiceIds String serviceId, @ServiceNumbers String number, String code) {
        // The JSON text is built by concatenation. Only code is escaped, so key, secret, serviceId
        // and number must not contain quote or backslash characters. The braces nest as params {
        // auth { key, secret }, service_id, number, code }.
        return AsciiStrings.STRING_OSBRS +
                "\"" + ParamNames.paramsName + "\"" + AsciiStrings.STRING_COLON + AsciiStrings.STRING_OSBRS +
                "\"" +  ParamNames.authName + "\"" + AsciiStrings.STRING_COLON + AsciiStrings.STRING_OSBRS + "\"" +
                ParamNames.keyName + "\"" + AsciiStrings.STRING_COLON + "\"" + apiKey + "\"" + AsciiStrings.STRING_COMMA +
                "\"" + ParamNames.secretName + "\"" + AsciiStrings.STRING_COLON + "\"" + secret + "\"" + AsciiStrings.STRING_CSBRS + AsciiStrings.STRING_COMMA +
                "\"" + ParamNames.serviceIdName + "\"" + AsciiStrings.STRING_COLON + "\"" + serviceId + "\"" + AsciiStrings.STRING_COMMA +
                "\"" + ParamNames.numberName + "\"" + AsciiStrings.STRING_COLON + "\"" + number + "\"" + AsciiStrings.STRING_COMMA +
                // the user supplied code is quoted and escaped as a JSON string
                "\"" + ParamNames.codeName + "\"" + AsciiStrings.STRING_COLON + JSONObject.quote(code) + AsciiStrings.STRING_CSBRS + AsciiStrings.STRING_CSBRS;
    }

    /**
     * Is valid reg code boolean.
     *
     * @param rawResponse the raw response
     * @return the boolean
     */
    public static boolean isValidRegCode(HttpRawResponse rawResponse){
        try {
            // Returns true only if respond.status equals "OK" exactly. A missing field or any
            // exception yields false.
            return UtilsJSON.tryGetComplexField(
                    JsonMap.tryGetFromHttpRawResponse(rawResponse),ParamNames.respondName,
                    ParamNames.statusName).equals(okStatus);
        } catch (Exception ignored){}
        return false;
    }
}
