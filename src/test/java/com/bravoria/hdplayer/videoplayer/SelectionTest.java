/*
 * Robolectric tests of choosing videos in the main list and acting on them. They cover the
 * multi-select action mode with its properties, share, play and delete items, the per-row popup
 * menu, and deleting from an SD card volume. Selection starts with a long press and grows with
 * plain clicks, and the action mode held on main.videoListManager.adapter supplies the menu each
 * test drives. Deletes are awaited with waitFor, after which the files on disk, the rows and the
 * media provider are checked. SdMain adds a second storage volume, so that deleting there first
 * asks for folder access.
 */
package com.bravoria.hdplayer.videoplayer;

import static com.bravoria.hdplayer.videoplayer.ListHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /**
     * Every test here begins with provider() and grant() already called.
     */
    @Before
    public void setUp() {
        provider();
        grant();
    }

    /** Long-presses the first row and clicks the others: both videos selected. */
    private static ActionMode selectAll(MainActivity main) {
        // The long press opens the action mode with row 0, and plain clicks then toggle rows while
        // it stays open. rows(main) is read again on each loop turn.
        row(main, 0).performLongClick();
        for (int i = 1; i < rows(main).size(); i++) {
            row(main, i).performClick();
        }
        return main.videoListManager.adapter.actionMode;
    }

    /**
     * Reads the selected count shown in the action mode's own custom view.
     */
    private static String count(ActionMode mode) {
        return ((TextView) mode.getCustomView().findViewById(R.id.item_count)).getText().toString();
    }

    @Test
    public void multiSelectPropertiesShareAndPlay() throws Exception {
        MainActivity main = twoFolders();
        row(main, 0).performLongClick();
        ActionMode mode = main.videoListManager.adapter.actionMode;
        assertEquals("1", count(mode));
        row(main, 1).performClick();
        assertEquals("2", count(mode));

        mode.getMenu().performIdentifierAction(R.id.menu_property, 0);
        MaterialDialog properties = (MaterialDialog) ShadowDialog.getLatestDialog();
        String content = properties.getContentView().getText().toString();
        // 42.19 KB is the two sizes added together: 29.67 KB for alpha and 12.52 KB for beta.
        assertTrue(content, content.startsWith("Files: 2\nSize: 42.19 KB\nLocation: "));
        assertTrue(content, content.endsWith("/Movies\nDate: 07 Mar 2024")); // common folder, newest date
        properties.getActionButton(DialogAction.POSITIVE).performClick();

        mode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // The started intent is a chooser, and the ACTION_SEND_MULTIPLE intent sits in its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().endsWith("/Movies/A/alpha.mp4"));

        // the share ended the selection; select both again, drop beta, play alpha
        mode = selectAll(main);
        row(main, 1).performClick(); // deselect beta
        assertEquals("1", count(mode));
        mode.getMenu().performIdentifierAction(R.id.menu_play, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(DemoPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoPath").endsWith("/A/alpha.mp4"));
        // Only the selected video goes into the playlist, while the row menu's own Play item
        // queues the whole list of two.
        assertEquals(1, DemoPlayer.playlist.size());
    }

    @Test
    public void multiDeleteWithProgress() throws Exception {
        MainActivity main = twoFolders();
        // The paths are read before the delete, because videoList no longer holds these entries
        // afterwards.
        File alpha = new File(MainActivity.videoList.get(0).path);
        File beta = new File(MainActivity.videoList.get(1).path);
        ActionMode mode = selectAll(main);
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick(); // changed mind: nothing deleted
        assertFalse(confirm.isShowing());
        assertTrue(alpha.exists() && beta.exists());

        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // The remove press brings up the progress dialog, which closes by itself once the deletes
        // finish.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // Once closed, the bar reads 100 and the counter 2/2, meaning both files were processed.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.copy_progressbar)).getProgress());
        assertEquals("2/2", ((TextView) progress.findViewById(R.id.total_progress_count)).getText().toString());
        assertFalse(alpha.exists() || beta.exists());
        assertEquals(asList(), rows(main));
        assertEquals("Files are deleted successfully.", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.menu_refresh); // gone from the media provider too
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_vdo_found_layout).getVisibility());
    }

    /** Picks an item of the popup menu the row's more button opens. */
    private static void more(MainActivity main, int row, int item) {
        row(main, row).findViewById(R.id.more_option).performClick();
        // The popup is looked up on the application's shadow, which records the latest popup
        // window shown.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView());
        // The item index is passed as both position and id; a null view is enough for the menu's
        // click handling.
        list.performItemClick(null, item, item);
    }

    /**
     * Walks down through first children only until it meets a ListView, so the list must sit on
     * the first-child chain of the popup's content.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return find(((android.view.ViewGroup) view).getChildAt(0));
    }

    @Test
    public void itemMenuActions() throws Exception {
        MainActivity main = twoFolders();
        row(main, 0).performLongClick(); // no item menu while selecting
        row(main, 1).findViewById(R.id.more_option).performClick();
        // No popup is shown at all while the action mode is open.
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
        // Ending the mode by hand lets the popup open for the rest of the test.
        main.videoListManager.adapter.actionMode.finish();

        more(main, 1, 0); // Play
        Intent play = shadowOf(main).getNextStartedActivity();
        assertTrue(play.getStringExtra("videoPath").endsWith("/B/beta.mp4"));
        // Play from the row menu queues both listed videos, unlike the one-item playlist of
        // multi-select play.
        assertEquals(2, DemoPlayer.playlist.size());
        more(main, 1, 1); // Cut video
        // Cut starts for a result with request code 100 and passes the duration in whole seconds:
        // 3 for beta, which is listed as 00:03.
        ShadowActivity.IntentForResult cut = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, cut.requestCode);
        assertEquals(3, cut.intent.getIntExtra("EXTRA_VIDEO_DURATION", 0));
        File beta = new File(MainActivity.videoList.get(1).path); // convert (item 2): ItemMenuTest
        more(main, 1, 3); // Share
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing a single row puts exactly one stream in the send intent.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        more(main, 1, 5); // Properties
        MaterialDialog properties = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The properties dialog shows Files: 1 and beta's 12.52 KB.
        assertTrue(properties.getContentView().getText().toString().startsWith("Files: 1\nSize: 12.52 KB"));
        properties.getActionButton(DialogAction.POSITIVE).performClick();
        idle(main); // closing it clears the selection
        more(main, 1, 4); // Delete
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Delete from the row menu is awaited through videoList shrinking to one entry, not
        // through a progress dialog.
        waitFor(() -> MainActivity.videoList.size() == 1);
        assertEquals(asList("00:04|alpha|29.67 KB"), rows(main));
        assertFalse(beta.exists());
    }

    @Test
    public void deleteInDateViewDropsEmptyHeader() throws Exception {
        MainActivity main = twoFolders();
        menu(main, R.id.timeView);
        // In date view the rows are two date headers, each followed by one video, so row 3 is the
        // second video.
        row(main, 3).performLongClick();
        main.videoListManager.adapter.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        waitFor(() -> rows(main).size() == 2);
        // The deleted video's header goes with it, leaving alpha under its date.
        assertEquals(asList("07 Mar 2024", "00:04|alpha.mp4"), rows(main));
    }

    /** A device with an SD card whose root is sd: its app folder tells the volume. */
    public static class SdMain extends MainActivity {
        /**
         * Root folder of the fake SD card; the test sets it before SdMain starts.
         */
        static File sd;

        @Override
        public File[] getExternalFilesDirs(String type) {
            // The first entry stays the primary app folder. The second lies under sd at
            // Android/data/x/files, so removing those four levels leads back to sd.
            return new File[]{super.getExternalFilesDirs(type)[0], new File(sd, "Android/data/x/files")};
        }
    }

    @Test
    public void deleteOnSdCardAsksForAccessFirst() throws Exception {
        // The card is a sibling of primary storage named 1A2B-3C4D, the same volume id that the
        // tree URI granted later uses.
        SdMain.sd = new File(android.os.Environment.getExternalStorageDirectory().getParentFile(), "1A2B-3C4D");
        File clip = new File(SdMain.sd, "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("src/test/resources/media/short.mp4").toPath(), clip.toPath());
        com.android.providers.media.MediaProvider.scan(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), SdMain.sd);
        SdMain main = start(SdMain.class, null);
        row(main, 0).performLongClick();
        ActionMode mode = main.videoListManager.adapter.actionMode;
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Without access, the remove press shows a toast and an access dialog instead of deleting.
        assertEquals("Please give a permission for file operation", ShadowToast.getTextOfLatestToast());
        MaterialDialog access = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Needs access", access.getTitleView().getText().toString());
        TextView description = access.getCustomView().findViewById(R.id.description);
        // The dialog's description names the folder that holds the clip.
        assertTrue(description.getText().toString().contains("that holds " + clip.getParent() + ". On"));
        assertTrue(Color.luminance(description.getCurrentTextColor()) > 0.5f); // light on the dark dialog
        access.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Accepting opens the system folder-tree picker for a result, and the clip is still on
        // disk.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertTrue(clip.exists());

        // Returning the tree for the card's root gives access, so the same delete steps then
        // remove the file.
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A")));
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        waitFor(() -> !clip.exists());
    }
}
