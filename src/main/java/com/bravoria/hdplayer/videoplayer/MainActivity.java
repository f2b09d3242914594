/*
 * Main screen of the video player, which lists the device's videos and drives the menu, search,
 * ads and lock screen around that list. onCreate may start the lock screen, sizes the drawer and
 * fires analytics and ad requests. It then builds the list helpers and, if the permission is
 * already granted, calls showVideos. Every reload goes through loadVideos, which runs the loader
 * off the main thread and refills the shared static videoList in place before refreshing the
 * adapter. View-type menu choices reload the list, while sort choices only reorder it through
 * sortVideos. State is shared through AppController settings and flags, and through
 * DemoPlayer.playlist, which receives the same list.
 */
package com.bravoria.hdplayer.videoplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.Activity.DrawerFragment;
import com.bravoria.hdplayer.videoplayer.Activity.SettingsActivity;
import com.bravoria.hdplayer.videoplayer.Advertize.CustomAds.AdsDataLoader;
import com.bravoria.hdplayer.videoplayer.Advertize.ExitDialog;
import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.Advertize.RemoteConfigTask;
import com.bravoria.hdplayer.videoplayer.LockView.LockScreenActivity;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.Utils.PermissionChecker;
import com.bravoria.hdplayer.videoplayer.adapter.VideoListManager;
import com.bravoria.hdplayer.videoplayer.media.VideoLoader;
import com.bravoria.hdplayer.videoplayer.model.MediaDetail;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Static and shared: loadVideos clears and refills this instance, sortVideos replaces it with
     * the list returned by VideoListManager.removeHeaders, and floatingButtonClick hands it to
     * DemoPlayer as its playlist.
     */
    public static ArrayList<MediaItem> videoList;
    InterstitialAds interstitialAdLoader;
    AdsDataLoader customAdManager;
    VideoListManager videoListManager;
    /**
     * Given to VideoListManager as its listener; it collapses the search action view and reloads
     * the full list. It depends on searchMenuItem, which is assigned only in onCreateOptionsMenu.
     */
    ListChangeListener collapseListener = new ListChangeListener() {
        @Override
        public final void onCollapse() {
            MainActivity.this.searchMenuItem.collapseActionView();
            MainActivity.this.loadVideos("");
        }
    };
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private DrawerFragment drawerFragment;
    private VideoLoader videoLoader;
    private PermissionChecker permissionHelper;
    private LinearLayout noVideoLayout;
    private android.support.v7.widget.SearchView searchView;
    private MenuItem searchMenuItem;
    private ExitDialog exitDialog;
    private FloatingActionButton floatingButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The lock screen is started on top with Type set to "Unlock". The rest of onCreate still
        // runs, so the list loads behind it.
        if (AppController.isAppLockEnabled()) {
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("Type", "Unlock");
            startActivity(intent);
        }
        /**
         * Toolbar initialization and setup
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The screen size in pixels is kept in static AppController fields and is stored here
        // before the drawer is sized with AppController.getScaledWidth.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppController.screenHeight = metrics.heightPixels;
        AppController.screenWidth = metrics.widthPixels;

        /*
        Navigation drawer handler
         */
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer view is given a width of getScaledWidth(600) and opens from the start edge.
        // The fragment's view must already exist from setContentView, or getView() returns null
        // here.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerFragment.getView().getLayoutParams();
        params.width = AppController.getScaledWidth(600);
        params.gravity = Gravity.START;
        drawerFragment.getView().setLayoutParams(params);
        drawerFragment.setupDrawer((DrawerLayout) findViewById(R.id.drawerLayout), toolbar);

        exitDialog = new ExitDialog(this);

        /*
        Crashlytics Answers
         */
        try {
            // Logs the current view type. Any exception is swallowed so analytics can never stop
            // startup.
            Answers.getInstance().logCustom(new
                    CustomEvent("View Used : " + AppController.getViewType()));
        } catch (Exception e) {

        }
         /*
        Custom ad data request with a two minute timeout
         */
        customAdManager = new AdsDataLoader(this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 120000 ms is two minutes.
        httpClient.setConnectTimeout(120000);
        httpClient.setResponseTimeout(120000);
        String adsUrl = "";
        if ("ad1".equalsIgnoreCase("ad1")) {
            adsUrl = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=YOUR_PHOTOSET_ID&user_id=YOUR_USER_ID&extras=description%2Curl_s%2C+url_m%2C+url_o&format=json&nojsoncallback=1";
        } else if ("ad1".equalsIgnoreCase("ad2")) {
            adsUrl = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=YOUR_PHOTOSET_ID&user_id=YOUR_USER_ID&extras=description%2Curl_s%2C+url_m%2C+url_o&format=json&nojsoncallback=1";
        }
        // PhotoFetchCallback is an inner class of AdsDataLoader, so it is built through this
        // loader instance and tagged with "ad1".
        ResponseHandlerInterface responseHandler = customAdManager.new PhotoFetchCallback("ad1");
        // The request runs on the client's executor, off the main thread, and its response goes to
        // the PhotoFetchCallback.
        httpClient.get(adsUrl, responseHandler);
        /*
        Ad view initialization and loading
         */
        interstitialAdLoader = new InterstitialAds(this);
        // The remote config task runs asynchronously, and the rate dialog chance below is called
        // straight away without waiting for it.
        new RemoteConfigTask(interstitialAdLoader).execute();
        interstitialAdLoader.showRateDialogByChance(2);
        /**
         * Reset the pending list refresh flag
         */
        if (AppController.refreshRequired) {
            // Cleared because the list is loaded fresh below; onResume runs right after onCreate
            // and would otherwise load it a second time.
            AppController.refreshRequired = false;
        }

        // A new empty list on each creation; showVideos binds the adapter to this same instance.
        videoList = new ArrayList<>();
        noVideoLayout = (LinearLayout) findViewById(R.id.no_vdo_found_layout);
        floatingButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3);
        recyclerView = (RecyclerView) findViewById(R.id.videoRecyclerView);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh reloads the whole list; loadVideos turns the spinner off when it
                // finishes.
                loadVideos("");
            }
        });
        // These three objects must exist before showVideos or loadVideos runs, because both
        // methods use them.
        videoListManager = new VideoListManager(MainActivity.this);
        videoListManager.listener = collapseListener;
        videoLoader = new VideoLoader(this);

        permissionHelper = new PermissionChecker(this);
        // Without the permission nothing is loaded here, and the list appears only through
        // onRequestPermissionsResult for request 102.
        if (permissionHelper.isGranted()) {
            showVideos();
        }


    }

    /**
     * Start Quering and displaying video List
     */
    private void showVideos() {
        // The adapter is bound to videoList before the first load, so refreshList in loadVideos
        // has an adapter to update.
        videoListManager.setupList(recyclerView, videoList);
        loadVideos("");
    }

    /**
     * Returned error/success from the runtime permission dialog to handle permission accordingly
     *
     * @param requestCode  Request Code
     * @param permissions  String[] - permissione string
     * @param grantResults Int[] - Permission granted result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 102 with the first result granted shows the list.
        // A denial leaves the screen empty.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showVideos();
        }
    }

    /**
     * Handles the picked tree URI and results returned by other activities
     *
     * @param requestCode request code was sent
     * @param resultCode  result code returned
     * @param data        data returned
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(">>> onActivityResult........" + requestCode + "::" + resultCode);

        // Request 3 returns a storage tree chosen by the user. The stored URI is read first so it
        // can be restored. On success the new URI is saved and a persistable grant is taken on API
        // 19 and above.
        if (requestCode == 3) {

            final String currentTreeUri = AppController.getTreeUri();
            final Uri oldUri = currentTreeUri != null ? Uri.parse(currentTreeUri) : null;
            Uri treeUri = null;
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                treeUri = data.getData();

                // Persist URI
                if (treeUri != null) AppController.setTreeUri(treeUri.toString());
            }


            if (resultCode != Activity.RESULT_OK) {
                // If cancelled then revert back to the Uri before requesting permission.
                if (treeUri != null) AppController.setTreeUri(oldUri.toString());
            } else {
                // Masking keeps only the read and write grant bits from the returned flags. For
                // example, flags holding READ, WRITE and other bits give READ|WRITE.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                }
            }

        } else if (requestCode == 100 && resultCode == 101) {
            loadVideos("");
            interstitialAdLoader.maybeLoadInterstitial(1, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // The check marks are restored from the stored view type, and an unrecognised value leaves
        // none checked. The sort submenu below works the same way.
        SubMenu viewAsMenu = menu.findItem(R.id.viewAs).getSubMenu();
        if (AppController.getViewType().equalsIgnoreCase("time_viewtype"))
            viewAsMenu.findItem(R.id.timeView).setChecked(true);
        else if (AppController.getViewType().equalsIgnoreCase("folder_viewtype"))
            viewAsMenu.findItem(R.id.folderView).setChecked(true);
        else if (AppController.getViewType().equalsIgnoreCase("list_viewtype"))
            viewAsMenu.findItem(R.id.fileView).setChecked(true);

        SubMenu sortAsMenu = menu.findItem(R.id.sortAs).getSubMenu();
        if (AppController.getSortType().equalsIgnoreCase("sort_name"))
            sortAsMenu.findItem(R.id.sortName).setChecked(true);
        else if (AppController.getSortType().equalsIgnoreCase("sort_date"))
            sortAsMenu.findItem(R.id.sortDate).setChecked(true);
        else if (AppController.getSortType().equalsIgnoreCase("sort_size"))
            sortAsMenu.findItem(R.id.sortSize).setChecked(true);

        // Sort order is a single checkbox holding the stored boolean.
        sortAsMenu.findItem(R.id.sortOrder).setChecked(AppController.getSortOrder());
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Returning true from submit marks the query as handled. Filtering happens on each text
        // change, with the text lowercased.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter stays null until showVideos has run, for example while the
                // permission is still missing.
                if (videoListManager.adapter != null) {
                    videoListManager.adapter.filter(newText.toLowerCase());

                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles actions in Menu
     *
     * @param item selected item by user from menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection first closes the search view. searchMenuItem is set because the
        // menu must exist before any item can be selected.
        searchMenuItem.collapseActionView();
        switch (item.getItemId()) {
            case R.id.settings:
                // Settings breaks out of the switch and falls through to the superclass result.
                final Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.fileView: {
                item.setChecked(true);
                AppController.setViewType("list_viewtype");
                // Changing the view type reloads from the loader, while the sort cases below only
                // reorder the current list.
                loadVideos("");
            }
            return true;
            case R.id.folderView: {
                item.setChecked(true);
                AppController.setViewType("folder_viewtype");
                loadVideos("");

                return true;
            }
            case R.id.timeView: {
                item.setChecked(true);
                AppController.setViewType("time_viewtype");
                loadVideos("");

                return true;
            }
            case R.id.sortName: {
                item.setChecked(true);
                AppController.setSortType("sort_name");
                sortVideos();
                return true;
            }
            case R.id.sortDate: {
                item.setChecked(true);
                AppController.setSortType("sort_date");
                sortVideos();
                return true;
            }
            case R.id.sortSize: {
                item.setChecked(true);
                AppController.setSortType("sort_size");
                sortVideos();
                return true;
            }
            case R.id.sortOrder: {

                // The checkbox and the stored order are both flipped from the stored value. For
                // example, stored true becomes false, the item is unchecked, and the list is
                // re-sorted.
                item.setChecked(!AppController.getSortOrder());
                AppController.setSortOrder(!AppController.getSortOrder());
                sortVideos();
                return true;
            }

            case R.id.fieldMenu: {
                // Stored field indices are pre-checked, and a null stored value leaves every field
                // unchecked.
                Integer[] selectedItems = new Integer[]{};
                final Integer[] storedFields = AppController.getSelectedFields();
                if (storedFields != null)
                    selectedItems = storedFields;
                MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this);

                builder.title(R.string.fields).items(R.array.display_fields).itemsCallbackMultiChoice(selectedItems, new
                        MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] selectedIndices, CharSequence[] text) {
                                // Saves the chosen indices and tells the adapter to reload its
                                // display options, if the adapter exists.
                                AppController.setSelectedFields(selectedIndices);
                                if (videoListManager != null && videoListManager.adapter != null)
                                    videoListManager.adapter.loadViewOptions();
                                return false;
                            }
                        }).positiveText(R.string.ok).negativeText("Cancel");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                // Runs on any dismissal, whether OK or Cancel was pressed. It uses the configured
                // interstitial interval and falls back to 3 if reading it throws.
                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int count = 3;// default count if the stored value cannot be read
                        try {
                            count = AppController.getInterstitialInterval();
                        } catch (Exception e) {

                        }
                        interstitialAdLoader.maybeLoadInterstitial(count, false);
                    }
                });
                builder.show();
            }

            return true;
            case R.id.menu_refresh:
                loadVideos("");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initiates Async task operation to start loading videos
     */
    public void loadVideos(String loadType) {
        // Without the permission nothing runs and the refresh spinner is left unchanged.
        if (permissionHelper.isGranted()) {
            // refresh runs on a background thread, while onPreExecute and onPostExecute run on the
            // main thread, so views and videoList are changed only there.
            new AsyncTask() {
                @Override
                protected void onPostExecute(Object objects) {
                    ArrayList<MediaItem> mediaItems = (ArrayList<MediaItem>) objects;
                    super.onPostExecute(mediaItems);
                    // Clearing and refilling keeps the same list instance that the adapter was
                    // given, instead of assigning a new one.
                    videoList.clear();
                    videoList.addAll(mediaItems);
                    // An empty result goes to the adapter too (its search keeps no old rows) and
                    // shows the placeholder.
                    videoListManager.refreshList(videoList);
                    if (videoList.size() > 0) {
                        noVideoLayout.setVisibility(View.GONE);

                    } else {
                        noVideoLayout.setVisibility(View.VISIBLE);

                    }
                    swipeRefresh.setRefreshing(false);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Drops cached row views before reloading, so rows built for a previous view
                    // type are not reused after a view-type switch.
                    recyclerView.getRecycledViewPool().clear();
                    swipeRefresh.setRefreshing(true);

                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The load type and false are passed to the loader, and its result becomes the
                    // argument of onPostExecute.
                    return videoLoader.refreshListener.refresh(loadType, false);
                }
            }.execute();
        }
    }

    private void sortVideos() {
        // videoList is replaced by the returned list, which may be a different instance from the
        // one the adapter was set up with. A null or empty result leaves the adapter untouched.
        videoList = VideoListManager.removeHeaders(videoList);
        if (videoList != null) {
            if (videoList.size() > 0)
                videoListManager.refreshList(videoList);

        }
    }

    /**
     * Method to handle floating action button on click event
     *
     * @param view clicked view
     */
    public void floatingButtonClick(View view) {
        try {
            Answers.getInstance().logCustom(new
                    CustomEvent("FloatingButton Play"));
        } catch (Exception e) {

        }
        // Plays the last entry of the recent list; with 3 entries that is index 2. The current
        // videoList becomes the player's playlist before the player starts.
        ArrayList<MediaDetail> recentList = AppController.getRecentVideos();
        if (recentList != null && recentList.size() > 0) {
            DemoPlayer.playlist = videoList;
            Intent intent = new Intent(this, DemoPlayer.class);
            intent.putExtra("videoPath", recentList.get(recentList.size() - 1).path);
            intent.putExtra("isStream", false);
            startActivity(intent);
        } else {
            Toast.makeText(this, "No recently played video found", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is re-read on each resume so a change made in settings shows on return.
        if (AppController.isFloatingButtonEnabled())
            floatingButton.setVisibility(View.VISIBLE);
        else floatingButton.setVisibility(View.GONE);
        // Another screen can set this flag to ask for one reload. It is cleared first so later
        // resumes do not reload again.
        if (AppController.refreshRequired) {
            AppController.refreshRequired = false;
            loadVideos("");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        try {
            // Back shows the exit dialog when it was built and otherwise finishes the activity
            // held by ExitDialog. Any exception falls back to the default back behaviour.
            if (exitDialog.dialog != null) {
                exitDialog.dialog.show();

            } else {

                exitDialog.activity.finish();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Lets VideoListManager ask this activity to close search and show the full list again, as
     * collapseListener does.
     */
    public interface ListChangeListener {
        void onCollapse();
    }

}
