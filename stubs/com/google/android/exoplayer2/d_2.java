// Stand-in for ExoPlayer 2 (not served): the renderers factory, which carries the app's context to the player.
package com.google.android.exoplayer2;

import android.content.Context;

public final class d_2 {
    public final Context a;

    public d_2(Context context) {
        a = context;
    }
}
