/*
 * Stand-in for the MoPub ad SDK's start configuration (com.mopub.common.SdkConfiguration): a plain
 * value holder built by its Builder.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public final class SdkConfiguration {

    private final String _adUnitId;
    private final MoPubLog.LogLevel _logLevel;
    private final boolean _legitimateInterestAllowed;

    private SdkConfiguration(Builder builder) {
        _adUnitId = builder._adUnitId;
        _logLevel = builder._logLevel;
        _legitimateInterestAllowed = builder._legitimateInterestAllowed;
    }

    public static final class Builder {
        private final String _adUnitId;
        private MoPubLog.LogLevel _logLevel = MoPubLog.LogLevel.NONE;
        private boolean _legitimateInterestAllowed;

        /** @param adUnitId any ad unit of the app, used to initialise the SDK */
        public Builder(String adUnitId) {
            _adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            _logLevel = logLevel;
            return this;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            _legitimateInterestAllowed = allowed;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
