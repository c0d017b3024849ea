// Stand-in for the Google Mobile Ads SDK (not served by the registry): the callback of a shown full-screen ad; every method is an overridable no-op.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked() and onAdImpression().
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
