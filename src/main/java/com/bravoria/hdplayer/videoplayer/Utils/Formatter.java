package com.bravoria.hdplayer.videoplayer.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravoria.hdplayer.videoplayer.VideoPlayer.VideoPlayerControls;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for times, dates and sizes, file paths of content URIs, and the store page.
 */
public class Formatter {

    /** The file path of a file or media URI, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String formatTime(long milliSeconds) {
        return VideoPlayerControls.formatTime(milliSeconds);
    }

    /** A duration in milliseconds given as text; "00:00" when it is not a number. */
    public static String formatDuration(String milliSeconds) {
        try {
            return formatTime(Long.parseLong(milliSeconds));
        } catch (NumberFormatException e) {
            return formatTime(0);
        }
    }

    /** The day of a date, e.g. "05 Mar 2024"; the date view groups videos by it. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /** e.g. 512 B, 1.5 KB, 2.25 MB. */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.##").format(value) + " " + units[unit];
    }

    /** Opens the app's page in the store app, or in the browser where there is none. */
    public static void rateApp(Context context) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            context.startActivity(intent);
        }
    }
}
