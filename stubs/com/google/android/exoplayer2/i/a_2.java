// Stand-in for ExoPlayer 2 (not served): adaptive track selection; only its factory is used.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.j.j;

public final class a_2 {
    private a_2() {
    }

    /** The factory the track selector is built with. */
    public static final class a_3 {
        public a_3(j bandwidthMeter) {
        }
    }
}
