/*
 * Checks that DemoPlayer opens the chosen entry of the static playlist, and that the next and
 * previous buttons stop at the ends of the list with a toast. The second launch shows that entries
 * whose file does not exist are dropped before the player picks its index, so the chosen path
 * still selects the right item.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void playsTheChosenVideoOfItsPlaylistWithNextAndPreviousBounds() {
        // short.mp4 is second of two, so player.player.e() reads 1 and next is disabled from the
        // start. Clicking next anyway only shows the toast.
        DemoPlayer player = Play.start(Play.path("short.mp4"), "tracks.mp4", "short.mp4");
        assertEquals(1, player.player.e());
        assertTrue(player.isPlaying);
        assertFalse(player.findViewById(R.id.exo_next_custom).isEnabled());
        Play.click(player, R.id.exo_next_custom);
        assertEquals("No more next Videos", ShadowToast.getTextOfLatestToast());

        // Going back moves to tracks.mp4, sets the toolbar title to its name, and swaps which of
        // the two buttons is enabled.
        Play.click(player, R.id.exo_prev_custom);
        assertEquals(0, player.player.e());
        assertEquals("tracks.mp4", ((android.support.v7.widget.Toolbar) player.findViewById(R.id.toolbar)).getTitle());
        assertFalse(player.findViewById(R.id.exo_prev_custom).isEnabled());
        assertTrue(player.findViewById(R.id.exo_next_custom).isEnabled());
        Play.click(player, R.id.exo_prev_custom);
        assertEquals("No more prev Videos", ShadowToast.getTextOfLatestToast());

        // an item whose file is gone is left out of the list as of the player
        DemoPlayer gone = Play.start(Play.path("short.mp4"), "tracks.mp4", "gone.mp4", "short.mp4");
        // Three names give two items because gone.mp4 is missing, and short.mp4 is therefore at 1,
        // not 2.
        assertEquals(2, gone.playlistItems.size());
        assertEquals(1, gone.player.e());
        assertEquals("short.mp4", ((android.support.v7.widget.Toolbar) gone.findViewById(R.id.toolbar)).getTitle());
    }
}
