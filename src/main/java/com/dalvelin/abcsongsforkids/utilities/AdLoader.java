// Creates and loads the interstitial ads (AdMob and StartApp) and counts taps against them.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;

import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class AdLoader {

    /**
     * loadAd only starts a request, so the returned ad may not be ready yet. runWithAd checks
     * isLoaded before showing, so an ad created just before a tap may be skipped for that tap.
     */
    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppConstants.admobInterstitialId);
        interstitialAd.loadAd(buildAdRequest());
        return interstitialAd;
    }

    /**
     * Loads in AUTOMATIC mode with a listener that does nothing. Whether loading succeeded is seen
     * later only through isReady in runWithAd.
     */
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

    /**
     * A plain request with no extra options, shared by the interstitial, banner and native loads.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    // Counts the tap in AppUtils.adCounter; every adClickInterval-th tap shows a ready interstitial
    // and runs action when it closes, any other tap runs action at once.
    public static void runWithAd(InterstitialAd interstitialAd, StartAppAd startAppAd, final Runnable action) {
        AppUtils.adCounter++;
        // Example with adClickInterval 3: taps one and two raise the counter to 1 and 2 and run
        // the action at once. Tap three reaches 3, resets the counter to 0 and tries to show an
        // ad.
        if (AppUtils.adCounter < AppConstants.adClickInterval) {
            action.run();
            return;
        }
        // Reset before any ad check, so a new cycle starts even when no ad is ready and the action
        // simply runs.
        AppUtils.adCounter = 0;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Setting the listener right before show makes the action wait until the ad closes. It
            // replaces any listener set earlier on this ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    action.run();
                }
            });
            interstitialAd.show();
        } else if (startAppAd != null && startAppAd.isReady() && !AppConstants.skipStartAppAd) {
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    action.run();
                }

                @Override
                public void adDisplayed(Ad ad) {
                }

                @Override
                public void adClicked(Ad ad) {
                }

                // The action also runs when StartApp fails to display, so a failed display still
                // goes on to the action.
                @Override
                public void adNotDisplayed(Ad ad) {
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }
}
