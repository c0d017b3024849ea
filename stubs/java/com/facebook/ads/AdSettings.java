// Stand-in for the Facebook Audience Network SDK (not served by the registry): debug settings; they change nothing, as no ad is ever served.
package com.facebook.ads;

public class AdSettings {
    private static boolean debugBuild;

    private AdSettings() {
    }

    public static void setDebugBuild(boolean isDebugBuild) {
        debugBuild = isDebugBuild;
    }

    public static void clearTestDevices() {
        // No test devices are ever registered.
    }
}
