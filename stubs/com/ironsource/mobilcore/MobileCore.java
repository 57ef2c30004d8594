// A plain stand-in for the MobileCore (com.ironsource.mobilcore) ad service, not the real SDK.
// Every call is logged, and an offer wall that is shown is closed straight away, as a user
// would close it.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public final class MobileCore {
    private static final String TAG = "AdStub";

    public enum LOG_TYPE {
        DEBUG
    }

    public enum AD_UNITS {
        OFFERWALL,
        STICKEEZ
    }

    private MobileCore() {
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        Log.d(TAG, "MobileCore.init(" + devHash + ", " + logType + ", " + Arrays.toString(adUnits) + ")");
    }

    public static void showStickee(Activity activity) {
        Log.d(TAG, "MobileCore.showStickee()");
    }

    public static void showOfferWall(Activity activity, CallbackResponse callback) {
        Log.d(TAG, "MobileCore.showOfferWall(): shown, closed by the user");
        if (callback != null) {
            callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
        }
    }
}
