/*
 * Stand-in for the MoPub ad SDK's ad server response (com.mopub.network.AdResponse). No ad server
 * is reached here: the placeholder banners carry a response made locally, of ad type
 * "placeholder", with no failover url and the server extras they were given.
 */
package com.mopub.network;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class AdResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mAdType;
    private final String mFullAdType;
    private final String mNetworkType;
    private final String mFailoverUrl;
    private final Integer mAdTimeoutMillis;
    private final TreeMap<String, String> mServerExtras;

    public AdResponse(String adType, String fullAdType, String networkType, String failoverUrl,
                      Integer adTimeoutMillis, Map<String, String> serverExtras) {
        mAdType = adType;
        mFullAdType = fullAdType;
        mNetworkType = networkType;
        mFailoverUrl = failoverUrl;
        mAdTimeoutMillis = adTimeoutMillis;
        mServerExtras = serverExtras != null ? new TreeMap<>(serverExtras) : new TreeMap<String, String>();
    }

    public String getAdType() {
        return mAdType;
    }

    public String getFullAdType() {
        return mFullAdType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getFailoverUrl() {
        return mFailoverUrl;
    }

    /** The response's timeout, or defaultValue when the response names none. */
    public Integer getAdTimeoutMillis(int defaultValue) {
        return mAdTimeoutMillis != null && mAdTimeoutMillis >= 0 ? mAdTimeoutMillis : defaultValue;
    }

    /** A read-only view of the server extras. */
    public Map<String, String> getServerExtras() {
        return Collections.unmodifiableMap(mServerExtras);
    }

    @Override
    public String toString() {
        return "AdResponse{adType=" + mAdType + ", networkType=" + mNetworkType + "}";
    }
}
