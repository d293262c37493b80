// Stand-in for Google Mobile Ads' InterstitialAd, which can't be had here: only named as a type; never made,
// as no ad ever fills.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
