/*
 * Stand-in for the ad SDK's initialiser (not the real SDK): initialize(context, appId) records the
 * app id; no ad service is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
