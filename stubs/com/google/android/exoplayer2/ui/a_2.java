// Stand-in for ExoPlayer 2 (not served): the playback controller view of SimpleExoPlayerView and its visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** The player view's own controller; it has no controls of its own here, only its visibility. */
public final class a_2 extends FrameLayout {

    public a_2(Context context) {
        super(context);
    }

    /** Told the controller's visibility (a View visibility constant) when it changes. */
    public interface c {
        void a(int visibility);
    }
}
