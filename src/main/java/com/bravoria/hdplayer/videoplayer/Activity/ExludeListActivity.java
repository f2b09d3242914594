/*
 * Lists media folders in a single-column RecyclerView for managing the scan list. onCreate saves
 * the global view type, switches it, sets an adapter over the static folders list, and starts
 * loading. Loading runs only when the permission checker reports granted; otherwise it waits for a
 * granted result on request code 102. A background task fetches folders from VideoLoader, and on
 * the UI thread the list contents are replaced, sorted by name and the adapter notified.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.Utils.PermissionChecker;
import com.bravoria.hdplayer.videoplayer.adapter.FolderAdapter;
import com.bravoria.hdplayer.videoplayer.media.VideoLoader;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists folders for managing the scan list. While open it changes the global view type, and
 * onDestroy restores both saved values.
 */
public class ExludeListActivity extends AppCompatActivity {
    /**
     * Public and static, so it outlives this activity and can be read from other classes; onCreate
     * replaces it with a new empty list each time the screen is created.
     */
    public static ArrayList<MediaItem> folders;
    private Toolbar toolbar;
    private VideoLoader videoLoader;
    private RecyclerView recyclerView;
    private FolderAdapter folderAdapter;
    private PermissionChecker permissionHelper;
    private String previousScanKey;
    private String previousViewType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excludelist);
        permissionHelper = new PermissionChecker(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.action_managescanlist);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onNavigateUp(v);
        });
        new InterstitialAds(this).maybeLoadInterstitial(1, true);
        // Remember the current settings; they are restored in onDestroy
        this.previousScanKey = AppController.getViewType();
        this.previousViewType = AppController.getViewType();
        // The view type stays "folder_viewtype" only while this screen lives.
        AppController.setViewType("folder_viewtype");

        folders = new ArrayList<>();
        this.videoLoader = new VideoLoader(this);
        this.folderAdapter = new FolderAdapter(this, folders);
        this.recyclerView = (RecyclerView) findViewById(R.id.excludeRecyclerView);
        // A span count of 1 lays the grid out as a single column, one folder per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(this.folderAdapter);
        // First load attempt; if permission is missing it does nothing, and
        // onRequestPermissionsResult retries after a grant.
        loadFolders("");
    }

    private void onNavigateUp(View v) {
        onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
        AppController.setViewType(this.previousScanKey);
        AppController.setViewType(this.previousViewType);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads only for request code 102, and only when at least one result came back and the
        // first one is granted; a denial leaves the list empty.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFolders("");
            }
        }
    }

    /**
     * Returns without doing anything when permission is missing. Otherwise the refresh call runs
     * off the main thread in doInBackground, and its result is applied in onPostExecute back on
     * the main thread, where touching the list and adapter is allowed.
     */
    private void loadFolders(final String folderId) {
        if (this.permissionHelper.isGranted()) {
            new AsyncTask() {

                protected final void onPreExecute() {
                    super.onPreExecute();
                }

                protected final Object doInBackground(Object[] params) {
                    return ExludeListActivity.this.videoLoader.refreshListener.refresh(folderId, true);
                }

                protected final void onPostExecute(Object result) {
                    // The raw AsyncTask hands back a plain Object, so it is cast to the ArrayList
                    // that refresh returned before use.
                    ArrayList arrayList = (ArrayList) result;
                    super.onPostExecute(arrayList);
                    // Clear followed by addAll keeps the very list object handed to FolderAdapter
                    // in onCreate, instead of assigning a new list the adapter was never given.
                    ExludeListActivity.folders.clear();
                    ExludeListActivity.folders.addAll(arrayList);
                    if (ExludeListActivity.folders.size() > 0) {
                        // Both names are lower-cased before compareTo, so "Movies", "camera" and
                        // "Downloads" sort as camera, Downloads, Movies.
                        Collections.sort(ExludeListActivity.folders, (first, second) -> compareFolders(first, second));

                        try {
                            // Any exception from the refresh is printed and ignored, so the data
                            // is kept even if the list is not redrawn.
                            if (ExludeListActivity.this.folderAdapter != null) {
                                ExludeListActivity.this.folderAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Case-insensitive order by folder name; items without a name compare as equal
                private int compareFolders(MediaItem first, MediaItem second) {
                    return (first.bucketName == null || second.bucketName == null) ? 0 : first.bucketName.toLowerCase().compareTo(second.bucketName.toLowerCase());
                }
            }.execute();
        }
    }
}
