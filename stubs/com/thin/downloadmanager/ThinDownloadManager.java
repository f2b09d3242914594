// Stand-in for ThinDownloadManager (com.mindorks:thin-downloadmanager): the download manager.
package com.thin.downloadmanager;

public class ThinDownloadManager {
    /** The request queue. */
    public DownloadRequestQueue a;

    /** threadPoolSize below 1 gives one download thread. */
    public ThinDownloadManager(int threadPoolSize) {
        a = new DownloadRequestQueue(Math.max(1, threadPoolSize));
    }
}
