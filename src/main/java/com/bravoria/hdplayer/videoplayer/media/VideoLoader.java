/*
 * Reads videos from the MediaStore external video table and turns the rows into MediaItem objects,
 * either as a flat list of videos or as one entry per bucket. Callers go through refreshListener,
 * which chooses loadFolders or loadVideos from AppController's view type on each call. Both
 * loaders drop videos or buckets whose bucket id is in AppController's hidden list, except that
 * loadFolders keeps them when includeHidden is set. loadFolders also runs one countVideos query
 * per bucket to fill videoCount on each entry.
 */
package com.bravoria.hdplayer.videoplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class VideoLoader {


    private final Context context;
    public VideoLoader.RefreshListener refreshListener;

    /**
     * Only loadVideos uses this field; it is reset to null at the start of each call and closed
     * before the method returns.
     */
    private Cursor cursor;

    /**
     * Size of the last list loadVideos built from a cursor, left unchanged when no query ran or
     * the query threw.
     */
    int videoCount = 0;

    public VideoLoader(Context context) {

        this.context = context;

        // The view type is read on every refresh, not once here. In folder view folderId is
        // ignored, and in list view includeHidden is ignored.
        refreshListener = new RefreshListener() {
            @Override
            public ArrayList<MediaItem> refresh(String folderId, boolean includeHidden) {
                Log.d("LoadFiles", "onRefresh: ");
                if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
                    return loadFolders(includeHidden); //folder type
                } else {
                    return loadVideos(folderId); // all type
                }
            }
        };

    }

    /**
     * A null folderId runs no query and returns an empty list, an empty string loads every video,
     * and any other value is matched as a bucket id. Rows come newest modified first.
     */
    final ArrayList<MediaItem> loadVideos(String folderId) {
        final String selection;

        ArrayList<MediaItem> videoArrayList = new ArrayList<>();

        cursor = null;
        if (folderId != null) {
            try {
                if (folderId.equalsIgnoreCase("")) { // All Videos

                    cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, null, null, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");

                } else { // Specific Folder

                    // The bucket id is passed as a bound argument, not spliced into the SQL text.
                    selection = MediaStore.Video.Media.BUCKET_ID + " = ?";

                    String[] selectionArgs = {folderId};

                    cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, selection, selectionArgs,
                            "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
                }
            } catch (Exception ignored) {

            }
        }

        // The hidden list holds bucket ids as strings, so each row is matched by its bucket id.
        ArrayList<String> hiddenFolders = AppController.getHiddenFolders();

        // When the query was skipped or threw, cursor is null and the empty list is returned.
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                    // DATE_MODIFIED is stored in seconds, and Date wants milliseconds: 60 becomes
                    // 60000.
                    long modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000;

                    // Builds text such as "1920 * 1080"; a null width or height shows up as null
                    // in the text.
                    String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)) + " * " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));

                    // Holds the MIME type, e.g. "video/mp4".
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));

                    String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));




                    // videos in hidden folders are skipped
                    if (data != null && !hiddenFolders.contains(String.valueOf(bucketId))) {

                        Log.d("LoadFiles", "Video Name : " + displayName + " size : " + size + " modifiedDate : " + modifiedDate + " Resolution : " + resolution + " Ext : " + mimeType + " BucketID : " + bucketId + " BucketName : " + bucketName);

                        String folder = null;

                        // The path's file name replaces the MediaStore display name. A path with
                        // no parent makes new File(null) throw, which leaves folder null and
                        // folderPath empty.
                        try {
                            File file = new File(data);
                            displayName = file.getName();
                            folder = new File(file.getParent()).getPath();
                        } catch (Exception e) {

                        }


                        //add video list
                        MediaItem item = new MediaItem();
                        item.name = displayName != null ? displayName : "";
                        item.path = data;
                        item.date = new Date(modifiedDate);
                        item.size = size;
                        item.resolution = resolution;
                        item.mimeType = mimeType;
                        item.duration = duration;
                        item.bucketId = bucketId;
                        item.bucketName = bucketName;
                        item.folderPath = folder != null ? folder : "";
                        videoArrayList.add(item);

                    }


                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // The count is recorded only when a query returned a cursor.
        if (cursor != null) {
            videoCount = videoArrayList.size();
            Log.d("LoadFiles", "Video Count : " + videoCount);
        }

        return videoArrayList;
    }

    /**
     * Returns one item per bucket, newest bucket first. Hidden buckets are included only when
     * includeHidden is true, and they are flagged on the item.
     */
    public final ArrayList<MediaItem> loadFolders(boolean includeHidden) {

        // The DISTINCT prefix on the first column turns the generated query into SELECT DISTINCT
        // bucket_id, ...
        String[] projection = new String[]{
                "DISTINCT "
                        + MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };


        // closes the WHERE clause early so that the rows are grouped by bucket
        String selection = "1) GROUP BY 1,(1";
        // MAX runs over each group's rows, so a bucket is ranked by its most recent date taken.
        String orderBy = "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC";

        Cursor c = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderBy);

        ArrayList<MediaItem> videoFolders = new ArrayList<>();

        MediaItem videoItem;

        // A null or empty result gives an empty list. The hidden list is fetched only when there
        // are rows.
        if (c != null && c.getCount() > 0) {

            Log.v("ListingImages", " query count=" + c.getCount());
            ArrayList<String> hiddenFolders = AppController.getHiddenFolders();

            if (c.moveToFirst()) {
                String bucket;
                long date;
                String data;
                long bucketId;
                int bucketColumn = c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = c.getColumnIndex(MediaStore.Video.Media.DATA);
                int bucketIdColumn = c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

                boolean hidden;

                do {
                    bucket = c.getString(bucketColumn);
                    // DATE_TAKEN is already in milliseconds, so unlike loadVideos there is no
                    // times 1000.
                    date = c.getLong(dateColumn);
                    // Within a grouped row this is the path of one video of the bucket, and its
                    // parent becomes folderPath.
                    data = c.getString(dataColumn);
                    // The id is read as an int and compared in decimal string form against the
                    // hidden list, the same form stored in bucketId.
                    bucketId = c.getInt(bucketIdColumn);

                    hidden = hiddenFolders.contains(String.valueOf(bucketId));

                    // hidden folders are only listed when requested
                    if (!hidden || includeHidden) {
                        String folder = null;
                        // Buckets with a null or empty display name are skipped even when visible.
                        if (bucket != null && bucket.length() > 0) {

                            videoItem = new MediaItem();
                            videoItem.bucketId = String.valueOf(bucketId);
                            videoItem.bucketName = bucket;
                            videoItem.date = new Date(date);

                            try {
                                File file = new File(data);
                                folder = new File(file.getParent()).getPath();
                            } catch (Exception e) {

                            }

                            videoItem.folderPath = folder != null ? folder : "";
                            // One extra query per bucket. Its count includes every row of the
                            // bucket, since countVideos applies no hidden filter.
                            videoItem.videoCount = countVideos(String.valueOf(bucketId));
                            videoItem.hidden = hidden;
                            videoFolders.add(videoItem);

                            Log.v("ListingImages", " bucket=" + data + "  date_taken=" + date + "  _data=" + data + " bucket_id=" + (bucketId));

                        }
                    }
                } while (c.moveToNext());

            }
        }
        if (c != null) {
            c.close();
        }

        return videoFolders;
    }

    /**
     * Returns the number of rows with this bucket id, for example 5 for a folder of five videos.
     * It returns 0 when there are none or the query throws, and the cursor is closed on both
     * non-throwing paths.
     */
    private int countVideos(String bucket) {

        try {
            String selection = MediaStore.Video.Media.BUCKET_ID + " = ?";

            Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, selection, new String[]{bucket}, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            if (c.getCount() > 0) {
                int videocount = c.getCount();
                c.close();

                return videocount;

            } else {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The folder id is used only in list view and includeHidden only in folder view, as chosen
     * inside the listener.
     */
    public interface RefreshListener {
        ArrayList<MediaItem> refresh(String folderId, boolean includeHidden);
    }
}
