/*
 * Stand-in for the MoPub ad SDK's viewability vendors
 * (com.mopub.common.ExternalViewabilitySessionManager). No viewability measurement runs here.
 */
package com.mopub.common;

public final class ExternalViewabilitySessionManager {

    /** Viewability measurement vendors that can be switched off. */
    public enum ViewabilityVendor {
        ALL
    }

    private ExternalViewabilitySessionManager() {
    }
}
