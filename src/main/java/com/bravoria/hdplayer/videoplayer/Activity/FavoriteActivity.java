/*
 * Shows the user's favorite videos as a single-column list and runs the actions chosen on them.
 * reloadItems refills the shared items list from AppController.getFavorites and switches between
 * the list and an empty-state layout. Refresh, delete and unfavorite all go back through it.
 * Selection is kept as a selected flag on each MediaItem, and both the contextual action-mode
 * callback and the adapter's item listener scan those flags to pick files to delete, play, share,
 * inspect or unfavorite. While the screen is open it forces the global view type to the list
 * value, and onDestroy writes back the view and sort types read in onCreate.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.Utils.ItemActionHelper;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.adapter.VideoListAdapter;
import com.bravoria.hdplayer.videoplayer.dialogs.DeleteDialog;
import com.bravoria.hdplayer.videoplayer.fileops.FileDeleter;
import com.bravoria.hdplayer.videoplayer.media.VideoLoader;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FavoriteActivity extends AppCompatActivity {

    FavoriteActivity context;
    /**
     * Filled only by reloadItems, which clears and refills this same instance (the one handed to
     * the adapter) instead of assigning a new list. Every selection scan below walks this list.
     */
    public ArrayList<MediaItem> items;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    VideoListAdapter adapter;
    private ItemActionHelper itemHelper;
    private VideoLoader listHelper;
    private String savedViewType;
    private String savedSortType;
    FileDeleter fileDeleter;
    private LinearLayout emptyLayout;
    /**
     * Still null when it is passed to the adapter in onCreate. The menu handlers test
     * adapter.actionMode instead, and onDestroyActionMode sets this field back to null.
     */
    private ActionMode actionMode = null;
    /**
     * Inflated in onCreateActionMode and read in onPrepareActionMode for the count label, so it is
     * only usable after an action mode has been created.
     */
    private View actionModeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        context = this;
        fileDeleter = new FileDeleter();
        itemHelper = new ItemActionHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.favorite);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        InterstitialAds interstitialAds = new InterstitialAds(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        interstitialAds.loadBannerAd(adView);
        // Fallback interval, used when reading the configured interval throws; that exception is
        // dropped.
        int adFreq = 3;
        try {
            adFreq = AppController.getInterstitialInterval();
        } catch (Exception e) {
        }
        interstitialAds.maybeLoadInterstitial(adFreq,false);
        // Saved here and restored in onDestroy
        savedViewType = AppController.getViewType();
        savedSortType = AppController.getSortType();

        // This overwrites a shared preference for as long as this screen is open. onDestroy passes
        // the view type read above back to setViewType, so those reads must stay before this
        // line or the restore would write back this value instead.
        AppController.setViewType("list_viewtype");
        items = new ArrayList<MediaItem>();
        listHelper = new VideoLoader(this);
        adapter = new VideoListAdapter(this, items);
        // Connects the per-item listener and the contextual callback to the adapter before the
        // list is loaded at the end of onCreate.
        adapter.listener = adapterListener;
        adapter.setActionMode(actionMode, actionModeCallback);
        emptyLayout = (LinearLayout) findViewById(R.id.no_vdo_found_layout);
        recyclerView = (RecyclerView) findViewById(R.id.excludeRecyclerView);
        // A grid with a span count of 1 lays the items out in a single column.
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2,
                R.color.swipe_color3);
        // Pull-to-refresh reruns the same load as onCreate.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadItems();
            }
        });

        // First load. Later loads come from pull-to-refresh or from the delete and unfavorite
        // paths.
        reloadItems();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.setViewType(savedViewType);
        AppController.setSortType(savedSortType);
    }

    /**
     * Runs synchronously, so the refresh spinner is switched on and off within the same call. For
     * example, if the favorites come back empty, the swipe layout is hidden and the no-video
     * layout is shown; with three favorites it is the reverse.
     */
    public void reloadItems() {
        swipeRefresh.setRefreshing(true);
        items.clear();
        items.addAll(AppController.getFavorites());
        adapter.notifyDataSetChanged();
        if (items.size() <= 0) {
            swipeRefresh.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Contextual menu for a multi-selection. Finishing the mode from any branch ends in
     * onDestroyActionMode, which clears the selection flags.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            actionModeView = getLayoutInflater().inflate(R.layout.actionmode, null);
            actionMode.setCustomView(actionModeView);
            inflater.inflate(R.menu.contextual, menu);
            // Makes the unfavorite entry of the contextual menu visible for this screen.
            MenuItem unfavoriteItem = menu.findItem(R.id.menu_unfavorite);
            unfavoriteItem.setVisible(true);


            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, Menu menu) {
            // Android calls this after onCreateActionMode and on each invalidate. It writes the
            // adapter's selected count into both the custom count label and the title, for example
            // "3" for three ticked rows.
            TextView txtCount = (TextView) actionModeView.findViewById(R.id.item_count);
            txtCount.setText(adapter.selectedCount + "");
            txtCount.setOnClickListener(null);
            actionMode.setTitle(adapter.selectedCount + "");
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            Intent share;
            ArrayList<Uri> uris;
            switch (menuItem.getItemId()) {
                case R.id.menu_delete:
                    // Collects the path of each selected item in list order; the dialog is given
                    // only these paths.
                    ArrayList<String> paths = new ArrayList<>();
                    ArrayList<Integer> pos = new ArrayList<>();
                    for (int i = 0; i < FavoriteActivity.this.items.size(); i++) {
                        if (FavoriteActivity.this.items.get(i).selected) {
                            paths.add(FavoriteActivity.this.items.get(i).path);
                            pos.add(adapter.getVisiblePosition(i));
                        }
                    }
                    DeleteDialog dialog = new DeleteDialog(context);
                    dialog.callback = new DeleteDialog.DeleteCallback() {
                        @Override
                        public void onComplete() {
                            // Rebuilds the list from the favorites store, then ends the mode,
                            // which clears any remaining selection flags.
                            reloadItems();

                            if (adapter.actionMode != null) {
                                adapter.actionMode.finish();
                            }
                            Toast.makeText(context, "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel() {
                            // Selection is kept while the action mode is open
                        }
                    };
                    dialog.show(paths);
                    return true;
                case R.id.menu_play:
                    try {
                        Answers.getInstance().logCustom(new CustomEvent("From Favorites Play"));
                    }
                    catch (Exception e){
                    }
                    // This local list shadows the field, which is why the loop names
                    // FavoriteActivity.this.items explicitly.
                    ArrayList<MediaItem> items = new ArrayList<>();
                    for (MediaItem item : FavoriteActivity.this.items) {
                        if (item.selected) {
                            items.add(item);
                        }
                    }
                    // The static playlist is assigned even when it is empty. With two selected
                    // items, both go in list order and the player opens on the first one's path.
                    DemoPlayer.playlist = items;
                    if (items.size() > 0) {
                        Intent intent = new Intent(context, DemoPlayer.class);
                        intent.putExtra("videoPath", items.get(0).path);
                        intent.putExtra("isStream", false);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }
                    return true;
                case R.id.menu_property:
                    ArrayList<File> files = new ArrayList<>();
                    for (MediaItem item : FavoriteActivity.this.items) {
                        if (item.selected) {
                            files.add(new File(item.path));
                        }
                    }
                    if (files.size() > 0) {
                        // The listener does nothing, so the selection and the open mode survive
                        // the properties dialog.
                        fileDeleter.showProperties(context, files, new FileDeleter.FileOperationListener() {
                            @Override
                            public void onFinished() {
                                // Selection is kept while the action mode is open
                            }
                        });
                    }
                    else {
                        Toast.makeText(context, "Please select file", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.menu_unfavorite:

                    ArrayList<MediaItem> favoriteItems = new ArrayList<>();
                    for (MediaItem item : FavoriteActivity.this.items) {
                        if (item.selected) {
                            favoriteItems.add(item);
                            AppController.removeFavorite(item.path);
                        }
                    }
                    // Must come after the loop, because reloadItems clears the list being iterated
                    // and would break the for-each if called inside it. Re-reading the favorites
                    // drops the removed paths from view.
                    reloadItems();
                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }
                    return true;
                case R.id.menu_share:
                    share = new Intent();
                    share.setAction(Intent.ACTION_SEND_MULTIPLE);
                    share.setType("video/*");


                    uris = new ArrayList<>();
                    for (MediaItem item : FavoriteActivity.this.items) {
                        if (item.selected) {
                            File fileIn = new File(item.path);
                            Uri u;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                u = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileIn);

                            }
                            else {
                                u = Uri.fromFile(fileIn);
                            }
                            uris.add(u);
                        }
                    }
                    // Lets the receiving app read the content URIs it is given.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    context.startActivity(Intent.createChooser(share, "Share Files"));


                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }
                    return true;
            }

            // Item ids not handled above return false, so the click is not consumed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs for every way the mode ends, including the back button, so selection flags
            // never carry over into the next mode.
            FavoriteActivity.this.actionMode = null;
            adapter.clearSelection();
        }
    };

    /**
     * Handles the actions the adapter raises for selected items, possibly without a contextual
     * mode open. Each clearSelection local is always true, so every branch guarded by it runs and
     * the selection is cleared here.
     */
    VideoListAdapter.ItemActionListener adapterListener = new VideoListAdapter.ItemActionListener() {
        @Override
        public void onConvertToMp3(MediaItem item) {
            // Conversion is handed to ItemActionHelper for the single item passed in.
            itemHelper.convertToMp3(item);
        }

        @Override
        public void onDelete() {
            boolean clearSelection = true;
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Integer> pos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    paths.add(items.get(i).path);
                    pos.add(adapter.getVisiblePosition(i));
                }
            }
            DeleteDialog dialog = new DeleteDialog(context);
            dialog.callback = new DeleteDialog.DeleteCallback() {
                @Override
                public void onComplete() {
                    reloadItems();

                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }
                    if (clearSelection) {
                        adapter.clearSelection();
                    }
                    Toast.makeText(context, "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                }

                // Unlike the contextual delete, cancelling here drops the selection.
                @Override
                public void onCancel() {
                    if (clearSelection) {
                        adapter.clearSelection();
                    }
                }
            };
            dialog.show(paths);
        }

        @Override
        public void onShare() {
            boolean clearSelection = true;
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.setType("video/*");

            ArrayList<Uri> uris = new ArrayList<>();
            for (MediaItem item : FavoriteActivity.this.items) {
                if (item.selected) {
                    File fileIn = new File(item.path);
                    Uri u;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        u = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileIn);

                    }
                    else {
                        u = Uri.fromFile(fileIn);
                    }
                    uris.add(u);
                }
            }
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(share, "Share Files"));


            // The selection is cleared before the mode is finished; finishing then runs
            // onDestroyActionMode, which clears it a second time.
            if (clearSelection) {
                adapter.clearSelection();
            }
            if (adapter.actionMode != null) {
                adapter.actionMode.finish();
            }
        }

        @Override
        public void onProperties() {
            boolean clearSelection = true;
            ArrayList<File> files = new ArrayList<>();
            for (MediaItem item : FavoriteActivity.this.items) {
                if (item.selected) {
                    files.add(new File(item.path));
                }
            }
            // The selection is cleared only once the properties dialog reports finished. With
            // nothing selected, the toast appears and no flags change.
            if (files.size() > 0) {
                fileDeleter.showProperties(context, files, new FileDeleter.FileOperationListener() {
                    @Override
                    public void onFinished() {

                        if (clearSelection) {
                            adapter.clearSelection();
                        }
                    }
                });
            }
            else {
                Toast.makeText(context, "Please select file", Toast.LENGTH_SHORT).show();
            }
        }

    };
}
