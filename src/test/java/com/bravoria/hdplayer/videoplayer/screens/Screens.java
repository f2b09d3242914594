/*
 * Helpers shared by the screen tests. videos puts sample files on the emulated storage and into a
 * newly registered media provider, and waitFor advances the main looper until the app's
 * asynchronous work shows. row, texts and clickPopupItem lay out and read lists and popups as a
 * user would see them. Tests that need videos call videos before building an activity, so the
 * provider holds rows at the activity's first query.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared setup of the screen tests: sample videos in the media provider, waiting, rows, popups. */
final class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Copies sample videos ("a/tracks.mp4" = media/tracks.mp4 into a/) to the device storage and scans them. */
    static File videos(String... paths) throws Exception {
        // Only the last name of each path picks the source file, read relative to the working
        // directory. Files.copy fails if the target exists, so a path may not repeat.
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (String path : paths) {
            File to = new File(dir, path);
            to.getParentFile().mkdirs();
            Files.copy(new File("src/test/resources/media", to.getName()).toPath(), to.toPath());
        }
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider must be registered under "media" before scanning, because scan writes
        // through the content resolver. The whole Movies folder is scanned on every call.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.scan(app().getContentResolver(), dir);
        return dir;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s, and the condition is checked after each idle, so one that already
        // holds returns after a single pass.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to post before the next idle.
            Thread.sleep(20);
        }
    }

    /** The row views of a list, laid out. */
    static View row(RecyclerView list, int index) {
        View root = list.getRootView();
        // Measuring and laying out the whole window at 720 × 1280 makes the RecyclerView bind the
        // rows that fit. findViewByPosition gives null for an index that was not laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return list.getLayoutManager().findViewByPosition(index);
    }

    /** The texts a view shows, joined. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE hides all of its descendants too. Buttons and check boxes are
        // TextViews, so their labels count.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Texts come in depth-first order, each followed by '|', so 00:02 then tracks
                // gives 00:02|tracks|.
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Taps the item with this title in the popup menu shown last. */
    static void clickPopupItem(String title) {
        // WindowManagerGlobal keeps window roots in its private mViews list in the order they were
        // added, so the last one is taken as the popup just opened.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(title)) {
                // The position is also passed as the id, and no view is passed.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Searches depth-first and returns the first ListView, or null, in which case the caller's
     * getCount throws a NullPointerException.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
