/*
 * Replacement for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (see FirebaseRemoteConfig):
 * gives the settings the config was made with.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(boolean developerMode) {
        settings = new FirebaseRemoteConfigSettings(developerMode);
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
