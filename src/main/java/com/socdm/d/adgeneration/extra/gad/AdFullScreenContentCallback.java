/*
 * Receives full-screen ad display events, with show failures reduced to an error code and message.
 */
package com.socdm.d.adgeneration.extra.gad;

public interface AdFullScreenContentCallback {
  void onAdDismissedFullScreenContent();

  void onAdFailedToShowFullScreenContent(int code, String message);

  void onAdImpression();

  void onAdShowedFullScreenContent();
}
