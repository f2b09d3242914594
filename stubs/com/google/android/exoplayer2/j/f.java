// Stand-in for ExoPlayer 2 (not served): a data source, bytes read from a URI in order.
package com.google.android.exoplayer2.j;

import java.io.IOException;

public interface f {
    /** Opens the data at the spec's URI from its start; returns its length in bytes, or -1 if not known. */
    long a(h dataSpec) throws IOException;

    /** Reads up to {@code length} bytes; returns the number read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** Skips up to {@code count} bytes; returns the number skipped (fewer only at the end). */
    long skip(long count) throws IOException;

    void close() throws IOException;

    /** Makes data sources. */
    interface a_2 {
        f a();
    }
}
