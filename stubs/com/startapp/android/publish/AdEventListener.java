// A plain stand-in for the StartApp (com.startapp.android.publish) ad service, not the real SDK:
// the callback StartAppAd.loadAd reports to.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
