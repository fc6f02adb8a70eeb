// The app's two Lato typefaces, loaded once from assets.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    private static Typeface titleTypeface;
    private static Typeface bodyTypeface;

    /**
     * Reads the assets of the context given on the first call; later calls return the cached
     * typeface and ignore their context, as getBodyTypeface does for its own field.
     */
    public static Typeface getTitleTypeface(Context context) {
        if (titleTypeface == null) {
            titleTypeface = Typeface.createFromAsset(context.getAssets(), "Fonts/Lato-Regular.ttf");
        }
        return titleTypeface;
    }

    public static Typeface getBodyTypeface(Context context) {
        if (bodyTypeface == null) {
            bodyTypeface = Typeface.createFromAsset(context.getAssets(), "Fonts/Lato-Light.ttf");
        }
        return bodyTypeface;
    }
}
