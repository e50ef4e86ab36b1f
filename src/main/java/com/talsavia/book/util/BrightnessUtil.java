package com.talsavia.book.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.talsavia.common.log.Logger;

public class BrightnessUtil {
    /**
     * Reads the system brightness setting, 0 to 255; returns 0 when the setting is absent.
     */
    public static float getBrightness(Context context) {
        try {
            return Settings.System.getFloat(context.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            Logger.logWarning(e);
            return 0.0f;
        }
    }

    public static void resetBrightness(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // -1 drops the window override so the system brightness applies again.
        attributes.screenBrightness = -1.0f;
        activity.getWindow().setAttributes(attributes);
    }

    public static void setBrightness(Activity activity, int percent) {
        // Maps a percent to 0..255 and clamps to 20..255, e.g. 50% gives 127, 5% gives 12 then 20.
        int level = (int) ((((float) percent) * 255.0f) / 100.0f);
        if (level < 20) {
            level = 20;
        }
        if (level > 255) {
            level = 255;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        float f = ((float) level) / 255.0f;
        // After clamping f lies in about 0.078..1, so this check always passes.
        if (f > 0.0f && f <= 1.0f) {
            attributes.screenBrightness = f;
        }
        activity.getWindow().setAttributes(attributes);
    }
}
