// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }

    /** Called when an ad has opened. */
    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
