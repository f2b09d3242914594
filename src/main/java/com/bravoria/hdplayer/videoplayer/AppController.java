/*
 * Keeps the app's settings and saved lists in the default SharedPreferences and serves them
 * through static getters and setters, so callers need no instance. onCreate must run before any
 * accessor, because every read and write goes through the preferences field it sets. Scalar
 * settings go through put, which picks the typed editor call. List settings are stored as JSON
 * text: getList parses the whole list, callers change the copy, and putList writes it all back.
 */
package com.bravoria.hdplayer.videoplayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravoria.hdplayer.videoplayer.model.MediaDetail;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The application: every setting of the app, kept in the default SharedPreferences.
 */
public class AppController extends Application {

    /**
     * Screen size in pixels; getScaledWidth uses the width and returns 0 while it is still 0.
     */
    public static int screenWidth;

    public static int screenHeight;

    /** Set when the lists must be loaded again on the next resume. */
    public static boolean refreshRequired;

    /**
     * Null until onCreate, so any accessor called earlier throws a NullPointerException.
     */
    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** A width given for a 720 pixel wide screen, scaled to this screen. */
    public static int getScaledWidth(int width) {
        // Integer arithmetic, truncated: 100 on a 1080 pixel wide screen gives 100 * 1080 / 720 =
        // 150, and 100 on a 480 pixel screen gives 66.
        return width * screenWidth / 720;
    }

    /**
     * Booleans and Integers get their typed entries and any other value is cast to String. Each
     * getter must read its key with the same type it was written with. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /**
     * A missing key reads as "[]", an empty list. A null result from Gson also becomes an empty
     * list, so callers never get null.
     */
    private static <T> ArrayList<T> getList(String key, Type type) {
        ArrayList<T> list = new Gson().fromJson(preferences.getString(key, "[]"), type);
        return list != null ? list : new ArrayList<T>();
    }

    private static void putList(String key, ArrayList<?> list) {
        put(key, new Gson().toJson(list));
    }

    // list_viewtype, folder_viewtype or time_viewtype
    public static String getViewType() {
        return preferences.getString("view_type", "list_viewtype");
    }

    public static void setViewType(String viewType) {
        put("view_type", viewType);
    }

    // sort_name, sort_date or sort_size
    public static String getSortType() {
        return preferences.getString("sort_type", "sort_date");
    }

    public static void setSortType(String sortType) {
        put("sort_type", sortType);
    }

    /** True for ascending order. */
    public static boolean getSortOrder() {
        return preferences.getBoolean("sort_ascending", false);
    }

    public static void setSortOrder(boolean ascending) {
        put("sort_ascending", ascending);
    }

    /** Codes of the fields shown on each row: 0 thumbnail, 1 duration, 2 extension, 3 resolution, 4 location, 5 size, 6 date. */
    public static Integer[] getSelectedFields() {
        // Each call parses the stored JSON into a new array. The default [0,1,5] shows thumbnail,
        // duration and size.
        return new Gson().fromJson(preferences.getString("display_fields", "[0,1,5]"), Integer[].class);
    }

    public static void setSelectedFields(Integer[] fields) {
        put("display_fields", new Gson().toJson(fields));
    }

    public static boolean isFloatingButtonEnabled() {
        return preferences.getBoolean("floating_button", true);
    }

    public static void setFloatingButton(boolean enabled) {
        put("floating_button", enabled);
    }

    public static boolean isProgressBarPositionEnabled() {
        return preferences.getBoolean("progress_below_buttons", false);
    }

    public static void setProgressBarPosition(boolean enabled) {
        put("progress_below_buttons", enabled);
    }

    public static boolean isBatteryClockEnabled() {
        return preferences.getBoolean("battery_clock", true);
    }

    public static void setBatteryClock(boolean enabled) {
        put("battery_clock", enabled);
    }

    public static boolean isAutoPlayNextEnabled() {
        return preferences.getBoolean("auto_play_next", true);
    }

    public static void setAutoPlayNext(boolean enabled) {
        put("auto_play_next", enabled);
    }

    /** 0 resumes, 1 starts over, 2 asks. */
    public static int getResumeMode() {
        return preferences.getInt("resume_mode", 2);
    }

    public static void setResumeMode(int mode) {
        put("resume_mode", mode);
    }

    public static int getProgressBarStyle() {
        return preferences.getInt("progress_bar_style", 0);
    }

    public static void setProgressBarStyle(int style) {
        put("progress_bar_style", style);
    }

    public static String getTreeUri() {
        return preferences.getString("tree_uri", "");
    }

    public static void setTreeUri(String uri) {
        put("tree_uri", uri);
    }

