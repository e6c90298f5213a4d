// Stand-in for Google's Firebase Remote Config SDK (com.google.firebase:firebase-config), which can't
// be had here: Maven Central doesn't serve it. Only what the project calls: the builder with its
// defaults. The stand-in FirebaseRemoteConfig has no server, so the settings change nothing.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
