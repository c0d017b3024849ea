// Stand-in for the Google Mobile Ads SDK (not served by the registry): a rewarded ad. Every load fails with "no fill", so no instance
// is ever handed out; show() grants nothing and shows nothing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        // Ad serving is not rebuilt: every load fails later on the main looper with "no fill" (code 3).
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Never loaded: nothing to show and no reward to grant.
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        // The callback is only stored and never called; the SDK reports showing, failing to show
        // and dismissal through it.
        fullScreenContentCallback = callback;
    }
}
