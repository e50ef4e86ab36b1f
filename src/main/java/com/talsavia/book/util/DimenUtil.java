/*
 * Converts between dp, sp and pixels using display density, rounding to the nearest integer by
 * adding 0.5 before truncating. The one-argument forms use the application context captured when
 * the class loads.
 */
package com.talsavia.book.util;

import android.content.Context;
import android.content.res.Resources;

import com.talsavia.book.ShuApplication;

public class DimenUtil {
    /**
     * Captured once at class load. If the class loads before ShuApplication.onCreate, this stays
     * null: dpToPx(float) and pxToDp then throw, while spToPx(float) falls back to system
     * resources.
     */
    private static Context appContext = ShuApplication.getAppContext();

    public static int dpToPx(float dp) {
        // densityDpi/160 is the dp scale. For example, 10dp at 480 dpi gives 30 + 0.5 = 30.5,
        // truncated to 30.
        return (int) ((dp * (((float) appContext.getResources().getDisplayMetrics().densityDpi) / 160.0f)) + 0.5f);
    }

    public static int dpToPx(float dp, Context context) {
        return (int) ((dp * (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f)) + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (((160.0f * px) / ((float) appContext.getResources().getDisplayMetrics().densityDpi)) + 0.5f);
    }

    public static int spToPx(float sp, Context context) {
        Resources resources;
        // A null context falls back to the system resources.
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        return (int) ((sp * resources.getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int spToPx(float sp) {
        Resources resources;
        if (appContext == null) {
            resources = Resources.getSystem();
        } else {
            resources = appContext.getResources();
        }
        return (int) ((sp * resources.getDisplayMetrics().scaledDensity) + 0.5f);
    }
}
