// Stand-in for ExoPlayer 2 (not served): an array of track groups.
package com.google.android.exoplayer2.g;

public final class n {
    /** The number of groups. */
    public final int b;
    public final TrackGroup[] c;

    public n(TrackGroup... groups) {
        b = groups.length;
        c = groups;
    }
}
