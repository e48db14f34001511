/*
 * Null-tolerant helpers over org.json that take the object elements out of arrays, turn arrays
 * into String arrays, read single and nested keys, and convert a JSONObject's values into typed
 * maps. Lookup failures are caught as JSONException, printed unless quiet is set, and turned into
 * null or an empty result; getAsList and the first convertArray2String throw instead. Type
 * narrowing goes through UtilsObjects.aS, and its result is passed on unchanged.
 */
package pl.torvavik.base.common.utils.json;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.utils.UtilsObjects;

public class ConversionsJson {

    public static List<JSONObject> getJSONObjectListFromJSONArray(JSONArray jsonArray) {
        ArrayList<JSONObject> retList = new ArrayList<JSONObject>();
        // A null array counts as empty and gives an empty list; elements that are not JSON objects
        // are skipped, so the list can be shorter than the array.
        int size = jsonArray != null ? jsonArray.length() : 0;
        for (int i = 0; i < size; i++) {
            retList = addNonNull(retList, getObjQuietly(jsonArray, i));
        }
        return retList;
    }

    private static ArrayList<JSONObject> addNonNull(ArrayList<JSONObject> list, JSONObject obj) {
        if (UtilsObjects.nonNull(list) && UtilsObjects.nonNull(obj)) {
            list.add(obj);
        }
        return list;
    }

