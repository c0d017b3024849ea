// Stand-in for the Facebook Audience Network SDK (not served by the registry): the ad handed to listener callbacks.
package com.facebook.ads;

/**
 * Declares nothing, unlike the SDK's Ad, which has destroy() and getPlacementId().
 */
public interface Ad {
}
