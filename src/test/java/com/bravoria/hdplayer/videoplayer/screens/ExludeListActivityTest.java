/*
 * Checks that a folder ticked in ExludeListActivity leaves MainActivity's video list once that
 * activity resumes, and comes back once it is unticked. The videos are placed in two folders, a
 * and b, with one file each, under the root returned by videos. Row counts are checked with
 * waitFor rather than directly.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static com.bravoria.hdplayer.videoplayer.screens.Screens.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.bravoria.hdplayer.videoplayer.Activity.ExludeListActivity;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExludeListActivityTest {

    /** Opens the exclude list, taps the check of folder "a", closes the list; returns the row's text. */
    private String toggleFolderA(boolean checkedBefore) throws Exception {
        ActivityController<ExludeListActivity> exclude = Robolectric.buildActivity(ExludeListActivity.class).setup();
        RecyclerView folders = exclude.get().findViewById(R.id.excludeRecyclerView);
        // There are two folder rows, and row 0 is folder a.
        waitFor(() -> folders.getAdapter().getItemCount() == 2);
        View row = row(folders, 0);
        CheckBox check = row.findViewById(R.id.folder_check);
        assertEquals(checkedBefore, check.isChecked());
        check.performClick();
        // The activity is closed fully before MainActivity is resumed, and the row's texts are
        // read only after that.
        exclude.pause().stop().destroy();
        return texts(row);
    }

    @Test
    public void aCheckedFolderLeavesTheMainListUntilUnchecked() throws Exception {
        File root = videos("a/tracks.mp4", "b/short.mp4");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.videoRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The row's texts start with the folder name, its full path and its video count, separated
        // by |.
        assertTrue(toggleFolderA(false).startsWith("a|" + new File(root, "a").getPath() + "|1 Videos|"));
        // Pausing and resuming makes MainActivity load its list again, after which only
        // b/short.mp4 is left.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(list, 0)).contains("short"));

        // The box is ticked this time, and unticking it brings both rows back.
        toggleFolderA(true);
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
