// Stand-in for Facebook Audience Network's AudienceNetworkAds, which can't be had here: initialize only
// records that it was called.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        // True as soon as initialize is called, with no SDK start-up.
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
