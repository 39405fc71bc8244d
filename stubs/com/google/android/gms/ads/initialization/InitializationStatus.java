// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms:play-services-ads), an
// ad service that no registry serves: handed over when initialization is complete.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
