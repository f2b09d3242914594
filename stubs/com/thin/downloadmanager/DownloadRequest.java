// Stand-in for ThinDownloadManager (com.mindorks:thin-downloadmanager): one download, source to destination.
package com.thin.downloadmanager;

import android.net.Uri;

import com.c.a.e;

import java.util.HashMap;

public class DownloadRequest {
    /** The download id given by the queue. */
    public int b;
    /** The source. */
    public final Uri c;
    /** The destination file. */
    public Uri d;
    public DefaultRetryPolicy e = new DefaultRetryPolicy();
    /** The status listener. */
    public e i;
    /** The request headers. */
    public final HashMap<String, String> j = new HashMap<>();
    public Priority k = Priority.b;

    public DownloadRequest(Uri uri) {
        this.c = uri;
    }

    /** Lowest to highest. */
    public enum Priority {
        a, b, c
    }
}
