/*
 * Robolectric tests of DemoPlayer's on-screen controls, its touch gestures and what happens after
 * playback runs on. Each test starts the player through Play with a path and a playlist, advances
 * time with Play.idle, presses controls with Play.click, and then checks player values, views and
 * window attributes. tap and drag send raw touch events to the touch view and then idle briefly so
 * that their handlers run.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void playPauseSkipSeekBarLockRotateResizeAndAutoHide() {
        DemoPlayer player = Play.start(Play.path("tracks.mp4"), "tracks.mp4");
        Play.idle(1000);
        long playing = player.player.g();
        assertTrue(playing >= 1000);

        // Pressing play while playing pauses playback and shows a dialog with an ad view; a
        // further second of idle leaves g() unchanged.
        Play.click(player, R.id.exo_play_custom);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNotNull(ad.findViewById(R.id.adView));
        long paused = player.player.g();
        Play.idle(1000);
        assertEquals(paused, player.player.g());
        ad.dismiss();

        // Rewind from about one second in lands on 0.
        Play.click(player, R.id.exo_rew_custom);
        assertEquals(0, player.player.g());
        SeekBar seekBar = player.findViewById(R.id.exo_progress_custom);
        assertEquals(player.player.f(), seekBar.getMax());
        // One DPAD right press moves the bar by its key increment and the player follows to the
        // same value, so the bar, whose max is f(), and the player share units.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(seekBar.getKeyProgressIncrement(), player.player.g());
        // Fast forward from there reaches f(), the bar's max.
        Play.click(player, R.id.exo_ffwd_custom);
        assertEquals(player.player.f(), player.player.g());
        // Rewinding back to 0 gives the next steps a known start.
        Play.click(player, R.id.exo_rew_custom);

        Play.click(player, R.id.exo_play_custom);
        assertTrue(player.isPlaying);
        Play.idle(500);
        assertTrue(player.player.g() >= 500);

        // Locking hides the bottom controls and the rotate button; unlocking shows the bottom
        // controls again.
        Play.click(player, R.id.exo_lock_controller);
        assertFalse(Play.shown(player, R.id.bottom_playback_controller_root));
        assertFalse(Play.shown(player, R.id.exo_rotate_controller));
        Play.click(player, R.id.exo_lock_controller);
        assertTrue(Play.shown(player, R.id.bottom_playback_controller_root));

        // The qualifier is set before each press, so rotate requests the orientation opposite to
        // the current one.
        RuntimeEnvironment.setQualifiers("+land");
        Play.click(player, R.id.exo_rotate_controller);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        Play.click(player, R.id.exo_rotate_controller);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // Five presses of the fullscreen button step the resize mode through 3, 4, 1 and 2, then
        // back to 0.
        int[] modes = {3, 4, 1, 2, 0};
        for (int mode : modes) {
            Play.click(player, R.id.exo_fullscreen);
            assertEquals(mode, player.playerView.getResizeMode());
        }

        assertTrue(Play.shown(player, R.id.custom_control_root));
        // 5100 ms of idle hides the controls, and a tap on the touch view brings them back.
        Play.idle(5100);
        assertFalse(Play.shown(player, R.id.custom_control_root));
        tap(player, 100, 100);
        assertTrue(Play.shown(player, R.id.custom_control_root));
    }

    /**
     * Sends a press and a release at one point 50 ms apart, then idles 50 ms so that the tap is
     * handled on the looper.
     */
    static void tap(DemoPlayer player, float x, float y) {
        View touch = player.findViewById(R.id.touch_view);
        long t = android.os.SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Play.idle(50);
    }

    /** Drags from (x, y) to (x + dx, y + dy) on the gesture area and lifts. */
    static void drag(DemoPlayer player, float x, float y, float dx, float dy) {
        View touch = player.findViewById(R.id.touch_view);
        long t = android.os.SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single move event covers the whole distance, so the gesture sees one jump at 400 ms
        // and lifts at 800 ms.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Play.idle(50);
    }

    @Test
    public void gesturesSeekSetVolumeAndBrightness() {
        DemoPlayer player = Play.start(Play.path("tracks.mp4"), "tracks.mp4");
        // Pausing and rewinding to 0 gives the drags a known starting position.
        player.setPlaying(false);
        Play.click(player, R.id.exo_rew_custom);
        long duration = player.player.f();
        int width = player.playerView.getWidth();
        int height = player.playerView.getHeight();

        // From near the left edge, a drag right of half the width is expected to land on half the
        // duration, with the label showing the jump in whole seconds. For a 4000 ms clip that is
        // 2000 and +2s.
        drag(player, 20, 200, width / 2f, 0);
        assertEquals(duration / 2, player.player.g());
        assertEquals("+" + duration / 2000 + "s", ((TextView) player.findViewById(R.id.app_video_fastForward)).getText().toString());
        // Half a width back is expected to move back only a quarter of the duration, from 2000 to
        // 1000 in that example, and a full width back stops at 0.
        drag(player, 300, 200, -width / 2f, 0);
        assertEquals(duration / 2 - duration / 4, player.player.g());
        drag(player, 300, 200, -width, 0);
        assertEquals(0, player.player.g());

        android.media.AudioManager audio = (android.media.AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The volume starts at 0. Dragging up half the height on the right side is expected to set
        // half the maximum, with the label in integer percent: for a maximum of 15 that gives
        // volume 7 and 46%.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        drag(player, width - 20, height - 20, 0, -height / 2f);
        assertEquals(max / 2, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        assertEquals(100 * (max / 2) / max + "%", ((TextView) player.findViewById(R.id.app_video_volume)).getText().toString());

        // Dragging up a quarter of the height on the left side is expected to set the window
        // brightness to 0.75 and show 75%, and the box hides within 600 ms.
        drag(player, 20, height - 20, 0, -height / 4f);
        assertEquals(0.75f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("75%", ((TextView) player.findViewById(R.id.app_video_brightness)).getText().toString());
        Play.idle(600);
        assertFalse(Play.shown(player, R.id.app_video_brightness_box));
    }

    @Test
    public void endOfVideoMovesOnWithAutoPlayNextElseFinishes() {
        // short.mp4 plays first, with tracks.mp4 next in the list.
        DemoPlayer player = Play.start(Play.path("short.mp4"), "short.mp4", "tracks.mp4");
        Play.idle(3300);
        // After 3300 ms, e() is expected to be 1 and the activity is still open.
        assertEquals(1, player.player.e());
        assertFalse(player.isFinishing());
        // With auto play next turned off, a further 4300 ms ends with the activity finishing.
        AppController.setAutoPlayNext(false);
        Play.idle(4300);
        assertTrue(player.isFinishing());
    }
}
