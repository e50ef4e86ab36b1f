/*
 * Picks a random quote and its source, choosing the traditional or simplified arrays by the
 * current configuration locale.
 */
package com.talsavia.realapp;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Random;

public class SentenceProvider {

    /**
     * The four arrays are parallel: a quote's source sits at the same index. All four must keep
     * the same length, because the index drawn from a quotes array is also used on the matching
     * sources array.
     */
    private static String[] quotesSimplified = {
            "潜龙勿用。"
            , "君子终日乾乾，夕惕若厉，无咎。"
            , "亢龙有悔。"
            , "天行健，君子以自强不息。"
            , "履霜坚冰至。"
            , "地势坤，君子以厚德载物。"
            , "无平不陂，无往不复，艰贞，无咎。"
            , "劳谦，君子有终，吉。"
            , "不事王侯，高尚其事。"
            , "君子以多识前言往行，以畜其德。"
    };
    private static String[] quotesTraditional = {
            "潛龍勿用。"
            , "君子終日乾乾，夕惕若厲，無咎。"
            , "亢龍有悔。"
            , "天行健，君子以自強不息。"
            , "履霜堅冰至。"
            , "地勢坤，君子以厚德載物。"
            , "無平不陂，無往不復，艱貞，無咎。"
            , "勞謙，君子有終，吉。"
            , "不事王侯，高尚其事。"
            , "君子以多識前言往行，以畜其德。"
    };
    private static String[] sourcesSimplified = {
            "《乾.初九》"
            , "《乾.九三》"
            , "《乾.上九》"
            , "《乾.象传》"
            , "《坤.初六》"
            , "《坤.象传》"
            , "《泰.九三》"
            , "《谦.九三》"
            , "《蛊.上九》"
            , "《大畜.象传》"
    };
    private static String[] sourcesTraditional = {
            "《乾.初九》"
            , "《乾.九三》"
            , "《乾.上九》"
            , "《乾.象傳》"
            , "《坤.初六》"
            , "《坤.象傳》"
            , "《泰.九三》"
            , "《謙.九三》"
            , "《蠱.上九》"
            , "《大畜.象傳》"
    };

    public static String[] pickSentence(Context context) {
        Locale locale;
        // API 24 and later expose a locale list, and its first entry is taken; earlier versions
        // have only the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }

            // A new Random is created on every call, so each splash screen draws independently.
            Random random = new Random();
        int index;
        String[] sentence = new String[2];
        // Only language zh with country TW matches: zh_TW gives "zh-tw" and uses the traditional
        // arrays. zh_HK gives "zh-hk" and a bare zh gives "zh-", so both fall to the simplified
        // arrays.
        if ((locale.getLanguage() + "-" + locale.getCountry()).toLowerCase().equals("zh-tw")){
            index = random.nextInt(quotesTraditional.length);
            sentence[0] = quotesTraditional[index];
            sentence[1] = sourcesTraditional[index];
        }else{
            index = random.nextInt(quotesSimplified.length);
            sentence[0] = quotesSimplified[index];
            sentence[1] = sourcesSimplified[index];
        }
        // The result is always a two-element array: index 0 is the quote and index 1 is its
        // source.
        return sentence;
    }
}
