package pl.torvavik.base.common.utils.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.CodepageConstants;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.conversions.UtilsLong;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;

/**
 * class to operate with json objects arrays and extracting values to various types
 */

public class UtilsJSON {

    /**
     * get given string cleared from array brackets
     *
     * @param jsonFromArray json from array to clear from brackets
     * @return input json string with all occurrences of '[' and ']' replaced with empty string
     */
    public static String clearFromBrackets(String jsonFromArray) {
        // Every bracket is removed, including ones inside string values and nested arrays, so a
        // nested array's elements end up unbracketed in the surrounding text. A null input gives
        // null.
        return jsonFromArray != null ? jsonFromArray.replace(AsciiStrings.STRING_OSB, AsciiStrings.STRING_EMPTY).replace(AsciiStrings.STRING_CSB,
                AsciiStrings.STRING_EMPTY) : null;
    }

    /**
     * clears given json (it is from array in most cases) from '[]' and
     * checks if json contains more than one json object
     *
     * @param jsonFromArray json string extracted from array
     * @return list of jsonObjects in string values form or null if any error occured
     */
    public static List<HashMap<String, String>> clearFromBraceAndMakeMap(String jsonFromArray) {
        // Only JSONException is caught. A null input passes null into checkForPairs, whose
        // contains call then throws NullPointerException out of this method.
        try {
           return ConversionsJson.getAsList(
                    checkForPairs(
                            clearFromBrackets(jsonFromArray)));
        } catch (JSONException e) {
           new LoggableException(e).warn(true);
        }
       // Reached only after a parse failure, which has already been logged as a warning.
       return null;
    }


    /**
     * check if cleared from array json has multiply entries then walk for it one by one  or return as singular returned json
     * Usage only in this class
     *
     * @param clearedFromBrackets json cleared from array brackets
     * @return list of pairs of jsonsObjects
     * @throws JSONException if parse error occured
     */
    private static List<JSONObject> checkForPairs(String clearedFromBrackets) throws JSONException {
        // Without a STRING_CO the whole string must parse as one JSONObject, which gives a
        // one-element list.
        if (clearedFromBrackets.contains(CodepageConstants.STRING_CO)) {
            return makeListOfPairs(clearedFromBrackets);
        } else {
            return new ArrayList<>(Collections.singleton(new JSONObject(clearedFromBrackets)));
        }
    }

    /**
     * make from given one base string of json arrays list of jsonobjects
     *
     * @param clearedFromBrackets brackets to parse
     * @return  list of pairs of jsonobjcets
     * @throws JSONException if parse error occured
     */
    private static List<JSONObject> makeListOfPairs(String clearedFromBrackets) throws JSONException {
        List<JSONObject> jsonObjectList = new ArrayList<>();
        // The split drops the STRING_CO separator itself, so each piece is patched below before it
        // is parsed.
        String[] split = UtilsManipulation.split(clearedFromBrackets, CodepageConstants.STRING_CO);

        for (int i = 0; i < split.length; i++) {
            String objS = split[i];
            // A piece not starting with STRING_OSBRS gets STRING_OSBRS prepended, and every piece
            // but the last gets STRING_CSBRS appended. If one piece fails to parse, the exception
            // propagates and no partial list is returned.
            jsonObjectList.add(new JSONObject(
                    ((objS.startsWith(AsciiStrings.STRING_OSBRS))?
                        objS:
                                AsciiStrings.STRING_OSBRS.concat(objS))
                            .concat(i < split.length - 1 ? AsciiStrings.STRING_CSBRS : AsciiStrings.STRING_EMPTY)
            ));
        }
        return jsonObjectList;
    }

    /**
     * create from given json array string JSONArray if error occurred return null
     * and log exception
     *
     * @param arrayString json with [ ] as array
     * @return json array object or null
     */
    public static JSONArray getAsArray(String arrayString) {
        // Stays null for null input and for unparsable text; only the unparsable case is logged.
        JSONArray array = null;
        if (arrayString != null) {
            try {
                array = new JSONArray(arrayString);
            } catch (JSONException e) {
                new LoggableException(e).warn(true);
            }
        }
        return array;
    }

    /**
     * A null response, a response without a body, or an unparsable body all give null. Only the
     * parse failure is logged, inside getAsArray.
     */
    public static JSONArray asJsonArrayFromHttpRawResponse(IHttpRawResponse rawResponse) {
        JSONArray jsonArray = null;
        if(rawResponse!=null){
            if(rawResponse.hasBody()){
                jsonArray = getAsArray(rawResponse.getBody());
            }
        }
        return jsonArray;
    }

