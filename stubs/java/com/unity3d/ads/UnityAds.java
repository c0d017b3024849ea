// Stand-in for the Unity Ads SDK (not served by the registry): initialisation succeeds (the listener is
// called on the main thread); ad serving is not rebuilt, so every load fails later on the main looper
// with NO_FILL, and show() of a placement that never loaded does nothing.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private static boolean debugMode;

    private UnityAds() {
    }

    public static void setDebugMode(boolean enabled) {
        // Only stored; in the SDK, debug mode turns on verbose logging.
        debugMode = enabled;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
        }
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill"));
        }
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions showOptions,
                            IUnityAdsShowListener listener) {
        // No placement ever loads: nothing to show, and no completion (so no reward) is reported.
    }

    /** Why initialisation failed (it never does here). */
    public enum UnityAdsInitializationError {
    }

    /** Why a load failed. */
    public enum UnityAdsLoadError {
        /**
         * The only value, as no other failure happens here; the SDK also has INITIALIZE_FAILED,
         * INTERNAL_ERROR, INVALID_ARGUMENT and TIMEOUT.
         */
        NO_FILL
    }

    /** Why a show failed (show never reports here). */
    public enum UnityAdsShowError {
    }

    /** How a shown ad ended. */
    public enum UnityAdsShowCompletionState {
        /**
         * The SDK also has SKIPPED; this stub never reports any state.
         */
        COMPLETED
    }
}
