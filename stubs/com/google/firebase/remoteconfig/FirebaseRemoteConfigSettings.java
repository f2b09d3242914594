// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): config settings.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    /** Developer mode. */
    public final boolean a;

    public FirebaseRemoteConfigSettings(Builder builder, byte unused) {
        this.a = builder.a;
    }

    public static final class Builder {
        /** Developer mode. */
        public boolean a;
    }
}
