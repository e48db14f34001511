/*
 * Flattens a JSONObject into a HashMap from dot-joined key paths to string values, and adds
 * wrappers that first parse the body of an IHttpRawResponse. getAsMap creates a fresh JsonMap
 * whose loadJson walks nested objects depth-first. It keeps the current path on a Stack that each
 * call pushes to and pops from in step. The wrappers return null on a missing body or a parse
 * error instead of throwing, and some print the error unless quiet is set.
 */
package pl.torvavik.base.common.utils.json;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.monitoring.IHttpRawResponse;

@Keep
public class JsonMap {
    private String PATH_SEPARATOR = AsciiStrings.STRING_PERIOD; // keys containing the separator are not escaped
    public static HashMap<String, String> getAsMapNotThrow(JSONObject object) {
        return getAsMapNotThrow(object, false);
    }
    public static HashMap<String, String> getAsMapNotThrow(JSONObject object, boolean quiet) {
        HashMap<String, String> collection = null;
        try {
            collection = getAsMap(object);
        } catch (JSONException e) {
            if (!quiet)
                e.printStackTrace();
        }
        return collection;
    }
    public static HashMap<String, String> getAsMap(JSONObject object) throws JSONException{
        return new JsonMap().getJSONMap(object);
    }

    private HashMap<String,String> getJSONMap(JSONObject json) throws JSONException{
        HashMap<String, String> myKeyValues = new HashMap<>();
        Stack<String> key_path = new Stack<>();

        return loadJson(json,myKeyValues,key_path);
    }

    private HashMap<String,String> loadJson(JSONObject json, HashMap<String,String> myKeyValues,Stack<String> key_path) throws JSONException{
        Iterator<?> json_keys = null;
        if(json != null)
            json_keys = json.keys();

        while( json_keys!=null && json_keys.hasNext() ){
            String json_key = (String)json_keys.next();
            try{
                // The key is pushed before descending so that a leaf's path ends with its own key.
                key_path.push (json_key);
                // getJSONObject throws for any value that is not an object, which is how leaves
                // reach the catch block; e.g. {"a":{"b":1},"d":true} yields "a.b" mapped to "1"
                // and "d" mapped to "true".
                loadJson(json.getJSONObject(json_key),myKeyValues,key_path);
            } catch (JSONException e) {
                // value is not a JSON object: store it under its joined key path
                String key = AsciiStrings.STRING_EMPTY;
                for (String x : key_path) {
                    key += x + PATH_SEPARATOR;
                }
                // Drops the trailing separator added after the last path element.
                key = key.substring(0,key.length()-1);
                // A leaf pops its own key here; the key of a nested object is popped at the end of
                // its recursive call.
                key_path.pop();
                // Two keys that join to the same path, such as "a.b" and a nested b under a, share
                // one entry.
                myKeyValues.put(key,json.getString(json_key));


            }
        }

        // Ends a nested object by removing the key its caller pushed; at the top level the stack
        // is already empty, so nothing is popped. An empty nested object therefore adds no entry.
        if (key_path.size() >0 )
            key_path.pop();

        return myKeyValues;
    }

    public static HashMap<String, String> tryGetFromHttpRawResponse(IHttpRawResponse iRawResponse) {
        // Null when there is no response or no body; a body that is not a JSON object also ends in
        // null, without printing.
        return (iRawResponse != null && iRawResponse.hasBody()) ?
                tryGetFromHttpRawResponseInternal(iRawResponse) : null;
    }

    private static HashMap<String, String> tryGetFromHttpRawResponseInternal(IHttpRawResponse iRawResponse) {
        String rawResponse = iRawResponse.getBody();
        HashMap<String, String> valuesMap = null;
        try {
            JSONObject jObject = new JSONObject(rawResponse);
            valuesMap = getAsMap(jObject);
        } catch (JSONException e) {

        }
        return valuesMap;
    }

    public static HashMap<String, String> getAsMap(String jsonStr) {
        HashMap<String, String> valuesMap = null;
        try {
            // Unparsable text yields null silently.
            valuesMap = getAsMap(new JSONObject(jsonStr));
        } catch (JSONException e) {
        }

        return valuesMap;
    }

