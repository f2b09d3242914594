// Stand-in for ExoPlayer 2 (not served): a cue, a piece of subtitle text.
package com.google.android.exoplayer2.h;

public final class b_2 {
    public final CharSequence a;

    public b_2(CharSequence text) {
        a = text;
    }
}
