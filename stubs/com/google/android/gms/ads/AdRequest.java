// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), an ad service
// that no registry serves: a request for one ad, with no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
