/*
 * Builds the launch intent and the static playlist that DemoPlayer reads, starts the activity
 * under Robolectric, and gives the tests small helpers to click views, pick options-menu items and
 * check visibility. launch(videoPath, names) fills DemoPlayer.playlist and only then builds the
 * activity, so the list is in place before setup() runs. The helpers that act on the player
 * (launch, click, select) idle the main looper for 50 ms afterwards, so posted work has run before
 * the caller asserts. The start variants only return the activity held by the controller from
 * launch.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.bravoria.hdplayer.videoplayer.model.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Starts DemoPlayer as the app's lists do and drives it. */
final class Play {
    /**
     * Resolved against the process working directory and made absolute, so every path built from
     * it is a full path, e.g. path("short.mp4") ends in media/short.mp4.
     */
    static final File MEDIA = new File("src/test/resources/media").getAbsoluteFile();

    /**
     * Only joins the name to MEDIA; the file does not have to exist, which PlaylistTest relies on
     * with a missing name.
     */
    static String path(String name) {
        return new File(MEDIA, name).getPath();
    }

    /** The intent of MainActivity/VideoListManager: the static playlist, "videoPath", "isStream". */
    static DemoPlayer start(String videoPath, String... names) {
        return launch(videoPath, names).get();
    }

    /**
     * Each name becomes one MediaItem in the media folder, in the given order. DemoPlayer.playlist
     * is a static field, so the list stays set for later launches until it is replaced.
     */
    static ActivityController<DemoPlayer> launch(String videoPath, String... names) {
        ArrayList<MediaItem> list = new ArrayList<>();
        for (String name : names) {
            MediaItem item = new MediaItem();
            item.path = path(name);
            item.name = name;
            item.folderPath = MEDIA.getPath();
            list.add(item);
        }
        DemoPlayer.playlist = list;
        // The intent always has isStream false, as for local files.
        return launch(intent(videoPath, false));
    }

    static DemoPlayer start(Intent intent) {
        return launch(intent).get();
    }

    static ActivityController<DemoPlayer> launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and the idle
        // afterwards lets the work it posted run.
        ActivityController<DemoPlayer> controller = Robolectric.buildActivity(DemoPlayer.class, intent).setup();
        idle(50);
        return controller;
    }

    static Intent intent(String videoPath, boolean isStream) {
        return new Intent(RuntimeEnvironment.getApplication(), DemoPlayer.class)
                .putExtra("videoPath", videoPath).putExtra("isStream", isStream);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void click(DemoPlayer player, int id) {
        player.findViewById(id).performClick();
        idle(50);
    }

    static MenuItem menu(DemoPlayer player, int id) {
        // Looks the item up in the menu Robolectric recorded for the activity, so it is found even
        // when it is hidden.
        return shadowOf(player).getOptionsMenu().findItem(id);
    }

    static void select(DemoPlayer player, int id) {
        // Calls the activity's handler directly instead of tapping the item, so the item does not
        // need to be on screen.
        player.onOptionsItemSelected(menu(player, id));
        idle(50);
    }

    static boolean shown(DemoPlayer player, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
