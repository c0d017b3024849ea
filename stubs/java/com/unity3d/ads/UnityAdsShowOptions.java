// Stand-in for the Unity Ads SDK (not served by the registry): the options of one show (the app sets none).
package com.unity3d.ads;

public class UnityAdsShowOptions {
    public UnityAdsShowOptions() {
    }
}
