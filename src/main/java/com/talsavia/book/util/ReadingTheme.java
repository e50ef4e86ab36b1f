/*
 * Loads reading themes from an array resource when the class initializes and serves their
 * attributes by theme id. Each record yields an id, a drawable, text, background and border colors
 * parsed from strings, and an integer flag; all are stored in parallel sparse arrays keyed by that
 * id. An unknown id returns -1, or 0 for the flag. isImageTheme and isColorTheme test a resource
 * id against fixed drawable and color lists.
 */
package com.talsavia.book.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseIntArray;

import com.talsavia.book.R;
import com.talsavia.book.ShuApplication;

import java.util.ArrayList;

public class ReadingTheme {
    /**
     * Read during class initialization, so the class must not load before ShuApplication.onCreate
     * sets the context.
     */
    private static Context context = ShuApplication.getAppContext();
    /**
     * Keeps themes in resource order. getThemeIds returns this same list, so callers share it.
     */
    private static ArrayList<Integer> themeIds = new ArrayList<>();
    private static SparseIntArray themeDrawables = new SparseIntArray();
    private static SparseIntArray themeTextColors = new SparseIntArray();
    private static SparseIntArray themeBgColors = new SparseIntArray();
    private static SparseIntArray themeBorderColors = new SparseIntArray();
    private static SparseIntArray themeFlags = new SparseIntArray();

    // Each theme takes six consecutive entries in the array resource
    static {
        TypedArray themeArray = context.getResources().obtainTypedArray(R.array.reading_themes);
        // Integer division drops trailing entries that do not fill a whole six-entry record.
        int length = themeArray.length() / 6;
        for (int i = 0; i < length; i++) {
            int offset = i * 6;
            int resourceId = themeArray.getResourceId(offset, -1);
            // A record whose first entry is not a resource is skipped entirely.
            if (-1 != resourceId) {
                themeIds.add(resourceId);
                themeDrawables.put(resourceId, themeArray.getResourceId(offset + 1, -1));
                // parseColor throws on an unparseable string, which fails class initialization.
                themeTextColors.put(resourceId, Color.parseColor(themeArray.getString(offset + 2)));
                themeBgColors.put(resourceId, Color.parseColor(themeArray.getString(offset + 3)));
                themeBorderColors.put(resourceId, Color.parseColor(themeArray.getString(offset + 4)));
                themeFlags.put(resourceId, themeArray.getInt(offset + 5, 0));
            }
        }
        themeArray.recycle();
    }

    public static int getThemeDrawable(int themeId) {
        return themeDrawables.get(themeId, -1);
    }

    public static ArrayList<Integer> getThemeIds() {
        return themeIds;
    }

    public static int getTextColor(int themeId) {
        // -1 also equals packed opaque white (0xFFFFFFFF), so the color getters cannot tell white
        // apart from an unknown id.
        return themeTextColors.get(themeId, -1);
    }

    public static int getBgColor(int themeId) {
        return themeBgColors.get(themeId, -1);
    }

    public static int getBorderColor(int themeId) {
        return themeBorderColors.get(themeId, -1);
    }

    public static int getThemeFlag(int themeId) {
        return themeFlags.get(themeId, 0);
    }

    public static boolean isImageTheme(int resId) {
        for (int imageRes : new int[]{R.drawable.readbg_00, R.drawable.readbg_01, R.drawable.readbg_02, R.drawable.readbg_03, R.drawable.readbg_04, R.drawable.readbg_05, R.drawable.readbg_06}) {
            if (imageRes == resId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isColorTheme(int resId) {
        for (int colorRes : new int[]{R.color.reading_bg}) {
            if (colorRes == resId) {
                return true;
            }
        }
        return false;
    }
}
