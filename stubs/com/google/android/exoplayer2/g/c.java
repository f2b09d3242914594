// Stand-in for ExoPlayer 2 (not served): the concatenating media source, a playlist of sources.
package com.google.android.exoplayer2.g;

import java.util.ArrayList;
import java.util.List;

public final class c implements g {
    private final List<g> sources = new ArrayList<>();

    /** Appends a source to the playlist. */
    public void a(g source) {
        sources.add(source);
    }

    /** The number of sources added. */
    public int a() {
        return sources.size();
    }

    @Override
    public void collect(List<e> out) {
        for (g source : sources) {
            source.collect(out);
        }
    }
}
