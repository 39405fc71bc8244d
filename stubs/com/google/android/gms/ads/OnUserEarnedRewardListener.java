// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (com.google.android.gms:play-services-ads),
// an ad service that no registry serves: told when a rewarded ad was watched to the end.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
