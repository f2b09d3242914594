/*
 * Loads and shows full-screen and banner ads, and a rate-app prompt, each gated by a random draw
 * against an interval. maybeLoadInterstitial builds a fresh ad per call and shows it once it
 * loads, optionally behind a non-cancelable preload dialog held for two seconds. The
 * interstitialAd and remoteConfig fields are not set here; RemoteConfigTask fills them and also
 * reads startTrigger and context. preloadDialog is built once in the constructor and reused by
 * every load.
 */
package com.bravoria.hdplayer.videoplayer.Advertize;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.dialogs.RateAppDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

public final class InterstitialAds {
    private final RateAppDialog rateDialog;
    InterstitialAd interstitialAd;
    final String mainTrigger = "OnMain";
    final String startTrigger = "OnStart";
    final String closeTrigger = "OnClose";
    Dialog preloadDialog;
    Context context;
    FirebaseRemoteConfig remoteConfig;

    public InterstitialAds(Context context) {
        this.context = context;
        rateDialog = new RateAppDialog(context);
        preloadDialog = new Dialog(this.context);
        // Non-cancelable so back cannot close it while an ad is pending; the listener in
        // loadInterstitial dismisses it.
        preloadDialog.setCancelable(false);
        // Like the soft input mode below, the title feature must be set before setContentView.
        preloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        preloadDialog.setContentView(R.layout.ad_preload_dialog);
        preloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        preloadDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        preloadDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    public final void showRateDialogByChance(int interval) {
        // nextInt throws IllegalArgumentException unless interval is at least 1. With interval 1
        // the draw is always 0, which is why that case is checked first. Otherwise the prompt
        // shows only on a draw of 1, e.g. about once in 5 calls when interval is 5.
        int random = new Random().nextInt(interval);

        if (interval == 1) {
            rateDialog.showRateDialog();
        } else {
            if (random == 1) {
                rateDialog.showRateDialog();
            }
        }
    }

    /**
     * When showLoading is true, the preload dialog stays up for 2 s once the ad has loaded, then the ad
     * call runs. When false, the call runs at once.
     */
    private void loadInterstitial(final boolean showLoading) {

        try {
            // Each call builds its own ad object, held only by the listener below and not by the
            // interstitialAd field.
            final InterstitialAd interstitial = new InterstitialAd(this.context);
            // Defining the InterstitialAd
            interstitial.setAdUnitId(this.context.getResources().getString(R.string.InterstitialAdID));
            // Defining AdRequest
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load ads into Interstitial Ads
            interstitial.loadAd(adRequest);
            // Set adListener
            interstitial.setAdListener(new InterstitialAdListener(this.context) {

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitial.isLoaded()) {
                        try {
                            if (preloadDialog != null && showLoading) {
                                if (!preloadDialog.isShowing()) {
                                    preloadDialog.show();
                                }
                                // The Handler posts to the looper of the thread running
                                // onAdLoaded; the ad shows 2000 ms after the dialog appears.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        interstitial.show();

                                        try {
                                            // Rechecked because the dialog may already have been
                                            // closed during the delay.
                                            if (preloadDialog != null && showLoading) {
                                                if (preloadDialog.isShowing()) {
                                                    preloadDialog.dismiss();
                                                }
                                            }
                                        } catch (Exception e1) {

                                        }
                                    }
                                }, 2000);
                            } else {
                                interstitial.show();
                            }
                        } catch (Exception e) {
                            // If showing the dialog or posting the delay throws, the ad is shown
                            // at once without the delay.
                            if (interstitial != null) {
                                interstitial.show();
                            }
                        }
                    }
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // A failed load only closes the preload dialog; there is no retry.
                    if (preloadDialog != null && showLoading) {
                        if (preloadDialog.isShowing()) {
                            preloadDialog.dismiss();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same odds as showRateDialogByChance: interval 1 always loads, and otherwise only a draw of 1 does.
     */
    public final void maybeLoadInterstitial(int adsInterval, boolean showLoading) {

        if (!"normal".toString().equalsIgnoreCase("pro")) {

            // adsInterval must be at least 1 or nextInt throws.
            int random = new Random().nextInt(adsInterval);
            Log.d("Advert random", "Ads num :- " + String.valueOf(random));
            if (adsInterval == 1) {
                loadInterstitial(showLoading);
            } else {
                if (random == 1) {
                    loadInterstitial(showLoading);
                }
            }
        }
    }


    public final void loadBannerAd(AdView bannerAds) {


        if (!"normal".toString().equalsIgnoreCase("pro")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The listener is attached after the request is sent, and each of its overrides only
            // calls the base method.
            bannerAds.loadAd(adRequest);

            bannerAds.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public final void b() {
                    super.b();
                }

            });

        }
    }
}
