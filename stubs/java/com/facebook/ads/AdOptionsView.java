// Stand-in for Facebook Audience Network's AdOptionsView, which can't be had here: the "AdChoices" icon
// view of an ad; a plain empty FrameLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout adLayout) {
        super(context);
    }

    public void setSingleIcon(boolean singleIcon) {
    }
}
