/*
 * Stand-in for the MoPub ad SDK's log settings (com.mopub.common.logging.MoPubLog). The ad network
 * is not part of this build: the stand-in only keeps the level that the SDK configuration names.
 */
package com.mopub.common.logging;

public final class MoPubLog {

    /** How much the ad SDK logs. */
    public enum LogLevel {
        DEBUG,
        INFO,
        NONE
    }

    private MoPubLog() {
    }
}
