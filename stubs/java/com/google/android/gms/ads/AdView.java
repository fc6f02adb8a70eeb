// Stand-in for Google Mobile Ads' AdView (banner): the BaseAdView placeholder.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
