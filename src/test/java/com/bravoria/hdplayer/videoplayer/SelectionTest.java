package com.bravoria.hdplayer.videoplayer;

import static com.bravoria.hdplayer.videoplayer.ListHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Before
    public void setUp() {
        provider();
        grant();
    }

    /** Long-presses the first row and clicks the others: both videos selected. */
    private static ActionMode selectAll(MainActivity main) {
        row(main, 0).performLongClick();
        for (int i = 1; i < rows(main).size(); i++) {
            row(main, i).performClick();
        }
        return main.videoAdapter.adapter.actionMode;
    }

    private static String count(ActionMode mode) {
        return ((TextView) mode.getCustomView().findViewById(R.id.item_count)).getText().toString();
    }

    @Test
    public void multiSelectPropertiesShareAndPlay() throws Exception {
        MainActivity main = twoFolders();
        row(main, 0).performLongClick();
        ActionMode mode = main.videoAdapter.adapter.actionMode;
        assertEquals("1", count(mode));
        row(main, 1).performClick();
        assertEquals("2", count(mode));

        mode.getMenu().performIdentifierAction(R.id.menu_property, 0);
        MaterialDialog properties = (MaterialDialog) ShadowDialog.getLatestDialog();
        String content = properties.getContentView().getText().toString();
        assertTrue(content, content.startsWith("Files: 2\nSize: 42.19 KB\nLocation: "));
        properties.getActionButton(DialogAction.POSITIVE).performClick();

        mode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().endsWith("/Movies/A/alpha.mp4"));

        // the share ended the selection: a click on a row plays it alone... after a new selection
        mode = selectAll(main);
        row(main, 1).performClick(); // deselect beta
        assertEquals("1", count(mode));
        mode.getMenu().performIdentifierAction(R.id.menu_play, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(DemoPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoPath").endsWith("/A/alpha.mp4"));
        assertEquals(1, DemoPlayer.playlist.size());
    }

    @Test
    public void multiDeleteWithProgress() throws Exception {
        MainActivity main = twoFolders();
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
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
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
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView());
        list.performItemClick(null, item, item);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return find(((android.view.ViewGroup) view).getChildAt(0));
    }

    @Test
    public void itemMenuActions() throws Exception {
        MainActivity main = twoFolders();
        more(main, 1, 0); // Play
        Intent play = shadowOf(main).getNextStartedActivity();
        assertTrue(play.getStringExtra("videoPath").endsWith("/B/beta.mp4"));
        assertEquals(2, DemoPlayer.playlist.size());
    }
}
