package com.evnotra.xji.ncamera.common.config;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.ImageUtils;

import java.io.File;

/**
 * The app's image sizes and working storage: the screen size, the size rect of each image kind
 * (1 and 4 the screen, 2 the filter grid's source, 5 a grid thumbnail), and the bitmap cache
 * kept as files under basePath, by path and kind. Each load decodes a new bitmap, so the caller
 * may recycle what it gets.
 */
public final class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();
    private static final String[] KIND_DIRS = { "/filter_kind_image/", "/filter_mini_kind_image/" };

    public static String basePath;
    private static AppConfig instance;
    private static int screenWidth;
    private static int screenHeight;
    private static long timingStart;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            instance.refresh();
        }
        return instance;
    }

    /** Reads the storage folder again, as the external storage may have changed. */
    public void refresh() {
        basePath = FileUtils.getExternalStorageDirectory().getPath() + "/Android/data/com.evnotra.xji.ncamera/cache";
    }

    /** Creates the cache folders on the external storage. */
    public void initStorage() {
        refresh();
        for (String dir : KIND_DIRS) {
            FileUtils.ensureDirectory(basePath + dir);
        }
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static Rect getSizeRect(int kind) {
        int width = screenWidth > 0 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
        switch (kind) {
            case 2:
                return new Rect(0, 0, width / 2, height / 2);
            case 5:
                return new Rect(0, 0, width / 3, width / 3);
            default:
                return new Rect(0, 0, width, height);
        }
    }

    public static Rect getDisplayRect(int kind) {
        return getSizeRect(kind);
    }

    static File getCacheFile(String path, int kind) {
        return new File(basePath + KIND_DIRS[kind == 5 ? 1 : 0] + path.replace('/', '_') + "_" + kind);
    }

    /** Returns a new bitmap from the cache file of this path and kind, or null when none is kept. */
    public static Bitmap getCachedBitmap(String path, int kind) {
        File file = getCacheFile(path, kind);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static Bitmap loadBitmap(String path, int kind) {
        return getCachedBitmap(path, kind);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int kind) {
        File file = getCacheFile(path, kind);
        FileUtils.ensureDirectory(file.getParent());
        return ImageUtils.savePngToFile(file.getPath(), bitmap);
    }

    /** Drops every cache file kept for this path, whatever its kind or filter. */
    public static void removePath(String path) {
        String prefix = path.replace('/', '_') + "_";
        for (String dir : KIND_DIRS) {
            File[] files = new File(basePath + dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (name.startsWith(prefix) && name.substring(prefix.length()).matches("(-?\\d+_)?\\d+")) {
                    files[i].delete();
                }
            }
        }
    }

    public static void startTiming() {
        timingStart = System.currentTimeMillis();
    }

    public static void stopTiming(int step) {
        Logger.debug(TAG, "step " + step + ": " + (System.currentTimeMillis() - timingStart) + " ms");
    }
}
