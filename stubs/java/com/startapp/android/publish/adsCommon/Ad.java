// Stand-in for StartApp's Ad: the ad object handed to the StartApp listeners.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
