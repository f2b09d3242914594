// Stand-in for ExoPlayer 2 (not served): the format of one track.
package com.google.android.exoplayer2;

public final class k_2 {
    /** The sample MIME type, e.g. "video/avc", "audio/mp4a-latm". */
    public final String f;
    /** The language code (two letters where one exists, else as stored, e.g. "und"), or null. */
    public final String y;

    public k_2(String sampleMimeType, String language) {
        f = sampleMimeType;
        y = language;
    }
}
