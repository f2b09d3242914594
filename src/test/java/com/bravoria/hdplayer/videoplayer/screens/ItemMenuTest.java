/*
 * Drives the main list's per-row menu end to end under Robolectric. A sample MP4 is copied and
 * scanned into the media provider, MainActivity loads it, and each test opens a row's popup and
 * picks an action. The cut test follows the started TrimmerActivity through its result back into
 * the list. It then rebuilds a copy of the sample with declared key frames to check where a cut
 * starts, and tries a missing file. The MP3 test decodes the written file with jump3r and measures
 * its length, level and tone, then tries a file that is not MP4.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static com.bravoria.hdplayer.videoplayer.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.bravoria.hdplayer.videoplayer.Activity.TrimmerActivity;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.WrappingTrack;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The more menu of a row of the main list: cut video and convert to MP3. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

    /**
     * Set by open, then read by menu and the assertions, so open must run first in each test.
     */
    private MainActivity main;
    private RecyclerView list;

    /**
     * Building with setup runs the activity through create, start and resume. The rows arrive
     * later, so this polls until the adapter holds exactly rows items; a count that never matches
     * fails with the Screens timeout.
     */
    private void open(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.videoRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * Walks rows from the top and takes the first whose joined texts contain name, so "tracks"
     * would also match a row titled tracks_trim_. If no row matches, row eventually returns null
     * and texts throws a NullPointerException rather than failing an assertion.
     */
    private void menu(String name, String title) {
        int row = 0;
        while (!texts(row(list, row)).contains(name)) {
            row++;
        }
        row(list, row).findViewById(R.id.more_option).performClick();
        clickPopupItem(title);
    }

    @Test
    public void cutVideoSavesAShorterCopyAndTheListReloads() throws Exception {
        File folder = videos("tracks.mp4");
        open(1);
        menu("tracks", "Cut video");
        // The menu starts the trimmer for a result rather than directly. The same intent, carrying
        // the 4 s duration extra, is then used to build the trimmer.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(4, request.intent.getIntExtra("EXTRA_VIDEO_DURATION", 0));
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, request.intent).setup().get();
        // Child 4 of the timeline is a SeekBar in milliseconds: set to 2000 on this 4 s video, the
        // saved copy lists as 00:02. Clicking the view at child 1 of child 5 starts the save.
        ViewGroup timeLine = trimmer.findViewById(R.id.timeLine);
        ((SeekBar) timeLine.getChildAt(4)).setProgress(2000);
        ((ViewGroup) timeLine.getChildAt(5)).getChildAt(1).performClick();
        // waitFor keeps idling the main looper until the trimmer finishes itself, which then
        // carries result 101.
        waitFor(trimmer::isFinishing);
        assertEquals(101, shadowOf(trimmer).getResultCode());
        // Robolectric's media scanner only records the paths it is asked to scan, so the trimmer's
        // request yields the new file's path here but adds no row.
        File trimmed = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(trimmed.getName().startsWith("tracks_trim_"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(trimmed.getPath()));

        // the media scanner (here the provider's scan) finds the new file; the result reloads the list
        MediaProvider.scan(app().getContentResolver(), trimmed.getParentFile());
        // Feeding the request's own intent back with 101 is what makes the main activity reload.
        // Both rows are joined because this test does not fix the order of the two videos.
        shadowOf(main).receiveResult(request.intent, 101, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        String rows = texts(row(list, 0)) + texts(row(list, 1));
        // texts ends each TextView with '|', so a 2 s copy reads 00:02|tracks_trim_…, with the
        // name compared without its extension.
        assertTrue(rows, rows.contains("00:02|" + trimmed.getName().replace(".mp4", "")));

        // with a key frame every second (a copy that says so), a cut from 3 s begins at the key frame
        // at 3 s and lasts the 1 s to the end; as seconds added up, 15 samples of 0.2 s pass 3 s
        Movie movie = MovieCreator.build(new File(folder, "tracks.mp4").getPath());
        // The track list is copied into a mutable list so its first track can be swapped for a
        // wrapper that changes only the declared key frames. The builder writes those into
        // keyed.mp4.
        List<Track> tracks = new ArrayList<>(movie.getTracks());
        tracks.set(0, new WrappingTrack(tracks.get(0)) {
            @Override
            public long[] getSyncSamples() {
                // Sample numbers count from 1, and sample n starts at (n - 1) × 0.2 s, so 1, 6, 11
                // and 16 begin at 0, 1, 2 and 3 s.
                return new long[]{1, 6, 11, 16};
            }
        });
        movie.setTracks(tracks);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "keyed.mp4"))) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // This trimmer gets only the path, no duration extra. Child 2 of its timeline, set to 3000
        // ms, moves the start of the cut.
        TrimmerActivity keyed = Robolectric.buildActivity(TrimmerActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", new File(folder, "keyed.mp4").getPath())).setup().get();
        ViewGroup keyedLine = keyed.findViewById(R.id.timeLine);
        ((SeekBar) keyedLine.getChildAt(2)).setProgress(3000);
        ((ViewGroup) keyedLine.getChildAt(5)).getChildAt(1).performClick();
        waitFor(keyed::isFinishing);
        // The first keyed_trim_ file is read. With none, the index throws.
        File cut = folder.listFiles((dir, name) -> name.startsWith("keyed_trim_"))[0];
        MovieHeaderBox header = new IsoFile(cut.getPath()).getMovieBox().getMovieHeaderBox();
        // Duration over timescale gives seconds (for example 600 / 600 = 1.0), and it must lie
        // within 0.15 of 1 s.
        assertEquals(1.0, header.getDuration() / (double) header.getTimescale(), 0.15);

        // a path that is gone: the trimmer says so and saves nothing
        TrimmerActivity missing = Robolectric.buildActivity(TrimmerActivity.class,
                new Intent().putExtra("EXTRA_VIDEO_PATH", "/gone.mp4")).setup().get();
        // The toast is checked right after setup, so the missing file is reported while the
        // trimmer starts, and the save view is left disabled.
        assertEquals("Can't find a file. Please try again later.", ShadowToast.getTextOfLatestToast());
        ViewGroup missingLine = missing.findViewById(R.id.timeLine);
        assertFalse(((ViewGroup) missingLine.getChildAt(5)).getChildAt(1).isEnabled());
    }

    @Test
    public void convertToMp3WritesTheSoundNextToTheVideo() throws Exception {
        File folder = videos("tracks.mp4");
        // The provider lists an .avi file by its extension alone, so it gets a row without any MP4
        // parsing. Its bytes are what make the conversion fail.
        Files.write(new File(folder, "clip.avi").toPath(), "RIFF, not MP4".getBytes());
        MediaProvider.scan(app().getContentResolver(), folder);
        open(2);
        File mp3 = new File(folder, "tracks.mp3");
        menu("tracks", "Convert to MP3");
        // Only this exact toast ends the wait; any other message times out rather than failing an
        // assertion.
        waitFor(() -> ("MP3 saved at " + mp3.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        // the MP3 holds the source's sound: 4 s of its 440 Hz tone at 22050 Hz, at about its level (rms 2900)
        MP3Data header = new MP3Data();
        short[] sound = decodeMp3(Files.readAllBytes(mp3.toPath()), header);
        assertEquals(22050, header.samplerate);
        // Samples per channel over the rate gives seconds, about 88200 samples for 4 s, with 0.2 s
        // of slack.
        assertEquals(4.0, sound.length / 22050.0, 0.2);
        double energy = 0;
        for (short sample : sound) {
            // A short squared is at most 2^30, so the int product cannot overflow before it is
            // added to the double.
            energy += sample * sample;
        }
        // The message carries the measured rms, so a failure shows how far the level fell.
        assertTrue("rms " + Math.sqrt(energy / sound.length), Math.sqrt(energy / sound.length) > 1500);
        assertTrue(toneShare(sound, 22050, 440) > 0.8);

        // a video that is no MP4: the user is told, no MP3 is left
        menu("clip", "Convert to MP3");
        waitFor(() -> "Can't convert this video to MP3.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(folder, "clip.mp3").exists());
    }

    /** Decodes an MP3 stream with jump3r: the left channel's samples, the stream's header in {@code header}. */
    private static short[] decodeMp3(byte[] mp3, MP3Data header) {
        MPGLib mpg = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        // The modules must be wired before hip_decode_init, with Interface and MPGLib sharing one
        // Common.
        mpgInterface.setModules(new VBRTag(), common);
        mpg.setModules(mpgInterface, common);
        MPGLib.mpstr_tag stream = mpg.hip_decode_init();
        // Each call decodes at most one frame into these. A 22050 Hz stream is MPEG-2, whose Layer
        // III frames hold 576 samples, so 1152 leaves room.
        short[] left = new short[1152];
        short[] right = new short[1152];
        short[] all = new short[0];
        // The first call hands over the whole stream; later calls pass length 0 and only drain
        // what the decoder already holds. Each call returns that call's samples per channel.
        int got = mpg.hip_decode1_headers(stream, mp3, mp3.length, left, right, header);
        // Early calls can return 0 before any audio, so this always makes at least two more calls.
        // From the third on, the first 0 ends the loop, and each pass appends got left samples to
        // all.
        for (int calls = 1; got > 0 || calls < 3; calls++) {
            all = Arrays.copyOf(all, all.length + got);
            System.arraycopy(left, 0, all, all.length - got, got);
            got = mpg.hip_decode1_headers(stream, mp3, 0, left, right, header);
        }
        return all;
    }

    /** The share of the sound's energy at one frequency, 1 for a pure tone (measured in 0.1 s blocks). */
    private static double toneShare(short[] sound, int rate, double frequency) {
        // At 22050 Hz a block is 2205 samples, or 0.1 s. 440 Hz fits 44 whole cycles in that, so a
        // pure tone leaks nothing out of the sum.
        int block = rate / 10;
        double energy = 0;
        double tone = 0;
        // A trailing part shorter than a block counts in neither energy nor tone. A sound with no
        // full block gives 0 / 0, which is NaN and fails any > test.
        for (int at = 0; at + block <= sound.length; at += block) {
            double re = 0;
            double im = 0;
            for (int i = 0; i < block; i++) {
                double angle = 2 * Math.PI * frequency * i / rate;
                re += sound[at + i] * Math.cos(angle);
                im += sound[at + i] * Math.sin(angle);
                energy += sound[at + i] * sound[at + i];
            }
            // For A·sin at this frequency, im ≈ A·block/2 and re ≈ 0, so this adds A²·block/2, the
            // same as the block's energy, and the ratio is 1.
            tone += 2 * (re * re + im * im) / block;
        }
        return tone / energy;
    }
}
