// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms:play-services-ads), an ad
// service that no registry serves: why an ad could not be loaded (the stand-in's ads always load).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