    /**
     * Unlike the array variant, a parse failure goes to printStackTrace rather than
     * LoggableException. Every failure path returns null.
     */
    public static JSONObject asJsonObjFromHttpRawResponse(IHttpRawResponse rawResponse) {
        if(rawResponse!=null){
            try {
                if(rawResponse.hasBody()){
                    return new JSONObject(rawResponse.getBody());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * searching for value of key in JSONArray jFArray
     *
     * @param jFArray jsonArraty to search
     * @param key the key of item in an array  to search
     * @return value from founded object to given key
     */
    public static Object getFromArray(JSONArray jFArray,String key) {
        // With Object.class every value matches, including JSONObject.NULL for a JSON null.
        return getFromArray(Object.class, jFArray,key);
    }

    /**
     * searching for value of key in JSONArray jFArray
     *
     * @param inClazz class reference to assign values of object
     * @param jFArray jsonArraty to search
     * @param key the key of item in an array  to search
     * @param <O> return type
     * @return value from founded object to given key
     */
    public static <O> O getFromArray(Class<O> inClazz, JSONArray jFArray, String key) {
        // The first object that holds the key decides the result. The search stops there even when
        // that value does not fit inClazz, so null comes back and later objects are never checked.
        O retVal = null;
        try {
            List<JSONObject> jsonObjectFromJSONArray = ConversionsJson.getJSONObjectListFromJSONArray(
                    jFArray);
            for (JSONObject jsonObjectcs:jsonObjectFromJSONArray) {
                Iterator<String> keys = jsonObjectcs.keys();
                boolean founded = false;
                while (keys.hasNext()) {
                    String key1 = keys.next();
                    if (key1.equals(key)) {
                        retVal = regulateRetValue(retVal, inClazz, jsonObjectcs,key);
                        founded = true;
                        break;
                    }
                }
                if (founded) {
                    break;
                }
            }
        } catch (JSONException e) {
            // A conversion or read failure is logged as a warning and null is returned.
            new LoggableException(e).warn(true);
        }
        return retVal;
    }

    /**
     * read value of key from json object and return it if it matches inClass reference
     *
     * @param outValue output value
     * @param inClazz reference of class to assign output new object
     * @param jsonObjectcs json object
     * @param key key by which value was founded
     * @param <O> common return type
     * @return value read from json if assignable to inClass reference, otherwise null
     */
    private static <O> O regulateRetValue(O outValue, Class<O> inClazz, JSONObject jsonObjectcs, String key) throws JSONException {
        outValue =null;
        Object obj = jsonObjectcs.get(key);
        // org.json get never returns Java null, so a JSON null arrives as JSONObject.NULL and
        // matches only when inClazz accepts that type, such as Object. This check is what makes
        // the unchecked cast below hold.
        if(obj!=null && inClazz.isAssignableFrom(obj.getClass())){
            outValue = (O) obj;
        }
        return outValue;
    }

    /**
     * Flattened nested keys use a dot, e.g. "items.id". Because contains is used rather than
     * startsWith, the name "items" also matches "order.items.id". A null map gives false.
     */
    public static boolean hasComplexField(HashMap<String, String> itemHash,String jsonArrMAppedName){
        if(itemHash!=null){
            for (Map.Entry<String, String> entry : itemHash.entrySet()) {
                String key = entry.getKey();
                if(key.contains(jsonArrMAppedName+".")){
                   return true;
                }
            }
        }
        return false;
    }
/**
 * "a" and "b" give "a.b", the same form hasComplexField looks for.
 */
public static String concatAsComplexKey(String name1,String name2){
    return name1+"."+name2;
}
/**
 * itemHash must be non-null; a missing key gives null.
 */
public static String tryGetComplexField(HashMap<String, String> itemHash,String name1,String name2){
    return itemHash.get(concatAsComplexKey(name1,name2));
}

    /**
     * try get json field as concrete type
     *
     * @param jsonObject object to use
     * @param name name of field to find entry
     * @return null if any error occur or object string represented value
     */
    public static String getAsString(JSONObject jsonObject,String name) {
        String value = null;
        try {
            // A missing key makes get throw, so absence is logged as a warning and gives null. The
            // opt methods below return a default silently instead.
            value = UtilsObjects.castIfAssignable(jsonObject!=null?jsonObject.get(name):null,String.class);
        } catch (JSONException e) {
          new LoggableException(e).warn(true);
        }
        return value;
    }

    /**
     * try get json field as concrete type
     *
     * @param jsonObject object to use
     * @param name name of field to find
     * @return null if any error occur or object string represented value
     */
    public static Long getAsLong(JSONObject jsonObject, String name) {
        Long value = null;
        try {
            // Takes the same missing-key path as getAsString. A null jsonObject skips get and
            // hands null to UtilsLong.toLong.
            value = UtilsLong.toLong(jsonObject!=null?jsonObject.get(name):null);
        } catch (JSONException e) {
           new LoggableException(e).warn(true);
        }
        return value;
    }
    /**
     * try get json field as concrete type
     *
     * @param jsonObject object to use
     * @param name name of field to find
     * @return onErrorRet if any error occur or object string represented value
     */
    public static long getAsLong(JSONObject jsonObject, String name, long onErrorRet) {
        long value = onErrorRet;
        try {
            // onErrorRet is kept when get throws. For a null jsonObject, the result comes from
            // UtilsLong.toLong called with null.
            value = UtilsLong.toLong(jsonObject!=null?jsonObject.get(name):null, onErrorRet);
        } catch (JSONException e) {
            new LoggableException(e).warn(true);
        }
        return value;
    }
    /**
     * try get json field as concrete type
     *
     * @param jsonObject object to use
     * @param name name of field to find
     * @return null if any error occur or object string represented value
     */
    public static Integer getAsInteger(JSONObject jsonObject, String name) {
        Integer value = null;
        try {
            value = UtilsInt.toInt(jsonObject!=null?jsonObject.get(name):null);
        } catch (JSONException e) {
           new LoggableException(e).warn(true);
        }
        return value;
    }


    /**
     * try get json field as concrete type
     *
     * @param jsonObject object to use
     * @param name name of field to find
     * @param onErrorRet on normal error return other than this
     * @return onErrorRet if any error occur or object string represented value
     */
    public static int getAsInt(JSONObject jsonObject, String name, int onErrorRet) {
        int value = onErrorRet;
        try {
            value = UtilsInt.toInt(jsonObject!=null?jsonObject.get(name):null, onErrorRet);
        } catch (JSONException e) {
          new LoggableException(e).warn(true);
        }
        return value;
    }

    /**
     * A missing key is logged and gives null. A null jsonObject hands null to
     * UtilsBoolean.toBoolean.
     */
    public static Boolean getAsBoolean(JSONObject jsonObject, String name) {
        Boolean value = null;
        try {
            value = UtilsBoolean.toBoolean(jsonObject!=null?jsonObject.get(name):null);
        } catch (JSONException e) {
            new LoggableException(e).warn(true);
        }
        return value;
    }
    /**
     * try get json field as concrete type
     *
     * @param jsonObject object to use
     * @param name name of field to find
     * @param onError on normal error return other than this
     * @return onError if any error occur or object string represented value
     */
    public static boolean getAsBoolean(JSONObject jsonObject, String name, boolean onError) {
         boolean value = onError;
        try {
            value = UtilsBoolean.toBoolean(jsonObject!=null?jsonObject.get(name):null,onError);
        } catch (JSONException e) {
          new LoggableException(e).warn(true);
        }
        return value;
    }

    /**
     * The opt methods never throw or log: a null json or a missing key yields def.
     */
    public static boolean optBoolean(JSONObject json, String key, boolean def){
        return UtilsObjects.nonNull(json)?json.optBoolean(key,def):def;
    }
    public static long optLong(JSONObject json, String key, long def){
        return UtilsObjects.nonNull(json)?json.optLong(key,def):def;
    }
    public static int optInt(JSONObject json, String key, int def){
        return UtilsObjects.nonNull(json)?json.optInt(key,def):def;
    }
    public static String optString(JSONObject json, String key){
        return optString(json,key,null);
    }
    public static String optString(JSONObject json, String key,String def){
        return UtilsObjects.nonNull(json)?json.optString(key,def):def;
    }
    public static JSONObject optJSONObject(JSONObject json, String key,JSONObject def){
        // def also replaces a value that exists but is not a JSON object, since optJSONObject
        // gives null for it.
        JSONObject value = UtilsObjects.nonNull(json)?json.optJSONObject(key):null;
        return value != null ? value : def;
    }



    /**
     * The same iterator is returned on every call, so the Iterable is good for one pass only; a
     * second for-each sees it exhausted.
     */
    private <T> Iterable<T> iteratorToIterable(final Iterator<T> iterator) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /**
     * jsonObj must be non-null. A nested object is printed whole and then key by key. Values
     * inside a JSONArray are not descended into.
     */
    public static void printJsonObject(JSONObject jsonObj) throws JSONException {
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {

            String keyStr = keys.next();
            Object keyvalue = jsonObj.get(keyStr);
            System.out.println("key: "+ keyStr + " value: " + keyvalue);
            if (keyvalue instanceof JSONObject)
                printJsonObject((JSONObject)keyvalue);
        }
    }
}
