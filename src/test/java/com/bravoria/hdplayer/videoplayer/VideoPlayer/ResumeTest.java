/*
 * Checks how DemoPlayer restores a saved position for tracks.mp4 under each resume mode.
 * playAndClose plays for a set time and takes the activity through pause, stop and destroy, after
 * which AppController holds a media detail for the path. open then starts a new player against
 * that stored state. As the assertions show, mode 2 asks with a dialog, mode 1 starts over and
 * mode 0 resumes. The state in AppController carries from one step of a test to the next.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    /**
     * The same absolute path is used to launch the player and to look up the detail in
     * AppController, so the two match.
     */
    private static final String PATH = Play.path("tracks.mp4");

    /** Plays for the given time and closes the player; the position it keeps. */
    private static long playAndClose(long ms) {
        org.robolectric.android.controller.ActivityController<DemoPlayer> controller = Play.launch(PATH, "tracks.mp4");
        Play.idle(ms);
        // g() is read before closing, so the returned value is the one the player had when it was
        // closed.
        long position = controller.get().player.g();
        controller.pause().stop().destroy();
        return position;
    }

    private static DemoPlayer open() {
        return Play.start(PATH, "tracks.mp4");
    }

    @Test
    public void askingModeResumesOrStartsOverAndCanBeMadeTheDefault() {
        // no saved position: no question, it plays at once
        assertNull(AppController.getMediaDetail(PATH));
        long saved = playAndClose(1500);
        assertTrue(saved >= 1500);
        // The stored detail's sizeBytes holds exactly the value that playAndClose read.
        assertEquals(saved, AppController.getMediaDetail(PATH).sizeBytes);

        DemoPlayer player = open();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("RESUME", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("START OVER", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // With a saved position in the asking mode, the player waits for an answer instead of
        // starting.
        assertFalse(player.isPlaying);
        AppCompatCheckBox useByDefault = (AppCompatCheckBox) ((ViewGroup) dialog.getCustomView()).getChildAt(1);
        assertEquals("Use by default", useByDefault.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(saved, player.player.g());
        assertTrue(player.isPlaying);
        // Resuming without ticking the box leaves the asking mode 2 in place.
        assertEquals(2, AppController.getResumeMode());

        player = open();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        useByDefault = (AppCompatCheckBox) ((ViewGroup) dialog.getCustomView()).getChildAt(1);
        // Ticking Use by default before pressing Start over makes starting over the stored mode,
        // 1.
        useByDefault.performClick();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(0, player.player.g());
        assertEquals(1, AppController.getResumeMode());
    }

    @Test
    public void resumeModeZeroResumesAndOneStartsOver() {
        long saved = playAndClose(2000);
        AppController.setResumeMode(0);
        // Mode 0 resumes without a dialog. The check allows 200 either way for playback during
        // startup, and mode 1 lands near 0.
        assertEquals(saved, open().player.g(), 200);
        AppController.setResumeMode(1);
        assertEquals(0, open().player.g(), 200);
        // played to the end: nothing is kept
        playAndClose(4500);
        // After 4500 ms of play the video has ended, and no detail is kept for the path.
        assertNull(AppController.getMediaDetail(PATH));
    }
}
