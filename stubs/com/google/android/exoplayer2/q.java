// Stand-in for ExoPlayer 2 (not served): the playback parameters.
package com.google.android.exoplayer2;

public final class q {
    /** Speed: media milliseconds played per clock millisecond. */
    public final float a;
    /** Pitch; there is no sound to shift, so the player keeps it only as given. */
    public final float b;

    public q(float speed, float pitch) {
        a = speed;
        b = pitch;
    }
}