    private static JSONObject getObjQuietly(JSONArray jsonArray, int index) {
        JSONObject ret = null;
        try {
            // getJSONObject throws when the element is not a JSONObject; the exception is printed
            // and null is returned, which addNonNull then drops.
            ret = jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    @Deprecated
    public static String[] convertArray2String(JSONArray jsonArray, String sep) throws JSONException {
        return jsonArray.join(sep).split(sep);
    }

    @Deprecated
    public static String[] convertArray2String(JSONArray jsonArray, String sep, boolean quiet) {
        String[] split = null;
        // Returns null when the array or separator is null or when joining fails; split treats the
        // separator as a regular expression.
        if (jsonArray != null && sep != null) {
            try {
                split = jsonArray.join(sep).split(sep);
            } catch (JSONException e) {
                if (!quiet) e.printStackTrace();
            }
        }
        return split;
    }

    public static String[] convertToStringArray(Object maybeJsonArray, boolean quiet) {
        return convertToStringArray(toJsonArray(maybeJsonArray), quiet);
    }

    public static String[] convertToStringArray(JSONArray jsonArray, boolean quiet) {
        String[] split = null;

        try {
            // A null array gives an empty String array, not null; null is returned only when
            // reading an element throws.
            int length = jsonArray != null ? jsonArray.length() : 0;
            split = new String[length];
            if (jsonArray != null) {
                for (int i = 0; i < length; i++) {
                    Object obj = jsonArray.get(i);
                    // Each element goes through UtilsObjects.aS with String.class, and whatever
                    // that returns is stored at the same index.
                    String itemStr = UtilsObjects.aS(obj, String.class);
                    split[i] = itemStr;
                }
            }
        } catch (JSONException e) {
            if (!quiet) e.printStackTrace();
            split = null;
        }

        return split;
    }

    public static JSONObject toJsonObject(Object data) {
        return UtilsObjects.aS(data, JSONObject.class);
    }

    public static JSONArray toJsonArray(Object data) {
        return UtilsObjects.aS(data, JSONArray.class);
    }

    public static Object getJsonObjectFrom(JSONObject jsonObject, String key) {
        // Not quiet: a missing key prints its JSONException before null is returned.
        return getJsonObjectFrom(jsonObject, key, false);
    }

    public static Object getJsonObjectFrom(JSONObject jsonObject, String key, boolean quiet) {
        Object data = null;

        try {
            if (jsonObject != null) {
                // get throws for a missing key, so both a null object and an absent key end in
                // null.
                data = jsonObject.get(key);
            }

        } catch (JSONException e) {
            if (!quiet) e.printStackTrace();
        }

        return data;
    }

    public static JSONArray getJsonArrayFromStr(String jsonArrayAsString, boolean quiet) {
        JSONArray resultObject = null;
        if (jsonArrayAsString != null) {
            try {
                // A null string is never parsed and yields null, the same as unparsable text.
                resultObject = new JSONArray(jsonArrayAsString);
            } catch (JSONException e) {
                if (!quiet) e.printStackTrace();
            }
        }
        return resultObject;
    }

    public static List<HashMap<String, String>> getAsList(List<JSONObject> jsonObject) throws JSONException {
        List<HashMap<String, String>> retVal = new ArrayList<>();
        // A failure in any object stops the loop and propagates, so no partial list is returned.
        for (JSONObject currentJson : jsonObject) {
            retVal.add(JsonMap.getAsMap(currentJson));
        }
        return retVal;
    }

    public static <T> T getJsonSubObjectAs(String key, String nestedKey, JSONObject jsonObjectNotThrow,
                                           Class<T> clazz, boolean quiet) {
        Object jsonSubObject = getJsonSubObject(key, nestedKey, jsonObjectNotThrow, quiet);
        return UtilsObjects.aS(jsonSubObject, clazz);
    }

    public static Object getJsonSubObject(String key, String nestedKey, JSONObject jsonObjectNotThrow, boolean quiet) {
        // Reads two levels: key must hold a JSONObject, then nestedKey is read from it; e.g.
        // {"a":{"b":[1]}} with a and b gives [1]. If key is missing or not an object, main is null
        // and the result is null.
        JSONObject main = getJsonObjectAsJsonObjectFrom(jsonObjectNotThrow, key);
        return getJsonObjectFrom(main, nestedKey);
    }

    @Keep
    public static JSONObject getJsonObjectAsJsonObjectFrom(JSONObject jsonObject, String key) {
        Object mainObject = getJsonObjectFrom(jsonObject, key);
        return toJsonObject(mainObject);
    }

    @Keep
    public interface IConverter<T> {
        @Keep
        boolean insertOnNull(String tag);

        @Keep
        T convert(Object stringObject);

    }


    public static <T> Map<String, T> toTypeMap(JSONObject jsonObjectNotThrow, Class<T> clazz) {
        Iterator<String> properties_keys = null;
        if (jsonObjectNotThrow != null) {
            properties_keys = jsonObjectNotThrow.keys();
        }

        Map<String, T> properties = new HashMap<>();

        if (properties_keys != null) {
            while (properties_keys.hasNext()) {
                // get the next key name
                String propertyName = properties_keys.next();
                // opt returns null for a missing key instead of throwing; values for which aS
                // gives null are left out of the map.
                Object propertyValue = jsonObjectNotThrow.opt(propertyName);
                T casted = UtilsObjects.aS(propertyValue, clazz);
                if (casted != null) properties.put(propertyName, casted);
            }

        }

        return properties;
    }

    public static <T> Map<String, T> toTypeMap(JSONObject jsonObjectNotThrow, ConversionsJson.IConverter<T> converter) {
        Iterator<String> properties_keys = null;
        Map<String, T> properties = new HashMap<>();
        if (jsonObjectNotThrow != null) {
            properties_keys = jsonObjectNotThrow.keys();
        }

        if (properties_keys != null) {
            while (properties_keys.hasNext()) {
                // get the next key name
                String propertyName = properties_keys.next();
                Object propertyValue = jsonObjectNotThrow.opt(propertyName);
                // With a null converter nothing is converted and the condition below is false for
                // every key, so the map stays empty.
                T converted = converter != null ? converter.convert(propertyValue) : null;
                if (converted != null || (converter != null && converter.insertOnNull(propertyName))) {
                    properties.put(propertyName, converted);
                }
            }
        }
        return properties;
    }

}
