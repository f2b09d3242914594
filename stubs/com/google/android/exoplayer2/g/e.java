// Stand-in for ExoPlayer 2 (not served): the extractor media source, one media file read through a data source.
package com.google.android.exoplayer2.g;

import android.net.Uri;

import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.j.f;
import com.google.android.exoplayer2.j.h;
import com.google.android.exoplayer2.x;

import java.io.IOException;
import java.util.List;

public final class e implements g {
    private final Uri uri;
    private final f.a_2 dataSourceFactory;
    private final c_2 extractorsFactory;

    public e(Uri uri, f.a_2 dataSourceFactory, c_2 extractorsFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public void collect(List<e> out) {
        out.add(this);
    }

    /** True for an http or https URL, which the player reads off the main thread. */
    public boolean isRemote() {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** Opens the file, reads its duration and tracks, and closes it again. */
    public x.Window read() throws IOException {
        f source = dataSourceFactory.a();
        source.a(new h(uri));
        try {
            return extractorsFactory.read(source);
        } finally {
            source.close();
        }
    }
}
