// Stand-in for AdGeneration's ADGListener, which can't be had here: the events of an ADG ad load.
package com.socdm.d.adgeneration;

public interface ADGListener {
    void onReceiveAd();

    void onReceiveAd(Object ad);

    void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    void onClickAd();
}
