/*
 * Read-only holder of the adsConfig block: for each of interstitial, banner and native ads it has
 * an on/off flag plus a network type code, and it also has a click interval; there are no setters,
 * so values come only from deserializing the payload.
 */
package com.dalvelin.abcsongsforkids.model;

// Ad settings of the home payload ("adsConfig"); types: 1 AdMob, 2 StartApp.
public class AdConfig {
    private boolean interstitialEnabled;
    private int interstitialType;
    private boolean bannerEnabled;
    private int bannerType;
    private boolean nativeEnabled;
    private int nativeType;
    private int clickInterval;

    public boolean isInterstitialEnabled() { return interstitialEnabled; }
    public int getInterstitialType() { return interstitialType; }
    public boolean isBannerEnabled() { return bannerEnabled; }
    public int getBannerType() { return bannerType; }
    public boolean isNativeEnabled() { return nativeEnabled; }
    public int getNativeType() { return nativeType; }
    public int getClickInterval() { return clickInterval; }
}
