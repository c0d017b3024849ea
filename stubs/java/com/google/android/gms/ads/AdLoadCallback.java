// Stand-in for the Google Mobile Ads SDK (not served by the registry): the base of the load callbacks; both methods are overridable no-ops, so subclasses may call super.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
