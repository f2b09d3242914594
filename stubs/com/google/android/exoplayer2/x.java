// Stand-in for ExoPlayer 2 (not served): the timeline, the player's playlist of windows.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.g.n;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A snapshot of the playlist: one window, with one period, per media file. */
public final class x {
    private final List<Window> windows;

    public x(List<Window> windows) {
        this.windows = new ArrayList<>(windows);
    }

    /** The number of windows. */
    public int b() {
        return windows.size();
    }

    /** The number of periods: one for each window. */
    public int c() {
        return windows.size();
    }

    /** One media file: its duration and tracks once read, or the error that stopped the reading. */
    public static final class Window {
        public final long durationMs;
        /** Every track group in file order; null until read. */
        public final n tracks;
        /** The track groups per renderer: 0 video, 1 audio, 2 text; null until read. */
        public final n[] rendererTracks;
        public final IOException error;

        /** A window whose file is being read. */
        public Window() {
            this(0, null, null, null);
        }

        public Window(long durationMs, n tracks, n[] rendererTracks) {
            this(durationMs, tracks, rendererTracks, null);
        }

        public Window(IOException error) {
            this(0, null, null, error);
        }

        private Window(long durationMs, n tracks, n[] rendererTracks, IOException error) {
            this.durationMs = durationMs;
            this.tracks = tracks;
            this.rendererTracks = rendererTracks;
            this.error = error;
        }

        public boolean isRead() {
            return tracks != null || error != null;
        }
    }
}
