package com.bravoria.hdplayer.videoplayer;

import static com.bravoria.hdplayer.videoplayer.ListHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void setUp() {
        provider();
        grant();
    }

    /** Two videos: alpha (the 4 s sample, 7 March) in folder A, beta (the 3 s one, 5 March) in B. */
    private MainActivity twoFolders() throws Exception {
        video("tracks", "Movies/A", "alpha.mp4", 7);
        video("short", "Movies/B", "beta.mp4", 5);
        scan();
        return start(MainActivity.class, null);
    }

    @Test
    public void emptyListThenSwipeRefreshShowsNewVideo() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals(asList(), rows(main));

        video("tracks", "Movies", "clip.mp4", 5);
        scan();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(main);
        assertEquals(View.GONE, main.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals(asList("00:04|clip|29.67 KB"), rows(main));
    }

    @Test
    public void viewAsListFoldersAndDate() throws Exception {
        MainActivity main = twoFolders();
        assertEquals(asList("00:04|alpha|29.67 KB", "00:03|beta|12.52 KB"), rows(main));
        menu(main, R.id.folderView);
        assertEquals(asList("A|1 Videos", "B|1 Videos"), rows(main));
        menu(main, R.id.timeView);
        assertEquals(asList("07 Mar 2024", "00:04|alpha.mp4", "05 Mar 2024", "00:03|beta.mp4"), rows(main));
        menu(main, R.id.fileView);
        assertEquals(asList("00:04|alpha|29.67 KB", "00:03|beta|12.52 KB"), rows(main));
    }

    @Test
    public void sortByNameDateSizeAndAscending() throws Exception {
        MainActivity main = twoFolders();
        assertEquals("alpha,beta", names(main)); // newest first
        menu(main, R.id.sortName);
        assertEquals("beta,alpha", names(main)); // descending
        menu(main, R.id.sortOrder);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.sortOrder).isChecked());
        assertEquals("alpha,beta", names(main));
        menu(main, R.id.sortSize);
        assertEquals("beta,alpha", names(main));
        menu(main, R.id.sortDate);
        assertEquals("beta,alpha", names(main)); // oldest first
    }

    private static String names(MainActivity main) {
        StringBuilder names = new StringBuilder();
        for (String row : rows(main)) {
            names.append(names.length() > 0 ? "," : "").append(row.split("\\|")[1]);
        }
        return names.toString();
    }
}
