/*
 * Reads fields out of a server HTTP response whose JSON body carries a "result" object with the
 * payload and an "error" object with the status fields ec, ecm, ecl, eclt and ecc. Each accessor
 * goes back to the raw response through JsonMap, UtilsJSON or ConversionsJson, so every call
 * parses the body again and no state is kept between calls. The single-argument error accessors
 * delegate to overloads taking the parent key, defaulting it to "error". Integer fields fall back
 * to 0 when missing and string fields to null, and getErrorMsg adds a caller-supplied default on
 * top of the translated text.
 */
package pl.torvavik.projects.android.common.parsers;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;

@Keep
public class RequestResponseParser {
    /**
     * Keys inside the response JSON: the two parent objects first, then the status fields looked
     * up inside whichever parent is chosen.
     */
    private static final String MAP_KEY_RESULT = "result";
    private static final String MAP_KEY_ERROR = "error";
    private static final String MAP_KEY_EC = "ec";
    private static final String MAP_KEY_EC_MESSAGE = "ecm";
    private static final String MAP_KEY_EC_LANG = "ecl";
    private static final String MAP_KEY_ECLT = "eclt";
    private static final String MAP_KEY_ECC = "ecc";

    /**
     * Looks up key in the "result" object and converts it with null as the fallback, so a missing
     * result object, missing key or unconvertible value gives null rather than 0; e.g. result
     * {"count":"5"} with key "count" gives 5.
     */
    public static Integer getResultValInt(String key, IHttpRawResponse httpRawResponse) {
        Map<String, String> valResultMap = getResultMap(httpRawResponse);
        String strVal = valResultMap != null ? valResultMap.get(key) : null;
        return UtilsInt.string2Int(strVal, null);
    }

    /**
     * Same lookup as getResultValInt but without conversion; the map values are already strings.
     */
    public static String getResultValStr(String key, IHttpRawResponse httpRawResponse) {
        Map<String, String> valResultMap = getResultMap(httpRawResponse);
        return valResultMap != null ? valResultMap.get(key) : null;
    }

    public static String[] getResultValAsStrArr(String key, IHttpRawResponse httpRawResponse) {
        return JsonMap.getValAsStrArr(MAP_KEY_RESULT, key, httpRawResponse, true);
    }

    public static String getResultStr(IHttpRawResponse httpRawResponse) {
        return JsonMap.getStrVal(MAP_KEY_RESULT, httpRawResponse);
    }

    /**
     * The map is String to String, so nested values of the result object come back in string form;
     * use getResultAsMap to keep their types.
     */
    public static Map<String, String> getResultMap(IHttpRawResponse httpRawResponse) {
        return JsonMap.getAsMap(MAP_KEY_RESULT, httpRawResponse);
    }

    public static Map<String, String> getErrorMap(IHttpRawResponse httpRawResponse) {
        return JsonMap.getAsMap(MAP_KEY_ERROR, httpRawResponse);
    }

    /**
     * Parses the whole body into a JSONObject and converts it to a map of untyped values; the
     * overload below calls this afresh each time.
     */
    public static Map<String, Object> get(IHttpRawResponse httpRawResponse) {
        JSONObject jsonObj = UtilsJSON.asJsonObjFromHttpRawResponse(httpRawResponse);
        return ConversionsJson.toTypeMap(jsonObj, Object.class);
    }

    /**
     * Top-level lookup only, e.g. mapKey "result" returns the result object as converted by
     * ConversionsJson.
     */
    public static Object get(IHttpRawResponse httpRawResponse, String mapKey) {
        Map<String, Object> map = get(httpRawResponse);
        return UtilsMaps.getMapObject(map, mapKey);
    }

    @Keep
    public static Object getResult(IHttpRawResponse httpRawResponse) {
        return get(httpRawResponse, MAP_KEY_RESULT);
    }

    @Keep
    public static <A> A getResultAs(IHttpRawResponse httpRawResponse, Class<A> forClass) {
        Object result = getResult(httpRawResponse);
        return UtilsObjects.aS(result, forClass);
    }

    public static Map<String, Object> getResultAsMap(IHttpRawResponse httpRawResponse) {
        // Round trip: the result value is turned back into a JSONObject and then into a typed map,
        // which keeps nested values as objects instead of strings.
        return ConversionsJson.toTypeMap(ConversionsJson.toJsonObject(getResult(httpRawResponse)), Object.class);
    }

    public static int getErrorCode(IHttpRawResponse httpRawResponse) {
        // Reads the status code from the "error" object.
        return getErrorCode(httpRawResponse, MAP_KEY_ERROR);
    }

