/*
 * Converts dp to pixels with the system display density, rounding to the nearest pixel: 10dp at
 * density 2.75 gives 27.5 + 0.5, which truncates to 28.
 */
package com.talsavia.common.util;

import android.content.res.Resources;

public class Units {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
