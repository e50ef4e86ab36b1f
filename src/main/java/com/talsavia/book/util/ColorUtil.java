package com.talsavia.book.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.talsavia.book.ShuApplication;

/**
 * Reads the app's resources through the application context: values by id, and drawables by
 * name and back.
 */
public class ColorUtil {
    private static Resources getResources() {
        return ShuApplication.getAppContext().getResources();
    }

    public static int getColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    public static String getString(int stringRes) {
        return getResources().getString(stringRes);
    }

    public static String[] getStringArray(int arrayRes) {
        return getResources().getStringArray(arrayRes);
    }

    public static float getDimension(int dimenRes) {
        return getResources().getDimension(dimenRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return getResources().getDrawable(drawableRes);
    }

    /**
     * The id of the drawable, else the colour, with the given name, or -1 when there is none.
     */
    public static int getResId(String name) {
        if (name == null) return -1;
        int id = getResources().getIdentifier(name, "drawable",
                ShuApplication.getAppContext().getPackageName());
        if (id == 0) {
            id = getResources().getIdentifier(name, "color",
                    ShuApplication.getAppContext().getPackageName());
        }
        return id == 0 ? -1 : id;
    }

    /**
     * The entry name of the resource with the given id, or null when there is none.
     */
    public static String getResName(int resId) {
        try {
            return getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
