// Stand-in for AdGeneration's ADG ad view, which can't be had here: a plain FrameLayout whose start() never
// fills; it reports ADGErrorCode.NO_AD later (posted on the main looper) and never calls onReceiveAd().
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        LARGE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noAd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        }
    };
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public ADG(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No request leaves the device, so the location id and frame size are not kept. */
    public void setLocationId(String locationId) {
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
    }

    public void setInformationIconViewDefault(boolean show) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    /** Starts a request; it always ends with NO_AD. */
    public void start() {
        handler.removeCallbacks(noAd);
        handler.post(noAd);
    }

    /** Drops a request that has not reported yet. */
    public void stop() {
        handler.removeCallbacks(noAd);
    }

    /** Nothing was received, so there is nothing to lay out. */
    public void updateView() {
    }

    /** Wraps a mediation network's ad view in a frame of its own. */
    public View getNativeMediationView(View adView) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(adView);
        return frame;
    }
}
