// Stand-in for ExoPlayer 2 (not served): the extractors factory; reads an MP4 file's duration and tracks with isoparser.
package com.google.android.exoplayer2.d;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.google.android.exoplayer2.g.TrackGroup;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.j.f;
import com.google.android.exoplayer2.k.u;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.x;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ExoPlayer's extractors factory builds extractors for many container formats, and the player uses
 * them to pull media samples. This stub parses only MP4 files. It reads only their movie box and
 * returns the duration and track formats, with no samples.
 */
public final class c_2 {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("avc1", "video/avc");
        MIME_TYPES.put("avc3", "video/avc");
        MIME_TYPES.put("hvc1", "video/hevc");
        MIME_TYPES.put("hev1", "video/hevc");
        MIME_TYPES.put("mp4v", "video/mp4v-es");
        MIME_TYPES.put("s263", "video/3gpp");
        MIME_TYPES.put("mp4a", "audio/mp4a-latm");
        MIME_TYPES.put("ac-3", "audio/ac3");
        MIME_TYPES.put("ec-3", "audio/eac3");
        MIME_TYPES.put("samr", "audio/3gpp");
        MIME_TYPES.put("tx3g", "application/x-quicktime-tx3g");
        MIME_TYPES.put("wvtt", "text/vtt");
        MIME_TYPES.put("stpp", "application/ttml+xml");
    }

    /**
     * Reads the top-level boxes of the opened source up to the movie box ("moov"), skipping the
     * others, and returns the movie's duration and its video, audio and text tracks.
     */
    public x.Window read(f source) throws IOException {
        IsoFile isoFile = new IsoFile(new MemoryDataSourceImpl(readMovieBox(source)));
        try {
            MovieBox movie = isoFile.getMovieBox();
            MovieHeaderBox header = movie.getMovieHeaderBox();
            // Integer division truncates to whole milliseconds. For example, 450000 at timescale
            // 90000 gives 450000 * 1000 / 90000 = 5000 ms. ExoPlayer keeps durations in
            // microseconds.
            long durationMs = header.getDuration() * 1000 / header.getTimescale();
            List<TrackGroup> all = new ArrayList<>();
            List<List<TrackGroup>> byRenderer = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                byRenderer.add(new ArrayList<TrackGroup>());
            }
            for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                MediaBox media = track.getMediaBox();
                String handler = media.getHandlerBox().getHandlerType();
                int renderer = rendererOf(handler);
                if (renderer < 0) {
                    continue;
                }
                List<Box> entries = media.getMediaInformationBox().getSampleTableBox()
                        .getSampleDescriptionBox().getBoxes();
                String entryType = entries.isEmpty() ? "" : entries.get(0).getType();
                String mimeType = MIME_TYPES.get(entryType);
                if (mimeType == null) {
                    mimeType = new String[]{"video", "audio", "text"}[renderer] + "/x-" + entryType.trim();
                }
                TrackGroup group = new TrackGroup(new k_2(mimeType, u.b(media.getMediaHeaderBox().getLanguage())));
                all.add(group);
                byRenderer.get(renderer).add(group);
            }
            n[] rendererTracks = new n[3];
            for (int i = 0; i < 3; i++) {
                rendererTracks[i] = new n(byRenderer.get(i).toArray(new TrackGroup[0]));
            }
            return new x.Window(durationMs, new n(all.toArray(new TrackGroup[0])), rendererTracks);
        } catch (RuntimeException e) {
            throw new IOException("Unreadable movie box", e);
        } finally {
            isoFile.close();
        }
    }

    /** 0 video, 1 audio, 2 text, -1 for other tracks (hints, metadata). */
    private static int rendererOf(String handlerType) {
        switch (handlerType) {
            case "vide":
                return 0;
            case "soun":
                return 1;
            case "text":
            case "sbtl":
            case "subt":
                return 2;
            default:
                return -1;
        }
    }

    private static byte[] readMovieBox(f source) throws IOException {
        byte[] header = new byte[16];
        while (true) {
            if (!readFully(source, header, 0, 8)) {
                throw new IOException("No movie box");
            }
            long size = uint32(header, 0);
            String type = new String(header, 4, 4, "ISO-8859-1");
            int headerLength = 8;
            if (size == 1) {
                if (!readFully(source, header, 8, 8)) {
                    throw new EOFException();
                }
                size = (uint32(header, 8) << 32) | uint32(header, 12);
                headerLength = 16;
            }
            if (size < headerLength) {
                throw new IOException("Not an MP4 file");
            }
            if (type.equals("moov")) {
                byte[] box = new byte[(int) size];
                System.arraycopy(header, 0, box, 0, headerLength);
                if (!readFully(source, box, headerLength, box.length - headerLength)) {
                    throw new EOFException();
                }
                return box;
            }
            if (source.skip(size - headerLength) < size - headerLength) {
                throw new IOException("No movie box");
            }
        }
    }

    private static boolean readFully(f source, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int n = source.read(buffer, offset, length);
            if (n < 0) {
                return false;
            }
            offset += n;
            length -= n;
        }
        return true;
    }

    private static long uint32(byte[] b, int at) {
        return ((b[at] & 0xFFL) << 24) | ((b[at + 1] & 0xFFL) << 16) | ((b[at + 2] & 0xFFL) << 8) | (b[at + 3] & 0xFFL);
    }
}
