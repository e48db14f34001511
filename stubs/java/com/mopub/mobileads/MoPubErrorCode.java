/*
 * Stand-in for the MoPub ad SDK's error codes (com.mopub.mobileads.MoPubErrorCode).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    NETWORK_INVALID_STATE("Network is in an invalid state."),
    MISSING_AD_UNIT_ID("Unable to load an ad without an ad unit id."),
    ADAPTER_NOT_FOUND("No adapter for this ad network is part of this build."),
    UNSPECIFIED("Unspecified error.");

    private final String _message;

    MoPubErrorCode(String message) {
        _message = message;
    }

    @Override
    public String toString() {
        return _message;
    }
}
