// Stand-in for Google Mobile Ads' InitializationStatus, which can't be had here: carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
