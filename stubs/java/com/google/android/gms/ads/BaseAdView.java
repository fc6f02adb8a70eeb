// Stand-in for Google Mobile Ads' BaseAdView: a grey "Ad" placeholder of the ad's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {
    private final TextView label;
    private String adUnitId;

    BaseAdView(Context context) {
        super(context);
        label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        label.setLayoutParams(new FrameLayout.LayoutParams((int) (adSize.getWidth() * density),
                (int) (adSize.getHeight() * density), Gravity.CENTER));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs the ad unit id: unlike Google Mobile Ads, no ad is requested and the grey box
     * stays.
     */
    public void loadAd(AdRequest request) {
        Log.d("Ads", "loadAd " + adUnitId);
    }
}
