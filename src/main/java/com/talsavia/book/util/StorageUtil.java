/*
 * Storage helpers: copy a bundled asset into the app's private book directory, check whether
 * external storage is mounted, and save or load the reader's brightness percentage in preferences.
 */
package com.talsavia.book.util;

import android.os.Environment;

import com.talsavia.book.ShuApplication;
import com.talsavia.common.pref.Preferences;
import com.talsavia.common.util.FileUtil;

import java.io.File;
import java.io.IOException;

public abstract class StorageUtil {
    public static String copyAssetToFiles(String path) throws IOException {
        File file = new File(getBookDir() + path);
        // Creates the parent directories before copying.
        FileUtil.ensureDirectoryPath(file.getParentFile().getAbsolutePath() + File.separator);
        FileUtil.copyStreamToFile(ShuApplication.getAppContext().getAssets().open("book" + path), file);
        return file.getAbsolutePath();
    }

    public static void saveBrightness(int brightness) {
        Preferences.getInstance().setInt("brightness", brightness);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static int loadBrightness() {
        float systemBrightness = BrightnessUtil.getBrightness(ShuApplication.getAppContext());
        // Used when nothing is saved: the system value as a percentage, or 0 when that value is 20
        // or lower. For example, 128 gives 12800/255 = 50.
        int brightness = systemBrightness <= 20.0f ? 0 : (int) ((systemBrightness * 100.0f) / 255.0f);
        return Preferences.getInstance().getInt("brightness", brightness);
    }

    private static String getBookDir() {
        return ShuApplication.getAppContext().getFilesDir() + "/book";
    }
}
