/*
 * Runs the external-storage check and AppConfig's storage initialisation on its own thread, off
 * the caller's thread. When external storage is not mounted, run does nothing.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.util.FileUtils;

/**
 * 외부 저장소가 마운트되어 있으면 저장소 설정을 초기화하는 thread
 *
 */
final class StorageInitThread extends Thread {

    final CameraActivity activity;                                                // Activity

    /** 생성자 */
    StorageInitThread(CameraActivity activity) {

        this.activity = activity;

    }

    @Override
    public final void run() {

        if (FileUtils.isExternalStorageMounted()) AppConfig.getInstance().initStorage();

    }

}
