/*
 * Stand-in for the ad SDK's initialiser (not the real SDK): a(context, appId) records the app id;
 * no ad service is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class f {
    private static String appId;

    public static void a(Context context, String applicationId) {
        appId = applicationId;
    }
}
