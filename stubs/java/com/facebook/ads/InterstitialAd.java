// Stand-in for the Facebook Audience Network SDK (not served by the registry): an interstitial ad, which never
// loads (see FullScreenAd).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        // The placement id only names the ad; no server is asked.
    }
}
