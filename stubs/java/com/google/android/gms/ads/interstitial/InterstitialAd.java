// Stand-in for the Google Mobile Ads SDK (not served by the registry): an interstitial ad. Every load fails with "no fill", so no
// instance is ever handed out; show() shows nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        // Ad serving is not rebuilt: every load fails later on the main looper with "no fill" (code 3).
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public void show(Activity activity) {
        // Never loaded: nothing to show.
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        // The callback is only stored and never called; the SDK reports showing, failing to show
        // and dismissal through it.
        fullScreenContentCallback = callback;
    }
}
