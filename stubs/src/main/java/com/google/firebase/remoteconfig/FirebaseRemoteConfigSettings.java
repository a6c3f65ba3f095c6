/*
 * Replacement for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (see
 * FirebaseRemoteConfig): developer mode is off unless the "firebase.remoteconfig.developer"
 * system property is "true".
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final boolean developerMode;

    FirebaseRemoteConfigSettings(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean isDeveloperModeEnabled() {
        return developerMode;
    }
}
