// Creates the banner and native ad views.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;

import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.Banner;

public class AdViewFactory {

    /**
     * Returns a standard-size banner that is already loading its request; the caller still has to
     * add the view to a layout.
     */
    public static AdView createAdMobBanner(Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConstants.admobBannerId);
        adView.loadAd(AdLoader.buildAdRequest());
        return adView;
    }

    /**
     * Only constructs the StartApp banner. Unlike the AdMob views, no unit id or request is set
     * here.
     */
    public static Banner createStartAppBanner(Context context) {
        return new Banner(context);
    }

    /**
     * Medium-rectangle native express view with its own unit id; it starts loading as soon as it
     * is created.
     */
    public static NativeExpressAdView createNativeAd(Context context) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(AppConstants.admobNativeId);
        adView.loadAd(AdLoader.buildAdRequest());
        return adView;
    }
}
