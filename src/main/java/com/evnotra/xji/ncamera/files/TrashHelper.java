package com.evnotra.xji.ncamera.files;

import android.os.Environment;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.File;

/**
 * Moves a folder of external storage into its ".trash" folder.
 */
public final class TrashHelper {
    private static final String TAG = TrashHelper.class.getSimpleName();

    private TrashHelper() {
    }

    /** {@code folder} is relative to external storage, e.g. "/NaverCamera/"; false if not moved. */
    public static boolean moveToTrash(String folder) {
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, folder);
        if (!dir.exists()) {
            return false;
        }
        File trash = new File(root, ".trash");
        trash.mkdirs();
        boolean moved = dir.renameTo(new File(trash, dir.getName() + "_" + System.currentTimeMillis()));
        Logger.info(TAG, "moveToTrash " + dir + " : " + moved);
        return moved;
    }
}
