/*
 * Keeps a RecyclerView of MediaItem rows in step with the sort and view settings read from
 * AppController, and carries out the actions chosen for selected rows. setupList must run first:
 * it stores the view, builds the VideoListAdapter over the list and then calls refreshList, which
 * sorts the list in place, inserts header rows in the time view and rebuilds the grid layout. The
 * items field and the adapter's filteredItems are shared by every action, and share, play, delete
 * and properties each act on the rows whose selected flag is set. Those actions are reached
 * through the contextual action bar callback and through the adapter's ItemActionListener, and
 * after delete or properties the interstitial helper is asked whether to load an ad.
 */
package com.bravoria.hdplayer.videoplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;
import com.bravoria.hdplayer.videoplayer.Utils.ItemActionHelper;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.dialogs.DeleteDialog;
import com.bravoria.hdplayer.videoplayer.fileops.FileDeleter;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class VideoListManager {

    /**
     * The hosting activity, obtained by casting the constructor's Context; it inflates the action
     * mode view and owns DeleteDialog and the helpers.
     */
    final AppCompatActivity activity;
    private final FileDeleter fileDeleter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Its onCollapse is called when a delete completes while items and adapter.filteredItems
     * differ in length; when it is null, rows are removed in place instead.
     */
    public MainActivity.ListChangeListener listener;
    public VideoListAdapter adapter;
    public android.support.v7.view.ActionMode actionMode;
    final ItemActionHelper itemHelper;
    final InterstitialAds adManager;
    final Context context;
    /**
     * Custom title view inflated in onCreateActionMode; onPrepareActionMode reads its item_count
     * label, so creation must come first.
     */
    View actionModeView;
    /**
     * The displayed list, sorted and possibly carrying header rows. Delete callbacks remove from
     * it by index together with adapter.filteredItems, so the two must stay index-aligned.
     */
    ArrayList<MediaItem> items;
    /**
     * Drives the contextual action bar shown while rows are selected and is handed to the adapter
     * in setupList. Each menu action works from the selected flags on items rather than from
     * positions.
     */
    public android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            actionModeView = activity.getLayoutInflater().inflate(R.layout.actionmode, null);
            mode.setCustomView(actionModeView);
            inflater.inflate(R.menu.contextual, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            TextView tv = (TextView) actionModeView.findViewById(R.id.item_count);
            // Both the custom label and the title show the adapter's selection count;
            // concatenating with an empty string turns the int into text.
            tv.setText("" + adapter.selectedCount);
            tv.setOnClickListener(null);
            mode.setTitle("" + adapter.selectedCount);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            ArrayList<File> videoList;
            boolean copyMode = false;
            switch (item.getItemId()) {
                case R.id.menu_property:
                    videoList = new ArrayList<>();
                    // A File is built for each selected row; with none selected a toast is shown
                    // and no dialog opens.
                    for (MediaItem file : items) {
                        if (file.selected) {
                            videoList.add(new File(file.path));
                        }
                    }
                    if (videoList.size() > 0) {
                        // When the properties dialog reports it is done, the interstitial helper
                        // receives the configured click interval with false as its second
                        // argument, whereas the delete path passes true.
                        fileDeleter.showProperties(context, videoList, new FileDeleter.FileOperationListener() {
                            @Override
                            public void onFinished() {
                                if (copyMode) {
                                    adapter.clearSelection();
                                }
                                // Fallback used when the click count cannot be read. If
                                // getInterstitialInterval throws, the interstitial decision is made as if
                                // three clicks had happened.
                                int clickCount = 3;
                                try {
                                    clickCount = AppController.getInterstitialInterval();
                                } catch (Exception e) {
                                }
                                adManager.maybeLoadInterstitial(clickCount, false);
                            }
                        });
                    } else {
                        Toast.makeText(context, "Please select file", Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case R.id.menu_share:
                    try {
                        // Every selected video goes out in one ACTION_SEND_MULTIPLE intent through
                        // a chooser.
                        Intent newIntent = new Intent();
                        newIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        newIntent.setType("video/*");
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (MediaItem file : items) {
                            if (file.selected) {
                                File file1 = new File(file.path);
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider
                                            .getUriForFile(context,
                                                    context.getPackageName() + ".provider",
                                                    file1);
                                } else {
                                    uri = Uri.fromFile(file1);
                                }
                                uris.add(uri);
                            }
                        }
                        newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        newIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        context.startActivity(Intent.createChooser(newIntent, "Share Files"));
                    } catch (Exception ex) {
                        // Any failure, for example a path the FileProvider does not cover, ends
                        // here with a toast; the action mode is still finished below.
                        Toast.makeText(context, "Can't share video.Please try again later.",
                                Toast.LENGTH_SHORT).show();
                    }
                    if (copyMode) {
                        adapter.clearSelection();
                    }
                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }

                    return true;

                case R.id.menu_play:

                    ArrayList<MediaItem> mediaItems = new ArrayList<>();

                    for (MediaItem file : items) {
                        if (file.selected) {
                            mediaItems.add(file);
                        }
                    }

                    // The player takes its queue from the static DemoPlayer.playlist, so it is
                    // assigned before the activity starts, even when nothing is selected. Only the
                    // first selected item's path is passed as videoPath.
                    DemoPlayer.playlist = mediaItems;

                    if (mediaItems.size() > 0) {
                        Intent intent = new Intent(context, DemoPlayer.class);
                        intent.putExtra("videoPath", mediaItems.get(0).path);
                        intent.putExtra("isStream", false);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }

                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }

                    return true;

                case R.id.menu_delete:
                    // The dialog receives only the paths; its callback below edits the list once
                    // deletion completes or is cancelled.
                    ArrayList<String> paths = new ArrayList<>();
                    ArrayList<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).selected) {
                            paths.add(items.get(i).path);
                            positions.add(adapter.getVisiblePosition(i));
                        }
                    }

                    DeleteDialog deleteDialog = new DeleteDialog(activity);
                    deleteDialog.callback = new DeleteDialog.DeleteCallback() {

                        @Override
                        public void onComplete() {

                            // refresh files
                            if (items.size() != adapter.filteredItems.size() && listener != null) {
                                // When the two lists differ in length they cannot be edited
                                // through a shared index, so the listener's onCollapse is called
                                // instead of removing rows here.
                                listener.onCollapse();
                            } else {
                                // Walking from the end keeps the indices of rows not yet visited
                                // valid as rows are removed. Each removal is applied to both lists
                                // and announced to the adapter at the same index.
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    if (items.get(i).selected) {
                                        items.remove(i);
                                        adapter.filteredItems.remove(i);
                                        adapter.notifyItemRemoved(i);
                                    }
                                }

                                // drop headers that no longer have any items below them
                                if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
                                    // prevHeaderIndex starts at the list size and then tracks the
                                    // last header seen, so a header whose next slot is another
                                    // header or the end has no rows left and is removed. Example:
                                    // for [H, H, v] of size 3, at i=1 slot 2 holds a row, so that
                                    // header stays and prevHeaderIndex becomes 1; at i=0
                                    // prevHeaderIndex equals 1, so the first header goes, leaving
                                    // [H, v].
                                    int prevHeaderIndex = items.size();
                                    for (int i = items.size() - 1; i >= 0; i--) {
                                        if (items.get(i).isHeader) {
                                            if (prevHeaderIndex == i + 1) {
                                                items.remove(i);
                                                adapter.filteredItems.remove(i);
                                                adapter.notifyItemRemoved(i);
                                            }
                                            prevHeaderIndex = i;
                                        }
                                    }
                                }
                            }

                            if (adapter.actionMode != null) {
                                adapter.actionMode.finish();
                            }
                            if (copyMode) {
                                adapter.clearSelection();
                            }

                            Toast.makeText(context, "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                            int clickCount = 3;
                            try {
                                clickCount = AppController.getInterstitialInterval();
                            } catch (Exception ex) {
                            }
                            // After a successful delete the interstitial helper is asked with true
                            // as its second argument.
                            adManager.maybeLoadInterstitial(clickCount, true);
                        }

                        @Override
                        public void onCancel() {
                            if (copyMode) {
                                adapter.clearSelection();
                            }
                        }
                    };
                    deleteDialog.show(paths);
                    return true;

                case R.id.menu_lock:
                    return true;

                case R.id.menu_unlock:
                    return true;

                default:
                    break;

            }
            return false;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Clearing the field and the adapter's selection here means every way out of the
            // action bar, including back navigation, leaves no rows selected.
            actionMode = null;
            adapter.clearSelection();
        }
    };

    /**
     * The context must be an AppCompatActivity, because the cast throws ClassCastException
     * otherwise. The file deleter, item helper and interstitial helper are created once and reused
     * by every action.
     */
    public VideoListManager(Context context) {
        this.context = context;
        this.activity = (AppCompatActivity) context;
        this.fileDeleter = new FileDeleter();
        this.itemHelper = new ItemActionHelper(this.activity);
        this.adManager = new InterstitialAds(this.activity);
    }

    /**
     * recyclerView is stored before configureLayoutManager because that method sets the layout
     * manager on it. On the first call the adapter is still null, so that method attaches a null
     * adapter and skips the notify. The adapter is then built over the same list, wired to
     * adapterCallback and the action mode callback, and attached after refreshList has sorted the
     * list.
     */
    public final void setupList(RecyclerView recyclerView,
                                ArrayList<MediaItem> items) {
        this.recyclerView = recyclerView;

        configureLayoutManager();

        this.items = items;
        this.adapter = new VideoListAdapter(this.context, this.items);
        adapter.listener = this.adapterCallback;
        // this.actionMode is passed as it stands now; within this class the field is only ever
        // assigned null, in onDestroyActionMode.
        adapter.setActionMode(this.actionMode, this.actionModeCallback);

        refreshList(items);
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * The incoming list must not already hold header rows, because applySort adds a fresh set on
     * each call; removeHeaders strips them. The recycled view pool is cleared because header and
     * item rows may now sit at different positions and spans. After that the adapter is notified,
     * its filtered list reset and its view options reloaded.
     */
    public final void refreshList(ArrayList<MediaItem> items) {
        this.items = applySort(items);

        configureLayoutManager();

        this.recyclerView.getRecycledViewPool().clear();
        this.adapter.notifyDataSetChanged();
        this.adapter.resetFilteredItems();
        this.adapter.loadViewOptions();
    }

    /**
     * The time view uses a three-column grid in which header rows span all three columns and other
     * rows take one each; every other view type gets a one-column grid that lays out as a list.
     * The span lookup reads the items field at layout time, so it follows later changes to that
     * list. An index past its end, or any exception, falls back to one column.
     */
    private void configureLayoutManager() {
        GridLayoutManager.SpanSizeLookup spanSize = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    return position < items.size() && items.get(position).isHeader ? 3 : 1;
                } catch (Exception ex) {
                    return 1;
                }
            }
        };
        int spanCount = AppController.getViewType().equalsIgnoreCase("time_viewtype") ? 3 : 1;
        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
            this.layoutManager = new GridLayoutManager(
                    context, spanCount);
            this.layoutManager.setSpanSizeLookup(spanSize);
        } else {
            this.layoutManager = new GridLayoutManager(
                    context, spanCount);
        }

        // Setting the adapter again and notifying it makes the RecyclerView lay out its rows again
        // with the new manager; the null check covers setupList's call before the adapter exists.
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        try {
            if (this.adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only in the time view. It inserts a header before the first row and another wherever
     * the formatted date changes, and stamps each row with its group's title. The list must
     * already be sorted by date for equal dates to sit together. Rows with a null date are skipped
     * and keep whatever headerTitle they had.
     */
    private static ArrayList<MediaItem> addDateHeaders(ArrayList<MediaItem> mediaItems) {
        if (mediaItems != null && mediaItems.size() != 0) {
            if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
                String title = Formatter.formatDate(mediaItems.get(0).date);
                MediaItem videoItem = new MediaItem();
                videoItem.isHeader = true;
                videoItem.headerTitle = title;
                mediaItems.add(0, videoItem);
                int i;
                // Example with rows whose dates format as A, A, B: index 0 now holds a header for
                // A, and the rows at 1 and 2 match and take title A. The row at 3 differs, so a
                // header for B is inserted at 3 and the row shifts to 4, where the next pass
                // matches it.
                for (i = 0; i < mediaItems.size(); ++i) {
                    if (!mediaItems.get(i).isHeader && mediaItems.get(i).date != null) {
                        String title1 = Formatter.formatDate(mediaItems.get(i).date);
                        if (!title.equalsIgnoreCase(title1)) {
                            videoItem = new MediaItem();
                            videoItem.isHeader = true;
                            videoItem.headerTitle = title1;
                            mediaItems.add(i, videoItem);
                            title = title1;
                        } else {
                            mediaItems.get(i).headerTitle = title;
                        }
                    }
                }

                return mediaItems;
            } else {
                return mediaItems;
            }
        } else {
            return mediaItems;
        }
    }

    /**
     * Same grouping as addDateHeaders, but keyed on the first character of name and compared
     * ignoring case, so "apple" and "Avocado" share one header titled with whichever comes first.
     * Every non-header row needs a non-empty name, since charAt(0) throws otherwise and nothing
     * here catches it.
     */
    private static ArrayList<MediaItem> addNameHeaders(ArrayList<MediaItem> mediaItems) {
        if (mediaItems != null && mediaItems.size() != 0) {
            if (!AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
                return mediaItems;
            } else {
                String title = String.valueOf(mediaItems.get(0).name.charAt(0));
                MediaItem videoItem = new MediaItem();
                videoItem.isHeader = true;
                videoItem.headerTitle = title;
                mediaItems.add(0, videoItem);
                for (int i = 0; i < mediaItems.size(); ++i) {
                    if (!mediaItems.get(i).isHeader && String.valueOf(mediaItems.get(i).name.charAt(0)) != null) {
                        String title1 = String.valueOf(mediaItems.get(i).name.charAt(0));
                        if (!title.equalsIgnoreCase(title1)) {
                            videoItem = new MediaItem();
                            videoItem.isHeader = true;
                            videoItem.headerTitle = title1;
                            mediaItems.add(i, videoItem);
                            title = title1;
                        } else {
                            mediaItems.get(i).headerTitle = title;
                        }
                    }
                }

                return mediaItems;
            }
        } else {
            return mediaItems;
        }
    }

    /**
     * Drops header rows and also any row whose date is null, editing the list in place and
     * returning it. After a removal, i is stepped back so that the row that slid into that index
     * is checked too. An empty or null list is returned unchanged.
     */
    public static ArrayList<MediaItem> removeHeaders(ArrayList<MediaItem> items) {
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).isHeader || items.get(i).date == null) {
                    items.remove(i--);
                }
            }

            return items;
        } else {
            return items;
        }
    }

    /**
     * The list is sorted in place, and headers are then added only in the time view with a date or
     * name sort; a size sort there gets no headers. The returned reference is the caller's list,
     * the same object as this.items, since every step edits its argument and returns it.
     */
    private ArrayList<MediaItem> applySort(ArrayList<MediaItem> items) {
        this.items = sortList(items);
        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
            if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
                this.items = addDateHeaders(this.items);
            } else if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
                this.items = addNameHeaders(this.items);
            }
        }

        return items;
    }

    /**
     * Orders the list in place by the saved sort type. In the folder view a name sort uses
     * bucketName and a size sort uses videoCount; elsewhere they use name and size, and a date
     * sort uses date in every view. The comparators are ascending, so the order is reversed when
     * getSortOrder() returns false. An unknown sort type gets only that reversal, and any
     * exception is swallowed and the list returned as it stands.
     */
    private static ArrayList<MediaItem> sortList(ArrayList<MediaItem> items) {
        try {
            if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
                if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
                    Collections.sort(items, (o1, o2) -> compareFolderNames(o1, o2));
                } else {
                    Collections.sort(items, (o1, o2) -> compareNames(o1, o2));
                }
            } else if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
                Collections.sort(items, (o1, o2) -> compareDates(o1, o2));
            } else if (AppController.getSortType().equalsIgnoreCase("sort_size")) {
                if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
                    Collections.sort(items, (o1, o2) -> compareCounts(o1, o2));
                } else {
                    Collections.sort(items, (o1, o2) -> compareSizes(o1, o2));
                }
            }

            if (!AppController.getSortOrder()) {
                Collections.reverse(items);
            }
        } catch (Exception ignored) {
        }

        return items;
    }

    /**
     * Both sides are lowered so case is ignored: "Movies" sorts before "music". A null on either
     * side compares as equal, leaving that pair's order to the stable sort.
     */
    private static int compareFolderNames(MediaItem o1, MediaItem o2) {
        return o1.bucketName != null && o2.bucketName != null ? o1.bucketName.toLowerCase()
                .compareTo(o2.bucketName.toLowerCase()) : 0;
    }

    /**
     * Same rule as compareFolderNames, applied to the item name.
     */
    private static int compareNames(MediaItem o1, MediaItem o2) {
        return o1.name != null && o2.name != null ? o1.name.toLowerCase()
                .compareTo(o2.name.toLowerCase()) : 0;
    }

    /**
     * A null date on either side compares as equal; otherwise the date type's own compareTo
     * decides.
     */
    private static int compareDates(MediaItem o1, MediaItem o2) {
        return o1.date != null && o2.date != null ? o1.date.compareTo(o2.date) : 0;
    }

    /**
     * Integer.compare here and Long.compare below give numeric order without the overflow a
     * subtraction could hit on large values.
     */
    private static int compareCounts(MediaItem o1, MediaItem o2) {
        return Integer.compare(o1.videoCount, o2.videoCount);
    }

    private static int compareSizes(MediaItem o1, MediaItem o2) {
        return Long.compare(o1.size, o2.size);
    }


    /**
     * Receives per-row actions raised by the adapter. The delete, share and properties handlers
     * here clear the adapter's selection once their work finishes or is cancelled.
     */
    VideoListAdapter.ItemActionListener adapterCallback
            = new VideoListAdapter.ItemActionListener() {

        @Override
        public final void onConvertToMp3(MediaItem item) {
            // Conversion is left wholly to ItemActionHelper and uses the single row passed in, not
            // the selection.
            itemHelper.convertToMp3(item);
        }

        // Follows the same flow as the action bar's delete: selected paths go to the dialog, and
        // on completion rows and orphaned headers are removed together from items and
        // filteredItems. The selection is cleared after either completion or cancel.
        @Override
        public final void onDelete() {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Integer> positions = new ArrayList<>();
            boolean copyMode = true;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    paths.add(items.get(i).path);
                    positions.add(adapter.getVisiblePosition(i));
                }
            }

            DeleteDialog deleteDialog = new DeleteDialog(activity);
            deleteDialog.callback = new DeleteDialog.DeleteCallback() {

                @Override
                public void onComplete() {

                    // refresh files
                    if (items.size() != adapter.filteredItems.size() && listener != null) {
                        listener.onCollapse();
                    } else {
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (items.get(i).selected) {
                                items.remove(i);
                                adapter.filteredItems.remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                        }

                        // drop headers that no longer have any items below them
                        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
                            int prevHeaderIndex = items.size();
                            for (int i = items.size() - 1; i >= 0; i--) {
                                if (items.get(i).isHeader) {
                                    if (prevHeaderIndex == i + 1) {
                                        items.remove(i);
                                        adapter.filteredItems.remove(i);
                                        adapter.notifyItemRemoved(i);
                                    }
                                    prevHeaderIndex = i;
                                }
                            }
                        }
                    }

                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }
                    if (copyMode) {
                        adapter.clearSelection();
                    }

                    Toast.makeText(context, "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                    int clickCount = 3;
                    try {
                        clickCount = AppController.getInterstitialInterval();
                    } catch (Exception ex) {
                    }
                    adManager.maybeLoadInterstitial(clickCount, true);
                }

                @Override
                public void onCancel() {
                    if (copyMode) {
                        adapter.clearSelection();
                    }
                }
            };
            deleteDialog.show(paths);
        }

        @Override
        public final void onShare() {
            // Shares the selected rows the same way as the action bar path. Afterwards the
            // selection is cleared whether or not the chooser opened, and any action mode the
            // adapter holds is finished.
            boolean copyMode = true;
            try {
                Intent newIntent = new Intent();
                newIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                newIntent.setType("video/*");
                ArrayList<Uri> uris = new ArrayList<>();
                for (MediaItem file : items) {
                    if (file.selected) {
                        File file1 = new File(file.path);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider
                                    .getUriForFile(context,
                                            context.getPackageName() + ".provider",
                                            file1);
                        } else {
                            uri = Uri.fromFile(file1);
                        }
                        uris.add(uri);
                    }
                }
                newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                newIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                context.startActivity(Intent.createChooser(newIntent, "Share Files"));
            } catch (Exception ex) {
                Toast.makeText(context, "Can't share video.Please try again later.",
                        Toast.LENGTH_SHORT).show();
            }
            if (copyMode) {
                adapter.clearSelection();
            }
            if (adapter.actionMode != null) {
                adapter.actionMode.finish();
            }
        }

        @Override
        public void onProperties() {
            ArrayList<File> videoList = new ArrayList<>();
            boolean copyMode = true;
            for (MediaItem file : items) {
                if (file.selected) {
                    videoList.add(new File(file.path));
                }
            }
            if (videoList.size() > 0) {
                fileDeleter.showProperties(context, videoList, new FileDeleter.FileOperationListener() {
                    @Override
                    public void onFinished() {
                        if (copyMode) {
                            adapter.clearSelection();
                        }
                        int clickCount = 3;
                        try {
                            clickCount = AppController.getInterstitialInterval();
                        } catch (Exception e) {
                        }
                        adManager.maybeLoadInterstitial(clickCount, false);
                    }
                });
            } else {
                Toast.makeText(context, "Please select file", Toast.LENGTH_SHORT).show();
            }
        }

    };

}
