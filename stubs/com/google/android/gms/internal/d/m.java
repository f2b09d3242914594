// Stand-in for Firebase Remote Config internals (com.google.firebase:firebase-config): a record of applied defaults.
package com.google.android.gms.internal.d;

/** The defaults resource id (a) applied for the app version (b). */
public final class m {
    public final int a;
    public final long b;

    public m(int resourceId, long appVersion) {
        this.a = resourceId;
        this.b = appVersion;
    }
}