    public static String getStrVal(final String key, IHttpRawResponse iRawResponse) {
        HashMap<String, String> stringStringHashMap = tryGetFromHttpRawResponse(iRawResponse);

        return stringStringHashMap != null ? stringStringHashMap.get(key) : null;
    }

    protected static String getStrVal(final String key, String parent, IHttpRawResponse iRawResponse) {
        // With a parent, keys are relative to that sub-object: for a body {"user":{"name":"x"}},
        // getStrVal("name", "user", r) and getStrVal("user.name", r) both give "x".
        Map<String, String> stringStringHashMap = (parent != null) ? getAsMap(parent, iRawResponse) : tryGetFromHttpRawResponse(iRawResponse);

        return stringStringHashMap != null ? stringStringHashMap.get(key) : null;
    }

    public static JSONObject getJsonObjectNotThrow(IHttpRawResponse httpRawResponse) {
        return getJsonObjectNotThrow(httpRawResponse, false);
    }

    public static JSONObject getJsonObjectNotThrow(IHttpRawResponse httpRawResponse, boolean quiet) {
        JSONObject resultObject = null;
        try {
            // A missing body leaves null without parsing; the one-argument overload prints parse
            // errors.
            if (httpRawResponse != null && httpRawResponse.hasBody())
                resultObject = new JSONObject(httpRawResponse.getBody());
        } catch (JSONException e) {
            if (!quiet) e.printStackTrace();
        }
        return resultObject;
    }

    public static JSONArray getJsonArrayNotThrow(IHttpRawResponse httpRawResponse, boolean quiet) {
        JSONArray resultObject = null;
        try {
            if (httpRawResponse != null && httpRawResponse.hasBody())
                resultObject = new JSONArray(httpRawResponse.getBody());
        } catch (JSONException e) {
            if (!quiet) e.printStackTrace();
        }
        return resultObject;
    }


    public static JSONArray getValAsJsonArr(final String key, String nestedKey, IHttpRawResponse iHttpRawResponse) {
        return getValAsJsonArr(key, nestedKey, iHttpRawResponse, false);
    }

    public static JSONArray getValAsJsonArr(final String key, String nestedKey, IHttpRawResponse iHttpRawResponse, boolean quiet) {
        JSONObject jsonObjectNotThrow = getJsonObjectNotThrow(iHttpRawResponse, quiet);
        // Reads key as an object, then nestedKey inside it, and narrows that value to JSONArray
        // through UtilsObjects.aS.
        return ConversionsJson.getJsonSubObjectAs(key, nestedKey, jsonObjectNotThrow, JSONArray.class, quiet);
    }

    public static String[] getValAsStrArr(final String key, String nestedKey, IHttpRawResponse iHttpRawResponse, boolean quiet) {
        JSONArray nestedJsonArray = getValAsJsonArr(key, nestedKey, iHttpRawResponse, quiet);
        // A missing array gives an empty String array rather than null.
        return ConversionsJson.convertToStringArray(nestedJsonArray, quiet);
    }


    public static Map<String, String> getAsMap(final String key, IHttpRawResponse iRawResponse) {
        HashMap<String, String> resultMap = null;
        try {
            // Each failed step below throws LoggableException, which the catch at the end prints,
            // so callers get null instead of an exception.
            JSONObject jsonObjectNotThrow = getJsonObjectNotThrow(iRawResponse, true);

            if (jsonObjectNotThrow != null) {
                Object subResult = ConversionsJson.getJsonObjectFrom(jsonObjectNotThrow, key, true);
                if (subResult != null) {
                    JSONObject subResultObject = ConversionsJson.toJsonObject(subResult);
                    if (subResultObject != null) {
                        resultMap = getAsMapNotThrow(subResultObject, true);
                        if (resultMap == null)
                            throw  new LoggableException("JsonMap.get() null json/map for sub object for key [key=" + key + "]");
                    } else {
                        throw new LoggableException("JsonMap.get() null json sub object for key [key=" + key + "]");
                    }
                } else {
                    throw new LoggableException("JsonMap.get() null sub object for [key=" +  key + "]");
                }
            } else {
                throw new LoggableException("JsonMap.get() null json object for IHttpResponse [key=" + key + "]");
            }
        } catch (LoggableException e) {
            e.printStackTrace();
        }

        return resultMap;
    }


}
