/*
 * Runs the favourites screen through its actions on two favourited videos: properties, share,
 * play, unfavourite and delete, both through the multi-select action mode and through a row's
 * popup menu. The videos are loaded with VideoLoader and added to AppController before the screen
 * starts. The screen and list fields must be set before action is used. The selection in action
 * mode carries over between actions, so later calls pass only the rows to add, or none.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static com.bravoria.hdplayer.videoplayer.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.Activity.FavoriteActivity;
import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.adapter.VideoListAdapter;
import com.bravoria.hdplayer.videoplayer.media.VideoLoader;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    private FavoriteActivity screen;
    private RecyclerView list;

    /** Long-presses the first row, taps the others, then taps the action mode's item. */
    private void action(int itemId, int... rows) {
        for (int i = 0; i < rows.length; i++) {
            View row = row(list, rows[i]);
            assertTrue(i == 0 ? row.performLongClick() : row.performClick());
        }
        ActionMode mode = ((VideoListAdapter) list.getAdapter()).actionMode;
        screen.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
    }

    @Test
    public void favoritesArePlayedSharedInspectedUnfavoritedAndDeleted() throws Exception {
        File root = videos("a/tracks.mp4", "b/short.mp4");
        // The two files get different modification times, with short.mp4 later, which fixes their
        // order under the time view type and the date shown in properties.
        new File(root, "a/tracks.mp4").setLastModified(1500000000000L);
        new File(root, "b/short.mp4").setLastModified(1600000000000L);
        // Every item refresh returns is added to the favourites, and getFavorites then gives the
        // order that the screen's rows follow.
        for (MediaItem item : new VideoLoader(app()).refreshListener.refresh("", false)) {
            AppController.addFavorite(item);
        }
        ArrayList<MediaItem> favorites = AppController.getFavorites();
        AppController.setViewType("time_viewtype");
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.excludeRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 shows the first favourite's name without .mp4.
        assertTrue(texts(row(list, 0)).contains(favorites.get(0).name.replace(".mp4", "")));

        // properties of both: count, total size, common folder, newest date
        action(R.id.menu_property, 0, 1);
        MaterialDialog properties = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With both files selected, the size is their sum, 42.19 KB, and the location is the root
        // they share rather than either folder.
        assertEquals("Files: 2\nSize: 42.19 KB\nLocation: " + root.getPath() + "\nDate: 13 Sep 2020",
                properties.getContentView().getText().toString());
        properties.getActionButton(DialogAction.POSITIVE).performClick();

        // share (the selection stays after properties): one content uri per selected file
        action(R.id.menu_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The uris use the app's own .provider authority. Read permission is granted and write
        // permission is checked to be absent.
        assertEquals(screen.getPackageName() + ".provider", uris.get(1).getAuthority());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & grants);

        // the row's menu: properties show the file and keep it; share grants read access
        row(list, 0).findViewById(R.id.more_option).performClick();
        clickPopupItem("Properties");
        properties = (MaterialDialog) ShadowDialog.getLatestDialog();
        // From the row's menu, properties covers that one file only.
        assertTrue(properties.getContentView().getText().toString().startsWith("Files: 1\n"));
        properties.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(new File(favorites.get(0).path).exists());
        row(list, 0).findViewById(R.id.more_option).performClick();
        clickPopupItem("Share");
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & grants);

        // play the selected one
        action(R.id.menu_play, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(DemoPlayer.class.getName(), play.getComponent().getClassName());
        // Play starts DemoPlayer with the selected file's path and a playlist of just that item.
        assertEquals(favorites.get(1).path, play.getStringExtra("videoPath"));
        assertEquals(1, DemoPlayer.playlist.size());

        // unfavourite: the row goes, the file stays
        action(R.id.menu_unfavorite, 1);
        // Unfavouriting removes the row and the AppController entry, but not the file.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(AppController.isFavorite(favorites.get(1).path));
        assertTrue(new File(favorites.get(1).path).exists());

        // delete, first cancelled: nothing happens
        action(R.id.menu_delete, 0);
        // The confirm dialog has cancel and remove views; cancel leaves the file where it is.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(new File(favorites.get(0).path).exists());
        // No rows are passed: row 0 is still selected from the cancelled delete, so remove deletes
        // its file.
        action(R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // The test waits for the success toast before it checks the file, the empty list and the
        // no-videos layout.
        waitFor(() -> "Files are deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(favorites.get(0).path).exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_vdo_found_layout).getVisibility());

        // leaving the screen gives the main list its view type back
        controller.pause().stop().destroy();
        assertEquals("time_viewtype", AppController.getViewType());
    }
}
