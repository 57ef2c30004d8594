// A plain stand-in for the Waps (cn.waps) ad service, not the real SDK. Every call is logged,
// and an offer wall that is shown is closed straight away, as a user would close it.
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
    private static final String TAG = "AdStub";
    private static AppConnect instance;

    private AppListener offersCloseListener;
    private AdInfo adInfo;
    private boolean popAdReady;

    private AppConnect() {
    }

    public static synchronized AppConnect getInstance(String appId, String channel, Context context) {
        Log.d(TAG, "AppConnect.getInstance(" + appId + ", " + channel + ")");
        // appId and channel are only logged here; the Waps SDK connects to its ad service with
        // them.
        return getInstance(context);
    }

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            Log.d(TAG, "AppConnect: new instance");
            instance = new AppConnect();
        }
        return instance;
    }

    public void setCrashReport(boolean enabled) {
        Log.d(TAG, "AppConnect.setCrashReport(" + enabled + ")");
    }

    public void initAdInfo() {
        Log.d(TAG, "AppConnect.initAdInfo()");
        adInfo = new AdInfo("placeholder-ad", "placeholder-ad name", "placeholder-ad text");
    }

    public AdInfo getAdInfo() {
        Log.d(TAG, "AppConnect.getAdInfo() -> " + (adInfo == null ? "null" : adInfo.getAdId()));
        return adInfo;
    }

    public void clickAd(Context context, String adId) {
        Log.d(TAG, "AppConnect.clickAd(" + adId + "): shown, closed by the user");
    }

    public void initPopAd(Context context) {
        Log.d(TAG, "AppConnect.initPopAd()");
        popAdReady = true;
    }

    public boolean hasPopAd(Context context) {
        Log.d(TAG, "AppConnect.hasPopAd() -> " + popAdReady);
        return popAdReady;
    }

    public void showPopAd(Context context) {
        Log.d(TAG, "AppConnect.showPopAd(): shown, closed by the user");
    }

    public void initUninstallAd(Context context) {
        Log.d(TAG, "AppConnect.initUninstallAd()");
    }

    public void setOffersCloseListener(AppListener listener) {
        Log.d(TAG, "AppConnect.setOffersCloseListener()");
        offersCloseListener = listener;
    }

    public void showOffers(Context context) {
        Log.d(TAG, "AppConnect.showOffers(): shown, closed by the user");
        if (offersCloseListener != null) {
            // Runs synchronously inside showOffers, whereas the SDK calls it later, when the user
            // closes the wall.
            offersCloseListener.onOffersClose();
        }
    }

    public void close() {
        Log.d(TAG, "AppConnect.close()");
    }
}
