package com.talsavia.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the app store, or its web page when no store app is installed.
 */
public class AppStoreUtil {

    public static void openAppStore(Context context) {
        String packageName = context.getPackageName();
        try {
            start(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            start(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static void start(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
