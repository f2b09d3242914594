/*
 * Helpers the list tests share. They place copies of the sample MP4s on Robolectric's external
 * storage with fixed dates, register and fill the media provider, start activities and wait for
 * their list load, fire menu items, and read the list back as text. Order matters: provider() and
 * grant() come before any start, and video(...) then scan() before the load that should see the
 * files.
 */
package com.bravoria.hdplayer.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared setup of the list tests: videos on external storage, the media provider, the screens. */
final class ListHarness {

    static void provider() {
        // FileProvider keeps the roots of its first use; each test has its own external storage
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // Registers a fresh MediaProvider under the authority media for this test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Copies a sample video (tracks or short) to folder/name, modified at noon of the given day of March 2024. */
    static File video(String sample, String folder, String name, int day) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // Files.copy fails if the target exists, so each folder and name can be used once per
        // test; the sample must be tracks or short under src/test/resources/media.
        Files.copy(new File("src/test/resources/media/" + sample + ".mp4").toPath(), file.toPath());
        // Local noon of the given day, e.g. day 7 gives 7 March 2024 12:00, which the list shows
        // as 07 Mar 2024.
        file.setLastModified(new GregorianCalendar(2024, GregorianCalendar.MARCH, day, 12, 0).getTimeInMillis());
        return file;
    }

    /** Two videos: alpha (the 4 s sample, 7 March) in folder A, beta (the 3 s one, 5 March) in B. */
    static MainActivity twoFolders() throws Exception {
        video("tracks", "Movies/A", "alpha.mp4", 7);
        video("short", "Movies/B", "beta.mp4", 5);
        // Scanning before start lets the first load list both files.
        scan();
        return start(MainActivity.class, null);
    }

    static void scan() {
        MediaProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(),
                Environment.getExternalStorageDirectory());
    }

    static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(activity);
        return activity;
    }

    /** Waits for the list load (the refresh spinner) to end. */
    static void idle(Activity activity) {
        // Activities without a swipe_refresh view pass after one looper idle.
        android.support.v4.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        waitFor(() -> swipe == null || !swipe.isRefreshing());
    }

    static void waitFor(BooleanSupplier done) {
        // Idles the main looper and rechecks every 10 ms for at most 10 s; the sleep gives
        // background loads time to finish, and the timeout message carries the latest toast.
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static void menu(Activity activity, int id) {
        // The item is fired through onOptionsItemSelected directly, then idle waits for any reload
        // it starts.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        activity.onOptionsItemSelected(item);
        idle(activity);
    }

    /** The list laid out on a tall screen; each row's visible texts joined by "|". */
    static List<String> rows(Activity activity) {
        // A 4000 px tall layout binds every row of the small test lists;
        // findViewHolderForAdapterPosition gives null for a row not laid out, so a list longer
        // than the screen would fail here.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        RecyclerView list = activity.findViewById(R.id.videoRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    static View row(Activity activity, int index) {
        // Called for its layout, so that the holder at index exists.
        rows(activity);
        return ((RecyclerView) activity.findViewById(R.id.videoRecyclerView)).findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * A TextView gives its own text, a ViewGroup the non-empty texts of its children joined by |,
     * and a view that is not VISIBLE an empty string; e.g. a row with 00:04, clip and 29.67 KB
     * yields 00:04|clip|29.67 KB.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String child = texts(((android.view.ViewGroup) view).getChildAt(i));
                if (child.length() > 0) {
                    text.append(text.length() > 0 ? "|" : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