    /**
     * @param httpRawResponse un-formatted JSON usually
     * @param parentKey       "result" or "error" which parent get values from
     * @return integer code 2xx for correctly etc, 0 if missing
     */
    public static int getErrorCode(IHttpRawResponse httpRawResponse, String parentKey) {
        // The status code is stored as a string under "ec", e.g. {"error":{"ec":"417"}} gives 417;
        // a missing parent, missing key or non-numeric text yields the 0 fallback passed to
        // string2Int.
        Map<String, String> json = JsonMap.getAsMap(parentKey, httpRawResponse);
        String strCode = json != null ? json.get(MAP_KEY_EC) : null;
        return UtilsInt.string2Int(strCode, 0);
    }

    public static String getErrorCodeLang(IHttpRawResponse httpRawResponse) {
        return getErrorCodeLang(httpRawResponse, MAP_KEY_ERROR);
    }

    /**
     * @param httpRawResponse un-formatted JSON usually
     * @param parentKey       "result" or "error" which parent get values from
     * @return error code language string or null
     */
    public static String getErrorCodeLang(IHttpRawResponse httpRawResponse, String parentKey) {
        // Reads "ecl" from the chosen parent; no conversion, so null only when the parent or key
        // is absent.
        Map<String, String> json = JsonMap.getAsMap(parentKey, httpRawResponse);
        return json != null ? json.get(MAP_KEY_EC_LANG) : null;
    }

    public static String getErrorCodeLangTranslated(IHttpRawResponse httpRawResponse) {
        return getErrorCodeLangTranslated(httpRawResponse, MAP_KEY_ERROR);
    }

    /**
     * @param httpRawResponse un-formatted JSON usually
     * @param parentKey       "result" or "error" which parent get values from
     * @return translated error code language string or null
     */
    public static String getErrorCodeLangTranslated(IHttpRawResponse httpRawResponse, String parentKey) {
        // Reads "eclt", the value getErrorMsg uses as the user-facing text.
        Map<String, String> json = JsonMap.getAsMap(parentKey, httpRawResponse);
        return json != null ? json.get(MAP_KEY_ECLT) : null;
    }

    public static String getErrorCodeClass(IHttpRawResponse httpRawResponse) {
        return getErrorCodeClass(httpRawResponse, MAP_KEY_ERROR);
    }

    /**
     * @param httpRawResponse un-formatted JSON usually
     * @param parentKey       "result" or "error" which parent get values from
     * @return error code class string or null
     */
    public static String getErrorCodeClass(IHttpRawResponse httpRawResponse, String parentKey) {
        // Reads "ecc" from the chosen parent.
        Map<String, String> json = JsonMap.getAsMap(parentKey, httpRawResponse);
        return json != null ? json.get(MAP_KEY_ECC) : null;
    }

    public static int getErrorCodeMessage(IHttpRawResponse httpRawResponse) {
        return getErrorCodeMessage(httpRawResponse, MAP_KEY_ERROR);
    }

    /**
     * @param httpRawResponse un-formatted JSON usually
     * @param parentKey       "result" or "error" which parent get values from
     * @return integer error code message, 0 if missing
     */
    public static int getErrorCodeMessage(IHttpRawResponse httpRawResponse, String parentKey) {
        // Same pattern as getErrorCode but on "ecm", e.g. {"error":{"ec":"200","ecm":"531"}} gives
        // 531 here and 200 from getErrorCode.
        Map<String, String> json = JsonMap.getAsMap(parentKey, httpRawResponse);
        String strCode = json != null ? json.get(MAP_KEY_EC_MESSAGE) : null;
        return UtilsInt.string2Int(strCode, 0);
    }

    public static String getErrorMsg(IHttpRawResponse httpRawResponse, String defaultMsg) {
        // TextUtils.isEmpty treats both null and "" as empty, so an absent or blank eclt falls
        // back to defaultMsg, which may itself be null.
        String errClassStr = getErrorCodeLangTranslated(httpRawResponse);
        return TextUtils.isEmpty(errClassStr) ? defaultMsg : errClassStr;
    }

    public static String getErrorMsg(IHttpRawResponse httpRawResponse) {
        return getErrorMsg(httpRawResponse, null);
    }

    /**
     * Returns base user data (not full user details)
     *
     * @param localCurrentSUser - cached data
     * @param httpRawResponse   -json parsed map
     */
    public static ISUser getUserBaseData(ISessionManager localCurrentSUser, IHttpRawResponse httpRawResponse) {
        // The returned map is dereferenced without a null check, so this relies on
        // tryGetFromHttpRawResponse returning a map for any response passed here.
        HashMap<String, String> valMap = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);

        String user_display_name = valMap.get("user_display_name");
        String user_name = valMap.get("user_name");
        String account_id = valMap.get("user_id");
        String account_type = valMap.get("account_type");
        String user_password = valMap.get("user_password");
        String image = valMap.get("image");
        String cover = valMap.get("cover");
        // The returned user comes from the session manager's current user, not from a new object
        // built from the response.
        return localCurrentSUser.getCurrentUser();
    }
}
