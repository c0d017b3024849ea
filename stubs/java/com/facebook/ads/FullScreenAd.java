// Stand-in for the Facebook Audience Network SDK (not served by the registry): what its interstitial and rewarded
// video ads share. Ad serving is not rebuilt: every load fails later on the main looper with "No fill",
// isAdLoaded() stays false and show() shows nothing. A destroyed ad delivers no pending callback.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd<L extends AdListener> implements Ad {
    private boolean destroyed;

    public LoadConfigBuilder<L> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    public void loadAd(LoadConfig<L> config) {
        L listener = config == null ? null : config.listener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                listener.onError(this, new AdError(1001, "No fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        // Never loaded: nothing to show.
        return false;
    }

    public void destroy() {
        destroyed = true;
    }

    /** The settings of one load: the listener to report to. */
    public static final class LoadConfig<L> {
        private final L listener;

        private LoadConfig(L listener) {
            this.listener = listener;
        }
    }

    /**
     * Takes only a listener; the SDK's load config builder also accepts a bid through withBid().
     */
    public static final class LoadConfigBuilder<L> {
        private L listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig<L> build() {
            return new LoadConfig<>(listener);
        }
    }
}
