/*
 * Stand-in for the MoPub ad SDK's ad report (com.mopub.common.AdReport): the ad unit and the
 * response an ad came from, carried in an intent's extras. The project reads its private field
 * mAdResponse by reflection, so the field keeps that name.
 */
package com.mopub.common;

import com.mopub.network.AdResponse;

import java.io.Serializable;

public class AdReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mAdUnitId;
    private final AdResponse mAdResponse;

    public AdReport(String adUnitId, AdResponse adResponse) {
        mAdUnitId = adUnitId;
        mAdResponse = adResponse;
    }

    @Override
    public String toString() {
        return "AdReport{adUnitId=" + mAdUnitId + ", response=" + mAdResponse + "}";
    }
}
