// Stand-in for the Google Mobile Ads SDK (not served by the registry): the reward handed to OnUserEarnedRewardListener (the app reads none of it).
package com.google.android.gms.ads.rewarded;

/**
 * Declares nothing, unlike the SDK's RewardItem, which has getAmount() and getType().
 */
public interface RewardItem {
}
