/*
 * Runs the app once end to end: fills the media provider from a folder of videos, passes the
 * permission screen and opens MainActivity with the intent that screen starts. It then prints the
 * list rows and saves a drawing of the screen as a PNG. Output is console text plus
 * target/main-screen.png.
 */
package com.bravoria.hdplayer.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bravoria.hdplayer.videoplayer.Activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: opens the app as a user does, on the videos of a folder
 * (-Dvideos=DIR, default the sample videos of the tests), and prints what the list shows.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A relative path resolves against the working directory, so the default works when run
        // from the module root.
        File folder = new File(System.getProperty("videos", "src/test/resources/media")).getAbsoluteFile();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // scan returns the count of videos put into the provider registered above under the
        // authority media.
        int count = MediaProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), folder);
        System.out.println("Media provider filled with " + count + " videos of " + folder);

        Activity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ((android.widget.CheckBox) permission.findViewById(R.id.signup_policy)).setChecked(true);
        permission.findViewById(R.id.btn_get_started).performClick();
        // Permissions are granted on the application shadow and the result is delivered by hand
        // with request code 102; the activity the screen starts next is read from its shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        permission.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(permission).getNextStartedActivity();
        System.out.println("The permission screen opens " + next.getComponent().getClassName());

        // Starting MainActivity with that same intent keeps whatever extras the permission screen
        // put in it; two seconds of looper time let delayed posts run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View decor = main.getWindow().getDecorView();
        // An exact 1080 by 1920 layout makes the RecyclerView bind rows; getItemCount counts every
        // row, while the loop prints only those laid out as children.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.videoRecyclerView);
        System.out.println("MainActivity lists " + list.getAdapter().getItemCount() + " rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            System.out.println("  " + String.join(" | ", texts));
        }
        // GraphicsMode NATIVE lets draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    /**
     * Walks depth first, skipping any view that is not VISIBLE along with its subtree, and any
     * TextView with empty text.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
