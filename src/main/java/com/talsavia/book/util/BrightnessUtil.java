/*
 * Reads the system screen-brightness setting and sets or clears a per-window brightness override
 * for an activity. setBrightness maps a 0-100 percentage to the window's 0-1 brightness through a
 * 0-255 level clamped to at least 20. resetBrightness hands control back to the system setting.
 */
package com.talsavia.book.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.talsavia.common.log.Logger;

public class BrightnessUtil {
    public static float getBrightness(Context context) {
        try {
            // Returns the raw system setting, which is on a 0-255 scale. A missing setting is
            // logged and yields 0.
            return Settings.System.getFloat(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Logger.logWarning(e);
            return 0.0f;
        }
    }

    public static void resetBrightness(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE (-1) drops the window override so the system brightness
        // applies again.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(attributes);
    }

    public static void setBrightness(Activity activity, int percent) {
        // For example, 50 percent gives (int)127.5 = 127, and 5 percent gives 12, which is then
        // raised to 20.
        int level = (int) ((percent * 255.0f) / 100.0f);
        if (level < 20) {
            level = 20;
        }
        if (level > 255) {
            level = 255;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // For example, a level of 127 becomes about 0.498.
        float screenBrightness = level / 255.0f;
        // After clamping screenBrightness lies in about 0.078..1, so this check always passes.
        if (screenBrightness > 0.0f && screenBrightness <= 1.0f) {
            attributes.screenBrightness = screenBrightness;
        }
        // Writing the attributes back applies the change to the window.
        activity.getWindow().setAttributes(attributes);
    }
}
