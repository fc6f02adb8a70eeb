// Creates and loads the interstitial ads (AdMob and StartApp).
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;

import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class AdLoader {

    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppConstants.admobInterstitialId);
        interstitialAd.loadAd(buildAdRequest());
        return interstitialAd;
    }

    public static StartAppAd createStartAppAd(Context context) {
        StartAppAd startAppAd = new StartAppAd(context);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
        return startAppAd;
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
