// Stand-in for ExoPlayer 2 (not served): a data spec, the URI a data source is opened at.
package com.google.android.exoplayer2.j;

import android.net.Uri;

public final class h {
    public final Uri a;

    public h(Uri uri) {
        a = uri;
    }
}
