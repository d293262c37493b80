/*
 * Receives an interstitial load result: the loaded ad, or an error code and message.
 */
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface AdCallback {
  void onAdLoaded(InterstitialAd ad);

  void onAdFailedToLoad(int code, String message);

}
