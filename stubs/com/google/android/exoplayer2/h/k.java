// Stand-in for ExoPlayer 2 (not served): the text renderer's output interface.
package com.google.android.exoplayer2.h;

import java.util.List;

public final class k {
    private k() {
    }

    /** Receives the cues to show now. */
    public interface a_2 {
        void a(List<b_2> cues);
    }
}
