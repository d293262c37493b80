// Stand-in for AdGeneration's ADGNativeAd, which can't be had here: only named as a type; never made, as no
// ad ever fills.
package com.socdm.d.adgeneration.nativead;

public class ADGNativeAd {
}
