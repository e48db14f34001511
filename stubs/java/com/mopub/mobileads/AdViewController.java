/*
 * Stand-in for the MoPub ad SDK's banner controller (com.mopub.mobileads.AdViewController): it
 * keeps the response of the ad a MoPubView shows. The project reads its private field mAdResponse
 * by reflection and hooks getAdTimeoutDelay(int) by name, so both keep those names.
 */
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdViewController {

    private AdResponse mAdResponse;

    void setAdResponse(AdResponse adResponse) {
        mAdResponse = adResponse;
    }

    AdResponse getAdResponse() {
        return mAdResponse;
    }

    /** The timeout of the current response, or defaultValue without one. */
    public Integer getAdTimeoutDelay(int defaultValue) {
        AdResponse response = mAdResponse;
        return response != null ? response.getAdTimeoutMillis(defaultValue) : Integer.valueOf(defaultValue);
    }
}
