/*
 * Builds, once per process, a table from reading font size (16 to 28 in steps of 2) to eight
 * layout dimensions in pixels, and answers lookups by font size and key. The static block reads
 * one string-array resource per size through the application context. It parses each entry's "sp"
 * or "dp" value into pixels and stores it under fixed key names, which getDimension callers must
 * use.
 */
package com.talsavia.book.reader;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talsavia.book.R;
import com.talsavia.book.ShuApplication;
import com.talsavia.book.util.DimenUtil;

import java.util.HashMap;

/**
 * 描述:    字体 动态数据管理类
 */
public class FontSizeConfig {

    @SuppressLint("UseSparseArrays")
    private static HashMap<Float, HashMap<String, Integer>> fontSizeDimens = new HashMap<>();

    /**
     * Read when the class initialises, so the application context must already exist before this
     * class is first used.
     */
    private static Context context = ShuApplication.getAppContext();

    static {
        String[] dimen16 = getStringArray(R.array.reading_fontsize_16_dimens);
        String[] dimen18 = getStringArray(R.array.reading_fontsize_18_dimens);
        String[] dimen20 = getStringArray(R.array.reading_fontsize_20_dimens);
        String[] dimen22 = getStringArray(R.array.reading_fontsize_22_dimens);
        String[] dimen24 = getStringArray(R.array.reading_fontsize_24_dimens);
        String[] dimen26 = getStringArray(R.array.reading_fontsize_26_dimens);
        String[] dimen28 = getStringArray(R.array.reading_fontsize_28_dimens);

        // Each size gets its own map; 16f, 18f, 20f, 22f, 24f, 26f and 28f are the only fontSize
        // arguments getDimension can find.
        FontSizeConfig.fontSizeDimens.put(16f, buildDimens(dimen16));
        FontSizeConfig.fontSizeDimens.put(18f, buildDimens(dimen18));
        FontSizeConfig.fontSizeDimens.put(20f, buildDimens(dimen20));
        FontSizeConfig.fontSizeDimens.put(22f, buildDimens(dimen22));
        FontSizeConfig.fontSizeDimens.put(24f, buildDimens(dimen24));
        FontSizeConfig.fontSizeDimens.put(26f, buildDimens(dimen26));
        FontSizeConfig.fontSizeDimens.put(28f, buildDimens(dimen28));
    }

    public static int getDimension(float fontSize, String key) {
        HashMap<String, Integer> dimens = fontSizeDimens.get(fontSize);
        // Throws NullPointerException when the size exists but the key does not, because the
        // null Integer is unboxed. An unknown size returns -1.
        return dimens == null ? -1 : dimens.get(key);
    }

    /**
     * Strips the two-letter unit and converts the number, so "12sp" becomes spToPx(12f). Any other
     * suffix, such as "px" or none, yields 0, and a non-numeric prefix throws
     * NumberFormatException.
     */
    private static int parseDimen(String dimen) {
        int dimension = 0;
        if (dimen.endsWith("sp")) {
            dimension = DimenUtil.spToPx(Float.parseFloat(dimen.substring(0, dimen.length() - 2)));
        } else if (dimen.endsWith("dp")) {
            dimension = DimenUtil.dpToPx(Float.parseFloat(dimen.substring(0, dimen.length() - 2)));
        }
        return dimension;
    }

    /**
     * The position in the resource array decides the key, so each array needs at least eight
     * entries in this order. Fewer throws ArrayIndexOutOfBoundsException, and extra entries are
     * ignored.
     */
    private static HashMap<String, Integer> buildDimens(String[] dimens) {
        HashMap<String, Integer> mapDimen = new HashMap<>();
        mapDimen.put("title_margin_top", parseDimen(dimens[0]));
        mapDimen.put("book_mark_margin_right", parseDimen(dimens[1]));
        mapDimen.put("bottom_text_margin_bottom", parseDimen(dimens[2]));
        mapDimen.put("content_margin_bottom", parseDimen(dimens[3]));
        mapDimen.put("content_margin_left_right", parseDimen(dimens[4]));
        mapDimen.put("content_margin_top", parseDimen(dimens[5]));
        mapDimen.put("content_line_space", parseDimen(dimens[6]));
        mapDimen.put("title_font_size", parseDimen(dimens[7]));
        return mapDimen;
    }

    private static String[] getStringArray(int stringArrayId) {
        return context.getResources().getStringArray(stringArrayId);
    }
}
