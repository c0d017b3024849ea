// Stand-in for the Facebook Audience Network SDK (not served by the registry): initialisation, which always succeeds and needs no work.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: no ad is ever served.
    }
}
