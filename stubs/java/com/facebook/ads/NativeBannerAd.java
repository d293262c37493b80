// Stand-in for Facebook Audience Network's NativeBannerAd, which can't be had here: no ad ever fills, so an
// instance carries no ad data (headline, body and call to action are null) and registers no clicks.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeBannerAd {
    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public boolean hasCallToAction() {
        // Always false here, since the call to action is null.
        return getAdCallToAction() != null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
