/*
 * Null-tolerant accessors for IHttpRawResponse: each one forwards to the response when it is
 * non-null and returns null otherwise, so callers need no null check of their own.
 */
package pl.torvavik.base.common.network.http;

import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.monitoring.IHttpRawResponse;

@Keep
public class IHttpResponseHelper {
    @Keep
    public static byte[] getBinaryData(IHttpRawResponse response) {
        return UtilsObjects.nonNull(response)?response.getBinaryData():null;
    }

    @Keep
    public static String getHeaderField(IHttpRawResponse response,String key) {
        return UtilsObjects.nonNull(response)?response.getHeaderField(key):null;
    }
}
