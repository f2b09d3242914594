// Stand-in for ExoPlayer 2 (not served): the default data source factory: http(s) over HttpURLConnection, other URIs as local files.
package com.google.android.exoplayer2.j;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class l implements f.a_2 {
    private final String userAgent;

    /**
     * The context is ignored here, whereas ExoPlayer's factory uses it to build sources for asset
     * and content URIs.
     */
    public l(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public f a() {
        return new Source(userAgent);
    }

    private static final class Source implements f {
        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream input;
        private final o file = new o();

        Source(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long a(h dataSpec) throws IOException {
            close();
            Uri uri = dataSpec.a;
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                // Every URI that is not http or https, including content and asset URIs, is opened
                // here as a plain file path. ExoPlayer's default data source gives those URIs
                // their own sources.
                return file.a(dataSpec);
            }
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                close();
                throw new IOException("HTTP " + code + " for " + uri);
            }
            input = connection.getInputStream();
            return connection.getContentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return input != null ? input.read(buffer, offset, length) : file.read(buffer, offset, length);
        }

        @Override
        public long skip(long count) throws IOException {
            if (input == null) {
                return file.skip(count);
            }
            long skipped = 0;
            while (skipped < count) {
                long n = input.skip(count - skipped);
                if (n <= 0) {
                    if (input.read() < 0) {
                        break;
                    }
                    n = 1;
                }
                skipped += n;
            }
            return skipped;
        }

        @Override
        public void close() throws IOException {
            file.close();
            if (connection != null) {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                    connection = null;
                    input = null;
                }
            }
        }
    }
}
