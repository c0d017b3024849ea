// Stand-in for Firebase Analytics (not served by the registry): one shared instance that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Offers no logEvent() or setUserProperty(), unlike the real FirebaseAnalytics.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept only as a flag: nothing is ever collected or sent.
        collectionEnabled = enabled;
    }
}
