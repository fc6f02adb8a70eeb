// Stand-in for StartApp's StartAppAd: loads at once; showAd displays then hides the ad, each
// callback posted on the main looper.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        Log.d("StartAppAd", "disableSplash");
    }

    public static void enableAutoInterstitial() {
        Log.d("StartAppAd", "enableAutoInterstitial");
    }

    public static void disableAutoInterstitial() {
        Log.d("StartAppAd", "disableAutoInterstitial");
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd(AdEventListener listener) {
        loadAd(AdMode.AUTOMATIC, listener);
    }

    /**
     * Always succeeds on the next main-looper turn and ignores mode; StartApp fetches over the
     * network and may call onFailedToReceiveAd.
     */
    public void loadAd(AdMode mode, final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    /**
     * Shows nothing: adDisplayed and adHidden are posted together, never adClicked.
     */
    public boolean showAd(final AdDisplayListener listener) {
        final boolean shown = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (shown) {
                    listener.adDisplayed(StartAppAd.this);
                    listener.adHidden(StartAppAd.this);
                } else {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            }
        });
        return shown;
    }
}
