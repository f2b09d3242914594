/*
 * Drives the sleep timer and the volume control on the player's bottom bar. choose opens the timer
 * list from the sleep_timer button and taps a row. As the assertions show, row 0 turns the timer
 * off, row 1 is one minute, rows 2 to 4 are longer steps and row 5 is end of video. Time left is
 * read from txt_sleep_time after idling, and the player counts as closed once isFinishing is true.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private static void choose(DemoPlayer player, int index) {
        Play.click(player, R.id.sleep_timer);
        // The row tap alone applies the choice; no OK is pressed here.
        PlayerMenuTest.choose(player, index);
    }

    private static String timeLeft(DemoPlayer player) {
        return ((TextView) player.findViewById(R.id.txt_sleep_time)).getText().toString();
    }

    @Test
    public void sleepTimerOfOneMinuteClosesThePlayer() {
        DemoPlayer player = Play.start(Play.path("tracks.mp4"), "tracks.mp4");
        Play.click(player, R.id.sleep_timer);
        // The rows come straight from the sleeptimerlist array, in order.
        assertArrayEquals(player.getResources().getStringArray(R.array.sleeptimerlist),
                PlayerMenuTest.items((MaterialDialog) ShadowDialog.getLatestDialog()));
        PlayerMenuTest.choose(player, 1);
        assertTrue(Play.shown(player, R.id.txt_sleep_time));
        Play.idle(1000);
        // With one minute chosen, the label shows 00:57 after one idled second. At 57 s the player
        // is still open, and at 58 s it is finishing.
        assertEquals("00:57", timeLeft(player));
        Play.idle(56000);
        assertFalse(player.isFinishing());
        Play.idle(1000);
        assertTrue(player.isFinishing());
        // the countdown ends with it
        VideoPlayerControls controls = (VideoPlayerControls) shadowOf((View) player.findViewById(R.id.sleep_timer)).getOnClickListener();
        assertFalse(controls.sleepHandler.hasCallbacks(controls.sleepCountdownTask));
    }

    @Test
    public void sleepTimerStepsOffAndEndOfVideo() {
        DemoPlayer player = Play.start(Play.path("short.mp4"), "short.mp4", "tracks.mp4");
        // Each choice replaces the previous timer. One second after it, rows 2 to 4 show 29:57,
        // 44:57 and 59:57.
        String[] shown = {"29:57", "44:57", "59:57"};
        for (int i = 0; i < shown.length; i++) {
            choose(player, i + 2);
            Play.idle(1000);
            assertEquals(shown[i], timeLeft(player));
        }
        // Row 0 hides the label, and two more idled seconds do not close the player.
        choose(player, 0);
        assertFalse(Play.shown(player, R.id.txt_sleep_time));
        Play.idle(2000);
        assertFalse(player.isFinishing());

        // end of video: closes at the end of the first video though a next one follows
        player.player.a(0L);
        choose(player, 5);
        Play.idle(1000);
        assertEquals("00:02", timeLeft(player));
        Play.idle(2300);
        assertTrue(player.isFinishing());
    }

    @Test
    public void volumeDialogShowsAndSetsTheVolume() {
        DemoPlayer player = Play.start(Play.path("short.mp4"), "short.mp4");
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at a fifth of the maximum makes the label the integer percentage 100 * (max /
        // 5) / max. For example, max 15 gives volume 3 and 20%.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 5, 0);
        Play.click(player, R.id.volume_control);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView current = dialog.findViewById(R.id.txt_currentVolume);
        assertEquals(100 * (max / 5) / max + "%", current.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.playbackspeed_progress)).setProgress(60);
        assertEquals("60%", current.getText().toString());
        assertEquals(max * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dialog.findViewById(R.id.volumeControl_close).performClick();
        // The close view dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
