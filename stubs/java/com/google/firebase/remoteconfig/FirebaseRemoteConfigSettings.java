/*
 * Stand-in for Firebase remote config's settings
 * (com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings), which no registry here serves:
 * a plain value holder built by its Builder.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    private final boolean _developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        _developerModeEnabled = builder._developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return _developerModeEnabled;
    }

    public static final class Builder {
        private boolean _developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            _developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
