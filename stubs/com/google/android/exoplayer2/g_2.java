// Stand-in for ExoPlayer 2 (not served): the player factory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.i.e;

public final class g_2 {
    private g_2() {
    }

    /** Builds a player on the factory's context that reports its tracks to the track selector. */
    public static w a(d_2 renderersFactory, e trackSelector, c_2 loadControl) {
        return new w(renderersFactory.a, trackSelector);
    }
}
