// Stand-in for the Google Mobile Ads SDK (not served by the registry): the status handed to the initialisation listener (the app reads none of it).
package com.google.android.gms.ads.initialization;

/**
 * Empty, unlike the SDK's status, whose getAdapterStatusMap() reports each adapter.
 */
public class InitializationStatus {
}
