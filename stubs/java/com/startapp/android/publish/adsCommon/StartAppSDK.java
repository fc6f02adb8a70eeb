// Stand-in for StartApp's StartAppSDK: init only logs; no ad network is reached.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String devId, String appId, boolean returnAds) {
        Log.d("StartAppSDK", "init " + devId + " " + appId + " returnAds=" + returnAds);
    }
}
