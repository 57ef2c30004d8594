// A plain stand-in for the Umeng (com.umeng.analytics) analytics service, not the real SDK.
// Nothing is sent anywhere; every call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "AdStub";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "MobclickAgent.onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "MobclickAgent.onEvent(" + eventId + ", " + label + ")");
    }

    public static void onResume(Context context, String appKey, String channel) {
        Log.d(TAG, "MobclickAgent.onResume(" + appKey + ", " + channel + ")");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "MobclickAgent.onPause()");
    }
}
