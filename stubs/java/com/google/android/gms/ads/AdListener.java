// Stand-in for Google Mobile Ads' AdListener: the callbacks the stand-in ads deliver.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
