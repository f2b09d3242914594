// Stand-in for ExoPlayer 2 (not served): a media source, something the player can be prepared with.
package com.google.android.exoplayer2.g;

import java.util.List;

public interface g {
    /** Adds this source's files to {@code out}, one per playlist window, in playing order. */
    void collect(List<e> out);
}
