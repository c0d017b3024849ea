// Stand-in for the Facebook Audience Network SDK (not served by the registry): a rewarded video ad, which never
// loads (see FullScreenAd).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        // The placement id only names the ad; no server is asked.
    }
}
