// Stand-in for ExoPlayer 2 (not served): the player interface and its event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.g.n;

public interface r {

    /** Player events, called on the main looper. */
    interface a_2 {
        /** Not called by this stand-in. */
        void a();

        /** The current window could not be read. */
        void b();

        /** The timeline (the playlist of windows) changed. */
        void a(x timeline);

        /** The position jumped: a seek, or playback moved on at a window's end. */
        void c();

        /** The current window's track groups. */
        void a(n trackGroups);

        /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(int playbackState);
    }
}
