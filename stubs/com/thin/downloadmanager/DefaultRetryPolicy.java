// Stand-in for ThinDownloadManager (com.mindorks:thin-downloadmanager): timeouts and retries of a download.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;

    public DefaultRetryPolicy() {
        timeoutMs = 5000;
        maxRetries = 1;
    }
}
