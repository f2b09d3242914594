/*
 * Robolectric tests of the app's promotion features: the ad list fed to the download handler, its
 * parsing rules and the more-apps grid, the random rate prompt, the exit dialog on back, and the
 * remote-config defaults with an interstitial that gets no fill. Each test starts MainActivity
 * through main(), which also empties the started-activity queue. It then drives handlers, clicks
 * and the main looper by hand, and await polls for work done on other threads.
 */
package com.bravoria.hdplayer.videoplayer.Advertize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.ShadowAsyncHttpClient;
import com.bravoria.hdplayer.videoplayer.Advertize.CustomAds.AdsDataLoader;
import com.bravoria.hdplayer.videoplayer.Advertize.CustomAds.CustomAdsActivity;
import com.bravoria.hdplayer.videoplayer.model.MediaMeta;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * setup() runs create, start and resume; the drain loop leaves the queue empty so that later
     * getNextStartedActivity calls see only intents the test itself caused.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the storage permission request
        }
        return main;
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each round so
     * callbacks posted from background threads run; the final assert fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds one photo object of the list JSON with the URL under the given key; description is
     * added as an object with _content only when desc is not null, e.g. photo("p_N", "url_s", "u",
     * null) gives {"title":"p_N","url_s":"u"}.
     */
    private static String photo(String title, String urlKey, String url, String desc) {
        return "{\"title\":\"" + title + "\",\"" + urlKey + "\":\"" + url + "\""
                + (desc == null ? "" : ",\"description\":{\"_content\":\"" + desc + "\"}") + "}";
    }

    /**
     * Wraps the photos in a response with stat ok, the status the loader needs before it reads any
     * photo.
     */
    private static String photoset(String... photos) {
        return "{\"stat\":\"ok\",\"photoset\":{\"photo\":[" + String.join(",", photos) + "]}}";
    }

    /**
     * Opens the more-apps screen with the intent MainActivity started and lays its window out at
     * 720 by 1280 so the RecyclerView creates child views that getChildAt can return.
     */
    private static CustomAdsActivity moreApps(MainActivity main) {
        main.findViewById(R.id.moreAppsLinear).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        CustomAdsActivity ads = Robolectric.buildActivity(CustomAdsActivity.class, open).setup().get();
        View decor = ads.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return ads;
    }

    @Test
    public void moreAppsShowsDownloadedAdsAndOpensStore() throws Exception {
        byte[] jpg = {1, 2, 3, 4, 5};
        // Port 0 lets the system pick a free port on the loopback address; the served body is the
        // five bytes, which the test later matches by file length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpg.length);
            exchange.getResponseBody().write(jpg);
            exchange.close();
        });
        server.start();
        try {
            MainActivity main = main();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg";
            ((AsyncHttpResponseHandler) ShadowAsyncHttpClient.lastHandler).onSuccess(200, null,
                    photoset(photo("com.example.one_One App", "url_s", url, "Plays all")).getBytes());
            // The downloaded image is stored in a hidden folder named after the package, under the
            // part of the title before the underscore.
            File image = new File(Environment.getExternalStorageDirectory(),
                    "." + main.getPackageName() + "/com.example.one.jpg");
            await(() -> image.length() == jpg.length);

            RecyclerView grid = (RecyclerView) moreApps(main).findViewById(R.id.excludeRecyclerView);
            assertEquals(1, grid.getAdapter().getItemCount());
            View cell = grid.getChildAt(0);
            // The label shown is the part of the title after the underscore.
            assertEquals("One App", ((TextView) cell.findViewById(R.id.txtAppName)).getText().toString());
            cell.performClick();
            // The store intent is read from the application's shadow rather than the activity's,
            // and names the package taken from the title.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.example.one", store.getDataString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void adListParsingRules() throws Exception {
        MainActivity main = main();
        // The handler registered while MainActivity started; each onSuccess call below parses one
        // response.
        AdsDataLoader.PhotoFetchCallback handler = (AdsDataLoader.PhotoFetchCallback) ShadowAsyncHttpClient.lastHandler;
        String dead = "http://127.0.0.1:9/";
        // Malformed, not "ok", or a title without "_": nothing is stored, the list stays empty.
        handler.onSuccess(200, null, "<html>oops".getBytes());
        handler.onSuccess(200, null, "{\"stat\":\"fail\"}".getBytes());
        handler.onSuccess(200, null, photoset(photo("nounderscore", "url_s", dead + "x", null)).getBytes());
        assertEquals("", AppController.getAd1Data());
        CustomAdsActivity empty = moreApps(main);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.excludeRecyclerView)).getAdapter().getItemCount());

        // Four entries: the one titled with the app's own package is dropped, the title is split
        // at its last underscore and trimmed, the URL is trimmed, url_o is read as well as url_s,
        // and url_m yields an empty URL.
        handler.onSuccess(200, null, photoset(
                photo(main.getPackageName() + "_Self", "url_s", dead + "self", null),
                photo("com.a.b_Small_Label ", "url_s", " " + dead + "s ", "Desc A"),
                photo("com.c.d_Orig", "url_o", dead + "o", null),
                photo("com.e.f_None", "url_m", dead + "m", null)).getBytes());
        List<MediaMeta> ads = new Gson().fromJson(AppController.getAd1Data(),
                new TypeToken<List<MediaMeta>>() {}.getType());
        assertEquals(3, ads.size());
        assertEquals("com.a.b_Small", ads.get(0).first);
        assertEquals("Label", ads.get(0).second);
        assertEquals(dead + "s", ads.get(0).third);
        assertEquals("Desc A", ads.get(0).fourth);
        assertEquals("com.c.d", ads.get(1).first);
        assertEquals(dead + "o", ads.get(1).third);
        assertNull(ads.get(1).fourth);
        assertEquals("", ads.get(2).third);

        // the second category's list is shown after the first
        new AdsDataLoader(main).new PhotoFetchCallback("ad2").onSuccess(200, null,
                photoset(photo("com.g.h_Second", "url_m", dead + "m", null)).getBytes());
        // Four rows: the three entries of the first category followed by the one of ad2.
        RecyclerView grid = moreApps(main).findViewById(R.id.excludeRecyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void rateDialogByChanceRatesAndOpensStore() {
        MainActivity main = main();
        InterstitialAds ads = new InterstitialAds(main);
        int before = ShadowDialog.getShownDialogs().size();
        // With argument 3 the prompt is random, so out of 60 calls some but not all show a dialog;
        // with 1 the test expects it on every call.
        for (int i = 0; i < 60; i++) {
            ads.showRateDialogByChance(3);
        }
        int shown = ShadowDialog.getShownDialogs().size() - before;
        assertTrue(shown > 0 && shown < 60);

        ads.showRateDialogByChance(1);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog: nothing is marked rated and no activity starts.
        rate.findViewById(R.id.cancel).performClick();
        assertFalse(rate.isShowing());
        assertFalse(AppController.isAppRated());
        assertNull(shadowOf(main).getNextStartedActivity());

        ads.showRateDialogByChance(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateApp).performClick();
        assertTrue(AppController.isAppRated());
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        // Once rated, the prompt never shows again.
        int count = ShadowDialog.getShownDialogs().size();
        ads.showRateDialogByChance(1);
        assertEquals(count, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backShowsExitDialogWhoseExitFinishes() {
        MainActivity main = main();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        // The second press reuses the dialog found first; exitApp is clicked on it without
        // fetching it again, and finishing follows.
        main.onBackPressed();
        exit.findViewById(R.id.exitApp).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void remoteConfigDefaultsReachSettingsAndAdsEndInNoFill() throws Exception {
        // Values set before launch that the remote-config defaults overwrite once fetched,
        // interval 7 becoming 3 and start true becoming false.
        AppController.setInterstitialInterval(7);
        AppController.setInterstitialStart(true);
        MainActivity main = main();
        await(() -> AppController.getInterstitialInterval() == 3);
        assertFalse(AppController.isInterstitialStart());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // With no ad filled, neither the interstitial request nor opening more apps adds a dialog
        // or closes the activity.
        new InterstitialAds(main).maybeLoadInterstitial(1, true);
        moreApps(main);
        ShadowLooper.idleMainLooper();
        // No fill: no preload dialog, no ad, nothing closed.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(main.isFinishing());
    }
}
