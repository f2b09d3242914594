// Stand-in for ThinDownloadManager (com.mindorks:thin-downloadmanager): the download status listener.
package com.c.a;

import com.thin.downloadmanager.DownloadRequest;

public interface e {
    /** The download completed. */
    void a(DownloadRequest downloadRequest);

    /** The download failed. */
    void a(DownloadRequest downloadRequest, String errorMessage);
}
