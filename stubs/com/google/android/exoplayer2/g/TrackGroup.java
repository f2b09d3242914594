// Stand-in for ExoPlayer 2 (not served): a group of tracks that carry the same content (here one track each).
package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.k_2;

public final class TrackGroup {
    public final k_2[] b;

    public TrackGroup(k_2... formats) {
        b = formats;
    }
}
