// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms:play-services-ads),
// an ad service that no registry serves: what happens to a full-screen ad once show() is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
