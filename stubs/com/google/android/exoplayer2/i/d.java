// Stand-in for ExoPlayer 2 (not served): fixed track selection; only its factory is used.
package com.google.android.exoplayer2.i;

public final class d {
    private d() {
    }

    /** The factory named in a selection override: play exactly the tracks the override lists. */
    public static final class a_2 {
    }
}
