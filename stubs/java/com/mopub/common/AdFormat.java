/*
 * Stand-in for the MoPub ad SDK's ad formats (com.mopub.common.AdFormat).
 */
package com.mopub.common;

public enum AdFormat {
    BANNER,
    INTERSTITIAL
}
