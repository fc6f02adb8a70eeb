package com.dalvelin.abcsongsforkids.constants;

// App-wide settings; the ad ids and flags are replaced by the home payload (MainActivity).
public class AppConstants {
    // Shared preferences file name, set from app_name by SplashActivity / AppUtils.refreshAppState.
    public static String prefsName;

    public static String admobAppId = "ca-app-pub-3940256099942544~3347511713";
    public static String admobBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";
    public static String admobNativeId = "ca-app-pub-3940256099942544/2247696110";
    public static String startAppAppId = "";
    public static String startAppDeveloperId = "";
    public static boolean startAppReturnAds = false;
    public static boolean skipStartAppAd = false;
    // Every adClickInterval-th counted tap shows an interstitial.
    public static int adClickInterval = 3;

    // Paths under the domain_base_url string resource.
    public static final String IMAGE_PATH = "images/";
    public static final String PDF_PATH = "pdfs/";
    public static final String AUDIO_PATH = "audio/";
}
