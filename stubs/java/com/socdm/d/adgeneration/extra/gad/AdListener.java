// Stand-in for AdGeneration's extra.gad.AdListener, which can't be had here: the banner ad events that
// Ad.createAdListener forwards, failures as a code and a message.
package com.socdm.d.adgeneration.extra.gad;

public interface AdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int code, String message);

    void onAdImpression();

    void onAdLoaded();

    void onAdOpened();
}
