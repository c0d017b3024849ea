// Stand-in for the Google Mobile Ads SDK (not served by the registry): the listener told when a rewarded ad grants its reward (never, here: no ad ever loads).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
