// A plain stand-in for the StartApp (com.startapp.android.publish) ad service, not the real SDK.
// Every call is logged; a load always succeeds and a shown ad is closed as a user would close it.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StartAppAd {
    private static final String TAG = "AdStub";

    public StartAppAd(Context context) {
        Log.d(TAG, "new StartAppAd()");
    }

    public static void init(Context context, String devId, String appId) {
        Log.d(TAG, "StartAppAd.init(" + devId + ", " + appId + ")");
    }

    public static void showSlider(Activity activity) {
        Log.d(TAG, "StartAppAd.showSlider()");
    }

    public void loadAd(AdEventListener listener) {
        Log.d(TAG, "StartAppAd.loadAd(): received");
        listener.onReceiveAd(new Ad());
    }

    public void showAd() {
        Log.d(TAG, "StartAppAd.showAd(): shown, closed by the user");
    }

    public void onResume() {
        Log.d(TAG, "StartAppAd.onResume()");
    }
}
