// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms:play-services-ads), an ad
// service that no registry serves: the reward for watching a rewarded ad to the end.
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    RewardItem() {
    }
}
