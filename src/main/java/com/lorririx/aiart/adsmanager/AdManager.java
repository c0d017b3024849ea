/*
 * Loads and shows one AdMob rewarded ad, kept in a static field so every AdManager sees the same
 * ad. After each failed load it loads again, until six attempts in a row have failed. Showing an
 * ad, or finding none to show, starts a new load. The context must be an Activity, because it is
 * cast for showing.
 */
package com.lorririx.aiart.adsmanager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The loaded ad and the counter are static, so every instance shares them; the context and
 * activity belong to the instance.
 */
public class AdManager {
    private Context mContext;
    private Activity mActivity;
    private static int mCount;

    AdRequest adRequest;
    public static RewardedAd mRewardedAd;
    /**
     * Counts failed loads in a row for this instance; a successful load resets it to zero.
     */
    int retryCount = 0;

    public AdManager(Context context) {
        mContext = context;
        mActivity = (Activity) context;
        adRequest = new AdRequest.Builder().build();
    }

    public RewardedAd loadFromStart() {
        // The load is asynchronous, so the callbacks below set mRewardedAd only later.
        RewardedAd.load(mContext, "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mRewardedAd = null;
                        retryCount++;
                        // The first failure sets the count to 1 and retries. The sixth sets it to
                        // 6 and stops, so one chain runs at most six loads.
                        if (retryCount < 6){
                            loadFromStart();
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        mRewardedAd = ad;
                        retryCount = 0;
                    }
                });
        // Returns whatever was held before this load finished, which may be null or an older ad.
        return mRewardedAd;
    }
    
    public void showRewardedAd(){
        if (mRewardedAd != null) {
            mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                }
            });
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // A shown ad is spent: the next call needs a fresh one.
                    mRewardedAd = null;
                    loadFromStart();
                }
            });

        } else {
            // With no ad ready, this call only shows a toast; a later call can use the ad this
            // load brings.
            Toast.makeText(mContext, "Failed to load Ad", Toast.LENGTH_SHORT).show();
            loadFromStart();
        }


    }
}
