/*
 * Exercises the player's options menu: playback speed, the audio and subtitle track dialogs, the
 * equalizer panel, favourite and repeat entries, and the battery and clock action view. Each test
 * starts DemoPlayer through Play, opens a dialog by selecting a menu item, and reads it back from
 * ShadowDialog, so each step relies on the dialog just opened being the latest one. choose
 * measures and lays out the dialog window itself, so that its RecyclerView binds the row that is
 * to be tapped.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.CustomViews.FloatSeekBar;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /** Taps a row of the latest list dialog. */
    static MaterialDialog choose(DemoPlayer player, int index) {
        // Scrolling to the index first and then laying the window out at a fixed 320 by 470 makes
        // the list bind that row. Without this, findViewHolderForAdapterPosition would return null
        // instead of a holder to click.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        dialog.getRecyclerView().scrollToPosition(index);
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        Play.idle(50);
        return dialog;
    }

    static String[] items(MaterialDialog dialog) {
        // Row labels in adapter order, as plain strings, so that assertArrayEquals can compare
        // them.
        return dialog.getItems().stream().map(CharSequence::toString).toArray(String[]::new);
    }

    /** Chooses a row of the latest list dialog and presses OK. */
    static void pick(DemoPlayer player, int index) {
        // OK is pressed after the row is tapped, so dialogs that apply the choice on the positive
        // action see it.
        choose(player, index).getActionButton(DialogAction.POSITIVE).performClick();
        Play.idle(50);
    }

    @Test
    public void speedDialogMinusPlusResetSetTheSpeed() {
        DemoPlayer player = Play.start(Play.path("tracks.mp4"), "tracks.mp4");
        Play.select(player, R.id.menu_playbackspeed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView speed = dialog.findViewById(R.id.txt_current_playbackspeed);
        assertEquals("1.0x", speed.getText().toString());
        dialog.findViewById(R.id.playbackspeed_plus).performClick();
        assertEquals("1.1x", speed.getText().toString());
        // advance returns about 1000 times the speed: 1100 at 1.1x, and 900 after the two minus
        // steps that follow bring it to 0.9x.
        assertEquals(1100, advance(player), 1);
        dialog.findViewById(R.id.playbackspeed_minus).performClick();
        dialog.findViewById(R.id.playbackspeed_minus).performClick();
        assertEquals(900, advance(player), 1);
        dialog.findViewById(R.id.playbackspeed_reset).performClick();
        assertEquals("1.0x", speed.getText().toString());
        assertEquals(1000, advance(player), 1);
        // Twelve 0.1 steps down from 1.0x would go below zero, but the label and the seek bar both
        // stop at 0.25x.
        for (int i = 0; i < 12; i++) {
            dialog.findViewById(R.id.playbackspeed_minus).performClick();
        }
        assertEquals("0.25x", speed.getText().toString());
        assertEquals(0.25f, ((FloatSeekBar) dialog.findViewById(R.id.playbackspeed_progress)).getValue(), 0);
    }

    private static long advance(DemoPlayer player) {
        // The start value is read first, so only the one idled second is counted and earlier
        // playback is not.
        long start = player.player.g();
        Play.idle(1000);
        return player.player.g() - start;
    }

    @Test
    public void audioAndSubtitleDialogsListTheTracksAndSetTheSelector() {
        DemoPlayer player = Play.start(Play.path("tracks.mp4"), "tracks.mp4");
        Play.select(player, R.id.menu_audiotrack);
        MaterialDialog audio = (MaterialDialog) ShadowDialog.getLatestDialog();
        // In the audio dialog the last row is Disabled. Index 1 picks the German track, which is
        // checked through trackSelector.a, and index 2 sets rendererDisabled[1].
        assertArrayEquals(new String[]{"Audio track #1 - English", "Audio track #2 - German", "Disabled"}, items(audio));
        pick(player, 1);
        assertEquals("de", player.trackSelector.a.get().a);
        Play.select(player, R.id.menu_audiotrack);
        pick(player, 2);
        assertTrue(player.trackSelector.rendererDisabled[1]);

        assertTrue(Play.menu(player, R.id.menu_subtitle).isVisible());
        Play.select(player, R.id.menu_subtitle);
        assertArrayEquals(new String[]{"Subtitle #1 - Spanish", "Disabled"}, items((MaterialDialog) ShadowDialog.getLatestDialog()));
        pick(player, 0);
        assertFalse(player.trackSelector.rendererDisabled[2]);
        // Choosing the first subtitle clears the flag of renderer 2 and records an override whose
        // b is 0 under the key trackSelector.b.b[2].
        assertEquals(0, player.trackSelector.overrides.get(player.trackSelector.b.b[2]).b);
        Play.select(player, R.id.menu_subtitle);
        pick(player, 1);
        assertTrue(player.trackSelector.rendererDisabled[2]);

        // a video with no subtitle hides the item
        DemoPlayer other = Play.start(Play.path("short.mp4"), "short.mp4");
        assertFalse(Play.menu(other, R.id.menu_subtitle).isVisible());
    }

    @Test
    public void equalizerPanelOpensFromTheMenuAndClosesOnATapOutside() {
        DemoPlayer player = Play.start(Play.path("tracks.mp4"), "tracks.mp4");
        ViewGroup content = player.findViewById(android.R.id.content);
        // The equalizer panel is the last child added to the content root, and it starts out GONE.
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, panel.getVisibility());
        Play.select(player, R.id.menu_equalizer);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is open the bottom controller is hidden. A tap on the panel itself
        // closes the panel and brings the controller back.
        assertFalse(Play.shown(player, R.id.bottom_playback_controller_root));
        // title and one row per band
        assertEquals(6, ((ViewGroup) panel.getChildAt(0)).getChildCount());
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(Play.shown(player, R.id.bottom_playback_controller_root));
    }

    @Test
    public void favouriteAndRepeatModesFromTheMenu() {
        String path = Play.path("short.mp4");
        DemoPlayer player = Play.start(path, "short.mp4");
        MenuItem favourite = Play.menu(player, R.id.menu_favorite);
        // The handler is called directly, without Play.select's idle, so the title is checked as
        // soon as the handler returns.
        player.onOptionsItemSelected(favourite);
        assertTrue(AppController.isFavorite(path));
        assertEquals("Unfavorite", favourite.getTitle().toString());
        player.onOptionsItemSelected(favourite);
        assertFalse(AppController.isFavorite(path));
        assertEquals(player.getString(R.string.addfavorite), favourite.getTitle().toString());

        Play.select(player, R.id.sub_repeat_all);
        // Repeat modes as player.player.c() reports them: all is 2, none is 0 and once is 1. The
        // checked menu item follows the choice.
        assertEquals(2, player.player.c());
        assertTrue(Play.menu(player, R.id.sub_repeat_all).isChecked());
        Play.select(player, R.id.sub_repeat_none);
        assertEquals(0, player.player.c());
        // "once" repeats the video one time, then repeat is off again
        Play.select(player, R.id.sub_repeat_once);
        assertEquals(1, player.player.c());
        // After 3300 ms the video has reached its end and started over once, so g() is below 1000
        // and the none item is checked again.
        Play.idle(3300);
        assertTrue(player.player.g() < 1000);
        assertEquals(0, player.player.c());
        assertTrue(Play.menu(player, R.id.sub_repeat_none).isChecked());
    }

    @Test
    public void batteryAndClockShowWhenEnabled() {
        // The sticky broadcast is sent before the player starts, so a registration for battery
        // changes gets level 57 at once and shows 57%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        DemoPlayer player = Play.start(Play.path("short.mp4"), "short.mp4");
        MenuItem item = Play.menu(player, R.id.menu_battery_clock);
        assertTrue(item.isVisible());
        View view = item.getActionView();
        assertEquals("57%", ((TextView) view.findViewById(R.id.menu_battery_per)).getText().toString());
        // The clock is matched by pattern, e.g. 9:05 PM, because its value depends on the current
        // time.
        assertTrue(((TextView) view.findViewById(R.id.menu_clock)).getText().toString().matches("\\d+:\\d+ [AP]M"));
        // A later broadcast updates the same action view once the looper has run.
        player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        Play.idle(50);
        assertEquals("30%", ((TextView) view.findViewById(R.id.menu_battery_per)).getText().toString());

        AppController.setBatteryClock(false);
        // A fresh player is started after the setting is turned off, and its menu item is hidden.
        DemoPlayer off = Play.start(Play.path("short.mp4"), "short.mp4");
        assertFalse(Play.menu(off, R.id.menu_battery_clock).isVisible());
    }
}
