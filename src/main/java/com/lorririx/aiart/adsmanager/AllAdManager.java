/*
 * Runs fallback chains across three ad networks and reports earned rewards by a local broadcast.
 * Interstitials try AdMob first and load a Facebook ad when AdMob fails. Rewarded ads go AdMob,
 * then Facebook, then Unity, each network's load failure starting the next. The ad objects are
 * static and shared by every instance, while the Unity ready flag and the Unity listeners belong
 * to one instance. When a shown ad is dismissed or closed, loading restarts at AdMob, and
 * showRewardedAd uses the first network with an ad ready or else loads and shows one on the spot.
 */
package com.lorririx.aiart.adsmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.prefs.Prefs;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class AllAdManager {
    Context context;
    Activity activity;
    Prefs prefs;
    /**
     * Set only by loadListener, and held per instance, so another AllAdManager never sees a Unity
     * ad loaded here.
     */
    private boolean unityLoaded = false;
    //Admob Ads
    public static RewardedAd ADMOBRewardedAd;
    /**
     * Filled by loadInterstitialAds and read by showInterstitial; null means no AdMob interstitial
     * is ready.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    //FB Ad
    public static RewardedVideoAd FBRewardedAd;
    /**
     * Holds the listener from the latest loadFBRewarded call.
     */
    RewardedVideoAdListener rewardedVideoAdListener;
    public static com.facebook.ads.InterstitialAd FBInterstitialAd;

    //Unity
    private String UNITY_REWARDED_AD = "Rewarded_Android";

    public AllAdManager(Context context) {
        this.context = context;
        activity = (Activity) context;
        prefs = new Prefs(context);
        adRequest = new AdRequest.Builder().build();
    }

    public void loadInterstitialAds(){
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Fall back to the Facebook interstitial
                        Log.d("TAG", loadAdError.toString());
                        // Cleared so that showInterstitial checks the Facebook ad, which the next
                        // line starts loading.
                        mInterstitialAd = null;
                        loadFBInterstitial();
                    }
                });
    }


    private void loadFBInterstitial() {
        AdSettings.clearTestDevices();
        // Each call builds a new ad object that takes the place of the static one.
        FBInterstitialAd = new InterstitialAd(context,
                        "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        com.facebook.ads.InterstitialAdListener interstitialAdListener
                = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Once displayed, the Facebook interstitial is spent, so the object is destroyed
                // and the reference dropped right away.
                FBInterstitialAd.destroy();
                FBInterstitialAd = null;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal restarts the chain at AdMob rather than loading Facebook again.
                loadInterstitialAds();
            }

            // A load error does nothing, so FBInterstitialAd stays set but not loaded.
            // showInterstitial then sees isAdLoaded false and restarts at AdMob.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        FBInterstitialAd.loadAd(
                FBInterstitialAd
                        .buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    public void showInterstitial() {
        // Pro users get no interstitial, and no load is started for them.
        if (!prefs.isUserHavePro()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The spent ad is dropped and a new AdMob load starts; its onAdLoaded
                        // fills mInterstitialAd again.
                        loadInterstitialAds();
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.d("tag11", "full");
                    }
                });
            } else {
                // Uses Facebook only when its load has finished. With nothing ready, this call
                // shows nothing and only starts loading for a later call.
                if (FBInterstitialAd != null && FBInterstitialAd.isAdLoaded()) {
                    // The Facebook listener destroys this ad once it is displayed and restarts at
                    // AdMob when it is dismissed.
                    FBInterstitialAd.show();
                }else {
                    loadInterstitialAds();
                }
            }
        }
    }


    /**
     * Entry point of the rewarded chain: an AdMob failure moves on to Facebook, and a Facebook
     * failure moves on to Unity.
     */
    public void loadRewardedAd(){
        RewardedAd.load(context, "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ADMOBRewardedAd = null;
                        loadFBRewarded();
                        Log.d("TAG11", "ADMOB Rewarded video FAILED");
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        ADMOBRewardedAd = ad;
                        Log.d("TAG11", "ADMOB Rewarded video ad is loaded and ready to be displayed!");
                    }
                });
    }

    private void loadUnityRewarded(){
        // Cleared before loading, so showRewardedAd does not pick Unity between this call and
        // onUnityAdsAdLoaded.
        unityLoaded = false;
        UnityAds.load(UNITY_REWARDED_AD,loadListener);
    }


    private void loadFBRewarded() {
        // The new ad takes the place of the static reference. Its onAdLoaded only logs, so the ad
        // waits until showRewardedAd finds isAdLoaded true.
        FBRewardedAd
                = new RewardedVideoAd(context,
                "YOUR_FB_REWARDED_PLACEMENT_ID");
        rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG11", "Rewarded video ad failed to load: " + adError.getErrorMessage());
                // Destroyed and nulled before Unity loads, so showRewardedAd's Facebook check
                // fails and it moves on to the Unity flag.
                FBRewardedAd.destroy();
                FBRewardedAd = null;
                loadUnityRewarded();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG11", "Rewarded video ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG11", "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG11", "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d("TAG11", "Rewarded video completed!");
                // For Facebook ads, watching to the end is what sends the reward; closing early
                // sends nothing.
                sendMessage();
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d("TAG11", "Rewarded video ad closed!");
                FBRewardedAd.destroy();
                FBRewardedAd = null;
                // Closing restarts the whole rewarded chain at AdMob.
                loadRewardedAd();
            }
        };
        FBRewardedAd.loadAd(
                FBRewardedAd
                        .buildLoadAdConfig()
                        .withAdListener(rewardedVideoAdListener)
                        .build());
    }

    /**
     * Runs when no network has an ad ready. A loading dialog stays up while AdMob loads a fresh
     * rewarded ad, which is shown as soon as it arrives.
     */
    private void loadAndShow(){
        Dialogs dialogs = new Dialogs(context, activity);
        Dialog loading = dialogs.loadingDialog();
        loading.show();
        RewardedAd.load(context, "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ADMOBRewardedAd = null;
                        loading.dismiss();
                        // On failure the dialog closes and the reward broadcast is still sent, so
                        // a failed load does not withhold the reward.
                        sendMessage();
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        ADMOBRewardedAd = ad;
                        loading.dismiss();


                        if (ADMOBRewardedAd != null) {
                            // The fresh ad is shown at once with its own earn and dismissal
                            // callbacks, as in showRewardedAd.
                            ADMOBRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // The reward comes from the AdMob earn callback, not from
                                    // dismissal, so closing before earning sends nothing.
                                    sendMessage();
                                    Log.d("f11", "a2");
                                }
                            });
                            ADMOBRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Dismissal starts the normal chain for the next request and
                                    // drops the spent ad.
                                    loadRewardedAd();
                                    ADMOBRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    ADMOBRewardedAd = null;
                                    // If the fresh AdMob ad cannot be shown, a new Facebook ad
                                    // replaces the one held, if any, and is shown as soon as it
                                    // arrives. A Facebook error here ends the attempt without
                                    // reaching Unity.
                                    if (FBRewardedAd != null) {
                                        FBRewardedAd.destroy();
                                    }
                                    FBRewardedAd
                                            = new RewardedVideoAd(context,
                                            "YOUR_FB_REWARDED_PLACEMENT_ID");
                                    RewardedVideoAdListener fallbackListener = new RewardedVideoAdListener() {
                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            Log.e("TAG11", "Rewarded video ad failed to load: " + adError.getErrorMessage());
                                            FBRewardedAd.destroy();
                                            FBRewardedAd = null;
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            Log.d("TAG11", "Rewarded video ad is loaded and ready to be displayed!");
                                            // Shown as soon as it loads, instead of waiting for a
                                            // later showRewardedAd call.
                                            FBRewardedAd.show();
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            Log.d("TAG11", "Rewarded video ad clicked!");
                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                            Log.d("TAG11", "Rewarded video ad impression logged!");
                                        }

                                        @Override
                                        public void onRewardedVideoCompleted() {
                                            Log.d("TAG11", "Rewarded video completed!");
                                            sendMessage();
                                        }

                                        @Override
                                        public void onRewardedVideoClosed() {
                                            Log.d("TAG11", "Rewarded video ad closed!");
                                            FBRewardedAd.destroy();
                                            FBRewardedAd = null;
                                            loadRewardedAd();
                                        }
                                    };
                                    FBRewardedAd.loadAd(
                                            FBRewardedAd
                                                    .buildLoadAdConfig()
                                                    .withAdListener(fallbackListener)
                                                    .build());
                                }
                            });
                        }else {
                            sendMessage();
                            loadRewardedAd();
                        }
                        Log.d("TAG11", "ADMOB Rewarded video ad is loaded and ready to be displayed!");
                    }
                });
    }

    public void showRewardedAd() {
        // Networks are tried in the order AdMob, Facebook, Unity; a later one is used only when
        // every earlier one has nothing ready.
        if (ADMOBRewardedAd != null) {
            ADMOBRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    sendMessage();
                    Log.d("f11", "a1");
                }
            });
            ADMOBRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    ADMOBRewardedAd = null;
                    loadRewardedAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // An ad that failed to show can't be shown again
                    ADMOBRewardedAd = null;
                    // Unlike the listener in loadFBRewarded, this one shows the ad as soon as it
                    // loads, and a load error stops there without trying Unity.
                    RewardedVideoAdListener fallbackListener = new RewardedVideoAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.e("TAG11", "Rewarded video ad failed to load: " + adError.getErrorMessage());
                            FBRewardedAd.destroy();
                            FBRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("TAG11", "Rewarded video ad is loaded and ready to be displayed!");
                            FBRewardedAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.d("TAG11", "Rewarded video ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.d("TAG11", "Rewarded video ad impression logged!");
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            Log.d("TAG11", "Rewarded video completed!");
                            // Completion, not closing, sends the reward, as in loadFBRewarded.
                            sendMessage();
                        }

                        @Override
                        public void onRewardedVideoClosed() {
                            Log.d("TAG11", "Rewarded video ad closed!");
                            FBRewardedAd.destroy();
                            FBRewardedAd = null;
                            loadRewardedAd();
                        }
                    };

                    // An existing Facebook object is reused and loaded again with this listener; a
                    // new one is made only when none is held.
                    if (FBRewardedAd == null) {
                        FBRewardedAd = new RewardedVideoAd(context, "YOUR_FB_REWARDED_PLACEMENT_ID");
                    }
                    FBRewardedAd.loadAd(
                            FBRewardedAd
                                    .buildLoadAdConfig()
                                    .withAdListener(fallbackListener)
                                    .build());
                }
            });
            Log.e("tag11", "admob");
        } else {
            // A Facebook object that is still loading is passed over for Unity or for a fresh
            // AdMob load.
            if (FBRewardedAd != null && FBRewardedAd.isAdLoaded()){
                Log.e("tag11", "fb");
                FBRewardedAd.show();
            }else if (unityLoaded){
                // Shows through this instance's showListener; the context is cast, so it must be
                // an Activity.
                UnityAds.show((Activity) context, UNITY_REWARDED_AD, new UnityAdsShowOptions(), showListener);
            }else {
                // With nothing ready, the user waits on the loading dialog for a fresh AdMob ad.
                loadAndShow();
                Log.e("tag11", "alll");
            }
        }
    }

    //Unity Listener
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Makes Unity eligible in showRewardedAd; the flag stays true until a show completes
            // or fails.
            unityLoaded = true;
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            unityLoaded = false;
        }
    };

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            // A show failure clears the flag but starts no reload, so the next request goes to
            // loadAndShow unless AdMob or Facebook has an ad ready.
            unityLoaded = false;
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            // Only the COMPLETED state grants the reward. A skipped ad is spent as well, so
            // either way the flag is cleared and the chain reloads.
            if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                sendMessage();
            }
            unityLoaded = false;
            loadRewardedAd();
        }
    };

    /**
     * AdMob ads get no destroy call here, so only the references are dropped, while the
     * Facebook ads are destroyed. Because the fields are static, this clears them for every
     * instance.
     */
    public void destroyAds(){
        if (ADMOBRewardedAd != null) {
            ADMOBRewardedAd = null;
        }
        if (FBRewardedAd != null){
            FBRewardedAd.destroy();
            FBRewardedAd = null;
        }
        mInterstitialAd = null;
        if (FBInterstitialAd != null){
            FBInterstitialAd.destroy();
            FBInterstitialAd = null;
        }
    }
    /**
     * Receivers registered with LocalBroadcastManager for the onReward action get the reward. The
     * broadcast stays inside this app's process and carries no extras.
     */
    private void sendMessage() {
        Intent intent = new Intent("onReward");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }



}
