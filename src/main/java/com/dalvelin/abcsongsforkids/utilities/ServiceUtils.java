// Whether a service of this app is running.
package com.dalvelin.abcsongsforkids.utilities;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // className must be the fully qualified name, as getClassName() returns it; the first
        // match ends the scan with true, and the Integer.MAX_VALUE limit asks for every running
        // service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
