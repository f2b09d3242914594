/*
 * Shows the videos of one media folder, named by the BucketID and BucketName intent extras, in a
 * RecyclerView run by VideoListManager. Loads start from onCreate once permission is held, from
 * swipe-to-refresh, from onResume when AppController.refreshRequired is set, from menu choices,
 * from the list manager's callback and from a trim result. Each of these goes through loadVideos,
 * which fetches on a background thread through VideoLoader and refills the shared static videoList
 * on the UI thread. View and sort choices are written to AppController's global settings. The
 * values present at creation are written back in onDestroy, so this screen's choices do not
 * outlast it.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Utils.PermissionChecker;
import com.bravoria.hdplayer.videoplayer.adapter.VideoListManager;
import com.bravoria.hdplayer.videoplayer.media.VideoLoader;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class SubFolderActivity extends AppCompatActivity  {
    /**
     * The list manager calls this when its list needs rebuilding. It uses searchMenuItem, which is only
     * set in onCreateOptionsMenu, so the menu must exist before the callback fires.
     */
    MainActivity.ListChangeListener refreshCallback = new MainActivity.ListChangeListener() {
        @Override
        public void onCollapse() {
            searchMenuItem.collapseActionView();
            loadVideos(bucketId);
        }
    };
    private InterstitialAds adHelper;
    private MenuItem searchMenuItem;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout noVideoLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VideoLoader videoLoader;
    VideoListManager videoListManager;
    /**
     * Public and static, so other classes can read the current folder's items. loadVideos refills
     * this same object in place, and that object is the one given to setupList. sortVideos instead
     * replaces it with the list returned by removeHeaders.
     */
    public static ArrayList<MediaItem> videoList;
    /**
     * The view and sort types that were in effect before onCreate forced list view; onDestroy
     * writes them back.
     */
    String savedViewType, savedSortType;
    /**
     * Both come from the launching intent and are null if the extras are absent. bucketId is
     * passed unchanged to every load.
     */
    String bucketId, bucketName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init the layout
        setContentView(R.layout.activity_subfolder);

        //Read the folder id and name
        bucketId = getIntent().getStringExtra("BucketID");
        bucketName = getIntent().getStringExtra("BucketName");

        //init the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Set the toolbar title
        if (bucketName != null)
            setTitle(bucketName);
        setSupportActionBar(toolbar);

        //Set up the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Maybe show an advertisement on opening the folder
        adHelper = new InterstitialAds(this);
        adHelper.showRateDialogByChance(6);

        //Init an empty list
        videoList = new ArrayList<>();

        //Save initial view settings
        savedViewType = AppController.getViewType();
        // Must run before the setViewType call below; in the other order the saved value would
        // already be list view, and onDestroy would restore the wrong type.
        savedSortType = AppController.getSortType();

        //Start in list view
        AppController.setViewType("list_viewtype");

        //Get the layout shown when no video is found
        noVideoLayout = (LinearLayout) findViewById(R.id.no_vdo_found_layout);

        //Add the swipe refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3);

        //Add a video list view
        recyclerView = (RecyclerView) findViewById(R.id.videoRecyclerView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos(bucketId);
            }
        });

        //Add a listener for refreshing list on changing view type
        videoListManager = new VideoListManager(this);
        // Set before any load so a rebuild requested by the list manager reaches refreshCallback.
        videoListManager.listener = refreshCallback;

        //Add a video loader to load videos
        videoLoader = new VideoLoader(this);

        //Checking for the necessary permissions
        if (new PermissionChecker(this).isGranted())
            showVideos(bucketId);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read here but not cleared by this class, so every resume reloads while it
        // stays set.
        if (AppController.refreshRequired)
            loadVideos(bucketId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the global view and sort types captured in onCreate. Sort order and selected
        // fields are not restored.
        AppController.setViewType(savedViewType);
        AppController.setSortType(savedSortType);
    }

    /**
     * Binds the list to the RecyclerView and then starts the first load. It runs from onCreate
     * when permission is already granted, or from onRequestPermissionsResult after request 102 is
     * granted.
     */
    private void showVideos(String bucketId) {
        videoListManager.setupList(recyclerView, videoList);
        loadVideos(bucketId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        System.out.println(">>> onActivityResult........" + requestCode + "::" + resultCode);

        // Request 3 handles a document-tree pick: on success the returned URI is stored in
        // AppController and its grant is made persistable.
        if (requestCode == 3) {
            String stored = AppController.getTreeUri();
            Uri old = stored != null ? Uri.parse(stored) : null;
            Uri treeUri = null;
            if (resultCode == Activity.RESULT_OK) {
                treeUri = resultIntent.getData();
                if (treeUri != null)
                    AppController.setTreeUri(treeUri.toString());
            }

            if (resultCode != Activity.RESULT_OK) {
                if (treeUri != null)
                    AppController.setTreeUri(old.toString());
            } else {
                int takeFlags = resultIntent.getFlags();
                // Keeps only the read and write grant bits of the result intent's flags. For
                // example, a result carrying read, write and other flags is reduced to read plus
                // write, the only bits takePersistableUriPermission accepts.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // takePersistableUriPermission exists only from API 19 (KITKAT) on, so older
                // devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }
        } else if (requestCode == 100 && resultCode == 101) {
            // Result 101 is what TrimmerActivity sets after saving a clip, so the folder is
            // reloaded to include the new file. An interstitial may then be loaded using the
            // configured interval, which falls back to 3 if reading it throws.
            loadVideos(bucketId);
            int adFreq = 3;
            try {
                adFreq = AppController.getInterstitialInterval();
            } catch (Exception e) {
                // keep the default value
            }
            adHelper.maybeLoadInterstitial(adFreq, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array arrives when the request was interrupted, so the length is
        // checked before reading the first entry.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showVideos(bucketId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        MenuItem menuItem = menu.findItem(R.id.viewAs);
        SubMenu subMenu = menuItem.getSubMenu();
        // Folder view is hidden here because this screen already shows the contents of one folder.
        subMenu.findItem(R.id.folderView).setVisible(false);
        // Only one of the three known view types gets checked; an unknown stored value leaves all
        // three unchecked. onCreate forces list_viewtype, so fileView is checked on first display.
        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
            subMenu.findItem(R.id.timeView).setChecked(true);
        } else if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
            subMenu.findItem(R.id.folderView).setChecked(true);
        } else if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
            subMenu.findItem(R.id.fileView).setChecked(true);
        }

        MenuItem subMenuItem = menu.findItem(R.id.sortAs);
        subMenu = subMenuItem.getSubMenu();
        if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
            subMenu.findItem(R.id.sortName).setChecked(true);
        } else if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
            subMenu.findItem(R.id.sortDate).setChecked(true);
        } else if (AppController.getSortType().equalsIgnoreCase("sort_size")) {
            subMenu.findItem(R.id.sortSize).setChecked(true);
        }
        boolean sortOrder = AppController.getSortOrder();
        // The sort-order item is a checkbox that mirrors the stored boolean, separate from the
        // radio group of sort types above.
        subMenu.findItem(R.id.sortOrder).setChecked(sortOrder);

        // Assigned here and nowhere else; onOptionsItemSelected and refreshCallback both
        // dereference it.
        searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // Filter the list while typing
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (videoListManager.adapter != null) {
                    // Filtering is skipped while the list manager has no adapter. The text is
                    // lowercased before it is passed to the adapter. Returning false leaves
                    // SearchView to do its default handling.
                    videoListManager.adapter.filter(newText.toLowerCase());
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true stops SearchView from running its default submit action;
                // filtering already happened as the user typed.
                return true;  // the query has been handled
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // close the search view
        searchMenuItem.collapseActionView();

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // View-type items store the type globally and reload the folder from the loader. The
            // sort items below only reshow the items already held, through sortVideos.
            case R.id.fileView:
                menuItem.setChecked(true);
                AppController.setViewType("list_viewtype");
                loadVideos(bucketId);
                return true;

            case R.id.timeView:
                menuItem.setChecked(true);
                AppController.setViewType("time_viewtype");
                loadVideos(bucketId);
                return true;

            case R.id.sortName:
                menuItem.setChecked(true);
                AppController.setSortType("sort_name");
                sortVideos();
                return true;
            case R.id.sortDate:
                menuItem.setChecked(true);
                AppController.setSortType("sort_date");
                sortVideos();
                return true;
            case R.id.sortSize:
                menuItem.setChecked(true);
                AppController.setSortType("sort_size");
                sortVideos();
                return true;
            case R.id.sortOrder:
                // Flips both the checkbox and the stored order from the same stored value. For
                // example, a stored true gives an unchecked item and a stored false.
                menuItem.setChecked(!AppController.getSortOrder());
                AppController.setSortOrder(!AppController.getSortOrder());
                sortVideos();
                return true;
            case R.id.folderView:
                menuItem.setChecked(true);
                AppController.setViewType("folder_viewtype");
                loadVideos(bucketId);
                return true;
            case R.id.menu_refresh:
                loadVideos(bucketId);
                return true;

            //Customize the used display field
            case R.id.fieldMenu:
                // An empty selection is used when no fields have been saved yet.
                Integer[] selected_indices = new Integer[]{};

                Integer[] savedFields = AppController.getSelectedFields();
                if (savedFields != null)
                    selected_indices = savedFields;

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.fields).items(R.array.display_fields).itemsCallbackMultiChoice(selected_indices, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] selectedIndices, CharSequence[] text) {

                        // Stores the chosen field indices globally and asks the adapter to reload
                        // its display options, so the visible rows change.
                        AppController.setSelectedFields(selectedIndices);

                        if (videoListManager != null)
                            videoListManager.adapter.loadViewOptions();
                        return false;
                    }
                }).positiveText(R.string.ok).negativeText("Cancel");


                builder.show();


                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // nothing to do
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {


                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                return true;
        }


        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Each call makes a new AsyncTask. onPreExecute shows the refresh spinner. doInBackground asks
     * videoLoader.refreshListener for the folder's items, passing false as the second argument.
     * onPostExecute refills videoList, updates the list and hides the spinner. The plain execute()
     * call runs tasks one after another on AsyncTask's default serial executor, so overlapping
     * refreshes queue up rather than run in parallel.
     */
    public final void loadVideos(final String bucketId) {

        AsyncTask<Void, Void, ArrayList<MediaItem>> asyncTask = new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefreshLayout.setRefreshing(true);

            }

            @Override
            protected ArrayList<MediaItem> doInBackground(Void[] params) {
                return videoLoader.refreshListener.refresh(bucketId, false);
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> videos) {
                super.onPostExecute(videos);
                // Clearing and refilling, rather than reassigning, keeps the same list object that
                // setupList received.
                videoList.clear();
                videoList.addAll(videos);


                // An empty result goes to the adapter too and shows the no-video layout.
                videoListManager.refreshList(videoList);
                // An empty folder shows the no-video layout; any result with at least one item
                // hides it.
                if (videoList.size() > 0) {
                    noVideoLayout.setVisibility(View.GONE);
                } else
                    noVideoLayout.setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(false);

            }

        };

        asyncTask.execute();
    }

    /**
     * Does not reload from storage. Header rows are stripped from the items already held, and the
     * list manager is handed the result to redisplay under the sort settings just stored in
     * AppController.
     */
    private void sortVideos() {
        videoList = VideoListManager.removeHeaders(videoList);
        videoListManager.refreshList(videoList);
    }


}
