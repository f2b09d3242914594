package com.bravoria.hdplayer.videoplayer.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * The ad listener base of the interstitials; holds the context the ad was made for.
 */
public class InterstitialAdListener extends AdListener {
    final Context context;

    public InterstitialAdListener(Context context) {
        this.context = context;
    }
}
