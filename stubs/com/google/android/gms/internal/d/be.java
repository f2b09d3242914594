// Stand-in for Firebase Remote Config internals (com.google.firebase:firebase-config): a fetch request.
package com.google.android.gms.internal.d;

import android.content.Context;

public final class be {
    public final Context a;

    public be(Context context) {
        this.a = context;
    }
}
