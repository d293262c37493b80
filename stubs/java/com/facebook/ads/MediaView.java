// Stand-in for Facebook Audience Network's MediaView, which can't be had here: a view that shows an ad's image; it stays empty
// (a plain FrameLayout, so layouts can hold it).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
