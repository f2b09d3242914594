/*
 * Robolectric tests that drive the app's screens end to end: the consent and permission screen,
 * the main list, the folder screen, the drawer and the test screen with its toolbar. Each test
 * builds an activity, presses its views or menu items, and then checks which screen was started
 * next, which toast appeared and which rows the list shows. Helpers statically imported from
 * ListHarness, such as provider(), video(), scan() and grant(), are called before the screens
 * start. View and sort choices kept in AppController carry across screens within a test, and the
 * folder test checks what they return to when its screen closes.
 */
package com.bravoria.hdplayer.videoplayer;

import static com.bravoria.hdplayer.videoplayer.ListHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.Activity.AboutActivity;
import com.bravoria.hdplayer.videoplayer.Activity.FavoriteActivity;
import com.bravoria.hdplayer.videoplayer.Activity.PermissionActivity;
import com.bravoria.hdplayer.videoplayer.Activity.SettingsActivity;
import com.bravoria.hdplayer.videoplayer.Activity.SubFolderActivity;
import com.bravoria.hdplayer.videoplayer.Advertize.CustomAds.CustomAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns the class name of the next started screen not yet read. For an implicit intent it
     * returns the data string instead, such as the market link the rate row opens. It returns null
     * when nothing was started. Robolectric's getNextStartedActivity removes the intent it hands
     * back, so each start is read once and a second call after a single start gives null.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getDataString();
    }

    @Test
    public void consentAndPermissionLeadToList() {
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) permission.findViewById(R.id.txt_app_version)).getText().toString());
        permission.findViewById(R.id.btn_get_started).performClick(); // policy not accepted
        assertEquals("Accept the privacy policy.", ShadowToast.getTextOfLatestToast());
        // Without an accepted policy the press only shows the toast and starts nothing.
        assertNull(next(permission));
        ((CheckBox) permission.findViewById(R.id.signup_policy)).setChecked(true);
        // grant() comes before the second press, so the permission is already held and the press
        // opens the list with no request in between.
        grant();
        permission.findViewById(R.id.btn_get_started).performClick();
        assertEquals(MainActivity.class.getName(), next(permission));
        // After starting the list, the consent screen finishes itself.
        assertTrue(permission.isFinishing());
    }

    @Test
    public void permissionRules() throws Exception {
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ((CheckBox) permission.findViewById(R.id.signup_policy)).setChecked(true);
        permission.findViewById(R.id.btn_get_started).performClick(); // asks for the permission
        // Without grant() the press asks for the permission under request code 102 instead of
        // starting the list; the same code is passed back to onRequestPermissionsResult below.
        assertEquals(102, shadowOf(permission).getLastRequestedPermission().requestCode);
        assertNull(next(permission));
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        permission.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_DENIED}); // denied: stays
        assertNull(next(permission));
        // A granted result starts the list, just as a press with the permission already held does.
        permission.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), next(permission));

        provider(); // the list asks for the permission itself and fills once it is granted
        video("short", "Movies", "clip.mp4", 5);
        scan();
        MainActivity main = start(MainActivity.class, null);
        // MainActivity makes its own permission request, also under code 102.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        AppController.setSelectedFields(new Integer[]{5});
        menu(main, R.id.fieldMenu); // fields chosen before the list exists are kept for it
        MaterialDialog fields = (MaterialDialog) ShadowDialog.getLatestDialog();
        fields.setSelectedIndices(new Integer[]{0, 1, 5});
        fields.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog stores the chosen indices in AppController even though no list has
        // been filled yet.
        assertArrayEquals(new Integer[]{0, 1, 5}, AppController.getSelectedFields());
        grant();
        // An empty permissions array with a granted result is enough for the list to fill.
        main.onRequestPermissionsResult(102, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        idle(main);
        // The single row has three bar-separated parts, one per chosen field: 00:03, clip and
        // 12.52 KB.
        assertEquals(asList("00:03|clip|12.52 KB"), rows(main));
        // next start: consent kept, no policy shown, the list opens after half a second
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // On this second start the consent stored by the first start is read, so the policy layout
        // is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.privacy_policy_layout).getVisibility());
        assertNull(next(again));
        // Advancing the main looper by 500 ms runs the delayed start; just before that, next()
        // returned null.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next(again));
    }

    @Test
    public void folderScreenWithOwnViewSortAndSearch() throws Exception {
        provider();
        grant();
        video("tracks", "Movies/A", "alpha.mp4", 7);
        video("short", "Movies/B", "beta.mp4", 5);
        video("tracks", "Movies/B", "gamma.mp4", 6);
        scan();
        MainActivity main = start(MainActivity.class, null);
        menu(main, R.id.folderView);
        // Folder view groups videos by bucket: A holds alpha and B holds beta and gamma, hence the
        // counts 1 and 2.
        assertEquals(asList("A|1 Videos", "B|2 Videos"), rows(main));
        // Row 1 is folder B. Its click intent is reused to build SubFolderActivity so that the
        // intent's extras reach it.
        row(main, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SubFolderActivity> controller = Robolectric.buildActivity(SubFolderActivity.class, intent).setup();
        SubFolderActivity folder = controller.get();
        idle(folder);
        assertEquals("B", folder.getTitle().toString());
        // The default order puts gamma before beta; the sortOrder item then reverses it.
        assertEquals(asList("00:04|gamma|29.67 KB", "00:03|beta|12.52 KB"), rows(folder)); // as a list
        assertFalse(shadowOf(folder).getOptionsMenu().findItem(R.id.folderView).isVisible());
        menu(folder, R.id.sortOrder);
        assertEquals(asList("00:03|beta|12.52 KB", "00:04|gamma|29.67 KB"), rows(folder));
        menu(folder, R.id.timeView);
        menu(folder, R.id.sortName);
        // Date view with name sort gives a lower-case header per first letter, and rows that show
        // file names with their extension.
        assertEquals(asList("b", "00:03|beta.mp4", "g", "00:04|gamma.mp4"), rows(folder));
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(folder).getOptionsMenu().findItem(R.id.menu_search));
        // The query GAM matches gamma, so the filter ignores case.
        search.setQuery("GAM", false);
        assertEquals(asList("00:04|gamma.mp4"), rows(folder));
        folder.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null); // the videos go
        menu(folder, R.id.menu_refresh);
        search.setQuery("", false); // no old row comes back
        // After the refresh and the cleared query the list stays empty and the no-videos layout
        // shows.
        assertEquals(asList(), rows(folder));
        assertEquals(View.VISIBLE, folder.findViewById(R.id.no_vdo_found_layout).getVisibility());

        // Destroying the folder screen restores main's folder view and date sort in AppController.
        // This undoes the list view, time view and name sort chosen on the folder screen.
        controller.pause().stop().destroy(); // main's view and sort come back
        assertEquals("folder_viewtype", AppController.getViewType());
        assertEquals("sort_date", AppController.getSortType());

        // Reusing the intent keeps its other extras and changes only the bucket, yet the screen
        // must still show the empty layout with no rows.
        intent.putExtra("BucketID", "0"); // a folder with no videos
        SubFolderActivity none = start(SubFolderActivity.class, intent);
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_vdo_found_layout).getVisibility());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.txt_app_version)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.recentLinear).getVisibility()); // it opens nothing
        main.findViewById(R.id.homeLinear).performClick();
        assertEquals("Home", ShadowToast.getTextOfLatestToast());
        // There are five rows but only four screen classes. The last row, rate us, is expected to
        // open the market link for the app's own package.
        int[] rows = {R.id.favouritesLinear, R.id.settingsLinear, R.id.aboutUsLinear, R.id.moreAppsLinear, R.id.rateUsLinear};
        Class<?>[] screens = {FavoriteActivity.class, SettingsActivity.class, AboutActivity.class, CustomAdsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // next() reads each start in turn, so a row that started nothing would compare null
            // against the expected name.
            assertEquals(i < screens.length ? screens[i].getName() : "market://details?id=" + main.getPackageName(), next(main));
        }
    }

    @Test
    public void testScreenStartsWithItsToolbar() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Toolbar toolbar = test.findViewById(R.id.demo_pager_toolbar);
        assertEquals("HD Video Player", toolbar.getTitle().toString());
        // The status bar height is read from the platform dimen. The toolbar's top padding must
        // equal it and also be positive, so a dimen that resolves to zero fails the test.
        int id = test.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertTrue(toolbar.getPaddingTop() > 0);
        assertEquals(test.getResources().getDimensionPixelSize(id), toolbar.getPaddingTop());
    }
}
