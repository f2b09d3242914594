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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The more menu of a row of the main list: cut video and convert to MP3. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

    private MainActivity main;
    private RecyclerView list;

    private void open(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.videoRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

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
        videos("tracks.mp4");
        open(1);
        menu("tracks", "Cut video");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(4, request.intent.getIntExtra("EXTRA_VIDEO_DURATION", 0));
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, request.intent).setup().get();
        ViewGroup timeLine = trimmer.findViewById(R.id.timeLine);
        ((SeekBar) timeLine.getChildAt(4)).setProgress(2000);
        ((ViewGroup) timeLine.getChildAt(5)).getChildAt(1).performClick();
        waitFor(trimmer::isFinishing);
        assertEquals(101, shadowOf(trimmer).getResultCode());
        File trimmed = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(trimmed.getName().startsWith("tracks_trim_"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(trimmed.getPath()));

        // the media scanner (here the provider's scan) finds the new file; the result reloads the list
        MediaProvider.scan(app().getContentResolver(), trimmed.getParentFile());
        shadowOf(main).receiveResult(request.intent, 101, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        String rows = texts(row(list, 0)) + texts(row(list, 1));
        assertTrue(rows, rows.contains("00:02|" + trimmed.getName().replace(".mp4", "")));

        // a path that is gone: the trimmer says so and saves nothing
        TrimmerActivity missing = Robolectric.buildActivity(TrimmerActivity.class,
                new Intent().putExtra("EXTRA_VIDEO_PATH", "/gone.mp4")).setup().get();
        assertEquals("Can't find a file. Please try again later.", ShadowToast.getTextOfLatestToast());
        ViewGroup missingLine = missing.findViewById(R.id.timeLine);
        assertFalse(((ViewGroup) missingLine.getChildAt(5)).getChildAt(1).isEnabled());
    }

    @Test
    public void convertToMp3WritesTheSoundNextToTheVideo() throws Exception {
        File folder = videos("tracks.mp4");
        Files.write(new File(folder, "clip.avi").toPath(), "RIFF, not MP4".getBytes());
        MediaProvider.scan(app().getContentResolver(), folder);
        open(2);
        File mp3 = new File(folder, "tracks.mp3");
        menu("tracks", "Convert to MP3");
        waitFor(() -> ("MP3 saved at " + mp3.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4.0, mp3Seconds(Files.readAllBytes(mp3.toPath())), 0.2);

        // a video that is no MP4: the user is told, no MP3 is left
        menu("clip", "Convert to MP3");
        waitFor(() -> "Can't convert this video to MP3.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(folder, "clip.mp3").exists());
    }

    /** Length of an MP3 stream (layer III frames, no tags) from its frame headers. */
    private static double mp3Seconds(byte[] mp3) {
        int[][] rates = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};
        int[] kbps1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] kbps2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        double seconds = 0;
        int at = 0;
        while (at < mp3.length) {
            assertTrue("frame sync at " + at, (mp3[at] & 0xff) == 0xff && (mp3[at + 1] & 0xe6) == 0xe2);
            int version = (mp3[at + 1] >> 3) & 3;
            int rate = rates[version][(mp3[at + 2] >> 2) & 3];
            int kbps = (version == 3 ? kbps1 : kbps2)[(mp3[at + 2] >> 4) & 15];
            int samples = version == 3 ? 1152 : 576;
            seconds += samples / (double) rate;
            at += samples / 8 * kbps * 1000 / rate + ((mp3[at + 2] >> 1) & 1);
        }
        return seconds;
    }
}
