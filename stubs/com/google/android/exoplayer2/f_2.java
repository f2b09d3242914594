// Stand-in for ExoPlayer 2 (not served): the ExoPlayer interface and its event listener.
package com.google.android.exoplayer2;

public interface f_2 extends r {

    interface a_2 extends r.a_2 {
    }
}
