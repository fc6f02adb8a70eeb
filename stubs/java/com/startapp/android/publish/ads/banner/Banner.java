// Stand-in for StartApp's Banner: a grey "Ad" placeholder of a 320x50 dp banner.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
        // Fixed grey box; StartApp's Banner fetches and shows a real ad.
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        addView(label, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density), Gravity.CENTER));
    }
}
