// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), an ad service
// that no registry serves: a request for one ad, with no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
