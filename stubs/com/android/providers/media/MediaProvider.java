// Stand-in for Android's media provider (the host's MediaStore, authority "media"), video table only.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every uri under content://media/ is the one video table. Queries run as given:
 * SELECT projection FROM video WHERE (selection) ORDER BY sortOrder, with selectionArgs bound.
 * A uri ending in a number addresses the row with that _id.
 */
public class MediaProvider extends ContentProvider {

    private static final String TABLE = "video";

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3g2", "video/3gpp2");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("ts", "video/mp2ts");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
    }

    /** Extensions of ISO base media files, whose duration and size isoparser reads. */
    private static final List<String> ISO_TYPES = Arrays.asList("mp4", "m4v", "3gp", "3g2", "mov");

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection != null && projection.length > 0 ? TextUtils.join(", ", projection) : "*");
        sql.append(" FROM ").append(TABLE);
        String where = where(uri, selection);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql.toString(), args(uri, selectionArgs));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) == null) {
            return "vnd.android.cursor.dir/video";
        }
        Cursor cursor = query(uri, new String[]{MediaStore.Video.Media.MIME_TYPE}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a row for every video file under folder (searched recursively) to the provider behind
     * the resolver, replacing rows with the same path. Returns the number of files added.
     */
    public static int scan(ContentResolver resolver, File folder) {
        // The platform provider gets its rows from the system's media scanner. In this stub, rows
        // come only from calls to scan, and Robolectric's MediaScannerConnection only records
        // paths, so a file written during a test is listed only after scan runs on it.
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(resolver, file);
                continue;
            }
            String extension = extension(file.getName());
            String mimeType = MIME_TYPES.get(extension);
            if (mimeType == null) {
                continue;
            }
            File parent = file.getAbsoluteFile().getParentFile();
            String name = file.getName();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.length() - extension.length() - 1));
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, parent.getName());
            // Duration, width and height are read here only for ISO base media files. Rows for
            // formats such as mkv or webm get none, unlike the platform's scanner, which reads
            // them from those formats too.
            if (ISO_TYPES.contains(extension)) {
                readIsoFile(file, values);
            }

            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " = ?",
                    new String[]{file.getAbsolutePath()});
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            count++;
        }
        return count;
    }

    /** Puts the duration (ms) and the video track's width and height; leaves them out if unreadable. */
    private static void readIsoFile(File file, ContentValues values) {
        try {
            IsoFile isoFile = new IsoFile(new EndingDataSource(file));
            try {
                MovieBox movieBox = isoFile.getMovieBox();
                MovieHeaderBox header = movieBox.getMovieHeaderBox();
                values.put(MediaStore.Video.Media.DURATION, header.getDuration() * 1000 / header.getTimescale());
                for (TrackBox track : movieBox.getBoxes(TrackBox.class)) {
                    if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                        TrackHeaderBox trackHeader = track.getTrackHeaderBox();
                        values.put(MediaStore.Video.Media.WIDTH, (int) trackHeader.getWidth());
                        values.put(MediaStore.Video.Media.HEIGHT, (int) trackHeader.getHeight());
                        break;
                    }
                }
            } finally {
                isoFile.close();
            }
        } catch (Exception e) {
            // not a readable MP4 file; the row keeps the file's own details
        }
    }

    /** Ends a read past the file's end with an error; the parser would otherwise wait for more bytes for ever. */
    public static final class EndingDataSource extends FileDataSourceImpl {

        public EndingDataSource(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public synchronized int read(ByteBuffer buffer) throws IOException {
            int count = super.read(buffer);
            if (count < 0) {
                throw new EOFException();
            }
            return count;
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The number at the end of an item uri, or null for a table uri. */
    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection) {
        String id = rowId(uri);
        if (id == null) {
            return TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
        }
        return TextUtils.isEmpty(selection) ? MediaStore.Video.Media._ID + " = ?"
                : MediaStore.Video.Media._ID + " = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // no name: the table lives in memory for as long as the provider
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + MediaStore.Video.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.Video.Media.DATA + " TEXT, "
                    + MediaStore.Video.Media.DISPLAY_NAME + " TEXT, "
                    + MediaStore.Video.Media.TITLE + " TEXT, "
                    + MediaStore.Video.Media.SIZE + " INTEGER, "
                    + MediaStore.Video.Media.DATE_MODIFIED + " INTEGER, "
                    + MediaStore.Video.Media.DATE_ADDED + " INTEGER, "
                    + MediaStore.Video.Media.DATE_TAKEN + " INTEGER, "
                    + MediaStore.Video.Media.WIDTH + " INTEGER, "
                    + MediaStore.Video.Media.HEIGHT + " INTEGER, "
                    + MediaStore.Video.Media.MIME_TYPE + " TEXT, "
                    + MediaStore.Video.Media.DURATION + " INTEGER, "
                    + MediaStore.Video.Media.BUCKET_ID + " INTEGER, "
                    + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