    public static boolean isPrivacyAccepted() {
        return preferences.getBoolean("privacy_accepted", false);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        put("privacy_accepted", accepted);
    }

    public static boolean isAppRated() {
        return preferences.getBoolean("app_rated", false);
    }

    public static void setAppRated() {
        put("app_rated", true);
    }

    public static boolean isAppLockEnabled() {
        return preferences.getBoolean("app_lock", false);
    }

    public static void setAppLockEnabled(boolean enabled) {
        put("app_lock", enabled);
    }

    public static String getAppLockPin() {
        return preferences.getString("app_lock_pin", "");
    }

    public static void setAppLockPin(String pin) {
        put("app_lock_pin", pin);
    }

    // Remote-config values
    public static int getInterstitialInterval() {
        return preferences.getInt("interstitial_interval", 3);
    }

    public static void setInterstitialInterval(int interval) {
        put("interstitial_interval", interval);
    }

    public static void setDuInterstitialInterval(int interval) {
        put("du_interstitial_interval", interval);
    }

    public static void setDuInterstitialStart(boolean start) {
        put("du_interstitial_start", start);
    }

    public static boolean isInterstitialStart() {
        return preferences.getBoolean("interstitial_start", false);
    }

    public static void setInterstitialStart(boolean start) {
        put("interstitial_start", start);
    }

    public static void setInterstitialClose(boolean close) {
        put("interstitial_close", close);
    }

    // Promoted-app lists as JSON
    public static String getAd1Data() {
        return preferences.getString("ad1_data", "");
    }

    public static void setAd1Data(String data) {
        put("ad1_data", data);
    }

    public static String getAd2Data() {
        return preferences.getString("ad2_data", "");
    }

    public static void setAd2Data(String data) {
        put("ad2_data", data);
    }

    /** Bucket ids of the folders left out of the lists. */
    public static ArrayList<String> getHiddenFolders() {
        return getList("hidden_folders", new TypeToken<ArrayList<String>>() {}.getType());
    }

    /**
     * Removing first and then adding keeps at most one entry per bucket id, so hiding a hidden
     * folder or showing a shown one stores nothing new.
     */
    public static void setFolderHidden(String bucketId, boolean hidden) {
        ArrayList<String> folders = getHiddenFolders();
        folders.remove(bucketId);
        if (hidden) {
            folders.add(bucketId);
        }
        putList("hidden_folders", folders);
    }

    public static ArrayList<MediaItem> getFavorites() {
        return getList("favorites", new TypeToken<ArrayList<MediaItem>>() {}.getType());
    }

    /**
     * Any entry with the same path is dropped first, so a path is stored once and a re-added item
     * moves to the end.
     */
    public static void addFavorite(MediaItem item) {
        removeFavorite(item.path);
        ArrayList<MediaItem> favorites = getFavorites();
        favorites.add(item);
        putList("favorites", favorites);
    }

    public static void removeFavorite(String path) {
        ArrayList<MediaItem> favorites = getFavorites();
        // The loop walks backwards so that a removal does not shift the entries still to be
        // checked; it removes every match, not only the first.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (path.equals(favorites.get(i).path)) {
                favorites.remove(i);
            }
        }
        putList("favorites", favorites);
    }

    public static boolean isFavorite(String path) {
        for (MediaItem item : getFavorites()) {
            if (path.equals(item.path)) {
                return true;
            }
        }
        return false;
    }

    /** Saved playback positions (in sizeBytes), the most recently played last. */
    public static ArrayList<MediaDetail> getRecentVideos() {
        return getList("recent_videos", new TypeToken<ArrayList<MediaDetail>>() {}.getType());
    }

    /**
     * Clearing the path's old entry before appending keeps one entry per path and puts the latest
     * one last.
     */
    public static void saveMediaDetail(MediaDetail detail) {
        markVideoCompleted(detail.path);
        ArrayList<MediaDetail> recent = getRecentVideos();
        recent.add(detail);
        putList("recent_videos", recent);
    }

    /**
     * Returns the first entry whose path matches, and null when none does. Because saveMediaDetail
     * keeps one entry per path, that entry is the latest save.
     */
    public static MediaDetail getMediaDetail(String path) {
        for (MediaDetail detail : getRecentVideos()) {
            if (detail.path != null && detail.path.equals(path)) {
                return detail;
            }
        }
        return null;
    }

    /** A video played to its end keeps no saved position. */
    public static void markVideoCompleted(String path) {
        ArrayList<MediaDetail> recent = getRecentVideos();
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (path.equals(recent.get(i).path)) {
                recent.remove(i);
            }
        }
        putList("recent_videos", recent);
    }
}
