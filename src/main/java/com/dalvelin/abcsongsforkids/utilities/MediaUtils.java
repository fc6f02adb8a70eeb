// Records the song player's state.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;

import com.dalvelin.abcsongsforkids.constants.AppConstants;

public class MediaUtils {

    /**
     * Saves songPaused as true under the preference name currently held in AppConstants.prefsName.
     */
    public static void onPlayerPaused(Context context) {
        AppUtils.saveBoolean(context, AppConstants.prefsName, "songPaused", true);
    }
}
