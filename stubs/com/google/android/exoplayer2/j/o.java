// Stand-in for ExoPlayer 2 (not served): the file data source, a local file read with RandomAccessFile.
package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class o implements f {
    /** The URI of the last open, set before the file is opened. */
    public Uri a;
    private RandomAccessFile file;

    @Override
    public long a(h dataSpec) throws a_2 {
        close();
        a = dataSpec.a;
        try {
            file = new RandomAccessFile(a.getPath(), "r");
            return file.length();
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws a_2 {
        try {
            return file.read(buffer, offset, length);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    @Override
    public long skip(long count) throws a_2 {
        try {
            long from = file.getFilePointer();
            long to = Math.min(from + count, file.length());
            file.seek(to);
            return to - from;
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    @Override
    public void close() throws a_2 {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                throw new a_2(e);
            } finally {
                file = null;
            }
        }
    }

    /** A file could not be opened or read. */
    public static final class a_2 extends IOException {
        public a_2(IOException cause) {
            super(cause);
        }
    }
}
