/*
 * Adapts the mobile ads SDK's callback classes to this package's own listener interfaces. Each
 * factory method returns an anonymous SDK callback whose overrides forward each event one-to-one
 * to the wrapped listener. SDK error objects become a plain int code and message string, so
 * listeners need no SDK error types.
 */
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Ad {
  /**
   * Always returns true, reporting that this adapter package is present.
   */
  public static boolean getSupportExtraPackage() {
    return true;
  }

  /**
   * Wraps an AdCallback for interstitial loads; a failure passes on only the LoadAdError's code
   * and message, so any other error detail is dropped.
   */
  public static InterstitialAdLoadCallback createAdCallback(AdCallback callback) {
    return new InterstitialAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        callback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
      }

      @Override
      public void onAdLoaded(InterstitialAd interstitialAd) {
        callback.onAdLoaded(interstitialAd);
      }
    };
  }

  /**
   * Uses the fully qualified SDK name because this package has its own AdListener interface, to
   * which the returned SDK listener forwards each of its six overridden events.
   */
  public static com.google.android.gms.ads.AdListener createAdListener(final AdListener listener) {
    return new com.google.android.gms.ads.AdListener() {
      @Override
      public void onAdClicked() {
        listener.onAdClicked();
      }

      @Override
      public void onAdClosed() {
        listener.onAdClosed();
      }

      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        listener.onAdFailedToLoad(adError.getCode(), adError.getMessage());
      }

      @Override
      public void onAdImpression() {
        listener.onAdImpression();
      }

      @Override
      public void onAdLoaded() {
        listener.onAdLoaded();
      }

      @Override
      public void onAdOpened() {
        listener.onAdOpened();
      }
    };
  }

  /**
   * Forwards each full-screen display event; a show failure reaches the callback as the AdError's
   * code and message only.
   */
  public static FullScreenContentCallback createFullScreenContentCallback(final AdFullScreenContentCallback callback) {
    return new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        callback.onAdDismissedFullScreenContent();
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        callback.onAdFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
      }

      @Override
      public void onAdImpression() {
        callback.onAdImpression();
      }

      @Override
      public void onAdShowedFullScreenContent() {
        callback.onAdShowedFullScreenContent();
      }
    };
  }

}
