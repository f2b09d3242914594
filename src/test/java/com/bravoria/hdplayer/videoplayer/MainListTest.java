/*
 * Robolectric tests of MainActivity's video list: loading and swipe refresh, the file, folder and
 * date views, sorting and its order toggle, search, the display-fields dialog, the floating play
 * button and hidden folders. Each test gets a fresh media provider and granted permissions, places
 * videos through ListHarness and checks the list as row texts, e.g. 00:04|alpha|29.67 KB for
 * duration, name and size.
 */
package com.bravoria.hdplayer.videoplayer;

import static com.bravoria.hdplayer.videoplayer.ListHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.media.VideoLoader;
import com.bravoria.hdplayer.videoplayer.model.MediaDetail;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts on an empty provider with both storage
        // permissions granted.
        provider();
        grant();
    }

    @Test
    public void emptyListThenSwipeRefreshShowsNewVideo() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals(asList(), rows(main));

        video("tracks", "Movies", "clip.mp4", 5);
        scan();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling
        // onRefresh on it runs what a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(main);
        assertEquals(View.GONE, main.findViewById(R.id.no_vdo_found_layout).getVisibility());
        // The refresh picks up the file added after start and hides the empty-state layout.
        assertEquals(asList("00:04|clip|29.67 KB"), rows(main));
        // the duration badge and the selection overlay are drawn above the thumbnail's card
        View row = row(main, 0);
        // getZ adds elevation and translationZ, so the badge and overlay must not sit below the
        // card in either.
        float card = row.findViewById(R.id.img_thumb_card).getZ();
        assertTrue(row.findViewById(R.id.videoLengthLinear).getZ() >= card);
        assertTrue(row.findViewById(R.id.selectionLayout).getZ() >= card);
    }

    @Test
    public void viewAsListFoldersAndDate() throws Exception {
        MainActivity main = twoFolders();
        assertEquals(asList("00:04|alpha|29.67 KB", "00:03|beta|12.52 KB"), rows(main));
        menu(main, R.id.folderView);
        assertEquals(asList("A|1 Videos", "B|1 Videos"), rows(main));
        // videoList holds the loaded items; in folder view its first entry carries folder A's
        // date, that of alpha.
        assertEquals("07 Mar 2024", Formatter.formatDate(MainActivity.videoList.get(0).date));
        menu(main, R.id.timeView);
        // Date view adds a header per day, newest first, and shows names with their extension.
        assertEquals(asList("07 Mar 2024", "00:04|alpha.mp4", "05 Mar 2024", "00:03|beta.mp4"), rows(main));
        menu(main, R.id.fileView);
        assertEquals(asList("00:04|alpha|29.67 KB", "00:03|beta|12.52 KB"), rows(main));
        // the loader keeps no closed cursor: a call that runs no query gives nothing
        VideoLoader loader = new VideoLoader(main);
        // A VideoLoader made directly runs its own query; the empty string lists both videos.
        assertEquals(2, loader.refreshListener.refresh("", false).size());
        assertEquals(0, loader.refreshListener.refresh(null, false).size());
    }

    @Test
    public void sortByNameDateSizeAndAscending() throws Exception {
        MainActivity main = twoFolders();
        assertEquals("alpha,beta", names(main)); // newest first
        menu(main, R.id.sortName);
        assertEquals("beta,alpha", names(main)); // descending
        // sortOrder switches to ascending, shows as checked, and stays in force when sortSize and
        // sortDate are chosen next: beta at 12.52 KB comes before alpha at 29.67 KB, and 5 March
        // before 7 March.
        menu(main, R.id.sortOrder);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.sortOrder).isChecked());
        assertEquals("alpha,beta", names(main));
        menu(main, R.id.sortSize);
        assertEquals("beta,alpha", names(main));
        menu(main, R.id.sortDate);
        assertEquals("beta,alpha", names(main)); // oldest first
    }

    /**
     * Joins the second field of each row, the name, e.g. 00:04|alpha|29.67 KB gives alpha; each
     * row needs at least two fields.
     */
    private static String names(MainActivity main) {
        StringBuilder names = new StringBuilder();
        for (String row : rows(main)) {
            names.append(names.length() > 0 ? "," : "").append(row.split("\\|")[1]);
        }
        return names.toString();
    }

    @Test
    public void searchFiltersRows() throws Exception {
        MainActivity main = twoFolders();
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        SearchView view = (SearchView) MenuItemCompat.getActionView(search);
        // Matching ignores case: ALP finds alpha.
        view.setQuery("ALP", false);
        assertEquals("alpha", names(main));
        view.setQuery("zzz", false); // no match: no rows
        assertEquals(asList(), rows(main));
        view.setQuery("", false);
        assertEquals("alpha,beta", names(main));

        // every video gone: a search after the reload brings none of them back
        main.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        // loadVideos with an empty string reloads from the now empty provider.
        main.loadVideos("");
        idle(main);
        view.setQuery("a", false);
        assertEquals(asList(), rows(main));
    }

    @Test
    public void searchRules() throws Exception {
        MainActivity main = twoFolders();
        menu(main, R.id.timeView);
        SearchView view = (SearchView) MenuItemCompat.getActionView(
                shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        view.setQuery("beta", false); // headers leave with the rows
        assertEquals(asList("00:03|beta.mp4"), rows(main));
        view.setQuery("", false);
        // Clearing the query brings back both headers and both videos.
        assertEquals(4, rows(main).size());
        menu(main, R.id.folderView); // folders match by name
        view.setQuery("b", false);
        assertEquals(asList("B|1 Videos"), rows(main));
    }

    @Test
    public void displayFieldsDialogChangesRowsAndIsKept() throws Exception {
        MainActivity main = twoFolders();
        menu(main, R.id.fieldMenu);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The chosen indices turn the row into name with extension, resolution and date.
        dialog.setSelectedIndices(new Integer[]{2, 3, 6});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("alpha.mp4|48p|07 Mar 2024", rows(main).get(0));

        menu(main, R.id.fieldMenu); // reopened with the choice; Cancel changes nothing
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new Integer[]{2, 3, 6}, dialog.getSelectedIndices());
        // A different choice is made and then cancelled, so the rows keep the earlier fields.
        dialog.setSelectedIndices(new Integer[]{5});
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("alpha.mp4|48p|07 Mar 2024", rows(main).get(0));
    }

    @Test
    public void floatingButtonPlaysMostRecentVideo() throws Exception {
        MainActivity main = twoFolders();
        main.findViewById(R.id.floating_action_button).performClick();
        // Without any saved media detail the button only shows a toast.
        assertEquals("No recently played video found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Saves a detail for each listed video in list order, alpha then beta, so beta is saved
        // last and is the one played.
        for (MediaItem item : MainActivity.videoList) {
            MediaDetail detail = new MediaDetail();
            detail.path = item.path;
            AppController.saveMediaDetail(detail);
        }
        main.findViewById(R.id.floating_action_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DemoPlayer.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("videoPath").endsWith("/B/beta.mp4"));
    }

    @Test
    public void headersPerSortAndHiddenFolders() throws Exception {
        MainActivity main = twoFolders();
        menu(main, R.id.timeView);
        menu(main, R.id.sortName);
        // Sorted by name, date view groups by the lower-case first letter, in descending name
        // order.
        assertEquals(asList("b", "00:03|beta.mp4", "a", "00:04|alpha.mp4"), rows(main));
        menu(main, R.id.sortSize); // no headers
        assertEquals(asList("00:04|alpha.mp4", "00:03|beta.mp4"), rows(main));

        // The first listed item is alpha, so its folder A is hidden; the refresh reload then
        // leaves it out of both the file and folder views.
        AppController.setFolderHidden(MainActivity.videoList.get(0).bucketId, true);
        menu(main, R.id.menu_refresh);
        assertEquals(asList("00:03|beta.mp4"), rows(main));
        menu(main, R.id.folderView);
        assertEquals(asList("B|1 Videos"), rows(main));
    }
}
